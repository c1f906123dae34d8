/*
 * Shows a full-screen dialog with a title, a token number, an optional middle section holding
 * hipName, and an OK button. show() builds and displays the dialog, then starts a handler loop
 * that moves the progress bar up by one step. completeToken, reached when the bar hits 100 or when
 * OK is tapped, stops the loop. It then decides whether ads are still disabled, calls the matching
 * TokenFlowListener method and dismisses the dialog. show() must run before the loop or the dialog
 * exists.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;

public class TokenDialog {
    private final Context context;
    private final DialogCallback listener;
    private final String title;
    private final String tokenNumber;
    private Dialog dialog;
    /**
     * Replaces the layout's button label only when it is neither null nor empty.
     */
    private String okButtonText = "";
    /**
     * Only a false value changes the dialog; true leaves the platform default.
     */
    private boolean cancelable = true;
    private TextView titleView;
    private ProgressBar progressBar;
    private int progress = 0;
    private final boolean showMiddleSection;
    private final String hipName;
    /**
     * Created in show() with no Looper argument, so it binds to the calling thread's Looper, and
     * show() must be called on a thread that has one.
     */
    private Handler handler;
    private final TokenFlowListener callbacks;

    public TokenDialog(
            TokenFlowListener callbacks,
            boolean showMiddleSection,
            String hipName,
            Context context,
            String title,
            String tokenNumber,
            DialogCallback listener
    ) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.tokenNumber = tokenNumber;
        this.showMiddleSection = showMiddleSection;
        this.hipName = hipName;
        this.callbacks = callbacks;
    }

    public void completeToken() {
        try {
            // Null if show() was never called; removing the callback stops the progress loop so it
            // cannot call completeToken a second time.
            if (handler != null) {
                handler.removeCallbacks(progressRunnable);
            }
            // Stays 0 if reading or parsing the time throws, and then the staff exemption ends
            // only if its duration is 0 or less.
            int difference = 0;
            try {
                difference = DateUtils.getHoursBetween(DriefCaseApplication.getAdsDisabledTime(),
                        DateUtils.formatNow("yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
                AppUtils.logMessage("ShowTokenNumberDialog",
                        "Difference time: " + difference + "__" + DriefCaseApplication.getAdsDisabledTime() + "__"
                                + DateUtils.formatNow("yyyy-MM-dd HH:mm"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs before isAdsDisabled is read, so an expired staff exemption already affects
            // this choice; e.g. a reported 5 hours against a duration of 4 clears the flag first.
            if (difference >= DriefCaseApplication.getAdsDisabledDurationForStaff()) {
                DriefCaseApplication.setAdsDisabledForStaff(false);
            }
            if (DriefCaseApplication.isAdsDisabled()) {
                callbacks.proceedWithoutAd();
            } else {
                callbacks.proceedWithAd();
            }
            // Guards against a dialog that was never created or is already closed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each run moves progress up by one and reposts itself after 50 ms. Starting 100 ms after
     * show(), progress reaches 100 at about 5050 ms and the next run, at about 5100 ms, completes
     * the token.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progress < 100) {
                progressBar.setProgress(++progress);
                // Removing before reposting keeps at most one pending copy of this runnable in the
                // queue.
                handler.removeCallbacks(progressRunnable);
                handler.postDelayed(progressRunnable, 50);
            }else {
                completeToken();
            }
        }
    };


    public void show() {

        //Dialog Code
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_show_token_number);

        // Looked up outside the try below, because the progress loop needs it even if the later
        // view setup fails.
        progressBar = dialog.findViewById(R.id.progressBar);

        ViewGroup hideAllCategory = dialog.findViewById(R.id.parent);
        AppConstants.applyFontRecursively(hideAllCategory);

        // A failure while filling the views is printed, but the dialog is still shown and the
        // timer still starts.
        try {

            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(R.color.black_transperent_light);

            //Getting UI references
            TextView okButton = dialog.findViewById(R.id.tv_ok);

            LinearLayout middleSection = dialog.findViewById(R.id.middleSection);
            if (!showMiddleSection){
                middleSection.setVisibility(View.GONE);
            }

            TextView tvScanTokenHipName = dialog.findViewById(R.id.tvScanTokenHipName);
            TextView tvTokenNumber = dialog.findViewById(R.id.tokenNumber);
            tvScanTokenHipName.setText(hipName);

            ((TextView) dialog.findViewById(R.id.tvYourTokenNo)).setTypeface(DriefCaseApplication.getBoldTypeface());

            if (okButtonText != null && !okButtonText.isEmpty()){
                okButton.setText(okButtonText);
            }

            titleView = dialog.findViewById(R.id.dialog_title);
            titleView.setTypeface(DriefCaseApplication.getBoldTypeface());
            titleView.setText(title);

            tvTokenNumber.setTypeface(DriefCaseApplication.getBoldTypeface());
            tvTokenNumber.setText(tokenNumber);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    completeToken();
                }
            });

            // Copies the current window attributes, then stretches width and height to fill the
            // screen.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);


        } catch (Exception e) {
            e.printStackTrace();
        }
        //to prevent dialog box from getting dismissed on back key pressed

        try {
            if(!cancelable){
                dialog.setCancelable(false);
            }
        dialog.show();
        } catch (Exception e) {
            AppUtils.logError(getClass().getSimpleName(), "Msg==", e);
        }

        // Reused across repeated show() calls rather than recreated.
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(progressRunnable, 100);
    }

}

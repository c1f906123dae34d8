/*
 * Shows a dialog for entering a six-digit one-time code for a mobile key, asks the presenter to
 * start authentication, and sends entered codes for confirmation. show() opens the dialog, starts
 * SMS user-consent listening and calls startMobileAuth. The presenter answers through
 * onAuthInitResponse, which stores txnId and mode and may open the dialog, through onOtpVerified,
 * which stores the token and passes it to the callback, and through onError. A code can be typed,
 * arrive as a local "otp" broadcast, or be passed to onOtpReceived. A background thread drives the
 * resend timer through the shared counter field.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.UserAuthInitResponse;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OtpDialog implements AbhaAuthListener {
    /**
     * Request code for launching the SMS consent intent with startActivityForResult.
     */
    private static final int REQUEST_USER_CONSENT = 1002;
    /**
     * Created in the constructor with this dialog as its listener, so presenter results come back
     * to the AbhaAuthListener methods below.
     */
    AbhaAuthApi presenter;
    AbhaLoadListener callback;
    /**
     * Created by registerSmsReceiver. It is unregistered on cancel, on hide, after a verified
     * code, or once onOtpReceived has handled a message.
     */
    private SmsBroadcastReceiver smsReceiver;
    Context context;
    Dialog dialog;
    /**
     * txnId stays empty until onAuthInitResponse sets it. The auto-submit watcher checks for that.
     */
    String txnId = "",mobileKey="";
    /**
     * Read only by onResend, which passes them to startMobileOtpAuth.
     */
    boolean autoRead,smsConsent;
    TextView titleView,timerView,resendView;
    /**
     * Guards showDialog so that show and onAuthInitResponse do not both build a dialog.
     */
    boolean dialogOpen=false;
    String title="OTP";
    /**
     * Replaced by the authMode given to onAuthInitResponse and used by the auto-submit text
     * watcher.
     */
    private String mode="MOBILE";
    /**
     * Written by the countdown threads and read on the UI thread. onSubmit and onCancel set it to
     * 0 so that the running loop ends after its next tick.
     */
    volatile int counter=30;
    /**
     * Holds the newest countdown thread. An older thread sees a different value after its sleep
     * and returns.
     */
    private volatile Thread countdownThread;

    /**
     * Writes the broadcast's "message" extra into the input. That text change fires the
     * auto-submit watcher.
     */
    private final BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("otp")) {
                final String message = intent.getStringExtra("message");
                // Safe to touch here because the receiver is registered only in showDialog, after
                // otpInput is assigned.
                otpInput.setText(message);
            }
        }
    };
    /**
     * Passed unchanged to every confirmAuth call, and null until setAuthToken is called.
     */
    private String authToken;

    /**
     * Fields are set only for a non-null mobileKey. The context must be an Activity, because
     * submit messages, the countdown and consent launching cast it. The key is lowercased before
     * it is used for auth calls and as the pending-map key.
     */
    public OtpDialog(Context mContext, String mobileKey, AbhaLoadListener loadListener) {
        if (mobileKey != null) {
            this.mobileKey = mobileKey.toLowerCase();
            context = mContext;
            dialogOpen=false;
            callback = loadListener;
            presenter=new UserAuthApiImpl(context,this);
        }

    }

    /**
     * A null sender filter asks for consent on a message from any sender. The success and failure
     * listeners do nothing, and any thrown exception is only logged.
     */
    private void startSmsRetriever() {
        try {
            SmsRetrieverClient client = SmsRetriever.getClient(context);
            // Starts the SMS User Consent flow.
            Task<Void> task = client.startSmsUserConsent(null);

            OnSuccessListener<Void> onSuccessListener = new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {

                }
            };
            task.addOnSuccessListener(onSuccessListener);

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                }
            });
            // Registered right after the request, whatever the task's outcome turns out to be.
            registerSmsReceiver();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }

    }
    EditText otpInput;

    /**
     * The callback is notified with an empty string before the receivers are released. Zeroing
     * counter lets the countdown thread finish.
     */
    private void onCancel(View v) {
        dialogOpen=false;
        dialog.dismiss();
        callback.onOtpCancelled("");

        try {
            if (smsReceiver != null){
                // unregisterReceiver throws IllegalArgumentException if this receiver is no longer
                // registered, for example after onOtpReceived. The catch logs it.
                context.unregisterReceiver(smsReceiver);
            }

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        counter = 0;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(otpReceiver);
    }
    /**
     * Input is trimmed before both checks. For example, "12345" is rejected as invalid, while "
     * 123456 " is sent as "123456". Input longer than six characters passes.
     */
    private void onSubmit(View v) {
        if (otpInput.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.Please_enter_OTP));
        } else if (otpInput.getText().toString().trim().length() < 6) {
            ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.Please_enter_valid_OTP));
        } else {
            counter = 0;
            timerView.setVisibility(View.GONE);
            AppConstants.hideKeyboardForContext(context);
            presenter.confirmAuth(txnId, otpInput.getText().toString().trim(), "MOBILE",authToken);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(otpReceiver);
        }
    }
    /**
     * Requests a fresh code and hides the resend link. Storing the new thread in countdownThread
     * makes any earlier countdown exit after its next sleep.
     */
    private void onResend(View v) {
        dialogOpen=true;
        presenter.startMobileOtpAuth(mobileKey,smsConsent,autoRead);
        resendView.setVisibility(View.GONE);
        Thread countDown = new Thread(this::runCountdown);
        countdownThread = countDown;
        countDown.start();

    }

    /**
     * Runs on the UI thread. A counter below 1 swaps the timer for the resend link. Otherwise, a
     * counter of 45 shows the resend prefix, then 45, then the seconds suffix.
     */
    private void updateTimerLabel() {
        AppUtils.logMessage("ShowOtpDialogForAuthToken", "runOnUiThread: iCounter: " + counter);
        if (counter < 1) {
            timerView.setVisibility(View.GONE);
            resendView.setVisibility(View.VISIBLE);
            return;
        }
        timerView.setVisibility(View.VISIBLE);
        String strReSendIn = context.getString(R.string.resend_otp_in_colon) + counter + context.getString(R.string.second_s);
        timerView.setText(strReSendIn);

    }
    /**
     * Started by showDialog. With counter starting at 60, the loop posts labels for 60 down to 0,
     * which is 61 one-second ticks. The final tick, at 0, reveals the resend link.
     */
    private void startCountdown() {
        try {
            counter = 60;
            AppUtils.logMessage("ShowOtpDialogForAuthToken", "iCounter: " + counter);
            counter = 60;
            while (counter >= 0) {
                Thread.sleep(1000);
                // Checked after the sleep so that a thread replaced during its wait posts nothing.
                if (countdownThread != Thread.currentThread()) return;
                ((Activity) context).runOnUiThread(this::updateTimerLabel);
                counter--;
            }
            ((Activity) context).runOnUiThread(() -> timerView.setVisibility(View.GONE));
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }
    /**
     * Same loop as startCountdown, started from onResend. Both write the shared counter field; a
     * countdown that a newer one replaced stops after its sleep.
     */
    private void runCountdown() {
        try {
            counter = 60;
            AppUtils.logMessage("ShowOtpDialogForAuthToken", "iCounter: " + counter);
            counter = 60;
            while (counter >= 0) {
                Thread.sleep(1000);
                if (countdownThread != Thread.currentThread()) return;
                ((Activity) context).runOnUiThread(this::refreshTimerLabel);
                counter--;
            }
            ((Activity) context).runOnUiThread(() -> timerView.setVisibility(View.GONE));
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }
    /**
     * Same as updateTimerLabel, posted by runCountdown.
     */
    private void refreshTimerLabel() {
        AppUtils.logMessage("ShowOtpDialogForAuthToken", "runOnUiThread: iCounter: " + counter);
        if (counter < 1) {
            timerView.setVisibility(View.GONE);
            resendView.setVisibility(View.VISIBLE);
            return;
        }
        timerView.setVisibility(View.VISIBLE);
        String strReSendIn = context.getString(R.string.resend_otp_in_colon) + counter + context.getString(R.string.second_s);
        timerView.setText(strReSendIn);

    }
    /**
     * The listener launches the consent intent so the user can approve sharing the message.
     * Delivery is limited to broadcasters holding SmsRetriever.SEND_PERMISSION.
     */
    private void registerSmsReceiver(){
        // Initiate the SmsReceiver to setup the SMS retriever flow.
        smsReceiver = new SmsBroadcastReceiver();
        // Setup the listener for the SmsReceiver.
        smsReceiver.listener = new SmsBroadcastReceiver.SmsListener() {
            @Override
            public void onConsentIntent(Intent intent) {
                try {
                    ((Activity) context).startActivityForResult(intent, REQUEST_USER_CONSENT);
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onError() {
            }
        };
        // Register the SmsReceiver to receive SMS.
        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // From Android 13, runtime registrations pass an export flag. RECEIVER_EXPORTED allows the
        // broadcast from outside the app to arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
        }
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
    public void setAutoRead(boolean autoRead) {
        this.autoRead = autoRead;
    }

    public void setSmsConsent(boolean smsConsent) {
        this.smsConsent = smsConsent;
    }

    /**
     * Read only when showDialog builds a dialog, so calling it later changes nothing until the
     * next build.
     */
    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * A presenter failure closes the dialog and releases the receivers without notifying the
     * callback.
     */
    @Override
    public void onError() {
        hide();
    }

    /**
     * Dismisses only a dialog that is still showing. A failure while unregistering is caught and
     * logged.
     */
    public void hide() {
        dialogOpen=false;
        try {
            if (dialog != null)
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            LocalBroadcastManager.getInstance(context).unregisterReceiver(otpReceiver);
            if (smsReceiver != null){
                context.unregisterReceiver(smsReceiver);
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }

    }

    @Override
    public void onOtpVerified(String accessToken) {
        // A blank token is ignored and the dialog stays open.
        if (accessToken.trim().isEmpty())
            return;

        if (dialog != null) {
            dialog.dismiss();
            LocalBroadcastManager.getInstance(context).unregisterReceiver(otpReceiver);
            try {
                if (smsReceiver != null){
                    context.unregisterReceiver(smsReceiver);
                }

            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }

        }
        if (accessToken.contains("Bearer ")) {
            // Splitting on single spaces keeps the second piece, so "Bearer abc" becomes "abc".
            accessToken = Pattern.compile("[ ]").split(accessToken)[1];
        }

        dialogOpen=false;
        String accessTokenDtm = DateUtils.formatNow("dd-MM-yyyy HH:mm");
        Hashtable<String, CheckUserLoginStatusResponse> pendingRequests = DriefCaseApplication.getPendingRequestMap();
        CheckUserLoginStatusResponse pendingResponse = new CheckUserLoginStatusResponse();
        pendingResponse.setAccessTokenDtm(accessTokenDtm);
        pendingResponse.setAccessToken(accessToken);
        // Hashtable.put replaces any earlier entry for this lowercased key, so the map holds only
        // the latest token and its "dd-MM-yyyy HH:mm" timestamp.
        pendingRequests.put(mobileKey, pendingResponse);
        callback.onAuthTokenReceived(accessToken);
    }

    @Override
    public void onAuthInitResponse(UserAuthInitResponse initResponse, String authMode) {
        txnId=initResponse.getTxnId();
        // The server message replaces the title unless it is null, empty or the text "null".
        if(initResponse.message!=null&&!initResponse.message.equalsIgnoreCase("null")&&!initResponse.message.isEmpty()){
            titleView.setText(initResponse.message);
        }
        mode=authMode;
        // Six characters typed before txnId arrived were skipped by the watcher, so they are
        // submitted here.
        if(otpInput!=null&&otpInput.getText().toString().trim().length()==6){
            presenter.confirmAuth(txnId, otpInput.getText().toString().trim(), "MOBILE",authToken);
        }
        AppUtils.logMessage("ShowOtpDialogForAuthToken", "isDialogOpen: " + dialogOpen);
        if (!dialogOpen) {
            showDialog();
        }

    }

    public void onOtpReceived(String otp) {
        // Takes the first six consecutive digits. For example, "code 482913 valid" gives "482913",
        // and setting that text fires the watcher.
        Matcher m = Pattern.compile("(|^)\\d{6}").matcher(otp);
        if (m.find() && otpInput!=null) {
            otpInput.setText(m.group(0));
        }
        // Each registration handles one message, so the SMS receiver is released after use.
        try {
            if (smsReceiver != null){
                context.unregisterReceiver(smsReceiver);
            }

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Any exception is printed, and the steps after the failing one are skipped.
     */
    public void show() {
        try{
            if(!dialogOpen){
                showDialog();
            }
            startSmsRetriever();
            presenter.startMobileAuth(mobileKey);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds a new dialog on each call, wires its views, registers the "otp" receiver, makes the
     * window full screen and starts a countdown. Only then does it show the dialog and open the
     * keyboard. A null context returns silently.
     */
    public void showDialog() {
        try {
            if (context == null) {
                return;
            }

            dialog = new Dialog(context);
            AppConstants.applyAppLocale(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.otp_dialog);
            dialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);
            ViewGroup parentLayout = dialog.findViewById(R.id.parentlayout);
            AppConstants.applyFontRecursively(parentLayout);
            titleView = dialog.findViewById(R.id.tvTitle);
            titleView.setText(title);
            resendView = dialog.findViewById(R.id.tvResendOtp);
            otpInput = dialog.findViewById(R.id.etOTP);
            final TextView okButton = dialog.findViewById(R.id.tv_ok);
            final TextView cancelButton = dialog.findViewById(R.id.tv_Cancel);
            timerView = dialog.findViewById(R.id.tvTimer);
            timerView.setVisibility(View.GONE);
            otpInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable editable) {
                    // Checks the untrimmed length, and waits until onAuthInitResponse has supplied
                    // txnId. It uses the mode field, not a fixed mode.
                    if(editable.toString().length()==6&&!txnId.isEmpty()){
                        presenter.confirmAuth(txnId, otpInput.getText().toString().trim(), mode,authToken);
                    }
                }
            });
            cancelButton.setOnClickListener(this::onCancel);
            // Registered for each shown dialog and unregistered on cancel, a valid submit, a
            // verified OTP or hide.
            LocalBroadcastManager.getInstance(context).registerReceiver(otpReceiver, new IntentFilter("otp"));
            okButton.setOnClickListener(this::onSubmit);
            resendView.setOnClickListener(this::onResend);
            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            final Window window = dialog.getWindow();
            // Copying the current attributes first means only the width and height change.
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
            // Replacing countdownThread also stops any countdown already running.
            Thread countDown = new Thread(this::startCountdown);
            countdownThread = countDown;
            countDown.start();
            // Set before show so onAuthInitResponse does not build a second dialog.
            dialogOpen=true;
            dialog.show();
            otpInput.requestFocus();
            AppUtils.showKeyboard(context,otpInput);
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }

    }


}

/*
 * Shows a web page in a full-height bottom sheet that cannot be dragged. A back button steps
 * through the page history and a close button dismisses the sheet. A shared loader is shown while
 * pages load. When a page finishes, the WebView, which is created invisible, fades in and then
 * scrolls down by about 150dp. The hardware back key is intercepted to ask for confirmation before
 * dismissing. The view is built in onCreateView, the sheet is expanded and the url loaded in
 * onStart, and the WebView is destroyed in onDestroyView.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import apps.driefcase.com.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class PopupDialogFragment extends BottomSheetDialogFragment {

    /**
     * Multiplies by the display density and rounds, so 150dp at density 2.0 gives 300px. It
     * returns 110 if reading resources throws, for example once the fragment is detached.
     */
    private int dpToPx(int dp) {
        try {
            float densityDpi = getResources().getDisplayMetrics().density;
            return Math.round(dp * densityDpi);
        } catch (Exception e) {
            e.printStackTrace();
            return 110;
        }
    }

    /**
     * Created in onCreateView and destroyed and set to null in onDestroyView, so getWebView and
     * delayed callbacks can see null.
     */
    private WebView webView;

    private boolean onDialogKey(
            DialogInterface dialog,
            int keyCode,
            android.view.KeyEvent event
    ) {
        // Acting only on ACTION_UP opens the confirmation once per press. Returning true consumes
        // the release, so the dialog's own back handling does not dismiss the sheet.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK
                && event.getAction() == android.view.KeyEvent.ACTION_UP) {
            showExitConfirm();
            return true;
        }
        return false;
    }

    /**
     * Steps back through the page history first. With no history left, it destroys the WebView
     * before dismissing.
     */
    private void onBackClicked(View v) {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (webView != null) {
            webView.destroy();
            dismiss();
        } else {
            dismiss();
        }
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * Confirming dismisses the sheet, and cancelling leaves it open with the page as it was.
     */
    private void showExitConfirm() {
        DialogCallback dummyCallback = new DialogCallback() {
            @Override
            public void onConfirm() {
                dismiss();
            }

            @Override
            public void onCancel() {

            }
        };

        new PermissionDialog(
                getContext(),
                dummyCallback,
                "Going Back?",
                "Pressing the back button will take you to the Upload Prescription page. Do you still want to continue?",
                getString(R.string.continue_btn),
                getString(R.string.cancel)
        ).show();
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Registering the key listener on the dialog lets the back key be caught before the
        // dialog's default back handling.
        dialog.setOnKeyListener(this::onDialogKey);
        return dialog;
    }

    /**
     * Loaded into the WebView by onStart whenever it is non-null.
     */
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        RelativeLayout rootLayout = new RelativeLayout(requireContext());
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));

        ImageButton backBtn = new ImageButton(requireContext());
        backBtn.setImageResource(R.drawable.ic_back_arrow_btn);
        backBtn.setBackgroundColor(Color.WHITE);
        backBtn.setId(View.generateViewId());

        RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        // These margins are raw pixels, not converted through dpToPx.
        backBtnParams.setMargins(
                30,
                16,
                16,
                16
        );

        backBtn.setLayoutParams(backBtnParams);
        backBtn.setOnClickListener(this::onBackClicked);


        ImageButton closeButton = new ImageButton(requireContext());
        closeButton.setImageResource(R.drawable.ic_close);
        closeButton.setBackgroundResource(R.drawable.circle_white);
        closeButton.setId(View.generateViewId());
        // Padding keeps the close icon inside its circular white background.
        closeButton.setPadding(10, 10, 10, 10);

        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        closeParams.setMargins(
                16,
                16,
                20,
                16
        );

        closeButton.setLayoutParams(closeParams);
        closeButton.setOnClickListener(this::onCloseClicked);

        // The loader is shown before anything loads and hidden when a page finishes or the sheet
        // closes.
        LoaderManager.getInstance().show();
        webView = new WebView(requireContext());

        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // Placing the page below the back button keeps the top row free for both buttons.
        webViewParams.addRule(RelativeLayout.BELOW, backBtn.getId());
        webView.setLayoutParams(webViewParams);
        // Starts fully transparent, and onPageFinished fades it in.
        webView.setAlpha(0f);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Never allowing mixed content blocks plain-http subresources on https pages, while
        // JavaScript, DOM storage and database storage stay enabled for the page.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LoaderManager.getInstance().hide();

                try {
                    // Fades the page in over 300 ms.
                    webView.animate()
                            .alpha(1f)
                            .setDuration(300)
                            .start();

                    // Scroll the page down a little once it has faded in
                    final Runnable scrollDown = new Runnable() {
                        @Override
                        public void run() {
                            // The null check covers the fragment's view being destroyed during the
                            // 200 ms delay.
                            if (webView != null) {
                                int endScroll = dpToPx(150);
                                animateScrollTo(webView, endScroll);
                            }
                        }
                    };

                    // The scroll starts 200 ms after the page finishes, while the 300 ms fade is
                    // still running.
                    webView.postDelayed(scrollDown, 200);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs on every page start, including redirects and link navigations, so the
                // loader covers each load until onPageFinished hides it.
                LoaderManager.getInstance().hide();
                LoaderManager.getInstance().show();
            }
        });


        // Adding the WebView first places the buttons above it, since later RelativeLayout
        // children draw on top.
        rootLayout.addView(webView);
        rootLayout.addView(backBtn);
        rootLayout.addView(closeButton);

        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hiding the loader here keeps it from staying visible after the sheet closes.
        LoaderManager.getInstance().hide();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Animates from the current scroll offset to the target over 500 ms, calling scrollTo on each
     * frame. For example, it moves from 0 to 300 px with density 2.0.
     */
    private void animateScrollTo(final WebView webView, int targetScrollY) {
        try {
            int currentScroll = webView.getScrollY();

            ValueAnimator animator = ValueAnimator.ofInt(currentScroll, targetScrollY);
            animator.setDuration(500);
            animator.addUpdateListener(animation -> {
                int scrollY = (int) animation.getAnimatedValue();
                webView.scrollTo(0, scrollY);
            });
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The sheet container is the material library's design_bottom_sheet view inside the
        // BottomSheetDialog that super.onCreateDialog returned.
        FrameLayout bottomSheet = ((BottomSheetDialog) getDialog())
                .findViewById(R.id.design_bottom_sheet);

        if (bottomSheet != null) {
            // Full-height layout with skip-collapsed set means the sheet is either fully expanded
            // or hidden, with no peek state.
            bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            BottomSheetBehavior<FrameLayout> behavior =
                    BottomSheetBehavior.from(bottomSheet);

            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setSkipCollapsed(true);
        }

        // onStart runs each time the fragment becomes visible, so a non-null url is loaded again
        // every time.
        if (url != null) {
            webView.loadUrl(url);
        }

        View parent = getView();
        if (parent != null) {
            // Turning off dragging lets vertical swipes scroll the page instead of moving the
            // sheet.
            BottomSheetBehavior.<View>from((View) parent.getParent()).setDraggable(false);
        }
    }

}

/*
 * Shows the blood-request terms and conditions as a dialog-styled activity over a transparent
 * window, with the text loaded into a WebView from a bundled HTML asset. onCreate reads whether
 * the launch came from a blood request, finds the container and then calls setupViews, which sizes
 * the dialog and wires the two buttons. In the notification flow, agreeing or closing reopens
 * NotiBloodDialogActivity with the incoming message, BloodSOSId and EmailTo extras forwarded. In
 * the blood-request flow, both buttons simply finish.
 */
package apps.driefcase.com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;

import unnamed.AppConstants;
import unnamed.AppLogger;
import unnamed.AppUtils;

public class BloodTermsDialogActivity extends AppBaseAppCompatActivity {

    private ViewGroup container;
    private WebView termsWebView;
    /**
     * When true, both buttons only close this dialog. When false, both hand control back to the
     * notification dialog.
     */
    private Boolean isBloodRequest = false;

    private void setupViews() {

        ((RelativeLayout) container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.hideKeyboardForActivity(BloodTermsDialogActivity.this);
            }
        });

        AppLogger.log("Width", (getResources().getDisplayMetrics().widthPixels * 10 / 100) + "");
        AppLogger.log("height", (getResources().getDisplayMetrics().heightPixels * 10 / 100) + "");

        ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(container.getLayoutParams());
        // Insets the dialog by 5% of the screen width on each side and 10% of the height at top
        // and bottom. On a 1080x1920 screen, integer division gives 54 px and 192 px.
        params.setMargins(getResources().getDisplayMetrics().widthPixels * 5 / 100, getResources().getDisplayMetrics().heightPixels * 10 / 100, getResources().getDisplayMetrics().widthPixels * 5 / 100, getResources().getDisplayMetrics().heightPixels * 10 / 100);

        container.setLayoutParams(params);

        termsWebView = findViewById(R.id.blood_terms_webview);
        termsWebView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        termsWebView.getSettings().setDisplayZoomControls(false);
        termsWebView.loadUrl("file:///android_asset/BloodtermsAndCondition.html");

        Button agreeButton = findViewById(R.id.btn_iagreetc);
        agreeButton.setOnClickListener(v-> onAgreeClicked(v));

        Button btnClose = findViewById(R.id.tvclose);
        btnClose.setTypeface(DriefCaseApplication.getRegularTypeface());
        btnClose.setOnClickListener(v-> onCloseClicked(v));
    }

    private void onAgreeClicked(View v) {
        // Only the notification flow reopens the notification dialog, marking the terms as agreed.
        // finish runs in both cases.
        if (!isBloodRequest) {
            Intent intent = new Intent(this, NotiBloodDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("message", getIntent().getStringExtra("message"));
            intent.putExtra("BloodSOSId", getIntent().getStringExtra("BloodSOSId"));
            intent.putExtra("EmailTo", getIntent().getStringExtra("EmailTo"));
            intent.putExtra("isCheckedIAgree", true);
            startActivity(intent);
        }
        finish();
    }

    private void onCloseClicked(View v) {
        if (isBloodRequest) {
            AppConstants.hideKeyboardForActivity(this);
            finish();
        } else {
            Intent intent = new Intent(this, NotiBloodDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("message", getIntent().getStringExtra("message"));
            intent.putExtra("BloodSOSId", getIntent().getStringExtra("BloodSOSId"));
            intent.putExtra("EmailTo", getIntent().getStringExtra("EmailTo"));
            // Passes the incoming agreement flag through unchanged, false when absent, so closing
            // does not itself record agreement.
            intent.putExtra("isCheckedIAgree", getIntent().getBooleanExtra("isCheckedIagree", false));
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_noti_blood_terms_condition_dialog);
        // Read here so the click handlers know which flow opened this dialog.
        isBloodRequest = getIntent().getBooleanExtra("IsbloodRequest", false);
        DriefCaseApplication.setHostContext(this);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        container = findViewById(R.id.container);

        // An outside tap does not dismiss the dialog, so it closes through its buttons.
        setFinishOnTouchOutside(false);
        AppConstants.applyFontRecursively(container);

        // Runs after container is found and after the recursive font pass, so the close button's
        // own typeface is set last.
        setupViews();
    }
}

/*
 * Lets a user change their mobile number through OTP verification. onCreate builds the presenter
 * with this activity as its UpdateMobileView and gives the send button a SendOtpClickListener,
 * which reads this activity's context and presenter fields. When the onOtpRequested callback
 * arrives, it stores the number and opens a full-screen OTP dialog. The dialog's OK button gets an
 * auth token through SessionRequest and asks the presenter to verify the code against either the
 * old or the new number. onCreate must set context and presenter before any click or callback uses
 * them.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;

import apps.driefcase.com.model.CheckUserLoginStatusResponse;

import unnamed.AlertHelper;
import unnamed.AppConstants;
import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.SessionRequest;
import unnamed.UpdateMobilePresenter;
import unnamed.UpdateMobilePresenterImpl;
import unnamed.UpdateMobileView;

public class ABDMUpdateMobileActivity extends AppBaseAppCompatActivity implements UpdateMobileView {
    /**
     * Set to this activity in onCreate. The OTP dialog, SendOtpClickListener and both session
     * callbacks read it, and it is cast to Activity for alerts.
     */
    Context context;
    UpdateMobilePresenter presenter;
    /**
     * Holds only the most recently built dialog, so dismissOtpDialog closes that one; it is null
     * until showOtpDialog first runs.
     */
    Dialog otpDialog;
    /**
     * Starts empty and is filled by onOtpRequested. The OK handler reads it at click time, so it
     * verifies whichever number was requested last.
     */
    String mobileNumber = "";

    @Override
    public void dismissOtpDialog() {
        if (otpDialog != null)
            otpDialog.dismiss();
    }

    /**
     * Builds a new dialog on each call. isOldNumber chooses both the title text and which
     * presenter verify method the OK button calls.
     */
    public void showOtpDialog(boolean isOldNumber) {
        otpDialog = new Dialog(context);
        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otpDialog.setContentView(R.layout.otp_dialog);
        otpDialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);
        TextView tvTitle = otpDialog.findViewById(R.id.tvTitle);
        if(isOldNumber){
            tvTitle.setText(getString(R.string.OTP_sent_on_old_mobile_number));
        }else {
            tvTitle.setText(getString(R.string.OTP_sent_on_new_mobile_number));
        }

        TextView tvResendOtp = otpDialog.findViewById(R.id.tvResendOtp);
        final EditText etOtp = otpDialog.findViewById(R.id.etOTP);
        TextView tvOk = otpDialog.findViewById(R.id.tv_ok);
        TextView tvCancel = otpDialog.findViewById(R.id.tv_Cancel);
        final TextView tvTimer = otpDialog.findViewById(R.id.tvTimer);
        // The timer and resend views in the layout are hidden, so this dialog offers no resend.
        tvTimer.setVisibility(View.GONE);
        tvResendOtp.setVisibility(View.GONE);
        tvTitle.setTypeface(DriefCaseApplication.getMediumTypeface());
        tvOk.setTypeface(DriefCaseApplication.getMediumTypeface());
        tvCancel.setTypeface(DriefCaseApplication.getMediumTypeface());
        tvResendOtp.setTypeface(DriefCaseApplication.getMediumTypeface());
        tvTimer.setTypeface(DriefCaseApplication.getMediumTypeface());

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otpDialog.dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only code shows an alert and starts no request.
                if (etOtp.getText().toString().trim().isEmpty())
                    AlertHelper.getInstance().showMessage((Activity) context, getString(R.string.Please_enter_OTP));
                else {
                    // The session lookup uses the API endpoint as its key. If nothing is stored
                    // under it, calling getAccessToken on null throws, and the catch shows the
                    // retry message instead of starting a request.
                    try {
                        ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(DriefCaseApplication.getApiEndpoint())).getAccessToken();


                        SessionRequest sessionRequest = new SessionRequest(context, (authToken, responseCode, responseMessage) -> {
                            // The access token is read again here, inside the callback after the
                            // session request returns, rather than captured before the request.
                            String token = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(DriefCaseApplication.getApiEndpoint())).getAccessToken();
                            if(isOldNumber) {
                                presenter.verifyOldNumberOtp(mobileNumber, etOtp.getText().toString().trim(), token, authToken);
                            }else{
                                presenter.verifyNewNumberOtp(mobileNumber, etOtp.getText().toString().trim(), token, authToken);
                            }
                        });
                        // The dialog stays open here; it is closed by dismissOtpDialog or by
                        // Cancel.
                        sessionRequest.execute();


                    } catch (Exception e) {
                        // Failures are logged and a message is shown; the dialog stays open.
                        AppLogger.e("Exception", "Exception: " + e.getMessage());
                        AlertHelper.getInstance().showMessage((Activity) context, "Unable to verify OTP. Please try again.");
                    }
                }
            }
        });


        // Copying the current window attributes before overriding width and height keeps the other
        // window settings while the dialog fills the screen. The attributes are applied before
        // show.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = otpDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        otpDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.update_mobile_activity);
        DriefCaseApplication.setHostContext(this);
        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));
        context = this;
        ImageButton backBtn = findViewById(R.id.backBtn);
        EditText etMobileNumber = findViewById(R.id.etMobileNumber);
        Button btnSendOtp = findViewById(R.id.btnSendOtp);

        // Built after context is assigned, because context is passed in here and the listeners
        // read both fields later.
        presenter = new UpdateMobilePresenterImpl(context, this);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The listener keeps this activity and the input field, and reads the number only when
        // clicked.
        btnSendOtp.setOnClickListener(new SendOtpClickListener(this, etMobileNumber));
    }

    @Override
    public void onOtpRequested(String mobile, boolean isOldNumber) {
        // Stored before the dialog opens so the OK handler has a number to verify.
        mobileNumber = mobile;
        showOtpDialog(isOldNumber);
    }


}

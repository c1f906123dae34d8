/*
 * Handles the confirm button of the error dialog that AadhaarVerifyOtpCallback opens when Aadhaar
 * OTP verification returns an error code other than 1001 and the message does not mention OTP.
 * Confirming leaves the OTP screen by the same route as that callback's onFailure. Cancelling does
 * nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.CreateAbhaNumberUsingAadhaar;

class AadhaarRetryAction implements DialogCallback {
    final AadhaarVerifyOtpCallback callback;

    AadhaarRetryAction(AadhaarVerifyOtpCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        DriefCaseApplication.setItemList(null);
        // The login flow goes back to the app's navigation screen. Otherwise the user is sent to
        // restart ABHA number creation from Aadhaar.
        if (this.callback.fromLogin) {
            ToastHelper.getInstance().show((Activity) this.callback.presenter.context, this.callback.presenter.context.getString(R.string.something_went_wrong_in_response));
            if (AppNavigationActivity.getInstance() != null) {
                AppNavigationActivity.getInstance().replaceFragment(new AbhaDetailsFragment());
            } else {
                // No navigation activity is alive, so the login-session flag is written before a
                // new one is started. A preference failure is only logged, and navigation still
                // happens.
                try {
                    DriefCaseApplication.setDocumentDisabled(true);
                    DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, true).apply();
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
                DriefCaseApplication.setItemList(null);
                Intent intent = new Intent(this.callback.presenter.context, AppNavigationActivity.class).putExtra("DontShowReview", true);
                this.callback.presenter.context.startActivity(intent);
            }
        } else {
            this.callback.presenter.context.startActivity(new Intent(this.callback.presenter.context, CreateAbhaNumberUsingAadhaar.class));
        }
        // Runs on every confirm, after whichever screen was started.
        this.callback.presenter.flowView.finish();
    }
}

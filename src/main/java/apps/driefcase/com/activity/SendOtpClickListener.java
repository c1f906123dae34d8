/*
 * Handles the send-OTP button by checking the mobile input and then choosing one of three paths,
 * based on the session stored under the API endpoint key. If DateUtils.isWithinTwentyEightMinutes
 * accepts the token time, the stored token is used directly. An older session is renewed through
 * SessionRefresher with ExpiredSessionCallback, and a missing one with MissingSessionCallback.
 * Each path ends in a SessionRequest whose result goes to the presenter's verifyOtp, and both
 * callbacks read the package-visible owner and mobileInput fields.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;

import unnamed.AlertHelper;
import unnamed.AppLogger;
import unnamed.DateUtils;
import unnamed.SessionRefresher;
import unnamed.SessionRequest;

class SendOtpClickListener implements View.OnClickListener {
    final ABDMUpdateMobileActivity owner;
    final EditText mobileInput;

    SendOtpClickListener(ABDMUpdateMobileActivity activity, EditText input) {
        owner = activity;
        mobileInput = input;
    }

    @Override
    public void onClick(View view) {
        // Empty or whitespace-only input shows an alert and returns before any session work.
        if (mobileInput.getText().toString().trim().isEmpty()) {
            AlertHelper.getInstance().showMessage((Activity) owner.context, owner.getResources().getString(R.string.Please_enter_mobile_number));
            return;
        }

        try {
            String userKey = DriefCaseApplication.getApiEndpoint();
            CheckUserLoginStatusResponse session = (CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(userKey);

            if (session != null) {
                // The stored token time is parsed with the pattern day-month-year hours:minutes
                // before the age check.
                if (DateUtils.isWithinTwentyEightMinutes(DateUtils.parseDate(session.getAccessTokenDtm(), "dd-MM-yyyy HH:mm"))) {
                    // Captured now, so the callback uses this token even if the stored session
                    // changes later.
                    String accessToken = session.getAccessToken();
                    SessionRequest sessionRequest = new SessionRequest(owner.context, (authToken, responseCode, responseMessage) ->
                            verifyOtp(mobileInput, accessToken, authToken, responseCode, responseMessage));
                    sessionRequest.execute();
                } else {
                    SessionRefresher refresher = new SessionRefresher(owner.context, userKey, new ExpiredSessionCallback(this));
                    refresher.refresh();
                }
            } else {
                SessionRefresher refresher = new SessionRefresher(owner.context, userKey, new MissingSessionCallback(this));
                refresher.refresh();
            }
        } catch (Exception e) {
            // Exceptions from the lookup, the cast or the date handling are only logged, and the
            // user sees no message.
            AppLogger.e("Exception", "Exception: " + e.getMessage());
        }
    }

    private void verifyOtp(EditText mobileInput, String accessToken, String authToken, int responseCode, String responseMessage) {
        owner.presenter.verifyOtp(mobileInput.getText().toString().trim(), accessToken, authToken);
    }
}

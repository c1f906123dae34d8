/*
 * Continues the send-OTP flow after SessionRefresher has created a session where none was stored.
 * Using the new access token, it runs a SessionRequest and passes the trimmed mobile input, that
 * token and the returned auth token to the presenter's verifyOtp.
 */
package apps.driefcase.com.activity;

import android.widget.EditText;

import unnamed.SessionCallback;
import unnamed.SessionRequest;

class MissingSessionCallback implements SessionCallback {
    private final SendOtpClickListener clickListener;

    MissingSessionCallback(SendOtpClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onRefreshSucceeded(String accessToken) {
        SessionRequest sessionRequest = new SessionRequest(clickListener.owner.context, (authToken, responseCode, responseMessage) ->
                verifyOtp(clickListener.mobileInput, accessToken, authToken, responseCode, responseMessage));
        sessionRequest.execute();
    }

    /**
     * After a failed refresh the flow stops here, and the presenter is not called.
     */
    @Override
    public void onRefreshFailed(String message) {
    }

    private void verifyOtp(EditText mobileInput, String accessToken, String authToken, int responseCode, String responseMessage) {
        clickListener.owner.presenter.verifyOtp(mobileInput.getText().toString().trim(), accessToken, authToken);
    }
}

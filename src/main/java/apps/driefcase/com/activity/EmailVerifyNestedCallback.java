/*
 * Passes a refreshed auth token up two levels, from EmailCheckCallback to VerifyOtpCallback, and
 * on to the activity so it sends the email verification code. The error code and message are
 * ignored.
 */
package apps.driefcase.com.activity;

import unnamed.AuthCallback;

class EmailVerifyNestedCallback implements AuthCallback {

    private final EmailCheckCallback parent;

    EmailVerifyNestedCallback(EmailCheckCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onTokenReceived(String authToken, int errorCode, String errorMessage) {
        parent.parent.owner.callSendEmailVerificationCode(authToken);
    }
}

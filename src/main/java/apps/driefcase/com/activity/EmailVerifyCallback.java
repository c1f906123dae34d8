/*
 * Passes a refreshed auth token from the token manager to the activity held by
 * EmailValidateCallback, which sends the email verification code. The error code and message are
 * ignored.
 */
package apps.driefcase.com.activity;

import unnamed.AuthCallback;

class EmailVerifyCallback implements AuthCallback {

    private final EmailValidateCallback parent;

    EmailVerifyCallback(EmailValidateCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onTokenReceived(String authToken, int errorCode, String errorMessage) {
        parent.owner.callSendEmailVerificationCode(authToken);
    }
}

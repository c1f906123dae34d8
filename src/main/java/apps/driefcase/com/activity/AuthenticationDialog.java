package apps.driefcase.com.activity;

import android.content.Context;

import unnamed.AbhaLoadListener;
import unnamed.OtpDialog;

/**
 * Authenticates one user (ABHA address or user key) by OTP through OtpDialog and reports the
 * access token, or the cancellation, to the callback.
 */
public class AuthenticationDialog {

    private final OtpDialog otpDialog;

    public AuthenticationDialog(Context context, String title, String userKey, AuthenticationCallback callback) {
        otpDialog = new OtpDialog(context, userKey, new AbhaLoadListener() {
            @Override
            public void onAuthTokenReceived(String token) {
                callback.onTokenReceived(token);
            }

            @Override
            public void onOtpCancelled(String message) {
                callback.onTokenFailed(message);
            }
        });
        if (title != null && !title.isEmpty()) {
            otpDialog.setTitle(title);
        }
    }

    public void show() {
        otpDialog.show();
    }
}

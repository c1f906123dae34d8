package unnamed;

import android.content.Context;

import apps.driefcase.com.activity.AuthenticationCallback;
import apps.driefcase.com.activity.AuthenticationDialog;

/**
 * Renews the access session of one user key whose stored session is missing or expired: the user
 * confirms it by OTP (AuthenticationDialog, which also stores the new token) and the callback gets
 * the token.
 */
public class SessionRefresher {

    private final Context context;
    private final String userKey;
    private final SessionCallback callback;

    public SessionRefresher(Context context, String userKey, SessionCallback callback) {
        this.context = context;
        this.userKey = userKey;
        this.callback = callback;
    }

    public void refresh() {
        new AuthenticationDialog(context, "", userKey, new AuthenticationCallback() {
            @Override
            public void onTokenReceived(String token) {
                callback.onRefreshSucceeded(token);
            }

            @Override
            public void onTokenFailed(String message) {
                callback.onRefreshFailed(message);
            }
        }).show();
    }
}

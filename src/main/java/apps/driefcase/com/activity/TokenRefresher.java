package apps.driefcase.com.activity;

import android.content.Context;

import unnamed.AuthTokenManager;

/**
 * Gets a valid API token through AuthTokenManager (stored, refreshed or new) and passes it to the
 * callback. The screens start it as refresh, refreshToken or execute.
 */
public class TokenRefresher {

    private final AuthTokenManager authTokenManager;

    public TokenRefresher(Context context, AuthTokenCallback callback) {
        authTokenManager = new AuthTokenManager(context, callback::setAuthenticationToken);
    }

    public void refreshToken() {
        authTokenManager.refreshToken();
    }

    public void refresh() {
        refreshToken();
    }

    public void execute() {
        refreshToken();
    }
}

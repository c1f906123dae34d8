package unnamed;

import android.content.Context;

/**
 * Obtains an API token for the next request: execute hands the stored token, a refreshed one or a
 * newly requested one (AuthTokenManager.refreshToken) to the callback with the error code and
 * message of the token reply.
 */
public class SessionRequest {

    private final AuthTokenManager tokenManager;

    public SessionRequest(Context context, AuthCallback callback) {
        tokenManager = new AuthTokenManager(context, callback);
    }

    public void execute() {
        tokenManager.refreshToken();
    }
}

package unnamed;

import android.content.Context;

/**
 * Runs an API call under a valid API token: execute gets the token (stored, refreshed or new,
 * see AuthTokenManager) and hands it with its code and message to the callback.
 */
public class ApiCallHelper {

    private final AuthTokenManager tokenManager;

    public ApiCallHelper(Context context, ActionCallback callback) {
        tokenManager = new AuthTokenManager(context, callback::execute);
    }

    public void execute() {
        tokenManager.refreshToken();
    }
}

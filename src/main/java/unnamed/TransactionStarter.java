package unnamed;

import android.content.Context;

/**
 * Gets the API token (AuthTokenManager) that the following care-context request is sent with and
 * hands it to the listener.
 */
public class TransactionStarter {

    private final AuthTokenManager authTokenManager;

    public TransactionStarter(Context context, TransactionListener listener) {
        authTokenManager = new AuthTokenManager(context, listener::onTransactionResult);
    }

    public void start() {
        authTokenManager.refreshToken();
    }
}

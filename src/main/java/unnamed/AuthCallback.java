package unnamed;

/**
 * Receives the API token a token request obtained, with the reply's error code and message.
 */
public interface AuthCallback {

    void onTokenReceived(String token, int errorCode, String errorMessage);
}

package apps.driefcase.com.activity;

/**
 * Outcome of an AuthenticationDialog: the user's access token after the OTP was verified, or the
 * reason it was not. The screens name these events differently; each name forwards to the next.
 */
public interface AuthenticationCallback {

    default void onTokenReceived(String token) {
        onAuthenticated(token);
    }

    default void onAuthenticated(String token) {
    }

    default void onTokenFailed(String message) {
        onAuthenticationFailed(message);
    }

    default void onAuthenticationFailed(String message) {
        onAccessResponse(message);
    }

    default void onAccessResponse(String message) {
    }
}

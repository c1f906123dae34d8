package apps.driefcase.com.activity;

/**
 * Receives the API token a TokenRefresher obtained, with the error code and message of the reply.
 */
public interface AuthTokenCallback {

    void setAuthenticationToken(String token, int errorCode, String errorMessage);
}

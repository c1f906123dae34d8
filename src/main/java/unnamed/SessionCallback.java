package unnamed;

/**
 * Outcome of a SessionRefresher: the user's new access token, or why there is none.
 */
public interface SessionCallback {

    void onRefreshSucceeded(String accessToken);

    void onRefreshFailed(String message);
}

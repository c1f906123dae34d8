package unnamed;

/**
 * Receives the reply of an ApiRequest: the body, or that the request timed out or failed.
 */
public interface ApiResponseListener {

    void onApiResponse(String response);

    default void onServiceTimeout() {
    }

    default void onServiceError() {
    }
}

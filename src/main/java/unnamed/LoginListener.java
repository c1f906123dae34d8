package unnamed;

/**
 * Receives the outcome of a request sent through ApiCaller: the reply body, a failure, or no
 * network. The screens give these events their own names, so each name forwards to the next one
 * and a screen overrides the name it uses.
 */
public interface LoginListener {

    default void onResponse(String response) {
        onRegisterResponse(response);
    }

    default void onRegisterResponse(String response) {
        onBloodResponse(response);
    }

    default void onBloodResponse(String response) {
        onHashReceived(response);
    }

    default void onHashReceived(String response) {
        onHashResponse(response);
    }

    default void onHashResponse(String response) {
    }

    default void onNetworkUnavailable() {
        onRequestFailed("No network");
    }

    default void onRequestFailed(String failureReason) {
        onRequestFailed();
    }

    default void onRequestFailed() {
        onCancelled();
    }

    default void onCancelled() {
    }

    /** A message for the screen, outside a reply. */
    default void onMessage(String message) {
    }

    /** The screen's data may be reloaded. */
    default void onRefresh() {
    }
}

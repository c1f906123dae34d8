package unnamed;

/**
 * Gets the reply to a share-by-link request, or is told that it was not sent.
 */
public interface ResponseHandler {
    void onShareResponse(String responseBody);

    void onShareCancelled();
}

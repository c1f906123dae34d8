package unnamed;

/**
 * Gets the server's answer to whether the checked documents were shared by someone else.
 */
public interface ShareCheckCallback {
    void onShareCheckResponse(String responseString);
}

package unnamed;

/**
 * Answers of the document list's own requests (unshare, password and sharer checks).
 */
public interface DocumentDownloadListener {
    void onResponse(String response);

    void onRequestFailed();

    void onActionCancelled();
}

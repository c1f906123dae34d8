package unnamed;

/**
 * Told when the selected documents have been shared.
 */
public interface ShareCallback {
    void onShared();
}

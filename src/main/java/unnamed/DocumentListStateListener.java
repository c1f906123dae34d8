package unnamed;

/**
 * Told when the document list is reset or left empty.
 */
public interface DocumentListStateListener {
    void onDataReset();

    void onEmptyState();
}

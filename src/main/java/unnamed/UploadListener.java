package unnamed;

/**
 * Told when the picked files are reset or their upload has finished.
 */
public interface UploadListener {
    void onUploadReset(boolean isActive);

    void onUploadCompleted(boolean isActive);
}

package unnamed;

/**
 * Told by the upload service when every file reached storage, or when the upload failed.
 */
public interface UploadStatusListener {
    void notifyCompleted(boolean fromBackground);

    void setFailed(boolean fromBackground);
}

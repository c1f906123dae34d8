package unnamed;

/**
 * Receiver of upload status that the application can hand to the upload service.
 */
public interface NotificationCenter extends UploadStatusListener {
}

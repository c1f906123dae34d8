package unnamed;

/**
 * Uploads a chat attachment from a local file path.
 */
public interface FileUploader {

    void uploadImage(String imagePath);
}

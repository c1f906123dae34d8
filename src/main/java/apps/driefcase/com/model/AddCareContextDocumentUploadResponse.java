package apps.driefcase.com.model;

/**
 * Reply to linking uploaded documents to an ABHA address as a care context. errorCode 0 means
 * the link was accepted.
 */
public class AddCareContextDocumentUploadResponse {
    public int errorCode;
    public String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

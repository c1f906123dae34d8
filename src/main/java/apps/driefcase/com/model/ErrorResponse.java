package apps.driefcase.com.model;

/**
 * An error body holding one ErrorDetail.
 */
public class ErrorResponse {

    public ErrorDetail error;

    public ErrorDetail getError() {
        return error;
    }
}

package apps.driefcase.com.model;

/**
 * Error reply of the app's backend: a numeric code (0 = success), its message and the response body as a string.
 */
public class ErrorModel {

    public int errorCode;
    public String errorMessage;
    public String responseData;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getResponseData() {
        return responseData;
    }
}

/*
 * Base class that the response models extend. It holds the error flag, message and error code that
 * subclasses inherit beside their own Result.
 */
package apps.driefcase.com.responsemodels;

public class ResponseBaseModel {
    /**
     * All three fields are private, so subclasses and callers reach them only through the
     * accessors.
     */
    private boolean IsError;
    private String Message;
    private int ErrorCode;

    public ResponseBaseModel() {
    }

    public int getErrorCode() {
        return this.ErrorCode;
    }

    public String getMessage() {
        return this.Message;
    }

    /**
     * Defaults to false, so a model never given a flag reads as no error.
     */
    public boolean isError() {
        return this.IsError;
    }

    public void setErrorCode(int errorCode) {
        this.ErrorCode = errorCode;
    }

    /**
     * Named setIsError, while the getter is named isError.
     */
    public void setIsError(boolean isError) {
        this.IsError = isError;
    }

    public void setMessage(String message) {
        this.Message = message;
    }
}

/*
 * Response to adding a care context, with a message, message id, error code, error flag and an
 * optional RequestDetail result.
 */
package apps.driefcase.com.model;

public class AddCareContextReponse {
    public  String message = "";
    public  String messageID  = "";
    /**
     * errorCode defaults to 0 and isError to false until set.
     */
    public int errorCode;
    public boolean isError;
    /**
     * Null until setResult is called, so callers must check it before reading the request id.
     */
    public RequestDetail result;
    /**
     * Inner, non-static class, so each RequestDetail instance belongs to an instance of the
     * response.
     */
    public class RequestDetail{
        public String requestId = "";
        public String careContextDisplayText = "";

        public String getCareContextDisplayText() {
            return careContextDisplayText;
        }

        public String getRequestId() {
            return requestId;
        }

        public void setCareContextDisplayText(String careContextDisplayText) {
            this.careContextDisplayText = careContextDisplayText;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageID() {
        return messageID;
    }

    public RequestDetail getResult() {
        return result;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean error) {
        isError = error;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public void setResult(RequestDetail result) {
        this.result = result;
    }
}

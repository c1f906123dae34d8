/*
 * Response to an app config request, with a message, an error flag and an AppConfigWrapper result.
 */
package apps.driefcase.com.model;

public class AppConfigResponse {
    public String Message = "";
    public boolean IsError;
    /**
     * Null until setResult is called; IsError defaults to false.
     */
    public AppConfigWrapper Result;

    public String getMessage() {
        return Message;
    }

    public AppConfigWrapper getResult() {
        return Result;
    }

    public boolean isError() {
        return IsError;
    }

    public void setError(boolean error) {
        IsError = error;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public void setResult(AppConfigWrapper result) {
        Result = result;
    }

    /**
     * Inner, non-static class, so each wrapper instance belongs to an instance of the response.
     */
    public class AppConfigWrapper {
        public String SecretKey = "";

        public String getSecretKey() {
            return SecretKey;
        }

        public void setSecretKey(String secretKey) {
            SecretKey = secretKey;
        }
    }
}

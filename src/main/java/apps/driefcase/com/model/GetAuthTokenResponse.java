package apps.driefcase.com.model;

/**
 * Reply of the token endpoints: the API token, or a nonzero error code with its message.
 */
public class GetAuthTokenResponse {
    public String Token;
    public int ErrorCode;
    public String ErrorMessage;

    public String getToken() {
        return Token;
    }

    public int getErrorCode() {
        return ErrorCode;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }
}

/*
 * Six public string fields; only UserId defaults to empty and has accessors, and the other five
 * start null.
 */
package apps.driefcase.com.model;

public class GetAuthTokenRequest {

    public String ErrorCode;
    public String ErrorMessage;
    public String Password;
    public String Token;
    public String UserName;
    public String UserId = "";

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}

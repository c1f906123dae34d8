/*
 * Carries the values for confirming a user authentication: user ID, auth code, transaction ID and
 * requester ID, each with a getter and setter.
 */
package apps.driefcase.com.model;

public class UserAuthConfirmRequest {
    public String UserID;
    public String authCode;
    /**
     * Both defaults stay in place unless setTransactionId or setRequesterId replaces them.
     */
    public String transactionId = "";
    public String requesterId = "YOUR_REQUESTER_ID";

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getRequesterId() {
        return requesterId;
    }

    public void setRequesterId(String requesterId) {
        this.requesterId = requesterId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        // The field name starts with a capital U, unlike the other fields.
        UserID = userID;
    }
}

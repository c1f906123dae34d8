/*
 * Carries a user ID, which can be read and set, and a transaction ID that can only be set.
 */
package apps.driefcase.com.model;

public class RegisterAadhaarCreateRequest {
    String UserID;

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        this.UserID = userID;
    }

    String txnId = "";

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }
}

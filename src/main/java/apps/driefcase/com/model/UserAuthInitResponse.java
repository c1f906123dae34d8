/*
 * Holds a txnId and a message, both empty by default. UserAuthConfirmWithMobileOTPRequest carries
 * a txnId field of the same name.
 */
package apps.driefcase.com.model;

public class UserAuthInitResponse {
    public String txnId = "";
    public String message = "";

    public String getMessage() {
        return this.message;
    }

    public String getTxnId() {
        return this.txnId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }
}

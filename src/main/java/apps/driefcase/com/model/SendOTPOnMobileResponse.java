package apps.driefcase.com.model;

/**
 * error is public and starts null; txnId is package-private and starts as an empty string.
 */
public class SendOTPOnMobileResponse {
    public ErrorDetail error;
    String txnId = "";

    public ErrorDetail getError() {
        return error;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }
}

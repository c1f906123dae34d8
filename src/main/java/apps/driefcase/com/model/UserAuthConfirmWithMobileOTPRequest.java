package apps.driefcase.com.model;

/**
 * otp and txnId start as empty strings, so an unset field is empty, not null.
 */
public class UserAuthConfirmWithMobileOTPRequest {
    public String otp = "";
    public String txnId = "";

    public String getOtp() {
        return this.otp;
    }

    public String getTxnId() {
        return this.txnId;
    }

    public void setOtp(String str) {
        this.otp = str;
    }

    public void setTxnId(String str) {
        this.txnId = str;
    }
}

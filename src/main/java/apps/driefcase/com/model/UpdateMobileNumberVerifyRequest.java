package apps.driefcase.com.model;

/**
 * Has setters only; otp, txnId and XToken all start null.
 */
public class UpdateMobileNumberVerifyRequest {
    private String XToken;
    private String otp;
    private String txnId;

    public void setOtp(String str) {
        this.otp = str;
    }

    public void setTxnId(String str) {
        this.txnId = str;
    }

    public void setXToken(String str) {
        this.XToken = str;
    }
}

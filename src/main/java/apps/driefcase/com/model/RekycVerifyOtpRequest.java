/*
 * Write-only holder for otp, txnId and XToken: private fields with setters and no getters.
 */
package apps.driefcase.com.model;

public class RekycVerifyOtpRequest {

    private String otp;
    private String txnId;
    private String XToken;

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public void setXToken(String XToken) {
        this.XToken = XToken;
    }
}

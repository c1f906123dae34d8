/*
 * Write-only request pairing an OTP with its txnId and an XToken; setters fill the private fields
 * and nothing here reads them back.
 */
package apps.driefcase.com.model;

public class UpdateMobileNumberVerifyRequest {
    private String XToken;
    private String otp;
    private String txnId;

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public void setXToken(String xToken) {
        this.XToken = xToken;
    }
}

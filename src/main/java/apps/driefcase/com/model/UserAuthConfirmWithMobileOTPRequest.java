/*
 * Carries the OTP and txnId for confirming a mobile-OTP authentication. Both fields are public and
 * default to empty strings.
 */
package apps.driefcase.com.model;

public class UserAuthConfirmWithMobileOTPRequest {
    public String otp = "";
    public String txnId = "";

    public String getOtp() {
        return this.otp;
    }

    public String getTxnId() {
        return this.txnId;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }
}

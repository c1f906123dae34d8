/*
 * Carries an auth mode, a transaction ID and an OTP as strings; nothing here checks the OTP's
 * length or format, and all three start null.
 */
package apps.driefcase.com.model;

public class PHRLoginABHAAddressVerifyRequest
{
    String AuthMode;
    String txnId;
    String otp;

    public String getAuthMode() {
        return AuthMode;
    }

    public String getOtp() {
        return otp;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setAuthMode(String authMode) {
        AuthMode = authMode;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }
}

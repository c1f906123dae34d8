/*
 * Carries the otp and txnId values as a plain holder, with one getter and one setter per field and
 * no checks on what is stored.
 */
package apps.driefcase.com.model;

public class RegisterMobileEmailValidateOTPRequest {

    String otp;
    String txnId;

    public String getOtp() {
        return otp;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }
}

/*
 * Pairs an OTP string with a transaction id. Both fields are package-private and start null.
 */
package apps.driefcase.com.model;

public class ConfirmOTP_Model {
    String otp;
    String txnId;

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

/*
 * Request to verify an OTP, pairing the OTP with its txnId.
 */
package apps.driefcase.com.model;

public class ForgotAbhaNumberVerifyOtpRequest {

    /**
     * Both fields start as null; nothing here checks the OTP's length or format.
     */
    private String otp,txnId;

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

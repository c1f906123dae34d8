/*
 * Carries an otp and a txnId for a verify step, with AuthMode fixed to MOBILE.
 */
package apps.driefcase.com.model;

public class ReActivateAbhaVerifyOtpRequest {
    /**
     * AuthMode is final, so every instance holds MOBILE, while otp and txnId stay null until set.
     */
    private final String AuthMode="MOBILE";
    private String otp;
    private String txnId;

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

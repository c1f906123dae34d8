/*
 * Carries an OTP and a transaction ID, both private strings that are null until set.
 */
package apps.driefcase.com.model;

public class PHRLoginUsingMobilePreVerificationRequest
{
    private String otp;
    private String txnId;
    /**
     * The explicit empty constructor keeps no-argument construction available even if other
     * constructors are added.
     */
    public PHRLoginUsingMobilePreVerificationRequest()
    {

    }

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

/*
 * Holds an otp and a txnId, both starting empty, which can be set but have no getters.
 */
package apps.driefcase.com.model;

public class RegAadhaarVerifyMobileOtpRequest {
    String otp="", txnId="";

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }
}

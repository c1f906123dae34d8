/*
 * Holds an OTP, a restrictions string and a transaction id for a KYC OTP step; each field is
 * public, starts empty and has a getter and setter.
 */
package apps.driefcase.com.model;

public class HealthKYCOTPRequest {
    public String otp = "";
    public String restrictions = "";
    public String txnId = "";


    public String getOtp() {
        return otp;
    }

    public String getRestrictions() {
        return restrictions;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setRestrictions(String restrictions) {
        this.restrictions = restrictions;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }
}

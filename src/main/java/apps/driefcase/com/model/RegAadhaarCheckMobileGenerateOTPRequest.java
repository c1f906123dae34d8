package apps.driefcase.com.model;

/**
 * Request for an OTP to the mobile number given while creating ABHA by Aadhaar.
 */
public class RegAadhaarCheckMobileGenerateOTPRequest {

    public String txnId;
    public String mobile;

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}

/*
 * Carries the transaction id, the Aadhaar number and the mobile number for registration by face
 * authentication. It has public fields, setters only and no validation.
 */
package apps.driefcase.com.model;

/**
 * Request to register by Aadhaar face authentication.
 */
public class RegisterFaceAuthRequest {

    public String txnId;
    public String aadhaar;
    public String mobile;

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public void setAadhaar(String aadhaar) {
        this.aadhaar = aadhaar;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}

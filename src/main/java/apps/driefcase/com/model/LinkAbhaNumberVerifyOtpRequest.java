/*
 * Collects the XToken, AuthMode, otp and txnId for an OTP verification step; each field starts
 * null until its setter runs, and the getters return whatever was last set, null included.
 */
package apps.driefcase.com.model;

public class LinkAbhaNumberVerifyOtpRequest {
    private String XToken;
    private String AuthMode;
    private String otp;
    private String txnId;

    public String getOtp() {
        return otp;
    }

    public String getTxnId() {
        return txnId;
    }

    public String getXToken() {
        return XToken;
    }

    public void setAuthMode(String authMode) {
        this.AuthMode = authMode;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public void setXToken(String XToken) {
        this.XToken = XToken;
    }
}

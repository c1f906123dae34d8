/*
 * Holds otp and txnId strings that start empty, with AuthMode starting as "MOBILE".
 */
package apps.driefcase.com.model;

public class LoginWithAbhaNumberVerifyRequest {
    String otp ="";
    String txnId = "";
    String AuthMode = "MOBILE";

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setTxnId(String txID) {
        this.txnId = txID;
    }
}

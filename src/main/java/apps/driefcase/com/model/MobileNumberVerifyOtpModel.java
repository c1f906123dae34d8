/*
 * Mutable holder pairing an OTP with a transaction ID; both start null and change only through the
 * setters or same-package code.
 */
package apps.driefcase.com.model;

public class MobileNumberVerifyOtpModel
{
    String otp;
    String TransactionID;

    public String getOtp() {
        return otp;
    }

    public String getTransactionID() {
        return TransactionID;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setTransactionID(String transactionID) {
        TransactionID = transactionID;
    }
}

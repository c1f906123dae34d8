package unnamed;

/**
 * ABHA address login by OTP: send the OTP to the address's mobile, send it again, and confirm it.
 */
public interface AbhaAuthApi {

    void startMobileAuth(String abhaAddress);

    void startMobileOtpAuth(String abhaAddress, boolean fetchAbhaAddress, boolean isNewGeneration);

    void confirmAuth(String txnId, String otp, String authMode, String token);
}

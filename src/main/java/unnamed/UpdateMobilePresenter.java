package unnamed;

/**
 * Changes the mobile number of the ABHA address whose X-token is given, by OTP. authToken is the
 * API token the caller obtained just before.
 */
public interface UpdateMobilePresenter {

    /** Asks for an OTP to confirm the new number mobile. */
    void verifyOtp(String mobile, String xToken, String authToken);

    void verifyOldNumberOtp(String mobile, String otp, String xToken, String authToken);

    void verifyNewNumberOtp(String mobile, String otp, String xToken, String authToken);
}

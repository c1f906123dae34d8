package unnamed;

/**
 * Consent PIN requests: verify the current PIN, set a new one, forgot-PIN OTP and reset.
 */
public interface ChangeConsentPinContract {

    void verifyConsentPin(String pin, String requestId, String scope);

    void setNewConsentPin(String pin, String tempToken, String otp);

    void requestPinOtp(String requestId);

    void validateOtp(String tempToken, String sessionId, int otp);

    void resetConsentPin(String tempToken, String pin);
}

package apps.driefcase.com.activity;

/**
 * The ABHA sign-up screen's requests.
 */
public interface HealthLockerPresenter {

    /** Whether the ABHA address exists. */
    void searchHealthId(String healthId);

    /** The OTP for the ABHA address login in transaction otpToken; message is shown on success. */
    void verifyOtp(String otpToken, String otp, String message);

    /** Whether the ABHA address already has a DriefCase account. */
    void fetchHealthIdDetails(String healthId, String token);

    /** Records the ABHA address on the newly registered user. */
    void linkHealthId(String userId, String healthId, String otpToken);
}

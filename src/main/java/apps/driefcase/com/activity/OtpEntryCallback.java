package apps.driefcase.com.activity;

/**
 * Receives the OTP the user typed into an OtpRequester.
 */
public interface OtpEntryCallback {

    void onOtpEntered(String otp);
}

package unnamed;

/**
 * Result of an ABHA OTP step. OtpDialog reports the access token once the OTP is verified, or a
 * cancel; ProgressIndicator reports the OTP the user submits.
 */
public interface AbhaLoadListener {

    /** The token (OtpDialog) or the submitted OTP (ProgressIndicator). */
    void onAuthTokenReceived(String token);

    /** The step ended without a result; the message may be empty. */
    void onOtpCancelled(String message);
}

package apps.driefcase.com.model;

/**
 * Request that verifies the Aadhaar OTP while creating ABHA.
 */
public class RegisterAadhaarGenerateVerifyOtpRequest {

    public String otp;
    public String mobile;

    public String getOtp() {
        return otp;
    }

    public String getMobile() {
        return mobile;
    }
}

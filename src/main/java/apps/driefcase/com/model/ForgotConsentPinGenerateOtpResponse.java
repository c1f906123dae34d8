/*
 * Response to an OTP request for a forgotten consent PIN: a session id, how the OTP was sent,
 * where it was sent and how long it lasts.
 */
package apps.driefcase.com.model;

public class ForgotConsentPinGenerateOtpResponse {
    /**
     * The string fields start as "", so they are never null unless set to null.
     */
    public String sessionId = "";
    public String otpMedium = "";
    public String otpMediumValue = "";
    /**
     * An int in minutes that defaults to 0, so an unset value means zero minutes; for 5, the OTP
     * expires five minutes after it is issued.
     */
    public int expiryInMinutes;

    public int getExpiryInMinutes() {
        return expiryInMinutes;
    }

    public String getOtpMedium() {
        return otpMedium;
    }

    public String getOtpMediumValue() {
        return otpMediumValue;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setExpiryInMinutes(int expiryInMinutes) {
        this.expiryInMinutes = expiryInMinutes;
    }

    public void setOtpMedium(String otpMedium) {
        this.otpMedium = otpMedium;
    }

    public void setOtpMediumValue(String otpMediumValue) {
        this.otpMediumValue = otpMediumValue;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}

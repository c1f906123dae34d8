/*
 * Mutable holder pairing a session id string, empty by default, with an integer value, both
 * reachable as public fields or through the getters and setters.
 */
package apps.driefcase.com.model;

public class ForgotConsentPinValidateOtpRequest {
    public String sessionId = "";
    /**
     * Held as an int, so a code with leading zeros such as 0042 is stored as 42.
     */
    public int value;

    public String getSessionId() {
        return this.sessionId;
    }

    public int getValue() {
        return this.value;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setValue(int value) {
        this.value = value;
    }
}

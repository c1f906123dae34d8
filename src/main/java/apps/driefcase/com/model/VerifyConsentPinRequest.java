/*
 * Carries a PIN and a request id for PIN verification, with both strings defaulting to "".
 */
package apps.driefcase.com.model;

public class VerifyConsentPinRequest {
    public String pin = "";
    public String requestId = "";
    /**
     * The scope defaults to "consentrequest.approve", so callers need only set the PIN and request
     * id unless a different scope is wanted.
     */
    public String scope = "consentrequest.approve";

    public String getPin() {
        return this.pin;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public String getScope() {
        return this.scope;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}

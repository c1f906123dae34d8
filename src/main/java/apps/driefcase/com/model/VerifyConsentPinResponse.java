/*
 * Holds a temporary token, defaulting to "", and an error detail that stays null until it is set.
 */
package apps.driefcase.com.model;

public class VerifyConsentPinResponse {
    public ErrorDetail error;
    public String temporaryToken = "";

    public ErrorDetail getError() {
        return this.error;
    }

    public String getTemporaryToken() {
        return this.temporaryToken;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }

    public void setTemporaryToken(String temporaryToken) {
        this.temporaryToken = temporaryToken;
    }
}

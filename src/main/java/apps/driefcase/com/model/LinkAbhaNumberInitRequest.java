/*
 * Collects an ABHANumber, an XToken and an AuthMode through setters; all three start null, and
 * AuthMode is the one field with a getter.
 */
package apps.driefcase.com.model;

public class LinkAbhaNumberInitRequest {
    private String ABHANumber;
    private String XToken;
    private String AuthMode;

    public void setABHANumber(String ABHANumber) {
        this.ABHANumber = ABHANumber;
    }

    public void setAuthMode(String authMode) {
        this.AuthMode = authMode;
    }

    public void setXToken(String XToken) {
        this.XToken = XToken;
    }

    public String getAuthMode() {
        return AuthMode;
    }
}

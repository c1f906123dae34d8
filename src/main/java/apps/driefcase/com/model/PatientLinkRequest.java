/*
 * Carries only an XAUTHTOKEN string, which starts empty, with a plain getter and setter.
 */
package apps.driefcase.com.model;

public class PatientLinkRequest {
    public String XAUTHTOKEN="";

    public String getXAUTHTOKEN() {
        return XAUTHTOKEN;
    }

    public void setXAUTHTOKEN(String XAUTHTOKEN) {
        this.XAUTHTOKEN = XAUTHTOKEN;
    }
}

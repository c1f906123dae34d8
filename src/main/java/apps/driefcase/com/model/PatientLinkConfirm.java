/*
 * Bundles a token, a link reference number and an XAUTHTOKEN string, all starting as empty text.
 */
package apps.driefcase.com.model;

public class PatientLinkConfirm {
    public String token="";
    public String linkRefNumber="";


    public String getLinkRefNumber() {
        return linkRefNumber;
    }

    public String getToken() {
        return token;
    }

    public void setLinkRefNumber(String linkRefNumber) {
        this.linkRefNumber = linkRefNumber;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * XAUTHTOKEN is a separate field from token, so setting one does not fill the other and each
     * must be set on its own.
     */
    public String XAUTHTOKEN="";

    public String getXAUTHTOKEN() {
        return XAUTHTOKEN;
    }

    public void setXAUTHTOKEN(String XAUTHTOKEN) {
        this.XAUTHTOKEN = XAUTHTOKEN;
    }
}

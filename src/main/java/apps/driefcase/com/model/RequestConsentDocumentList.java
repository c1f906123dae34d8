/*
 * Holds one ConsentId string, which is public and starts as the empty string rather than null.
 */
package apps.driefcase.com.model;

public class RequestConsentDocumentList {

    public String ConsentId="";

    public String getConsentId() {
        return ConsentId;
    }

    public void setConsentId(String consentId) {
        ConsentId = consentId;
    }
}

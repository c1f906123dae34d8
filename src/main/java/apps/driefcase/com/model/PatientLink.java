/*
 * Holds a link reference number, the authentication type for the link and a PatientLinkMetaInfo.
 */
package apps.driefcase.com.model;

public class PatientLink {
    public String referenceNumber="";
    public String authenticationType="";

    public PatientLinkMetaInfo getMeta() {
        return meta;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    /**
     * meta is declared between the getters and, unlike the two strings, starts null, so getMeta on
     * a fresh object returns null.
     */
    public PatientLinkMetaInfo meta;

    public String getAuthenticationType() {
        return authenticationType;
    }

    public void setAuthenticationType(String authenticationType) {
        this.authenticationType = authenticationType;
    }

    public void setMeta(PatientLinkMetaInfo meta) {
        this.meta = meta;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }
}

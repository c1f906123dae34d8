/*
 * Holds three strings of communication details for a link: medium, hint and expiry.
 */
package apps.driefcase.com.model;

public class PatientLinkMetaInfo {
    public String communicationMedium="";
    public String communicationHint="";
    /**
     * communicationExpiry is kept as plain text rather than a date type, so no parsing or range
     * check happens here; all three fields start empty.
     */
    public String communicationExpiry="";

    public String getCommunicationExpiry() {
        return communicationExpiry;
    }

    public String getCommunicationHint() {
        return communicationHint;
    }

    public String getCommunicationMedium() {
        return communicationMedium;
    }

    public void setCommunicationExpiry(String communicationExpiry) {
        this.communicationExpiry = communicationExpiry;
    }

    public void setCommunicationHint(String communicationHint) {
        this.communicationHint = communicationHint;
    }

    public void setCommunicationMedium(String communicationMedium) {
        this.communicationMedium = communicationMedium;
    }
}

/*
 * Summarises one consent for display: its id, a CM id, a name, its status and its created, granted
 * and expiry times as strings, plus a count of available files. Values come in through the
 * seven-argument constructor and can be changed through setters. There is no no-argument
 * constructor, because declaring this one removes Java's default.
 */
package apps.driefcase.com.model;

public class ConsentDetail {
    public String ConsentId;
    public String CMId;
    /**
     * Name has no getter or setter and is reached only as a public field.
     */
    public String Name;
    public String ConsentStatus;
    public String ConsentCreatedOn;
    public  String ConsentGrantedOn;
    public  String ConsentExpiredOn;
    /**
     * The constructor does not set this count, so it stays 0 until setFilesAvailable is called.
     */
    public int FilesAvailable;

    /**
     * The arguments arrive in a different order from the fields. Name comes last, after the three
     * times, so a call such as new ConsentDetail(id, cm, status, created, granted, expired, name)
     * must keep that order.
     */
    public ConsentDetail(String consentId, String 
            CMId,String ConsentStatus,String ConsentCreatedOn,String ConsentGrantedOn,String 
                                 ConsentExpiredOn,String Name) {
        this.ConsentId = consentId;
        this.CMId = CMId;
        this.Name = Name;
        this.ConsentStatus = ConsentStatus;
        this.ConsentCreatedOn = ConsentCreatedOn;
        this.ConsentGrantedOn = ConsentGrantedOn;
        this.ConsentExpiredOn = ConsentExpiredOn;
    }

    public String getCMId() {
        return CMId;
    }

    public String getConsentCreatedOn() {
        return ConsentCreatedOn;
    }

    public String getConsentExpiredOn() {
        return ConsentExpiredOn;
    }

    public String getConsentGrantedOn() {
        return ConsentGrantedOn;
    }

    public String getConsentId() {
        return ConsentId;
    }

    public String getConsentStatus() {
        return ConsentStatus;
    }

    public int getFilesAvailable() {
        return FilesAvailable;
    }

    public void setCMId(String CMId) {
        this.CMId = CMId;
    }

    public void setConsentCreatedOn(String consentCreatedOn) {
        ConsentCreatedOn = consentCreatedOn;
    }

    public void setConsentExpiredOn(String consentExpiredOn) {
        ConsentExpiredOn = consentExpiredOn;
    }

    public void setConsentGrantedOn(String consentGrantedOn) {
        ConsentGrantedOn = consentGrantedOn;
    }

    public void setConsentId(String consentId) {
        ConsentId = consentId;
    }

    public void setConsentStatus(String consentStatus) {
        ConsentStatus = consentStatus;
    }

    public void setFilesAvailable(int filesAvailable) {
        FilesAvailable = filesAvailable;
    }


}

/*
 * Describes one listed entry by title, birth date, detail ID, initial text, a vaccine string and a
 * KYC flag; toString returns the title for text display.
 */
package apps.driefcase.com.model;

public class Model_MediaItem
{
    private	String title;
    /**
     * IsVaccineAvailable starts as an empty string rather than null, and it is a string, not a
     * boolean, despite its is-prefixed getter.
     */
    private String	 Birthdate,IsVaccineAvailable="", DetailId, initialText;
    /**
     * isKycVerified is false until setKycVerified is called.
     */
    private boolean	isKycVerified = false;

    public String getBirthDate() {
        return Birthdate;
    }

    public String getDetailId() {
        return DetailId;
    }

    public String getInitialText() {
        return initialText;
    }

    public String getTitle() {
        return title;
    }

    public boolean isKycVerified() {
        return isKycVerified;
    }

    public String isVaccineAvailable() {
        return IsVaccineAvailable;
    }

    public void setBirthdate(String birthdate) {
        Birthdate = birthdate;
    }

    public void setDetailId(String detailId) {
        DetailId = detailId;
    }

    public void setInitialText(String initialText) {
        this.initialText = initialText;
    }

    public void setKycVerified(boolean isKycVerified) {
        this.isKycVerified = isKycVerified;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVaccineAvailable(String vaccineAvailable) {
        IsVaccineAvailable = vaccineAvailable;
    }

    @Override
    public String toString() {
        // Returns null until setTitle has run.
        return this.title;
    }
}

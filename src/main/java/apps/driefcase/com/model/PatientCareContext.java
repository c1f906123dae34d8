/*
 * Groups a patient's reference number and display text with a list of PatientCareContextsModel
 * entries and an array of matchedBy strings.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class PatientCareContext {
    /**
     * careContexts and matchedBy start as null, unlike the two strings, so iterating either on a
     * fresh object throws NullPointerException.
     */
    public ArrayList<PatientCareContextsModel> careContexts;
    public String[] matchedBy;
    public String referenceNumber="";

    public ArrayList<PatientCareContextsModel> getCareContexts() {
        return careContexts;
    }

    public String getDisplay() {
        return display;
    }

    public String[] getMatchedBy() {
        return matchedBy;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setCareContexts(ArrayList<PatientCareContextsModel> careContexts) {
        this.careContexts = careContexts;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setMatchedBy(String[] matchedBy) {
        this.matchedBy = matchedBy;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    /**
     * display is declared last but still starts as empty text, like referenceNumber.
     */
    public String display="";
}

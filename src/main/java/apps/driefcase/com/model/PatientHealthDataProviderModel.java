/*
 * Describes one health data provider entry for a patient: a HipId, a reference number, display
 * text and a list of care contexts.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class PatientHealthDataProviderModel {
   public String referenceNumber="";

    public ArrayList<PatientCareContextsModel> getCareContexts() {
        return careContexts;
    }

    public String getDisplay() {
        return display;
    }

    public HipId getHip() {
        return hip;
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

    public void setHip(HipId hip) {
        this.hip = hip;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    /**
     * The list starts as an empty ArrayList, so iterating a fresh object yields nothing instead of
     * throwing; setCareContexts can still replace it with null.
     */
    public ArrayList<PatientCareContextsModel> careContexts=new ArrayList<PatientCareContextsModel>();
   public String display="";
   /**
    * hip has no default and stays null until setHip is called.
    */
   public HipId hip;
}

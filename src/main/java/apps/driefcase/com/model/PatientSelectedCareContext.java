/*
 * Holds a reference number and a list of LinkCareContext entries.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class PatientSelectedCareContext {
    public String referenceNumber="";

    public ArrayList<LinkCareContext> getCareContexts() {
        return careContexts;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setCareContexts(ArrayList<LinkCareContext> careContexts) {
        this.careContexts = careContexts;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    /**
     * Unlike in PatientHealthDataProviderModel, careContexts here starts null, so it must be set
     * before it can be iterated.
     */
    public ArrayList<LinkCareContext> careContexts;
}

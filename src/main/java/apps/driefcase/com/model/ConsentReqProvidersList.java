/*
 * Ties one hipId string to a list of ConsentProvidersCareContexts entries, each pairing a patient
 * reference with a care-context reference.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class ConsentReqProvidersList {
    /**
     * Starts null, not empty; the getter returns the stored list itself, so a caller's edits
     * change this object.
     */
    private ArrayList<ConsentProvidersCareContexts> careContexts;
    private String hipId;

    public ArrayList<ConsentProvidersCareContexts> getCareContexts() {
        return careContexts;
    }

    public String getHipId() {
        return hipId;
    }

    public void setCareContexts(ArrayList<ConsentProvidersCareContexts> careContexts) {
        this.careContexts = careContexts;
    }

    public void setHipId(String hipId) {
        this.hipId = hipId;
    }
}

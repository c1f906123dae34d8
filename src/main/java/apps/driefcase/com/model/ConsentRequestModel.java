/*
 * Collects the inputs for one consent request: an array of type strings, a from date and a to date
 * as strings, an address, and a list of providers, each naming a hipId and its care contexts.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class ConsentRequestModel {

    private String[] hiType;
    private String fromDate;
    private String toDate;
    /**
     * Null until setProviders runs; the getter returns this same list rather than a copy.
     */
    private ArrayList<ConsentReqProvidersList> providers;

    public String getAbhaAddress() {
        return abhaAddress;
    }

    /**
     * Declared between the accessors but an ordinary private field; like the others it is null
     * until its setter runs.
     */
    private String abhaAddress;

    public String getFromDate() {
        return fromDate;
    }

    public String[] getHiType() {
        return hiType;
    }

    public ArrayList<ConsentReqProvidersList> getProviders() {
        return providers;
    }

    public String getToDate() {
        return toDate;
    }

    public void setAbhaAddress(String abhaAddress) {
        this.abhaAddress = abhaAddress;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setHiType(String[] hiType) {
        this.hiType = hiType;
    }

    public void setProviders(ArrayList<ConsentReqProvidersList> providers) {
        this.providers = providers;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }
}

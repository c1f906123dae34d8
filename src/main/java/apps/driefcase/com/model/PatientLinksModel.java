/*
 * Holds an id and a list of PatientHealthDataProviderModel entries.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class PatientLinksModel {
    public String id;

    public String getId() {
        return id;
    }

    public ArrayList<PatientHealthDataProviderModel> getLinks() {
        return links;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLinks(ArrayList<PatientHealthDataProviderModel> links) {
        this.links = links;
    }

    /**
     * links starts as an empty list while id starts null, so a fresh object iterates to nothing
     * but getId returns null.
     */
    public ArrayList<PatientHealthDataProviderModel> links=new ArrayList<PatientHealthDataProviderModel>();
}

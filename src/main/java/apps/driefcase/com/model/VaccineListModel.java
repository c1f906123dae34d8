/*
 * Immutable id and name pair for one vaccine in a list.
 */
package apps.driefcase.com.model;

public class VaccineListModel {
    String sId;
    String sName;

    public VaccineListModel(String sId, String sName) {
        this.sId = sId;
        this.sName = sName;
    }

    public String getId() {
        return this.sId;
    }

    public String getName() {
        return this.sName;
    }
}

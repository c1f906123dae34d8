/*
 * Describes one approved consent: the care contexts it covers, the health information types, the
 * HIP and the permission. Each is a public field that is also exposed through a getter and setter.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class ConsentApprovalDetail {

    public ArrayList<CareContextModel> careContexts;
    public String[] hiTypes;
    public HipId hip;
    public ConsentRequestPermission permission;

    public ArrayList<CareContextModel> getCareContexts() {
        return careContexts;
    }

    /**
     * The array is returned and stored by reference, so changing an element through either side
     * changes this object's contents.
     */
    public String[] getHiTypes() {
        return hiTypes;
    }

    public HipId getHip() {
        return hip;
    }

    public ConsentRequestPermission getPermission() {
        return permission;
    }

    public void setCareContexts(ArrayList<CareContextModel> careContexts) {
        this.careContexts = careContexts;
    }

    public void setHiTypes(String[] hiTypes) {
        this.hiTypes = hiTypes;
    }

    public void setHip(HipId hip) {
        this.hip = hip;
    }

    public void setPermission(ConsentRequestPermission permission) {
        this.permission = permission;
    }
}

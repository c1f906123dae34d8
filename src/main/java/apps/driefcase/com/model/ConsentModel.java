/*
 * Groups a patient, an array of type strings, a date permission and a purpose into one object with
 * public fields and matching accessors.
 */
package apps.driefcase.com.model;

public class ConsentModel {

    public Patient patient;
    public String[] hiTypes;

    public String[] getHiTypes() {
        return hiTypes;
    }

    public Patient getPatient() {
        return patient;
    }

    public DatePermissionModel getPermission() {
        return permission;
    }

    public PurposeModel getPurpose() {
        return purpose;
    }

    public void setHiTypes(String[] hiTypes) {
        this.hiTypes = hiTypes;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public void setPermission(DatePermissionModel permission) {
        this.permission = permission;
    }

    public void setPurpose(PurposeModel purpose) {
        this.purpose = purpose;
    }

    /**
     * Declared after the accessors but still plain public fields; all four start null until set,
     * and the array is stored as given, not copied.
     */
    public DatePermissionModel permission;
    public PurposeModel purpose;
}

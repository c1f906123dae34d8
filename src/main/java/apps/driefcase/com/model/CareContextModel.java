/*
 * Pairs a care context reference with a patient reference. Both are public fields that start null
 * and are also reachable through plain getters and setters.
 */
package apps.driefcase.com.model;

public class CareContextModel {

    public String careContextReference;
    public String patientReference;

    public String getCareContextReference() {
        return careContextReference;
    }

    public String getPatientReference() {
        return patientReference;
    }

    public void setCareContextReference(String careContextReference) {
        this.careContextReference = careContextReference;
    }

    public void setPatientReference(String patientReference) {
        this.patientReference = patientReference;
    }
}

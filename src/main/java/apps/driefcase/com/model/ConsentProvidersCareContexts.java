/*
 * Pairs a patient reference with a care-context reference; both strings start null and have a
 * plain getter and setter.
 */
package apps.driefcase.com.model;

public class ConsentProvidersCareContexts {
    private String patientReference;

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

    /**
     * Declared last, but where a field sits in the source has no effect on the accessors above.
     */
    private String careContextReference;
}

/*
 * Pairs a PatientCareContext with an ErrorDetail; both start null and change only through their
 * setters or direct public access.
 */
package apps.driefcase.com.model;

public class PatientLinkConfirmResponse {
    public PatientCareContext patient;

    public ErrorDetail getError() {
        return error;
    }

    public PatientCareContext getPatient() {
        return patient;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }

    public void setPatient(PatientCareContext patient) {
        this.patient = patient;
    }

    public ErrorDetail error;
}

/*
 * Pairs a PatientLinksModel with an ErrorDetail; both start null and each getter returns whatever
 * was last set.
 */
package apps.driefcase.com.model;

public class PatientLinkResponse {

    public PatientLinksModel getPatient() {
        return patient;
    }

    public ErrorDetail getError() {
        return error;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }

    public void setPatient(PatientLinksModel patient) {
        this.patient = patient;
    }

    public PatientLinksModel patient;

    public ErrorDetail error;
}

/*
 * Carries the answer to a care context discovery as a transaction id plus a
 * PatientHealthDataProviderModel and an ErrorDetail.
 */
package apps.driefcase.com.model;

public class PatientCarecontextsDiscoverResponse {
    public String transactionId="";

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public PatientHealthDataProviderModel getPatient() {
        return patient;
    }

    public ErrorDetail getError() {
        return error;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }

    public void setPatient(PatientHealthDataProviderModel patient) {
        this.patient = patient;
    }

    /**
     * patient and error both start null and only transactionId has an empty default, so getPatient
     * and getError return null on a fresh object.
     */
    public PatientHealthDataProviderModel patient;
    public ErrorDetail error;
}

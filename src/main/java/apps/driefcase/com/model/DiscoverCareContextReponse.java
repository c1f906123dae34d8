/*
 * Returns a transaction id, empty by default, together with an ErrorDetail and a
 * PatientCareContext that both stay null until set. A null check on each object field shows
 * whether it was filled.
 */
package apps.driefcase.com.model;

public class DiscoverCareContextReponse {

    public String transactionId="";



    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public ErrorDetail error;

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

    public PatientCareContext patient;


}

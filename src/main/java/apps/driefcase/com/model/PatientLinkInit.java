/*
 * Groups a transaction id, a request id and an XAUTHTOKEN string with a PatientSelectedCareContext
 * that holds a reference number and a list of LinkCareContext entries.
 */
package apps.driefcase.com.model;

public class PatientLinkInit {
    public String transactionId="";

    public PatientSelectedCareContext getPatient() {
        return patient;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getXAUTHTOKEN() {
        return XAUTHTOKEN;
    }

    public void setPatient(PatientSelectedCareContext patient) {
        this.patient = patient;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setXAUTHTOKEN(String XAUTHTOKEN) {
        this.XAUTHTOKEN = XAUTHTOKEN;
    }

    /**
     * patient is the only field without a default while the three strings start empty, so
     * getPatient returns null until setPatient runs.
     */
    public PatientSelectedCareContext patient;
    public String requestId="";
    public String XAUTHTOKEN="";
}

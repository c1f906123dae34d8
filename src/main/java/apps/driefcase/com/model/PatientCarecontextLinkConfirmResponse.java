/*
 * Carries the result of a care context link confirmation: a transaction id, a reference number and
 * an authentication type as strings, plus an ErrorDetail.
 */
package apps.driefcase.com.model;

public class PatientCarecontextLinkConfirmResponse {
    public String transactionId = "";

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public ErrorDetail getError() {
        return error;
    }

    public String getAuthenticationType() {
        return authenticationType;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }

    public void setAuthenticationType(String authenticationType) {
        this.authenticationType = authenticationType;
    }

    public String referenceNumber = "";
    /**
     * error is the only field left null by default while the three strings start empty, so reading
     * any string on a fresh object is harmless but dereferencing getError() throws
     * NullPointerException.
     */
    public ErrorDetail error;
    public String authenticationType="";
}

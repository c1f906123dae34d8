/*
 * Carries a transaction id together with a PatientLink and an ErrorDetail.
 */
package apps.driefcase.com.model;

public class PatientLinkInitResponse {
    public String transactionId="";

    public ErrorDetail getError() {
        return error;
    }

    public PatientLink getLink() {
        return link;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }

    public void setLink(PatientLink link) {
        this.link = link;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * error and link both start null while transactionId starts empty, so getLink and getError
     * return null on a fresh object.
     */
    public ErrorDetail error;
    public PatientLink link;
}

/*
 * Pairs a txnId with a PhrDetails object; both fields are package-private, start null and are
 * filled through their setters.
 */
package apps.driefcase.com.model;

public class RegisterMobileCreatePHRAddressRequest {
    String txnId;
    PhrDetails phrDetails;

    public PhrDetails getPhrDetails() {
        return phrDetails;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setPhrDetails(PhrDetails phrDetails) {
        this.phrDetails = phrDetails;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }
}

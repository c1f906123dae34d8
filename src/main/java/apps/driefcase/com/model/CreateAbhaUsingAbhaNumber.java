/*
 * Pairs a PhrDetails object with a transaction id; both can only be set and are null by default.
 */
package apps.driefcase.com.model;

public class CreateAbhaUsingAbhaNumber {
    private PhrDetails phrDetails;
    private String txnId;

    public void setPhrDetails(PhrDetails phrDetails) {
        this.phrDetails = phrDetails;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }
}

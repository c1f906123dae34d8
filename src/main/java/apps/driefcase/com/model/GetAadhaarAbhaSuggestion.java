/*
 * Holds a private txnId with only a setter; the class never reads the value back.
 */
package apps.driefcase.com.model;

public class GetAadhaarAbhaSuggestion {
    private String txnId;

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }
}

/*
 * Request holding a transaction id, a token and an ABHA address for an auth confirmation call.
 */
package apps.driefcase.com.model;

public class AbhaLoginMobileEmailAuthConfirmRequest {
    /**
     * All three start null until their setters are called.
     */
    String txnId,Ttoken,abhaAddress;

    public String getAbhaAddress() {
        return abhaAddress;
    }

    public void setAbhaAddress(String abhaAddress) {
        this.abhaAddress = abhaAddress;
    }

    public String getTtoken() {
        return Ttoken;
    }

    public void setTtoken(String ttoken) {
        Ttoken = ttoken;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }
}

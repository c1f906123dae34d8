/*
 * Bundles three private strings, abhaAddress, Ttoken and txnId, each null until set. It has the
 * same fields as GetAbhaNumberXToken but is a distinct type, so neither can stand in for the
 * other.
 */
package apps.driefcase.com.model;

public class GetAbhaAddressXTokenRequest {
    private String abhaAddress;
    private String Ttoken;
    private String txnId;

    public String getAbhaAddress() {
        return abhaAddress;
    }

    public String getTtoken() {
        return Ttoken;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setAbhaAddress(String abhaAddress) {
        this.abhaAddress = abhaAddress;
    }

    public void setTtoken(String Ttoken) {
        this.Ttoken = Ttoken;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }
}

/*
 * Holds Ttoken, abhaAddress and txnId as private strings with plain accessors, all starting null.
 * The field order differs from GetAbhaAddressXTokenRequest, but the names and types match.
 */
package apps.driefcase.com.model;

public class GetAbhaNumberXToken {
    private String Ttoken;
    private String abhaAddress;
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

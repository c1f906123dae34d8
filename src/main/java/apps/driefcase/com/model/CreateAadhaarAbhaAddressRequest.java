/*
 * Carries a transaction id, an address and an int preference, all set through setters only;
 * preferred defaults to 0.
 */
package apps.driefcase.com.model;

public class CreateAadhaarAbhaAddressRequest {

    private String txnId;
    private String abhaAddress;
    private int preferred;

    public void setAbhaAddress(String abhaAddress) {
        this.abhaAddress = abhaAddress;
    }

    public void setPreferred(int preferred) {
        this.preferred = preferred;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

}

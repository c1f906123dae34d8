/*
 * Bundles a transaction id, an xToken and an action string for the link call. It has public fields
 * with setters and no getters.
 */
package apps.driefcase.com.model;

/**
 * Request to link an ABHA address.
 */
public class LinkAbhaAddressRequest {

    public String transactionId;
    public String xToken;
    public String action;

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setXToken(String xToken) {
        this.xToken = xToken;
    }

    public void setAction(String action) {
        this.action = action;
    }
}

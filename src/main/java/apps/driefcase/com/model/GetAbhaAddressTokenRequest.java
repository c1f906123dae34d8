/*
 * Pairs an abhaAddress with an XToken string, both private, both null until set, and reachable
 * only through the accessors.
 */
package apps.driefcase.com.model;

public class GetAbhaAddressTokenRequest {
    private String abhaAddress;
    private String XToken;

    public String getAbhaAddress() {
        return abhaAddress;
    }

    public String getXToken() {
        return XToken;
    }

    public void setAbhaAddress(String abhaAddress) {
        this.abhaAddress = abhaAddress;
    }

    public void setXToken(String XToken) {
        this.XToken = XToken;
    }
}

/*
 * Wraps a single private XToken string, which is null until setXToken is called.
 */
package apps.driefcase.com.model;

public class GetAbhaProfileRequest {
    private String XToken;

    public String getXToken() {
        return this.XToken;
    }

    public void setXToken(String xToken) {
        this.XToken = xToken;
    }
}

/*
 * Wraps a single XToken string, which its accessors store and return unchanged.
 */
package apps.driefcase.com.model;

public class GetPhrAbhaCardRequest {
    private String XToken;

    public String getXToken() {
        return XToken;
    }

    public void setXToken(String XToken) {
        this.XToken = XToken;
    }
}

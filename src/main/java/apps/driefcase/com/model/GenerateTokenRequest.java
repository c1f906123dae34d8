/*
 * Carries one public PHRID string that starts empty rather than null.
 */
package apps.driefcase.com.model;

public class GenerateTokenRequest {

    public String PHRID = "";

    public String getPHRID() {
        return PHRID;
    }

    public void setPHRID(String PHRID) {
        this.PHRID = PHRID;
    }
}

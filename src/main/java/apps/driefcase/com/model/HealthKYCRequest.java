/*
 * Carries one aadhaar string, a public field that defaults to empty.
 */
package apps.driefcase.com.model;

public class HealthKYCRequest {
    public String aadhaar = "";

    public String getAadhaar() {
        return aadhaar;
    }

    public void setAadhaar(String aadhaar) {
        this.aadhaar = aadhaar;
    }
}

/*
 * Holds a mobile number, email, ABHA address and health id number, all starting as empty strings;
 * three of them have setters.
 */
package apps.driefcase.com.model;

public class GetUserDetailsRequest {
    private String MobileNumber = "";
    /**
     * Final and initialized empty, so Email stays the empty string.
     */
    private final String Email = "";
    private String ABHAAddress = "";
    private String HealthIdNumber = "";

    public void setABHAAddress(String ABHAAddress) {
        this.ABHAAddress = ABHAAddress;
    }

    public void setHealthIdNumber(String healthIdNumber) {
        HealthIdNumber = healthIdNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        MobileNumber = mobileNumber;
    }
}

/*
 * Carries one pin code, a public field that defaults to the empty string.
 */
package apps.driefcase.com.model;

public class GetStateDistrctCodeRequest {
    public String PinCode = "";

    public String getPinCode() {
        return PinCode;
    }

    public void setPinCode(String pinCode) {
        this.PinCode = pinCode;
    }

}

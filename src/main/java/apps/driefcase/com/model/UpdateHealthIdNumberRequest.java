package apps.driefcase.com.model;

/**
 * Request that attaches an ABHA address to the user's health id number.
 */
public class UpdateHealthIdNumberRequest {

    public String ABHAAddress;

    public void setABHAAddress(String ABHAAddress) {
        this.ABHAAddress = ABHAAddress;
    }
}

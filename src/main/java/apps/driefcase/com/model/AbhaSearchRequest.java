/*
 * Request carrying a single ABHA address to search for, with a setter only.
 */
package apps.driefcase.com.model;

public class AbhaSearchRequest {
    String ABHAAddress;

    public void setABHAAddress(String ABHAAddress) {
        this.ABHAAddress = ABHAAddress;
    }
}

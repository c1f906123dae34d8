/*
 * Holds one ABHAAddress string through a setter; nothing in the class reads it.
 */
package apps.driefcase.com.model;

public class GetAbhaTokenRequest {
    private String ABHAAddress;

    public void setABHAAddress(String abhaAddress) {
        this.ABHAAddress = abhaAddress;
    }

    public GetAbhaTokenRequest() {
    }
}

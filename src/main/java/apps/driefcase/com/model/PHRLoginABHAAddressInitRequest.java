/*
 * Carries an ABHA address and an auth method string; the fields are package-private, so
 * same-package code can set them without the setters.
 */
package apps.driefcase.com.model;

public class PHRLoginABHAAddressInitRequest
{
    String ABHAAddress;
    String AuthMethod;

    public String getABHAAddress() {
        return ABHAAddress;
    }

    public String getAuthMethod() {
        return AuthMethod;
    }

    public void setABHAAddress(String ABHAAddress) {
        this.ABHAAddress = ABHAAddress;
    }

    public void setAuthMethod(String authMethod) {
        AuthMethod = authMethod;
    }
}

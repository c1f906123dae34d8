/*
 * Holds a phrAddress with its authMethods array; neither field has an initializer, so both stay
 * null until set.
 */
package apps.driefcase.com.model;

public class SearchPhrAddressResponse {

    String phrAddress;
    String[] authMethods;

    public String[] getAuthMethods() {
        return authMethods;
    }

    public String getPhrAddress() {
        return phrAddress;
    }

    public void setAuthMethods(String[] authMethods) {
        this.authMethods = authMethods;
    }

    public void setPhrAddress(String phrAddress) {
        this.phrAddress = phrAddress;
    }
}

/*
 * Wraps one consents string array, which is stored and returned by reference and is null until
 * set.
 */
package apps.driefcase.com.model;

public class RevokeConsentRequest {

    String[] consents;


    public String[] getConsents() {
        return consents;
    }

    public void setConsents(String[] consents) {
        this.consents = consents;
    }
}

/*
 * Wraps one referenceNumber string, which is empty rather than null until setReferenceNumber
 * replaces it.
 */
package apps.driefcase.com.model;

public class LinkCareContext {
    public String referenceNumber ="";

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }
}

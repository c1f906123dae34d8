/*
 * Holds only an ErrorDetail, which stays null until setError is called.
 */
package apps.driefcase.com.model;

public class CreateConsentPinResponse {

    public ErrorDetail error;

    public ErrorDetail getError() {
        return error;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }
}

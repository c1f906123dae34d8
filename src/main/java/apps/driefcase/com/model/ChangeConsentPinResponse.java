/*
 * Response holding only an ErrorDetail, null until set.
 */
package apps.driefcase.com.model;

public class ChangeConsentPinResponse {
    public ErrorDetail error;

    public ErrorDetail getError() {
        return error;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }
}

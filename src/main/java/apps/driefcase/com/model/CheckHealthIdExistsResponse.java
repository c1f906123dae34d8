/*
 * Response pairing an ErrorDetail with a boolean status; both fields are public and also reachable
 * through accessors.
 */
package apps.driefcase.com.model;

public class CheckHealthIdExistsResponse {
    public ErrorDetail error;
    /**
     * Defaults to false, so an unset status reads as false.
     */
    public boolean status;

    public ErrorDetail getError() {
        return error;
    }

    public boolean getStatus() {
        return status;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}

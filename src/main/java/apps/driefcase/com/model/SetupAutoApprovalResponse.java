/*
 * Holds an autoApprovalId, which starts empty, and an ErrorDetail error, which stays null until
 * set.
 */
package apps.driefcase.com.model;

public class SetupAutoApprovalResponse {

    public String autoApprovalId = "";
    public ErrorDetail error;

    public String getAutoApprovalId() {
        return autoApprovalId;
    }

    public ErrorDetail getError() {
        return error;
    }

    public void setAutoApprovalId(String autoApprovalId) {
        this.autoApprovalId = autoApprovalId;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }
}

/*
 * Carries an authorization id and an optional ErrorDetail. authorizationId starts as an empty
 * string rather than null, while error starts null.
 */
package apps.driefcase.com.model;

public class AuthApprovalResponse {

    public ErrorDetail error;
    public String authorizationId = "";

    public String getAuthorizationId() {
        return authorizationId;
    }

    public ErrorDetail getError() {
        return error;
    }

    public void setAuthorizationId(String authorizationId) {
        this.authorizationId = authorizationId;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }
}

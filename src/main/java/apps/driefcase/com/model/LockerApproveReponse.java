/*
 * Holds subscription, auto-approval and authorization id strings, each empty by default, along
 * with an ErrorDetail that stays null unless set.
 */
package apps.driefcase.com.model;

public class LockerApproveReponse {

    public String subscriptionId ="";
    public String autoApprovalId ="";
    public String authorizationId ="";

    /**
     * A null error and empty id strings are the defaults, so an unset id reads as "" rather than
     * null.
     */
    public ErrorDetail error;

    public String getAuthorizationId() {
        return authorizationId;
    }

    public String getAutoApprovalId() {
        return autoApprovalId;
    }

    public ErrorDetail getError() {
        return error;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setAuthorizationId(String authorizationId) { this.authorizationId = authorizationId; }

    public void setAutoApprovalId(String autoApprovalId) {
        this.autoApprovalId = autoApprovalId;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }
}

/*
 * Bundles three parts, an authorization request, an auto-approval request and a subscription
 * request, into one object. Each part starts null and is read and replaced through its own getter
 * and setter, so a caller fills in whichever parts it needs before the object is used.
 */
package apps.driefcase.com.model;

public class LockerApproveRequest {
    public LockerApprovalAuthorizationRequest authorization;
    public LockerConsentAutoApprovalRequest autoApproval;
    public LockerApprovalSubscriptionRequest subscription;

    public LockerApprovalAuthorizationRequest getAuthorization() {
        return authorization;
    }

    public LockerConsentAutoApprovalRequest getAutoApproval() {
        return autoApproval;
    }

    public LockerApprovalSubscriptionRequest getSubscription() {
        return subscription;
    }

    public void setAuthorization(LockerApprovalAuthorizationRequest authorization) {
        this.authorization = authorization;
    }

    public void setAutoApproval(LockerConsentAutoApprovalRequest autoApproval) {
        this.autoApproval = autoApproval;
    }

    public void setSubscription(LockerApprovalSubscriptionRequest subscription) {
        this.subscription = subscription;
    }
}

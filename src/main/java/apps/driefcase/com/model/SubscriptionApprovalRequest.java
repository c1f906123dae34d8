/*
 * Wraps one LockerApprovalSubscriptionRequest in a public subscription field that is null until
 * set.
 */
package apps.driefcase.com.model;

public class SubscriptionApprovalRequest {

    public LockerApprovalSubscriptionRequest subscription;

    public LockerApprovalSubscriptionRequest getSubscription() {
        return subscription;
    }

    public void setSubscription(LockerApprovalSubscriptionRequest subscription) {
        this.subscription = subscription;
    }
}

/*
 * Pairs one subscription model with one authorization model. LockerSetupRequest holds a list of
 * these, and each part stays null until its setter runs or it is assigned directly.
 */
package apps.driefcase.com.model;

public class LockerSetupRequestModel {
    public LockerSetupSubscriptionRequestModel subscription;
    public LockerSetupAuthorizationRequestModel authorization;

    public LockerSetupAuthorizationRequestModel getAuthorization() {
        return authorization;
    }

    public LockerSetupSubscriptionRequestModel getSubscription() {
        return subscription;
    }

    public void setAuthorization(LockerSetupAuthorizationRequestModel authorization) {
        this.authorization = authorization;
    }

    public void setSubscription(LockerSetupSubscriptionRequestModel subscription) {
        this.subscription = subscription;
    }
}

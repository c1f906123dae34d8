/*
 * Groups several sections of a consent-related reply: authorizations, consents, locker setups and
 * subscriptions, plus an ErrorDetail. Every section starts null and stays null unless it is set.
 */
package apps.driefcase.com.model;

public class UserConsentResponse {
    public UserAuthorizationRequest authorizations;
    public UserConsentModel consents;
    public ErrorDetail error;
    public LockerSetupRequest lockerSetups;
    public SubscriptionsRequestModel subscriptions;

    /**
     * The accessor pair uses the singular name getAuthorization and setAuthorization, but it reads
     * and writes the plural field authorizations.
     */
    public UserAuthorizationRequest getAuthorization() {
        return this.authorizations;
    }

    public UserConsentModel getConsents() {
        return this.consents;
    }

    public ErrorDetail getError() {
        return this.error;
    }

    public LockerSetupRequest getLockerSetups() {
        return this.lockerSetups;
    }

    public SubscriptionsRequestModel getSubscriptions() {
        return this.subscriptions;
    }

    public void setAuthorization(UserAuthorizationRequest userAuthorizationRequest) {
        this.authorizations = userAuthorizationRequest;
    }

    public void setConsents(UserConsentModel userConsentModel) {
        this.consents = userConsentModel;
    }

    public void setError(ErrorDetail errorDetail) {
        this.error = errorDetail;
    }

    public void setLockerSetups(LockerSetupRequest lockerSetupRequest) {
        this.lockerSetups = lockerSetupRequest;
    }

    public void setSubscriptions(SubscriptionsRequestModel subscriptionsRequestModel) {
        this.subscriptions = subscriptionsRequestModel;
    }
}

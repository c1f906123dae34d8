/*
 * Holds one request row of mixed kinds: four type flags and four detail slots, filled through
 * setters by whoever builds the list and read back by the adapters. Nothing ties a flag to its
 * detail or stops several flags being true, so the builder must set the flag and the matching
 * detail together. The other details stay null.
 */
package unnamed;

import apps.driefcase.com.model.LockerSetupRequestModel;
import apps.driefcase.com.model.SubscriptionsRequest;
import apps.driefcase.com.model.UserAuthorizationRequestModel;
import apps.driefcase.com.model.UserConsentDetailModel;

/**
 * One row of the incoming request lists: a consent, locker setup, subscription or authorization
 * request. The type flag tells which of the four details is set.
 */
public class ConsentItem {

    /**
     * All four default to false; a row with none set matches none of the is- checks.
     */
    boolean consentRequest, lockerRequest, subscriptionRequest, authRequest;
    UserConsentDetailModel consentDetail;
    LockerSetupRequestModel lockerSetup;
    SubscriptionsRequest subscription;
    UserAuthorizationRequestModel authorization;

    public void setConsentType(boolean consentRequest) {
        this.consentRequest = consentRequest;
    }

    public void setLockerType(boolean lockerRequest) {
        this.lockerRequest = lockerRequest;
    }

    public void setSubscriptionType(boolean subscriptionRequest) {
        this.subscriptionRequest = subscriptionRequest;
    }

    public void setAuthorizationType(boolean authRequest) {
        this.authRequest = authRequest;
    }

    /**
     * Stores the reference as given; passing null clears the slot.
     */
    public void setConsentDetail(UserConsentDetailModel consentDetail) {
        this.consentDetail = consentDetail;
    }

    public void setLockerSetup(LockerSetupRequestModel lockerSetup) {
        this.lockerSetup = lockerSetup;
    }

    public void setSubscriptionRequest(SubscriptionsRequest subscription) {
        this.subscription = subscription;
    }

    public void setAuthorizationRequest(UserAuthorizationRequestModel authorization) {
        this.authorization = authorization;
    }

    public boolean isConsentRequest() {
        return consentRequest;
    }

    public boolean isLockerRequest() {
        return lockerRequest;
    }

    public boolean isSubscriptionRequest() {
        return subscriptionRequest;
    }

    public boolean isAuthRequest() {
        return authRequest;
    }

    /**
     * The get...Request getters return the detail objects; the booleans come from the is- methods,
     * and an unset detail reads back as null.
     */
    public UserConsentDetailModel getConsentRequest() {
        return consentDetail;
    }

    public LockerSetupRequestModel getLockerRequest() {
        return lockerSetup;
    }

    public SubscriptionsRequest getSubscriptionRequest() {
        return subscription;
    }

    public UserAuthorizationRequestModel getAuthRequest() {
        return authorization;
    }
}

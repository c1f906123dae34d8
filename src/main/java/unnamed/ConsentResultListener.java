package unnamed;

import apps.driefcase.com.model.UserConsentResponse;

/**
 * Receives the incoming requests (consents, locker setups, subscriptions, authorizations) that
 * ConsentRequestLoader fetched for an ABHA address.
 */
public interface ConsentResultListener {

    void showConsentList(UserConsentResponse response);
}

package unnamed;

import apps.driefcase.com.model.LockerApprovalSubscriptionRequest;

/**
 * Approves or denies a subscription request and loads the providers it can cover.
 */
public interface SubscriptionPresenter {

    void approve(LockerApprovalSubscriptionRequest request, String subscriptionRequestId);

    void deny(String subscriptionRequestId);

    void loadHealthDataProviders(String patientId);
}

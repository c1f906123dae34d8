/*
 * Holds one subscription request id, set through the class's only method.
 */
package apps.driefcase.com.model;

public class GetSubscriptionDetailsRequest {
    private String SubscriptionRequestId;

    public void setSubscriptionRequestId(String subscriptionRequestId) {
        SubscriptionRequestId = subscriptionRequestId;
    }
}

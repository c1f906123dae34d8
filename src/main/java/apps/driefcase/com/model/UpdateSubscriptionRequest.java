/*
 * Holds a subscription id and an optional ErrorDetail. The id starts as an empty string and the
 * error as null until they are set.
 */
package apps.driefcase.com.model;

public class UpdateSubscriptionRequest {
    public ErrorDetail error;
    public String subscriptionId = "";

    public ErrorDetail getError() {
        return this.error;
    }

    public String getSubscriptionId() {
        return this.subscriptionId;
    }

    public void setError(ErrorDetail errorDetail) {
        this.error = errorDetail;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }
}

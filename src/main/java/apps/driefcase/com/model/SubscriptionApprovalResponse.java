/*
 * Holds a Message and a subscriptionId, both starting empty, and an ErrorDetail error that stays
 * null until set.
 */
package apps.driefcase.com.model;

public class SubscriptionApprovalResponse {
    public String Message = "";
    public String subscriptionId = "";
    public ErrorDetail error;

    public ErrorDetail getError() {
        return error;
    }

    public String getMessage() {
        return Message;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }

    /**
     * setMessage writes the capitalised Message field, so the bean property name is message.
     */
    public void setMessage(String message) {
        Message = message;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }
}

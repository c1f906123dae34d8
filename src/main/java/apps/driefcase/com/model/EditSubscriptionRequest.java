/*
 * Request to edit a subscription, pairing a hiuId string with a nested
 * SubscriptionEditAndApprovalRequest.
 */
package apps.driefcase.com.model;

public class EditSubscriptionRequest {

    /**
     * Preset to "" so it is never null unless set to null.
     */
    public String hiuId= "";

    /**
     * Public and null by default; it is stored by reference, not copied.
     */
    public SubscriptionEditAndApprovalRequest subscriptionEditAndApprovalRequest;

    public String getHiuId() {
        return hiuId;
    }

    public SubscriptionEditAndApprovalRequest getSubscriptionEditAndApprovalRequest() {
        return subscriptionEditAndApprovalRequest;
    }

    public void setHiuId(String hiuId) {
        this.hiuId = hiuId;
    }

    public void setSubscriptionEditAndApprovalRequest(SubscriptionEditAndApprovalRequest subscriptionEditAndApprovalRequest) {
        this.subscriptionEditAndApprovalRequest = subscriptionEditAndApprovalRequest;
    }
}

/*
 * Carries three identifiers of one video call: messageId, transactionId and orderId. Each field
 * starts null and is set only through its setter, and callers read the public fields directly.
 */
package apps.driefcase.com.model;

/**
 * Request for the status of a video call.
 */
public class CheckVideoCallStatusRequest {

    public String messageId;
    public String transactionId;
    public String orderId;

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}

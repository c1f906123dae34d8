/*
 * Pairs an order number with a request id for a payment status check. Both start null and have
 * plain accessors.
 */
package apps.driefcase.com.model;

public class CheckPaymentStatusRequest {
    private String orderNumber;
    private String requestId;

    public String getOrderNumber() {
        return this.orderNumber;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}

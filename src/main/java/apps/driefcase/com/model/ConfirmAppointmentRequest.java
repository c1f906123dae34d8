/*
 * Holds the values used to confirm an appointment: a redirect URL, the init request message id,
 * the order and payment status, the payment transaction id, the transaction id and the user id.
 * Each has a plain getter and setter with no checks.
 */
package apps.driefcase.com.model;

public class ConfirmAppointmentRequest {
    private String hspaRedirectUrl;
    private String initRequestMessageId;
    /**
     * orderStatus alone starts as an empty string; the other six fields start null.
     */
    private String orderStatus = "";
    private String paymentStatus;
    private String payment_TxnId;
    private String transactionId;
    /**
     * The field is capitalised, but its accessors are getUserId and setUserId, so JavaBeans names
     * the property userId.
     */
    private String UserId;

    public String getHspaRedirectUrl() {
        return this.hspaRedirectUrl;
    }

    public String getInitRequestMessageId() {
        return this.initRequestMessageId;
    }

    public String getOrderStatus() {
        return this.orderStatus;
    }

    public String getPaymentStatus() {
        return this.paymentStatus;
    }

    public String getPayment_TxnId() {
        return this.payment_TxnId;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public String getUserId() {
        return this.UserId;
    }

    public void setHspaRedirectUrl(String hspaRedirectUrl) {
        this.hspaRedirectUrl = hspaRedirectUrl;
    }

    public void setInitRequestMessageId(String initRequestMessageId) {
        this.initRequestMessageId = initRequestMessageId;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setPayment_TxnId(String payment_TxnId) {
        this.payment_TxnId = payment_TxnId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setUserId(String userId) {
        this.UserId = userId;
    }
}

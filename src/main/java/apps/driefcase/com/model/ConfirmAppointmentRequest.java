package apps.driefcase.com.model;

/**
 * Only orderStatus starts non-null, as an empty string. Every other field is null until set.
 */
public class ConfirmAppointmentRequest {
    private String hspaRedirectUrl;
    private String initRequestMessageId;
    private String orderStatus = "";
    private String paymentStatus;
    private String payment_TxnId;
    private String transactionId;
    /**
     * The field is capitalised, so its field key is UserId, while getUserId gives the bean
     * property userId.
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

    public void setHspaRedirectUrl(String str) {
        this.hspaRedirectUrl = str;
    }

    public void setInitRequestMessageId(String str) {
        this.initRequestMessageId = str;
    }

    public void setOrderStatus(String str) {
        this.orderStatus = str;
    }

    public void setPaymentStatus(String str) {
        this.paymentStatus = str;
    }

    public void setPayment_TxnId(String str) {
        this.payment_TxnId = str;
    }

    public void setTransactionId(String str) {
        this.transactionId = str;
    }

    public void setUserId(String str) {
        this.UserId = str;
    }
}

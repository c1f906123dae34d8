/*
 * Holds one history row of strings. Only getTitle and getAmount are exposed, and every other field
 * can only be set. The same type serves both unpaid and paid rows, so a field that does not apply
 * to a row simply stays null.
 */
package apps.driefcase.com.model;

/**
 * One payment row of the scan and pay history (unpaid open orders or paid transactions).
 */
public class ScanAndPayPaymentDetails {

    /**
     * Links the row back to the scan request whose requestId the details poll uses.
     */
    private String requestId;
    private String date;
    private String title;
    private String description;
    /**
     * Kept as a string, unlike the float amounts of the service types, so it must be parsed before
     * any arithmetic.
     */
    private String amount;
    private String orderNumber;
    /**
     * With merchantId and transactionId, only set here and never read back through this class.
     */
    private String paymentUrl;
    private String merchantId;
    private String transactionId;
    private String providerName;
    /**
     * A free string with no fixed set of values enforced here.
     */
    private String status;

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

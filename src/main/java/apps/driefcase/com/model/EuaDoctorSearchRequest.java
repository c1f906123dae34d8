/*
 * Request body with three string fields, each with a getter and setter.
 */
package apps.driefcase.com.model;

public class EuaDoctorSearchRequest {
    /**
     * messageId and transactionId start as "", while uniqueId has no initializer and stays null
     * until setUniqueId is called.
     */
    private String messageId = "";
    private String uniqueId;
    private String transactionId = "";

    public String getMessageId() {
        return messageId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}

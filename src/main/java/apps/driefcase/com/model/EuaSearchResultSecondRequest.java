/*
 * Request for the second stage of a search, keyed by transaction id, message id and a unique id.
 */
package apps.driefcase.com.model;

public class EuaSearchResultSecondRequest {

    /**
     * transactionId and messageId start as "", while uniqueId starts as null.
     */
    private String transactionId = "";
    private String messageId = "";
    private String uniqueId;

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

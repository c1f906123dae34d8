/*
 * Holds four string values for a hospital search result request, with plain getters and setters
 * and no checks. Each field starts as null, so a caller that skips a setter passes null onward.
 */
package apps.driefcase.com.model;

public class PMJAYHospitalSearchResultRequest {
    private String transactionId;
    private String messageId;
    private String uniqueId;
    /**
     * record_from keeps its underscore in both the field and the accessor names, so callers must
     * use getRecord_from and setRecord_from with that spelling.
     */
    private String record_from;

    public String getMessageId() {
        return messageId;
    }

    public String getRecord_from() {
        return record_from;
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

    public void setRecord_from(String record_from) {
        this.record_from = record_from;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}

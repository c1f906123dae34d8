/*
 * Names a chat history query by message id, transaction id and a record_from value, all strings
 * that start null.
 */
package apps.driefcase.com.model;

public class ChatHistoryRequest {

    private String messageId;
    private String record_from;
    private String transactionId;

    public String getMessageId() {
        return this.messageId;
    }

    /**
     * The underscore in record_from carries into the accessor names, so JavaBeans sees a property
     * called record_from.
     */
    public String getRecord_from() {
        return this.record_from;
    }

    public String getTransactionId() {
        return this.transactionId;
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
}

/*
 * Reads a search reply made of a transaction id, a message id and a message, all defaulting to "".
 */
package apps.driefcase.com.model;

public class EuaSearchResponse {
    /**
     * No setters exist and the fields are package-private, so they are filled only by code in this
     * package or by something that writes fields directly.
     */
    String transactionId = "";
    String messageId = "";
    String message = "";

    public String getMessage() {
        return message;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTransactionId() {
        return transactionId;
    }
}

/*
 * Represents one chat message: its text and type, an optional attached content id, URI and file
 * name, the sender's name, a timestamp, message and transaction ids, who sent it, and whether it
 * has been sent. All strings start null except messageFrom. Each field has a plain getter and
 * setter with no validation.
 */
package apps.driefcase.com.model;

public class ChatMessageRequestModel {

    private String contentId;
    private String content_uri;
    private String file_name;
    private String message;
    private String messageId;
    private String messageType;
    private String sender_name;
    /**
     * The timestamp is a raw string; nothing here parses it or fills it in.
     */
    private String timeStamp;
    private String transactionId;
    /**
     * Defaults to "client", so a message built here is marked as coming from the client unless
     * setMessageFrom replaces it.
     */
    private String messageFrom = "client";
    /**
     * Starts false. JavaBeans maps isMesageSent and setMesageSent to a property spelled
     * mesageSent.
     */
    private boolean isMesageSent;

    public String getContentId() {
        return contentId;
    }

    public String getContent_uri() {
        return content_uri;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageFrom() {
        return messageFrom;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getSender_name() {
        return sender_name;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public boolean isMesageSent() {
        return isMesageSent;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContent_uri(String content_uri) {
        this.content_uri = content_uri;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setMesageSent(boolean mesageSent) {
        isMesageSent = mesageSent;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}

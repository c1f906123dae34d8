/*
 * Response with three strings defaulting to "", exposed by getters only; the class has no setters.
 */
package apps.driefcase.com.model;

public class EuaSearchDoctorResponse {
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

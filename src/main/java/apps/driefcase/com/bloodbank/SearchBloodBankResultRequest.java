/*
 * Holds a transaction id, a unique id and a message id as strings, each empty until its setter
 * runs; the class has no getters.
 */
package apps.driefcase.com.bloodbank;

public class SearchBloodBankResultRequest {
    private String transactionId = "" ;
    private String uniqueId = "" ;
    private String messageId = "" ;

    public SearchBloodBankResultRequest() {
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

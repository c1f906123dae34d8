/*
 * Response holding a transaction id string, exposed through a getter and setter over a
 * package-private field.
 */
package apps.driefcase.com.responsemodels;

public class GenerateOtpResponseModel extends ResponseBaseModel {

    String txnId;

    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }


}

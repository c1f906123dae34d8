/*
 * Pairs a head and a body into the object that getTransactionToken sends as its request body; both
 * stay null until set.
 */
package apps.driefcase.com.paytm;

public class RequestInitiateTransaction {
    TransactionBody body;
    PaytmHead head;

    public TransactionBody getBody() {
        return body;
    }

    public PaytmHead getHead() {
        return head;
    }

    public void setBody(TransactionBody body) {
        this.body = body;
    }

    public void setHead(PaytmHead head) {
        this.head = head;
    }


}

/*
 * Body for the order status call: merchant id, order id and checksum hash, each starting as an
 * empty string. The Gson instance built in RetrofitApiUtil sets no naming policy, so it writes
 * these upper-case field names unchanged as JSON keys.
 */
package apps.driefcase.com.paytm;

public class RequestTransactionStatus {
    String MID = "";
    String ORDERID = "";
    String CHECKSUMHASH = "";

    public String getCHECKSUMHASH() {
        return CHECKSUMHASH;
    }

    public String getMID() {
        return MID;
    }

    public String getORDERID() {
        return ORDERID;
    }

    public void setCHECKSUMHASH(String CHECKSUMHASH) {
        this.CHECKSUMHASH = CHECKSUMHASH;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public void setORDERID(String ORDERID) {
        this.ORDERID = ORDERID;
    }

}

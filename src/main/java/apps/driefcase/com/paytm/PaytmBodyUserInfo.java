/*
 * Carries the customer id for a transaction body's user info, which starts as an empty string.
 */
package apps.driefcase.com.paytm;

public class PaytmBodyUserInfo {
    String custId = "";

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }
}

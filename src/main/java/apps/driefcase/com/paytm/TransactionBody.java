/*
 * Body of the initiate-transaction request: request type, merchant id, order id, website name and
 * callback URL, plus nested amount and user info objects. The string fields start empty, while
 * txnAmount and userInfo start null. Gson skips null fields by default, and the instance in
 * RetrofitApiUtil does not change that, so those two keys are left out of the JSON until they are
 * set.
 */
package apps.driefcase.com.paytm;

public class TransactionBody {
    String requestType = "";
    String mid = "";
    String orderId = "";
    String websiteName = "";
    String callbackUrl = "";
    TransactionAmount txnAmount;
    /**
     * Holds the customer id through PaytmBodyUserInfo.
     */
    PaytmBodyUserInfo userInfo;

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getMid() {
        return mid;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getRequestType() {
        return requestType;
    }

    public TransactionAmount getTxnAmount() {
        return txnAmount;
    }

    public PaytmBodyUserInfo getUserInfo() {
        return userInfo;
    }

    public String getWebsiteName() {
        return websiteName;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setTxnAmount(TransactionAmount txnAmount) {
        this.txnAmount = txnAmount;
    }

    public void setUserInfo(PaytmBodyUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setWebsiteName(String websiteName) {
        this.websiteName = websiteName;
    }
}

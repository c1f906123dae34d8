/*
 * Request model, extending RequestBaseModel, that carries the order details a checksum is asked
 * for: merchant id, order id, amount and customer id. Unlike the other string fields, requestType,
 * websiteName and currency start with fixed values, so callers who leave them unset still send
 * those values.
 */
package apps.driefcase.com.paytm;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class RequestPaytmChecksum extends RequestBaseModel {
    String requestType = "Payment";
    String mid = "";
    String orderId = "";
    /**
     * Stays at this default unless setWebsiteName is called.
     */
    String websiteName = "WEBSTAGING";
    /**
     * The amount is kept as text, so no numeric parsing or rounding happens in this class.
     */
    String value = "";
    String currency = "INR";
    String custId = "";

    public String getCurrency() {
        return currency;
    }

    public String getCustId() {
        return custId;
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

    public String getValue() {
        return value;
    }

    public String getWebsiteName() {
        return websiteName;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCustId(String custId) {
        this.custId = custId;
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

    public void setValue(String value) {
        this.value = value;
    }

    public void setWebsiteName(String websiteName) {
        this.websiteName = websiteName;
    }
}

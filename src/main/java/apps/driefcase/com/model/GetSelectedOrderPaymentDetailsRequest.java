/*
 * Holds a request id, an open order request id and an ABHA address for fetching a selected order's
 * payment details.
 */
package apps.driefcase.com.model;

public class GetSelectedOrderPaymentDetailsRequest {
    /**
     * The two ids default to the empty string, while abhaAddress has no initializer and stays null
     * until it is set.
     */
    private String requestId = "";
    private String openOrderRequestId = "";
    private String abhaAddress;

    public String getAbhaAddress() {
        return abhaAddress;
    }

    public String getOpenOrderRequestId() {
        return openOrderRequestId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setAbhaAddress(String abhaAddress) {
        this.abhaAddress = abhaAddress;
    }

    public void setOpenOrderRequestId(String openOrderRequestId) {
        this.openOrderRequestId = openOrderRequestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}

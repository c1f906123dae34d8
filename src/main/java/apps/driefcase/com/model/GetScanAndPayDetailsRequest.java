package apps.driefcase.com.model;

/**
 * Body of the open-order details poll: the requestId the scan request returned.
 */
public class GetScanAndPayDetailsRequest {

    private String requestId;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}

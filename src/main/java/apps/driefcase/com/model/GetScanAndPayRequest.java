/*
 * Carries the counter id, facility name, HIP id, request id and user id for a scan-and-pay
 * request, each with a plain getter and setter.
 */
package apps.driefcase.com.model;

public class GetScanAndPayRequest {
    /**
     * All five fields start null; no constructor or initializer fills them, so callers must set
     * each value they need.
     */
    private String counterId;
    private String facilityName;
    private String hipId;
    private String requestId;
    private String userId;

    public String getCounterId() {
        return counterId;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public String getHipId() {
        return hipId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUserId() {
        return userId;
    }

    public void setCounterId(String counterId) {
        this.counterId = counterId;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public void setHipId(String hipId) {
        this.hipId = hipId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

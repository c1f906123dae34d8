/*
 * Collects counter, HIP and request ids through setters only; there are no getters, and each field
 * stays null until its setter runs.
 */
package apps.driefcase.com.model;

public class GetRunningTokenStatusRequest {
    private String counterId, hipId, requestId;

    public void setCounterId(String counterId) {
        this.counterId = counterId;
    }

    public void setHipId(String hipId) {
        this.hipId = hipId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}

/*
 * Carries a counterId and a hipId, both null until set; only setters are declared.
 */
package apps.driefcase.com.model;

public class GetCurrentRunningTokenRequest {
    private String counterId;
    private String hipId;

    public void setCounterId(String counterId) {
        this.counterId = counterId;
    }

    public void setHipId(String hipId) {
        this.hipId = hipId;
    }
}

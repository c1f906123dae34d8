package apps.driefcase.com.model;

/**
 * Both ids are null until set and cannot be read back through this class.
 */
public class GetCurrentRunningTokenRequest {
    private String counterId;
    private String hipId;

    public void setCounterId(String str) {
        this.counterId = str;
    }

    public void setHipId(String str) {
        this.hipId = str;
    }
}

/*
 * Holds one private hipId set through its setter; nothing reads it back.
 */
package apps.driefcase.com.model;

public class GetHipApiVersionRequest {
    private String hipId;

    public void setHipId(String hipId) {
        this.hipId = hipId;
    }
}

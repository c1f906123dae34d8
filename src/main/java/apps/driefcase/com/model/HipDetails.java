/*
 * Pairs a code with a HIP id, both public strings that start empty, each with a getter and setter.
 */
package apps.driefcase.com.model;

public class HipDetails {
    public String code = "";
    public String hipId = "";

    public String getCode() {
        return code;
    }

    public String getHipId() {
        return hipId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setHipId(String hipId) {
        this.hipId = hipId;
    }
}

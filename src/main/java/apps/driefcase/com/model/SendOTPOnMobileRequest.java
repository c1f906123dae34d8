package apps.driefcase.com.model;

/**
 * Both fields start as empty strings rather than null until set.
 */
public class SendOTPOnMobileRequest {
    public String healthid = "";
    public String mobile = "";

    public String getHealthid() {
        return healthid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setHealthid(String healthid) {
        this.healthid = healthid;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}

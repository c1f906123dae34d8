/*
 * Holds a mobile number and a purpose string, both null until their setters run and both read back
 * unchanged.
 */
package apps.driefcase.com.model;

public class MobileNumberRequest {
    String mobile;
    String purpose;

    public String getMobile() {
        return mobile;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }
}

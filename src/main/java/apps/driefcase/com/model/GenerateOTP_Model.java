/*
 * Holds one mobile string, which stays null until setMobile is called.
 */
package apps.driefcase.com.model;

public class GenerateOTP_Model {
    String mobile;

    public GenerateOTP_Model() {
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}

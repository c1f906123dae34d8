/*
 * Holds one mobile string, which stays null until setMobile stores it.
 */
package apps.driefcase.com.model;

public class RegisterMobileEmailGenerateOTPRequest {

    String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}

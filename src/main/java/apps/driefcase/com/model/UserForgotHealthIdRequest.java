package apps.driefcase.com.model;

/**
 * Request to find a forgotten ABHA number by mobile.
 */
public class UserForgotHealthIdRequest {

    public String mobile;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}

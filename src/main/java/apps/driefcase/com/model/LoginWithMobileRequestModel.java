package apps.driefcase.com.model;

/**
 * Request to log in with a mobile number.
 */
public class LoginWithMobileRequestModel {

    public String mobilenumber;

    public void setMobilenumber(String mobilenumber) {
        this.mobilenumber = mobilenumber;
    }
}

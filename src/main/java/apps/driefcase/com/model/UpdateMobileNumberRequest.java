package apps.driefcase.com.model;

/**
 * Has setters only; both fields stay null until their setters run.
 */
public class UpdateMobileNumberRequest {
    private String XToken;
    private String mobilenumber;

    public void setMobilenumber(String str) {
        this.mobilenumber = str;
    }

    public void setXToken(String str) {
        this.XToken = str;
    }
}

/*
 * Response holding one token string, reached through its getter and setter because the field is
 * package-private.
 */
package apps.driefcase.com.responsemodels;

public class ConfirmOtpResponseModel extends ResponseBaseModel {
    String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

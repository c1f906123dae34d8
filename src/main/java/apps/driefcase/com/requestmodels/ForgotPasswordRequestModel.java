/*
 * Request carrying only the email address for a forgotten password.
 */
package apps.driefcase.com.requestmodels;

public class ForgotPasswordRequestModel extends RequestBaseModel {
    public String Email;
}

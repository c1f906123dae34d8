/*
 * Request carrying a user id with the current and the new password.
 */
package apps.driefcase.com.requestmodels;

public class ChangePasswordRequestModel extends RequestBaseModel {
    public String CurrentPassword;
    public String NewPassword;
    public String UserId;
}

/*
 * Request pairing a user id with a verification code string.
 */
package apps.driefcase.com.requestmodels;

public class VerifyUserRequestModel extends RequestBaseModel {

    public String UserId;
    public String VerificationCode;
}

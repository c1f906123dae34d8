/*
 * Request that identifies the user by id only; the command type comes from the base class.
 */
package apps.driefcase.com.requestmodels;

public class SendVerificationCodeRequestModel extends RequestBaseModel {
    public String UserId;
}

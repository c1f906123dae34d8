/*
 * Login request carrying credentials, login type and the device's id, token and type.
 */
package apps.driefcase.com.requestmodels;

public class LoginRequestModel extends RequestBaseModel {
    public String DeviceId;
    public String DeviceToken;
    public String DeviceType;
    public String Email;
    public String LoginType;
    public String Password;
}

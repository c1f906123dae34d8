/*
 * Full registration request combining identity, contact, device, partner and location fields with
 * flags that mark which inputs are optional or need checking; every value except the four booleans
 * is a string.
 */
package apps.driefcase.com.requestmodels;

public class RegisterUserRequestModel extends RequestBaseModel {
    public String Email;
    public String Password;
    public String FirstName;
    public String LastName;
    public String Gender;
    public String MobileNo;
    public String ReferralCode;
    public String DeviceToken;
    public String DeviceType;
    public String DeviceId;
    public String BirthDate;
    public String PartnerShortCode;
    public String HipId;
    public String HipName;
    public String CounterId;
    public String HealthId;
    /**
     * Preset on each new instance, so a caller that never assigns it still carries this text.
     */
    public String MobileVerifiedBy = "Android";
    /**
     * Unlike the mobile registration request, this flag starts false and must be set explicitly.
     */
    public boolean IsEmailOptional;
    public boolean IsPasswordOptional;
    public boolean IsValidateMobileNumber;
    public boolean IsWhatsAppOptIn;
    public String CTSignUpType;
    public String CityId;
    public String Pincode;
    public String UserId;
}

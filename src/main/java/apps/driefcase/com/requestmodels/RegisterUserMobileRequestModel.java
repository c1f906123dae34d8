/*
 * Mobile-number registration request holding device details, partner and sign-up markers, and
 * opt-in flags.
 */
package apps.driefcase.com.requestmodels;

public class RegisterUserMobileRequestModel extends RequestBaseModel {
    public String MobileNo;
    public String DeviceToken;
    public String DeviceType;
    public String DeviceId;
    public String CounterId;
    public String HipId;
    /**
     * Preset on every new instance, so callers assign it only to send a different value.
     */
    public String MobileVerifiedBy = "Android";
    public String CTSignUpType;
    public String PartnerShortCode;
    /**
     * Starts true here, while IsWhatsAppOptIn keeps the plain default of false.
     */
    public boolean IsEmailOptional = true;
    public boolean IsWhatsAppOptIn;

}

/*
 * Request holding a contact's email, name and mobile number, all as strings.
 */
package apps.driefcase.com.requestmodels;

public class SendMailFromPartnerRequestModel extends RequestBaseModel {
    public String Email;
    public String Name;
    public String MobileNo;
}

/*
 * Request with blood group, city, contact number and user id.
 */
package apps.driefcase.com.requestmodels;

public class BloodSOSRequestModel extends RequestBaseModel {
    public String BloodGroup;
    public String CityId;
    public String ContactNumber;
    public String UserId;
}

/*
 * Request for the courier vendor list, carrying only a user id.
 */
package apps.driefcase.com.requestmodels;

public class GetCourierVendorListRequestModel extends RequestBaseModel {
    public String UserId;
}

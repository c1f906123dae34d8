/*
 * Request for a courier vendor's cities, with the vendor id and user id.
 */
package apps.driefcase.com.requestmodels;

public class GetCourierVendorCitiesRequestModel extends RequestBaseModel {
    public String CourierVendorId;
    public String UserId;
}

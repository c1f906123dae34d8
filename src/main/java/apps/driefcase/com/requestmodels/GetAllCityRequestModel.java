/*
 * Request for the city list, carrying only an UpdatedDtm value.
 */
package apps.driefcase.com.requestmodels;

public class GetAllCityRequestModel extends RequestBaseModel {
    public String UpdatedDtm;
}

package apps.driefcase.com.model;

/**
 * Request for cities.
 */
public class GetCityRequestModel {

}

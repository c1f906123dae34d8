/*
 * Holds one CityName string set through its setter; no getter reads it back.
 */
package apps.driefcase.com.model;

public class GetCityRequest {
    private String CityName;

    public GetCityRequest() {
    }

    public void setCityName(String cityName) {
        this.CityName = cityName;
    }
}

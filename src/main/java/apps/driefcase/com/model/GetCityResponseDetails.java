/*
 * One city of a city list: its name, id and std_code, all kept as strings with getters and
 * setters.
 */
package apps.driefcase.com.model;

public class GetCityResponseDetails {

    /**
     * The underscore in std_code is carried into the accessor names getStd_code and setStd_code.
     */
    private String city, id, std_code;

    public String getCity() {
        return city;
    }

    public String getId() {
        return id;
    }

    public String getStd_code() {
        return std_code;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStd_code(String std_code) {
        this.std_code = std_code;
    }
}

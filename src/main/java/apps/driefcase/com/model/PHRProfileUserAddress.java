/*
 * Holds a postal address: an address line, a pincode, and code and name pairs for country,
 * district and state.
 */
package apps.driefcase.com.model;

/**
 * Serializable without a serialVersionUID, so changing the fields changes the computed ID; the
 * public fields have getters but no setters, so writes go straight to the fields.
 */
public class PHRProfileUserAddress implements java.io.Serializable
{
    public String addressLine, countryCode, countryName, districtCode, districtName, pincode, stateCode, stateName;

    public String getAddressLine() {
        return addressLine;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getPincode() {
        return pincode;
    }

    public String getStateCode() {
        return stateCode;
    }

    public String getStateName() {
        return stateName;
    }
}

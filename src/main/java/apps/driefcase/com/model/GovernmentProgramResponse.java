/*
 * Models a response that lists government program facility details together with an error detail.
 * Each GovtProgramDetails entry carries address, city, telephone, coordinates, district, state and
 * pin codes, a HipId identifier, facility types and an isHIP flag. The outer object only stores
 * the list and the error, and its setters replace either one wholesale.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class GovernmentProgramResponse {
    public ErrorDetail error;

    /**
     * A non-static inner class, so each instance is bound to an enclosing
     * GovernmentProgramResponse; code outside the class must create one from an outer instance, as
     * response.new GovtProgramDetails().
     */
    public class GovtProgramDetails{
        /**
         * The String fields default to empty strings, but isHIP defaults to false and identifier
         * and facilityType default to null, so those two can be null on a fresh entry.
         */
        public boolean isHIP;
        public String city = "";
        public String telephone = "";
        public String latitude = "";
        public String longitude = "";
        public String address = "";
        public String districtCode = "";
        public String stateCode = "";
        public String pinCode = "";
        public HipId identifier;
        public String[] facilityType;

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public String getDistrictCode() {
            return districtCode;
        }

        public String[] getFacilityType() {
            return facilityType;
        }

        public HipId getIdentifier() {
            return identifier;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getPinCode() {
            return pinCode;
        }

        public String getStateCode() {
            return stateCode;
        }

        public String getTelephone() {
            return telephone;
        }

        public boolean isHIP() {
            return isHIP;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setDistrictCode(String districtCode) {
            this.districtCode = districtCode;
        }

        public void setFacilityType(String[] facilityType) {
            this.facilityType = facilityType;
        }

        /**
         * The setter name setHIP pairs with the getter isHIP(); both work on the public isHIP
         * field.
         */
        public void setHIP(boolean HIP) {
            isHIP = HIP;
        }

        public void setIdentifier(HipId identifier) {
            this.identifier = identifier;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setPinCode(String pinCode) {
            this.pinCode = pinCode;
        }

        public void setStateCode(String stateCode) {
            this.stateCode = stateCode;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }
    }

    /**
     * Starts as an empty list, so getUserGovtProgramDetails returns an empty list, not null, until
     * the setter replaces it.
     */
    public ArrayList<GovtProgramDetails> userGovtProgramDetails = new ArrayList<>();

    public ErrorDetail getError() {
        return error;
    }

    public ArrayList<GovtProgramDetails> getUserGovtProgramDetails() {
        return userGovtProgramDetails;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }

    public void setUserGovtProgramDetails(ArrayList<GovtProgramDetails> userGovtProgramDetails) {
        this.userGovtProgramDetails = userGovtProgramDetails;
    }
}

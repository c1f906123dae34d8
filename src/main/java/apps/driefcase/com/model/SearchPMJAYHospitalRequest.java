/*
 * Carries the search filters for PM-JAY hospitals. Each field is a public String that stays null
 * until its setter runs, so callers fill only the filters they use.
 */
package apps.driefcase.com.model;

/**
 * Search of PM-JAY hospitals.
 */
public class SearchPMJAYHospitalRequest {

    public String requestId;
    /**
     * State, district and speciality each come as a code and a name pair, and nothing here ties a
     * code to its name.
     */
    public String stateCode;
    public String stateName;
    public String districtCode;
    public String districtName;
    public String specialityCode;
    public String speciality;
    public String facilityName;
    /**
     * Position is sent as strings here, while PMJAYHospitalListModel holds latitude and longitude
     * as doubles, so the caller converts between them.
     */
    public String latitude;
    public String longitude;
    /**
     * Also a string, unlike the Integer pinCode of PhrDetails.
     */
    public String pincode;

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public void setSpecialityCode(String specialityCode) {
        this.specialityCode = specialityCode;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }
}

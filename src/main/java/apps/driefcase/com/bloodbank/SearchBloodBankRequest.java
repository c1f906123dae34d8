/*
 * Collects the fields of a blood bank search, the type passed to
 * IBloodStockListApi.searchBloodBank: blood group and type with their ids, state and district
 * names and codes, city id, coordinates, time range, request id and user id. It has setters but no
 * getters.
 */
package apps.driefcase.com.bloodbank;

import apps.driefcase.com.DriefCaseApplication;

public class SearchBloodBankRequest {
    /**
     * Every field except UserID and cityId starts as an empty string, so a field left unset is
     * empty rather than null.
     */
    private String fromTime = "";
    /**
     * Filled from DriefCaseApplication.getAppUserId when the object is constructed; a later change
     * to that value reaches this request only through setUserID.
     */
    private String UserID = DriefCaseApplication.getAppUserId();
    private String districtName = "";
    /**
     * The one fixed non-empty default, kept unless setCityId replaces it.
     */
    private String cityId = "std:011";
    private String bloodGroupType = "";
    private String stateCode = "";
    private String toTime = "";
    private String bloodGroupTypeId = "";
    private String longitude = "";
    private String latitude = "";
    private String stateName = "";
    private String bloodGroup = "";
    private String districtCode = "";
    private String requestId = "";
    private String bloodGroupId = "";

    public SearchBloodBankRequest() {
    }

    public void setBloodGroup(String bloodGroup) {
        this.bloodGroup = bloodGroup;
    }

    public void setBloodGroupId(String bloodGroupId) {
        this.bloodGroupId = bloodGroupId;
    }

    public void setBloodGroupType(String bloodGroupType) {
        this.bloodGroupType = bloodGroupType;
    }

    public void setBloodGroupTypeId(String bloodGroupTypeId) {
        this.bloodGroupTypeId = bloodGroupTypeId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }
}

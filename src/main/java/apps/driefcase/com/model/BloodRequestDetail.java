/*
 * Holds one blood request as eight plain strings: blood group, status, city, contact number,
 * creation time, poster, an SOSID and a user name. Each has a getter and setter, and none is
 * checked or converted.
 */
package apps.driefcase.com.model;

public class BloodRequestDetail {

    /**
     * All eight fields are declared in one statement and start null. The no-argument constructor
     * sets none of them.
     */
    private String
            BloodGroupName,
            BloodSOSStatus,
            CityName,
            ContactNumber,
            CreatedDtm,
            PostedBy,
            SOSID,
            UserName;

    public BloodRequestDetail() {
    }

    public String getBloodGroupName() {
        return BloodGroupName;
    }

    public String getBloodSOSStatus() {
        return BloodSOSStatus;
    }

    public String getCityName() {
        return CityName;
    }

    public String getContactNumber() {
        return ContactNumber;
    }

    public String getCreatedDtm() {
        return CreatedDtm;
    }

    public String getPostedBy() {
        return PostedBy;
    }

    public String getSOSID() {
        return SOSID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setBloodGroupName(String bloodGroupName) {
        BloodGroupName = bloodGroupName;
    }

    public void setBloodSOSStatus(String bloodSOSStatus) {
        BloodSOSStatus = bloodSOSStatus;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public void setContactNumber(String contactNumber) {
        ContactNumber = contactNumber;
    }

    public void setCreatedDtm(String createdDtm) {
        CreatedDtm = createdDtm;
    }

    public void setPostedBy(String postedBy) {
        PostedBy = postedBy;
    }

    /**
     * The parameter has the same name as the field, so this. is required. Without it the
     * assignment would write the parameter to itself and leave the field unchanged.
     */
    public void setSOSID(String SOSID) {
        this.SOSID = SOSID;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }
}

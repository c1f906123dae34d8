/*
 * Flat model for one location with the same ten fields as the location entry in
 * GetLocationListResponse. Those are three address lines, allocated and checked flags, a deleted
 * marker, a URL, a mobile number, an id and a name. Only the id and name are set by the
 * constructor; every other field is filled through its setter. Each field has a plain getter and
 * setter with no checks.
 */
package apps.driefcase.com.getlists.model;

public class LocationListModel {


    private String Address1;
    private String Address2;
    private String Address3;
    /**
     * Primitive booleans, so IsAllocated and IsChecked read false when never set.
     */
    private boolean IsAllocated;
    private boolean IsChecked;
    /**
     * A String rather than a boolean, so its meaning depends on whatever text is stored; nothing
     * here interprets it.
     */
    private String IsDeleted;
    private String LocationURL;
    private String MobileNumber;
    private String LocationId;
    private String Location;

    /**
     * Sets only the id and name. The address lines, IsDeleted, LocationURL and MobileNumber stay
     * null, and both flags stay false until their setters run.
     */
    public LocationListModel(String locationId, String location) {
        LocationId = locationId;
        Location = location;
    }

    public String getAddress1() {
        return Address1;
    }

    public String getAddress2() {
        return Address2;
    }

    public String getAddress3() {
        return Address3;
    }

    public boolean getIsAllocated() {
        return IsAllocated;
    }

    public boolean getIsChecked() {
        return IsChecked;
    }

    public String getIsDeleted() {
        return IsDeleted;
    }

    public String getLocation() {
        return Location;
    }

    public String getLocationId() {
        return LocationId;
    }

    public String getLocationURL() {
        return LocationURL;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public void setAddress1(String address1) {
        Address1 = address1;
    }

    public void setAddress2(String address2) {
        Address2 = address2;
    }

    public void setAddress3(String address3) {
        Address3 = address3;
    }

    public void setIsAllocated(boolean isAllocated) {
        IsAllocated = isAllocated;
    }

    public void setIsChecked(boolean isChecked) {
        IsChecked = isChecked;
    }

    public void setIsDeleted(String isDeleted) {
        IsDeleted = isDeleted;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public void setLocationId(String locationId) {
        LocationId = locationId;
    }

    public void setLocationURL(String locationURL) {
        LocationURL = locationURL;
    }

    public void setMobileNumber(String mobileNumber) {
        MobileNumber = mobileNumber;
    }
}

/*
 * One clinic location from the location list, filled by Gson using field names as the JSON keys.
 * The text fields and the three flags arrive from the server. Setters exist only for Location,
 * LocationId and the flags, so the addresses, mobile number and timestamps can change only through
 * parsing.
 */
package apps.driefcase.com.appointments.BookAppointment.model;

public class LocationListWrapper {

    private String Location;
    private String CreatedDtm ;
    private String UpdatedDtm, LocationId,Address1,Address2,Address3, MobileNumber ;
    /**
     * A key missing from the JSON leaves these at Java's default of false, since Gson does not
     * touch fields it finds no value for.
     */
    private boolean IsAllocated, IsChecked, IsDeleted ;

    public String getAddress1() {
        return Address1;
    }

    public String getAddress2() {
        return Address2;
    }

    public String getAddress3() {
        return Address3;
    }

    public String getCreatedDtm() {
        return CreatedDtm;
    }

    public String getLocation() {
        return Location;
    }

    public String getLocationId() {
        return LocationId;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public String getUpdatedDtm() {
        return UpdatedDtm;
    }

    public boolean isAllocated() {
        return IsAllocated;
    }

    public boolean isChecked() {
        return IsChecked;
    }

    public boolean isDeleted() {
        return IsDeleted;
    }

    public void setAllocated(boolean allocated) {
        IsAllocated = allocated;
    }

    public void setChecked(boolean checked) {
        IsChecked = checked;
    }

    public void setDeleted(boolean deleted) {
        IsDeleted = deleted;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public void setLocationId(String locationId) {
        LocationId = locationId;
    }
}

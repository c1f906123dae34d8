/*
 * Gathers a blood-group code as an int plus city, contact number, name and user id strings; only
 * setters exist, and BloodGroup defaults to 0.
 */
package apps.driefcase.com.model;

public class CreateBloodRequest {

    private int BloodGroup;
    private String CityName, ContactNumber, Name, UserID;

    public void setBloodGroup(int bloodGroup) {
        BloodGroup = bloodGroup;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public void setContactNumber(String contactNumber) {
        ContactNumber = contactNumber;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

}

/*
 * Holds the request values for a walk-in appointment token: the doctor-assistant, location and
 * time-slot ids shared with GetDoctorTokenRequest, plus the user's email, mobile number and
 * user-detail id. All six are strings with no format check, so each is stored exactly as given and
 * stays null until set.
 */
package apps.driefcase.com.appointments.booktoken.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class GetWalkinAppointmentTokenRequest extends RequestBaseModel {
    private String DoctorAssistantID;
    private String LocationId;
    private String TimeSlotId;
    /**
     * The Email and MobileNo setters do no validation, so any string, including an empty one, is
     * kept as is.
     */
    private String Email;
    private String MobileNo;
    private String UserDetailId;

    public String getDoctorAssistantID() {
        return DoctorAssistantID;
    }

    public String getEmail() {
        return Email;
    }

    public String getLocationId() {
        return LocationId;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public String getTimeSlotId() {
        return TimeSlotId;
    }

    public String getUserDetailId() {
        return UserDetailId;
    }

    public void setDoctorAssistantID(String doctorAssistantID) {
        DoctorAssistantID = doctorAssistantID;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setLocationId(String locationId) {
        LocationId = locationId;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    public void setTimeSlotId(String timeSlotId) {
        TimeSlotId = timeSlotId;
    }

    public void setUserDetailId(String userDetailId) {
        UserDetailId = userDetailId;
    }
}

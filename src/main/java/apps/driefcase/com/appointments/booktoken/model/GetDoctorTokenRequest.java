/*
 * Holds the doctor-assistant, location and time-slot identifiers for a doctor-token request,
 * extending RequestBaseModel with three strings. It is GetClinicTimingRequest's pair of fields
 * plus TimeSlotId, and all three stay null until set.
 */
package apps.driefcase.com.appointments.booktoken.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class GetDoctorTokenRequest extends RequestBaseModel {
    private String DoctorAssistantID;
    private String LocationId;
    private String TimeSlotId;

    public String getDoctorAssistantID() {
        return DoctorAssistantID;
    }

    public String getLocationId() {
        return LocationId;
    }

    public String getTimeSlotId() {
        return TimeSlotId;
    }

    public void setDoctorAssistantID(String doctorAssistantID) {
        DoctorAssistantID = doctorAssistantID;
    }

    public void setLocationId(String locationId) {
        LocationId = locationId;
    }

    public void setTimeSlotId(String timeSlotId) {
        TimeSlotId = timeSlotId;
    }
}

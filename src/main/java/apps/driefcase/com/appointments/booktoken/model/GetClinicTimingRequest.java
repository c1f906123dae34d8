/*
 * Holds the two string identifiers, DoctorAssistantID and LocationId, for a clinic-timing request
 * on top of what RequestBaseModel carries; both stay null until their setters run.
 */
package apps.driefcase.com.appointments.booktoken.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class GetClinicTimingRequest extends RequestBaseModel {
    private String DoctorAssistantID;
    private String LocationId;

    public String getDoctorAssistantID() {
        return DoctorAssistantID;
    }

    public String getLocationId() {
        return LocationId;
    }

    public void setDoctorAssistantID(String doctorAssistantID) {
        DoctorAssistantID = doctorAssistantID;
    }

    public void setLocationId(String locationId) {
        LocationId = locationId;
    }
}

/*
 * Holds the parameters of a request for the booked-appointment list, added to whatever
 * RequestBaseModel carries: an assistant id, a location id, a search date and a last-checked
 * timestamp. All four are plain strings stored exactly as given, with no parsing or validation,
 * and any field never set stays null.
 */
package apps.driefcase.com.appointments.ListBookedAppointment.model;

import apps.driefcase.com.APICalling.model.RequestBaseModel;

public class AppointListRequestModel extends RequestBaseModel {

    private String DoctorAssistantId;
    private String LastCheckedDtm;
    private String LocationId;
    private String SearchDate;

    public String getDoctorAssistantId() {
        return DoctorAssistantId;
    }

    public String getLastCheckedDtm() {
        return LastCheckedDtm;
    }

    public String getLocationId() {
        return LocationId;
    }

    public String getSearchDate() {
        return SearchDate;
    }

    public void setDoctorAssistantId(String doctorAssistantId) {
        DoctorAssistantId = doctorAssistantId;
    }

    public void setLastCheckedDtm(String lastCheckedDtm) {
        LastCheckedDtm = lastCheckedDtm;
    }

    public void setLocationId(String locationId) {
        LocationId = locationId;
    }

    public void setSearchDate(String searchDate) {
        SearchDate = searchDate;
    }


}

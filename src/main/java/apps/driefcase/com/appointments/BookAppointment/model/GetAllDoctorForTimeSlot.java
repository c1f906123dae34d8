/*
 * Request body with an assistant id and a last-checked timestamp on top of RequestBaseModel. It
 * has only setters, because Gson reads the private fields directly when serializing.
 */
package apps.driefcase.com.appointments.BookAppointment.model;

import apps.driefcase.com.APICalling.model.RequestBaseModel;

public class GetAllDoctorForTimeSlot extends RequestBaseModel {

    private String DoctorAssistantId;

    private String LastCheckedDtm;

    public void setDoctorAssistantId(String doctorAssistantId) {
        DoctorAssistantId = doctorAssistantId;
    }

    public void setLastCheckedDtm(String lastCheckedDtm) {
        LastCheckedDtm = lastCheckedDtm;
    }
}

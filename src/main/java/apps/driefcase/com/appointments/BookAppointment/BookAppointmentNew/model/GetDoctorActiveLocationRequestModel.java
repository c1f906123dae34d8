/*
 * Request that adds only a doctor-assistant id to RequestBaseModel, matching
 * GetAppointmentFeesRequestModel field for field.
 */
package apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class GetDoctorActiveLocationRequestModel extends RequestBaseModel
{
    private String DoctorAssistantId;

    public String getDoctorAssistantId() {
        return DoctorAssistantId;
    }

    public void setDoctorAssistantId(String doctorAssistantId) {
        DoctorAssistantId = doctorAssistantId;
    }
}

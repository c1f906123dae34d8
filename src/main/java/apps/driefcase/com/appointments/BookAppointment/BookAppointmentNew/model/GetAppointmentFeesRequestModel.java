/*
 * Request that adds a single doctor-assistant id to RequestBaseModel, with a plain getter and
 * setter and no checks on the value.
 */
package apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class GetAppointmentFeesRequestModel extends RequestBaseModel {

    private String DoctorAssistantId;

    public String getDoctorAssistantId() {
        return DoctorAssistantId;
    }

    public void setDoctorAssistantId(String doctorAssistantId) {
        DoctorAssistantId = doctorAssistantId;
    }
}

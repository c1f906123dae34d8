/*
 * Request body for the doctor-timing call. It carries the assistant id, the location id and the
 * appointment date-time string, each copied by the presenter from its arguments. It has only
 * setters, since Gson serializes the private fields by name.
 */
package apps.driefcase.com.appointments.BookAppointment.model;

import apps.driefcase.com.APICalling.model.RequestBaseModel;

public class GetListOfDoctorTimingForAppointment extends RequestBaseModel {

    private String DoctorAssistantId;

    private String LocationId;

    private String AppointmentDateTime;


    public void setAppointmentDateTime(String appointmentDateTime) {
        AppointmentDateTime = appointmentDateTime;
    }

    public void setDoctorAssistantId(String doctorAssistantId) {
        DoctorAssistantId = doctorAssistantId;
    }

    public void setLocationId(String locationId) {
        LocationId = locationId;
    }
}

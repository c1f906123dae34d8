package apps.driefcase.com.appointments.BookAppointment.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

/**
 * The error flag and message come from ResponseBaseModel. The presenter reads getResult only
 * when no error is flagged.
 */
public class DoctorAppointmentTimingResponse extends ResponseBaseModel{

    private AppointmentTimingResult Result;

    public AppointmentTimingResult getResult() {
        return Result;
    }

}

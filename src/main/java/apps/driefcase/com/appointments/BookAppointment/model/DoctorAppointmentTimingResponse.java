package apps.driefcase.com.appointments.BookAppointment.model;

import unnamed.BaseResponse;

/**
 * The error flag and message come from BaseResponse. The presenter reads getResult only when no
 * error is flagged.
 */
public class DoctorAppointmentTimingResponse extends BaseResponse{

    private AppointmentTimingResult Result;

    public AppointmentTimingResult getResult() {
        return Result;
    }

}

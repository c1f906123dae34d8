package apps.driefcase.com.appointments.BookAppointment.model;

import unnamed.BaseResponse;

/**
 * The error flag and message come from BaseResponse, and Result holds the doctor list.
 */
public class GetAllDoctorForTimeSlotResponse extends BaseResponse {

    private DoctorListResult Result;


    public DoctorListResult getResult() {
        return Result;
    }
}

package apps.driefcase.com.appointments.BookAppointment.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

/**
 * The error flag and message come from ResponseBaseModel, and Result holds the doctor list.
 */
public class GetAllDoctorForTimeSlotResponse extends ResponseBaseModel {

    private DoctorListResult Result;


    public DoctorListResult getResult() {
        return Result;
    }
}

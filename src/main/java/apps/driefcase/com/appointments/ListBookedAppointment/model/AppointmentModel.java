/*
 * Extends the base response model with an AppointMentListResult, which has a getter here but no
 * setter.
 */
package apps.driefcase.com.appointments.ListBookedAppointment.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

public class AppointmentModel extends ResponseBaseModel {

    private  AppointMentListResult Result;

    public AppointMentListResult getResult() {
        return Result;
    }


}

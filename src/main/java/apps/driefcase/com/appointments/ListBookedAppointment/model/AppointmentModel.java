package apps.driefcase.com.appointments.ListBookedAppointment.model;

import unnamed.Rm1;

public class AppointmentModel extends Rm1 {

    /**
     * There is no setter, so Result is filled only by direct field assignment. Otherwise getResult
     * returns null.
     */
    private  AppointMentListResult Result;

    public AppointMentListResult getResult() {
        return Result;
    }


}

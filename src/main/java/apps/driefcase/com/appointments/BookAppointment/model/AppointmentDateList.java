/*
 * Holds one appointment date string from the timing result. toString prints it in a bracketed form
 * for logging.
 */
package apps.driefcase.com.appointments.BookAppointment.model;

public class AppointmentDateList {
    private String AppointmentDate ;

    public String getAppointmentDate() {
        return AppointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        AppointmentDate = appointmentDate;
    }

    @Override
    public String toString() {
        return "ClassPojo [AppointmentDate = "+AppointmentDate+"]";
    }
}

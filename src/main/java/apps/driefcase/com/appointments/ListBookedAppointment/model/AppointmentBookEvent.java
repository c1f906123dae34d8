/*
 * Carries a single appointment date string, set after the no-argument constructor creates an empty
 * instance.
 */
package apps.driefcase.com.appointments.ListBookedAppointment.model;

public class AppointmentBookEvent {

    private String appontdate;

    public AppointmentBookEvent(){

    }

    public String getAppontdate() {
        return appontdate;
    }

    public void setAppontdate(String appontdate) {
        this.appontdate = appontdate;
    }
}

/*
 * Holds a doctor's name and a details string for one list item. The constructor takes the name
 * first and the details second, the reverse of the field declaration order.
 */
package apps.driefcase.com.appointments.doctors.model;

public class RecyclerViewItemDoctor {

    private String doctorDetails, doctorName;

    public RecyclerViewItemDoctor(String doctorName,String doctorDetails) {
        this.doctorName = doctorName;
        this.doctorDetails = doctorDetails;
    }

    public String getDoctorDetails() {
        return doctorDetails;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorDetails(String doctorDetails) {
        this.doctorDetails = doctorDetails;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }
}

/*
 * Holds private doctor fields (email, location, two ids, name, specialization, an int type) with
 * no constructor or accessors.
 */
package apps.driefcase.com.appointments.doctors.model;

public class DoctorTokAppListModel {

    private String Email;
    private String Location;
    private String MasterDoctorId;
    private int type;

    private String DoctorAsssitantId;

    private String DoctorName;
    private String Specialization;



}

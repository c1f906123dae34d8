/*
 * Flat model for one doctor in a user's list. It holds assistant id, name, email, location,
 * specialization and master doctor id. All six are set through the constructor and can each be
 * read or replaced afterwards. MasterDoctorId alone is package-private rather than private, so
 * classes in this package can also reach it directly.
 */
package apps.driefcase.com.appointments.doctors.model;

public class UserDoctorListModel {
    String MasterDoctorId;
    private String DoctorAsssitantId;
    private String DoctorName;
    private String Email;
    private String Location;
    private String Specialization;

    /**
     * Argument order differs from field order: masterDoctorId comes last. For example, new
     * UserDoctorListModel("a1", "Name", "e@x", "Loc", "Spec", "m9") stores "a1" as the assistant
     * id and "m9" as the master doctor id. Swapping arguments compiles silently, since all six are
     * Strings.
     */
    public UserDoctorListModel(String doctorAsssitantId, String doctorName, String email, String location, String specialization, String masterDoctorId) {
        DoctorAsssitantId = doctorAsssitantId;
        DoctorName = doctorName;
        Email = email;
        Location = location;
        Specialization = specialization;
        MasterDoctorId = masterDoctorId;
    }

    public String getDoctorAsssitantId() {
        return DoctorAsssitantId;
    }

    public String getDoctorName() {
        return DoctorName;
    }

    public String getEmail() {
        return Email;
    }

    public String getLocation() {
        return Location;
    }

    public String getMasterDoctorId() {
        return MasterDoctorId;
    }

    public String getSpecialization() {
        return Specialization;
    }

    public void setDoctorAsssitantId(String doctorAsssitantId) {
        DoctorAsssitantId = doctorAsssitantId;
    }

    public void setDoctorName(String doctorName) {
        DoctorName = doctorName;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public void setMasterDoctorId(String masterDoctorId) {
        MasterDoctorId = masterDoctorId;
    }

    public void setSpecialization(String specialization) {
        Specialization = specialization;
    }
}

/*
 * Pairs a doctor assistant id with a doctor name. The constructor sets both, and plain getters and
 * setters read or replace them.
 */
package apps.driefcase.com.appointments.doctors.model;

public class GetUserDoctorModel {
    private String DoctorAssistantId;
    private String DoctorName;

    /**
     * Stores both arguments exactly as given, with no null or empty check.
     */
    public GetUserDoctorModel(String doctorAssistantId, String doctorName) {
        DoctorAssistantId = doctorAssistantId;
        DoctorName = doctorName;
    }



    public String getDoctorAssistantId() {
        return DoctorAssistantId;
    }

    public String getDoctorName() {
        return DoctorName;
    }

    public void setDoctorAssistantId(String doctorAssistantId) {
        DoctorAssistantId = doctorAssistantId;
    }

    public void setDoctorName(String doctorName) {
        DoctorName = doctorName;
    }
}

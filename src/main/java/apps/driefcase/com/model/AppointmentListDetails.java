/*
 * Holds one appointment as shown in a list: date, time, status and consultation type as strings,
 * the doctor's identity and profile text, the patient's name and ABHA address, a video call link,
 * a DoctorSearchResultContextClass context, and a cancellation flag. Every field starts null
 * except the flag, which starts false. Each field is read and written only through its own getter
 * and setter, with no checks or conversion.
 */
package apps.driefcase.com.model;

public class AppointmentListDetails {

    /**
     * The videoCallLink accessors sit above the field list. Java fields are visible throughout the
     * class, so this placement has no effect on behaviour.
     */
    public String getVideoCallLink() {
        return videoCallLink;
    }

    public void setVideoCallLink(String videoCallLink) {
        this.videoCallLink = videoCallLink;
    }

    /**
     * Date and time are kept as separate raw strings, and nothing here parses or validates them.
     */
    private String appointmentDate;
    private String appointmentId;
    private String appointmentStatus;
    private String appointmentTime;
    private String consultationType;
    /**
     * The context is stored by reference, so a caller that changes the context object after
     * setContext also changes what getContext returns.
     */
    private DoctorSearchResultContextClass context;
    private String doctorHprId;
    private String doctorName;
    private String education;
    private String experience;
    private String hspaName;
    private String languages;
    private String patientAbhaAddress;
    private String patientName;
    private String videoCallLink;
    /**
     * Under JavaBeans naming, isOrderCanceled and setOrderCanceled form a property called
     * orderCanceled, not isOrderCanceled. This matters to any tool that maps properties by name.
     */
    private boolean isOrderCanceled;

    /**
     * The explicit no-argument constructor leaves every field at its default.
     */
    public AppointmentListDetails() {
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getAppointmentStatus() {
        return appointmentStatus;
    }

    public void setAppointmentStatus(String appointmentStatus) {
        this.appointmentStatus = appointmentStatus;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public String getConsultationType() {
        return consultationType;
    }

    public void setConsultationType(String consultationType) {
        this.consultationType = consultationType;
    }

    public DoctorSearchResultContextClass getContext() {
        return context;
    }

    public void setContext(DoctorSearchResultContextClass context) {
        this.context = context;
    }

    public String getDoctorHprId() {
        return doctorHprId;
    }

    public void setDoctorHprId(String doctorHprId) {
        this.doctorHprId = doctorHprId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getHspaName() {
        return hspaName;
    }

    public void setHspaName(String hspaName) {
        this.hspaName = hspaName;
    }

    public String getLanguages() {
        return languages;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public String getPatientAbhaAddress() {
        return patientAbhaAddress;
    }

    public void setPatientAbhaAddress(String patientAbhaAddress) {
        this.patientAbhaAddress = patientAbhaAddress;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public boolean isOrderCanceled() {
        return isOrderCanceled;
    }

    public void setOrderCanceled(boolean orderCanceled) {
        isOrderCanceled = orderCanceled;
    }
}

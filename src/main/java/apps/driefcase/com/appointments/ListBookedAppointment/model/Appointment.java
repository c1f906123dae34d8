/*
 * Holds one booked appointment as plain fields, each with a getter and setter: date-time, the
 * appointment, doctor, assistant, patient, location and time-slot ids, names, contact details, a
 * remark, flags and counters. No method here checks or converts anything. Values come out as they
 * went in, and strings never set read as null. AppointMentListResult gathers these objects into
 * its list.
 */
package apps.driefcase.com.appointments.ListBookedAppointment.model;

public class Appointment {

    private String AppointmentDateTime;
    private String AppointmentId;
    private String DoctorAssistantId;
    private String DoctorId;
    private String DoctorName;
    private String Email;
    private String FirstName;
    /**
     * Both flags are primitives that read false until set. Their accessors drop the Is prefix
     * (isDeleted and setDeleted, isDummyPatient and setDummyPatient).
     */
    private boolean IsDeleted;
    private boolean IsDummyPatient;
    /**
     * Starts as an empty string rather than null, so getIsRecurringAppointment returns "" for an
     * appointment whose recurrence was never set. It is text rather than a boolean, so callers
     * compare strings.
     */
    private String IsRecurringAppointment="";
    private String LastName;
    private String LocationId;
    private String MasterDoctorId;
    private String MobileNumber;
    /**
     * A primitive int, so it reads 0 when never set rather than null.
     */
    private int NoOfSlotBooked;
    private String PatientId;
    private String PatientName;
    private String PatientProfile;
    private String Remark;
    /**
     * Role and type are separate int fields, each 0 until set. The field type is the only one
     * named in lower case, and its setter assigns through this.
     */
    private int Role;
    private int type;
    private String TimeSlotId;

    public String getAppointmentDateTime() {
        return AppointmentDateTime;
    }

    public String getAppointmentId() {
        return AppointmentId;
    }

    public String getDoctorAssistantId() {
        return DoctorAssistantId;
    }

    public String getDoctorId() {
        return DoctorId;
    }

    public String getDoctorName() {
        return DoctorName;
    }

    public String getEmail() {
        return Email;
    }

    public String getFirstName() {
        return FirstName;
    }

    /**
     * Returns IsDeleted under the boolean is-prefix convention rather than as getIsDeleted.
     */
    public boolean isDeleted() {
        return IsDeleted;
    }

    public boolean isDummyPatient() {
        return IsDummyPatient;
    }

    public String getIsRecurringAppointment() {
        return IsRecurringAppointment;
    }

    public String getLastName() {
        return LastName;
    }

    public String getLocationId() {
        return LocationId;
    }

    public String getMasterDoctorId() {
        return MasterDoctorId;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public int getNoOfSlotBooked() {
        return NoOfSlotBooked;
    }

    public String getPatientId() {
        return PatientId;
    }

    public String getPatientName() {
        return PatientName;
    }

    public String getPatientProfile() {
        return PatientProfile;
    }

    public String getRemark() {
        return Remark;
    }

    public int getRole() {
        return Role;
    }

    public String getTimeSlotId() {
        return TimeSlotId;
    }

    public int getType() {
        return type;
    }

    /**
     * The date-time stays a string with no parsing here, so its format is whatever the caller
     * supplied.
     */
    public void setAppointmentDateTime(String appointmentDateTime) {
        AppointmentDateTime = appointmentDateTime;
    }

    public void setAppointmentId(String appointmentId) {
        AppointmentId = appointmentId;
    }

    public void setDeleted(boolean deleted) {
        IsDeleted = deleted;
    }

    public void setDoctorAssistantId(String doctorAssistantId) {
        DoctorAssistantId = doctorAssistantId;
    }

    public void setDoctorId(String doctorId) {
        DoctorId = doctorId;
    }

    public void setDoctorName(String doctorName) {
        DoctorName = doctorName;
    }

    public void setDummyPatient(boolean dummyPatient) {
        IsDummyPatient = dummyPatient;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    /**
     * Accepts any string, and passing null replaces the empty-string default.
     */
    public void setIsRecurringAppointment(String isRecurringAppointment) {
        IsRecurringAppointment = isRecurringAppointment;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public void setLocationId(String locationId) {
        LocationId = locationId;
    }

    public void setMasterDoctorId(String masterDoctorId) {
        MasterDoctorId = masterDoctorId;
    }

    public void setMobileNumber(String mobileNumber) {
        MobileNumber = mobileNumber;
    }

    public void setNoOfSlotBooked(int noOfSlotBooked) {
        NoOfSlotBooked = noOfSlotBooked;
    }

    public void setPatientId(String patientId) {
        PatientId = patientId;
    }

    public void setPatientName(String patientName) {
        PatientName = patientName;
    }

    public void setPatientProfile(String patientProfile) {
        PatientProfile = patientProfile;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public void setRole(int role) {
        Role = role;
    }

    public void setTimeSlotId(String timeSlotId) {
        TimeSlotId = timeSlotId;
    }

    public void setType(int type) {
        this.type = type;
    }
}

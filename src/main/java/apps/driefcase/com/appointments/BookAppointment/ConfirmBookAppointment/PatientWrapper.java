/*
 * Plain mutable holder for a detail id and a full name; both stay null until set, and neither
 * setter checks its input.
 */
package apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment;

public class PatientWrapper {
    private String DetailId;
    private String FullName;

    public String getDetailId() {
        return DetailId;
    }

    public void setDetailId(String detailId) {
        DetailId = detailId;
    }

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }
}

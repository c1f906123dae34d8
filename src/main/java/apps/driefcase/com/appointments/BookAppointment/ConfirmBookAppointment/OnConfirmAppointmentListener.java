/*
 * Single-method callback for signalling that an appointment was confirmed.
 */
package apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment;

public interface OnConfirmAppointmentListener {
    void onConfirm();
}

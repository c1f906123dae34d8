package unnamed;

import apps.driefcase.com.appointments.ListBookedAppointment.model.Appointment;

/**
 * Told which appointment row was tapped (the row itself or its edit, delete or next action).
 */
public interface ItemClickListener {

    void onItemClick(Appointment appointment);
}

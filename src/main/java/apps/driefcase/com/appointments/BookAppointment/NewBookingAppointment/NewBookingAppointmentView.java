/*
 * Callbacks the booking presenter uses to report back. Parsed lists go to setClinicsList or
 * setDoctorAppointments. Errors go to one of two showError overloads, one taking a string resource
 * id and the other a message text from the server.
 */
package apps.driefcase.com.appointments.BookAppointment.NewBookingAppointment;

import android.app.Activity;

import apps.driefcase.com.appointments.BookAppointment.model.AppointmentTimingResult;
import apps.driefcase.com.appointments.BookAppointment.model.ClinicsListResult;
import apps.driefcase.com.appointments.BookAppointment.model.DoctorListResult;

import unnamed.BaseView;

public interface NewBookingAppointmentView extends BaseView {

    @Override
    Activity getActivity();

    void setClinicsList(ClinicsListResult clinicsList);

    void onSuccess();

    void onFailure();

    void setDoctorAppointments(AppointmentTimingResult appointmentTiming);

    void setDoctorsList(DoctorListResult doctorList);

    @Override
    void showError(int messageResId);

    void showError(String message);
}

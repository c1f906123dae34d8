/*
 * Contract for loading the booked appointments of the given patients; ListAppointmentPresenterImpl
 * implements it.
 */
package apps.driefcase.com.appointments.ListAppointment;

import apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.PatientWrapper;

import java.util.ArrayList;

public interface ListAppointmentPresenter {
    void getAppointmentList(ArrayList<PatientWrapper> userDetailIdList);
}

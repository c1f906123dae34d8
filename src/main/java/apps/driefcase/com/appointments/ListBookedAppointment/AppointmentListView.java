/*
 * Screen contract used by AppointmentAdapterNew: the adapter closes row swipes through
 * getSwipeListView and calls showEmptyView(boolean) after each search. The other methods feed the
 * screen appointments, doctors, weekday timings and locations, and report errors as a resource id
 * or as text.
 */
package apps.driefcase.com.appointments.ListBookedAppointment;

import android.app.Activity;

import apps.driefcase.com.appointments.BookAppointment.model.AppointmentTimingResult;
import apps.driefcase.com.appointments.BookAppointment.model.DoctorListResult;
import apps.driefcase.com.appointments.ListBookedAppointment.model.Appointment;
import apps.driefcase.com.appointments.ListBookedAppointment.model.LocationResponseModel;
import apps.driefcase.com.swipelistner.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseView;

public interface AppointmentListView extends BaseView {
    @Override
    Activity getActivity();

    void onFailure();

    void onSuccess();

    public void show(List<Appointment> appointmentList);

    public void reloadAppointmentList(Appointment appointment, int previousIndex);

    public void showEmptyView();

    void setDoctorsList(DoctorListResult doctorListResult);

    /**
     * Receives true when the filtered list has no rows.
     */
    void showEmptyView(boolean show);

    void setWeeKDayRecycler(AppointmentTimingResult response);
    public SwipeListView getSwipeListView();

    public void setLocationSpinner(ArrayList<LocationResponseModel.LocationList> list);

    @Override
    void showError(int messageId);

    void showError(String message);
}

/*
 * Screen contract for the appointment list: the presenter passes it the non-deleted appointments
 * through showListOfAppointment and calls showError with a string resource id when the request
 * cannot be made.
 */
package apps.driefcase.com.appointments.ListAppointment;

import android.app.Activity;

import apps.driefcase.com.appointments.ListAppointment.model.GetAppointmentListResponseModel;

import java.util.ArrayList;

import unnamed.BaseView;

public interface ListAppointmentView extends BaseView {
    @Override
    Activity getActivity();

    void onSuccess();

    void onFailure();

    void showListOfAppointment(ArrayList<GetAppointmentListResponseModel.PatientAppointment> appointmentModels);

    @Override
    void showError(int messageId);

    void showError(String message);
}

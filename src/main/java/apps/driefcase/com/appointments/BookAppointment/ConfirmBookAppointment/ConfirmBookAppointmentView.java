/*
 * Callbacks through which the confirm-booking presenter reports results to the screen. Errors
 * arrive either as string resource ids or as plain text.
 */
package apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment;

import android.app.Activity;

import apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.model.PatientSearchResponseModel;

import unnamed.BaseView;

public interface ConfirmBookAppointmentView extends BaseView {
    void showPatientInfo(PatientSearchResponseModel model);

    void onAppointmentBooked(String paitentId, String appointmentId);

    void onSuccess();

    void onFailure();

    void showPatientNotFoundDialog();

    /**
     * Receives a string resource id such as R.string.txt_something_went_wrong.
     */
    @Override
    void showError(int error);

    void showError(String error);

    /**
     * Supplies the Activity that hosts the presenter's loading dialog.
     */
    @Override
    Activity getActivity();
}

/*
 * Presenter for the confirm-booking screen that sends a request to book the chosen slots and
 * reports the result back to the screen. bookAppointment shows a loading dialog and checks
 * connectivity. When online, it copies its arguments into a BookAppointmentRequestModel, logs it
 * and enqueues an asynchronous call. The callback parses and validates the reply, then shows
 * either the server's message or a generic error. The dialog is dismissed on every path.
 */
package apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.model.BookAppointmentRequestModel;
import apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.model.BookAppointmentResponseModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AlertHelper;
import unnamed.ApiClient;
import unnamed.AppLogger;
import com.google.gson.Gson;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;
import unnamed.ResponseValidator;

public class ConfirmBookAppointmentImpl implements ConfirmBookAppointmentPresenter {

    /**
     * Used only as the host for the success alert; the loading dialog is always taken from the
     * view's activity instead.
     */
    private final Activity activity;
    private final ConfirmBookAppointmentView mView;

    /**
     * Package-private, so only code in this package can create the presenter.
     */
    ConfirmBookAppointmentImpl(ConfirmBookAppointmentView view, Activity activity) {
        mView = view;
        this.activity = activity;
    }

    @Override
    public void searchPatient(String MobileNo, String Email, String patientId) {
    }

    /**
     * Shows the dialog before the connectivity check, so each branch below must dismiss it. The
     * outcome reaches the screen asynchronously, through the view or an alert, never as a return
     * value.
     */
    @Override
    public void bookAppointment(String doctorId, String patientId, String branchId, String email, String mobileNo, String slotDate, String slotCount, ArrayList<BookAppointmentRequestModel.SlotId> slotList) {
        LoadingDialog.getInstance(mView.getActivity()).show();

        if (NetworkUtils.isConnected()) {
            BookAppointmentRequestModel model = new BookAppointmentRequestModel();
            model.setCommandType("api_book_user_appointment");
            model.setDoctorAssistantID(doctorId);
            model.setUserDetailId(patientId);
            model.setEmailId(email);
            model.setLocationId(branchId);
            model.setMobileNo(mobileNo);
            model.setAppointmentDateTime(slotDate);
            model.setNoOfSlotBooked(slotCount);
            model.setSlotList(slotList);

            // Gson writes the model's private fields under their own names, so the request model's
            // capitalized field names become the JSON keys.
            Call<String> call = ApiClient.getInstance().buildRequest(new Gson().toJson(model)).call(model);
            AppLogger.log("Bookappointment Req", new Gson().toJson(model));

            // Returns at once; exactly one of onResponse or onFailure runs later for this call.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The body is already a String, so toJson wraps it in quotes and escapes it
                    // before logging.
                    AppLogger.log("Bookappointment Resp", new Gson().toJson(response.body()));

                    if (response.isSuccessful()) {
                        BookAppointmentResponseModel book = new BookAppointmentResponseModel();
                        // Parsing comes before validation, so a body that is not valid JSON for
                        // the model throws here instead of reaching the validator.
                        book = new Gson().fromJson(response.body(), BookAppointmentResponseModel.class);

                        // On success the server's own message is shown in an alert. The view only
                        // hears about the outcome when validation fails.
                        if (ResponseValidator.getInstance().isValid(response, response.body())){

                            AppLogger.log("Valid book Appointmwnt",response.message());
                            AlertHelper.getInstance().show(activity, book.getMessage());

                        } else {
                            AppLogger.log("Error book Appointmwnt",response.message());
                            mView.showError(R.string.txt_something_went_wrong);

                        }

                        // Dismissed after both validation outcomes; an invalid response is also
                        // reported to the view.
                        LoadingDialog.getInstance(mView.getActivity()).dismiss();
                    } else {
                        // Non-2xx responses are not parsed; the body is ignored and a generic
                        // error is shown.
                        LoadingDialog.getInstance(mView.getActivity()).dismiss();
                        mView.showError(R.string.txt_something_went_wrong);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Reached on transport or conversion failures; handled the same way as a
                    // non-2xx response.
                    LoadingDialog.getInstance(mView.getActivity()).dismiss();
                    mView.showError(R.string.txt_something_went_wrong);
                }
            });

        } else {
            // Offline: no request is built and the network-specific error is shown instead of the
            // generic one.
            LoadingDialog.getInstance(mView.getActivity()).dismiss();
            mView.showError(R.string.alert_network_error);
        }
    }
}

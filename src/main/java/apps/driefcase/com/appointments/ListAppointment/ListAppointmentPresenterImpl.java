/*
 * Fetches booked appointments for a set of patients and hands the ones not marked deleted to the
 * view. getAppointmentList shows a loading dialog and builds a request from each patient's detail
 * id. It sends the request asynchronously through ApiClient, then in the callback parses the JSON
 * string body with Gson, filters it and calls showListOfAppointment. Every exit path (no network,
 * a non-2xx status, a transport failure or a parsed reply) dismisses the LoadingDialog fetched
 * from the view's activity. Only the no-network and transport-failure paths report a message
 * through showError.
 */
package apps.driefcase.com.appointments.ListAppointment;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.PatientWrapper;
import apps.driefcase.com.appointments.ListAppointment.model.GetAppointmentListRequestModel;
import apps.driefcase.com.appointments.ListAppointment.model.GetAppointmentListResponseModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.AppLogger;
import com.google.gson.Gson;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;
import unnamed.ResponseValidator;

public class ListAppointmentPresenterImpl implements ListAppointmentPresenter {
    Activity activity;

    ListAppointmentView mView;

    ListAppointmentPresenterImpl(ListAppointmentView mView, Activity _activity) {
        this.mView = mView;
        this.activity = _activity;
    }

    @Override
    public void getAppointmentList(ArrayList<PatientWrapper> userDetailIdList) {
        // Shown before the network check so that each branch below has a dialog to dismiss; the
        // dialog is looked up from the view's activity each time it is needed.
        LoadingDialog.getInstance(mView.getActivity()).show();
        if (NetworkUtils.isNetworkAvailable()) {

            GetAppointmentListRequestModel requestModel = new GetAppointmentListRequestModel();
            requestModel.setCommandType("get_user_booked_appointment");

            ArrayList<GetAppointmentListRequestModel.UserDetailId> userDetailId = new ArrayList<>();

            // Adds one UserDetailId per patient in the caller's order, so an empty input sends an
            // empty list; two wrappers with detail ids "5" and "9" give
            // [{"UserDetailId":"5"},{"UserDetailId":"9"}].
            for (int i = 0; i < userDetailIdList.size(); i++) {

                GetAppointmentListRequestModel.UserDetailId id = new GetAppointmentListRequestModel.UserDetailId();
                id.setUserDetailId(userDetailIdList.get(i).getDetailId());

                userDetailId.add(id);
            }
            requestModel.setUserDetailIdList(userDetailId);

            // The request is serialized for getApiService and also passed to the service method;
            // enqueue returns at once and the outcome arrives in the callback below.
            Call<String> call = ApiClient.getInstance().getApiService(new Gson().toJson(requestModel))
                    .getAppointmentList(requestModel);
            AppLogger.debug("getAppointmentList Req", new Gson().toJson(requestModel));
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.debug("getAppointmentList Resp", new Gson().toJson(response.body()));
                    // A non-2xx status only dismisses the dialog; no error message is shown in
                    // that case.
                    if (response.isSuccessful()) {
                        GetAppointmentListResponseModel responseModel = new GetAppointmentListResponseModel();
                        responseModel = new Gson().fromJson(response.body(), GetAppointmentListResponseModel.class);

                        boolean isValid = ResponseValidator.getInstance().isValidResponse(response, response.body());
                        ArrayList<GetAppointmentListResponseModel.PatientAppointment> list = new ArrayList<>();
                        if (isValid) {
                            if (responseModel.getResult() != null) {

                                // Keeps an entry only when its IsDeleted value, trimmed, equals
                                // "0": the values "0", " 0 " and "1" keep the first two and drop
                                // the third. The view receives the list even when nothing
                                // survives.
                                for (int i = 0; i < responseModel.getResult().getUserBookedAppointmentList().size(); i++) {

                                    // only appointments that are not deleted
                                    if (responseModel.getResult().getUserBookedAppointmentList().get(i).getIsDeleted().trim().equals("0")) {
                                        list.add(responseModel.getResult().getUserBookedAppointmentList().get(i));
                                    }
                                }

                                mView.showListOfAppointment(list);

                            }
                        }

                        LoadingDialog.getInstance(mView.getActivity()).dismiss();

                    } else {
                        LoadingDialog.getInstance(mView.getActivity()).dismiss();
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoadingDialog.getInstance(mView.getActivity()).dismiss();
                    mView.showError(R.string.txt_something_went_wrong);

                }
            });
        } else {
            LoadingDialog.getInstance(mView.getActivity()).dismiss();
            mView.showError(R.string.alert_network_error);
        }

    }
}

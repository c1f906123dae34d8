/*
 * Serves the doctor screen's requests as asynchronous Retrofit calls. Each method first checks
 * connectivity and shows an alert when offline. Otherwise it fills a request model tagged with a
 * command string and hands its Gson JSON to ApiClient's getApiService. It then enqueues the
 * service call and parses the String body back into a response model with Gson. A response is
 * acted on only when ResponseValidator accepts it. Appointments, booked tokens, the user's doctors
 * and search results are then converted to list models and pushed to the MyDoctorView given at
 * construction, while server-side errors and transport failures become alerts. Every alert casts
 * the stored Context to Activity.
 */
package apps.driefcase.com.appointments.doctors;

import android.app.Activity;
import android.content.Context;

import apps.driefcase.com.R;
import apps.driefcase.com.appointments.ListAppointment.model.GetAppointmentListRequestModel;
import apps.driefcase.com.appointments.ListAppointment.model.GetAppointmentListResponseModel;
import apps.driefcase.com.appointments.booktoken.model.GetDoctorTokenRequest;
import apps.driefcase.com.appointments.booktoken.model.GetDoctorTokenResponse;
import apps.driefcase.com.appointments.booktoken.model.GetUserBookedRequestModel;
import apps.driefcase.com.appointments.booktoken.model.GetUserBookedTokenRequest;
import apps.driefcase.com.appointments.booktoken.model.GetUserBookedTokenResponse;
import apps.driefcase.com.appointments.booktoken.model.UserBookedTokenModel;
import apps.driefcase.com.appointments.doctors.model.GetUserDoctorsRequest;
import apps.driefcase.com.appointments.doctors.model.GetUserDoctorsResponse;
import apps.driefcase.com.appointments.doctors.model.SearchDoctorRequest;
import apps.driefcase.com.appointments.doctors.model.SearchDoctorResponse;
import apps.driefcase.com.appointments.doctors.model.UserDoctorListModel;
import apps.driefcase.com.getlists.GetLocationListRequest;
import apps.driefcase.com.getlists.GetLocationListResponse;
import apps.driefcase.com.getlists.model.LocationListModel;
import apps.driefcase.com.model.Model_MediaItem;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.AlertHelper;
import unnamed.AppLogger;
import com.google.gson.Gson;
import unnamed.NetworkUtils;
import unnamed.ResponseValidator;

public class MyDoctorPresenterImpl implements MyDoctorPresenter {
    /**
     * Every alert casts this context to Activity, so the presenter must be built with an Activity,
     * or the cast throws when an error is shown.
     */
    Context mContext;
    /**
     * The callbacks use this view to deliver results once a response has been parsed and
     * validated.
     */
    MyDoctorView mView;

    public MyDoctorPresenterImpl(Context ctx, MyDoctorView view) {
        this.mContext = ctx;
        this.mView = view;
    }

    @Override
    public void getAppointmentList(ArrayList<Model_MediaItem> arrMediaToShow) {
        // When offline, no request is built and only the network-error alert appears.
        if (NetworkUtils.isNetworkAvailable()) {
            GetAppointmentListRequestModel requestModel = new GetAppointmentListRequestModel();
            requestModel.setCommandType("get_user_booked_appointment");

            ArrayList<GetAppointmentListRequestModel.UserDetailId> userDetailIdArrayList = new ArrayList<>();

            // One UserDetailId is sent for each media item, in list order, taken from its detail
            // id. An empty media list sends an empty id list.
            for (int i = 0; i < arrMediaToShow.size(); i++) {
                GetAppointmentListRequestModel.UserDetailId userDetailId = new GetAppointmentListRequestModel.UserDetailId();
                userDetailId.setUserDetailId(arrMediaToShow.get(i).getDetailId());
                userDetailIdArrayList.add(userDetailId);
            }

            requestModel.setUserDetailIdList(userDetailIdArrayList);
            // The serialized request is handed to getApiService, and the typed model is then
            // passed to the service method that issues the call.
            String request = new Gson().toJson(requestModel);
            Call<String> call = ApiClient.getInstance().getApiService(request).getAppointmentList(requestModel);
            AppLogger.log("getAppointmentList Req",new Gson().toJson(requestModel));
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("getAppointmentList Resp",new Gson().toJson(response.body()));
                    // A response with an unsuccessful HTTP status falls through here, with no
                    // alert and no view update.
                    if (response.isSuccessful()) {

                        GetAppointmentListResponseModel responseModel = new GetAppointmentListResponseModel();
                        // Gson parses the String body into the response model, replacing the
                        // instance created just above.
                        responseModel = new Gson().fromJson(response.body(), GetAppointmentListResponseModel.class);
                        boolean result = ResponseValidator.getInstance().isValidResponse(response, response.body());

                        ArrayList<GetAppointmentListResponseModel.PatientAppointment> appointmentArrayList = new ArrayList<>();
                        // The view is updated only when the validator accepts the response and the
                        // parsed model has a result object. Otherwise the method ends silently.
                        if (result == true && responseModel.getResult() != null) {

                            for (int i=0; i < responseModel.getResult().getUserBookedAppointmentList().size(); i++) {
                                // Only appointments whose trimmed isDeleted flag equals "0" are
                                // kept. For example, flags "0", "1" and " 0" yield two
                                // appointments for the view.
                                if (((GetAppointmentListResponseModel.PatientAppointment) responseModel.getResult().getUserBookedAppointmentList().get(i)).getIsDeleted().trim().equals("0")) {
                                    appointmentArrayList.add((GetAppointmentListResponseModel.PatientAppointment) responseModel.getResult().getUserBookedAppointmentList().get(i));
                                }
                            }
                            // The view is called even when every appointment was filtered out, so
                            // it receives an empty list.
                            mView.showListOfAppointment(appointmentArrayList);
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Transport failures, such as a timeout or no route to the server, show the
                    // same network-error alert as being offline.
                    AlertHelper.getInstance().showError((Activity) mContext, mContext.getResources().getString(R.string.alert_network_error));
                }
            });

        } else {
            AlertHelper.getInstance().showError((Activity) mContext, this.mContext.getResources().getString(R.string.alert_network_error));
        }

    }

    @Override
    public void getDoctorToken(String doctorAssistantId, String location_id) {
        if (NetworkUtils.isNetworkAvailable()) {
            // The token request carries the doctor assistant id and location id under the
            // "get_doctor_token" command.
            GetDoctorTokenRequest requestModel = new GetDoctorTokenRequest();
            requestModel.setCommandType("get_doctor_token");
            requestModel.setDoctorAssistantID(doctorAssistantId);
            requestModel.setLocationId(location_id);
            String request = new Gson().toJson(requestModel);
            Call<String> call = ApiClient.getInstance().getApiService(request).getDoctorToken(requestModel);
            AppLogger.log("GetDoctorTokenRequest",new Gson().toJson(requestModel));
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("GetDoctorTokenResponse",new Gson().toJson(response.body()));
                    GetDoctorTokenResponse responseModel = new GetDoctorTokenResponse();
                    responseModel = new Gson().fromJson(response.body(), GetDoctorTokenResponse.class);
                    // The validator sees both the Retrofit response and its raw body.
                    boolean result = ResponseValidator.getInstance().isValidResponse(response, response.body());
                    if (result == true) {
                        responseModel.isError();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // As in the other methods, a failed call is reported only as a generic network
                    // error.
                    AlertHelper.getInstance().showError((Activity) mContext, mContext.getResources().getString(R.string.alert_network_error));
                }
            });
        } else {
            AlertHelper.getInstance().showError((Activity) mContext, this.mContext.getResources().getString(R.string.alert_network_error));
        }



    }

    @Override
    public void getLocationList(String masterDoctorId) {
        if (NetworkUtils.isNetworkAvailable()) {
            GetLocationListRequest requestModel = new GetLocationListRequest();
            requestModel.setCommandType("get_list_location");
            // The one id argument fills both the doctor assistant and master doctor fields of the
            // request.
            requestModel.setDoctorAssistantId(masterDoctorId);
            requestModel.setMasterDoctorId(masterDoctorId);
            // The doctor id and last-checked fields are sent as empty strings.
            requestModel.setDoctorId("");
            requestModel.setLastCheckedDtm("");
            String request = new Gson().toJson(requestModel);
            Call<String> call = ApiClient.getInstance().getApiService(request).getLocationList(requestModel);
            AppLogger.log("GetLocationListRequest",new Gson().toJson(requestModel));
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("GetLocationListResponse",new Gson().toJson(response.body()));
                    GetLocationListResponse responseModel = new GetLocationListResponse();
                    responseModel = new Gson().fromJson(response.body(), GetLocationListResponse.class);
                    boolean result = ResponseValidator.getInstance().isValidResponse(response, response.body());
                    if (result == true) {
                        // The model's error flag separates a server-side refusal, shown below with
                        // the server's message, from a usable location list.
                        if (responseModel.isError() == false) {
                            ArrayList<LocationListModel> locationListModels = new ArrayList<>();
                            for (int indexLoc=0; indexLoc < responseModel.getResult().getLocationList().size(); indexLoc++) {
                                // Each location entry is reduced to a LocationListModel holding
                                // its id and location text, in response order.
                                LocationListModel locationListModel = new LocationListModel(((GetLocationListResponse.GetLocationListWrapper.LocationList) responseModel.getResult().getLocationList().get(indexLoc)).getLocationId(), ((GetLocationListResponse.GetLocationListWrapper.LocationList) responseModel.getResult().getLocationList().get(indexLoc)).getLocation());
                                locationListModels.add(locationListModel);
                            }

                            locationListModels.size();
                        } else {
                            // The alert text comes from the response's message field rather than a
                            // local string resource.
                            AlertHelper.getInstance().showError((Activity) mContext, responseModel.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    AlertHelper.getInstance().showError((Activity) mContext, mContext.getResources().getString(R.string.alert_network_error));
                }
            });
        } else {
            AlertHelper.getInstance().showError((Activity) mContext, this.mContext.getResources().getString(R.string.alert_network_error));
        }
    }

    @Override
    public void getUserBookedToken(ArrayList<GetUserBookedRequestModel> userBookedRequestList) {
        if (NetworkUtils.isNetworkAvailable()) {
            GetUserBookedTokenRequest requestModel = new GetUserBookedTokenRequest();
            requestModel.setCommandType("get_user_booked_token");
            // The caller's list is placed in the request as the user detail id list without being
            // copied.
            requestModel.setUserDetailIdList(userBookedRequestList);
            String request = new Gson().toJson(requestModel);
            Call<String> call = ApiClient.getInstance().getApiService(request).getUserBookedToken(requestModel);
            AppLogger.log("GetUserBookedTokenRequest",new Gson().toJson(requestModel));
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("GetUserBookedTokenResponse",new Gson().toJson(response.body()));
                    GetUserBookedTokenResponse responseModel = new GetUserBookedTokenResponse();
                    responseModel = new Gson().fromJson(response.body(), GetUserBookedTokenResponse.class);
                    boolean result = ResponseValidator.getInstance().isValidResponse(response, response.body());
                    if (result == true) {
                        // A validated response is either a token list or a server error. The error
                        // case alerts with the server's message and never reaches the view.
                        if (responseModel.isError() == false) {
                            ArrayList<UserBookedTokenModel> userBookedTokenModelArrayList = new ArrayList<UserBookedTokenModel>();
                            for (int i = 0; i < responseModel.getResult().getUserBookedToken().size(); i++) {
                               // Each element is cast to the booked-token entry type before its
                               // fields are read.
                               GetUserBookedTokenResponse.GetUserBookedTokenWrapper.GetUserBookedToken bookedToken = (GetUserBookedTokenResponse.GetUserBookedTokenWrapper.GetUserBookedToken) responseModel.getResult().getUserBookedToken().get(i);
                               // Fields are copied in the constructor's order: token id, assistant
                               // id, queue id, patient id, user detail id, location id, token
                               // number, username, doctor name, location, queue time, active flag
                               // and deleted flag. Unlike appointments, tokens are not filtered on
                               // the deleted flag here.
                               UserBookedTokenModel userBookedTokenModel = new UserBookedTokenModel(bookedToken.getTokenId(), bookedToken.getDoctorAssistantId(), bookedToken.getPatientQueueId(), bookedToken.getPatientId(), bookedToken.getUserDetailID(),bookedToken.getLocationId(),bookedToken.getTokenNo(),bookedToken.getUsername(),bookedToken.getDoctorName(),bookedToken.getLocation(),bookedToken.getQueueDateTime(),bookedToken.getActiveToken(),bookedToken.getIsDeleted());
                                userBookedTokenModelArrayList.add(userBookedTokenModel);
                            }
                            // The view gets every booked token in response order, including an
                            // empty list when none exist.
                            mView.onGetBookedTokenView(userBookedTokenModelArrayList);

                        } else {

                            // Server-side errors stop here, so the view keeps whatever booked
                            // tokens it showed before.
                            AlertHelper.getInstance().showError((Activity) mContext, responseModel.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A transport failure shows the generic network-error text rather than a
                    // server message.
                    AlertHelper.getInstance().showError((Activity) mContext, mContext.getResources().getString(R.string.alert_network_error));
                }
            });
        } else {
            AlertHelper.getInstance().showError((Activity) mContext, this.mContext.getResources().getString(R.string.alert_network_error));
        }


    }

    @Override
    public void getUserDoctorList(String userEmail, String userMobile) {
        if (NetworkUtils.isNetworkAvailable()) {
            GetUserDoctorsRequest requestModel = new GetUserDoctorsRequest();
            // The user's doctors are looked up by email and mobile number together.
            requestModel.setCommandType("get_user_doctor_list");
            requestModel.setEmail(userEmail);
            requestModel.setMobileNo(userMobile);
            String request = new Gson().toJson(requestModel);
            Call<String> call = ApiClient.getInstance().getApiService(request).getUserDoctorList(requestModel);
            AppLogger.log("Get User Doctor Request",new Gson().toJson(requestModel));


            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("Get User Doctor Response",new Gson().toJson(response.body()));
                    GetUserDoctorsResponse responseModel = new GetUserDoctorsResponse();
                    responseModel = new Gson().fromJson(response.body(), GetUserDoctorsResponse.class);
                    boolean result = ResponseValidator.getInstance().isValidResponse(response, response.body());

                    if (result == true) {
                        if (responseModel.isError() == false) {
                            ArrayList<UserDoctorListModel> userDoctorListModels = new ArrayList<UserDoctorListModel>();
                            // Each returned doctor becomes a UserDoctorListModel in response
                            // order, so an empty result still reaches the view as an empty list.
                            for (int i = 0; i < responseModel.getResult().getUserDoctorList().size(); i++) {
                                GetUserDoctorsResponse.UsersDoctorsWrapper.GetUserDoctors userDoctor = (GetUserDoctorsResponse.UsersDoctorsWrapper.GetUserDoctors) responseModel.getResult().getUserDoctorList().get(i);
                                // The third constructor argument, which search results fill from
                                // the doctor's email, is an empty string here because this
                                // response's entries are not read for an email.
                                UserDoctorListModel userDoctorListModel = new UserDoctorListModel(userDoctor.getDoctorAssistantId(), userDoctor.getDoctorName(), "", userDoctor.getLocation(), userDoctor.getSpecialization(), userDoctor.getMasterDoctorId());
                                userDoctorListModels.add(userDoctorListModel);

                            }
                            // The list goes to setDoctorNames, which is separate from the search
                            // callback, so the view can tell the user's own doctors apart from
                            // search hits.
                            mView.setDoctorNames(userDoctorListModels);

                        } else {
                            // When the server flags an error, its message is shown and the view is
                            // not called.
                            AlertHelper.getInstance().showError((Activity) mContext, responseModel.getMessage());

                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    AlertHelper.getInstance().showError((Activity) mContext, mContext.getResources().getString(R.string.alert_network_error));
                }
            });
        } else {
            AlertHelper.getInstance().showError((Activity) mContext, this.mContext.getResources().getString(R.string.alert_network_error));
        }
    }

    @Override
    public void searchDoctorByName(String searchText) {
        if (NetworkUtils.isNetworkAvailable()) {
            SearchDoctorRequest requestModel = new SearchDoctorRequest();
            requestModel.setCommandType("search_doctor_by_name");
            // The raw search text is sent unchanged, with no trimming or length check, under the
            // "search_doctor_by_name" command.
            requestModel.setSearchText(searchText);
            String request = new Gson().toJson(requestModel);
            Call<String> call = ApiClient.getInstance().getApiService(request).searchDoctorByName(requestModel);
            AppLogger.log("Search Doctor Request",new Gson().toJson(requestModel));


            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("Search Doctor Response",new Gson().toJson(response.body()));
                    SearchDoctorResponse responseModel = new SearchDoctorResponse();
                    responseModel = new Gson().fromJson(response.body(), SearchDoctorResponse.class);
                    boolean result = ResponseValidator.getInstance().isValidResponse(response, response.body());

                    // As in the other calls, a response rejected by the validator ends with no
                    // alert and no view update.
                    if (result == true) {
                        if (responseModel.isError() == false) {
                            ArrayList<UserDoctorListModel> userDoctorListModels = new ArrayList<UserDoctorListModel>();
                            for (int i = 0; i < responseModel.getResult().getUserDoctorList().size(); i++) {
                                SearchDoctorResponse.GetUserDoctorWrapper.UserDoctorList foundDoctor = (SearchDoctorResponse.GetUserDoctorWrapper.UserDoctorList) responseModel.getResult().getUserDoctorList().get(i);
                                // Search hits carry the doctor's email, unlike the user-doctor
                                // list, along with assistant id, name, location, specialization
                                // and master doctor id.
                                UserDoctorListModel userDoctorListModel = new UserDoctorListModel(foundDoctor.getDoctorAssistantId(), foundDoctor.getDoctorName(), foundDoctor.getEmail(), foundDoctor.getLocation(), foundDoctor.getSpecialization(), foundDoctor.getMasterDoctorId());
                                userDoctorListModels.add(userDoctorListModel);
                            }
                             // Results go to onSearchDoctorByname, even when the list is empty.
                             mView.onSearchDoctorByname(userDoctorListModels);

                        } else {

                            // A server-side error shows the response's message and leaves the
                            // previous search results in the view.
                            AlertHelper.getInstance().showError((Activity) mContext, responseModel.getMessage());
                        }

                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Offline and failed calls share the same network-error alert.
                    AlertHelper.getInstance().showError((Activity) mContext, mContext.getResources().getString(R.string.alert_network_error));
                }
            });
        } else {
            AlertHelper.getInstance().showError((Activity) mContext, this.mContext.getResources().getString(R.string.alert_network_error));
        }

    }
}

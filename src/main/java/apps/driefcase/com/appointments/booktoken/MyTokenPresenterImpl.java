/*
 * Fetches a user's booked tokens and one queue's in-process token from the server and passes them
 * to a MyTokenView. Each call first checks connectivity, then builds a request with a command
 * type. It sends the request through ApiClient asynchronously and parses the string body with
 * Gson. Server errors, transport failures and being offline all end in an alert shown on the
 * Context, which must therefore be an Activity.
 */
package apps.driefcase.com.appointments.booktoken;

import android.app.Activity;
import android.content.Context;

import apps.driefcase.com.R;
import apps.driefcase.com.appointments.booktoken.model.GetInProcessTokenRequest;
import apps.driefcase.com.appointments.booktoken.model.GetInProcessTokenResponse;
import apps.driefcase.com.appointments.booktoken.model.GetUserBookedRequestModel;
import apps.driefcase.com.appointments.booktoken.model.GetUserBookedTokenRequest;
import apps.driefcase.com.appointments.booktoken.model.GetUserBookedTokenResponse;
import apps.driefcase.com.appointments.booktoken.model.UserBookedTokenModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppLogger;
import unnamed.AlertHelper;
import unnamed.ApiClient;
import com.google.gson.Gson;
import unnamed.NetworkUtils;
import unnamed.ResponseValidator;

public class MyTokenPresenterImpl implements MyTokenPresenter {

    /**
     * Both are set once in the constructor; context is cast to Activity for every alert, so
     * passing a plain Context throws ClassCastException the first time an alert is shown.
     */
    MyTokenView mView;
    Context context;

    public MyTokenPresenterImpl(MyTokenView mView, Context mContext) {
        this.mView = mView;
        this.context = mContext;
    }

    @Override
    public void getUserBookedToken(ArrayList<GetUserBookedRequestModel> userDetailIdList) {

        if (NetworkUtils.isNetworkConnected()) {

            GetUserBookedTokenRequest request = new GetUserBookedTokenRequest();
            request.setCommandType("get_user_booked_token");
            request.setUserDetailIdList(userDetailIdList);

            // createRequest receives the request already serialized to JSON, while
            // getUserBookedToken receives the same request object.
            Call<String> apiCall = ApiClient.getInstance().createRequest(new Gson().toJson(request)).getUserBookedToken(request);
            AppLogger.log(GetUserBookedTokenRequest.class.getSimpleName(), new Gson().toJson(request));
            // The list starts empty on every call and is filled only inside onResponse, which runs
            // later on the enqueued callback.
            final ArrayList<UserBookedTokenModel> alMyTokens = new ArrayList<>();

            apiCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    AppLogger.log(GetUserBookedTokenResponse.class.getSimpleName(), new Gson().toJson(response.body()));
                    GetUserBookedTokenResponse resp = new GetUserBookedTokenResponse();
                    // The body is parsed before validation, so the response constructed on the
                    // previous line is always replaced by the Gson result.
                    resp = new Gson().fromJson(response.body(), GetUserBookedTokenResponse.class);

                    // If the validator rejects the response, nothing further happens here and the
                    // view is not called.
                    if (ResponseValidator.getInstance().isValid(response, response.body())) {
                        if (resp.isError()) {

                            AlertHelper.getInstance().showAlert((Activity) context, resp.getMessage());
                        } else {

                            // Each entry is copied field by field into a new model, so the list
                            // keeps the order in which the server sent the entries.
                            for (int i = 0; i < resp.getResult().getUserBookedToken().size(); i++) {
                                UserBookedTokenModel model = new UserBookedTokenModel(resp.getResult().getUserBookedToken().get(i).getTokenId(), resp.getResult().getUserBookedToken().get(i).getDoctorAssistantId(),resp.getResult().getUserBookedToken().get(i).getPatientQueueId(),resp.getResult().getUserBookedToken().get(i).getPatientId(),resp.getResult().getUserBookedToken().get(i).getUserDetailID(), resp.getResult().getUserBookedToken().get(i).getLocationId(), resp.getResult().getUserBookedToken().get(i).getTokenNo(), resp.getResult().getUserBookedToken().get(i).getUsername(), resp.getResult().getUserBookedToken().get(i).getDoctorName(), resp.getResult().getUserBookedToken().get(i).getLocation(), resp.getResult().getUserBookedToken().get(i).getQueueDateTime(), resp.getResult().getUserBookedToken().get(i).getActiveToken(), resp.getResult().getUserBookedToken().get(i).getIsDeleted());
                                alMyTokens.add(model);
                            }

                            // With no booked tokens the view is not called at all, so the screen
                            // keeps whatever it last showed.
                            if (alMyTokens.size() > 0) {
                                mView.onGetBookedTokenView(alMyTokens);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A transport failure shows the same network-error alert as being offline, so
                    // the user cannot tell the two apart.
                    AlertHelper.getInstance().showAlert((Activity) context, context.getResources().getString(R.string.alert_network_error));
                }
            });
        } else {
            AlertHelper.getInstance().showAlert((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    @Override
    public void getCurrentToken(String doctorId, String locationId, String tokenId, String appointmentId) {

        if (NetworkUtils.isNetworkConnected()) {

            GetInProcessTokenRequest inProcessTokenRequest = new GetInProcessTokenRequest();
            inProcessTokenRequest.setCommandType("get_inprocess_tokenno");
            inProcessTokenRequest.setDoctorAssistantID(doctorId);
            inProcessTokenRequest.setLocationId(locationId);
            inProcessTokenRequest.setTokenId(tokenId);
            inProcessTokenRequest.setTimeSlotId(appointmentId);

            Call<String> apiCall = ApiClient.getInstance().createRequest(new Gson().toJson(inProcessTokenRequest)).getInProcessToken(inProcessTokenRequest);
            AppLogger.log(GetInProcessTokenRequest.class.getSimpleName(), new Gson().toJson(inProcessTokenRequest));

            apiCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    AppLogger.log(GetInProcessTokenResponse.class.getSimpleName(), new Gson().toJson(response.body()));
                    GetInProcessTokenResponse getInProcessTokenResponse = new GetInProcessTokenResponse();
                    getInProcessTokenResponse = new Gson().fromJson(response.body(), GetInProcessTokenResponse.class);

                    if (ResponseValidator.getInstance().isValid(response, response.body())) {
                        if (getInProcessTokenResponse.isError()) {

                            AlertHelper.getInstance().showAlert((Activity) context, getInProcessTokenResponse.getMessage());
                        } else {

                            // The view receives the current token number, the deleted flag and the
                            // token id as returned, so it can match the reply to the token it
                            // asked about.
                            mView.onGetTokenResponse(getInProcessTokenResponse.getResult().getToken(), getInProcessTokenResponse.getResult().getIsTokenDeleted(), getInProcessTokenResponse.getResult().getTokenId());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                    AlertHelper.getInstance().showAlert((Activity) context, context.getResources().getString(R.string.alert_network_error));
                }
            });
        }else {
            AlertHelper.getInstance().showAlert((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }
}

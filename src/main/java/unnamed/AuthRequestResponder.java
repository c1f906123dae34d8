/*
 * Answers one pending authorization request by approving, denying or revoking it. Each
 * AuthRequestActionListener action first refreshes a token through AuthTokenManager, and only in
 * that callback calls the matching request method with the new token. The three request methods
 * share one shape: check the network, show the loader, look up an access token for the current API
 * endpoint, send the call through CmApiFactory, and on an answer hide the loader and either toast
 * the server's error or call request.sendResponse(). Every toast casts the context to Activity, so
 * the context must be one.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.AuthApprovalResponse;
import apps.driefcase.com.model.AuthRequestModel;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.UserAuthRequestDetail;

import java.util.Hashtable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthRequestResponder implements AuthRequestActionListener {

    /**
     * Used for toasts and string resources, and cast to Activity for each toast.
     */
    Context context;

    /**
     * Notified through sendResponse() only after a successful answer whose body carries no error
     * object.
     */
    UserAuthRequestDetail request;

    public AuthRequestResponder(Context context, UserAuthRequestDetail request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public void onDeny(String requestId) {

        // The deny call is sent only from this callback, once the refresh answers; the refreshed
        // token becomes the authToken argument.
        new AuthTokenManager(context, new AuthCallback() {
            @Override
            public void onTokenReceived(String authToken, int responseCode, String message) {
                denyRequest(authToken, requestId);
            }
        }).refreshToken();
    }

    @Override
    public void onRevoke(String requestId) {

        // Same token-first order as onDeny, ending in revokeRequest.
        new AuthTokenManager(context, new AuthCallback() {
            @Override
            public void onTokenReceived(String authToken, int responseCode, String message) {
                revokeRequest(authToken, requestId);
            }
        }).refreshToken();
    }

    @Override
    public void onApprove(String requestId) {

        // Same token-first order as onDeny, ending in approveRequest.
        new AuthTokenManager(context, new AuthCallback() {
            @Override
            public void onTokenReceived(String authToken, int responseCode, String message) {
                approveRequest(authToken, requestId);
            }
        }).refreshToken();
    }

    /**
     * Sends the approval for requestId with authToken. Without a network it only shows the
     * network-error toast; with one, the loader stays up until onResponse or onFailure dismisses
     * it.
     */
    public void approveRequest(String authToken, String requestId) {
        if (NetworkUtils.isNetworkAvailable()) {
            LoaderManager.getInstance().show();
            // Stays empty when the map has no entry for the endpoint, and is then passed to the
            // call as the empty string.
            String name = "";
                // The trimmed endpoint is the key into the pending-request map; a matching entry
                // supplies its access token as name.
                String homeAddress = DriefCaseApplication.getApiEndpoint().trim();
                Hashtable<String, CheckUserLoginStatusResponse> authKeys = DriefCaseApplication.getPendingRequestMap();
                if(authKeys.get(homeAddress)!=null) {
                    name = authKeys.get(homeAddress).getAccessToken();
                }

            AuthRequestModel authRequestModel = new AuthRequestModel();
            AppUtils.logMessage("ConsentRequestDetailApiImpl", "approveAuthRequest Req: " + new Gson().toJson(authRequestModel));
            // Passed to the call as its deviceId argument.
            String deviceId = AppUtils.buildLogStreamName();
            // The request model is serialized for getApiService and also passed to the call
            // itself.
            Call<String> call = CmApiFactory.getInstance("").getApiService(new Gson().toJson(authRequestModel)).approveAuthorizationRequest(authToken, deviceId, name, requestId, authRequestModel);
            // enqueue runs the call asynchronously; its outcome arrives only through the callback
            // below.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    DateUtils.formatNow("HH:mm:ss");
                    AppUtils.logMessage("ConsentRequestDetailApiImpl", "approveAuthRequest Reps: response.code(): " + response.code());
                    AppUtils.logMessage("ConsentRequestDetailApiImpl", "approveAuthRequest Reps: response.body(): " + response.body());

                    // Dismissed before the status check, so the loader closes on error answers as
                    // well as on success.
                    LoaderManager.getInstance().dismiss();
                    // A non-2xx status ends here, with no toast and no sendResponse.
                    if (response.isSuccessful()) {
                        AuthApprovalResponse approvalResponse = new AuthApprovalResponse();
                        // The string body is parsed as JSON; an error object in it overrides the
                        // 2xx status, showing its message and skipping sendResponse.
                        approvalResponse = new Gson().fromJson(response.body(), AuthApprovalResponse.class);
                        AppUtils.logMessage("ConsentRequestDetailApiImpl", "approveAuthRequest Resp: " + new Gson().toJson(approvalResponse));
                        // A null parse result, as from an empty body, falls through to
                        // sendResponse.
                        if (approvalResponse != null && approvalResponse.getError() != null) {
                            ToastHelper.getInstance().show((Activity) context, approvalResponse.getError().getMessage());
                            return;
                        }

                        request.sendResponse();
                    }
                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    AppUtils.logMessage("ConsentRequestDetailApiImpl", "approveAuthRequest onFailure: " + t.getMessage());
                    LoaderManager.getInstance().dismiss();
                    ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
                }
            });

        } else {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }

    }

    /**
     * Same flow as approveRequest, calling denyAuthorizationRequest instead.
     */
    public void denyRequest(String authToken, String requestId) {
        if (NetworkUtils.isNetworkAvailable()) {
            LoaderManager.getInstance().show();
            String name = "";
                String homeAddress = DriefCaseApplication.getApiEndpoint().trim();
                Hashtable<String, CheckUserLoginStatusResponse> authKeys = DriefCaseApplication.getPendingRequestMap();
                if(authKeys.get(homeAddress)!=null) {
                    name = authKeys.get(homeAddress).getAccessToken();
                }

            AuthRequestModel authRequestModel = new AuthRequestModel();
            AppUtils.logMessage("ConsentRequestDetailApiImpl", "denyAuthRequest Req: " + new Gson().toJson(authRequestModel));
            String deviceId = AppUtils.buildLogStreamName();
            Call<String> call = CmApiFactory.getInstance("").getApiService(new Gson().toJson(authRequestModel)).denyAuthorizationRequest(authToken, deviceId, name, requestId, authRequestModel);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    DateUtils.formatNow("HH:mm:ss");
                    AppUtils.logMessage("ConsentRequestDetailApiImpl", "denyAuthRequest Reps: response.code(): " + response.code());
                    AppUtils.logMessage("ConsentRequestDetailApiImpl", "denyAuthRequest Reps: response.body(): " + response.body());

                    LoaderManager.getInstance().dismiss();
                    if (response.isSuccessful()) {
                        AuthApprovalResponse approvalResponse = new AuthApprovalResponse();
                        approvalResponse = new Gson().fromJson(response.body(), AuthApprovalResponse.class);
                        AppUtils.logMessage("ConsentRequestDetailApiImpl", "denyAuthRequest Resp: " + new Gson().toJson(approvalResponse));
                        if (approvalResponse != null && approvalResponse.getError() != null) {
                            ToastHelper.getInstance().show((Activity) context, approvalResponse.getError().getMessage());
                            return;
                        }

                        // Reached only on a 2xx answer without an error object.
                        request.sendResponse();
                    }
                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    AppUtils.logMessage("ConsentRequestDetailApiImpl", "denyAuthRequest onFailure: " + t.getMessage());
                    LoaderManager.getInstance().dismiss();
                    ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
                }
            });

        } else {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Same flow as approveRequest, except revokeAuthorizationRequest takes no model argument; the
     * model is still serialized for getApiService.
     */
    public void revokeRequest(String authToken, String requestId) {
        if (NetworkUtils.isNetworkAvailable()) {
            LoaderManager.getInstance().show();
            String name = "";
                String homeAddress = DriefCaseApplication.getApiEndpoint().trim();
                Hashtable<String, CheckUserLoginStatusResponse> authKeys = DriefCaseApplication.getPendingRequestMap();
                if(authKeys.get(homeAddress)!=null) {
                    name = authKeys.get(homeAddress).getAccessToken();
                }

            AuthRequestModel authRequestModel = new AuthRequestModel();
            AppUtils.logMessage("ConsentRequestDetailApiImpl", "revokeAuthRequest Req: " + new Gson().toJson(authRequestModel));
            String deviceId = AppUtils.buildLogStreamName();
            Call<String> call = CmApiFactory.getInstance("").getApiService(new Gson().toJson(authRequestModel)).revokeAuthorizationRequest(authToken, deviceId, name, requestId);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    DateUtils.formatNow("HH:mm:ss");
                    AppUtils.logMessage("ConsentRequestDetailApiImpl", "revokeAuthRequest Reps: response.code(): " + response.code());
                    AppUtils.logMessage("ConsentRequestDetailApiImpl", "revokeAuthRequest Reps: response.body(): " + response.body());

                    LoaderManager.getInstance().dismiss();
                    if (response.isSuccessful()) {
                        AuthApprovalResponse approvalResponse = new AuthApprovalResponse();
                        approvalResponse = new Gson().fromJson(response.body(), AuthApprovalResponse.class);
                        AppUtils.logMessage("ConsentRequestDetailApiImpl", "revokeAuthRequest Resp: " + new Gson().toJson(approvalResponse));
                        if (approvalResponse != null && approvalResponse.getError() != null) {
                            ToastHelper.getInstance().show((Activity) context, approvalResponse.getError().getMessage());
                            return;
                        }

                        // Reached only on a 2xx answer without an error object.
                        request.sendResponse();
                    }
                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    AppUtils.logMessage("ConsentRequestDetailApiImpl", "revokeAuthRequest onFailure: " + t.getMessage());
                    LoaderManager.getInstance().dismiss();
                    ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
                }
            });

        } else {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

}

/*
 * Runs three network actions for a subscription request view: loading a patient's linked health
 * data providers, approving a request and denying one. approve and deny first refresh an access
 * token through AuthTokenManager, whose callback hands the token to sendApproveRequest or
 * sendDenyRequest, while loadHealthDataProviders uses the cached token instead. Each path reads
 * shared application state: the current API endpoint, whose trimmed value keys the pending-request
 * map of login responses, and, for approve and deny, the app user id. Calls are enqueued with
 * Retrofit; the shared LoaderManager spinner is shown before a call and hidden in its callbacks,
 * errors become toasts, and results go back through LockerRequestView.showProviders or
 * onRequestSubmitted.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.HiTypeModel;
import apps.driefcase.com.model.LockerApprovalSubscriptionRequest;
import apps.driefcase.com.model.PatientHealthDataProviderModel;
import apps.driefcase.com.model.PatientLinkRequest;
import apps.driefcase.com.model.PatientLinkResponse;
import apps.driefcase.com.model.SubscriptionApprovalResponse;
import apps.driefcase.com.model.SubscriptionDenyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscriptionPresenterImpl implements SubscriptionPresenter {

    /**
     * Used for string resources and cast to Activity for every toast, so it has to be an Activity
     * or each toast call throws ClassCastException.
     */
    Context context;
    /**
     * The view that receives the provider list or the submission notice; it is never told about
     * failures, which reach the user only as toasts.
     */
    LockerRequestView callback;

    public SubscriptionPresenterImpl(Context context,LockerRequestView callback) {
        this.context=context;
        this.callback=callback;
    }

    /**
     * refreshToken completes asynchronously, so approve returns at once and the approval goes out
     * only when onTokenReceived fires; errorCode and errorMessage are not inspected, and the token
     * is passed on as given.
     */
    @Override
    public void approve(LockerApprovalSubscriptionRequest request,String subscriptionRequestIdNew) {
        // Fetch a fresh access token first, then send the approval with it
        final AuthTokenManager tokenManager = new AuthTokenManager(context, new AuthCallback() {
            @Override
            public void onTokenReceived(String access_token, int errorCode, String errorMessage) {
                sendApproveRequest(access_token,request,subscriptionRequestIdNew);
            }
        });
        tokenManager.refreshToken();
    }

    /**
     * Same token-then-send sequence as approve; the caller supplies only the request id, and
     * sendDenyRequest builds the body itself.
     */
    @Override
    public void deny(String subscriptionRequestIdNew) {
        // Fetch a fresh access token first, then send the denial with it
        final AuthTokenManager tokenManager = new AuthTokenManager(context, new AuthCallback() {
            @Override
            public void onTokenReceived(String access_token, int errorCode, String errorMessage) {
                sendDenyRequest(access_token,subscriptionRequestIdNew);
            }
        });
        tokenManager.refreshToken();
    }

    /**
     * With no network a toast is shown. With a network but no pending-request entry for the
     * endpoint, the method does nothing: no loader, no toast, no callback.
     */
    @Override
    public void loadHealthDataProviders(String patientId) {
        if(NetworkUtils.isNetworkAvailable()){

            String appEndPoint= DriefCaseApplication.getApiEndpoint();
            Hashtable<String, CheckUserLoginStatusResponse> pendingRequestMap=DriefCaseApplication.getPendingRequestMap();
            // The trimmed endpoint is the map key here and in both send methods, so stray
            // whitespace around the endpoint still finds the same entry.
            if(pendingRequestMap.get(appEndPoint.trim())!=null) {
                LoaderManager.getInstance().show();
                String accessToken=pendingRequestMap.get(appEndPoint.trim()).getAccessToken();
                PatientLinkRequest request = new PatientLinkRequest();
                // The cached token goes out twice: prefixed with Bearer inside the request body,
                // and raw as an argument to createPatientLink.
                request.setXAUTHTOKEN("Bearer " + accessToken);
                AppUtils.logMessage("UserSubscriptionRequestDetailImpl", "getHealthDataProviders Req: /patients/links");
                String requestId = AppUtils.buildLogStreamName();
                HealthApi cmApiInterface = CmApiFactory.create("")
                        .withBody(new Gson().toJson(request));
                Call<String> call = cmApiInterface.createPatientLink(patientId, requestId, accessToken, request);

                call.enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        DateUtils.formatNow("HH:mm:ss");
                        AppUtils.logMessage("UserSubscriptionRequestDetailImpl","getHealthDataProviders Reps: response.code(): " + response.code());
                        AppUtils.logMessage("UserSubscriptionRequestDetailImpl","getHealthDataProviders Reps: response.body(): " + response.body());
                        LoaderManager.getInstance().hide();
                        // A non-2xx reply only hides the loader; no toast is shown and
                        // showProviders is not called.
                        if (response.isSuccessful()) {
                            PatientLinkResponse fetchPatientLinksResponse = new PatientLinkResponse();
                            fetchPatientLinksResponse = new Gson().fromJson((String) response.body(), PatientLinkResponse.class);
                            AppUtils.logMessage("UserSubscriptionRequestDetailImpl", "getHealthDataProviders Resp: " + new Gson().toJson(fetchPatientLinksResponse));
                            // A server-reported error inside a successful reply is shown as a
                            // toast, and showProviders is skipped.
                            if (fetchPatientLinksResponse.getError() != null) {
                                ToastHelper.getInstance().show((Activity) context, fetchPatientLinksResponse.getError().getMessage());
                                return;
                            }
                            // Each link contributes its hip to the list and a fresh HiTypeModel
                            // keyed by the hip id to the map. For links with hips A, B, A, the
                            // list is [A, B, A] while the map holds two keys, with the later A
                            // replacing the first.
                            ArrayList healthDataProviderModelArrayList=new ArrayList<>();
                            HashMap uiStateMap=new HashMap<>();
                            for (int i = 0; i < fetchPatientLinksResponse.getPatient().getLinks().size(); i++) {
                                healthDataProviderModelArrayList.add(((PatientHealthDataProviderModel) fetchPatientLinksResponse.getPatient().getLinks().get(i)).getHip());
                                uiStateMap.put(((PatientHealthDataProviderModel) fetchPatientLinksResponse.getPatient().getLinks().get(i)).getHip().getId(),new HiTypeModel());
                            }
                            callback.showProviders(healthDataProviderModelArrayList,uiStateMap);
                        }
                    }
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // A transport failure shows the network error toast, the same text as
                        // having no network at all.
                        LoaderManager.getInstance().hide();
                        ToastHelper.getInstance().show((Activity) context,context.getResources().getString(R.string.alert_network_error));
                    }
                });
            }
        }else{
            ToastHelper.getInstance().show((Activity) context,context.getResources().getString(R.string.alert_network_error));
        }
    }


    /**
     * Called from approve's token callback with the freshly refreshed token. Without a network it
     * returns silently, with neither loader nor toast, unlike loadHealthDataProviders.
     */
    public void sendApproveRequest(String accessToken,LockerApprovalSubscriptionRequest approveRequest,String subscriptionRequestId){
        if(NetworkUtils.isNetworkAvailable()){
            LoaderManager.getInstance().show();
            String userId=DriefCaseApplication.getAppUserId();
            String appEndpoint=DriefCaseApplication.getApiEndpoint();
            Hashtable<String,CheckUserLoginStatusResponse> pendingRequestMap=DriefCaseApplication.getPendingRequestMap();
            // Unlike loadHealthDataProviders, a missing pending-request entry does not stop the
            // call; the cached token is then sent as an empty string.
            String accessTokenOld="";
            if(pendingRequestMap.get(appEndpoint.trim())!=null) {
                accessTokenOld= pendingRequestMap.get(appEndpoint.trim()).getAccessToken();
            }

            AppUtils.logMessage("UserSubscriptionRequestDetailImpl","approveSubscriptionRequest subscriptionRequestId: " + subscriptionRequestId);
            AppUtils.logMessage("UserSubscriptionRequestDetailImpl","approveSubscriptionRequest Req: " + new Gson().toJson(approveRequest));

            String requestId = AppUtils.buildLogStreamName();
            HealthApi cmApiInterface = CmApiFactory.create("")
                            .withBody(new Gson().toJson(approveRequest));
            // Both tokens travel together: the refreshed one first and the cached one as
            // accessTokenOld, along with the user id and the endpoint.
            Call<String> call = cmApiInterface.approveSubscriptionRequest(accessToken,requestId,accessTokenOld,subscriptionRequestId,userId,appEndpoint,approveRequest);

            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    // Exceptions from parsing, logging or the view callback are caught here,
                    // printed and shown to the user.
                    try {
                        // The loader is hidden before parsing, so it is cleared even when a later
                        // step throws into the catch.
                        LoaderManager.getInstance().hide();
                        AppUtils.logMessage("UserSubscriptionRequestDetailImpl","approveSubscriptionRequest Reps: response.code(): " + response.code());
                        AppUtils.logMessage("UserSubscriptionRequestDetailImpl","approveSubscriptionRequest Reps: response.body(): " + response.body());
                        SubscriptionApprovalResponse approvalResponse=new SubscriptionApprovalResponse();
                        // Non-2xx replies reach this line too: body() is then null, Gson returns
                        // null for null input, and the getError call below throws
                        // NullPointerException, ending in the generic response toast.
                        approvalResponse = new Gson().fromJson((String) response.body(), SubscriptionApprovalResponse.class);
                        AppUtils.logMessage("UserSubscriptionRequestDetailImpl", "approveSubscriptionRequest Resp: " + new Gson().toJson(approvalResponse));

                        if (approvalResponse.getError() != null) {
                            ToastHelper.getInstance().show((Activity) context, approvalResponse.getError().getMessage());
                            return;
                        }
                        // Success carries no data to the view; all three arguments are empty
                        // strings.
                        callback.onRequestSubmitted("","","");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong_in_response));
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    LoaderManager.getInstance().hide();
                    ToastHelper.getInstance().show((Activity) context,context.getResources().getString(R.string.alert_network_error));
                }
            });
        }
    }

    /**
     * Same structure and silent no-network behaviour as sendApproveRequest; the body is a
     * default-constructed SubscriptionDenyRequest with nothing set here.
     */
    public void sendDenyRequest(String accessToken,String subscriptionRequestId){
        if(NetworkUtils.isNetworkAvailable()){
            LoaderManager.getInstance().show();
            String userId=DriefCaseApplication.getAppUserId();
            String appEndpoint=DriefCaseApplication.getApiEndpoint();
            Hashtable<String,CheckUserLoginStatusResponse> pendingRequestMap=DriefCaseApplication.getPendingRequestMap();
            String accessTokenOld="";
            if(pendingRequestMap.get(appEndpoint.trim())!=null) {
                accessTokenOld= pendingRequestMap.get(appEndpoint.trim()).getAccessToken();
            }
            SubscriptionDenyRequest denyRequest=new SubscriptionDenyRequest();
            AppUtils.logMessage("UserSubscriptionRequestDetailImpl","denySubscriptionRequest Req: " + new Gson().toJson(denyRequest));
            String requestId = AppUtils.buildLogStreamName();
            HealthApi cmApiInterface = CmApiFactory.create("")
                    .withBody(new Gson().toJson(denyRequest));
            Call<String> call = cmApiInterface.denySubscriptionRequest(accessToken,requestId,accessTokenOld,subscriptionRequestId,userId,appEndpoint,denyRequest);

            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    try {

                        LoaderManager.getInstance().hide();
                        AppUtils.logMessage("UserSubscriptionRequestDetailImpl","denySubscriptionRequest Reps: response.code(): " + response.code());
                        AppUtils.logMessage("UserSubscriptionRequestDetailImpl","denySubscriptionRequest Reps: response.body(): " + response.body());
                        SubscriptionApprovalResponse approvalResponse=new SubscriptionApprovalResponse();
                        // The deny reply is read with the same SubscriptionApprovalResponse type
                        // as an approval, so both paths share the error check below.
                        approvalResponse = new Gson().fromJson((String) response.body(), SubscriptionApprovalResponse.class);
                        AppUtils.logMessage("UserSubscriptionRequestDetailImpl", "denySubscriptionRequest Resp: " + new Gson().toJson(approvalResponse));

                        if (approvalResponse.getError() != null) {
                            ToastHelper.getInstance().show((Activity) context, approvalResponse.getError().getMessage());
                            return;
                        }
                        // Empty strings again, so the view cannot tell an approval from a denial
                        // through this call.
                        callback.onRequestSubmitted("","","");

                    } catch (Exception e) {
                        e.printStackTrace();
                        // As in the approve path, a failure here is also shown to the user.
                        ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong_in_response));
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    LoaderManager.getInstance().hide();
                    ToastHelper.getInstance().show((Activity) context,context.getResources().getString(R.string.alert_network_error));
                }
            });
        }
    }
}

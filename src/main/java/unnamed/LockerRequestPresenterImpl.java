/*
 * Runs the two network calls of the locker setup flow and hands their results to the
 * LockerRequestView. fetchPatientDetails, which submitAccess also uses, posts a patient-link
 * request carrying the stored ABHA token. It turns each returned link into a provider entry, plus
 * an empty HiTypeModel keyed by that provider's id, for view.showProviders. approveRequest posts
 * the approval with the token, app user id and endpoint, then passes the three ids from the reply
 * to view.onRequestSubmitted. Both methods check the network first, show LoaderManager's loader
 * while the call runs, hide it on every reply or failure, and report errors as toasts.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.HiTypeModel;
import apps.driefcase.com.model.HipId;
import apps.driefcase.com.model.LockerApproveReponse;
import apps.driefcase.com.model.LockerApproveRequest;
import apps.driefcase.com.model.PatientHealthDataProviderModel;
import apps.driefcase.com.model.PatientLinkRequest;
import apps.driefcase.com.model.PatientLinkResponse;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter of the locker setup screens. The providers come from the patient's links
 * (/patients/links), the approval goes to /locker/requests/approve with the ABHA token stored for
 * the current address; results reach the LockerRequestView.
 */
public class LockerRequestPresenterImpl implements LockerRequestPresenter {

    /**
     * Every toast casts this to Activity, so the presenter must be built with an Activity context.
     */
    Context context;
    LockerRequestView view;

    public LockerRequestPresenterImpl(Context context, LockerRequestView view) {
        this.context = context;
        this.view = view;
    }

    private String abhaToken() {
        // The pending-request map is keyed by the trimmed API endpoint, and the value stored there
        // is read as the login-status reply. When no entry exists, an empty string is returned
        // instead of null, so callers can concatenate it without a null check.
        CheckUserLoginStatusResponse stored = (CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(DriefCaseApplication.getApiEndpoint().trim());
        return stored != null ? stored.getAccessToken() : "";
    }

    @Override
    public void fetchPatientDetails(String accessToken, String patientId) {
        // Without a network the method returns before the loader is shown, and the view receives
        // no callback at all.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.getInstance().show((Activity) context, context.getString(R.string.alert_network_error));
            return;
        }
        String abhaToken = abhaToken();
        PatientLinkRequest request = new PatientLinkRequest();
        // The token travels twice: with a Bearer prefix inside the request body's header field,
        // and without a prefix as its own argument to createPatientLink.
        request.setXAUTHTOKEN("Bearer " + abhaToken);
        LoaderManager.getInstance().show();
        // The request's JSON is handed to getService as well as being sent as the call body.
        Call<String> call = CmApiFactory.create("").getService(new Gson().toJson(request))
                .createPatientLink(accessToken, AppUtils.buildLogStreamName(), abhaToken, request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The loader is hidden before any check, so it goes away on every path through the
                // reply.
                LoaderManager.getInstance().hide();
                AppUtils.logMessage("LockerRequestPresenterImpl", "patients/links response.code(): " + response.code());
                // A non-2xx status or an empty body gets the generic toast, and the view is not
                // called.
                if (!response.isSuccessful() || response.body() == null) {
                    ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong));
                    return;
                }
                PatientLinkResponse links = new Gson().fromJson(response.body(), PatientLinkResponse.class);
                // An error object in the reply takes precedence over any data: its message is
                // shown and no providers are delivered.
                if (links.getError() != null) {
                    ToastHelper.getInstance().show((Activity) context, links.getError().getMessage());
                    return;
                }
                ArrayList<HipId> hips = new ArrayList<>();
                HashMap<String, HiTypeModel> hiTypes = new HashMap<>();
                // When the patient or its links are missing, an empty list and an empty map still
                // reach the view.
                if (links.getPatient() != null && links.getPatient().getLinks() != null) {
                    for (PatientHealthDataProviderModel link : links.getPatient().getLinks()) {
                        HipId hip = link.getHip();
                        hips.add(hip);
                        // The map is keyed by hip id, so a duplicate provider appears twice in the
                        // list but once in the map. For example, links for A, B, A give the list
                        // [A, B, A] and the map {A, B}.
                        hiTypes.put(hip.getId(), new HiTypeModel());
                    }
                }
                view.showProviders(hips, hiTypes);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LoaderManager.getInstance().hide();
                ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * The update screen lists the same providers to pick the access from.
     */
    @Override
    public void submitAccess(String accessToken, String patientId) {
        // The update screen lists providers in exactly the way the setup screen does, so this
        // repeats the same fetch with the same arguments.
        fetchPatientDetails(accessToken, patientId);
    }

    @Override
    public void approveRequest(String accessToken, LockerApproveRequest approveRequest) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.getInstance().show((Activity) context, context.getString(R.string.alert_network_error));
            return;
        }
        LoaderManager.getInstance().show();
        // Unlike the patient-link call, this one passes the token without a Bearer prefix,
        // together with the app user id and the untrimmed endpoint.
        Call<String> call = CmApiFactory.create("").getService(new Gson().toJson(approveRequest))
                .approveLockerRequest(accessToken, AppUtils.buildLogStreamName(), abhaToken(), DriefCaseApplication.getAppUserId(),
                        DriefCaseApplication.getApiEndpoint(), approveRequest);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                LoaderManager.getInstance().hide();
                AppUtils.logMessage("LockerRequestPresenterImpl", "locker/requests/approve response.code(): " + response.code());
                if (!response.isSuccessful() || response.body() == null) {
                    ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong));
                    return;
                }
                // The body is parsed as LockerApproveReponse, and an error in it is shown instead
                // of reaching the view.
                LockerApproveReponse approved = new Gson().fromJson(response.body(), LockerApproveReponse.class);
                if (approved.getError() != null) {
                    ToastHelper.getInstance().show((Activity) context, approved.getError().getMessage());
                    return;
                }
                // The three ids go in this order: subscription, authorization, auto-approval. They
                // map to the view's first, second and third parameters.
                view.onRequestSubmitted(approved.getSubscriptionId(), approved.getAuthorizationId(), approved.getAutoApprovalId());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LoaderManager.getInstance().hide();
                ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong));
            }
        });
    }
}

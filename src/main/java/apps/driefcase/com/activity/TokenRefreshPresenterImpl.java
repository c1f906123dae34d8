/*
 * Called with an app token and a key into DriefCaseApplication's pending-request map, whose
 * CheckUserLoginStatusResponse holds the ABHA access token. It posts a patient-link request
 * carrying that token. It then flattens the reply's links into a provider list plus two maps keyed
 * by provider id, and passes them to HipListCallback. No network, a failed HTTP reply, an error in
 * the body and a transport failure each end in a toast, with no callback.
 */
package apps.driefcase.com.activity;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.HipId;
import apps.driefcase.com.model.PatientCareContextsModel;
import apps.driefcase.com.model.PatientHealthDataProviderModel;
import apps.driefcase.com.model.PatientLinkRequest;
import apps.driefcase.com.model.PatientLinkResponse;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.CmApiFactory;
import unnamed.LoaderManager;
import unnamed.NetworkUtils;
import unnamed.ToastHelper;

/**
 * With the fresh app token, loads the providers linked to the current ABHA address
 * (/patients/links, with the ABHA token kept for the address) and hands them, their care contexts
 * and names to the HipListCallback.
 */
public class TokenRefreshPresenterImpl implements TokenRefreshPresenter {

    /**
     * The context must be an Activity, because every toast casts it to one.
     */
    Context context;
    HipListCallback callback;

    public TokenRefreshPresenterImpl(Context context, HipListCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void updateToken(String token, String userKey) {
        // Checked before the loader is shown, so this early return leaves nothing to hide.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.getInstance().show((Activity) context, context.getString(R.string.alert_network_error));
            return;
        }
        // The cast assumes the entry under userKey is a CheckUserLoginStatusResponse. A missing
        // entry sends an empty token, which turns the header into just "Bearer ".
        CheckUserLoginStatusResponse stored = (CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(userKey);
        String abhaToken = stored != null ? stored.getAccessToken() : "";
        PatientLinkRequest request = new PatientLinkRequest();
        request.setXAUTHTOKEN("Bearer " + abhaToken);
        // Both onResponse and onFailure hide the loader first, so every outcome dismisses it.
        LoaderManager.getInstance().show();
        // The request is also serialized to JSON and handed to the factory along with the log
        // stream name.
        Call<String> call = CmApiFactory.create("").getService(new Gson().toJson(request))
                .createPatientLink(token, AppUtils.buildLogStreamName(), abhaToken, request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                LoaderManager.getInstance().hide();
                // A non-2xx status or an empty body is treated the same way.
                if (!response.isSuccessful() || response.body() == null) {
                    ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong));
                    return;
                }
                PatientLinkResponse links = new Gson().fromJson(response.body(), PatientLinkResponse.class);
                // A server error in the body is shown as its message, and the links are not read.
                if (links.getError() != null) {
                    ToastHelper.getInstance().show((Activity) context, links.getError().getMessage());
                    return;
                }
                ArrayList<HipId> hipIds = new ArrayList<>();
                HashMap<String, ArrayList<PatientCareContextsModel>> hipContexts = new HashMap<>();
                HashMap<String, String> hipNames = new HashMap<>();
                // When the patient or its links are absent, an empty list and empty maps are still
                // delivered to the callback.
                if (links.getPatient() != null && links.getPatient().getLinks() != null) {
                    for (PatientHealthDataProviderModel link : links.getPatient().getLinks()) {
                        HipId hip = link.getHip();
                        // Every provider returned by the server is marked as allowed.
                        hip.setAllow(true);
                        hipIds.add(hip);
                        // Both maps are keyed by provider id, so a repeated id keeps only the last
                        // link's care contexts and name, while hipIds keeps every entry. For
                        // example, two links for H1 give a list of size 2 and maps of size 1.
                        hipContexts.put(hip.getId(), link.getCareContexts());
                        hipNames.put(hip.getId(), hip.getName());
                    }
                }
                callback.onHipListLoaded(hipIds, hipContexts, hipNames);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LoaderManager.getInstance().hide();
                ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong));
            }
        });
    }
}

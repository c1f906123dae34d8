/*
 * Loads one page of an ABHA address's incoming requests and hands the parsed UserConsentResponse
 * to a ConsentResultListener. The address's login response must already be in the application's
 * pending-request map, since its access token goes in the call. After AuthTokenManager supplies a
 * gateway token, the page is posted to PatientsRequestList, with its status also sent separately.
 * A good answer is cached in the application's cache map under the address before the listener
 * sees it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ConsentRequestList;
import apps.driefcase.com.model.UserConsentResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the incoming requests of an ABHA address from /PatientsRequestList with the ABHA token
 * cached for that address, keeps the answer in the application cache under the address and hands
 * it to the listener.
 */
public class ConsentRequestLoaderImpl implements ConsentRequestLoader {

    Context context;
    ConsentResultListener listener;

    public ConsentRequestLoaderImpl(Context context, ConsentResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void load(String abhaAddress, ConsentRequestList page) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.getInstance().show((Activity) context, context.getString(R.string.alert_network_error));
            return;
        }
        // Looked up by the trimmed address, so an address given with spaces around it finds the
        // entry stored without them.
        CheckUserLoginStatusResponse abhaToken = (CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(abhaAddress.trim());
        if (abhaToken == null) {
            // With no stored ABHA login for the address, the method returns without loader, toast
            // or listener call.
            return;
        }
        LoaderManager.getInstance().show();
        new AuthTokenManager(context, (token, statusCode, message) -> {
            Call<String> call = CmApiFactory.create("").getService(new Gson().toJson(page))
                    .getPatientsRequestList(token, AppUtils.buildLogStreamName(), abhaToken.getAccessToken(), page.getStatus(), page);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Hidden before any check, so no outcome leaves the loader showing.
                    LoaderManager.getInstance().hide();
                    AppUtils.logMessage("ConsentRequestLoaderImpl", "PatientsRequestList response.code(): " + response.code());
                    if (!response.isSuccessful() || response.body() == null) {
                        ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong));
                        return;
                    }
                    UserConsentResponse consents = new Gson().fromJson(response.body(), UserConsentResponse.class);
                    // A 2xx body can still hold an error object; then nothing is cached and the
                    // listener is not called.
                    if (consents.getError() != null) {
                        ToastHelper.getInstance().show((Activity) context, consents.getError().getMessage());
                        return;
                    }
                    // Keyed by the address as passed, not trimmed, unlike the lookup above.
                    DriefCaseApplication.getCacheMap().put(abhaAddress, consents);
                    listener.showConsentList(consents);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.getInstance().hide();
                    ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong));
                }
            });
        }).refreshToken();
    }
}

/*
 * Each consent PIN request follows the same order: check the network, show the loader, get an API
 * token from AuthTokenManager, then send the call with the current address's ABHA token. Replies
 * pass through failed or failure, which hide the loader. Only fetchPatientInfo and
 * verifyConsentPin use failed; createConsentPin checks its reply itself. A usable reply goes to
 * infoCallback or pinListener. A reply that carries an error object is shown as the server's
 * message and ends there.
 */
package apps.driefcase.com.activity;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.CreateConsentPinRequest;
import apps.driefcase.com.model.CreateConsentPinResponse;
import apps.driefcase.com.model.PatientInfoResponse;
import apps.driefcase.com.model.VerifyConsentPinRequest;
import apps.driefcase.com.model.VerifyConsentPinResponse;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.CmApiFactory;
import unnamed.LoaderManager;
import unnamed.NetworkUtils;
import unnamed.ToastHelper;

/**
 * The consent PIN calls of the current ABHA address (its ABHA token from the pending-request
 * map): /get/patientInfo to learn whether a PIN exists, /verify/consentPin and /create/consentPin.
 * A verified or created PIN is passed on to the screen; a refused one is shown as the server's
 * message.
 */
public class ConsentPresenterImpl implements ConsentPresenter {

    Context context;
    PatientInfoCallback infoCallback;
    ConsentPinListener pinListener;

    /**
     * The generic bound needs one view that implements both PatientInfoCallback and
     * ConsentPinListener. That same object is kept in both fields.
     */
    public <V extends PatientInfoCallback & ConsentPinListener> ConsentPresenterImpl(Context context, V view) {
        this.context = context;
        this.infoCallback = view;
        this.pinListener = view;
    }

    private String abhaToken() {
        // The entry is looked up under the trimmed API endpoint. When there is no entry, the empty
        // string is passed as the ABHA token and the request still goes out.
        CheckUserLoginStatusResponse stored = (CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(DriefCaseApplication.getApiEndpoint().trim());
        return stored != null ? stored.getAccessToken() : "";
    }

    /**
     * Callers return as soon as this is true, before the loader is shown. So when offline, the
     * toast is the only thing the user sees.
     */
    private boolean offline() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.getInstance().show((Activity) context, context.getString(R.string.alert_network_error));
            return true;
        }
        return false;
    }

    /**
     * The loader is hidden before the check, so it is cleared on success too. A non-2xx status or
     * a null body shows the generic text and stops the caller.
     */
    private boolean failed(Response<String> response) {
        LoaderManager.getInstance().hide();
        if (!response.isSuccessful() || response.body() == null) {
            ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong));
            return true;
        }
        return false;
    }

    private void failure() {
        LoaderManager.getInstance().hide();
        ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong));
    }

    @Override
    public void fetchPatientInfo() {
        if (offline()) {
            return;
        }
        LoaderManager.getInstance().show();
        // The lambda runs only once AuthTokenManager delivers an API token, and refreshToken
        // starts that. The status code and message it is given are not read.
        new AuthTokenManager(context, (token, statusCode, message) -> {
            CmApiFactory.create("").getService("").getPatientInfo(token, AppUtils.buildLogStreamName(), abhaToken()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (failed(response)) {
                        return;
                    }
                    PatientInfoResponse info = new Gson().fromJson(response.body(), PatientInfoResponse.class);
                    // An error object in the body counts as a refusal even on a 2xx reply. The
                    // server's own message is shown, and the view is not told.
                    if (info.getError() != null) {
                        ToastHelper.getInstance().show((Activity) context, info.getError().getMessage());
                        return;
                    }
                    infoCallback.setPatientInfo(info);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    failure();
                }
            });
        }).refreshToken();
    }

    @Override
    public void verifyConsentPin(String pin) {
        if (offline()) {
            return;
        }
        VerifyConsentPinRequest request = new VerifyConsentPinRequest();
        request.setPin(pin);
        // Each verify attempt gets a fresh random request id. The create request carries none.
        request.setRequestId(UUID.randomUUID().toString());
        LoaderManager.getInstance().show();
        new AuthTokenManager(context, (token, statusCode, message) -> {
            CmApiFactory.create("").getService(new Gson().toJson(request)).verifyConsentPin(token, AppUtils.buildLogStreamName(), abhaToken(), request).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (failed(response)) {
                        return;
                    }
                    VerifyConsentPinResponse verified = new Gson().fromJson(response.body(), VerifyConsentPinResponse.class);
                    if (verified.getError() != null) {
                        ToastHelper.getInstance().show((Activity) context, verified.getError().getMessage());
                        return;
                    }
                    // The listener receives the PIN the caller typed, not anything read from the
                    // response.
                    pinListener.onPinEntered(pin);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    failure();
                }
            });
        }).refreshToken();
    }

    @Override
    public void createConsentPin(String pin) {
        if (offline()) {
            return;
        }
        CreateConsentPinRequest request = new CreateConsentPinRequest();
        request.setPin(pin);
        LoaderManager.getInstance().show();
        new AuthTokenManager(context, (token, statusCode, message) -> {
            CmApiFactory.create("").getService(new Gson().toJson(request)).createConsentPin(token, AppUtils.buildLogStreamName(), abhaToken(), request).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // This reply is handled without failed. The body is parsed, when present,
                    // before the status is checked, so a server error message wins over the
                    // generic text. For example, a 400 whose body has an error object shows that
                    // message. A 400 without one shows something_went_wrong. A 2xx with a null
                    // body reaches onPinEntered.
                    LoaderManager.getInstance().hide();
                    CreateConsentPinResponse created = response.body() != null ? new Gson().fromJson(response.body(), CreateConsentPinResponse.class) : null;
                    if (created != null && created.getError() != null) {
                        ToastHelper.getInstance().show((Activity) context, created.getError().getMessage());
                        return;
                    }
                    if (!response.isSuccessful()) {
                        ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong));
                        return;
                    }
                    pinListener.onPinEntered(pin);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    failure();
                }
            });
        }).refreshToken();
    }
}

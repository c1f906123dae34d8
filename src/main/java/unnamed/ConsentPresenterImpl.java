/*
 * Runs the consent request screen's calls on the consent manager API and reports to a
 * ConsentRequestView. Each public call checks the network, shows the shared loader and gets a
 * gateway token from AuthTokenManager. It then reads the reply as a String and parses it with
 * Gson. A non-2xx status, a null body or an error field ends in a toast. submitConsent stores the
 * ABHA token that verifyPin and revoke later send, so it must run first. Revoking chains two
 * calls: the verified PIN yields a temporary token that revoke sends along with the same gateway
 * token.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.AuthApprovalResponse;
import apps.driefcase.com.model.ConsentArtefactResponse;
import apps.driefcase.com.model.RevokeConsentRequest;
import apps.driefcase.com.model.VerifyConsentPinRequest;
import apps.driefcase.com.model.VerifyConsentPinResponse;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads the consent artefacts of a request (/consent-request/consent-artefact) with the ABHA
 * token of the address, and revokes consents: the PIN is verified first (/verify/consentPin,
 * scope consent.revoke) and its temporary token authorises /user/consent/revoke.
 */
public class ConsentPresenterImpl implements ConsentPresenter {

    Context context;
    ConsentRequestView view;
    /**
     * Set only by submitConsent and read by verifyPin and revoke, so it always holds the value
     * last passed to submitConsent.
     */
    String abhaToken = "";

    public ConsentPresenterImpl(Context context, ConsentRequestView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Hides the loader on every response, then tells the caller whether to stop: true, with a
     * generic toast, for a non-2xx status or null body. A false result still leaves the parsed
     * body's error field to check.
     */
    private boolean failed(Response<String> response) {
        LoaderManager.getInstance().hide();
        if (!response.isSuccessful() || response.body() == null) {
            ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong));
            return true;
        }
        return false;
    }

    @Override
    public void submitConsent(String abhaToken, String consentRequestId) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.getInstance().show((Activity) context, context.getString(R.string.alert_network_error));
            return;
        }
        this.abhaToken = abhaToken;
        LoaderManager.getInstance().show();
        // The request is built inside the callback handed to AuthTokenManager, so it carries the
        // token that callback receives; statusCode and message are not read here.
        new AuthTokenManager(context, (token, statusCode, message) -> {
            Call<String> call = CmApiFactory.create("").getService("")
                    .getConsentArtefact(token, AppUtils.buildLogStreamName(), abhaToken, consentRequestId);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (failed(response)) {
                        return;
                    }
                    ConsentArtefactResponse artefacts = new Gson().fromJson(response.body(), ConsentArtefactResponse.class);
                    // A 2xx reply can still carry an error object; its message is shown and the
                    // view is not updated.
                    if (artefacts.getError() != null) {
                        ToastHelper.getInstance().show((Activity) context, artefacts.getError().getMessage());
                        return;
                    }
                    view.showConsentRequests(artefacts.getArtefactDetails());
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.getInstance().hide();
                    ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong));
                }
            });
        }).refreshToken();
    }

    @Override
    public void verifyPin(String pin, String[] consentIds) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.getInstance().show((Activity) context, context.getString(R.string.alert_network_error));
            return;
        }
        VerifyConsentPinRequest request = new VerifyConsentPinRequest();
        request.setPin(pin);
        // A fresh random id for each attempt, so a retried PIN check goes out as a new request.
        request.setRequestId(UUID.randomUUID().toString());
        request.setScope("consent.revoke");
        LoaderManager.getInstance().show();
        new AuthTokenManager(context, (token, statusCode, message) -> {
            Call<String> call = CmApiFactory.create("").getService(new Gson().toJson(request))
                    .verifyConsentPin(token, AppUtils.buildLogStreamName(), abhaToken, request);
            call.enqueue(new Callback<String>() {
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
                    // The view's progress is hidden before revoke shows the shared loader again
                    // for the second call.
                    view.hideProgressDialog();
                    // The gateway token from this call is reused rather than refreshed, and
                    // consentIds passes through untouched, e.g. a single id to revoke one consent.
                    revoke(token, verified.getTemporaryToken(), consentIds);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.getInstance().hide();
                    ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong));
                }
            });
        }).refreshToken();
    }

    /**
     * No network check or token refresh here; it runs only from verifyPin's success path. Its
     * headers are the gateway token, the stored ABHA token and the PIN's temporary token.
     */
    private void revoke(String token, String temporaryToken, String[] consentIds) {
        RevokeConsentRequest request = new RevokeConsentRequest();
        request.setConsents(consentIds);
        LoaderManager.getInstance().show();
        Call<String> call = CmApiFactory.create("").getService(new Gson().toJson(request))
                .revokeConsent(token, AppUtils.buildLogStreamName(), abhaToken, temporaryToken, request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (failed(response)) {
                    return;
                }
                AuthApprovalResponse revoked = new Gson().fromJson(response.body(), AuthApprovalResponse.class);
                if (revoked.getError() != null) {
                    ToastHelper.getInstance().show((Activity) context, revoked.getError().getMessage());
                    return;
                }
                // On success the view returns to its requests screen; failed has already hidden
                // the loader.
                view.openRequestsScreen();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LoaderManager.getInstance().hide();
                ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong));
            }
        });
    }
}

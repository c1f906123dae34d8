/*
 * Handles the reply to cm/v3/phr/profile/regenerateToken for an AbhaDetailsFragment. When
 * errorCode is 0 and responseData JSON has a "token", the token is stored in the application's
 * pending-request map under the fragment's abhaAddress and set as the fragment's xToken. The flow
 * then either refreshes the auth token and loads providers, or opens LinkProviderActivity,
 * depending on linkOtpFlow. A failed call, a non-2xx reply, a null or unparsable body, a non-zero
 * code, a missing token and an exception in the token step all fall back to startAbhaLinkOtpFor
 * with the same flag.
 */
package unnamed;

import com.google.gson.Gson;

import android.content.Intent;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.activity.LinkProviderActivity;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;

import java.net.SocketTimeoutException;
import java.util.Hashtable;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LinkProviderTokenCallback implements Callback {
    final AbhaDetailsFragment fragment;
    final String requestTag;
    final RegenerateAbhaTokenRequest request;
    final String requestCode;
    final String logTag;
    /**
     * Picks the success path and is forwarded unchanged to each startAbhaLinkOtpFor fallback.
     */
    final boolean linkOtpFlow;

    LinkProviderTokenCallback(AbhaDetailsFragment fragment, String requestTag, RegenerateAbhaTokenRequest request, String requestCode, String logTag, boolean linkOtpFlow) {
        this.fragment = fragment;
        this.requestTag = requestTag;
        this.request = request;
        this.requestCode = requestCode;
        this.logTag = logTag;
        this.linkOtpFlow = linkOtpFlow;
    }

    /**
     * errorCode and errorMessage are ignored; providers load with the freshly refreshed token, not
     * the regenerated one, for the fragment's address.
     */
    private void onProviderSelected(String token, int errorCode, String errorMessage) {
        AbhaDetailsFragment.getProviderManager(this.fragment).loadProviders(token, this.fragment.abhaAddress);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager loader;
        // Timeouts are logged with the request JSON; every failure then closes the loader and
        // falls back.
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", requestTag, "cm/v3/phr/profile/regenerateToken", new Gson().toJson(request), requestCode, "", "", ""), logTag);
        }
        loader = LoaderManager.getInstance();
        loader.dismiss();
        AbhaDetailsFragment.startAbhaLinkOtpFor(this.fragment, this.linkOtpFlow);
    }

    @Override
    public void onResponse(Call call, Response response) {
        String timestamp = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", requestTag, "cm/v3/phr/profile/regenerateToken", new Gson().toJson(request), requestCode, response.code() + "", "", timestamp), logTag);
        LoaderManager.getInstance().dismiss();
        if (!response.isSuccessful()) {
            AbhaDetailsFragment.startAbhaLinkOtpFor(this.fragment, this.linkOtpFlow);
            return;
        }
        AppUtils.logMessage("ProviderListFragment", "Regenerate abha token response code: " + response.code());
        if (response.body() == null) {
            AbhaDetailsFragment.startAbhaLinkOtpFor(this.fragment, this.linkOtpFlow);
            return;
        }
        new ErrorModel();
        ErrorModel errorModel;
        try {
            errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            errorModel = null;
        }
        // A null model covers both a parse exception and an empty body, for which Gson returns
        // null.
        if (errorModel == null || errorModel.getErrorCode() != 0) {
            AbhaDetailsFragment.startAbhaLinkOtpFor(this.fragment, this.linkOtpFlow);
            return;
        }
        try {
            // A responseData that is not JSON, or JSON without "token", also falls back.
            JSONObject tokenData = new JSONObject(errorModel.getResponseData());
            if (tokenData.has("token")) {
                String newToken = tokenData.getString("token");
                String dateTime = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                // Hashtable rejects a null key, so a null abhaAddress throws here and lands in the
                // catch, which falls back.
                Hashtable tokenMap = DriefCaseApplication.getPendingRequestMap();
                CheckUserLoginStatusResponse checkUserLoginStatusResponse = new CheckUserLoginStatusResponse();
                // The entry is stamped to the minute with the time the token arrived.
                checkUserLoginStatusResponse.setAccessTokenDtm(dateTime);
                checkUserLoginStatusResponse.setAccessToken(newToken);
                tokenMap.put(this.fragment.abhaAddress, checkUserLoginStatusResponse);
                AbhaDetailsFragment.setXToken(this.fragment, newToken);
                if (this.linkOtpFlow) {
                    new AuthTokenManager(this.fragment.context, (token, errorCode, errorMessage) -> onProviderSelected(token, errorCode, errorMessage)).refreshToken();
                } else {
                    this.fragment.startActivity(new Intent(this.fragment.context, LinkProviderActivity.class));
                }
            } else {
                AbhaDetailsFragment.startAbhaLinkOtpFor(this.fragment, this.linkOtpFlow);
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            AbhaDetailsFragment.startAbhaLinkOtpFor(this.fragment, this.linkOtpFlow);
        }
    }
}

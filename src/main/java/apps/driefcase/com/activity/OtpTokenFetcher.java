/*
 * Renewing an address's access token takes two chained calls. First the token service returns the
 * address's stored refresh token. Then, with an API token from AuthTokenManager, regenerate
 * exchanges it for a new access token. A successful exchange stores the token with its generation
 * time in the pending-request map under the ABHA address, then passes it to the callback. Any
 * failure along the way is only logged, and the callback is never called in that case.
 */
package apps.driefcase.com.activity;

import android.content.Context;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;

import com.google.gson.Gson;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AbhaTokenApi;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.CmApiFactory;
import unnamed.DateUtils;

/**
 * Renews the access token of an ABHA address whose stored one is out of date: the address's refresh
 * token (kept by the token service) is exchanged for a new token, which is stored as the address's
 * login status and handed to the callback. Without a refresh token the callback is not called.
 */
public class OtpTokenFetcher {

    private final Context context;
    private final OtpTokenCallback callback;

    public OtpTokenFetcher(Context context, OtpTokenCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void fetch(String healthId, String currentToken) {
        GetAbhaTokenRequest request = new GetAbhaTokenRequest();
        request.setABHAAddress(healthId);
        // This first call to the token service is made without an API token.
        AbhaTokenApi.getClient("").getService("").getAbhaToken(request).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject tokens = new JSONObject(response.body());
                    // A missing or empty refresh token ends the chain quietly, with no log and no
                    // callback.
                    if (tokens.has("ABHARefreshToken") && !tokens.getString("ABHARefreshToken").isEmpty()) {
                        String refreshToken = tokens.getString("ABHARefreshToken");
                        // The API token delivered by AuthTokenManager becomes authToken for the
                        // regenerate call.
                        new AuthTokenManager(context, (token, errorCode, errorMessage) -> regenerate(healthId, refreshToken, token)).refreshToken();
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("OtpTokenFetcher", "Error: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppUtils.logMessage("OtpTokenFetcher", "Error: " + t.getMessage());
            }
        });
    }

    private void regenerate(String healthId, String refreshToken, String authToken) {
        RegenerateAbhaTokenRequest request = new RegenerateAbhaTokenRequest();
        request.setRefreshToken(refreshToken);
        CmApiFactory.getClient("").getService("").regenerateAbhaToken(authToken, AppUtils.buildLogStreamName(), request).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                    // Only error code 0 continues. Any other code, or a null parse result, is
                    // dropped without a log.
                    if (errorModel != null && errorModel.getErrorCode() == 0) {
                        // If responseData has no "token" field, getString throws. The catch then
                        // logs it, and nothing is stored.
                        String token = new JSONObject(errorModel.getResponseData()).getString("token");
                        CheckUserLoginStatusResponse loginStatus = new CheckUserLoginStatusResponse();
                        loginStatus.setAccessToken(token);
                        // The generation time is kept to the minute in dd-MM-yyyy HH:mm form.
                        loginStatus.setAccessTokenDtm(DateUtils.formatNow("dd-MM-yyyy HH:mm"));
                        // The new entry replaces any earlier one for this address. It is stored
                        // before the callback runs, so the callback already finds it in the map.
                        DriefCaseApplication.getPendingRequestMap().put(healthId, loginStatus);
                        callback.onTokenReceived(token);
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("OtpTokenFetcher", "Error: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppUtils.logMessage("OtpTokenFetcher", "Error: " + t.getMessage());
            }
        });
    }
}

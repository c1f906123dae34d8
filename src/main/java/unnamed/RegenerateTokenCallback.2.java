package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;

import java.net.SocketTimeoutException;
import java.util.Hashtable;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the ABHA token regeneration. fetchProfile carries checkAbhaToken's fetchRunningToken:
 * true goes to requestRunningToken, false goes to fetchAbhaProfile.
 */
class RegenerateTokenCallback implements Callback {
    final TokenDetailsDialog owner;
    final String cacheKey;
    final RegenerateAbhaTokenRequest request;
    final String requestTime;
    final String dateKey;
    final String accessToken;
    final String address;
    final boolean fetchProfile;

    public void onFailure(Call call, Throwable throwable) {
        if (throwable instanceof SocketTimeoutException) {
            String timeoutLog = AppConstants.buildLogLine("Timeout", this.cacheKey, "cm/v3/phr/profile/regenerateToken", new Gson().toJson(this.request), this.requestTime, "", "", "");
            AppUtils.logIfEnabled(timeoutLog, this.dateKey);
        }
        LoaderManager.getInstance().hide();
    }

    public void onResponse(Call call, Response response) {
        String responseTime = DateUtils.formatNow("HH:mm:ss");
        String responseLog = AppConstants.buildLogLine("Success", this.cacheKey, "cm/v3/phr/profile/regenerateToken", new Gson().toJson(this.request), this.requestTime, String.valueOf(response.code()), "", responseTime);
        AppUtils.logIfEnabled(responseLog, this.dateKey);
        // The loader is hidden on every outcome, pairing with show() in regenerateAbhaToken.
        LoaderManager.getInstance().hide();
        if (response.isSuccessful()) {
            AppUtils.logMessage("DashboardFragment", "Regenerate abha token response received");
            if (response.body() != null) {
                ErrorModel errorModel = new ErrorModel();
                errorModel = (ErrorModel)new Gson().fromJson((String)response.body(), ErrorModel.class);
                // errorCode 0 means success, and responseData then holds JSON with the new token.
                if (errorModel.getErrorCode() == 0) {
                    try {
                        JSONObject responseObj = new JSONObject(errorModel.getResponseData());
                        if (responseObj.has("token")) {
                            String token = responseObj.getString("token");
                            String expTime = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                            Hashtable hashTable = DriefCaseApplication.getPendingRequestMap();
                            CheckUserLoginStatusResponse loginResponse = new CheckUserLoginStatusResponse();
                            loginResponse.setAccessTokenDtm(expTime);
                            loginResponse.setAccessToken(this.accessToken);
                            // The cached entry holds accessToken, the app token the regenerate
                            // call was sent with, keyed by address.
                            hashTable.put(this.address, loginResponse);
                            if (!this.fetchProfile) {
                                new AuthTokenManager(this.owner.context, (abhaNumber, requestCode, requestType) -> {
                                    // The regenerated ABHA token goes first and the refreshed
                                    // value second, matching fetchAbhaProfile's parameter order.
                                    this.owner.fetchAbhaProfile(token, abhaNumber);
                                }).refreshToken();
                            } else {
                                this.owner.requestRunningToken(this.accessToken);
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The argument order follows the call in regenerateAbhaToken: memberKey, request, send time,
     * log header (mobile_ddMM), app access token, ABHA address, fetchRunningToken.
     */
    RegenerateTokenCallback(TokenDetailsDialog tokenDetailsDialog, String string, RegenerateAbhaTokenRequest regenerateAbhaTokenRequest, String string2, String string3, String string4, String string5, boolean bl) {
        this.owner = tokenDetailsDialog;
        this.cacheKey = string;
        this.request = regenerateAbhaTokenRequest;
        this.requestTime = string2;
        this.dateKey = string3;
        this.accessToken = string4;
        this.address = string5;
        this.fetchProfile = bl;
    }
}

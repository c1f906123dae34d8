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
 * Handles the token regenerate reply and hides the loader on every outcome. A new token is cached
 * and loads consents. A failure, a non-zero error code or an empty body starts the OTP login.
 */
class RegenerateTokenCallback implements Callback {
    final UserConsentListFragment fragment;
    final String requestId;
    final RegenerateAbhaTokenRequest request;
    final String startTime;
    final String logStreamName;

    RegenerateTokenCallback(UserConsentListFragment fragment, String requestId, RegenerateAbhaTokenRequest request, String startTime, String logStreamName) {
        this.fragment = fragment;
        this.requestId = requestId;
        this.request = request;
        this.startTime = startTime;
        this.logStreamName = logStreamName;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", requestId, "cm/v3/phr/profile/regenerateToken", "", "", "", "", ""), logStreamName);
        }
        LoaderManager.getInstance().hide();
        fragment.startAbhaLogin();
    }

    @Override
    public void onResponse(Call call, Response response) {
        String date2 = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", requestId, "cm/v3/phr/profile/regenerateToken", "",
                startTime, String.valueOf(response.code()), "", date2), logStreamName);
        LoaderManager.getInstance().hide();
        if (response.isSuccessful()) {
            AppUtils.logMessage("ProviderListFragment", "Regenerate abha token response: " + response.code());
            if (response.body() != null) {
                ErrorModel errorModel = new ErrorModel();
                errorModel = (ErrorModel) new Gson().fromJson((String) response.body(), ErrorModel.class);
                // An errorCode of 0 marks success. responseData is a JSON string that carries the
                // new "token".
                if (errorModel.getErrorCode() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                        if (jsonObject.has("token")) {
                            String accessToken = jsonObject.getString("token");
                            String accessTokenDtm = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                            Hashtable getDataAllergy = DriefCaseApplication.getPendingRequestMap();
                            CheckUserLoginStatusResponse checkReponse = new CheckUserLoginStatusResponse();
                            checkReponse.setAccessTokenDtm(accessTokenDtm);
                            checkReponse.setAccessToken(accessToken);
                            // The key is fragment.healthId as it stands. onAccessTokenReceived2
                            // stores the token again under the lowercased id.
                            getDataAllergy.put(fragment.healthId, checkReponse);
                            fragment.onAccessTokenReceived2(accessToken);
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        fragment.startAbhaLogin();
                    }
                } else {
                    fragment.startAbhaLogin();
                }
            } else {
                fragment.startAbhaLogin();
            }
        } else {
            fragment.startAbhaLogin();
        }
    }
}

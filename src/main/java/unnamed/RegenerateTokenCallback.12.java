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

class RegenerateTokenCallback implements Callback<String> {
    private final ConsentRequestRepository repository;
    private final String requestId;
    private final RegenerateAbhaTokenRequest request;
    private final String requestedTime;
    private final String transactionId;
    private final String healthID;

    RegenerateTokenCallback(ConsentRequestRepository repository, String requestId, RegenerateAbhaTokenRequest request, String requestedTime, String transactionId, String healthID) {
        this.repository = repository;
        this.requestId = requestId;
        this.request = request;
        this.requestedTime = requestedTime;
        this.transactionId = transactionId;
        this.healthID = healthID;
    }

    private void onTokenRefreshed(String abhaToken, String newToken, int code, String refreshToken) {
        this.repository.fetchPatientLinks(newToken, abhaToken);
    }

    public void onFailure(Call<String> call, Throwable throwable) {
        if (throwable instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", this.requestId, "cm/v3/phr/profile/regenerateToken", (new Gson()).toJson(this.request), this.requestedTime, "", "", ""), this.transactionId);
        }

        LoaderManager.getInstance().dismiss();
        this.repository.startAbhaLogin(this.healthID);
    }

    public void onResponse(Call<String> call, Response<String> response) {
        String responseTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.requestId, "cm/v3/phr/profile/regenerateToken", (new Gson()).toJson(this.request), this.requestedTime, String.valueOf(response.code()), (String)response.body(), responseTime), this.transactionId);
        LoaderManager.getInstance().dismiss();
        if (response.isSuccessful()) {
            AppUtils.logMessage("ABDMUserProfileFragment", "Regenerate abha token response: " + (String)response.body());
            if (response.body() != null) {
                String body = (String)response.body();
                ErrorModel errorModel = new ErrorModel();
                errorModel = (ErrorModel)(new Gson()).fromJson(body, ErrorModel.class);
                String token;
                if (errorModel.getErrorCode() == 0) {
                    try {
                        JSONObject responseData = new JSONObject(errorModel.getResponseData());
                        if (responseData.has("token")) {
                            token = responseData.getString("token");
                            final String accessTokenDtm = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                            Hashtable pendingReqsMap = DriefCaseApplication.getPendingRequestMap();
                            CheckUserLoginStatusResponse loginStatus = new CheckUserLoginStatusResponse();
                            loginStatus.setAccessTokenDtm(accessTokenDtm);
                            loginStatus.setAccessToken(token);
                            pendingReqsMap.put(this.healthID, loginStatus);
                            AuthTokenManager authTokenManager = new AuthTokenManager(this.repository.context, (newToken, statuscode, message) -> {
                                onTokenRefreshed(token, newToken, statuscode, message);
                            });
                            authTokenManager.refreshToken();
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                        this.repository.startAbhaLogin(this.healthID);
                    }
                } else {
                    this.repository.startAbhaLogin(this.healthID);
                }

            } else {
                this.repository.startAbhaLogin(this.healthID);
            }
        } else {
            this.repository.startAbhaLogin(this.healthID);
        }
    }
}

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
 * Handles the regenerateToken response. Every failure except a missing "token" key ends in the OTP
 * login dialog.
 */
class RegenerateTokenCallback implements Callback{
    final AbhaTokenHandler handler;
    final String transactionId;
    final RegenerateAbhaTokenRequest request;
    final String startTime;
    final String logKey;
    final String userId;

    RegenerateTokenCallback(AbhaTokenHandler handler_, final String transactionId_, RegenerateAbhaTokenRequest refreshRequest_, final String requestTime_, final String logKey_, final String userId_) {
        handler = handler_;
        transactionId = transactionId_;
        request = refreshRequest_;
        startTime = requestTime_;
        logKey = logKey_;
        userId = userId_;
    }

    /**
     * Passes the AuthTokenManager value first and the token second, the same order the handler's
     * other link paths reach requestPatientLinks with.
     */
    private void fetchLinksAfterRefresh(String accessToken, String dateKey, int status, String logKey) {
        handler.requestPatientLinks(dateKey, accessToken);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine(
                    "Timeout", transactionId,
                    "cm/v3/phr/profile/regenerateToken",
                    new Gson().toJson(request),
                    startTime, "", "", ""), logKey);
        }
        // The loader is hidden before the login dialog opens.
        LoaderManager.getInstance().hide();
        handler.startAbhaLogin(userId);
    }

    @Override
    public void onResponse(Call call, Response response) {
        String logKey1 = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(AppConstants.buildLogLine(
                "Success", transactionId,
                "cm/v3/phr/profile/regenerateToken",
                new Gson().toJson(request),
                startTime, String.valueOf(response.code()),
                ((String) response.body()), logKey1), logKey);

        LoaderManager.getInstance().hide();
        if (response.isSuccessful()) {
            AppUtils.logMessage("ConsentRequestImpl",
                    "Regenerate abha token response: " + ((String) response.body()));

            if (response.body() != null) {
                ErrorModel error = new ErrorModel();
                error = (ErrorModel) new Gson().fromJson((String) response.body(),
                        ErrorModel.class);

                // Error code 0 means success. responseData is itself a JSON string and is parsed a
                // second time.
                if (error.getErrorCode() == 0) {
                    try {
                        JSONObject responseObj = new JSONObject(error.getResponseData());
                        // Without a "token" key nothing further happens: no cache update and no
                        // login.
                        if (responseObj.has("token")) {
                            String jsonToken = responseObj.getString("token");

                            // Cache the regenerated token with the time it was issued
                            String bothDate = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                            Hashtable<String, CheckUserLoginStatusResponse> hash =
                                    DriefCaseApplication.getPendingRequestMap();
                            CheckUserLoginStatusResponse obj =
                                    new CheckUserLoginStatusResponse();
                            obj.setAccessTokenDtm(bothDate);
                            obj.setAccessToken(jsonToken);
                            // Replaces any earlier entry for this user.
                            hash.put(userId, obj);
                            new AuthTokenManager(this.handler.context, (dateKey, status, logKey2) -> fetchLinksAfterRefresh(jsonToken, dateKey, status, logKey2)).refreshToken();
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        this.handler.startAbhaLogin(userId);
                    }

                } else {
                    this.handler.startAbhaLogin(userId);
                }
            } else {
                this.handler.startAbhaLogin(userId);
            }
        } else {
            this.handler.startAbhaLogin(userId);
        }
    }
}

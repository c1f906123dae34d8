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
 * Handles ABHA token regeneration. On success it caches the token and resumes the same branch as
 * authenticate. Every failure path except a body without "token" falls back to OTP login.
 */
class RegenerateTokenCallback implements Callback {
    final ScanAndPayController controller;
    final String userKey;
    final RegenerateAbhaTokenRequest request;
    final String requestTime;
    final String logTag;
    final String hipId;
    final String counterId;

    RegenerateTokenCallback(ScanAndPayController controller, String userKey, final RegenerateAbhaTokenRequest request, String requestTime, String logTag, String hipId, String counterId) {
        this.controller = controller;
        this.userKey = userKey;
        this.request = request;
        this.requestTime = requestTime;
        this.logTag = logTag;
        this.hipId = hipId;
        this.counterId = counterId;
    }

    /**
     * A failed call also falls back to OTP login.
     */
    public void onFailure(Call call, Throwable throwable) {
        if (throwable instanceof SocketTimeoutException) {
            // The request holds the refresh token and is kept out of the log
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", this.userKey, "cm/v3/phr/profile/regenerateToken", "", this.requestTime, "", "", ""), this.logTag);
        }
        LoaderManager.getInstance().hideLoader();
        ScanAndPayController.login(this.controller, this.hipId, this.counterId);
    }

    public void onResponse(Call call, Response response) {
        String requestTime = DateUtils.formatNow("HH:mm:ss");
        // Request and response hold tokens and are kept out of the log
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.userKey, "cm/v3/phr/profile/regenerateToken", "", this.requestTime, String.valueOf(response.code()), "", requestTime), this.logTag);
        LoaderManager.getInstance().hideLoader();
        if (response.isSuccessful()) {
            AppUtils.logMessage("QRScannerActivity", "Regenerate abha token response: " + response.code());
            if (response.body() != null) {
                ErrorModel model = new ErrorModel();
                // The body is parsed into ErrorModel. errorCode 0 means success, and responseData
                // then holds a JSON string with "token".
                model = (ErrorModel) new Gson().fromJson((String) response.body(), ErrorModel.class);
                if (model.getErrorCode() == 0) {
                    try {
                        final JSONObject regenerateTokenObj = new JSONObject(model.getResponseData());
                        // Without "token" nothing more happens, and there is no login fallback.
                        if (regenerateTokenObj.has("token")) {
                            final String accessToken = regenerateTokenObj.getString("token");
                            final String accessTokenDtm = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                            final Hashtable abhas = DriefCaseApplication.getPendingRequestMap();
                            final CheckUserLoginStatusResponse response1 = new CheckUserLoginStatusResponse();
                            response1.setAccessTokenDtm(accessTokenDtm);
                            response1.setAccessToken(accessToken);
                            // The token is cached under the ABHA address in the same way
                            // authenticate caches it.
                            abhas.put(ScanAndPayController.getAbhaAddress(this.controller), response1);
                            ScanAndPayController.setAuthToken(this.controller, accessToken);
                            // Empty ids route to history. Otherwise scan-and-pay resumes, with
                            // sessionId standing in as hipName.
                            if (this.hipId.isEmpty() && this.counterId.isEmpty()) {
                                this.controller.fetchHistory();
                            } else {
                                this.controller.startScanAndPay(this.hipId, this.counterId, ScanAndPayController.getSessionId(this.controller), ScanAndPayController.getAuthToken(this.controller));
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        ScanAndPayController.login(this.controller, this.hipId, this.counterId);
                    }
                } else {
                    ScanAndPayController.login(this.controller, this.hipId, this.counterId);
                }
            } else {
                ScanAndPayController.login(this.controller, this.hipId, this.counterId);
            }
        } else {
            ScanAndPayController.login(this.controller, this.hipId, this.counterId);
        }
    }
}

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
 * Handles the token regeneration call. On success it caches the new token and retries scan and
 * pay. Every other outcome falls back to OTP login.
 */
class RegenerateTokenCallback implements Callback<String> {
    final ScanAndPayDetailsImpl owner;

    final String requestId;
    final RegenerateAbhaTokenRequest tokenRequest;
    final String requestTime;
    final String sessionId;
    final String abhaAddressType;
    final String userId;

    RegenerateTokenCallback(ScanAndPayDetailsImpl owner,
                            String requestId, RegenerateAbhaTokenRequest tokenRequest,
                            String requestTime, String sessionId,
                            String abhaAddressType, String userId) {
        this.owner = owner;
        this.requestId = requestId;
        this.tokenRequest = tokenRequest;
        this.requestTime = requestTime;
        this.sessionId = sessionId;
        this.abhaAddressType = abhaAddressType;
        this.userId = userId;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        final String endTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(AppConstants.buildLogLine(
            "Success",
            requestId, "cm/v3/phr/profile/regenerateToken",
            new Gson().toJson(tokenRequest),
            requestTime,
            String.valueOf(response.code()),
            response.body(),
            endTime), sessionId);
        LoaderManager.getInstance().hideLoader();
        if (response.isSuccessful()) {
            AppUtils.logMessage("QRScannerActivity", "Regenerate abha token response: " + response.code());
            if (response.body() != null) {
                ErrorModel model = new ErrorModel();
                // The body is an envelope. errorCode 0 means success, and responseData holds a
                // further JSON string containing the token.
                model = new Gson().fromJson(response.body(), ErrorModel.class);
                if (model.getErrorCode() == 0) {
                    try {
                        JSONObject object = new JSONObject(model.getResponseData());
                        // A successful envelope without a token key ends here, with the loader
                        // already hidden.
                        if (object.has("token")) {
                            String token = object.getString("token");
                            String accessTokenDtm = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                            Hashtable<String, CheckUserLoginStatusResponse> pendingRequestMap = DriefCaseApplication.getPendingRequestMap();
                            CheckUserLoginStatusResponse responseModel = new CheckUserLoginStatusResponse();
                            responseModel.setAccessTokenDtm(accessTokenDtm);
                            responseModel.setAccessToken(token);
                            // Same cache shape and timestamp format as the direct token path,
                            // keyed by the owner's ABHA address.
                            pendingRequestMap.put(owner.abhaAddress, responseModel);
                            owner.accessToken = token;
                            // Reuses the facilityName saved on the owner by the earlier token
                            // check.
                            owner.startScanAndPay(abhaAddressType, userId, owner.facilityName, owner.accessToken);
                        }
                    } catch (Exception ex) {
                        AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                        owner.startLoginFlow(abhaAddressType, userId);
                    }
                } else {
                    owner.startLoginFlow(abhaAddressType, userId);
                }
            } else {
                owner.startLoginFlow(abhaAddressType, userId);
            }
        } else {
            owner.startLoginFlow(abhaAddressType, userId);
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine(
                "Timeout",
                requestId, "cm/v3/phr/profile/regenerateToken",
                new Gson().toJson(tokenRequest),
                requestTime, "", "", ""), sessionId);
        }
        LoaderManager.getInstance().hideLoader();
        // Unlike the other callbacks, a network failure here also routes to login.
        owner.startLoginFlow(abhaAddressType, userId);
    }
}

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
 * Handles the response to the refresh-token trade. The loader is hidden on every path, and most
 * failures reopen the OTP dialog.
 */
class RegenerateTokenCallback implements Callback<String> {
    final TokenHistoryFragment fragment;
    final String requestId;
    final RegenerateAbhaTokenRequest request;
    final String timeStamp;
    /**
     * Holds the log file name passed in by the fragment, not a log tag.
     */
    final String logTag;

    RegenerateTokenCallback(TokenHistoryFragment fragment, String requestId, RegenerateAbhaTokenRequest request, String timeStamp, String logTag) {
        this.fragment = fragment;
        this.requestId = requestId;
        this.request = request;
        this.timeStamp = timeStamp;
        this.logTag = logTag;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", requestId, "cm/v3/phr/profile/regenerateToken",
                    new Gson().toJson(request), timeStamp, "", "", ""), logTag);
        }

        LoaderManager.getInstance().hide();
        fragment.requestAccessToken();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        String resTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", requestId, "cm/v3/phr/profile/regenerateToken",
                new Gson().toJson(request),
                timeStamp, String.valueOf(response.code()), response.body(), resTime), logTag);
        LoaderManager.getInstance().hide();
        if (!response.isSuccessful()) {
            fragment.requestAccessToken();
            return;
        }
        // The tag names a different screen; it only labels the log line.
        AppUtils.logMessage("ProviderListFragment", "Regenerate abha token response: " + response.code());
        if (response.body() == null) {
            fragment.requestAccessToken();
            return;
        }
        ErrorModel objError = new ErrorModel();
        objError = new Gson().fromJson(response.body(), ErrorModel.class);
        // The body wraps errorCode and responseData; any non-zero code is treated as failure.
        if (objError.getErrorCode() != 0) {
            fragment.requestAccessToken();
            return;
        }
        try {
            JSONObject objRes = new JSONObject(objError.getResponseData());
            // With no token field it returns without opening the OTP dialog.
            if (!objRes.has("token")) {
                return;
            }
            String accessToken = objRes.getString("token");
            String tUploadTime = DateUtils.formatNow("dd-MM-yyyy HH:mm");
            // Caches the new token per address, the same as a valid token from fetchAbhaToken, so
            // later resumes can reuse it.
            Hashtable lPendingRequestMap = DriefCaseApplication.getPendingRequestMap();
            CheckUserLoginStatusResponse objRegistrationResponse = new CheckUserLoginStatusResponse();
            objRegistrationResponse.setAccessTokenDtm(tUploadTime);
            objRegistrationResponse.setAccessToken(accessToken);
            lPendingRequestMap.put(fragment.abhaAddress, objRegistrationResponse);
            fragment.accessToken = accessToken;
            fragment.fetchTokenList();
        } catch (Exception e) {
            String logMsg = "Error: " + e.getMessage();
            AppUtils.logMessage("Exception", logMsg);
            fragment.requestAccessToken();
        }
    }
}

/*
 * Handles the reply to the ABHA token refresh started by AbhaNumberListActivity. It logs each
 * outcome to the given stream and dismisses the progress dialog the activity showed. When the
 * response data carries a "token", it caches the token in the application's pending-request map
 * under the ABHA address, hands it to the activity and opens KYC. Every other outcome sends the
 * user to the activity's OTP login.
 */
package apps.driefcase.com.activity;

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

import unnamed.AppConstants;
import unnamed.AppLogger;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.ProgressDialogManager;

/**
 * Holds everything needed to log the request and resume the activity's flow, since the callback
 * runs after the call returns.
 */
class RegenerateTokenCallback implements Callback {
    final String abhaAddress;
    final String abhaNumber;

    final AbhaNumberListActivity activity;
    private final String logStream;
    /**
     * Tracking id built from the mobile number and the ABHA address, written into each log line.
     */
    final String requestKey;
    final RegenerateAbhaTokenRequest request;
    final String startTime;

    RegenerateTokenCallback(AbhaNumberListActivity activity, String requestKey,
                            RegenerateAbhaTokenRequest request, String startTime,
                            String logStream, String abhaAddress,
                            String abhaNumber) { this.activity = activity; this.requestKey = requestKey;
                                                    this.request = request; this.startTime = startTime;
                                                    this.logStream = logStream; this.abhaAddress = abhaAddress;
                                                    this.abhaNumber = abhaNumber; }

    /**
     * Only timeouts are logged, but every failure dismisses the dialog and falls back to the OTP
     * login.
     */
    @Override public void onFailure(Call c, Throwable t) {
        if (t instanceof SocketTimeoutException)
            AppLogger.logIfEnabled(AppConstants.buildLogLine("Timeout", requestKey, "cm/v3/phr/profile/regenerateToken", new Gson().toJson(request), startTime, "", "", ""), logStream);

        ProgressDialogManager.getInstance().dismiss();
        AbhaNumberListActivity.retryWithLogin(activity, abhaAddress, abhaNumber);
    }

    @Override public void onResponse(Call call, Response response) {
        String endTime = DateUtils.formatNow("HH:mm:ss");
        // Logs the status code but leaves the body field empty.
        AppLogger.logIfEnabled(AppConstants.buildLogLine("Success", requestKey, "cm/v3/phr/profile/regenerateToken", new Gson().toJson(request), startTime, String.valueOf(response.code()), "", endTime), logStream);
        ProgressDialogManager.getInstance().dismiss();

        if (!response.isSuccessful()) {
            AbhaNumberListActivity.retryWithLogin(activity, abhaAddress, abhaNumber);
            return;
        }

        AppLogger.logMessage("UserDashBoardFragment", "Regenerate abha token response received");
        if (response.body() == null) {
            AbhaNumberListActivity.retryWithLogin(activity, abhaAddress, abhaNumber);
            return;
        }

        ErrorModel errorModel;
        try {
            // A body that Gson cannot parse leaves errorModel null and takes the fallback below.
            errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
        } catch (Exception e) {
            errorModel = null;
        }
        // Only errorCode 0 counts as success here; any other value, negative ones included, goes
        // to the OTP login.
        if (errorModel != null && errorModel.getErrorCode() == 0) {
            try {
                JSONObject responseData = new JSONObject(errorModel.getResponseData());
                if (responseData.has("token")) {
                    String token = responseData.getString("token");
                    // Unlike the lookup path, the cached stamp is simply the current time, since a
                    // freshly issued token is assumed.
                    String accessTokenDtm = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                    Hashtable<String, CheckUserLoginStatusResponse> pendingRequestMap = DriefCaseApplication.getPendingRequestMap();
                    CheckUserLoginStatusResponse accessTokenResponse = new CheckUserLoginStatusResponse();
                    accessTokenResponse.setAccessTokenDtm(accessTokenDtm);
                    accessTokenResponse.setAccessToken(token);
                    pendingRequestMap.put(abhaAddress, accessTokenResponse);
                    // Set before launchKyc, because opening the KYC screen reads the activity's
                    // xToken into the intent.
                    AbhaNumberListActivity.setXToken(activity, token);
                    AbhaNumberListActivity.launchKyc(activity, abhaAddress, abhaNumber);
                } else {
                    AbhaNumberListActivity.retryWithLogin(activity, abhaAddress, abhaNumber);
                }
            } catch (Exception e) {
                // responseData that is missing or not JSON ends here and falls back to the OTP
                // login.
                AppLogger.logMessage("Exception", "Error: " + e.getMessage());
                AbhaNumberListActivity.retryWithLogin(activity, abhaAddress, abhaNumber);
            }
        } else {
            AbhaNumberListActivity.retryWithLogin(activity, abhaAddress, abhaNumber);
        }
    }
}

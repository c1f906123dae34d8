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
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;

/**
 * Handles the token-regeneration reply. On success, the new token is stored on the activity and in
 * the pending-request map, auth is refreshed, and patient links are fetched. Any other outcome
 * falls back to OTP auth. The callback is raw, so the body is cast to String.
 */
class RegenerateTokenCallback implements Callback {
    private final ConsentRequestViewActivity activity;
    private final String UID, fileName, mobile;
    private final String timeStamp;
    private final RegenerateAbhaTokenRequest tokenRequest;


    RegenerateTokenCallback(ConsentRequestViewActivity activity,
                            String UID,
                            RegenerateAbhaTokenRequest tokenRequest,
                            String timeStamp, String fileName, String mobile) {

        this.activity = activity;

        this.UID = UID;
        this.fileName = fileName;
        this.mobile = mobile;

        this.timeStamp = timeStamp;
        this.tokenRequest = tokenRequest;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (t instanceof SocketTimeoutException) {
            // The request carries the refresh token, so it is not written to the log
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", UID, "cm/v3/phr/profile/regenerateToken",
                    "[redacted]", timeStamp, "", "", ""), fileName);
        }

        // The loader is hidden before falling back, so the OTP dialog does not open under it.
        LoaderManager.getInstance().hide();
        activity.startAuthFlow(mobile);
    }

    @Override
    public void onResponse(Call call, Response response) {
        String strTime = DateUtils.formatNow("HH:mm:ss");
        // Request and response both carry tokens, so neither is written to the log
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", UID, "cm/v3/phr/profile/regenerateToken",
                "[redacted]", timeStamp, String.valueOf(response.code()), "[redacted]", strTime), fileName);

        LoaderManager.getInstance().hide();
        if (response.isSuccessful()) {
            AppUtils.logMessage("ProviderListFragment", "Regenerate abha token response code: " + response.code());

            if (response.body() != null) {
                ErrorModel error = new ErrorModel();

                // The body is an envelope. errorCode 0 means success, and responseData holds a
                // JSON string with "token".
                error = (ErrorModel) new Gson().fromJson((String) response.body(), ErrorModel.class);
                if (error.getErrorCode() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(error.getResponseData());
                        // Without a "token" key, the flow ends here with no OTP fallback.
                        if (jsonObject.has("token")) {

                            activity.accessToken = jsonObject.getString("token");

                            // This pattern must match the one parsed in onCreate for the cached
                            // token to be reused.
                            String formattedDateTime = DateUtils.formatNow("dd-MM-yyyy HH:mm");

                            Hashtable htb = DriefCaseApplication.getPendingRequestMap();
                            CheckUserLoginStatusResponse accToken = new CheckUserLoginStatusResponse();
                            accToken.setAccessTokenDtm(formattedDateTime);
                            accToken.setAccessToken(activity.accessToken);
                            htb.put(mobile, accToken);

                            new AuthTokenManager(activity.context, (apiEndpoint, responseCode, responseMsg) ->
                                    onTokenRegenerated(apiEndpoint, responseCode, responseMsg)).refreshToken();

                        }

                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                        activity.startAuthFlow(mobile);
                    }

                } else {
                    activity.startAuthFlow(mobile);
                }

            } else {
                activity.startAuthFlow(mobile);
            }
        } else {
            activity.startAuthFlow(mobile);
        }
    }

    /**
     * Same order as retryWithToken: the refresh value becomes access_token and the regenerated
     * token becomes the provider token.
     */
    private void onTokenRegenerated(String apiEndpoint, int error, String message) {
        activity.fetchPatientLinks(apiEndpoint, activity.accessToken);
    }
}

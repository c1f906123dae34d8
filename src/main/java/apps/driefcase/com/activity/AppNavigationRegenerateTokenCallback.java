/*
 * Handles the reply to an ABHA token regeneration request for a caller identified by key. Every
 * failure path ends in AppNavigationActivity.onAbhaTokenInvalid with the same key: network error,
 * non-2xx status, null body, unparsable JSON, nonzero error code or no token field. On success the
 * new token and its generation time are stored in the application's pending-request map under that
 * key. Only then does proceedWithAbhaToken continue the flow.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ErrorModel;

import java.util.Hashtable;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;

class AppNavigationRegenerateTokenCallback implements Callback {
    final AppNavigationActivity activity;
    /**
     * Identifies the pending request; the same key goes to both outcome handlers and is used as
     * the map key.
     */
    final String key;

    AppNavigationRegenerateTokenCallback(AppNavigationActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().dismiss();
        AppNavigationActivity.onAbhaTokenInvalid(activity, key);
    }

    @Override
    public void onResponse(Call call, Response response) {
        String responseTime = DateUtils.formatNow("HH:mm:ss");
        LoaderManager.getInstance().dismiss();
        if (!response.isSuccessful()) {
            AppNavigationActivity.onAbhaTokenInvalid(activity, key);
            return;
        }
        // The response body carries the regenerated token, so it is not written to the log
        AppUtils.logMessage("DashboardFragment", "Regenerate abha token response: [redacted]");
        if (response.body() == null) {
            AppNavigationActivity.onAbhaTokenInvalid(activity, key);
            return;
        }

        // Gson errors go to the catch below; a null result, such as from an empty body string, is
        // caught by the check that follows.
        ErrorModel regenerateTokenResponse = new ErrorModel();
        try {
            regenerateTokenResponse = new Gson().fromJson((String) response.body(), ErrorModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            AppNavigationActivity.onAbhaTokenInvalid(activity, key);
            return;
        }
        // Only errorCode 0 counts as success; any other value, positive or negative, is treated as
        // an invalid token.
        if (regenerateTokenResponse == null || regenerateTokenResponse.getErrorCode() != 0) {
            AppNavigationActivity.onAbhaTokenInvalid(activity, key);
            return;
        }
        try {
            // ResponseData is itself a JSON string nested inside the outer envelope, so it is
            // parsed a second time here.
            JSONObject json = new JSONObject(regenerateTokenResponse.getResponseData());
            if (json.has("token")) {
                String regenerateAbhaToken = json.getString("token");
                // The time is stored as day-month-year with hours and minutes, without seconds.
                String tokenGenerationDTM = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                Hashtable<String, CheckUserLoginStatusResponse> pendings = DriefCaseApplication.getPendingRequestMap();
                CheckUserLoginStatusResponse checkAccessResponse = new CheckUserLoginStatusResponse();
                checkAccessResponse.setAccessTokenDtm(tokenGenerationDTM);
                checkAccessResponse.setAccessToken(regenerateAbhaToken);
                // put replaces any earlier entry for the same key, and it runs before
                // proceedWithAbhaToken so the stored token is already in place when the flow
                // continues.
                pendings.put(key, checkAccessResponse);
                AppNavigationActivity.proceedWithAbhaToken(activity, regenerateAbhaToken, key);
            } else {
                AppNavigationActivity.onAbhaTokenInvalid(activity, key);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppNavigationActivity.onAbhaTokenInvalid(activity, key);
        }

    }
}

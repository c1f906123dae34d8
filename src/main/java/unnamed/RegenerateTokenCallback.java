/*
 * Handles the reply to a token regeneration request made for one profile. A usable reply is an
 * ErrorModel with error code 0 whose responseData JSON contains "token". That token and the
 * current time are stored in the application's shared map under profileKey. Then, as openDirectly
 * chooses, the profile is either opened directly or the permission request continues. Any other
 * outcome calls onTokenRegenerationFailed with the same saved arguments: a network failure, a
 * non-2xx code, an empty or unparseable body, a nonzero error code or a missing token.
 */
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

class RegenerateTokenCallback implements Callback {

    final DashboardFragment dashboard;
    final String healthId;
    final RegenerateAbhaTokenRequest regenerateRequest;
    final String requestKey;
    final String logTag;
    final String profileKey;
    /**
     * Chooses the success path: true opens the profile with the new token, and false goes on to
     * requestPermissions.
     */
    final boolean openDirectly;
    final boolean showDialog;
    final boolean forceRefresh;
    final String[] menuOptions;
    final String titleText;
    final boolean allowBack;

    RegenerateTokenCallback(DashboardFragment dashboard, String healthId,
                            RegenerateAbhaTokenRequest regenerateRequest, String requestKey, String logTag,
                            String profileKey, boolean openDirectly,
                            boolean showDialog, boolean forceRefresh, String[] menuOptions,
                            String titleText, boolean allowBack) {
        this.dashboard = dashboard;
        this.healthId = healthId;
        this.regenerateRequest = regenerateRequest;
        this.requestKey = requestKey;
        this.logTag = logTag;
        this.profileKey = profileKey;
        this.openDirectly = openDirectly;
        this.showDialog = showDialog;
        this.forceRefresh = forceRefresh;
        this.menuOptions = menuOptions;
        this.titleText = titleText;
        this.allowBack = allowBack;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A timeout adds a log line before the shared failure path. Other errors go straight to
        // that path.
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", healthId,
                    "cm/v3/phr/profile/regenerateToken",
                    new Gson().toJson(regenerateRequest), requestKey, "", "", ""), logTag);
        }
        LoaderManager.getInstance().hide();
        DashboardFragment.onTokenRegenerationFailed(dashboard, showDialog, forceRefresh, menuOptions, profileKey, titleText, allowBack, openDirectly);
    }

    @Override
    public void onResponse(Call call, Response response) {
        String now = DateUtils.formatNow("HH:mm:ss");
        // The body carries the new access token, so it is left out of the log line
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", healthId,
                "cm/v3/phr/profile/regenerateToken",
                new Gson().toJson(regenerateRequest), requestKey,
                String.valueOf(response.code()), "", now), logTag);
        // The loader is hidden before branching, so every path below runs with it already hidden.
        LoaderManager.getInstance().hide();
        if (response.isSuccessful()) {
            AppUtils.logMessage("DashboardFragment", "Regenerate abha token response code: " + response.code());
            if (response.body() != null) {
                ErrorModel errorResponse = new ErrorModel();
                // A parse failure is turned into null so that it falls into the same failure
                // branch as a nonzero error code.
                try {
                    errorResponse = new Gson().fromJson((String) response.body(), ErrorModel.class);
                } catch (Exception e) {
                    errorResponse = null;
                }
                // Error code 0 is the only success value. For example, code 1 with a token inside
                // still goes to the failure handler.
                if (errorResponse != null && errorResponse.getErrorCode() == 0) {
                    try {
                        JSONObject responseData = new JSONObject(errorResponse.getResponseData());
                        // If responseData has no "token", the failure handler runs.
                        if (responseData.has("token")) {
                            String authToken = responseData.getString("token");
                            // The issue time is stored as day-month-year with minute precision.
                            String tokenIssuedAt = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                            // The map is shared application-wide and keyed by profileKey. put
                            // replaces any earlier entry for the same profile, so the newest token
                            // wins.
                            final Hashtable<String, CheckUserLoginStatusResponse> loginStates = DriefCaseApplication.getPendingRequestMap();
                            // A fresh status object holds only the token and its time. Other
                            // fields of any previous entry are not carried over.
                            CheckUserLoginStatusResponse loginState = new CheckUserLoginStatusResponse();
                            loginState.setAccessTokenDtm(tokenIssuedAt);
                            loginState.setAccessToken(authToken);
                            loginStates.put(profileKey, loginState);
                            if (openDirectly) {
                                DashboardFragment.openProfileWithToken(dashboard, authToken, profileKey);
                            } else {
                                DashboardFragment.requestPermissions(dashboard, showDialog, forceRefresh,
                                        menuOptions, profileKey, titleText, allowBack, authToken);
                            }
                        } else {
                            DashboardFragment.onTokenRegenerationFailed(dashboard, showDialog, forceRefresh, menuOptions,
                                    profileKey, titleText, allowBack, openDirectly);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DashboardFragment.onTokenRegenerationFailed(dashboard, showDialog, forceRefresh, menuOptions,
                                profileKey, titleText, allowBack, openDirectly);
                    }
                } else {
                    DashboardFragment.onTokenRegenerationFailed(dashboard, showDialog, forceRefresh, menuOptions,
                            profileKey, titleText, allowBack, openDirectly);
                }
            } else {
                DashboardFragment.onTokenRegenerationFailed(dashboard, showDialog, forceRefresh, menuOptions,
                        profileKey, titleText, allowBack, openDirectly);
            }
        } else {
            DashboardFragment.onTokenRegenerationFailed(dashboard, showDialog, forceRefresh, menuOptions,
                    profileKey, titleText, allowBack, openDirectly);
        }
    }
}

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
 * Handles the regenerate-token reply for its owner fragment. It caches the new token in the shared
 * map under owner.healthId and loads lockers. Every failure ends in OTP login.
 */
class RegenerateTokenCallback implements Callback {
    final String requestId;

    final RegenerateAbhaTokenRequest request;

    final String startTime;

    /**
     * This is the per-day log name built from the mobile number.
     */
    final String logName;

    final UserLockersFragment owner;

    RegenerateTokenCallback(UserLockersFragment owner, String requestId,
                            RegenerateAbhaTokenRequest request, String startTime, String logName) {
        this.owner = owner;
        this.requestId = requestId;
        this.request = request;
        this.startTime = startTime;
        this.logName = logName;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (t instanceof SocketTimeoutException) {
            // The request carries the refresh token, so it is left out of the log
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", requestId,
                    "cm/v3/phr/profile/regenerateToken", "", startTime, "", "", ""), logName);
        }
        ProgressLoader.getInstance().dismiss();
        owner.showLoginDialog();
    }

    @Override
    public void onResponse(Call call, Response response) {
        String finalEndTime = DateUtils.formatNow("HH:mm:ss");
        // Request and response carry tokens, so they are left out of the log
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", requestId,
                "cm/v3/phr/profile/regenerateToken", "", startTime, String.valueOf(response.code()),
                "", finalEndTime), logName);
        // The loader is dismissed before any branching, so every response path clears it.
        ProgressLoader.getInstance().dismiss();

        if (!response.isSuccessful()) {
            owner.showLoginDialog();
            return;
        }

        AppUtils.logMessage("ABDMUserProfileFragment", "Regenerate abha token response received");
        if (response.body() == null) {
            owner.showLoginDialog();
            return;
        }

        ErrorModel errorModel = new ErrorModel();
        Gson gsonMapper = new Gson();
        errorModel = (ErrorModel) gsonMapper.fromJson((String) response.body(), ErrorModel.class);

        // Only an error code of 0 counts as success. Any other code leads to OTP login.
        if (!(errorModel.getErrorCode() == 0)) {
            owner.showLoginDialog();
            return;
        }

        try {
            // responseData is itself a JSON string, parsed separately from the outer body.
            JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
            if (jsonObject.has("token")) {
                String abhaToken = jsonObject.getString("token");
                String currentDateTime = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                Hashtable accessTokenTable = DriefCaseApplication.getPendingRequestMap();
                CheckUserLoginStatusResponse checkUserLoginStatusResponse = new CheckUserLoginStatusResponse();
                checkUserLoginStatusResponse.setAccessTokenDtm(currentDateTime);
                checkUserLoginStatusResponse.setAccessToken(abhaToken);
                // The token is cached before loading lockers, because the fragment's expand
                // listener reads it from this map.
                accessTokenTable.put(owner.healthId, checkUserLoginStatusResponse);
                owner.lockerPresenter.loadLockers(abhaToken, owner.healthId);
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            owner.showLoginDialog();
        }
    }
}

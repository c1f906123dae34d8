/*
 * Handles the long-term token response for a PHR address. On a 2xx reply it parses and logs the
 * body, then refreshes the auth token. If that yields a non-empty token with status 0, it asks the
 * activity to set up a locker, with source as the health ID number. Whether the reply succeeds,
 * fails or throws, assignHealthIdToUser runs with the PHR address, detail ID and ABHA number, so
 * linking goes ahead regardless of how the token step ends.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.model.GenerateTokenRequest;
import apps.driefcase.com.model.GenerateTokenResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.text.TextUtils;

import unnamed.LoaderManager;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import com.google.gson.Gson;
import unnamed.DateUtils;
import unnamed.AppConstants;

/**
 * Handles the PHR-token API result: sets up a locker on success and
 * always assigns the health ID afterwards.
 */
class GenerateTokenCallback implements Callback {

    final AddFamilyMember activity;
    final GenerateTokenRequest request;
    final String mobileNumber;
    final String startTime;
    final String logStreamName;
    final String phrAddress;
    final String source;
    final String detailId;
    final String abhaNumber;

    GenerateTokenCallback(AddFamilyMember activity, String mobileNumber,
                          GenerateTokenRequest request, String startTime,
                          String logStreamName, String phrAddress,
                          String source, String detailId, String abhaNumber) {
        this.activity = activity;
        this.mobileNumber = mobileNumber;
        this.request = request;
        this.startTime = startTime;
        this.logStreamName = logStreamName;
        this.phrAddress = phrAddress;
        this.source = source;
        this.detailId = detailId;
        this.abhaNumber = abhaNumber;
    }

    /**
     * The locker call is skipped when the token refresh reports an error code or returns no token.
     */
    private void setupLockerWithToken(String phrAddress, String healthIdNumber, String detailId,
                                      String token, int statusCode, String errorMessage) {
        // Only status 0 with a non-empty token proceeds; any non-zero status or an empty token is
        // logged and stops here.
        if (statusCode != 0 || TextUtils.isEmpty(token)) {
            AppUtils.logMessage("AddFamilyMember", "refreshToken failed: " + statusCode + " " + errorMessage);
            return;
        }
        activity.setupLocker(token, phrAddress, healthIdNumber, detailId);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().hide();
        // Writes a log line with only the endpoint name filled, then still assigns the health ID.
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", mobileNumber,
                "ndhm/ValidatePHR", "", "", "", "", ""), logStreamName);
        activity.assignHealthIdToUser(phrAddress, detailId, abhaNumber);
    }

    @Override
    public void onResponse(Call call, Response response) {
        String endTime = DateUtils.formatNow("HH:mm:ss");
        try {
            LoaderManager.getInstance().hide();
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", mobileNumber,
                    "ndhm/ValidatePHR", new Gson().toJson(request), startTime,
                    String.valueOf(response.code()), (String) response.body(), endTime), logStreamName);

            AppUtils.logMessage("AddFamilyMember", "generateLongTermToken Resp: " + (String) response.body());

            if (response.isSuccessful()) {
                GenerateTokenResponse generateTokenResponse = new Gson().fromJson(
                        (String) response.body(), GenerateTokenResponse.class);
                AppUtils.logMessage("AddFamilyMember", "generateLongTermToken Resp==> "
                        + new Gson().toJson(generateTokenResponse));

                new AuthTokenManager(activity.context, (token, statusCode, errorMessage) -> {
                    // source goes into the healthIdNumber position of setupLocker.
                    setupLockerWithToken(phrAddress, source, detailId, token, statusCode, errorMessage);
                }).refreshToken();
            }
        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
        } finally {
            // Runs even when parsing throws or the status is not 2xx.
            activity.assignHealthIdToUser(phrAddress, detailId, abhaNumber);
        }
    }
}

/*
 * Receives the long-term token response started by AbhaLinkPresenter.generateLongTermToken. On a
 * 2xx response it refreshes the auth token and starts locker setup. Unless skipAssign is set, it
 * then assigns the address to the user: from finally in onResponse, or directly in onFailure.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.model.GenerateTokenRequest;
import apps.driefcase.com.model.GenerateTokenResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LongTermTokenCallback implements Callback<String> {
    final AbhaLinkPresenter presenter;
    final String mobileNumber;
    final GenerateTokenRequest request;
    final String timestamp;
    final String logStreamName;
    final String phrId;
    /**
     * The account user id that receives the address. This is distinct from the presenter's userId,
     * which setupLocker also receives.
     */
    final String userId;
    final boolean skipAssign;
    final boolean forceUpdate;
    final String healthIdNumber;

    LongTermTokenCallback(AbhaLinkPresenter presenter, String mobileNumber, GenerateTokenRequest request, String timestamp, String logStreamName, String phrId, String userId, boolean skipAssign, boolean forceUpdate, String healthIdNumber) {
        this.presenter = presenter;
        this.mobileNumber = mobileNumber;
        this.request = request;
        this.timestamp = timestamp;
        this.logStreamName = logStreamName;
        this.phrId = phrId;
        this.userId = userId;
        this.skipAssign = skipAssign;
        this.forceUpdate = forceUpdate;
        this.healthIdNumber = healthIdNumber;
    }

    private void onTokenReady(String phrId, String userId, String token, int responseCode, String responseMessage) {
        // Maps the fresh token to setupLocker's healthID, phrId to transactionId, the presenter's
        // userId to processId, and this callback's userId to userId.
        AbhaLinkPresenter.runSetupLocker(presenter, token, phrId, AbhaLinkPresenter.getUserId(presenter), userId);
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", mobileNumber, "ndhm/ValidatePHR", new Gson().toJson(request), timestamp, "", "", ""), logStreamName);
        // Even when the token call fails, the address is still assigned unless skipAssign is set.
        if (!skipAssign) {
            AbhaLinkPresenter.runAssignHealthIdToUser(presenter, phrId, userId, forceUpdate, healthIdNumber);
        }
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        String responseTimestamp = DateUtils.formatNow("HH:mm:ss");
        try {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", mobileNumber, "ndhm/ValidatePHR", new Gson().toJson(request), timestamp, String.valueOf(response.code()), response.body(), responseTimestamp), logStreamName);
            AppUtils.logMessage("AbhaLinkedStatusImpl", "generateLongTermToken Resp: " + response.body());
            if (response.isSuccessful()) {
                GenerateTokenResponse generateTokenResponse = new GenerateTokenResponse();
                // The parsed response is only logged; nothing in it feeds the calls that follow.
                GenerateTokenResponse tokenResponse = new Gson().fromJson(response.body(), GenerateTokenResponse.class);
                AppUtils.logMessage("AbhaLinkedStatusImpl", "generateLongTermToken Resp==> " + new Gson().toJson(tokenResponse));
                // Locker setup waits on its own token refresh, so it is not ordered with the
                // assignment started in finally below.
                new AuthTokenManager(AbhaLinkPresenter.getContext(presenter), (token, responseCode, responseMessage) -> onTokenReady(phrId, userId, token, responseCode, responseMessage)).refreshToken();
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        } finally {
            // the address is assigned to the user whatever the outcome of the token call
            if (!skipAssign) {
                AbhaLinkPresenter.runAssignHealthIdToUser(presenter, phrId, userId, forceUpdate, healthIdNumber);
            }
        }
    }
}

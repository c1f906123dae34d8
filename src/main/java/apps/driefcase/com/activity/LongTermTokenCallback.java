/*
 * Handles the long-term token reply. Every outcome is logged. On a 2xx reply the auth token is
 * refreshed, and the new token is handed to callSetupLocker with the ABHA number, bearer token and
 * user id captured when the callback was built. Failures and non-2xx replies go no further than
 * logging.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.model.GenerateTokenRequest;
import apps.driefcase.com.model.GenerateTokenResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import com.google.gson.Gson;
import unnamed.DateUtils;
import unnamed.AppConstants;

/** Callback for the long-term token request; on success the token is refreshed and the result handed to the activity. */
class LongTermTokenCallback implements Callback {
  private final CreateAbhaActivity activity;
  private final String requestTag;
  private final GenerateTokenRequest tokenRequest;
  private final String requestInfo;
  private final String logTarget;
  private final String abhaNumber;
  private final String bearerToken;
  /**
   * These values are fixed at construction, so later changes on the activity do not reach
   * callSetupLocker.
   */
  private final String userId;

  LongTermTokenCallback(CreateAbhaActivity activity, String requestTag, GenerateTokenRequest tokenRequest, String requestInfo, String logTarget, String abhaNumber, String bearerToken, String userId) {
    this.activity = activity;
    this.requestTag = requestTag;
    this.tokenRequest = tokenRequest;
    this.requestInfo = requestInfo;
    this.logTarget = logTarget;
    this.abhaNumber = abhaNumber;
    this.bearerToken = bearerToken;
    this.userId = userId;
  }

  /**
   * The error code and message are dropped. Only the token and the three captured
   * values reach callSetupLocker, with the token first.
   */
  private void passResultToActivity(String abhaNumber, String bearerToken, String userId, String token, int errorCode, String message) {
    activity.callSetupLocker(token, abhaNumber, bearerToken, userId);
  }

  @Override
  public void onFailure(Call call, Throwable t) {
    // The empty strings fill the response code, body and time slots, since no reply exists.
    String logLine = AppConstants.buildLogLine("Success", this.requestTag, "ndhm/ValidatePHR", new Gson().toJson(this.tokenRequest), this.requestInfo, "", "", "");
    AppUtils.logIfEnabled(logLine, this.logTarget);
  }

  @Override
  public void onResponse(Call call, Response response) {
    String responseJson;
    String formatNow = DateUtils.formatNow("HH:mm:ss");
    try {
      AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.requestTag, "ndhm/ValidatePHR", new Gson().toJson(this.tokenRequest), this.requestInfo, String.valueOf(response.code()), (String) response.body(), formatNow), this.logTarget);
      AppUtils.logMessage("CreateAbhaActivity", "generateLongTermToken Resp: " + (String) response.body());
      // Non-2xx replies end here after logging.
      if (response.isSuccessful()) {
        GenerateTokenResponse generateTokenResponse = new GenerateTokenResponse();
        // The body is parsed and re-serialised only for the log line. A malformed body throws, the
        // catch below logs it, and the refresh never starts.
        responseJson = new Gson().toJson(new Gson().fromJson((String) response.body(), GenerateTokenResponse.class));
        AppUtils.logMessage("CreateAbhaActivity", "generateLongTermToken Resp==> " + responseJson);
        // The lambda runs when AuthTokenManager reports its result, and only the refreshed token
        // is forwarded.
        new AuthTokenManager(CreateAbhaActivity.getActivityContext(activity), (token, errorCode, message) -> {
          passResultToActivity(abhaNumber, bearerToken, userId, token, errorCode, message);
        }).refreshToken();
      }
    } catch (Exception e) {
      AppUtils.logMessage("Exception", "Error: " + e.getMessage());
    }
  }
}

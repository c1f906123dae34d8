/*
 * Handles the reply that returns the user's ID and chains the next request from it. When the JSON
 * body has a userId, it stores that as the activity's session name, builds a token request with it
 * and refreshes the auth token through AuthTokenManager. Once the refresh calls back, it sends the
 * token request with the refreshed token and hands the reply to AwsTokenCallback, together with
 * this callback, the original response and its time.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.requestmodels.GetAWSTokenId;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.DateUtils;
import unnamed.LoaderManager;

class UserIdCallback implements Callback {
    final VerificationCodeSent verificationCodeSent;
    final String deviceInfo;
    final String logTag;

    UserIdCallback(VerificationCodeSent verificationCodeSent, String deviceInfo, String logTag) {
        this.verificationCodeSent = verificationCodeSent;
        this.deviceInfo = deviceInfo;
        this.logTag = logTag;
    }

    /**
     * The refreshed token goes in as the call's credential, and AwsTokenCallback reaches the
     * activity through this object.
     */
    private void requestAwsToken(GetAWSTokenId request, String deviceInfo, Response response, String requestTime, String logTag, String token, int statusCode, String errorMessage) {
        ApiClient.withBaseUrl("").withApiKey("").getAwsOpenIdToken(token, request).enqueue(new AwsTokenCallback(this, request, deviceInfo, response, requestTime, logTag));
    }

    @Override
    public void onResponse(Call call, Response responseLogin) {
        // Taken when the reply arrives and used later in AwsTokenCallback's error log, after the
        // token refresh has finished.
        String responseTime = DateUtils.formatNow("HH:mm:ss");
        // Hidden before parsing, so the loader stays off during the token refresh and the request
        // that follows.
        LoaderManager.getInstance().hide();
        if (responseLogin.isSuccessful() && responseLogin.body() != null) {
            try {
                String responseBody = (String) responseLogin.body();
                JSONObject getUserIdResponseModelObj = new JSONObject(responseBody);

                String GetUserIdResultObj = "userId";
                // A body without userId ends the chain here, with no message and no further
                // request.
                if (getUserIdResponseModelObj.has(GetUserIdResultObj)) {
                    String currentUserId = getUserIdResponseModelObj.getString(GetUserIdResultObj);
                    VerificationCodeSent.setSessionName(verificationCodeSent, currentUserId);

                    GetAWSTokenId getAWSTokenId = new GetAWSTokenId();
                    // Read back from the activity rather than taken from currentUserId, so the
                    // request carries whatever value was stored.
                    getAWSTokenId.UserId = VerificationCodeSent.getSessionName(verificationCodeSent);

                    // The AWS token request waits for the refresh callback, because it needs the
                    // refreshed token as its credential.
                    new AuthTokenManager(VerificationCodeSent.getContext(verificationCodeSent), (token, statusCode, errorMessage) -> {
                        requestAwsToken(getAWSTokenId, deviceInfo, responseLogin, responseTime, logTag, token, statusCode, errorMessage);
                    }).refreshToken();
                }
            } catch (Exception ex) {
                // JSON parse errors are only logged; the user sees no message.
                String exceptionMessage = "Error: " + ex.getMessage();
                AppUtils.logMessage("Exception", exceptionMessage);
            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A transport failure only hides the loader and logs the error; nothing is shown to the
        // user.
        LoaderManager.getInstance().hide();
        AppUtils.logMessage("Exception", "Error: " + t.getMessage());
    }
}

/*
 * First step of a two-request chain that ends by storing an AWS session token. A successful
 * response carrying a userId is wrapped in a GetAWSTokenId request, and the auth token is
 * refreshed through AuthTokenManager. The refresh callback sends the AWS OpenID token request with
 * the refreshed token and passes the reply to AwsTokenResponseCallback. Responses without userId,
 * and all failures, end the chain without any message.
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
import unnamed.ValueRegistry;

class UserIdTokenCallback implements Callback {
    final AppNavigationActivity activity;
    final String healthId;

    UserIdTokenCallback(AppNavigationActivity activity, String healthId) {
        this.activity = activity;
        this.healthId = healthId;
    }

    // Requests the AWS OpenID token once the auth token has been refreshed
    private void requestAwsToken(GetAWSTokenId request, String healthId, Response response, String token, int errorCode, String errorMessage) {

        // The token comes from the refresh callback, so this request is only sent after
        // refreshToken reports back.
        ApiClient.getClient("")
                .getService("")
                .getAwsOpenIdToken(token, request).enqueue(new AwsTokenResponseCallback(this, healthId, response));


    }

    @Override
    public void onFailure(Call call, Throwable t) {
    }

    @Override
    public void onResponse(Call call, Response response) {
        String responseTime = DateUtils.formatNow("HH:mm:ss");
        if (!response.isSuccessful()) return;
        if (response.body() == null) return;
        try {
            JSONObject json = new JSONObject((String) response.body());
            if (json.has("userId")) {
                String userId = json.getString("userId");
                GetAWSTokenId getAWSTokenId = new GetAWSTokenId();
                getAWSTokenId.UserId = userId;
                // The request object is built before the refresh so the lambda can capture it,
                // together with the original response that is later used for logging.
                AppUtils.logMessage("AppNavigationActivity", "Get AWS TokenPoolId Request" + ValueRegistry.getInstance().toJson(getAWSTokenId));
                (new AuthTokenManager(this.activity, (token, errorCode, errorMessage) -> this.requestAwsToken(getAWSTokenId, healthId, response, token, errorCode, errorMessage))).refreshToken();

            }
        } catch (Exception e) {
            // A body that is not JSON is logged here, and the chain stops.
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }
}

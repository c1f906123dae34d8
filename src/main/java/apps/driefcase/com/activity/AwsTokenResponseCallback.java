/*
 * Receives the AWS OpenID token response requested by UserIdTokenCallback and stores the Cognito
 * token as the application's session token. It keeps the healthId and the earlier user-id
 * response. If parsing fails, a log line is built from that earlier call's status code and body
 * rather than from the current one. Unsuccessful responses, null bodies and network failures are
 * dropped without any message.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.responsemodels.GetAWSTokenResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DateUtils;
import com.google.gson.Gson;

class AwsTokenResponseCallback implements Callback {
    final UserIdTokenCallback owner;
    final String healthId;
    /**
     * Response of the preceding user-id request, read only to build the log entry in the catch
     * block.
     */
    final Response originalResponse;

    AwsTokenResponseCallback(UserIdTokenCallback owner, String healthId, Response response) {
        this.owner = owner;
        this.healthId = healthId;
        this.originalResponse = response;
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (!response.isSuccessful()) return;
        // The response body carries the Cognito token, so it is not written to the log
        AppUtils.logMessage("AppNavigationActivity", "Get AWS TokenPoolId Res: [redacted]");
        try {
            if (response.body() == null) return;
            GetAWSTokenResponseModel getAWSTokenResponseModel = new GetAWSTokenResponseModel();
            // An empty body makes fromJson return null, so reading Result on the next line throws
            // into the catch below.
            getAWSTokenResponseModel = new Gson().fromJson((String) response.body(), GetAWSTokenResponseModel.class);
            GetAWSTokenResponseModel.CheckAccessResponseModelWrapper wrapper =
                    getAWSTokenResponseModel.Result;
            // A missing Result wrapper leaves the current session token unchanged.
            if (wrapper != null) {
                DriefCaseApplication.setSessionToken(wrapper.CognitoToken);
            }
        } catch (Exception e) {
            String responseTimeSpent = DateUtils.formatNow("HH:mm:ss");
            String logEntry = AppConstants.buildLogLine("Success", DriefCaseApplication.getMobileNumber(), "portalapp/api_get_openid_token_for_aws",
                    "", healthId, String.valueOf(originalResponse.code()), (String) originalResponse.body(), responseTimeSpent);
            // The entry is written only if logIfEnabled allows it, to the stream named by
            // buildLogStreamName.
            AppUtils.logIfEnabled(logEntry, AppUtils.buildLogStreamName());
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
    }
}

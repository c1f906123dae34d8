/*
 * Handles the reply to the token request that UserIdCallback sends once the user ID is known. On a
 * successful reply whose JSON has a Result, it stores that result's token on the activity, makes
 * the stored value the application's session token, and then starts mobile registration. All its
 * state comes from the constructor, including the earlier user-ID response and its time, which are
 * only used in the log line written when handling the reply throws.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.GetCloudWatchTokenRequest;
import apps.driefcase.com.requestmodels.GetAWSTokenId;
import apps.driefcase.com.responsemodels.GetAWSTokenResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.ToastHelper;
import com.google.gson.Gson;

class AwsTokenCallback implements Callback {
    final UserIdCallback userIdCallback;
    final GetAWSTokenId request;
    final String deviceInfo;
    /**
     * The user-ID response that led to this request, so its status code and body are what the
     * error log records, not this callback's own response.
     */
    final Response initialResponse;
    final String requestTime;
    final String logTag;

    AwsTokenCallback(UserIdCallback userIdCallback, GetAWSTokenId request, String deviceInfo, Response initialResponse, String requestTime, String logTag) {
        this.userIdCallback = userIdCallback;
        this.request = request;
        this.deviceInfo = deviceInfo;
        this.initialResponse = initialResponse;
        this.requestTime = requestTime;
        this.logTag = logTag;
    }

    @Override
    public void onResponse(Call call, Response responseAwsToken) {
        try {
            // A failed status or an empty body ends here with no message to the user.
            if (responseAwsToken.isSuccessful() && responseAwsToken.body() != null) {

                GetAWSTokenResponseModel awsTokenResponseModel = new GetAWSTokenResponseModel();
                // The body is cast to String, so the call must deliver the raw body as a string
                // for Gson to read it as JSON.
                awsTokenResponseModel = new Gson().fromJson((String) responseAwsToken.body(), awsTokenResponseModel.getClass());

                if (awsTokenResponseModel.Result != null) {
                    GetCloudWatchTokenRequest cloudWatchTokenRequest = new GetCloudWatchTokenRequest();
                    cloudWatchTokenRequest.setUserID(VerificationCodeSent.getSessionName(userIdCallback.verificationCodeSent));
                    cloudWatchTokenRequest.setMasterDoctorID("");
                    // Order matters: the token is stored on the activity first and then read back
                    // as the session token, and registration starts only after both are set.
                    VerificationCodeSent.setLastUsedValue(userIdCallback.verificationCodeSent, awsTokenResponseModel.Result.CognitoToken);
                    DriefCaseApplication.setSessionToken(VerificationCodeSent.getLastUsedValue(userIdCallback.verificationCodeSent));
                    VerificationCodeSent.startMobileRegistration(userIdCallback.verificationCodeSent);
                }
            }
        } catch (Exception e) {
            // Any exception in the handler, such as malformed JSON, is only logged, with the token
            // request as JSON plus the earlier response's code, body and time.
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", VerificationCodeSent.getMobileNumber(userIdCallback.verificationCodeSent), "portalapp/api_get_openid_token_for_aws", new Gson().toJson(request), deviceInfo, String.valueOf(initialResponse.code()), (String) initialResponse.body(), requestTime), logTag);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A transport failure only shows a network-error toast, because UserIdCallback already hid
        // the loader before this request was sent.
        ToastHelper.getInstance().show(userIdCallback.verificationCodeSent, userIdCallback.verificationCodeSent.getString(R.string.alert_network_error));
    }
}

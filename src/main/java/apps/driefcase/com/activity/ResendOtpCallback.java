/*
 * Handles the reply to a request that generates a new OTP for login by ABHA number. Every outcome
 * first writes a log line through AppUtils.logIfEnabled and hides the shared loader. A successful
 * HTTP reply is read as an error model: a positive error code is shown as a toast, otherwise its
 * response data is parsed as JSON and any transaction ID and message are stored on the activity. A
 * non-successful status shows a generic services-unavailable toast.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.LoginWithAbhaNumberRequestModel;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.ToastHelper;

class ResendOtpCallback implements Callback {
    final VerificationCodeSent verificationCodeSent;
    final String userIdentifier;
    final LoginWithAbhaNumberRequestModel requestModel;
    final String deviceInfo;
    final String logTag;

    ResendOtpCallback(VerificationCodeSent verificationCodeSent, String userIdentifier, LoginWithAbhaNumberRequestModel requestModel, String deviceInfo, String logTag) {
        this.verificationCodeSent = verificationCodeSent;
        this.userIdentifier = userIdentifier;
        this.requestModel = requestModel;
        this.deviceInfo = deviceInfo;
        this.logTag = logTag;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // With no response at all, the status code, body and response time are logged as empty
        // strings.
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", userIdentifier, "cm/v3/register/abhanumber/generateOTP", new Gson().toJson(requestModel), deviceInfo, "", "", ""), logTag);
        LoaderManager.getInstance().hide();
        String message = verificationCodeSent.getString(R.string.unable_to_get_the_data_from_server);
        ToastHelper.getInstance().show(verificationCodeSent, message);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Taken before logging so the line records when the reply was handled, as hours, minutes
        // and seconds.
        String timeOfResponse = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", userIdentifier, "cm/v3/register/abhanumber/generateOTP", new Gson().toJson(requestModel), deviceInfo, String.valueOf(response.code()), (String) response.body(), timeOfResponse), logTag);
        LoaderManager.getInstance().hide();

        AppUtils.logMessage("VerificationCodeSent", "Resend OTP searchAndLoginWithAbha Resp Code: " + response.code());
        AppUtils.logMessage("VerificationCodeSent", "Resend OTP searchAndLoginWithAbha Resp: " + (String) response.body());

        if (response.isSuccessful()) {

            ErrorModel errorModel = new ErrorModel();
            errorModel = (ErrorModel) new Gson().fromJson((String) response.body(), errorModel.getClass());
            // An error code of zero or below counts as success; for example, errorCode 0 falls
            // through to parsing the response data.
            if (errorModel.getErrorCode() > 0) {
                String mssg = errorModel.getErrorMessage();
                // Only for this server message is the mobile-number alternative appended; any
                // other error message is shown unchanged.
                if (mssg.contains("Please try with different ABHA"))
                    mssg = mssg + " OR you can try login with mobile number.";
                ToastHelper.getInstance().show(verificationCodeSent, mssg);
            } else {
                try {
                    // The response data is a JSON string nested inside the outer JSON; invalid or
                    // null data throws here and is only logged, leaving the stored transaction ID
                    // and message as they were.
                    JSONObject responseData = new JSONObject(errorModel.getResponseData());
                    // Each key is stored only if present, so a reply carrying just one of them
                    // keeps the activity's earlier value for the other.
                    if (responseData.has("txnId")) {
                        VerificationCodeSent.setTransactionId(verificationCodeSent, responseData.getString("txnId"));
                    }
                    if (responseData.has("message")) {
                        VerificationCodeSent.setOtpMessage(verificationCodeSent, responseData.getString("message"));

                    }
                } catch (Exception ex) {
                    AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
                }
            }
        } else {
            String mssg = verificationCodeSent.getString(R.string.ABHA_services_unavailable_error);
            ToastHelper.getInstance().show(verificationCodeSent, mssg);
        }
    }
}

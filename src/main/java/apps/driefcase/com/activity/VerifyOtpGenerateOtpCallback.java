/*
 * Retrofit callback for the Aadhaar generate-OTP request made while creating an ABHA number. It
 * logs each call with its request, hides the loader, and on a successful HTTP response reads the
 * string body as an ErrorModel. A positive error code is shown to the user. Otherwise the "txnId"
 * from the response data is stored on the VerifyOtp screen for the next verification step. A
 * failed or non-2xx call only hides the loader and logs.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.RegisterAadhaarGenerateOtpRequest;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.LoaderManager;
import unnamed.AppUtils;
import unnamed.ToastHelper;
import com.google.gson.Gson;
import unnamed.DateUtils;
import unnamed.AppConstants;

class VerifyOtpGenerateOtpCallback implements Callback {
    final VerifyOtp verifyOtp;
    final String sessionId;
    final RegisterAadhaarGenerateOtpRequest request;
    final String requestId;
    final String logStreamName;

     VerifyOtpGenerateOtpCallback(VerifyOtp verifyOtp, String sessionId,
                                RegisterAadhaarGenerateOtpRequest request,
                                 String requestId, String logStreamName) {
        this.verifyOtp = verifyOtp;
        this.sessionId = sessionId;
        this.request = request;
        this.requestId = requestId;
        this.logStreamName = logStreamName;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A network failure writes the request to the log but leaves the code, body and timestamp
        // empty; the user gets no message.
        AppUtils.writeApiLog(AppConstants.buildApiLog("Success", sessionId, "cm/v3/register/aadhaar/generateOTP",
                new Gson().toJson(request), requestId, "", "", ""), logStreamName);

        LoaderManager.getInstance().hideLoader();
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Captured before logging so the log line records when the response arrived.
        String timeStamp = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logDebug("VerifyOtp", "generateOtpForCreateAbhaNumber response: " + (String) response.body());

        AppUtils.writeApiLog(AppConstants.buildApiLog("Success", sessionId, "cm/v3/register/aadhaar/generateOTP",
                new Gson().toJson(request), requestId, String.valueOf(response.code()),
                (String) response.body(), timeStamp), logStreamName);

        // Hidden after logging and before any parsing, so the loader is gone even if parsing below
        // throws.
        LoaderManager.getInstance().hideLoader();

        // Non-2xx responses are only logged; no toast is shown and the transaction id is kept.
        if (response.isSuccessful()) {
                ErrorModel errorModel = new ErrorModel();
                // The ErrorModel created just above is replaced by the parsed one; a null or
                // non-JSON body would throw out of this method.
                errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);

                // A positive error code returns early, so the transaction id from an earlier
                // attempt is left untouched.
                if (errorModel.getErrorCode() > 0) {
                    ToastHelper.getInstance().showMessage(verifyOtp, errorModel.getErrorMessage());
                    return;
                }

                try {
                    // The response data must hold "txnId". On a parse failure the earlier
                    // transaction id is cleared and the user is told.
                    JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                    VerifyOtp.setTransactionId(verifyOtp,jsonObject.getString("txnId"));
                } catch (Exception e) {
                    AppUtils.logDebug("VerifyOtp", "Exception: " + e.getMessage());
                    VerifyOtp.setTransactionId(verifyOtp, "");
                    ToastHelper.getInstance().showMessage(verifyOtp, "Unable to generate OTP. Please try again.");
                }

            }

    }
}

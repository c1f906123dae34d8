/*
 * Retrofit callback for the forgot-ABHA-number OTP request. It hides the loader, logs the call
 * with its request and raw response, and then reads the string body as an ErrorModel. A positive
 * error code is shown as a toast. Otherwise the "txnId" inside the model's response data is stored
 * on the VerifyOtp screen for the later OTP step. Network failures and non-2xx responses both end
 * in a toast and leave the transaction id unchanged.
 */
package apps.driefcase.com.activity;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.ForgotAbhaNumberRequest;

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

class ForgotAbhaCallback implements Callback {
    final VerifyOtp verifyOtp;
    final String sessionId;
    final ForgotAbhaNumberRequest request;
    final String requestId;
    final String logStreamName;

    ForgotAbhaCallback(VerifyOtp verifyOtp, String sessionId,
                              ForgotAbhaNumberRequest request,
                               String requestId, String logsStreamName) {
        this.verifyOtp = verifyOtp;
        this.sessionId = sessionId;
        this.request = request;
        this.requestId = requestId;
        this.logStreamName = logsStreamName;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().hideLoader();
        // On a network failure the log line keeps the endpoint and session id but leaves the
        // request, response and timestamp fields blank.
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", sessionId, "cm/v3/abha/login/mobile/generateOTP", "", "", "", "", ""), logStreamName);
        String message = verifyOtp.getString(R.string.unable_to_get_the_data_from_server);
        ToastHelper.getInstance().showMessage((Activity) verifyOtp.context, message);
    }

    @Override
    public void onResponse(Call call, Response response) {

        // The time of arrival goes into the log line only, not into any state.
        String timeStamp = DateUtils.formatNow("HH:mm:ss");

        LoaderManager.getInstance().hideLoader();
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", sessionId, "cm/v3/abha/login/mobile/generateOTP",
                new Gson().toJson(request), requestId, String.valueOf(response.code()),
                (String) response.body(), timeStamp), logStreamName);

        AppUtils.logMessage("VerifyOtp", "callForgotAbhaNumberApi Resp Code: " + response.code());
        AppUtils.logMessage("VerifyOtp", "callForgotAbhaNumberApi Resp: " + (String) response.body());

        if (response.isSuccessful()) {
            // Parsing assumes a JSON string body; a null or non-JSON body would throw here, since
            // nothing in this method catches it.
            ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);

            // Any error code above zero counts as a server-side rejection, so the transaction id
            // is left as it was.
            if (errorModel.getErrorCode() > 0) {
                ToastHelper.getInstance().showMessage((Activity) verifyOtp.context, errorModel.getErrorMessage());
            } else {
                try {
                    // Response data is itself a JSON string; a missing "txnId" or a bad string is
                    // only printed, and the earlier transaction id stays in place without telling
                    // the user.
                    JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                    VerifyOtp.setTransactionId(verifyOtp,jsonObject.getString("txnId"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            // Non-2xx HTTP codes, such as 500, reach this branch and get the generic
            // services-unavailable message.
            String message = verifyOtp.getString(R.string.ABHA_services_unavailable_error);
            ToastHelper.getInstance().showMessage((Activity) verifyOtp.context, message);
        }
    }
}

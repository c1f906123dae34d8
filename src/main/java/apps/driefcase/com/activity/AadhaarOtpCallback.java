/*
 * Handles the reply to the Aadhaar generate-OTP request for FamilyMemberListActivity. A failed
 * call logs a line only for timeouts and hides the loader. Any response is logged, hides the
 * loader and interrupts the activity's timer thread before the status is checked. A successful
 * body is parsed as an ErrorModel envelope: a positive error code becomes a toast, otherwise its
 * nested response data supplies the transaction id and message used to open VerifyOtp, and this
 * activity finishes. The KYC token, Aadhaar number and last five digits are captured at
 * construction and passed through to that screen unchanged.
 */
package apps.driefcase.com.activity;

import android.content.Intent;

import apps.driefcase.com.model.ErrorModel;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.AppConstants;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.ToastHelper;

/**
 * Callback for the Aadhaar generate-OTP call; on success opens
 * {@link VerifyOtp} with the returned transaction id.
 */
class AadhaarOtpCallback implements Callback {

    final FamilyMemberListActivity activity;
    final String userId;
    final String logTag;
    final String sessionId;
    final String deviceId;

    final String aadhaarNumber;
    final String xTokenKyc;
    final String lastFiveDigits;

    AadhaarOtpCallback(FamilyMemberListActivity activity,
                       String userId,
                       String sessionId,
                       String deviceId,
                       String logTag,
                       String aadhaarNumber,
                       String xTokenKyc,
                       String lastFiveDigits) {
        this.activity = activity;
        this.userId = userId;
        this.logTag = logTag;
        this.sessionId = sessionId;
        this.deviceId = deviceId;
        this.aadhaarNumber = aadhaarNumber;
        this.xTokenKyc = xTokenKyc;
        this.lastFiveDigits = lastFiveDigits;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Only timeouts are logged; any other failure just dismisses the loader and shows the user
        // nothing.
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", this.userId, "cm/v3/register/aadhaar/generateOTP", this.sessionId, this.deviceId, "", "", ""), this.logTag);
        }
        LoaderManager.getInstance().hide();
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The arrival time goes into the log line with the status code and raw body.
        String timestamp = DateUtils.formatNow("HH:mm:ss");

        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.userId, "cm/v3/register/aadhaar/generateOTP", this.sessionId, this.deviceId, String.valueOf(response.code()), (String) response.body(), timestamp), this.logTag);

        AppUtils.logMessage("CreateAbhaNumberUsingAadhaar", "generateOtpForCreateAbhaNumber response: " + ((String) response.body()));

        // The loader is hidden and the timer stopped before the success check, so even a non-2xx
        // response stops both.
        LoaderManager.getInstance().hide();

        if (FamilyMemberListActivity.getTimerThread(this.activity) != null) {
            FamilyMemberListActivity.getTimerThread(this.activity).interrupt();
        }

        // A non-2xx response returns here without a toast.
        if (!response.isSuccessful()) {
            return;
        }

        ErrorModel errorModel = new Gson().fromJson(((String) response.body()), ErrorModel.class);

        // An error code of zero or below counts as success and falls through to read the response
        // data.
        if (errorModel.getErrorCode() > 0) {
            ToastHelper.getInstance().show(this.activity, errorModel.getErrorMessage());
            return;
        }

        try {
            JSONObject responseObj = new JSONObject(errorModel.getResponseData());
            // A missing key yields an empty string rather than an exception, so VerifyOtp can
            // receive an empty transaction id.
            String transactionId = responseObj.has("txnId") ? responseObj.getString("txnId") : "";
            // The "message" value is sent as both aadhaarLinkedMobileNumber and mobileNumber.
            String mobile = responseObj.has("message") ? responseObj.getString("message") : "";

            Intent intent = new Intent(this.activity, VerifyOtp.class);
            intent.putExtra("isCreateAbhaUsingAadhaar", true);
            intent.putExtra("createAbhaTransactionId", transactionId);
            intent.putExtra("aadharNumber", this.aadhaarNumber);
            intent.putExtra("aadhaarLinkedMobileNumber", mobile);
            intent.putExtra("isAddFamilyMemberDashboard", false);
            intent.putExtra("isKycVerification", true);
            intent.putExtra("abhaAddress", FamilyMemberListActivity.getAbhaAddress(this.activity));
            intent.putExtra("x_token_kyc", this.xTokenKyc);
            intent.putExtra("userIdKyc", FamilyMemberListActivity.getMemberId(this.activity));
            intent.putExtra("mobileNumber", mobile);
            intent.putExtra("lastFiveDigitsOfAadhaar", this.lastFiveDigits);
            this.activity.startActivity(intent);
            // Finishing removes the member list from the back stack, so going back from VerifyOtp
            // does not return here.
            this.activity.finish();
        } catch (Exception e) {
            // Malformed response data is only logged; the loader is already hidden and the user
            // stays on this screen.
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }
}

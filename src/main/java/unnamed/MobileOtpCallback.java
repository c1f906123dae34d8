/*
 * Handles the request that sends an OTP to the new mobile number. A response carrying txnId and
 * message opens the OTP sheet and leaves the save to VerifyOtpCallback; a failed call, an error
 * code or unreadable data shows a message where it can and resumes the save without the number
 * change, while a non-success status ends the save.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.UpdateMobileNumberRequest;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MobileOtpCallback implements Callback {
    final AbdmProfileFragment fragment;
    final String userKey;
    final String timestamp;
    final String logFileName;
    final UpdateMobileNumberRequest request;

    MobileOtpCallback(AbdmProfileFragment fragment, String userKey, String timestamp, String logFileName,
                      UpdateMobileNumberRequest request) {
        this.fragment = fragment;
        this.userKey = userKey;
        this.timestamp = timestamp;
        this.logFileName = logFileName;
        this.request = request;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().hideLoader();
        AppUtils.logIfEnabled(AppConstants.buildApiLog("Failure", userKey,
                "cm/v3/phr/profile/updatemobile/generateOTP", new Gson().toJson(request), timestamp, "", "", ""), logFileName);
        // A failed call still lets the rest of the profile save, with skipPrompt false.
        AbdmProfileFragment.saveProfileChanges(fragment, false);
    }

    @Override
    public void onResponse(Call call, Response response) {
        String responseTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(AppConstants.buildApiLog("Success", userKey,
                "cm/v3/phr/profile/updatemobile/generateOTP", new Gson().toJson(request), timestamp,
                String.valueOf(response.code()), (String) response.body(), responseTime), logFileName);

        LoaderManager.getInstance().hideLoader();
        if (!response.isSuccessful()) {
            return;
        }

        ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
        if (errorModel.getErrorCode() > 0) {
            ToastHelper.getInstance().showToast((Activity) fragment.context, errorModel.getErrorMessage());
            // Only here does the save resume with skipPrompt true, which travels on as the second
            // flag through checkAbhaSession or fetchAbhaToken.
            AbdmProfileFragment.saveProfileChanges(fragment, true);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
            String currentTxnId = jsonObject.getString("txnId");
            String message = jsonObject.getString("message");
            // The sheet's Verify button and watchers use this txnId, and the message becomes its
            // label.
            AbdmProfileFragment.openOtpSheet(fragment, currentTxnId, message);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.getInstance().showToast((Activity) fragment.context, "Failed to update mobile number");
            AbdmProfileFragment.saveProfileChanges(fragment, false);
        }
    }
}

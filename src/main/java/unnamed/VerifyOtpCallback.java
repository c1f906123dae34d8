package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.UpdateMobileNumberVerifyRequest;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Result of verifying the mobile OTP. Success closes the sheet, shows the server message and
 * continues the save. The save then compares fields again, so a change to the mobile number alone
 * goes straight to fetchAbhaToken(true, ...). A failed call only hides the loader and leaves the
 * sheet open.
 */
class VerifyOtpCallback implements Callback {
    final AbdmProfileFragment fragment;
    final String userKey;
    final UpdateMobileNumberVerifyRequest request;
    final String timestamp;
    final String logFileName;

    VerifyOtpCallback(AbdmProfileFragment fragment, String userKey, UpdateMobileNumberVerifyRequest request,
                      String timestamp, String logFileName) {
        this.fragment = fragment;
        this.userKey = userKey;
        this.request = request;
        this.timestamp = timestamp;
        this.logFileName = logFileName;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().hideLoader();
        AppUtils.logIfEnabled(AppConstants.buildApiLog("Success", userKey,
                "cm/v3/phr/profile/updatemobile/verifyOTP", new Gson().toJson(request), timestamp, "", "", ""), logFileName);
    }

    @Override
    public void onResponse(Call call, Response response) {
        String responseTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(AppConstants.buildApiLog("Success", userKey,
                "cm/v3/phr/profile/updatemobile/verifyOTP", new Gson().toJson(request), timestamp,
                String.valueOf(response.code()), (String) response.body(), responseTime), logFileName);

        LoaderManager.getInstance().hideLoader();
        if (!response.isSuccessful()) {
            return;
        }

        ErrorModel errorModel = new ErrorModel();
        errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
        try {
            // The matching below is case-sensitive, so only these four spellings keep the sheet
            // open. Any other error closes it and continues the save without the new number.
            if (errorModel.getErrorCode() > 0) {
                String message = errorModel.getErrorMessage();
                ToastHelper.getInstance().showToast((Activity) fragment.context, message);
                // Keep the sheet open so the user can re-enter a wrong OTP
                if (!message.contains("invalid") && !message.contains("Invalid") && !message.contains("otp") && !message.contains("OTP")) {
                    if (AbdmProfileFragment.getOtpSheet(fragment) != null) {
                        AbdmProfileFragment.getOtpSheet(fragment).dismiss();
                    }
                    AbdmProfileFragment.saveProfileChanges(fragment, false);
                }
            } else {
                if (AbdmProfileFragment.getOtpSheet(fragment) != null) {
                    AbdmProfileFragment.getOtpSheet(fragment).dismiss();
                }
                JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                ToastHelper.getInstance().showToast((Activity) fragment.context, jsonObject.getString("message"));
                AbdmProfileFragment.saveProfileChanges(fragment, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

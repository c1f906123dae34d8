package apps.driefcase.com.activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;

import java.net.SocketTimeoutException;
import java.util.Hashtable;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.AppConstants;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;

/**
 * Callback for regenerating the ABHA access token. Any failure falls
 * back to OTP verification for the member.
 */
class RegenerateTokenCallback implements Callback {

    final FamilyMemberListActivity activity;
    final String userId;
    final String logTag;
    final RegenerateAbhaTokenRequest request;

    final String deviceId;

    final String memberKey;

    RegenerateTokenCallback(FamilyMemberListActivity activity,
                            String userId,
                            RegenerateAbhaTokenRequest request,
                            String deviceId,
                            String logTag,
                            String memberKey) {
        this.activity = activity;
        this.userId = userId;
        this.logTag = logTag;
        this.request = request;
        this.deviceId = deviceId;
        this.memberKey = memberKey;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", this.userId, "cm/v3/phr/profile/regenerateToken", new Gson().toJson(this.request), this.deviceId, "", "", ""), this.logTag);
        }
        LoaderManager.getInstance().hide();
        // Every failure, not only a timeout, falls back to OTP verification for this member.
        FamilyMemberListActivity.openOtpVerificationForAddress(this.activity, this.memberKey);
    }

    @Override
    public void onResponse(Call call, Response response) {
        String timestamp = DateUtils.formatNow("HH:mm:ss");

        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.userId, "cm/v3/phr/profile/regenerateToken", new Gson().toJson(this.request), this.deviceId, String.valueOf(response.code()), (String) response.body(), timestamp), this.logTag);

        LoaderManager.getInstance().hide();

        // Each unusable outcome falls back to OTP verification: a non-2xx code, a null body, a
        // non-zero error code, or a parse error.
        if (response.isSuccessful()) {
            AppUtils.logMessage("ABDMUserProfileFragment", "Regenerate abha token response code: " + response.code());

            if (response.body() != null) {
                ErrorModel errorModel = new ErrorModel();
                errorModel = new Gson().fromJson(((String) response.body()), ErrorModel.class);

                if (errorModel.getErrorCode() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(errorModel.getResponseData());

                        // If responseData has no "token", neither the token path nor the OTP
                        // fallback runs.
                        if (jsonObject.has("token")) {
                            String token = jsonObject.getString("token");

                            // The token time is stored to the minute, for example "05-03-2024
                            // 14:07".
                            String dateTime = DateUtils.formatNow("dd-MM-yyyy HH:mm");

                            Hashtable<String, CheckUserLoginStatusResponse> userInfoList = DriefCaseApplication.getLoginStatusTable();

                            // This fresh object replaces any existing entry for memberKey, so
                            // other fields of the earlier entry are not carried over.
                            CheckUserLoginStatusResponse loginStatusResponse = new CheckUserLoginStatusResponse();
                            loginStatusResponse.setAccessTokenDtm(dateTime);
                            loginStatusResponse.setAccessToken(token);

                            userInfoList.put(this.memberKey, loginStatusResponse);

                            // The cache is updated before continuing, so the stored entry already
                            // holds the new token.
                            FamilyMemberListActivity.createAbhaFlowCallback(this.activity, token);
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                        FamilyMemberListActivity.openOtpVerificationForAddress(this.activity, this.memberKey);
                    }
                } else {
                    FamilyMemberListActivity.openOtpVerificationForAddress(this.activity, this.memberKey);
                }
            } else {
                FamilyMemberListActivity.openOtpVerificationForAddress(this.activity, this.memberKey);
            }
        } else {
            FamilyMemberListActivity.openOtpVerificationForAddress(this.activity, this.memberKey);
        }
    }
}

/*
 * Handles a response that may carry a new OTP token, then runs the follow-up token work. An error
 * code above zero is toasted. Otherwise the "token" in the response data is stored on the activity
 * as its OTP token. The follow-up steps run whatever the response held. If updateProfile is set, a
 * profile request is built from the activity's and the application's fields, an auth token is
 * refreshed and the request is resubmitted. A second refresh then calls generateLongTermToken.
 * Nothing orders the two refreshes against each other. A network failure only hides the loader and
 * skips all follow-ups.
 */
package apps.driefcase.com.activity;

import android.app.Activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.UpdateProfileRequestModel;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.ToastHelper;

class ProfileUpdateCallback implements Callback {
    final FamilyMemberListActivity owner;
    final boolean updateProfile;
    /**
     * Passed as the first argument to generateLongTermToken once an auth token is refreshed.
     */
    final String identifier;

    ProfileUpdateCallback(FamilyMemberListActivity owner, boolean updateProfile, String identifier) {
        this.owner = owner;
        this.updateProfile = updateProfile;
        this.identifier = identifier;
    }

    private void retryProfileUpdate(UpdateProfileRequestModel profileRequest, String token, int code, String msg) {
        // Resubmits the request built in onResponse with the freshly refreshed token and both
        // flags true.
        FamilyMemberListActivity.updateUserProfileCallback(owner, token, profileRequest, true, true);
    }

    private void requestOtpVerification(String otpToken, String authToken, int code, String msg) {
        owner.generateLongTermToken(otpToken, FamilyMemberListActivity.getOtpToken(owner),
                authToken, FamilyMemberListActivity.getMemberId(owner), true);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().hide();
    }

    @Override
    public void onResponse(Call call, Response response) {
        DateUtils.formatNow("HH:mm:ss");
        LoaderManager.getInstance().hide();

        if (response.isSuccessful()) {
            ErrorModel errorModels = new Gson().fromJson((String) response.body(), ErrorModel.class);

            // Only a positive code counts as an error here, so zero or a negative code goes on to
            // read the token.
            if (errorModels.getErrorCode() > 0) {
                ToastHelper.getInstance().show((Activity) FamilyMemberListActivity.getContext(owner), errorModels.getErrorMessage());
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(errorModels.getResponseData());
                    // Response data without "token" leaves the activity's earlier OTP token in
                    // place. Invalid JSON is only printed.
                    if (jsonObject.has("token")) {
                        FamilyMemberListActivity.setOtpToken(owner, jsonObject.getString("token"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Resubmit the member's profile once a fresh auth token is available
        if (updateProfile) {
            try {
                // User id and mobile number come from the application. The name, birth date,
                // gender, pincode and address come from the activity's current fields.
                UpdateProfileRequestModel profileRequest = new UpdateProfileRequestModel();
                profileRequest.setUserId(DriefCaseApplication.getAppUserId());
                profileRequest.setFirstName(FamilyMemberListActivity.getFirstName(owner));
                profileRequest.setMiddlename(FamilyMemberListActivity.getMiddleName(owner));
                profileRequest.setLastName(FamilyMemberListActivity.getLastName(owner));
                profileRequest.setDob(FamilyMemberListActivity.getDateOfBirth(owner));
                profileRequest.setGender(FamilyMemberListActivity.getGender(owner));
                profileRequest.setPincode(FamilyMemberListActivity.getPinCode(owner));
                profileRequest.setMobileNumber(DriefCaseApplication.getMobileNumber());
                profileRequest.setAddress(FamilyMemberListActivity.getAddress(owner));
                AppUtils.logMessage("FamilyMemberListActivity", "Update profile request: " + new Gson().toJson(profileRequest));
                new AuthTokenManager(owner, (authToken, code, msg) ->
                        retryProfileUpdate(profileRequest, authToken, code, msg)).refreshToken();
            } catch (Exception e) {
                // A failure while building or submitting is only logged, and the long-term token
                // refresh below still runs.
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        }

        // This refresh runs on every completed response, whether or not it succeeded and whatever
        // updateProfile is.
        new AuthTokenManager(FamilyMemberListActivity.getContext(owner),
                (authToken, code, msg) -> requestOtpVerification(identifier, authToken, code, msg)).refreshToken();
    }
}

package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.activity.AbhaAddressListActivity;
import apps.driefcase.com.model.AbhaAddressWithName;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.RegisterMobileEmailValidateOTPRequest;
import apps.driefcase.com.model.UpdateProfileRequestModel;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the mobile verifyOTP response. Errors become a toast or an exit dialog. On success
 * tokens are stored, then the flow branches to address details, the member list, or
 * AbhaAddressListActivity. The profile fields are only passed on as intent extras.
 */
class VerifyOtpCallback implements Callback {
    final VerifyOtpPresenter presenter;
    final RegisterMobileEmailValidateOTPRequest request;
    final String userId;
    final String logTag;
    final boolean createAbhaAfterLogin;
    final String memberId;
    final String firstName;
    final String middleName;
    final String lastName;
    final String birthDate;
    final String gender;
    final String address;

    VerifyOtpCallback(VerifyOtpPresenter presenter, RegisterMobileEmailValidateOTPRequest request, String userId, String logTag, boolean createAbhaAfterLogin, String memberId, String firstName, String middleName, String lastName, String birthDate, String gender, String address) {
        this.presenter = presenter;
        this.request = request;
        this.userId = userId;
        this.logTag = logTag;
        this.createAbhaAfterLogin = createAbhaAfterLogin;
        this.memberId = memberId;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.birthDate = birthDate;
        this.gender = gender;
        this.address = address;
    }

    /**
     * Runs once the token refresh completes. Only the first callback string is used, as the auth
     * value for updateProfile. The int and the second string are ignored.
     */
    private void updateProfile(UpdateProfileRequestModel updateProfileRequestModel, String str, int i, String str2) {
        CmApiFactory.getClient("").getService("").updateUserProfile(str, AppUtils.buildLogStreamName(), updateProfileRequestModel).enqueue(new UpdateProfileCallback(this));
    }

    @Override
    public void onFailure(Call call, Throwable th) {
        // Only timeouts are logged. Every failure just hides the loader and shows the user no
        // message.
        if (th instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", VerifyOtpPresenter.getMobileNumber(this.presenter), "cm/v3/register/mobile/verifyOTP", new Gson().toJson(this.request), this.userId, "", "", ""), this.logTag);
        }
        ProgressLoader.getInstance().hide();
    }

    @Override
    public void onResponse(Call call, Response response) {
        String time = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", VerifyOtpPresenter.getMobileNumber(this.presenter), "cm/v3/register/mobile/verifyOTP", new Gson().toJson(this.request), this.userId, String.valueOf(response.code()), (String) response.body(), time), this.logTag);
        ProgressLoader.getInstance().hide();
        AppUtils.logMessage("VerifyOtpImpl", "verifyOtpToCreateAbha Reps: response.body(): " + ((String) response.body()));
        AppUtils.logMessage("VerifyOtpImpl", "verifyOtpToCreateAbha Reps: response.code(): " + response.code());
        // A non-2xx response falls through with nothing shown beyond the hidden loader.
        if (response.isSuccessful()) {
            ErrorModel errorModel = new ErrorModel();
            ErrorModel errorModel2 = (ErrorModel) new Gson().fromJson((String) response.body(), ErrorModel.class);
            // A positive error code inside a 2xx body means the server rejected the request.
            if (errorModel2.getErrorCode() > 0) {
                this.presenter.flowView.hideLoading();
                // Messages mentioning OTP keep the user on the screen to retry. Any other error
                // shows a dialog that closes the screen on confirm.
                if (errorModel2.getErrorMessage().contains("OTP")) {
                    ToastHelper.getInstance().show((Activity) this.presenter.context, errorModel2.getErrorMessage());
                    return;
                } else {
                    new MessageDialog(this.presenter.context, errorModel2.getErrorMessage(), new ExitAfterDialog(this)).show();
                    return;
                }
            }
            VerifyOtpPresenter.getFirebaseAnalytics(this.presenter).logEvent("lv2_signup_noabha_nodfc_otp_verified", new Bundle());
            VerifyOtpPresenter.getCleverTap(this.presenter).pushEvent("LV2 SignUp No ABHA No DFC - OTP Verified");
            AppUtils.logMessage("VerifyOtpImpl", "verifyOtpToCreateAbha Reps: errorModel.getResponseData(): " + errorModel2.getResponseData());
            try {
                // The update runs only when an ABHA is added for a member other than the signed-in
                // user. It fires asynchronously after a token refresh and never blocks the
                // navigation below. Exceptions are caught so token parsing still runs.
                if (this.createAbhaAfterLogin && !this.memberId.equalsIgnoreCase(DriefCaseApplication.getAppUserId())) {
                    UpdateProfileRequestModel updateProfileRequestModel = new UpdateProfileRequestModel();
                    updateProfileRequestModel.setUserId(this.memberId);
                    updateProfileRequestModel.setMobileNumber(VerifyOtpPresenter.getMobileNumber(this.presenter));
                    AppUtils.logMessage("VerifyOtpImpl", "Update profile request: " + new Gson().toJson(updateProfileRequestModel));
                    new AuthTokenManager(this.presenter.context, (str, i, str2) -> updateProfile(updateProfileRequestModel, str, i, str2)).refreshToken();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // responseData must be a JSON object string. A JSONException skips every branch
                // below and leaves the screen as it is.
                JSONObject jSONObject2 = new JSONObject(errorModel2.getResponseData());
                if (jSONObject2.has("txnId")) {
                    VerifyOtpPresenter.setSessionId(this.presenter, jSONObject2.getString("txnId"));
                }
                if (jSONObject2.has("tokens")) {
                    JSONObject jSONObject = jSONObject2.getJSONObject("tokens");
                    AppUtils.logMessage("VerifyOtpImpl", "refresh token: " + (jSONObject.getString("refreshToken").isEmpty() ? "empty" : "received"));
                    // The literal text "null" counts as a missing refresh token. With no refresh
                    // token the token is kept as the T token. Otherwise it becomes the X token,
                    // prefixed unless it already starts with "Bearer", e.g. "abc" becomes "Bearer
                    // abc".
                    if (jSONObject.getString("refreshToken").equalsIgnoreCase("null") || jSONObject.getString("refreshToken").isEmpty()) {
                        VerifyOtpPresenter.setTToken(this.presenter, jSONObject.getString("token"));
                    } else {
                        VerifyOtpPresenter.setXToken(this.presenter, jSONObject.getString("token"));
                        if (!VerifyOtpPresenter.getXToken(this.presenter).startsWith("Bearer")) {
                            VerifyOtpPresenter.setXToken(this.presenter, "Bearer " + VerifyOtpPresenter.getXToken(this.presenter));
                        }
                    }
                }
                // Branch order matters. Sign-up without a ready wallet goes to address details,
                // and any ready wallet fetches members. Only the create-after-login case reaches
                // the address list screen.
                if (!this.createAbhaAfterLogin && !DriefCaseApplication.isWalletReady()) {
                    // A plain text check on the raw responseData. A null or empty detail list marks
                    // that no ABHA address was found.
                    if (!errorModel2.getResponseData().contains("\"objPHRIDDetails\":null") && !errorModel2.getResponseData().contains("\"objPHRIDDetails\":[]")) {
                        VerifyOtpPresenter.showAbhaAddressDetails(this.presenter, errorModel2.getResponseData());
                    } else {
                        VerifyOtpPresenter.setNoAbhaAddressFound(this.presenter, true);
                    }
                    VerifyOtpPresenter.proceedAfterOtpVerified(this.presenter, false);
                    return;
                }
                if (DriefCaseApplication.isWalletReady()) {
                    VerifyOtpPresenter.startFetchMemberList(this.presenter);
                    return;
                }
                try {
                    // Only entries with IsLinked == 0 and a non-empty PHRID are offered. The
                    // shared list is replaced even when empty, but left untouched when the key is
                    // absent. Parse errors are logged and navigation still proceeds.
                    if (jSONObject2.has("objPHRIDDetails")) {
                        ArrayList arrayList = new ArrayList();
                        if (!jSONObject2.toString().contains("\"objPHRIDDetails\":null")) {
                            JSONArray jSONArray = jSONObject2.getJSONArray("objPHRIDDetails");
                            if (jSONArray.length() > 0) {
                                for (int i = 0; i < jSONArray.length(); i++) {
                                    if (jSONArray.getJSONObject(i).has("IsLinked") && jSONArray.getJSONObject(i).getInt("IsLinked") == 0 && !jSONArray.getJSONObject(i).getString("PHRID").isEmpty()) {
                                        AbhaAddressWithName abhaAddressWithName = new AbhaAddressWithName();
                                        abhaAddressWithName.setAbhaAddress(jSONArray.getJSONObject(i).getString("PHRID"));
                                        abhaAddressWithName.setFullName(jSONArray.getJSONObject(i).getString("FullName"));
                                        arrayList.add(abhaAddressWithName);
                                    }
                                }
                            }
                        }
                        DriefCaseApplication.setAbhaAddressList(arrayList);
                    }
                } catch (Exception e2) {
                    AppUtils.logMessage("VerifyOtpImpl", "Error: " + e2.getMessage());
                }
                // Passes the collected profile fields and both tokens on. The OTP screen is
                // finished after the new activity starts.
                this.presenter.flowView.hideLoading();
                Intent intent = new Intent(this.presenter.context, AbhaAddressListActivity.class);
                intent.putExtra("mobileNumber", VerifyOtpPresenter.getMobileNumber(this.presenter));
                intent.putExtra("sessionId", VerifyOtpPresenter.getSessionId(this.presenter));
                intent.putExtra("createAbhaAddressAfterLogin", this.createAbhaAfterLogin);
                intent.putExtra("memberId", this.memberId);
                intent.putExtra("firstName", this.firstName);
                intent.putExtra("middleName", this.middleName);
                intent.putExtra("lastName", this.lastName);
                intent.putExtra("birthDate", this.birthDate);
                intent.putExtra("gender", this.gender);
                intent.putExtra("address", this.address);
                intent.putExtra("x_token", VerifyOtpPresenter.getXToken(this.presenter));
                intent.putExtra("T_Token", VerifyOtpPresenter.getTToken(this.presenter));
                intent.putExtra("isSixAbhaWarning", VerifyOtpPresenter.isSixAbhaWarning(this.presenter));
                intent.putExtra("lastFiveDigitsOfAadhaar", VerifyOtpPresenter.getLastFiveDigitsOfAadhaar(this.presenter));
                this.presenter.context.startActivity(intent);
                this.presenter.flowView.finish();
            } catch (JSONException e5) {
                AppUtils.logMessage("VerifyOtpImpl", "Error: " + e5.getMessage());
            }
        }
    }

    /**
     * The profile update result is only logged. Failures are ignored, and the OTP flow never waits for
     * this call.
     */
    static class UpdateProfileCallback implements Callback {
        final VerifyOtpCallback callback;

        UpdateProfileCallback(VerifyOtpCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(Call call, Throwable th) {
        }

        @Override
        public void onResponse(Call call, Response response) {
            AppUtils.logMessage("VerifyOtpImpl", "Update profile response: " + new Gson().toJson(response.body()));
        }
    }
}

/*
 * Handles the reply to the cm/v3/register/mobile/verifyOTP call. A successful JSON body becomes an
 * ErrorModel, and a positive error code shows either a toast or an exit dialog. Otherwise the
 * callback stores the session id and either the T or the X token on the presenter. It then picks
 * one of three routes, by createAbhaAfterLogin and the wallet state. For a member other than the
 * app user after login, it also updates that member's mobile number through a token refresh that
 * runs alongside the routing. The nested UpdateProfileCallback only logs the result of that
 * update.
 */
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
     * Runs once the token refresh completes. Only the token is used, as the auth value for
     * updateProfile. The error code and message are ignored.
     */
    private void updateProfile(UpdateProfileRequestModel updateProfileRequestModel, String token, int errorCode, String errorMessage) {
        // The result arrives in UpdateProfileCallback, which only logs it, so a failed update
        // never reaches the user or the main flow.
        CmApiFactory.getClient("").getService("").updateUserProfile(token, AppUtils.buildLogStreamName(), updateProfileRequestModel).enqueue(new UpdateProfileCallback(this));
    }

    @Override
    public void onFailure(Call call, Throwable th) {
        // Only timeouts are logged, and no toast or navigation follows, so the user stays on the
        // OTP screen once the loader hides.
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
        // An unsuccessful reply does nothing beyond the logging and loader hiding above.
        if (response.isSuccessful()) {
            ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
            if (errorModel.getErrorCode() > 0) {
                this.presenter.flowView.hideLoading();
                // OTP errors only show a toast and leave the screen open for another try. Other
                // errors open a dialog whose confirm closes the screen through ExitAfterDialog.
                if (errorModel.getErrorMessage().contains("OTP")) {
                    ToastHelper.getInstance().show((Activity) this.presenter.context, errorModel.getErrorMessage());
                    return;
                } else {
                    new MessageDialog(this.presenter.context, errorModel.getErrorMessage(), new ExitAfterDialog(this)).show();
                    return;
                }
            }
            VerifyOtpPresenter.getFirebaseAnalytics(this.presenter).logEvent("lv2_signup_noabha_nodfc_otp_verified", new Bundle());
            VerifyOtpPresenter.getCleverTap(this.presenter).pushEvent("LV2 SignUp No ABHA No DFC - OTP Verified");
            AppUtils.logMessage("VerifyOtpImpl", "verifyOtpToCreateAbha Reps: errorModel.getResponseData(): " + errorModel.getResponseData());
            try {
                // The comparison ignores case. A null memberId throws here, and the catch below
                // swallows it, which skips only the profile update.
                if (this.createAbhaAfterLogin && !this.memberId.equalsIgnoreCase(DriefCaseApplication.getAppUserId())) {
                    UpdateProfileRequestModel updateProfileRequestModel = new UpdateProfileRequestModel();
                    updateProfileRequestModel.setUserId(this.memberId);
                    updateProfileRequestModel.setMobileNumber(VerifyOtpPresenter.getMobileNumber(this.presenter));
                    AppUtils.logMessage("VerifyOtpImpl", "Update profile request: " + new Gson().toJson(updateProfileRequestModel));
                    // The refresh is asynchronous, so the profile update may finish after the
                    // routing below has already started another screen.
                    new AuthTokenManager(this.presenter.context, (token, errorCode, errorMessage) -> updateProfile(updateProfileRequestModel, token, errorCode, errorMessage)).refreshToken();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONObject responseData = new JSONObject(errorModel.getResponseData());
                if (responseData.has("txnId")) {
                    // txnId becomes the session id that is later passed to
                    // AbhaAddressListActivity.
                    VerifyOtpPresenter.setSessionId(this.presenter, responseData.getString("txnId"));
                }
                if (responseData.has("tokens")) {
                    JSONObject tokens = responseData.getJSONObject("tokens");
                    AppUtils.logMessage("VerifyOtpImpl", "refresh token: " + (tokens.getString("refreshToken").isEmpty() ? "empty" : "received"));
                    // An empty or null refreshToken stores the token as the T token. Any other
                    // value keeps it as the X token with a Bearer prefix: for example, "abc"
                    // becomes "Bearer abc", while "Bearer abc" stays unchanged. Each response sets
                    // only one of the two.
                    if (tokens.getString("refreshToken").equalsIgnoreCase("null") || tokens.getString("refreshToken").isEmpty()) {
                        VerifyOtpPresenter.setTToken(this.presenter, tokens.getString("token"));
                    } else {
                        VerifyOtpPresenter.setXToken(this.presenter, tokens.getString("token"));
                        if (!VerifyOtpPresenter.getXToken(this.presenter).startsWith("Bearer")) {
                            VerifyOtpPresenter.setXToken(this.presenter, "Bearer " + VerifyOtpPresenter.getXToken(this.presenter));
                        }
                    }
                }
                // Signup without a ready wallet hands the raw responseData to the presenter and
                // continues with proceedAfterOtpVerified(false). It never reaches the address-list
                // screen launched below.
                if (!this.createAbhaAfterLogin && !DriefCaseApplication.isWalletReady()) {
                    // A plain text check on the raw responseData. A null or empty detail list marks
                    // that no ABHA address was found.
                    if (!errorModel.getResponseData().contains("\"objPHRIDDetails\":null") && !errorModel.getResponseData().contains("\"objPHRIDDetails\":[]")) {
                        VerifyOtpPresenter.showAbhaAddressDetails(this.presenter, errorModel.getResponseData());
                    } else {
                        VerifyOtpPresenter.setNoAbhaAddressFound(this.presenter, true);
                    }
                    VerifyOtpPresenter.proceedAfterOtpVerified(this.presenter, false);
                    return;
                }
                // With the wallet ready, the member list is fetched instead, whatever
                // createAbhaAfterLogin holds.
                if (DriefCaseApplication.isWalletReady()) {
                    VerifyOtpPresenter.startFetchMemberList(this.presenter);
                    return;
                }
                // Only createAbhaAfterLogin with no ready wallet reaches this point.
                try {
                    if (responseData.has("objPHRIDDetails")) {
                        ArrayList arrayList = new ArrayList();
                        // A null detail list stores an empty address list. A missing key leaves
                        // the stored list untouched.
                        if (!responseData.toString().contains("\"objPHRIDDetails\":null")) {
                            JSONArray phrIdDetails = responseData.getJSONArray("objPHRIDDetails");
                            if (phrIdDetails.length() > 0) {
                                for (int i = 0; i < phrIdDetails.length(); i++) {
                                    // Unlike the Aadhaar callback, entries here carry only the
                                    // address and full name, and linked entries are dropped.
                                    if (phrIdDetails.getJSONObject(i).has("IsLinked") && phrIdDetails.getJSONObject(i).getInt("IsLinked") == 0 && !phrIdDetails.getJSONObject(i).getString("PHRID").isEmpty()) {
                                        AbhaAddressWithName abhaAddressWithName = new AbhaAddressWithName();
                                        abhaAddressWithName.setAbhaAddress(phrIdDetails.getJSONObject(i).getString("PHRID"));
                                        abhaAddressWithName.setFullName(phrIdDetails.getJSONObject(i).getString("FullName"));
                                        arrayList.add(abhaAddressWithName);
                                    }
                                }
                            }
                        }
                        DriefCaseApplication.setAbhaAddressList(arrayList);
                    }
                } catch (Exception e) {
                    // A parse error here is only logged, and the screen is still launched with
                    // whatever address list was stored before.
                    AppUtils.logMessage("VerifyOtpImpl", "Error: " + e.getMessage());
                }
                this.presenter.flowView.hideLoading();
                // The extras carry the tokens stored above. The token that this response did not
                // set keeps the presenter's earlier value.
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
                // The OTP screen is finished once the next activity has been launched.
                this.presenter.flowView.finish();
            } catch (JSONException e) {
                // A JSON error in the response data is only logged, and no screen change follows.
                AppUtils.logMessage("VerifyOtpImpl", "Error: " + e.getMessage());
            }
        }
    }

    /**
     * Logs the profile-update response body as JSON. Failures are ignored without notice.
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

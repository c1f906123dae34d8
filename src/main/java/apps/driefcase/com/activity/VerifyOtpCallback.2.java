package apps.driefcase.com.activity;

import android.app.Activity;
import android.os.Bundle;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.LoginUserRequestModel;
import apps.driefcase.com.model.LoginWithAbhaNumberVerifyRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.ToastHelper;

/**
 * Reply to verify-OTP. On success it stores the tokens, txnId, the first account's profile and its
 * unlinked PHR addresses, then refreshes the auth token and logs in with the preferred ABHA
 * address.
 */
class VerifyOtpCallback implements Callback {
    final VerificationCodeSent verificationCodeSent;
    final String userIdentifier;
    final LoginWithAbhaNumberVerifyRequest verifyRequest;
    final String deviceInfo;
    final String logTag;

    VerifyOtpCallback(VerificationCodeSent verificationCodeSent, String userIdentifier, LoginWithAbhaNumberVerifyRequest verifyRequest, String deviceInfo, String logTag) {
        this.verificationCodeSent = verificationCodeSent;
        this.userIdentifier = userIdentifier;
        this.verifyRequest = verifyRequest;
        this.deviceInfo = deviceInfo;
        this.logTag = logTag;
    }

    /**
     * Logs in using the refreshed tokenId, with the account's preferred ABHA address as the
     * selected address.
     */
    private void loginWithPhrSelection(LoginUserRequestModel loginUser, String ABHAAddress, String tokenId, int statusCode, String statusCodeString) {
        VerificationCodeSent.proceedLogin(verificationCodeSent, tokenId, loginUser, ABHAAddress);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        String mobilePayloadLog = AppConstants.buildLogLine("Success", userIdentifier, "cm/LoginWithAadhaarVerifyOTP", new Gson().toJson(verifyRequest), deviceInfo, "", "", "");
        String b2cPayloadLog = AppConstants.buildLogLine("Success", userIdentifier, "cm/v3/register/abhanumber/verifyOTP", new Gson().toJson(verifyRequest), deviceInfo, "", "", "");
        // The endpoint name logged depends on auth mode. "MOBILE_OTP" logs under verifyOTP, and
        // any other mode logs under LoginWithAadhaarVerifyOTP.
        AppUtils.logIfEnabled(VerificationCodeSent.getAuthMode(verificationCodeSent).equals("MOBILE_OTP") ? b2cPayloadLog : mobilePayloadLog, logTag);
        LoaderManager.getInstance().hide();
        String message = verificationCodeSent.getString(R.string.unable_to_get_the_data_from_server);
        // The screen's context must be an Activity for this cast to succeed.
        ToastHelper.getInstance().show((Activity) VerificationCodeSent.getContext(verificationCodeSent), message);
    }

    @Override
    public void onResponse(Call call, Response response) {
        String timeOfResponse = DateUtils.formatNow("HH:mm:ss");
        // Unlike onFailure, this always logs under the verifyOTP endpoint, whatever the auth mode.
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", userIdentifier, "cm/v3/register/abhanumber/verifyOTP", new Gson().toJson(verifyRequest), deviceInfo, String.valueOf(response.code()), (String) response.body(), timeOfResponse), logTag);
        LoaderManager.getInstance().hide();

        AppUtils.logMessage("VerificationCodeSent", "verifyOtpToLogin Reps: response.body(): " + (String) response.body());
        AppUtils.logMessage("VerificationCodeSent", "verifyOtpToLogin Reps: response.code(): " + response.code());

        if (response.isSuccessful()) {
            ErrorModel errorModel = new ErrorModel();
            errorModel = (ErrorModel) new Gson().fromJson((String) response.body(), errorModel.getClass());
            // On a rejected OTP the countdown is stopped. The interrupt is guarded because
            // Thread.interrupt can throw.
            if (errorModel.getErrorCode() > 0) {
                try {
                    if (VerificationCodeSent.getCountdownThread(verificationCodeSent) != null)
                        VerificationCodeSent.getCountdownThread(verificationCodeSent).interrupt();
                } catch (Exception ex) {
                    AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
                }
                String mssg = errorModel.getErrorMessage();
                // The check is case-sensitive. Messages containing "Failed" or "error" are
                // replaced with the generic unavailable text, and all others are shown as sent.
                if (mssg.contains("Failed") || mssg.contains("error"))
                    mssg = verificationCodeSent.getString(R.string.ABHA_services_unavailable_error);
                ToastHelper.getInstance().show((Activity) VerificationCodeSent.getContext(verificationCodeSent), mssg);
            } else {

                // Only the resend thread is stopped on success; the countdown thread is left as
                // is.
                if (VerificationCodeSent.getResendThread(verificationCodeSent) != null) {
                    VerificationCodeSent.getResendThread(verificationCodeSent).interrupt();
                }

                Bundle params = new Bundle();
                // These events are recorded before the payload is parsed, so they fire even if
                // parsing later fails.
                VerificationCodeSent.getAnalytics(verificationCodeSent).logEvent("proceed_abha_num_otp_verified", params);
                VerificationCodeSent.getClevertapInstance(verificationCodeSent).pushEvent("Proceed with ABHA Number OTP Verified");

                AppUtils.logMessage("VerificationCodeSent", "verifyOtpToLogin Reps: errorModel.getResponseData(): " + errorModel.getResponseData());

                try {
                    JSONObject jsonObj = new JSONObject(errorModel.getResponseData());

                    if (jsonObj.has("tokens")) {
                        JSONObject objTokens = jsonObj.getJSONObject("tokens");
                        // Without a refreshToken entry the token is still stored
                        boolean RefreshToken = true;
                        // A refreshToken that is empty or the text "null" (any case) means the
                        // token is not kept as the OTP token.
                        if (objTokens.has("refreshToken")) {
                            if (objTokens.getString("refreshToken").isEmpty() || objTokens.getString("refreshToken").equalsIgnoreCase("null"))
                                RefreshToken = false;
                            else RefreshToken = true;
                        }

                        // "token" is required. A missing key throws into the catch, and nothing
                        // after this line is stored or run.
                        String tToken = objTokens.getString("token");
                        VerificationCodeSent.setTToken(verificationCodeSent, tToken);

                        // txnId is also required here. Without it, the OTP token, profile and
                        // login steps are all skipped.
                        String tranxId = jsonObj.getString("txnId");
                        VerificationCodeSent.setTransactionId(verificationCodeSent, tranxId);

                        if (RefreshToken) {
                            VerificationCodeSent.setOtpToken(verificationCodeSent, objTokens.getString("token"));
                        }

                        if (jsonObj.has("accounts")) {

                            JSONArray arrAccounts = jsonObj.getJSONArray("accounts");

                            // Only the first account is used. An empty array ends processing with
                            // no login and no message.
                            if (arrAccounts.length() > 0) {

                                JSONObject account = arrAccounts.getJSONObject(0);

                                // Each field uses getString, which throws on a missing key. That
                                // leaves the fields already set in place and skips the login.
                                VerificationCodeSent.setMobileNumber(verificationCodeSent, account.getString("mobile"));

                                VerificationCodeSent.setFirstName(verificationCodeSent, account.getString("firstName"));
                                VerificationCodeSent.setMiddleName(verificationCodeSent, account.getString("middleName"));
                                VerificationCodeSent.setLastName(verificationCodeSent, account.getString("lastName"));

                                VerificationCodeSent.setYearOfBirth(verificationCodeSent, account.getString("yearOfBirth"));
                                VerificationCodeSent.setDayOfBirth(verificationCodeSent, account.getString("dayOfBirth"));
                                VerificationCodeSent.setMonthOfBirth(verificationCodeSent, account.getString("monthOfBirth"));

                                VerificationCodeSent.setGender(verificationCodeSent, account.getString("gender"));

                                VerificationCodeSent.setStateCode(verificationCodeSent, account.getString("stateCode"));
                                VerificationCodeSent.setDistrictCode(verificationCodeSent, account.getString("districtCode"));
                                VerificationCodeSent.setPinCode(verificationCodeSent, account.getString("pincode"));

                                VerificationCodeSent.setAddress(verificationCodeSent, account.getString("address"));

                                VerificationCodeSent.setStateName(verificationCodeSent, account.getString("stateName"));
                                VerificationCodeSent.setDistrictName(verificationCodeSent, account.getString("districtName"));

                                VerificationCodeSent.setHealthIdNumber(verificationCodeSent, account.getString("ABHANumber"));

                                String preferredAbhaAddress = account.getString("preferredAbhaAddress");
                                // Reset before filling, so addresses from an earlier reply never
                                // carry over.
                                VerificationCodeSent.setAbhaAddressList(verificationCodeSent, new ArrayList<>());

                                //Get All PHR IDs
                                if (jsonObj.has("objPHRIDDetails")) {
                                    JSONArray arrObjPHRIDDetails = jsonObj.getJSONArray("objPHRIDDetails");
                                    if (arrObjPHRIDDetails.length() > 0) {
                                        for (int i = 0; i < arrObjPHRIDDetails.length(); i++) {
                                            JSONObject objPHRID = arrObjPHRIDDetails.getJSONObject(i);
                                            // Only addresses with IsLinked equal to 0 are
                                            // collected. A missing or non-numeric IsLinked throws
                                            // and aborts the login.
                                            if(objPHRID.getInt("IsLinked") == 0) {
                                                VerificationCodeSent.getAbhaAddressList(verificationCodeSent).add(arrObjPHRIDDetails.getJSONObject(i).getString("PHRID"));
                                            }
                                        }
                                    }
                                }

                                LoginUserRequestModel loginUser = new LoginUserRequestModel();
                                // Uses the mobile number just stored from the first account.
                                loginUser.setMobileNumber(VerificationCodeSent.getMobileNumber(verificationCodeSent));
                                // The login waits for the token refresh, because it needs the
                                // fresh tokenId.
                                new AuthTokenManager(verificationCodeSent, (tokenId, statusCode, statusCodeString) -> {
                                    loginWithPhrSelection(loginUser, preferredAbhaAddress, tokenId, statusCode, statusCodeString);
                                }).refreshToken();
                            }
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                }
            }
        } else {
            // On an HTTP error the countdown is stopped and the generic unavailable message is
            // shown, whatever the server returned.
            try {
                if (VerificationCodeSent.getCountdownThread(verificationCodeSent) != null)
                    VerificationCodeSent.getCountdownThread(verificationCodeSent).interrupt();
            } catch (Exception ex) {
                AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
            }
            String mssg = verificationCodeSent.getString(R.string.ABHA_services_unavailable_error);
            ToastHelper.getInstance().show((Activity) VerificationCodeSent.getContext(verificationCodeSent), mssg);
        }
    }
}

/*
 * Handles the server's reply to verifying the Aadhaar OTP while creating an ABHA number. A
 * successful body is a JSON string parsed into ErrorModel, and a positive error code leads to one
 * of three outcomes. A clean result stores tokens, ABHA addresses and profile values on the
 * presenter, then refreshes the auth token before asking the presenter to check the ABHA token. A
 * network failure, like a confirmed retry dialog, closes the OTP screen and sends the user either
 * back to navigation on the login flow or to the Aadhaar creation screen. The fields keep the
 * request context so the retry action and the token-refresh lambda can read it.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.CreateAbhaNumberUsingAadhaar;
import apps.driefcase.com.model.AbhaAddressWithName;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.RegisterAadhaarGenerateVerifyOtpRequest;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AadhaarVerifyOtpCallback implements Callback {
    final VerifyOtpPresenter presenter;
    final String mobileNumber;
    final RegisterAadhaarGenerateVerifyOtpRequest verifyRequest;
    final String userId;
    final String logTag;
    /**
     * Chooses where failures lead: true returns to the navigation screen, and false restarts
     * Aadhaar-based creation. AadhaarRetryAction reads it too.
     */
    final boolean fromLogin;
    /**
     * isPartial and ownerName are only passed through to checkAbhaTokenAndPrompt after the token
     * refresh.
     */
    final boolean isPartial;
    final String ownerName;

    AadhaarVerifyOtpCallback(VerifyOtpPresenter presenter, String mobileNumber, RegisterAadhaarGenerateVerifyOtpRequest verifyRequest, String userId, String logTag, boolean fromLogin, boolean isPartial, String ownerName) {
        this.presenter = presenter;
        this.mobileNumber = mobileNumber;
        this.verifyRequest = verifyRequest;
        this.userId = userId;
        this.logTag = logTag;
        this.fromLogin = fromLogin;
        this.isPartial = isPartial;
        this.ownerName = ownerName;
    }

    /**
     * Called from the token refresh, using only the first string as the auth value.
     * isKycVerification carries the flag computed from the response. Both the OTP and the mobile
     * number come from the original request.
     */
    private void fetchAbhaProfileWith(boolean isKycVerification, boolean isPartial, boolean fromLogin, String ownerName, RegisterAadhaarGenerateVerifyOtpRequest verifyRequest, String authToken, int errorCode, String errorMessage) {
        // The first argument is always true here. The KYC access token and transaction id are read
        // back from the presenter, so the onResponse steps that set them must run first. errorCode
        // and errorMessage are not used.
        this.presenter.checkAbhaTokenAndPrompt(true, VerifyOtpPresenter.getKycAccessToken(this.presenter), authToken, isKycVerification, isPartial, fromLogin, ownerName, VerifyOtpPresenter.getTransactionId(this.presenter), verifyRequest.getOtp(), VerifyOtpPresenter.getLastFiveDigitsOfAadhaar(this.presenter), verifyRequest.getMobile());
    }

    @Override
    public void onFailure(Call call, Throwable th) {
        // The generic toast is shown for every failure, and on the login flow a second toast
        // follows it.
        ToastHelper.getInstance().show((Activity) this.presenter.context, this.presenter.context.getString(R.string.unable_to_get_the_data_from_server));
        // Only timeouts get a log line. Other throwables skip logging.
        if (th instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", this.mobileNumber, "cm/v3/register/aadhaar/verifyOTP", "", "", "", "", ""), this.logTag);
        }
        ProgressLoader.getInstance().hide();
        // Same exit sequence as AadhaarRetryAction.onConfirm, so a change to one route should be
        // matched in the other.
        DriefCaseApplication.setItemList(null);
        if (this.fromLogin) {
            ToastHelper.getInstance().show((Activity) this.presenter.context, this.presenter.context.getString(R.string.something_went_wrong_in_response));
            if (AppNavigationActivity.getInstance() != null) {
                AppNavigationActivity.getInstance().replaceFragment(new AbhaDetailsFragment());
            } else {
                try {
                    DriefCaseApplication.setDocumentDisabled(true);
                    DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, true).apply();
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
                DriefCaseApplication.setItemList(null);
                Intent intent = new Intent(this.presenter.context, AppNavigationActivity.class).putExtra("DontShowReview", true);
                this.presenter.context.startActivity(intent);
            }
        } else {
            this.presenter.context.startActivity(new Intent(this.presenter.context, CreateAbhaNumberUsingAadhaar.class));
        }
        this.presenter.flowView.finish();
    }

    @Override
    public void onResponse(Call call, Response response) {
        String time = DateUtils.formatNow("HH:mm:ss");
        // Logged before the body is checked, so every response produces a line, including error
        // replies.
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", "", "cm/v3/register/aadhaar/verifyOTP", "", this.userId, String.valueOf(response.code()), "", time), this.logTag);
        AppUtils.logMessage("VerifyOtpImpl", "createAbhaNumberVerifyOtp response code: " + response.code());
        // The loader is hidden before parsing, so it is closed on every branch below, the
        // exception path included.
        ProgressLoader.getInstance().hide();
        try {
            this.presenter.flowView.hideLoading();
            // A null body goes to the unavailable screen and stops. Retrofit gives null here for a
            // non-2xx reply.
            if (response.body() == null) {
                VerifyOtpPresenter.startShowAbhaUnavailable(this.presenter, "for verifying OTP to create ABHA number");
                return;
            }
            ErrorModel errorModel = new ErrorModel();
            // Gson maps the string body to ErrorModel. An errorCode above zero means failure, and
            // responseData carries the payload as a JSON string.
            ErrorModel responseModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
            if (responseModel.getErrorCode() > 0) {
                String errorMessage = responseModel.getErrorMessage();
                // The server's long max-attempts text is shortened before any branch shows it.
                if (errorMessage.contains("You have reached the maximum verify attempts. Exit your browser")) {
                    errorMessage = "You have reached the maximum verification attempts";
                }
                // Code 1001 offers to continue to ABHA reactivation through AbhaProfileAction,
                // which reads ABHAProfile from this same error response.
                if (responseModel.getErrorCode() == 1001) {
                    MessageDialog messageDialog = new MessageDialog(this.presenter.context, errorMessage, new AbhaProfileAction(this, responseModel));
                    messageDialog.setButtonText(this.presenter.context.getString(R.string.continue_btn));
                    messageDialog.show();
                    return;
                } else if (errorMessage.contains("OTP")) {
                    ToastHelper.getInstance().show((Activity) this.presenter.context, errorMessage);
                    this.presenter.flowView.setVerifyEnabled(true);
                    return;
                } else {
                    // Any other error opens a dialog whose confirm leaves the screen through
                    // AadhaarRetryAction.
                    new MessageDialog(this.presenter.context, errorMessage, new AadhaarRetryAction(this)).show();
                    return;
                }
            }
            // Analytics events fire only once the error checks have passed.
            VerifyOtpPresenter.getFirebaseAnalytics(this.presenter).logEvent("create_using_adhr_otp_verified", new Bundle());
            VerifyOtpPresenter.getCleverTap(this.presenter).pushEvent("Create Using Aadhaar OTP Verified");
            JSONObject responseData = new JSONObject(responseModel.getResponseData());
            // isNew is stored only when present. tokens and ABHAProfile are required, and if
            // either is missing the catch shows an error and re-enables Verify.
            if (responseData.has("isNew")) {
                DriefCaseApplication.setMigrated(responseData.getBoolean("isNew"));
            }
            JSONObject tokens = responseData.getJSONObject("tokens");
            // This token becomes the presenter's KYC access token, which fetchAbhaProfileWith
            // later passes on.
            VerifyOtpPresenter.setKycAccessToken(this.presenter, tokens.getString("token"));
            String refreshToken = tokens.getString("refreshToken");
            if (responseData.has("message")) {
                responseData.getString("message");
            }
            JSONObject abhaProfile = responseData.getJSONObject("ABHAProfile");
            // The presenter's list is replaced with a fresh one on each response, so addresses
            // from an earlier attempt do not carry over.
            VerifyOtpPresenter.setHealthIdList(this.presenter, new ArrayList<>());
            ArrayList linkedAddresses = new ArrayList();
            // Entries with IsLinked == 0 and a PHRID are offered with the profile's ABHANumber.
            // PHRIDs with IsLinked == 1 only go into linkedAddresses. The shared address list is set
            // only when the array is non-empty.
            if (!responseData.toString().contains("\"objPHRIDDetails\":null")) {
                // When the key is absent altogether, getJSONArray throws and the whole response
                // ends in the catch instead of skipping the loop.
                JSONArray phrIdDetails = responseData.getJSONArray("objPHRIDDetails");
                if (phrIdDetails.length() > 0) {
                    for (int i = 0; i < phrIdDetails.length(); i++) {
                        // Entries without IsLinked are skipped. An entry that has IsLinked but
                        // lacks a PHRID or FullName string throws into the catch.
                        if (phrIdDetails.getJSONObject(i).has("IsLinked")) {
                            if (phrIdDetails.getJSONObject(i).getInt("IsLinked") == 0 && !phrIdDetails.getJSONObject(i).getString("PHRID").isEmpty()) {
                                AbhaAddressWithName abhaAddressWithName = new AbhaAddressWithName();
                                abhaAddressWithName.setAbhaAddress(phrIdDetails.getJSONObject(i).getString("PHRID"));
                                abhaAddressWithName.setFullName(phrIdDetails.getJSONObject(i).getString("FullName"));
                                abhaAddressWithName.setAbhaNumber(abhaProfile.getString("ABHANumber"));
                                VerifyOtpPresenter.getHealthIdList(this.presenter).add(abhaAddressWithName);
                            }
                            if (phrIdDetails.getJSONObject(i).getInt("IsLinked") == 1 && !phrIdDetails.getJSONObject(i).getString("PHRID").isEmpty()) {
                                linkedAddresses.add(phrIdDetails.getJSONObject(i).getString("PHRID"));
                            }
                        }
                    }
                    DriefCaseApplication.setAbhaAddressList(VerifyOtpPresenter.getHealthIdList(this.presenter));
                }
            }
            // kycFlag starts true when refreshToken is empty or the text null. For example,
            // refreshToken "" gives true, while a real refreshToken gives false whether or not
            // linkedAddresses is empty. The ABHANumber check below overrides it whenever the
            // profile has that key.
            boolean kycFlag = refreshToken.isEmpty() || refreshToken.equalsIgnoreCase("null");
            if (!refreshToken.isEmpty() && !refreshToken.equalsIgnoreCase("null") && !linkedAddresses.isEmpty()) {
                kycFlag = false;
            }
            if (responseData.has("ABHAProfile")) {
                // The profile's pinCode is what the presenter keeps as its transaction id and
                // later hands to checkAbhaTokenAndPrompt.
                VerifyOtpPresenter.setTransactionId(this.presenter, abhaProfile.getString("pinCode"));
                if (responseData.has("txnId")) {
                    VerifyOtpPresenter.setOtpTxnId(this.presenter, responseData.getString("txnId"));
                }
                if (abhaProfile.has("ABHANumber")) {
                    // A real ABHANumber forces kycFlag to true, and an empty or null text forces
                    // it to false. For example, ABHANumber "" with refreshToken "" ends as false.
                    if (!abhaProfile.getString("ABHANumber").isEmpty() && !abhaProfile.getString("ABHANumber").equalsIgnoreCase("null")) {
                        VerifyOtpPresenter.setAbhaNumber(this.presenter, abhaProfile.getString("ABHANumber"));
                        kycFlag = true;
                    } else {
                        kycFlag = false;
                    }
                }
                // Only a profile with a mobile key goes on to the token refresh. Without it the
                // method ends with the loader hidden and no further screen.
                if (abhaProfile.has("mobile")) {
                    if (!abhaProfile.getString("mobile").isEmpty()) {
                        abhaProfile.getString("mobile").equalsIgnoreCase("null");
                    }
                    // kycFlag is reassigned above, so it is copied into an effectively final local
                    // that the lambda can capture.
                    boolean isKycVerification = kycFlag;
                    // Work continues asynchronously in fetchAbhaProfileWith once refreshToken
                    // delivers a token.
                    new AuthTokenManager(this.presenter.context, (token, errorCode, errorMessage) -> fetchAbhaProfileWith(isKycVerification, isPartial, fromLogin, ownerName, verifyRequest, token, errorCode, errorMessage)).refreshToken();
                    return;
                }
            }
        } catch (Exception e) {
            // Any JSON or parsing error, including a missing required key, leaves the user on the
            // screen with Verify re-enabled.
            AppUtils.logMessage("VerifyOtpImpl", "Error: " + e.getMessage());
            ToastHelper.getInstance().show((Activity) this.presenter.context, this.presenter.context.getString(R.string.something_went_wrong_in_response));
            this.presenter.flowView.setVerifyEnabled(true);
        }
    }
}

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

/**
 * Handles the Aadhaar verifyOTP response. On success it stores the KYC token, the transaction ids
 * and the ABHA number, and collects unlinked addresses. It then refreshes the auth token and
 * fetches the ABHA profile.
 */
class AadhaarVerifyOtpCallback implements Callback {
    final VerifyOtpPresenter presenter;
    final String mobileNumber;
    final RegisterAadhaarGenerateVerifyOtpRequest verifyRequest;
    final String userId;
    final String logTag;
    final boolean fromLogin;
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
     * Called from the token refresh, using only the first string as the auth value. z, z2 and z3
     * carry the computed flag, isPartial and fromLogin. Both the OTP and the mobile number come
     * from the original request.
     */
    private void fetchAbhaProfileWith(boolean z, boolean z2, boolean z3, String str, RegisterAadhaarGenerateVerifyOtpRequest registerAadhaarGenerateVerifyOtpRequest, String str2, int i, String str3) {
        this.presenter.checkAbhaTokenAndPrompt(true, VerifyOtpPresenter.getKycAccessToken(this.presenter), str2, z, z2, z3, str, VerifyOtpPresenter.getTransactionId(this.presenter), registerAadhaarGenerateVerifyOtpRequest.getOtp(), VerifyOtpPresenter.getLastFiveDigitsOfAadhaar(this.presenter), registerAadhaarGenerateVerifyOtpRequest.getMobile());
    }

    @Override
    public void onFailure(Call call, Throwable th) {
        // Any failure, not only a timeout, shows a toast and leaves the OTP screen. Only timeouts
        // are logged.
        ToastHelper.getInstance().show((Activity) this.presenter.context, this.presenter.context.getString(R.string.unable_to_get_the_data_from_server));
        if (th instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", this.mobileNumber, "cm/v3/register/aadhaar/verifyOTP", "", "", "", "", ""), this.logTag);
        }
        ProgressLoader.getInstance().hide();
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
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", "", "cm/v3/register/aadhaar/verifyOTP", "", this.userId, String.valueOf(response.code()), "", time), this.logTag);
        AppUtils.logMessage("VerifyOtpImpl", "createAbhaNumberVerifyOtp response code: " + response.code());
        ProgressLoader.getInstance().hide();
        try {
            this.presenter.flowView.hideLoading();
            // An empty body shows the ABHA-unavailable message instead of being parsed.
            if (response.body() == null) {
                VerifyOtpPresenter.startShowAbhaUnavailable(this.presenter, "for verifying OTP to create ABHA number");
                return;
            }
            ErrorModel errorModel = new ErrorModel();
            ErrorModel errorModel2 = (ErrorModel) new Gson().fromJson((String) response.body(), ErrorModel.class);
            if (errorModel2.getErrorCode() > 0) {
                String errorMessage = errorModel2.getErrorMessage();
                // The long max-attempts server text is shortened before display.
                if (errorMessage.contains("You have reached the maximum verify attempts. Exit your browser")) {
                    errorMessage = "You have reached the maximum verification attempts";
                }
                // Code 1001 is tested before the OTP text, so it always gets the Continue dialog
                // that starts reactivation. OTP errors stay on screen and re-enable retry. Other
                // errors leave through AadhaarRetryAction.
                if (errorModel2.getErrorCode() == 1001) {
                    MessageDialog messageDialog = new MessageDialog(this.presenter.context, errorMessage, new AbhaProfileAction(this, errorModel2));
                    messageDialog.setButtonText(this.presenter.context.getString(R.string.continue_btn));
                    messageDialog.show();
                    return;
                } else if (errorMessage.contains("OTP")) {
                    ToastHelper.getInstance().show((Activity) this.presenter.context, errorMessage);
                    this.presenter.flowView.setVerifyEnabled(true);
                    return;
                } else {
                    new MessageDialog(this.presenter.context, errorMessage, new AadhaarRetryAction(this)).show();
                    return;
                }
            }
            VerifyOtpPresenter.getFirebaseAnalytics(this.presenter).logEvent("create_using_adhr_otp_verified", new Bundle());
            VerifyOtpPresenter.getCleverTap(this.presenter).pushEvent("Create Using Aadhaar OTP Verified");
            JSONObject jSONObject = new JSONObject(errorModel2.getResponseData());
            // isNew is stored only when present. tokens and ABHAProfile are required, and if
            // either is missing the catch shows an error and re-enables Verify.
            if (jSONObject.has("isNew")) {
                DriefCaseApplication.setMigrated(jSONObject.getBoolean("isNew"));
            }
            JSONObject jSONObject2 = jSONObject.getJSONObject("tokens");
            VerifyOtpPresenter.setKycAccessToken(this.presenter, jSONObject2.getString("token"));
            String string = jSONObject2.getString("refreshToken");
            if (jSONObject.has("message")) {
                jSONObject.getString("message");
            }
            JSONObject jSONObject3 = jSONObject.getJSONObject("ABHAProfile");
            // The health id list is reset on every response, so entries from an earlier attempt
            // are not kept.
            VerifyOtpPresenter.setHealthIdList(this.presenter, new ArrayList<>());
            ArrayList arrayList2 = new ArrayList();
            // Entries with IsLinked == 0 and a PHRID are offered with the profile's ABHANumber.
            // PHRIDs with IsLinked == 1 only go into arrayList2. The shared address list is set
            // only when the array is non-empty.
            if (!jSONObject.toString().contains("\"objPHRIDDetails\":null")) {
                JSONArray jSONArray2 = jSONObject.getJSONArray("objPHRIDDetails");
                if (jSONArray2.length() > 0) {
                    for (int i = 0; i < jSONArray2.length(); i++) {
                        if (jSONArray2.getJSONObject(i).has("IsLinked")) {
                            if (jSONArray2.getJSONObject(i).getInt("IsLinked") == 0 && !jSONArray2.getJSONObject(i).getString("PHRID").isEmpty()) {
                                AbhaAddressWithName abhaAddressWithName = new AbhaAddressWithName();
                                abhaAddressWithName.setAbhaAddress(jSONArray2.getJSONObject(i).getString("PHRID"));
                                abhaAddressWithName.setFullName(jSONArray2.getJSONObject(i).getString("FullName"));
                                abhaAddressWithName.setAbhaNumber(jSONObject3.getString("ABHANumber"));
                                VerifyOtpPresenter.getHealthIdList(this.presenter).add(abhaAddressWithName);
                            }
                            if (jSONArray2.getJSONObject(i).getInt("IsLinked") == 1 && !jSONArray2.getJSONObject(i).getString("PHRID").isEmpty()) {
                                arrayList2.add(jSONArray2.getJSONObject(i).getString("PHRID"));
                            }
                        }
                    }
                    DriefCaseApplication.setAbhaAddressList(VerifyOtpPresenter.getHealthIdList(this.presenter));
                }
            }
            // Starts true only when the refresh token is empty or "null". A present ABHANumber
            // overrides it: non-empty sets true, while empty or "null" sets false.
            boolean z2 = string.isEmpty() || string.equalsIgnoreCase("null");
            if (!string.isEmpty() && !string.equalsIgnoreCase("null") && !arrayList2.isEmpty()) {
                z2 = false;
            }
            if (jSONObject.has("ABHAProfile")) {
                // The profile's pinCode is stored as the transaction id and later passed to
                // fetchAbhaProfile.
                VerifyOtpPresenter.setTransactionId(this.presenter, jSONObject3.getString("pinCode"));
                if (jSONObject.has("txnId")) {
                    VerifyOtpPresenter.setOtpTxnId(this.presenter, jSONObject.getString("txnId"));
                }
                if (jSONObject3.has("ABHANumber")) {
                    if (!jSONObject3.getString("ABHANumber").isEmpty() && !jSONObject3.getString("ABHANumber").equalsIgnoreCase("null")) {
                        VerifyOtpPresenter.setAbhaNumber(this.presenter, jSONObject3.getString("ABHANumber"));
                        z2 = true;
                    } else {
                        z2 = false;
                    }
                }
                // The profile fetch starts only when ABHAProfile has a mobile key. Otherwise the
                // response ends with the loader hidden and no navigation.
                if (jSONObject3.has("mobile")) {
                    if (!jSONObject3.getString("mobile").isEmpty()) {
                        jSONObject3.getString("mobile").equalsIgnoreCase("null");
                    }
                    // Copied into an effectively final local so the lambda can capture it.
                    boolean z4 = z2;
                    new AuthTokenManager(this.presenter.context, (str, i2, str2) -> fetchAbhaProfileWith(z4, isPartial, fromLogin, ownerName, verifyRequest, str, i2, str2)).refreshToken();
                    return;
                }
            }
        } catch (Exception e2) {
            AppUtils.logMessage("VerifyOtpImpl", "Error: " + e2.getMessage());
            ToastHelper.getInstance().show((Activity) this.presenter.context, this.presenter.context.getString(R.string.something_went_wrong_in_response));
            this.presenter.flowView.setVerifyEnabled(true);
        }
    }
}

package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Intent;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AbhaAddressListActivity;
import apps.driefcase.com.activity.AbhaNumberListActivity;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetAbhaProfileRequest;
import apps.driefcase.com.model.LoginUserRequestModel;
import apps.driefcase.com.model.V3PhrProfileResponse;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for the ABHA profile fetch made after OTP verification. It stores the profile
 * on the presenter, then routes to an ABHA list screen, a mobile check or a login. Each mobile
 * check or login starts only after a fresh auth token.
 */
class AbhaProfileCallback implements Callback {


    final VerifyOtpPresenter presenter;


    final String sessionTag;


    final GetAbhaProfileRequest profileRequest;


    final String lastFiveDigitsOfAadhaar;


    final String pinCode;


    final boolean kycVerification;


    final String referenceNumber;


    final String otpToken;


    final String abhaAddress;


    final String requestDetail;


    final boolean healthIdLinkFlow;


    final boolean createFlow;


    final String extraValue;


    final String verifiedMobile;


    final String logTag;


    final boolean partialFlow;

    /**
     * Arguments are not stored in field declaration order. After the presenter they are
     * sessionTag, profileRequest, requestDetail, logTag, createFlow, partialFlow, verifiedMobile,
     * referenceNumber, healthIdLinkFlow, abhaAddress, kycVerification, pinCode,
     * lastFiveDigitsOfAadhaar, otpToken and extraValue. Many neighbours share a type, so a swapped
     * argument still compiles.
     */
    AbhaProfileCallback(VerifyOtpPresenter outerInstance, String string, GetAbhaProfileRequest getAbhaProfileRequest, String string2, String string3, boolean z, boolean z2, String string4, String string5, boolean z3, String string6, boolean z4, String string7, String string8, String string9, String string10) {
        this.presenter = outerInstance;
        this.sessionTag = string;
        this.profileRequest = getAbhaProfileRequest;
        this.requestDetail = string2;
        this.logTag = string3;
        this.createFlow = z;
        this.partialFlow = z2;
        this.verifiedMobile = string4;
        this.referenceNumber = string5;
        this.healthIdLinkFlow = z3;
        this.abhaAddress = string6;
        this.kycVerification = z4;
        this.pinCode = string7;
        this.lastFiveDigitsOfAadhaar = string8;
        this.otpToken = string9;
        this.extraValue = string10;
    }


    /**
     * Of the token callback's values only the token is used. The OTP transaction id is read from
     * the presenter when the refresh completes, not when this callback was built.
     */
    private void verifyMobileWithToken(String reference, String mobile, boolean linkFlow, boolean isCreateFlow, String address, String token, int i, String str) {
        VerifyOtpPresenter verifyOtpPresenter = presenter;
        verifyOtpPresenter.verifyMobileNumberForAbhaCreation(reference, mobile, token, VerifyOtpPresenter.getOtpTxnId(verifyOtpPresenter), linkFlow, isCreateFlow, address);
    }


    /**
     * The five login helpers differ only in the flags passed to startLoginUser. The fifth argument
     * is true here and in loginWithoutPhrDetails and false in the others, and only
     * loginWithHealthId passes its own last flag. The health id is read when the token arrives.
     */
    private void loginAfterProfileSaved(LoginUserRequestModel loginUserRequestModel, String str, boolean z, String str2, int i, String str3) {
        VerifyOtpPresenter verifyOtpPresenter = presenter;
        VerifyOtpPresenter.startLoginUser(verifyOtpPresenter, str2, loginUserRequestModel, VerifyOtpPresenter.getHealthId(verifyOtpPresenter), str, true, z, false);
    }


    private void loginWithoutPhrDetails(LoginUserRequestModel loginUserRequestModel, String str, boolean z, String str2, int i, String str3) {
        VerifyOtpPresenter verifyOtpPresenter = presenter;
        VerifyOtpPresenter.startLoginUser(verifyOtpPresenter, str2, loginUserRequestModel, VerifyOtpPresenter.getHealthId(verifyOtpPresenter), str, true, z, false);
    }


    private void loginWithHealthId(LoginUserRequestModel loginUserRequestModel, String str, boolean z, boolean z2, String str2, int i, String str3) {
        VerifyOtpPresenter verifyOtpPresenter = presenter;
        VerifyOtpPresenter.startLoginUser(verifyOtpPresenter, str2, loginUserRequestModel, VerifyOtpPresenter.getHealthId(verifyOtpPresenter), str, false, z, z2);
    }


    private void loginWithEmptyHealthId(LoginUserRequestModel loginUserRequestModel, String str, boolean z, String str2, int i, String str3) {
        VerifyOtpPresenter verifyOtpPresenter = presenter;
        VerifyOtpPresenter.startLoginUser(verifyOtpPresenter, str2, loginUserRequestModel, VerifyOtpPresenter.getHealthId(verifyOtpPresenter), str, false, z, false);
    }


    private void loginWithoutHealthId(LoginUserRequestModel loginUserRequestModel, String str, boolean z, String str2, int i, String str3) {
        VerifyOtpPresenter verifyOtpPresenter = presenter;
        VerifyOtpPresenter.startLoginUser(verifyOtpPresenter, str2, loginUserRequestModel, VerifyOtpPresenter.getHealthId(verifyOtpPresenter), str, false, z, false);
    }

    @Override // retrofit2.Callback
    public void onFailure(Call call, Throwable th) {
        // Only timeouts are logged, and every failure gets the same dialog, whose listener
        // receives this callback.
        if (th instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", sessionTag, "cm/v3/register/aadhaar/profile", "", "", "", "", ""), logTag);
        }
        ProgressLoader.getInstance().hideLoader();
        new MessageDialog(presenter.context, presenter.context.getString(R.string.unable_to_get_abha_profile_details), new FinishOnAllActionsListener(this)).show();
    }

    @Override // retrofit2.Callback
    public void onResponse(Call call, Response response) {
        String currentTimeWithFormat = DateUtils.formatNow("HH:mm:ss");
        // This is logged before the success check, so failed calls are recorded too; the body may
        // be null here.
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", sessionTag, "cm/v3/register/aadhaar/profile", new Gson().toJson(profileRequest), requestDetail, String.valueOf(response.code()), (String) response.body(), currentTimeWithFormat), logTag);
        ProgressLoader.getInstance().hideLoader();
        AppUtils.logMessage("VerifyOtpImpl", "getABDMUserProfile Reps: response.code(): " + response.code());
        AppUtils.logMessage("VerifyOtpImpl", "getABDMUserProfile Reps: response.body(): " + ((String) response.body()));
        if (response.isSuccessful() && response.body() != null) {
            try {
                new ErrorModel();
                ErrorModel errorModel = (ErrorModel) new Gson().fromJson((String) response.body(), ErrorModel.class);
                if (errorModel.getErrorCode() > 0) {
                    presenter.flowView.hideLoading();
                    new MessageDialog(presenter.context, errorModel.getErrorMessage(), new ErrorDismissListener(this)).show();
                    return;
                }
                // The next line takes the target class from the stored response via getClass(), so
                // an instance has to be stored first.
                VerifyOtpPresenter.setProfileResponse(presenter, new V3PhrProfileResponse());
                VerifyOtpPresenter.setProfileResponse(presenter, (V3PhrProfileResponse) new Gson().fromJson(errorModel.getResponseData(), VerifyOtpPresenter.getProfileResponse(presenter).getClass()));
                VerifyOtpPresenter verifyOtpPresenter = presenter;
                VerifyOtpPresenter.setMobileNumber(verifyOtpPresenter, VerifyOtpPresenter.getProfileResponse(verifyOtpPresenter).getMobile());
                if (partialFlow) {
                    // Null becomes empty so the isEmpty and equals checks below cannot throw.
                    if (VerifyOtpPresenter.getMobileNumber(presenter) == null) {
                        VerifyOtpPresenter.setMobileNumber(presenter, "");
                    }
                    // This runs when the profile has no mobile or a different one from the
                    // verified mobile. The verification call then replaces the rest of this
                    // method.
                    if (VerifyOtpPresenter.getMobileNumber(presenter).isEmpty() || !VerifyOtpPresenter.getMobileNumber(presenter).equals(verifiedMobile)) {
                        new AuthTokenManager(presenter.context, (token, i, str) -> verifyMobileWithToken(referenceNumber, verifiedMobile, healthIdLinkFlow, createFlow, abhaAddress, token, i, str)).refreshToken();
                        return;
                    }
                }
                // This throws if the response data is not a JSON object. The outer catch then
                // hides the loading and shows the profile error message.
                JSONObject jSONObject = new JSONObject(errorModel.getResponseData());
                if (createFlow && !abhaAddress.isEmpty()) {
                    ArrayList arrayList2 = new ArrayList();
                    // With KYC verification the list holds one entry built from the profile. This
                    // intent also carries pinCode and isNewAbhaNumberCreated, which the non-KYC
                    // intent below leaves out.
                    if (kycVerification) {
                        AbhaAddressEntry abhaAddressEntry = new AbhaAddressEntry();
                        abhaAddressEntry.setAbhaAddress(VerifyOtpPresenter.getProfileResponse(presenter).getPreferredAbhaAddress());
                        abhaAddressEntry.setAbhaNumber(VerifyOtpPresenter.getAbhaNumber(presenter));
                        abhaAddressEntry.setName(VerifyOtpPresenter.getProfileResponse(presenter).getName());
                        arrayList2.add(abhaAddressEntry);
                        presenter.flowView.hideLoading();
                        Intent intent = new Intent(presenter.context, (Class<?>) AbhaNumberListActivity.class);
                        intent.putExtra("abhaAddress", abhaAddress);
                        intent.putExtra("isKycVerification", true);
                        intent.putExtra("abhaNumber", VerifyOtpPresenter.getProfileResponse(presenter).getABHANumber());
                        intent.putExtra("healthIdNumberList", arrayList2);
                        intent.putExtra("x_token_kyc", VerifyOtpPresenter.getXTokenKyc(presenter));
                        intent.putExtra("abhaProfileName", VerifyOtpPresenter.getProfileResponse(presenter).getName());
                        // Year, month and day are joined with "-" in that order as the getters
                        // return them; no padding is added here.
                        intent.putExtra("abhaDateOfBirth", VerifyOtpPresenter.getProfileResponse(presenter).getYearOfBirth() + "-" + VerifyOtpPresenter.getProfileResponse(presenter).getMonthOfBirth() + "-" + VerifyOtpPresenter.getProfileResponse(presenter).getDayOfBirth());
                        intent.putExtra("userIdKyc", VerifyOtpPresenter.getUserIdKyc(presenter));
                        intent.putExtra("isNewAbhaNumberCreated", true);
                        intent.putExtra("address", VerifyOtpPresenter.getProfileResponse(presenter).getAddress());
                        intent.putExtra("pinCode", pinCode);
                        intent.putExtra("lastFiveDigitsOfAadhaar", lastFiveDigitsOfAadhaar);
                        presenter.context.startActivity(intent);
                        presenter.flowView.finish();
                        return;
                    }
                    // Null is detected by text on the serialized object, where a JSON null prints
                    // as null. A missing key passes this check, and getJSONArray then throws into
                    // the outer catch.
                    if (!jSONObject.toString().contains("\"objPHRIDDetails\":null")) {
                        JSONArray jSONArray = jSONObject.getJSONArray("objPHRIDDetails");
                        for (int i = 0; i < jSONArray.length(); i++) {
                            // Only unlinked entries (IsLinked 0) with a real HealthId are kept;
                            // org.json reads a JSON null as the text "null". A missing IsLinked or
                            // PHRID throws into the outer catch.
                            if (jSONArray.getJSONObject(i).has("HealthId") && !jSONArray.getJSONObject(i).getString("HealthId").equalsIgnoreCase("null") && jSONArray.getJSONObject(i).getInt("IsLinked") == 0) {
                                AbhaAddressEntry abhaAddressEntry2 = new AbhaAddressEntry();
                                abhaAddressEntry2.setAbhaAddress(jSONArray.getJSONObject(i).getString("PHRID"));
                                abhaAddressEntry2.setAbhaNumber(jSONArray.getJSONObject(i).getString("HealthId"));
                                abhaAddressEntry2.setName(VerifyOtpPresenter.getProfileResponse(presenter).getName());
                                arrayList2.add(abhaAddressEntry2);
                            }
                        }
                    }
                    // The profile's own ABHA number goes last, after any unlinked entries from the
                    // list.
                    if (VerifyOtpPresenter.getProfileResponse(presenter).getABHANumber() != null && !VerifyOtpPresenter.getProfileResponse(presenter).getABHANumber().isEmpty()) {
                        AbhaAddressEntry abhaAddressEntry3 = new AbhaAddressEntry();
                        abhaAddressEntry3.setAbhaAddress(VerifyOtpPresenter.getProfileResponse(presenter).getPreferredAbhaAddress());
                        abhaAddressEntry3.setAbhaNumber(VerifyOtpPresenter.getProfileResponse(presenter).getABHANumber());
                        abhaAddressEntry3.setName(VerifyOtpPresenter.getProfileResponse(presenter).getName());
                        arrayList2.add(abhaAddressEntry3);
                    }
                    presenter.flowView.hideLoading();
                    Intent intent2 = new Intent(presenter.context, (Class<?>) AbhaNumberListActivity.class);
                    intent2.putExtra("abhaAddress", abhaAddress);
                    intent2.putExtra("isKycVerification", true);
                    intent2.putExtra("abhaNumber", VerifyOtpPresenter.getProfileResponse(presenter).getABHANumber());
                    intent2.putExtra("healthIdNumberList", arrayList2);
                    intent2.putExtra("x_token_kyc", VerifyOtpPresenter.getXTokenKyc(presenter));
                    intent2.putExtra("abhaProfileName", VerifyOtpPresenter.getProfileResponse(presenter).getName());
                    intent2.putExtra("abhaDateOfBirth", VerifyOtpPresenter.getProfileResponse(presenter).getYearOfBirth() + "-" + VerifyOtpPresenter.getProfileResponse(presenter).getMonthOfBirth() + "-" + VerifyOtpPresenter.getProfileResponse(presenter).getDayOfBirth());
                    intent2.putExtra("userIdKyc", VerifyOtpPresenter.getUserIdKyc(presenter));
                    intent2.putExtra("address", VerifyOtpPresenter.getProfileResponse(presenter).getAddress());
                    intent2.putExtra("lastFiveDigitsOfAadhaar", lastFiveDigitsOfAadhaar);
                    presenter.context.startActivity(intent2);
                    presenter.flowView.finish();
                    return;
                }
                // Login path, taken when there is neither KYC nor creation. The login helper
                // chosen depends on whether the presenter's health id is null, empty or set.
                if (!kycVerification && !createFlow) {
                    boolean z = false;
                    if (!jSONObject.toString().contains("\"objPHRIDDetails\":null") && !errorModel.getResponseData().contains("\"objPHRIDDetails\\\":[]")) {
                        // Parse errors in this block are swallowed, and the health id then keeps
                        // its earlier value.
                        try {
                            JSONArray jSONArray2 = jSONObject.getJSONArray("objPHRIDDetails");
                            ArrayList arrayList = new ArrayList();
                            if (jSONArray2.length() > 0) {
                                for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                                    if (jSONArray2.getJSONObject(i2).has("IsLinked") && jSONArray2.getJSONObject(i2).getInt("IsLinked") == 1 && !jSONArray2.getJSONObject(i2).getString("PHRID").isEmpty()) {
                                        arrayList.add(jSONArray2.getJSONObject(i2).getString("PHRID"));
                                    }
                                }
                            }
                            if (!arrayList.isEmpty()) {
                                VerifyOtpPresenter.setAadhaarFlow(presenter, true);
                                // The health id is taken only when exactly one linked PHRID
                                // exists. With several, only the Aadhaar flag is set and the
                                // health id stays as before.
                                if (arrayList.size() == 1) {
                                    VerifyOtpPresenter.setHealthId(presenter, (String) arrayList.get(0));
                                }
                            }
                        } catch (Exception unused) {
                        }
                    }
                    if (VerifyOtpPresenter.getHealthId(presenter) != null) {
                        if (!VerifyOtpPresenter.getHealthId(presenter).isEmpty()) {
                            // With a health id but no mobile, the user is told to log in on the
                            // ABHA site and the screen closes. With an empty mobile the method
                            // returns with no further action.
                            if (VerifyOtpPresenter.getMobileNumber(presenter) != null) {
                                if (!VerifyOtpPresenter.getMobileNumber(presenter).isEmpty()) {
                                    if (VerifyOtpPresenter.getProfileResponse(presenter) != null && !errorModel.getResponseData().contains("\"objPHRIDDetails\":null") && !errorModel.getResponseData().contains("\"objPHRIDDetails\\\":[]")) {
                                        JSONObject jSONObject2 = new JSONObject(errorModel.getResponseData());
                                        if (jSONObject2.has("objPHRIDDetails")) {
                                            JSONArray jSONArray3 = jSONObject2.getJSONArray("objPHRIDDetails");
                                            for (int i3 = 0; i3 < jSONArray3.length(); i3++) {
                                                JSONObject jSONObject3 = jSONArray3.getJSONObject(i3);
                                                // PHRID is compared ignoring case, and the first
                                                // linked match sets the flag passed to the login.
                                                if (jSONObject3.has("PHRID") && jSONObject3.getString("PHRID").equalsIgnoreCase(VerifyOtpPresenter.getHealthId(presenter)) && jSONObject3.has("IsLinked") && jSONObject3.getInt("IsLinked") == 1) {
                                                    z = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    LoginUserRequestModel loginUserRequestModel3 = new LoginUserRequestModel();
                                    loginUserRequestModel3.setMobileNumber(VerifyOtpPresenter.getMobileNumber(presenter));
                                    // z is reassigned in the loop, so the lambda needs this
                                    // effectively final copy.
                                    boolean isLinked = z;
                                    new AuthTokenManager(presenter.context, (token, i, str) -> loginWithHealthId(loginUserRequestModel3, otpToken, healthIdLinkFlow, isLinked, token, i, str)).refreshToken();
                                }
                                return;
                            }
                            // The English text puts the ABHA base URL last with no space before
                            // it. Other languages put it between the two strings.
                            ToastHelper.getInstance().showMessage((Activity) presenter.context, AppConstants.getAppLanguage().equalsIgnoreCase("English") ? presenter.context.getString(R.string.please) + " " + presenter.context.getString(R.string.login_to_healthid) + DriefCaseApplication.getAbhaBaseUrl() : presenter.context.getString(R.string.please) + " " + DriefCaseApplication.getAbhaBaseUrl() + " " + presenter.context.getString(R.string.login_to_healthid));
                            presenter.flowView.finish();
                            return;
                        }
                        LoginUserRequestModel loginUserRequestModel4 = new LoginUserRequestModel();
                        loginUserRequestModel4.setMobileNumber(VerifyOtpPresenter.getMobileNumber(presenter));
                        new AuthTokenManager(presenter.context, (token, i, str) -> loginWithEmptyHealthId(loginUserRequestModel4, otpToken, healthIdLinkFlow, token, i, str)).refreshToken();
                        return;
                    }
                    LoginUserRequestModel loginUserRequestModel5 = new LoginUserRequestModel();
                    loginUserRequestModel5.setMobileNumber(VerifyOtpPresenter.getMobileNumber(presenter));
                    new AuthTokenManager(presenter.context, (token, i, str) -> loginWithoutHealthId(loginUserRequestModel5, otpToken, healthIdLinkFlow, token, i, str)).refreshToken();
                    return;
                }
                // Reached with KYC but no creation, or with creation and an empty abhaAddress.
                // Profiles whose objPHRIDDetails is null are handled here; all others continue
                // after this try.
                if (jSONObject.toString().contains("\"objPHRIDDetails\":null")) {
                    if (createFlow) {
                        VerifyOtpPresenter.setPendingIntent(presenter, new Intent(presenter.context, (Class<?>) AbhaAddressListActivity.class));
                        VerifyOtpPresenter.getPendingIntent(presenter).putExtra("isCreateNewAbhaNumber", true);
                        VerifyOtpPresenter.getPendingIntent(presenter).putExtra("mobileNumber", VerifyOtpPresenter.getMobileNumber(presenter));
                        VerifyOtpPresenter.getPendingIntent(presenter).putExtra("memberId", DriefCaseApplication.getTrackingId());
                        VerifyOtpPresenter.getPendingIntent(presenter).putExtra("createAbhaAddressAfterLogin", true);
                        VerifyOtpPresenter.getPendingIntent(presenter).putExtra("isKycVerification", true);
                        VerifyOtpPresenter.getPendingIntent(presenter).putExtra("lastFiveDigitsOfAadhaar", lastFiveDigitsOfAadhaar);
                        VerifyOtpPresenter.getPendingIntent(presenter).putExtra("isSixAbhaWarning", VerifyOtpPresenter.isSixAbhaWarning(presenter));
                        presenter.context.startActivity(VerifyOtpPresenter.getPendingIntent(presenter));
                        presenter.flowView.finish();
                        return;
                    }
                    if (VerifyOtpPresenter.getMobileNumber(presenter) != null) {
                        // An empty mobile ends the method with no dialog or navigation.
                        if (VerifyOtpPresenter.getMobileNumber(presenter).isEmpty()) {
                            return;
                        }
                        LoginUserRequestModel loginUserRequestModel = new LoginUserRequestModel();
                        loginUserRequestModel.setMobileNumber(VerifyOtpPresenter.getMobileNumber(presenter));
                        new AuthTokenManager(presenter.context, (token, i, str) -> loginWithoutPhrDetails(loginUserRequestModel, otpToken, healthIdLinkFlow, token, i, str)).refreshToken();
                        return;
                    }
                    ToastHelper.getInstance().showMessage((Activity) presenter.context, AppConstants.getAppLanguage().equalsIgnoreCase("English") ? presenter.context.getString(R.string.please) + " " + presenter.context.getString(R.string.login_to_healthid) + DriefCaseApplication.getAbhaBaseUrl() : presenter.context.getString(R.string.please) + " " + DriefCaseApplication.getAbhaBaseUrl() + " " + presenter.context.getString(R.string.login_to_healthid));
                    presenter.flowView.finish();
                    return;
                }
            } catch (Exception e3) {
                AppUtils.logMessage("VerifyOtpImpl", "Error: " + e3.getMessage());
                presenter.flowView.hideLoading();
                new MessageDialog(presenter.context, presenter.context.getString(R.string.unable_to_get_abha_profile_details), new FinishOnAllActionsListener(this)).show();
                return;
            }
            try {
                // Everything from here on runs only when objPHRIDDetails is not null. The profile
                // is first published app-wide.
                DriefCaseApplication.setPhrProfileResponse(VerifyOtpPresenter.getProfileResponse(presenter));
                if (!VerifyOtpPresenter.getExistingAbhaAddress(presenter).isEmpty()) {
                    presenter.flowView.hideLoading();
                    VerifyOtpPresenter.setPendingIntent(presenter, new Intent(presenter.context, (Class<?>) AbhaAddressListActivity.class));
                    VerifyOtpPresenter.getPendingIntent(presenter).putExtra("isCreateNewAbhaNumber", true);
                    VerifyOtpPresenter.getPendingIntent(presenter).putExtra("mobileNumber", VerifyOtpPresenter.getMobileNumber(presenter));
                    VerifyOtpPresenter.getPendingIntent(presenter).putExtra("otpToken", otpToken);
                    VerifyOtpPresenter.getPendingIntent(presenter).putExtra("healthIdNumber", VerifyOtpPresenter.getProfileResponse(presenter).getABHANumber());
                    VerifyOtpPresenter.getPendingIntent(presenter).putExtra("sessionId", VerifyOtpPresenter.getOtpTxnId(presenter));
                    VerifyOtpPresenter.getPendingIntent(presenter).putExtra("lastFiveDigitsOfAadhaar", lastFiveDigitsOfAadhaar);
                    VerifyOtpPresenter.getPendingIntent(presenter).putExtra("isSixAbhaWarning", VerifyOtpPresenter.isSixAbhaWarning(presenter));
                    if (createFlow) {
                        VerifyOtpPresenter.getPendingIntent(presenter).putExtra("memberId", DriefCaseApplication.getTrackingId());
                        VerifyOtpPresenter.getPendingIntent(presenter).putExtra("createAbhaAddressAfterLogin", true);
                        VerifyOtpPresenter.getPendingIntent(presenter).putExtra("isKycVerification", true);
                        VerifyOtpPresenter.getPendingIntent(presenter).putExtra("address", VerifyOtpPresenter.getProfileResponse(presenter).getAddress());
                        // This key is spelled "pincode", while the AbhaNumberListActivity intents
                        // use "pinCode". Each key must match what its own screen reads.
                        VerifyOtpPresenter.getPendingIntent(presenter).putExtra("pincode", VerifyOtpPresenter.getProfileResponse(presenter).getPincode());
                        presenter.context.startActivity(VerifyOtpPresenter.getPendingIntent(presenter));
                        presenter.flowView.finish();
                        return;
                    }
                    // For linking, the intent is kept on the presenter and not started here.
                    // LoginRetryListener runs after the token refresh.
                    VerifyOtpPresenter.setHealthIdLinkFlow(presenter, true);
                    VerifyOtpPresenter.getPendingIntent(presenter).putExtra("abhaNumber", VerifyOtpPresenter.getProfileResponse(presenter).getABHANumber());
                    new AuthTokenManager(presenter.context, new LoginRetryListener(this)).refreshToken();
                    return;
                }
                if (!createFlow) {
                    if (VerifyOtpPresenter.getMobileNumber(presenter) != null) {
                        if (VerifyOtpPresenter.getMobileNumber(presenter).isEmpty()) {
                            return;
                        }
                        LoginUserRequestModel loginUserRequestModel2 = new LoginUserRequestModel();
                        loginUserRequestModel2.setMobileNumber(VerifyOtpPresenter.getMobileNumber(presenter));
                        new AuthTokenManager(presenter.context, (token, i, str) -> loginAfterProfileSaved(loginUserRequestModel2, otpToken, healthIdLinkFlow, token, i, str)).refreshToken();
                        return;
                    }
                    new MessageDialog(presenter.context, AppConstants.getAppLanguage().equalsIgnoreCase("English") ? presenter.context.getString(R.string.please) + " " + presenter.context.getString(R.string.login_to_healthid) + DriefCaseApplication.getAbhaBaseUrl() : presenter.context.getString(R.string.please) + " " + DriefCaseApplication.getAbhaBaseUrl() + " " + presenter.context.getString(R.string.login_to_healthid), new LoginPromptDismissListener(this)).show();
                    return;
                }
                VerifyOtpPresenter.setPendingIntent(presenter, new Intent(presenter.context, (Class<?>) AbhaAddressListActivity.class));
                VerifyOtpPresenter.getPendingIntent(presenter).putExtra("isCreateNewAbhaNumber", true);
                VerifyOtpPresenter.getPendingIntent(presenter).putExtra("mobileNumber", VerifyOtpPresenter.getMobileNumber(presenter));
                VerifyOtpPresenter.getPendingIntent(presenter).putExtra("memberId", DriefCaseApplication.getTrackingId());
                VerifyOtpPresenter.getPendingIntent(presenter).putExtra("createAbhaAddressAfterLogin", true);
                VerifyOtpPresenter.getPendingIntent(presenter).putExtra("isKycVerification", true);
                VerifyOtpPresenter.getPendingIntent(presenter).putExtra("sessionId", VerifyOtpPresenter.getOtpTxnId(presenter));
                VerifyOtpPresenter.getPendingIntent(presenter).putExtra("otpToken", otpToken);
                VerifyOtpPresenter.getPendingIntent(presenter).putExtra("healthIdNumber", VerifyOtpPresenter.getProfileResponse(presenter).getABHANumber());
                VerifyOtpPresenter.getPendingIntent(presenter).putExtra("lastFiveDigitsOfAadhaar", lastFiveDigitsOfAadhaar);
                VerifyOtpPresenter.getPendingIntent(presenter).putExtra("isSixAbhaWarning", VerifyOtpPresenter.isSixAbhaWarning(presenter));
                presenter.context.startActivity(VerifyOtpPresenter.getPendingIntent(presenter));
                presenter.flowView.finish();
                return;
            } catch (Exception e) {
                // Logging errors are caught again so nothing escapes onResponse.
                try {
                    AppUtils.logMessage("VerifyOtpImpl", "Error: " + e.getMessage());
                    return;
                } catch (Exception e2) {
                    AppUtils.logMessage("VerifyOtpImpl", "Error: " + e2.getMessage());
                    return;
                }
            }
        }
        // Reached only for an unsuccessful response or a null body; every path inside the success
        // branch returns.
        VerifyOtpPresenter.startShowAbhaUnavailable(presenter, "for getting account profile");
    }

    /**
     * Closes the "please log in to the ABHA site" message; the flow screen closes with it.
     */
    static class LoginPromptDismissListener implements DialogCallback {

        final AbhaProfileCallback callback;

        LoginPromptDismissListener(AbhaProfileCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onPositive() {
            callback.presenter.flowView.finish();
        }

        @Override
        public void onNegative() {
        }
    }
}

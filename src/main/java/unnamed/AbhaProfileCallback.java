/*
 * Handles the reply to the Aadhaar profile request in the OTP flow and chooses the next step,
 * reading and writing shared state on VerifyOtpPresenter. onResponse decodes an ErrorModel
 * envelope, stores the decoded V3PhrProfileResponse and its mobile on the presenter, then branches
 * on the partialFlow, createFlow and kycVerification flags and on the objPHRIDDetails array.
 * Branches start a list activity and finish the flow view, show a message, or refresh the auth
 * token; the token callback then reaches a private helper that calls back into the presenter.
 * Health id, pending intent and aadhaar flag are presenter fields, so later branches see what
 * earlier ones wrote.
 */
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
 * Every field is final and set once in the constructor from values captured when the request was
 * sent; the token callbacks read them later through lambdas.
 */
class AbhaProfileCallback implements Callback {


    final VerifyOtpPresenter presenter;


    final String sessionTag;


    final GetAbhaProfileRequest profileRequest;


    /**
     * Passed through as an intent extra on every list screen this callback opens.
     */
    final String lastFiveDigitsOfAadhaar;


    /**
     * Sent only on the KYC single-entry screen, under "pinCode"; the address-list create path
     * sends the profile's own pincode under "pincode" instead.
     */
    final String pinCode;


    /**
     * Only matters together with createFlow: with createFlow and a non-empty abhaAddress it
     * selects the one-entry list; with both false the plain login branch runs.
     */
    final boolean kycVerification;


    final String referenceNumber;


    final String otpToken;


    /**
     * isEmpty is called on this only when createFlow is true, so a null value in that case throws
     * and ends in the outer catch's error dialog.
     */
    final String abhaAddress;


    final String requestDetail;


    final boolean healthIdLinkFlow;


    /**
     * Chooses between opening list screens and logging in; it also decides the intent extras in
     * the objPHRIDDetails null and existing-address paths.
     */
    final boolean createFlow;


    final String extraValue;


    /**
     * Compared with the mobile from the decoded profile when partialFlow is set; also the number
     * sent for verification when they differ.
     */
    final String verifiedMobile;


    final String logTag;


    /**
     * When true, the mobile check runs before the JSON branches, and a missing or different
     * profile mobile diverts the whole reply to mobile verification.
     */
    final boolean partialFlow;

    AbhaProfileCallback(VerifyOtpPresenter presenter, String sessionTag, GetAbhaProfileRequest profileRequest, String requestDetail, String logTag, boolean createFlow, boolean partialFlow, String verifiedMobile, String referenceNumber, boolean healthIdLinkFlow, String abhaAddress, boolean kycVerification, String pinCode, String lastFiveDigitsOfAadhaar, String otpToken, String extraValue) {
        this.presenter = presenter;
        this.sessionTag = sessionTag;
        this.profileRequest = profileRequest;
        this.requestDetail = requestDetail;
        this.logTag = logTag;
        this.createFlow = createFlow;
        this.partialFlow = partialFlow;
        this.verifiedMobile = verifiedMobile;
        this.referenceNumber = referenceNumber;
        this.healthIdLinkFlow = healthIdLinkFlow;
        this.abhaAddress = abhaAddress;
        this.kycVerification = kycVerification;
        this.pinCode = pinCode;
        this.lastFiveDigitsOfAadhaar = lastFiveDigitsOfAadhaar;
        this.otpToken = otpToken;
        this.extraValue = extraValue;
    }


    /**
     * Token callback for the partialFlow mobile mismatch; it sends the verified mobile, refreshed
     * token and the presenter's OTP transaction id to verifyMobileNumberForAbhaCreation.
     */
    private void verifyMobileWithToken(String reference, String mobile, boolean linkFlow, boolean isCreateFlow, String address, String token, int errorCode, String errorMessage) {
        VerifyOtpPresenter verifyOtpPresenter = presenter;
        verifyOtpPresenter.verifyMobileNumberForAbhaCreation(reference, mobile, token, VerifyOtpPresenter.getOtpTxnId(verifyOtpPresenter), linkFlow, isCreateFlow, address);
    }


    /**
     * Each of the five login helpers forwards the refreshed token and request model to
     * startLoginUser with the presenter's current health id; they differ only in the flags. This
     * one passes true for the first flag and false for the last.
     */
    private void loginAfterProfileSaved(LoginUserRequestModel loginUserRequestModel, String otpToken, boolean healthIdLinkFlow, String token, int errorCode, String errorMessage) {
        VerifyOtpPresenter verifyOtpPresenter = presenter;
        VerifyOtpPresenter.startLoginUser(verifyOtpPresenter, token, loginUserRequestModel, VerifyOtpPresenter.getHealthId(verifyOtpPresenter), otpToken, true, healthIdLinkFlow, false);
    }


    /**
     * Used when objPHRIDDetails is null outside the create flow; it passes the same flags as
     * loginAfterProfileSaved.
     */
    private void loginWithoutPhrDetails(LoginUserRequestModel loginUserRequestModel, String otpToken, boolean healthIdLinkFlow, String token, int errorCode, String errorMessage) {
        VerifyOtpPresenter verifyOtpPresenter = presenter;
        VerifyOtpPresenter.startLoginUser(verifyOtpPresenter, token, loginUserRequestModel, VerifyOtpPresenter.getHealthId(verifyOtpPresenter), otpToken, true, healthIdLinkFlow, false);
    }


    /**
     * The only helper whose last flag varies: it passes false first and the isLinked result
     * computed from objPHRIDDetails last.
     */
    private void loginWithHealthId(LoginUserRequestModel loginUserRequestModel, String otpToken, boolean healthIdLinkFlow, boolean isLinked, String token, int errorCode, String errorMessage) {
        VerifyOtpPresenter verifyOtpPresenter = presenter;
        VerifyOtpPresenter.startLoginUser(verifyOtpPresenter, token, loginUserRequestModel, VerifyOtpPresenter.getHealthId(verifyOtpPresenter), otpToken, false, healthIdLinkFlow, isLinked);
    }


    /**
     * Runs when the health id is set but empty; it passes false for both flags.
     */
    private void loginWithEmptyHealthId(LoginUserRequestModel loginUserRequestModel, String otpToken, boolean healthIdLinkFlow, String token, int errorCode, String errorMessage) {
        VerifyOtpPresenter verifyOtpPresenter = presenter;
        VerifyOtpPresenter.startLoginUser(verifyOtpPresenter, token, loginUserRequestModel, VerifyOtpPresenter.getHealthId(verifyOtpPresenter), otpToken, false, healthIdLinkFlow, false);
    }


    /**
     * Runs when the presenter has no health id at all; it passes the same flags as
     * loginWithEmptyHealthId.
     */
    private void loginWithoutHealthId(LoginUserRequestModel loginUserRequestModel, String otpToken, boolean healthIdLinkFlow, String token, int errorCode, String errorMessage) {
        VerifyOtpPresenter verifyOtpPresenter = presenter;
        VerifyOtpPresenter.startLoginUser(verifyOtpPresenter, token, loginUserRequestModel, VerifyOtpPresenter.getHealthId(verifyOtpPresenter), otpToken, false, healthIdLinkFlow, false);
    }

    /**
     * Only a socket timeout is logged, with empty request and response fields; every failure hides
     * the loader and shows the profile error dialog, whose listener gets this callback.
     */
    @Override // retrofit2.Callback
    public void onFailure(Call call, Throwable th) {
        if (th instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", sessionTag, "cm/v3/register/aadhaar/profile", "", "", "", "", ""), logTag);
        }
        ProgressLoader.getInstance().hideLoader();
        new MessageDialog(presenter.context, presenter.context.getString(R.string.unable_to_get_abha_profile_details), new FinishOnAllActionsListener(this)).show();
    }

    @Override // retrofit2.Callback
    public void onResponse(Call call, Response response) {
        String currentTimeWithFormat = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", sessionTag, "cm/v3/register/aadhaar/profile", new Gson().toJson(profileRequest), requestDetail, String.valueOf(response.code()), (String) response.body(), currentTimeWithFormat), logTag);
        // The loader is hidden before any branching, so paths that return without a screen change
        // still leave no spinner.
        ProgressLoader.getInstance().hideLoader();
        AppUtils.logMessage("VerifyOtpImpl", "getABDMUserProfile Reps: response.code(): " + response.code());
        AppUtils.logMessage("VerifyOtpImpl", "getABDMUserProfile Reps: response.body(): " + ((String) response.body()));
        // An unsuccessful code or a null body skips both try blocks and reaches
        // startShowAbhaUnavailable at the end.
        if (response.isSuccessful() && response.body() != null) {
            try {
                // The body is an envelope: a positive errorCode stops here with the server's
                // message, otherwise responseData holds the profile as a JSON string.
                ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
                if (errorModel.getErrorCode() > 0) {
                    presenter.flowView.hideLoading();
                    new MessageDialog(presenter.context, errorModel.getErrorMessage(), new ErrorDismissListener(this)).show();
                    return;
                }
                // The empty instance is stored only so that getClass on the next line gives Gson
                // its target type; the decoded profile then replaces it.
                VerifyOtpPresenter.setProfileResponse(presenter, new V3PhrProfileResponse());
                VerifyOtpPresenter.setProfileResponse(presenter, (V3PhrProfileResponse) new Gson().fromJson(errorModel.getResponseData(), VerifyOtpPresenter.getProfileResponse(presenter).getClass()));
                VerifyOtpPresenter verifyOtpPresenter = presenter;
                // The presenter's mobile is overwritten with the profile's, which may be null;
                // every later branch reads this value rather than verifiedMobile.
                VerifyOtpPresenter.setMobileNumber(verifyOtpPresenter, VerifyOtpPresenter.getProfileResponse(verifyOtpPresenter).getMobile());
                if (partialFlow) {
                    // Null becomes empty so the equals check cannot throw, and a profile with no
                    // mobile then always takes the verification path.
                    if (VerifyOtpPresenter.getMobileNumber(presenter) == null) {
                        VerifyOtpPresenter.setMobileNumber(presenter, "");
                    }
                    if (VerifyOtpPresenter.getMobileNumber(presenter).isEmpty() || !VerifyOtpPresenter.getMobileNumber(presenter).equals(verifiedMobile)) {
                        // The verification call happens only after AuthTokenManager delivers a
                        // token; onResponse returns at once, so no other branch runs for this
                        // reply.
                        new AuthTokenManager(presenter.context, (token, errorCode, errorMessage) -> verifyMobileWithToken(referenceNumber, verifiedMobile, healthIdLinkFlow, createFlow, abhaAddress, token, errorCode, errorMessage)).refreshToken();
                        return;
                    }
                }
                // This throws if the response data is not a JSON object. The outer catch then
                // hides the loading and shows the profile error message.
                JSONObject responseData = new JSONObject(errorModel.getResponseData());
                // Short-circuit evaluation means abhaAddress is read only in the create flow.
                if (createFlow && !abhaAddress.isEmpty()) {
                    ArrayList abhaAddressEntries = new ArrayList();
                    // The KYC case lists one entry built from the profile, using the ABHA number
                    // stored on the presenter rather than the profile's. Unlike the non-KYC
                    // screen, it also sends isNewAbhaNumberCreated and pinCode.
                    if (kycVerification) {
                        AbhaAddressEntry abhaAddressEntry = new AbhaAddressEntry();
                        abhaAddressEntry.setAbhaAddress(VerifyOtpPresenter.getProfileResponse(presenter).getPreferredAbhaAddress());
                        abhaAddressEntry.setAbhaNumber(VerifyOtpPresenter.getAbhaNumber(presenter));
                        abhaAddressEntry.setName(VerifyOtpPresenter.getProfileResponse(presenter).getName());
                        abhaAddressEntries.add(abhaAddressEntry);
                        presenter.flowView.hideLoading();
                        Intent intent = new Intent(presenter.context, (Class<?>) AbhaNumberListActivity.class);
                        intent.putExtra("abhaAddress", abhaAddress);
                        intent.putExtra("isKycVerification", true);
                        intent.putExtra("abhaNumber", VerifyOtpPresenter.getProfileResponse(presenter).getABHANumber());
                        intent.putExtra("healthIdNumberList", abhaAddressEntries);
                        intent.putExtra("x_token_kyc", VerifyOtpPresenter.getXTokenKyc(presenter));
                        intent.putExtra("abhaProfileName", VerifyOtpPresenter.getProfileResponse(presenter).getName());
                        // Date parts are joined year, month, day with dashes as the getters return
                        // them; for example "1990", "05" and "07" give "1990-05-07".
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
                    // Compact toString writes a JSON null as "objPHRIDDetails":null, so this text
                    // test skips a null array. A missing key makes getJSONArray throw into the
                    // outer catch.
                    if (!responseData.toString().contains("\"objPHRIDDetails\":null")) {
                        JSONArray phrIdDetails = responseData.getJSONArray("objPHRIDDetails");
                        for (int i = 0; i < phrIdDetails.length(); i++) {
                            // Only unlinked entries with a real HealthId are offered; for example
                            // [{PHRID:a,HealthId:1,IsLinked:0},{PHRID:b,HealthId:2,IsLinked:1}]
                            // yields only a. An entry with a HealthId but no IsLinked throws from
                            // getInt.
                            if (phrIdDetails.getJSONObject(i).has("HealthId") && !phrIdDetails.getJSONObject(i).getString("HealthId").equalsIgnoreCase("null") && phrIdDetails.getJSONObject(i).getInt("IsLinked") == 0) {
                                AbhaAddressEntry unlinkedEntry = new AbhaAddressEntry();
                                unlinkedEntry.setAbhaAddress(phrIdDetails.getJSONObject(i).getString("PHRID"));
                                unlinkedEntry.setAbhaNumber(phrIdDetails.getJSONObject(i).getString("HealthId"));
                                unlinkedEntry.setName(VerifyOtpPresenter.getProfileResponse(presenter).getName());
                                abhaAddressEntries.add(unlinkedEntry);
                            }
                        }
                    }
                    // The profile's own ABHA number is appended after the unlinked entries, and
                    // only when it is present.
                    if (VerifyOtpPresenter.getProfileResponse(presenter).getABHANumber() != null && !VerifyOtpPresenter.getProfileResponse(presenter).getABHANumber().isEmpty()) {
                        AbhaAddressEntry profileEntry = new AbhaAddressEntry();
                        profileEntry.setAbhaAddress(VerifyOtpPresenter.getProfileResponse(presenter).getPreferredAbhaAddress());
                        profileEntry.setAbhaNumber(VerifyOtpPresenter.getProfileResponse(presenter).getABHANumber());
                        profileEntry.setName(VerifyOtpPresenter.getProfileResponse(presenter).getName());
                        abhaAddressEntries.add(profileEntry);
                    }
                    presenter.flowView.hideLoading();
                    Intent intent = new Intent(presenter.context, (Class<?>) AbhaNumberListActivity.class);
                    intent.putExtra("abhaAddress", abhaAddress);
                    intent.putExtra("isKycVerification", true);
                    intent.putExtra("abhaNumber", VerifyOtpPresenter.getProfileResponse(presenter).getABHANumber());
                    intent.putExtra("healthIdNumberList", abhaAddressEntries);
                    intent.putExtra("x_token_kyc", VerifyOtpPresenter.getXTokenKyc(presenter));
                    intent.putExtra("abhaProfileName", VerifyOtpPresenter.getProfileResponse(presenter).getName());
                    intent.putExtra("abhaDateOfBirth", VerifyOtpPresenter.getProfileResponse(presenter).getYearOfBirth() + "-" + VerifyOtpPresenter.getProfileResponse(presenter).getMonthOfBirth() + "-" + VerifyOtpPresenter.getProfileResponse(presenter).getDayOfBirth());
                    intent.putExtra("userIdKyc", VerifyOtpPresenter.getUserIdKyc(presenter));
                    intent.putExtra("address", VerifyOtpPresenter.getProfileResponse(presenter).getAddress());
                    intent.putExtra("lastFiveDigitsOfAadhaar", lastFiveDigitsOfAadhaar);
                    presenter.context.startActivity(intent);
                    presenter.flowView.finish();
                    return;
                }
                // Plain login path, used when neither create nor KYC is set. It always ends in a
                // login, a message or a silent return.
                if (!kycVerification && !createFlow) {
                    boolean linkedMatchFound = false;
                    if (!responseData.toString().contains("\"objPHRIDDetails\":null") && !errorModel.getResponseData().contains("\"objPHRIDDetails\\\":[]")) {
                        try {
                            // A parse failure inside this inner try is swallowed, leaving the
                            // presenter's health id and aadhaar flag as they were before this
                            // reply.
                            JSONArray phrIdDetails = responseData.getJSONArray("objPHRIDDetails");
                            ArrayList arrayList = new ArrayList();
                            if (phrIdDetails.length() > 0) {
                                for (int i2 = 0; i2 < phrIdDetails.length(); i2++) {
                                    if (phrIdDetails.getJSONObject(i2).has("IsLinked") && phrIdDetails.getJSONObject(i2).getInt("IsLinked") == 1 && !phrIdDetails.getJSONObject(i2).getString("PHRID").isEmpty()) {
                                        arrayList.add(phrIdDetails.getJSONObject(i2).getString("PHRID"));
                                    }
                                }
                            }
                            // Any linked address sets the aadhaar flow, but only exactly one sets
                            // the health id; with two linked addresses the health id already on
                            // the presenter stays.
                            if (!arrayList.isEmpty()) {
                                VerifyOtpPresenter.setAadhaarFlow(presenter, true);
                                if (arrayList.size() == 1) {
                                    VerifyOtpPresenter.setHealthId(presenter, (String) arrayList.get(0));
                                }
                            }
                        } catch (Exception unused) {
                        }
                    }
                    // The ladder below runs: null id goes to loginWithoutHealthId; empty id to
                    // loginWithEmptyHealthId; id with null mobile to a prompt toast and finish; id
                    // with empty mobile to a silent return; id with mobile to loginWithHealthId.
                    if (VerifyOtpPresenter.getHealthId(presenter) != null) {
                        if (!VerifyOtpPresenter.getHealthId(presenter).isEmpty()) {
                            if (VerifyOtpPresenter.getMobileNumber(presenter) != null) {
                                if (!VerifyOtpPresenter.getMobileNumber(presenter).isEmpty()) {
                                    if (VerifyOtpPresenter.getProfileResponse(presenter) != null && !errorModel.getResponseData().contains("\"objPHRIDDetails\":null") && !errorModel.getResponseData().contains("\"objPHRIDDetails\\\":[]")) {
                                        JSONObject profileData = new JSONObject(errorModel.getResponseData());
                                        if (profileData.has("objPHRIDDetails")) {
                                            JSONArray phrIdDetails = profileData.getJSONArray("objPHRIDDetails");
                                            for (int i3 = 0; i3 < phrIdDetails.length(); i3++) {
                                                JSONObject phrIdDetail = phrIdDetails.getJSONObject(i3);
                                                // A match needs the PHRID to equal the health id
                                                // ignoring case and IsLinked to be 1; for example
                                                // health id "A@x" matches PHRID "a@x" with IsLinked
                                                // 1.
                                                if (phrIdDetail.has("PHRID") && phrIdDetail.getString("PHRID").equalsIgnoreCase(VerifyOtpPresenter.getHealthId(presenter)) && phrIdDetail.has("IsLinked") && phrIdDetail.getInt("IsLinked") == 1) {
                                                    linkedMatchFound = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    LoginUserRequestModel loginUserRequestModel = new LoginUserRequestModel();
                                    loginUserRequestModel.setMobileNumber(VerifyOtpPresenter.getMobileNumber(presenter));
                                    // linkedMatchFound is reassigned in the loop, so the lambda needs this
                                    // effectively final copy.
                                    boolean isLinked = linkedMatchFound;
                                    new AuthTokenManager(presenter.context, (token, errorCode, errorMessage) -> loginWithHealthId(loginUserRequestModel, otpToken, healthIdLinkFlow, isLinked, token, errorCode, errorMessage)).refreshToken();
                                }
                                // This return also ends the empty-mobile case, which starts no
                                // login and shows nothing.
                                return;
                            }
                            // In English the base URL follows the login text; in other languages
                            // it sits between "please" and that text.
                            ToastHelper.getInstance().showMessage((Activity) presenter.context, AppConstants.getAppLanguage().equalsIgnoreCase("English") ? presenter.context.getString(R.string.please) + " " + presenter.context.getString(R.string.login_to_healthid) + DriefCaseApplication.getAbhaBaseUrl() : presenter.context.getString(R.string.please) + " " + DriefCaseApplication.getAbhaBaseUrl() + " " + presenter.context.getString(R.string.login_to_healthid));
                            presenter.flowView.finish();
                            return;
                        }
                        LoginUserRequestModel loginUserRequestModel = new LoginUserRequestModel();
                        loginUserRequestModel.setMobileNumber(VerifyOtpPresenter.getMobileNumber(presenter));
                        new AuthTokenManager(presenter.context, (token, errorCode, errorMessage) -> loginWithEmptyHealthId(loginUserRequestModel, otpToken, healthIdLinkFlow, token, errorCode, errorMessage)).refreshToken();
                        return;
                    }
                    LoginUserRequestModel loginUserRequestModel = new LoginUserRequestModel();
                    loginUserRequestModel.setMobileNumber(VerifyOtpPresenter.getMobileNumber(presenter));
                    new AuthTokenManager(presenter.context, (token, errorCode, errorMessage) -> loginWithoutHealthId(loginUserRequestModel, otpToken, healthIdLinkFlow, token, errorCode, errorMessage)).refreshToken();
                    return;
                }
                // Reached when KYC is set without create, or create is set with an empty
                // abhaAddress. Only a null objPHRIDDetails is handled here; any other array falls
                // through to the second try.
                if (responseData.toString().contains("\"objPHRIDDetails\":null")) {
                    if (createFlow) {
                        // The intent is stored as the presenter's pending intent as well as
                        // started.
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
                        if (VerifyOtpPresenter.getMobileNumber(presenter).isEmpty()) {
                            // An empty mobile ends the reply with the loader hidden and no screen
                            // change.
                            return;
                        }
                        LoginUserRequestModel loginUserRequestModel = new LoginUserRequestModel();
                        loginUserRequestModel.setMobileNumber(VerifyOtpPresenter.getMobileNumber(presenter));
                        new AuthTokenManager(presenter.context, (token, errorCode, errorMessage) -> loginWithoutPhrDetails(loginUserRequestModel, otpToken, healthIdLinkFlow, token, errorCode, errorMessage)).refreshToken();
                        return;
                    }
                    ToastHelper.getInstance().showMessage((Activity) presenter.context, AppConstants.getAppLanguage().equalsIgnoreCase("English") ? presenter.context.getString(R.string.please) + " " + presenter.context.getString(R.string.login_to_healthid) + DriefCaseApplication.getAbhaBaseUrl() : presenter.context.getString(R.string.please) + " " + DriefCaseApplication.getAbhaBaseUrl() + " " + presenter.context.getString(R.string.login_to_healthid));
                    presenter.flowView.finish();
                    return;
                }
            } catch (Exception e) {
                AppUtils.logMessage("VerifyOtpImpl", "Error: " + e.getMessage());
                presenter.flowView.hideLoading();
                new MessageDialog(presenter.context, presenter.context.getString(R.string.unable_to_get_abha_profile_details), new FinishOnAllActionsListener(this)).show();
                return;
            }
            try {
                // Reached only when objPHRIDDetails exists and is not null outside the plain login
                // path; the decoded profile is also published on the application.
                DriefCaseApplication.setPhrProfileResponse(VerifyOtpPresenter.getProfileResponse(presenter));
                // A stored existing ABHA address sends the user to the address list, with the OTP
                // token, transaction id and ABHA number as extras.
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
                        VerifyOtpPresenter.getPendingIntent(presenter).putExtra("pincode", VerifyOtpPresenter.getProfileResponse(presenter).getPincode());
                        presenter.context.startActivity(VerifyOtpPresenter.getPendingIntent(presenter));
                        presenter.flowView.finish();
                        return;
                    }
                    // Outside the create flow the built intent is not started here. It stays as
                    // the presenter's pending intent with abhaNumber added, the health-id link
                    // flag is set first, and LoginRetryListener gets the refreshed token.
                    VerifyOtpPresenter.setHealthIdLinkFlow(presenter, true);
                    VerifyOtpPresenter.getPendingIntent(presenter).putExtra("abhaNumber", VerifyOtpPresenter.getProfileResponse(presenter).getABHANumber());
                    new AuthTokenManager(presenter.context, new LoginRetryListener(this)).refreshToken();
                    return;
                }
                // With no existing address and no create flow, the user logs in if a mobile
                // exists, and is told to log in on the ABHA site if not.
                if (!createFlow) {
                    if (VerifyOtpPresenter.getMobileNumber(presenter) != null) {
                        if (VerifyOtpPresenter.getMobileNumber(presenter).isEmpty()) {
                            // An empty mobile ends the reply silently, matching the other
                            // empty-mobile paths.
                            return;
                        }
                        LoginUserRequestModel loginUserRequestModel = new LoginUserRequestModel();
                        loginUserRequestModel.setMobileNumber(VerifyOtpPresenter.getMobileNumber(presenter));
                        new AuthTokenManager(presenter.context, (token, errorCode, errorMessage) -> loginAfterProfileSaved(loginUserRequestModel, otpToken, healthIdLinkFlow, token, errorCode, errorMessage)).refreshToken();
                        return;
                    }
                    // Unlike the toast paths, this dialog waits for the user; the flow screen
                    // closes only when its positive action fires.
                    new MessageDialog(presenter.context, AppConstants.getAppLanguage().equalsIgnoreCase("English") ? presenter.context.getString(R.string.please) + " " + presenter.context.getString(R.string.login_to_healthid) + DriefCaseApplication.getAbhaBaseUrl() : presenter.context.getString(R.string.please) + " " + DriefCaseApplication.getAbhaBaseUrl() + " " + presenter.context.getString(R.string.login_to_healthid), new LoginPromptDismissListener(this)).show();
                    return;
                }
                // Create flow with no existing address: the list screen opens to create an address
                // after login, with the session and token extras.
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
                try {
                    AppUtils.logMessage("VerifyOtpImpl", "Error: " + e.getMessage());
                    return;
                } catch (Exception e2) {
                    AppUtils.logMessage("VerifyOtpImpl", "Error: " + e2.getMessage());
                    return;
                }
            }
        }
        // Only an unsuccessful reply or a null body reaches here, because every path through the
        // success branch returns.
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

        /**
         * The negative action leaves the flow screen open.
         */
        @Override
        public void onNegative() {
        }
    }
}

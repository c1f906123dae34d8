/*
 * Runs the steps that follow an OTP entry in login, sign-up, and ABHA creation, linking and
 * re-activation, and reports each outcome to an AbhaFlowView. Entry methods build a request, often
 * wait for AuthTokenManager.refreshToken to pass a token to a lambda, then enqueue a Retrofit
 * call. The reply then calls the view, chains into another request, or starts an activity and
 * finishes the view. Fields carry values between these asynchronous steps, so an earlier call must
 * set what a later reply reads; for example, verifyAbhaOtp fills abhaResponse, txnId and tToken
 * for navigateToAbhaAddressList. Static accessors let the callback classes share that state and
 * start private steps.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AbhaAddressListActivity;
import apps.driefcase.com.activity.AbhaNumberListActivity;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.CreateAbhaNumberUsingAadhaar;
import apps.driefcase.com.activity.ForgotAbhaNumberActivity;
import apps.driefcase.com.model.AbhaAddressWithName;
import apps.driefcase.com.model.AbhaLoginMobileEmailAuthConfirmRequest;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.ForgotAbhaNumberVerifyOtpRequest;
import apps.driefcase.com.model.GetAbhaProfileRequest;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.GetMemberListRequest;
import apps.driefcase.com.model.GetUserAbhaAddressListRequest;
import apps.driefcase.com.model.LinkAbhaAddressRequest;
import apps.driefcase.com.model.LinkAbhaNumberVerifyOtpRequest;
import apps.driefcase.com.model.LoginUserRequestModel;
import apps.driefcase.com.model.LoginWithMobileRequestModel;
import apps.driefcase.com.model.MobileNumberRequest;
import apps.driefcase.com.model.MobileNumberUpdateMobileModel;
import apps.driefcase.com.model.MobileNumberVerifyOtpModel;
import apps.driefcase.com.model.PHRLoginUsingMobilePreVerificationRequest;
import apps.driefcase.com.model.PatientCarecontextLinkConfirmResponse;
import apps.driefcase.com.model.ReActivateAbhaGenerateOtpRequest;
import apps.driefcase.com.model.ReActivateAbhaVerifyOtpRequest;
import apps.driefcase.com.model.RegAadhaarCheckMobileGenerateOTPRequest;
import apps.driefcase.com.model.RegAadhaarVerifyMobileOtpRequest;
import apps.driefcase.com.model.RegisterAadhaarGenerateVerifyOtpRequest;
import apps.driefcase.com.model.RegisterMobileEmailGenerateOTPRequest;
import apps.driefcase.com.model.RegisterMobileEmailValidateOTPRequest;
import apps.driefcase.com.model.UpdateHealthIdNumberRequest;
import apps.driefcase.com.model.UpdateProfileRequestModel;
import apps.driefcase.com.model.UpdateWhatsAppOptInRequest;
import apps.driefcase.com.model.V3PhrProfileResponse;
import apps.driefcase.com.requestmodels.RegisterUserMobileRequestModel;
import apps.driefcase.com.responsemodels.RegisterUserResponseModel;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import apps.driefcase.com.requestmodels.GetAWSTokenId;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;

public class VerifyOtpPresenter {

    /**
     * Obtained once in the constructor. Most milestones push an event here and also log a matching
     * event to firebaseAnalytics, so a new milestone usually needs both calls.
     */
    private final com.clevertap.android.sdk.CleverTapAPI cleverTap;
    private final FirebaseAnalytics firebaseAnalytics;
    /**
     * Receives every outcome: onRequestComplete before errors, the on...Generated and
     * onLinkOtpVerified results, showAbhaProfile, onOtpRetry, setVerifyEnabled and finish. Several
     * branches call finish right after starting an activity, so the view must tolerate being
     * finished from a network callback.
     */
    AbhaFlowView flowView;
    /**
     * Used both to start activities and, through an (Activity) cast, to show toasts. A
     * non-Activity context would throw ClassCastException on the first toast. The callback classes
     * read this field directly, for example presenter.context in RegenerateTokenCallback.
     */
    Context context;
    /**
     * Forwarded to AppNavigationActivity as the "deeplinkUrl" extra only when it is neither null
     * nor empty, by both onLoginComplete and patientCareContextDiscover.
     */
    private final String deeplinkUrl;
    /**
     * State shared across the asynchronous steps. Fields initialised to "" can take isEmpty calls
     * without a null check, which the log-stream selection relies on for mobileNumber and
     * lastFiveDigitsOfAadhaar. memberId, abhaNumber, xTokenKyc and userId start as null and are
     * filled by specific entry methods or accessors. healthId is lower-cased in place by
     * requestAbhaToken before it becomes a pending-request key.
     */
    private String healthId = "", sessionId = "", ownerName = "", memberId, mobileNumber = "", xToken = "", statusMessage = "", verifiedNumber = "", dateOfBirth = "", abhaAddress = "", abhaNumber, xTokenKyc, userId, tToken = "", lastFiveDigitsOfAadhaar = "", txnId = "", partialMemberId = "", firstName = "", middleName = "", lastName = "", gender = "", birthDate = "", address = "";
    /**
     * otpTxnId is set by verifyMobileNumberForAbhaCreation and its reply, and is later sent with
     * the profile request in checkAbhaTokenAndPrompt. referenceNumber is written only by
     * patientCareContextDiscover and read by onLoginComplete. The verifyAbhaOtp parameter of the
     * same name does not touch this field.
     */
    private String otpTxnId = "", referenceNumber;
    /**
     * kycAccessToken and profileTToken are read by verifyRegAadhaarOtp when it chains to
     * checkAbhaTokenAndPrompt, so they must be set through the accessors before that reply
     * arrives. abhaResponseBody holds the raw ABHA verification data that the registration run
     * turns into an address list.
     */
    private String kycAccessToken, abhaResponseBody, profileXToken, profileTToken;
    /**
     * isAbhaLinked decides whether the registration reply shows the ABHA profile (true) or the
     * address list (false). loginUser sets it on "No User Found", and setNoAbhaAddressFound also
     * writes it. isNewAccount is overwritten by most entry methods and, in the registration reply,
     * decides whether the WhatsApp opt-in update is sent.
     */
    private boolean isAbhaLinked = false, isCreateUsingAadhaar = false, isAadhaarFlow = false, isHealthIdLinkFlow = false, isNewAccount = false, isWhatsAppOptIn, isPartialFlow = false, isLinkReferenceNumberReceived, isSixAbhaWarning, isTokenRequired;
    /**
     * Fixed at construction. onLoginComplete sends the mobile-number update only when this is 0.
     */
    private final int flowType;
    /**
     * Set from registerUserWithMobile's argument. After a successful registration outside the link
     * flow, true means onLoginSuccess also runs.
     */
    private boolean newUserFlow = true;
    /**
     * Filled by fetchAbhaProfile or setProfileResponse. The ID-flow branch of loginUser and the
     * non-Aadhaar registration branch dereference it, so it must be set before those replies
     * arrive.
     */
    private V3PhrProfileResponse profileResponse;
    private ArrayList healthIdList = new ArrayList();
    /**
     * Parsed from the OTP verification data in verifyAbhaOtp. If it is still null when
     * navigateToAbhaAddressList runs, the resulting NullPointerException is caught and an empty
     * address list is sent.
     */
    private JSONObject abhaResponse;
    /**
     * Created lazily on the thread that first calls registerUserWithMobile. The no-argument
     * Handler constructor binds to that thread's Looper.
     */
    private Handler handler;
    /**
     * Set through setPendingIntent. The registration reply starts it instead of any ABHA screen
     * when isHealthIdLinkFlow is true.
     */
    private Intent pendingIntent;

    /**
     * Captures the view, the identifiers and two flags for the whole session, and fetches the two
     * analytics singletons. The mobileNumber argument must be non-null because contains is called
     * on it.
     */
    public VerifyOtpPresenter(Context context, AbhaFlowView flowView, String healthId, String deeplinkUrl, String mobileNumber, int flowType, String memberId, boolean isTokenRequired, boolean isSixAbhaWarning) {
        this.context = context;
        this.flowView = flowView;
        this.healthId = healthId;
        this.deeplinkUrl = deeplinkUrl;
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        cleverTap = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context);
        // A masked number containing "**" is rejected, so the field keeps "". Later steps then
        // skip every mobile-keyed branch, such as the DFC OTP fallback, and pick another log
        // stream name.
        if (!mobileNumber.contains("**")) {
            this.mobileNumber = mobileNumber;
        }
        this.flowType = flowType;
        this.memberId = memberId;
        this.isTokenRequired = isTokenRequired;
        this.isSixAbhaWarning = isSixAbhaWarning;
    }

    /**
     * Builds the address-list request and fixes its log metadata now. The call itself is sent only
     * once AuthTokenManager yields a token; fetchAbhaAddressList then enqueues it and
     * AbhaAddressListCallback handles the reply. loginUser reaches this in the ID flow when no
     * login session is stored.
     */
    private void fetchHealthIdList(String userId) {
        GetUserAbhaAddressListRequest request = new GetUserAbhaAddressListRequest();
        request.setUserId(userId);
        AppUtils.logMessage("FamilyMemberListActivity", "getHealthIdList Req: " + new Gson().toJson(request));
        String startTime = DateUtils.formatNow("HH:mm:ss");
        // A random UUID per request, passed to the callback so its log lines can be matched to
        // this request.
        String correlationId = UUID.randomUUID().toString();
        String logStreamName = AppUtils.buildLogStreamName();
        AuthTokenManager authManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> fetchAbhaAddressList(request, logStreamName, correlationId, startTime, token, errorCode, errorMessage));
        authManager.refreshToken();
    }

    /**
     * Reads the JWT payload (the second dot-separated segment) as JSON. The result is true only
     * when the healthIdNumber claim is non-empty and not the text "null", and the phrAddress claim
     * equals abhaAddress ignoring case. For instance, phrAddress "Abc" and argument "aBC" pass. A
     * token with fewer than two segments, bad Base64 or a missing claim throws inside the try,
     * which returns false.
     */
    private boolean validateHealthIdToken(String token, String abhaAddress) {
        boolean isValid = false;
        // java.util.Base64 exists only from API 26, so below that the method skips decoding and
        // returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The dot is escaped because split takes a regular expression, where an unescaped "."
            // would match every character.
            String[] parts = token.split("\\.");
            try {
                // JWT segments use the URL-safe Base64 alphabet, so the URL decoder is needed; the
                // standard decoder rejects '-' and '_'.
                String payload = decodeBase64Url(parts[1]);
                JSONObject claims = new JSONObject(payload);
                String healthIdNumber = claims.getString("healthIdNumber");
                String phrAddress = claims.getString("phrAddress");
                if (healthIdNumber != null) {
                    // The literal text "null" counts as absent, covering servers that serialise a
                    // missing number as that string.
                    if (!healthIdNumber.isEmpty() && !healthIdNumber.equalsIgnoreCase("null")) {
                        if (abhaAddress.equalsIgnoreCase(phrAddress)) {
                            isValid = true;
                        } else {
                            isValid = false;
                        }
                    } else {
                        isValid = false;
                    }
                } else {
                    isValid = false;
                }
            } catch (Exception ex) {
                AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Decodes with the URL-safe alphabet and builds a String in the platform default charset. It
     * needs API 26, which validateHealthIdToken checks before calling.
     */
    private String decodeBase64Url(String base64Url) {
        return new String(Base64.getUrlDecoder().decode(base64Url));
    }


    /**
     * Confirms the ABHA login with the tToken and transaction id from OTP verification, using the
     * healthId field as the address. Each outcome continues the flow: a missing transaction
     * restarts ABHA registration OTP, other server errors or success go to fetchMemberList, and an
     * HTTP error either does the same or falls back to verifyAbhaAccount. verifyAbhaOtp calls this
     * when it receives a reference number.
     */
    private void requestAbhaToken(String authToken, String transactionId, boolean isWhatsAppOptIn, int flowType, String abhaResponse, String tToken) {
        try {
            // The WhatsApp opt-in argument doubles as the new-account flag that the registration
            // reply later reads.
            this.isNewAccount = isWhatsAppOptIn;
            AbhaLoginMobileEmailAuthConfirmRequest abhaLoginMobileEmailAuthConfirmRequest = new AbhaLoginMobileEmailAuthConfirmRequest();
            abhaLoginMobileEmailAuthConfirmRequest.setTtoken(tToken);
            abhaLoginMobileEmailAuthConfirmRequest.setAbhaAddress(healthId);
            abhaLoginMobileEmailAuthConfirmRequest.setTxnId(transactionId);

            LoaderManager.getInstance().show();
            AppUtils.logMessage("VerifyOtpImpl", "generateTokenForAbhaAddress Req:" + new Gson().toJson(abhaLoginMobileEmailAuthConfirmRequest));
            // The log stream name is the mobile number plus day and month. With an empty mobile
            // number it starts with "_".
            String logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
            String startTime = DateUtils.formatNow("HH:mm:ss");
            Call authTokenCall
                    = CmApiFactory.getClient("https://cm.service.example/")
                    .getService("").verifyPhrMobileLoginAbha(authToken, logStreamName, abhaLoginMobileEmailAuthConfirmRequest);
            authTokenCall.enqueue(new Callback<String>() {
                // The response time is taken before dismissing the loader so the log line measures
                // the network round trip only.
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String responseTime = DateUtils.formatNow("HH:mm:ss");
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", mobileNumber, "cm/v3/phr/login/mobile/verifyABHA", new Gson().toJson(abhaLoginMobileEmailAuthConfirmRequest), startTime, String.valueOf(response.code()), "", responseTime), logStreamName);
                    LoaderManager.getInstance().dismiss();
                    AppUtils.logMessage("VerifyOtpImpl", "generateTokenForAbhaAddress Resp: response.body() length: " + (response.body() == null ? 0 : response.body().length()));
                    AppUtils.logMessage("VerifyOtpImpl", "generateTokenForAbhaAddress Resp: response.code(): " + response.code());
                    if (response.isSuccessful()) {
                        ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                        // The server wraps results in ErrorModel: a positive errorCode means
                        // failure and 0 means responseData carries the payload.
                        if (errorModel.getErrorCode() > 0) {
                            flowView.onRequestComplete();
                            // The match is a case-sensitive substring check on the server's
                            // message text.
                            if (errorModel.getErrorMessage().contains("Transaction is not found")) {
                                // A lost transaction restarts from ABHA registration OTP
                                // generation for the same mobile number. false tells that step
                                // that no WhatsApp picker is showing.
                                AuthTokenManager authManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> generateOtpToCreateAbha(token, false));
                                authManager.refreshToken();
                            } else {
                                // Any other server error still counts as an ABHA login for
                                // analytics and continues to the member list.
                                firebaseAnalytics.logEvent("lv2_loggedin_user_with_abha_account", new Bundle());
                                cleverTap.pushEvent("LV2 Logged In with ABHA Account");
                                fetchMemberList();
                            }
                        } else {
                            try {
                                // responseData is itself a JSON string. A missing "token" key
                                // leaves the token empty rather than failing.
                                JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                                String token = "";

                                if (jsonObject.has("token")) {
                                    token = jsonObject.getString("token");
                                }
                                firebaseAnalytics.logEvent("lv2_loggedin_user_with_abha_account", new Bundle());
                                cleverTap.pushEvent("LV2 Logged In with ABHA Account");

                                String date = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                                // The pending-request map is application-wide. onLoginSuccess
                                // later looks up this entry by healthId to decide whether to run
                                // care-context discovery.
                                Hashtable<String, CheckUserLoginStatusResponse> pendingRequests = DriefCaseApplication.getPendingRequestMap();
                                CheckUserLoginStatusResponse loginStatusResponse = new CheckUserLoginStatusResponse();
                                loginStatusResponse.setAccessTokenDtm(date);
                                loginStatusResponse.setAccessToken(token);
                                // The field is lower-cased in place, so the map key and every
                                // later read of healthId, including onLoginSuccess's lookup, use
                                // the same lower-case form.
                                healthId = healthId.toLowerCase();
                                pendingRequests.put(healthId, loginStatusResponse);
                                fetchMemberList();
                            } catch (JSONException ex) {
                                AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                            }
                        }
                    } else {
                        // An HTTP error with a known ABHA address and a token requirement is
                        // treated like success. Otherwise the flow falls back to registering a DFC
                        // account.
                        if (!healthId.isEmpty() && isTokenRequired) {
                            firebaseAnalytics.logEvent("lv2_loggedin_user_with_abha_account", new Bundle());
                            cleverTap.pushEvent("LV2 Logged In with ABHA Account");
                            fetchMemberList();
                        } else {
                            verifyAbhaAccount(false);
                            // The qualified names reach the presenter fields, not the parameters,
                            // so the registration reply can read them later.
                            VerifyOtpPresenter.this.isWhatsAppOptIn = isWhatsAppOptIn;
                            VerifyOtpPresenter.this.abhaResponseBody = abhaResponse;
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Only timeouts are written to the remote log. Other failures are just logged
                    // locally below.
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", mobileNumber, "cm/v3/phr/login/mobile/verifyABHA", new Gson().toJson(abhaLoginMobileEmailAuthConfirmRequest), startTime, "", "", ""), logStreamName);
                    }
                    LoaderManager.getInstance().dismiss();
                    AppUtils.logMessage("VerifyOtpImpl", "ABDM is down to verify ABHA OTP");
                    // Without a usable mobile number the failure is silent apart from the
                    // dismissed loader.
                    if (mobileNumber != null) {
                        if (!mobileNumber.isEmpty()) {
                            // The fallback requests a DFC OTP for the same number, and the dialog
                            // asks the user to enter that new code.
                            AuthTokenManager authManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> generateDfcOtp(token));
                            authManager.refreshToken();
                            // Both buttons call onOtpRetry, and the cancel button is hidden after
                            // show, so the dialog's only exit is the retry path.
                            MessageDialog messageDialog = new MessageDialog(context, "Due to some technical issues, your last OTP did not work.\nPlease enter the new OTP to proceed.", new DialogCallback() {
                                @Override
                                public void onNegativeClick() {
                                    flowView.onOtpRetry();
                                }

                                @Override
                                public void onPositiveClick() {
                                    flowView.onOtpRetry();
                                }

                            });
                            messageDialog.show();
                            messageDialog.hideCancelButton();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
        }
    }

    /**
     * Shows the loader and, once a token arrives, asks verifyAbhaAccountRequest to fetch the AWS
     * user id. AwsTokenCallback carries the flow on from that reply.
     */
    private void verifyAbhaAccount(boolean isWhatsAppOptIn) {

        LoaderManager.getInstance().show();
        AuthTokenManager authManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> verifyAbhaAccountRequest(token, isWhatsAppOptIn, errorCode, errorMessage));
        authManager.refreshToken();
    }

    private String getAndroidId() {
        // ANDROID_ID is a per-device, per-app-signer identifier on API 26+. It is sent as DeviceId
        // in registration.
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return android_id;
    }

    private void fetchAbhaAddressList(GetUserAbhaAddressListRequest request, String logStreamName, String correlationId, String startTime, String authToken, int errorCode, String errorMessage) {
        // The serialized request is also handed to getService, so the client can see the body
        // before the call is built.
        Call memberListCall
                = AbhaAddressApiFactory.getClient("")
                .getService(new Gson().toJson(request))
                .getUserAbhaAddressList(authToken, logStreamName, request);
        // AbhaAddressListCallback gets the presenter plus the log metadata fixed in
        // fetchHealthIdList, so its log lines match the request.
        memberListCall.enqueue(new AbhaAddressListCallback(this, correlationId, request, startTime, logStreamName));
    }


    /**
     * Fetches the AWS user id needed before DFC registration. The opt-in flag travels through
     * AwsTokenCallback so the registration step can use it.
     */
    private void verifyAbhaAccountRequest(String authToken, boolean isWhatsAppOptIn, int errorCode, String errorMessage) {
        try {
            String logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
            Call awsToken
                    = CmApiFactory.getClient("")
                    .getService("").getAwsUserId(authToken, logStreamName);
            awsToken.enqueue(new AwsTokenCallback(this, isWhatsAppOptIn, logStreamName));
        } catch (Exception ex) {
            AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
        }
    }


    private void linkAbhaAddressRequest(LinkAbhaAddressRequest request, String memberId, String abhaAddress, String authToken, int errorCode, String errorMessage) {
        // The correlation id here is the app-wide mobile number, not a UUID as in
        // fetchHealthIdList.
        String correlationId = DriefCaseApplication.getMobileNumber();
        String logStreamName = DriefCaseApplication.getMobileNumber() + "_" + DateUtils.formatNow("ddMM");
        Call userListCall
                = CmApiFactory.getClient("")
                .getService("").verifyAbhaAddressLink(authToken, logStreamName, request, memberId);
        String startTime = DateUtils.formatNow("HH:mm:ss");
        // The callback receives abhaAddress and memberId so it can act on the specific address
        // being linked once the server confirms.
        userListCall.enqueue(new LinkAbhaCallback(this, correlationId, request, startTime, logStreamName, abhaAddress, memberId));
    }

    /**
     * Adapter from the AuthTokenManager lambda shape. It reorders the arguments so the fresh auth
     * token comes first and the stored ABHA access token second.
     */
    private void discoverPatientCareContext(String accessToken, String authToken, int errorCode, String errorMessage) {
        patientCareContextDiscover(authToken, accessToken, healthId);
    }

    /**
     * Sends the member-list request built in fetchMemberList. userMobileNumber is the value
     * captured there, not the current field.
     */
    private void fetchMemberListRequest(String logStreamName, GetMemberListRequest request, String userMobileNumber, String startTime, String authToken, int errorCode, String errorMessage) {
        Call memberListCall = ApiClient.getClient("").getService("").getMemberList(authToken, logStreamName, request);
        memberListCall.enqueue(new MemberListCallback(this, userMobileNumber, request, startTime, logStreamName));
    }

    private void updateProfileRequest(UpdateProfileRequestModel request, String startTime, String authToken, int errorCode, String errorMessage) {
        String logStreamName = DriefCaseApplication.getMobileNumber() + "_" + DateUtils.formatNow("ddMM");
        Call entityGetAuthCall = CmApiFactory.getClient("https://cm.service.example/").getService("").updateUserProfile(authToken, logStreamName, request);
        // startTime is what UpdateProfileCallback stores as userIdentifier and writes into its log
        // line's start-time slot.
        entityGetAuthCall.enqueue(new UpdateProfileCallback(this, request, startTime));
    }

    /**
     * The healthId argument lands in UpdateHealthIdCallback's successMessage slot, which shows it
     * as the success toast. correlationId fills its sessionId slot and requestStartTime its
     * userIdentifier slot.
     */
    private void updateHealthIdNumberRequest(UpdateHealthIdNumberRequest request, String healthId, String authToken, int errorCode, String errorMessage) {
        String correlationId = DriefCaseApplication.getMobileNumber();
        String logStreamName = DriefCaseApplication.getMobileNumber() + "_" + DateUtils.formatNow("ddMM");
        Call entityGetAuthCall = CmApiFactory.getClient("https://cm.service.example/").getService("").updateHealthIdNumber(authToken, logStreamName, request);
        String requestStartTime = DateUtils.formatNow("HH:mm:ss");
        entityGetAuthCall.enqueue(new UpdateHealthIdCallback(this, correlationId, request, requestStartTime, logStreamName, healthId));
    }

    /**
     * Adapter so onLoginComplete's token lambda can hand the fresh token to updateMobileNumber.
     */
    private void updateMobileNumberRequest(MobileNumberUpdateMobileModel mobileNumberUpdateMobileModel, String authToken, int errorCode, String errorMessage) {
        updateMobileNumber(authToken, mobileNumberUpdateMobileModel);
    }

    /**
     * Fetches the member list when the app already has a logged-in user. Otherwise it completes
     * login through onLoginSuccess. Any exception while building the request is only logged, so
     * the flow stops with the loader possibly still showing.
     */
    private void fetchMemberList() {
        try {
            if (DriefCaseApplication.isLoginFlag()) {
                GetMemberListRequest request = new GetMemberListRequest();
                request.setUserId(DriefCaseApplication.getAppUserId());
                // An empty last-updated date is sent on every call from this method.
                request.setLastUpdatedDate("");

                AppUtils.logMessage("VerifyOtp", "Get Members List Request: " + new Gson().toJson(request));

                String logStreamName = AppUtils.buildLogStreamName();
                String startTime = DateUtils.formatNow("HH:mm:ss");
                LoaderManager.getInstance().show();
                // Captured now because mobileNumber can change before the token arrives; for
                // example, fetchAbhaProfile overwrites it from the profile.
                String userMobileNumber = mobileNumber;
                AuthTokenManager authManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> fetchMemberListRequest(logStreamName, request, userMobileNumber, startTime, token, errorCode, errorMessage));
                authManager.refreshToken();
            } else {
                // Not yet logged in means the OTP step itself completes the login.
                onLoginSuccess();
            }
        } catch (Exception ex) {
            AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
        }
    }

    /**
     * Logs in to the DFC backend after ABHA verification. The request body is RSA-encrypted,
     * Base64-encoded on API 26+ when RSA fails, or sent as plain JSON on older devices. The reply
     * either sends the user on to create or link an account, copies the DFC profile into
     * DriefCaseApplication, or opens a KYC, profile or member-list path depending on the three
     * flow flags.
     */
    private void loginUser(String authToken, LoginUserRequestModel loginUserRequestModel, String phrAddress, String otpToken, boolean isIdFlow, boolean isLoginUsingAadharFlow, boolean isKycFlow) {
        try {
            LoaderManager.getInstance().show();

            AppUtils.logMessage("VerifyOtpImpl", " Login Request: " + new Gson().toJson(loginUserRequestModel));
            // Used as the user label in log lines. The stream name below instead prefers the
            // Aadhaar digits.
            String userFacingLogStreamName = this.mobileNumber;
            String logStreamName = "";
            // Stream name choice: the last Aadhaar digits first, then the mobile number, and ""
            // when both are empty.
            if (!lastFiveDigitsOfAadhaar.isEmpty()) {
                logStreamName = lastFiveDigitsOfAadhaar + "_" + DateUtils.formatNow("ddMM");
            } else if (!this.mobileNumber.isEmpty()) {
                logStreamName = this.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            }
            // Stays true for both the RSA and the Base64 paths. The reply is then run through
            // decryptPayload even when the Base64 fallback was used.
            boolean useEncryption = true;
            String encryptedText = "";
            // A null result from encryptRsa selects the fallbacks below.
            encryptedText = RsaUtility.encryptRsa(new Gson().toJson(loginUserRequestModel), DriefCaseApplication.getCertificateKey());
            Call loginCall;
            if (encryptedText == null) {
                // Base64 fallback when RSA encryption is unavailable
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    encryptedText = Base64.getEncoder().encodeToString(new Gson().toJson(loginUserRequestModel).getBytes());
                    // Every padding "=" becomes the word EQUAL; for example, "YWJj" has no padding
                    // and is unchanged, while "YWI=" becomes "YWIEQUAL".
                    encryptedText = encryptedText.replaceAll("=", "EQUAL");
                    // The Base64 path marks itself with the "basedfc" header value. The RSA path
                    // below sends an empty header value.
                    loginCall = CmApiFactory.getClient("https://cm.service.example/").getService("").loginUserEncrypted(authToken, logStreamName, "basedfc", "5.77", "Android", encryptedText);

                } else {
                    // On devices below API 26 there is no java.util.Base64, so the unencrypted
                    // endpoint is used and the reply is read as plain text.
                    loginCall = CmApiFactory.getClient("https://cm.service.example/").getService("").loginUser(authToken, logStreamName, loginUserRequestModel);
                    useEncryption = false;
                }
            } else {

                loginCall = CmApiFactory.getClient("https://cm.service.example/").getService("").loginUserEncrypted(authToken, logStreamName, "", "5.77", "Android", encryptedText);
            }

            String startTime = DateUtils.formatNow("HH:mm:ss");
            // Copies the values the anonymous callback needs, since Java only lets it capture
            // effectively final locals.
            boolean finalUseEncryption = useEncryption;
            String finalLogStreamName = logStreamName;
            loginCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String responseTime = DateUtils.formatNow("HH:mm:ss");
                    LoaderManager.getInstance().dismiss();
                    AppUtils.logMessage("VerifyOtpImpl", "Login Resp: " + response.body());
                    try {
                        // This first log line records the raw body. It is rebuilt below with the
                        // decrypted text when the reply is usable.
                        String logLine = AppConstants.buildLogLine("Success", userFacingLogStreamName, "cm/LoginUser", new Gson().toJson(loginUserRequestModel), startTime, String.valueOf(response.code()), response.body(), responseTime);
                        // A non-2xx reply or an empty body skips all handling, leaving the loader
                        // dismissed and the view waiting.
                        if (response.isSuccessful() && response.body() != null) {
                            String decryptedResponse = "";
                            if (finalUseEncryption) {
                                decryptedResponse = RsaUtility.decryptPayload(response.body(), context);
                            } else {
                                decryptedResponse = response.body();
                            }
                            AppUtils.logMessage("VerifyOtpImpl", "Login decrypted response: " + decryptedResponse);
                            // The decrypted text replaces the raw body in the log line, so the
                            // remote log shows readable JSON for successful replies.
                            logLine = AppConstants.buildLogLine("Success", userFacingLogStreamName, "cm/LoginUser", new Gson().toJson(loginUserRequestModel), startTime, String.valueOf(response.code()), decryptedResponse, responseTime);
                            ErrorModel errorModel = new Gson().fromJson(decryptedResponse, ErrorModel.class);
                            // A positive errorCode is either the "No User Found" case, which
                            // continues the flow, or any other error, which shows a dialog.
                            if (errorModel.getErrorCode() > 0) {
                                flowView.onRequestComplete();
                                // Case-sensitive substring match on the server message.
                                if (errorModel.getErrorMessage().contains("No User Found")) {
                                    // In the Aadhaar login flow the user goes to the ABHA profile
                                    // screen. Otherwise the presenter notes that the ABHA account
                                    // is not yet linked and starts DFC account registration.
                                    if (isLoginUsingAadharFlow) {
                                        flowView.showAbhaProfile(profileResponse, otpToken, isAadhaarFlow);
                                    } else {
                                        // These three fields steer the registration reply:
                                        // isAbhaLinked picks the profile branch,
                                        // isCreateUsingAadhaar picks its analytics, and
                                        // verifiedNumber is the token shown with the profile.
                                        isAbhaLinked = true;
                                        isCreateUsingAadhaar = isIdFlow;
                                        verifiedNumber = otpToken;
                                        verifyAbhaAccount(false);
                                    }
                                } else {
                                    // The server's error text is shown as is. The positive button
                                    // clears any pending notification and, only in the Aadhaar
                                    // login flow, opens the main screen.
                                    MessageDialog messageDialog = new MessageDialog(context, errorModel.getErrorMessage(), new DialogCallback() {
                                        @Override
                                        public void onNegativeClick() {

                                        }

                                        @Override
                                        public void onPositiveClick() {
                                            DriefCaseApplication.setPendingNotification(null);
                                            if (isLoginUsingAadharFlow) {
                                                Intent intent = new Intent(context, AppNavigationActivity.class).putExtra("DontShowReview", true);
                                                context.startActivity(intent);
                                            }
                                        }
                                    });
                                    messageDialog.show();
                                }
                            } else {
                                // Any exception in this block, including a missing "PHRID" in the
                                // ID flow, is caught below and shown as a generic error toast.
                                try {
                                    JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                                    // The Aadhaar login flow skips copying the account into
                                    // DriefCaseApplication. Every other flow stores each field
                                    // that is present.
                                    if (!isLoginUsingAadharFlow) {
                                        String memberMobileNumber = "";
                                        // An absent or empty MobileNumber leaves the app's stored
                                        // number unchanged.
                                        if (jsonObject.has("MobileNumber")) {
                                            memberMobileNumber = jsonObject.getString("MobileNumber");
                                        }
                                        if (!memberMobileNumber.isEmpty()) {
                                            DriefCaseApplication.setMobileNumber(memberMobileNumber);
                                        }
                                        // The returned user id also becomes memberId, so a later
                                        // onLoginComplete sends the mobile-number update for that
                                        // user.
                                        if (jsonObject.has("UserId")) {
                                            DriefCaseApplication.setUserId(jsonObject.getString("UserId"));
                                            memberId = jsonObject.getString("UserId");
                                        }
                                        // Family-member logins also record the member and parent
                                        // ids. IsFamilyMember false changes nothing.
                                        if (jsonObject.has("IsFamilyMember")) {
                                            boolean isFamilyMember = jsonObject.getBoolean("IsFamilyMember");
                                            if (isFamilyMember) {
                                                DriefCaseApplication.setFamilyMemberLogin(true);
                                                DriefCaseApplication.setFamilyMemberId(memberId);
                                                DriefCaseApplication.setParentId(jsonObject.getString("MemberOfUserId"));
                                            }
                                        }

                                        if (jsonObject.has("DFCEmail")) {
                                            DriefCaseApplication.putStringPref(AppConstants.dfcMailIdKey, jsonObject.getString("DFCEmail"));
                                        }

                                        // An empty JWT is ignored so an earlier stored key is not
                                        // cleared.
                                        if (jsonObject.has("JWTToken")) {
                                            String jwtToken = jsonObject.getString("JWTToken");
                                            if (!jwtToken.isEmpty()) {
                                                DriefCaseApplication.saveApiAuthKey("ApiAuthKey", jsonObject.getString("JWTToken"));
                                            }
                                        }
                                        if (jsonObject.has("RegistrationDate")) {
                                            String signUpTime = jsonObject.getString("RegistrationDate");
                                            // Keeps only the part before "T" when a time part is
                                            // present; otherwise the value is stored unchanged.
                                            String registrationDate = signUpTime.contains("T") ? signUpTime.substring(0, signUpTime.indexOf("T")) : signUpTime;
                                            DriefCaseApplication.setRegistrationDate(registrationDate);
                                        }
                                        if (jsonObject.has("IsWhatsAppOptIn")) {
                                            DriefCaseApplication.setWhatsAppOptIn(jsonObject.getBoolean("IsWhatsAppOptIn"));
                                        }
                                        if (jsonObject.has("SignUpAs")) {
                                            String signUpType = jsonObject.getString("SignUpAs");
                                            if (!signUpType.isEmpty()) {
                                                DriefCaseApplication.setSelectedUserType(signUpType);
                                            }
                                        }

                                        if (jsonObject.has("Pincode")) {
                                            String pinCode = jsonObject.getString("Pincode");
                                            if (!pinCode.isEmpty()) {
                                                DriefCaseApplication.setMainUserPin(pinCode);
                                            }
                                        }

                                        if (jsonObject.has("Email")) {
                                            DriefCaseApplication.setLoginEmail(jsonObject.getString("Email"));
                                        }

                                        // The text "null" is treated like an empty name and not
                                        // stored.
                                        if (jsonObject.has("FirstName")) {
                                            String firstName = jsonObject.getString("FirstName");
                                            if (!firstName.isEmpty() && !firstName.equalsIgnoreCase("null")) {
                                                DriefCaseApplication.setFirstName(jsonObject.getString("FirstName"));
                                            }
                                        }

                                        if (jsonObject.has("LastName")) {
                                            String lastName = jsonObject.getString("LastName");
                                            if (!lastName.isEmpty() && !lastName.equalsIgnoreCase("null")) {
                                                DriefCaseApplication.setLastName(jsonObject.getString("LastName"));
                                            }
                                        }
                                    }

                                    // Non-ID, non-Aadhaar logins either finish via the member list
                                    // or show the ABHA profile, depending on whether the account's
                                    // PHRID matches the address just verified.
                                    if (!isIdFlow && !isLoginUsingAadharFlow) {
                                        try {
                                            String phrId = "";
                                            if (jsonObject.has("PHRID")) {
                                                phrId = jsonObject.getString("PHRID");
                                            }
                                            // Exact, case-sensitive comparison. A mismatch outside
                                            // the KYC flow shows the profile screen instead of
                                            // logging in.
                                            if (!phrId.equals(phrAddress) && !isKycFlow) {
                                                flowView.showAbhaProfile(profileResponse, otpToken, isAadhaarFlow);
                                            } else {
                                                // Stores the OTP token under phrAddress with the
                                                // current time, so onLoginSuccess can find it for
                                                // care-context discovery. Unlike requestAbhaToken,
                                                // the key is not lower-cased here.
                                                String date = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                                                Hashtable<String, CheckUserLoginStatusResponse> pendingRequests = DriefCaseApplication.getPendingRequestMap();
                                                CheckUserLoginStatusResponse loginStatusResponse = new CheckUserLoginStatusResponse();
                                                loginStatusResponse.setAccessTokenDtm(date);
                                                loginStatusResponse.setAccessToken(otpToken);
                                                pendingRequests.put(phrAddress, loginStatusResponse);
                                                fetchMemberList();
                                            }
                                        } catch (Exception ex) {
                                            AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                                        }
                                    } else if (isIdFlow && !jsonObject.getString("PHRID").isEmpty() && !isLoginUsingAadharFlow) {
                                        // The login-session flag is written by openAppAfterDelay,
                                        // onLoginComplete and patientCareContextDiscover. When it
                                        // is set, the user goes straight to the ABHA number list
                                        // for KYC.
                                        if (DriefCaseApplication.getSecurePrefs().getBoolean(AppConstants.loginSessionKey, false)) {
                                            // A one-entry list built from the fetched profile, so
                                            // profileResponse must already be set.
                                            ArrayList<AbhaAddressEntry> healthIdNumberList = new ArrayList<>();
                                            AbhaAddressEntry abhaNumberEntry = new AbhaAddressEntry();
                                            abhaNumberEntry.setAbhaAddress(profileResponse.getPreferredAbhaAddress());
                                            abhaNumberEntry.setAbhaNumber(abhaNumber);
                                            abhaNumberEntry.setName(profileResponse.getName());
                                            healthIdNumberList.add(abhaNumberEntry);

                                            flowView.onRequestComplete();
                                            Intent intent = new Intent(context, AbhaNumberListActivity.class);
                                            intent.putExtra("abhaAddress", jsonObject.getString("PHRID"));
                                            intent.putExtra("isKycVerification", true);
                                            intent.putExtra("abhaNumber", profileResponse.getABHANumber());
                                            intent.putExtra("healthIdNumberList", healthIdNumberList);
                                            intent.putExtra("x_token_kyc", xTokenKyc);
                                            intent.putExtra("abhaProfileName", profileResponse.getName());
                                            // Joins the profile parts as year-month-day without
                                            // adding zero padding.
                                            intent.putExtra("abhaDateOfBirth", profileResponse.getYearOfBirth() + "-" + profileResponse.getMonthOfBirth() + "-" + profileResponse.getDayOfBirth());
                                            intent.putExtra("userIdKyc", jsonObject.getString("UserId"));
                                            intent.putExtra("isNewAbhaNumberCreated", true);
                                            intent.putExtra("address", profileResponse.getAddress());
                                            intent.putExtra("pinCode", jsonObject.getString("Pincode"));
                                            intent.putExtra("lastFiveDigitsOfAadhaar", lastFiveDigitsOfAadhaar);
                                            context.startActivity(intent);
                                            flowView.finish();
                                        } else {
                                            // Without a stored session, the account's ABHA
                                            // addresses are fetched for this user id.
                                            fetchHealthIdList(jsonObject.getString("UserId"));
                                        }
                                    } else {
                                        // Aadhaar login flow, or an ID flow whose PHRID is empty.
                                        flowView.showAbhaProfile(profileResponse, otpToken, isAadhaarFlow);
                                    }
                                } catch (Exception ex) {
                                    // The view is told the request finished and a generic error
                                    // toast is shown, so the user can retry.
                                    AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                                    flowView.onRequestComplete();
                                    ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong_in_response));
                                }
                            }
                        }
                        // Written only after the branches finish. An exception earlier in this try
                        // skips it and goes to the log-only catch.
                        AppUtils.logIfEnabled(logLine, finalLogStreamName);
                    } catch (Exception ex) {
                        AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                    // Timeout log lines carry only the label and user; the request fields are left
                    // empty.
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", userFacingLogStreamName, "cm/LoginUser", "", "", "", "", ""), finalLogStreamName);
                    }
                    LoaderManager.getInstance().dismiss();
                }
            });
        } catch (Exception ex) {
            AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
        }
    }


    /**
     * Asks for a PHR mobile-login OTP for the given number. generateOtpToCreateAbha calls this
     * when registration reports error 101. On success the view gets the transaction id and
     * message. Every error, HTTP failure or network failure falls back to a DFC OTP instead.
     */
    private void loginUserWithOtp(String authToken, String mobileNumber) {
        try {
            LoginWithMobileRequestModel loginWithMobileRequestModel = new LoginWithMobileRequestModel();
            loginWithMobileRequestModel.setMobilenumber(mobileNumber);
            LoaderManager.getInstance().show();

            AppUtils.logMessage("VerifyOtpImpl", "loginUserWithOtp Req: " + new Gson().toJson(loginWithMobileRequestModel));
            // The parameter shadows the field, so the log stream and the request both use the
            // number passed in.
            String logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
            String startTime = DateUtils.formatNow("HH:mm:ss");
            Call generateOtpToLogin = CmApiFactory.getClient("https://cm.service.example/").getService("").generatePhrMobileLoginOtp(authToken, logStreamName, loginWithMobileRequestModel);
            generateOtpToLogin.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    String responseTime = DateUtils.formatNow("HH:mm:ss");
                    LoaderManager.getInstance().dismiss();
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", mobileNumber, "cm/v3/phr/login/mobile/generateOTP", new Gson().toJson(loginWithMobileRequestModel), startTime, String.valueOf(response.code()), (String) response.body(), responseTime), logStreamName);
                    AppUtils.logMessage("VerifyOtpImpl", "loginUserWithOtp Resp Code: " + response.code());
                    AppUtils.logMessage("VerifyOtpImpl", "loginUserWithOtp Resp: " + (String) response.body());
                    if (response.isSuccessful()) {
                        try {
                            ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
                            // A server error here is not shown to the user; it silently switches
                            // to the DFC OTP path.
                            if (errorModel.getErrorCode() > 0) {
                                AuthTokenManager authManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> generateDfcOtp(token));
                                authManager.refreshToken();
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                                    // Both keys must be present; a missing one throws and is only
                                    // logged, leaving the view without a result.
                                    String txnId = jsonObject.getString("txnId");
                                    String message = jsonObject.getString("message");
                                    flowView.onLoginOtpGenerated(txnId, message, mobileNumber);
                                } catch (Exception ex) {
                                    AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                                }

                            }
                        } catch (Exception ex) {
                            AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                        }
                    } else {
                        // A non-2xx reply takes the same DFC fallback as a server error.
                        AuthTokenManager authManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> generateDfcOtp(token));
                        authManager.refreshToken();
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    LoaderManager.getInstance().dismiss();
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Failure", mobileNumber, "cm/v3/phr/login/mobile/generateOTP", "", "", "", "", ""), logStreamName);
                    AuthTokenManager authManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> generateDfcOtp(token));
                    authManager.refreshToken();
                }
            });
        } catch (Exception ex) {
            AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
        }
    }

    /**
     * After one second on the main thread, clears any pending notification and opens
     * AppNavigationActivity, then finishes the view. If an ABHA card is waiting, it opens that
     * card for abhaAddress. Otherwise it first sets the login flag and session preference.
     * Profile-fetch failures and both update callbacks use this as their exit.
     */
    private void openAppAfterDelay() {
        // Posted to the main Looper so the activity start and finish run on the UI thread,
        // whichever thread called this.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
        try {
            DriefCaseApplication.setPendingNotification(null);
            // The card path marks the card as opened so it is not shown twice. It does not set the
            // login flag itself.
            if (DriefCaseApplication.isAbhaCardPending()) {
                DriefCaseApplication.setAbhaCardOpened(true);
                Intent intent = new Intent(context, AppNavigationActivity.class);
                intent.putExtra("openAbhaCard", true);
                intent.putExtra("DontShowReview", true);
                intent.putExtra("abhaAddress", abhaAddress);
                context.startActivity(intent);
            } else {
                try {
                    // A failure writing the flag or the secure preference is logged, and
                    // navigation still happens.
                    DriefCaseApplication.setLoginFlag(true);
                    DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, true).apply();
                } catch (Exception ex) {
                    AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                }

                Intent intent = new Intent(context, AppNavigationActivity.class).putExtra("DontShowReview", true);
                context.startActivity(intent);
            }
            flowView.finish();

        } catch (Exception ex) {
            AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
        }
        }, 1000);
    }

    /**
     * Starts the OTP for re-activating an ABHA account. The aadhaar argument becomes the request's
     * ABHA number. ReactivateOtpListener sends the request once a token arrives and receives both
     * the raw logStreamName and the suffixed form.
     */
    private void reactivateAbhaGenerateOtp(String aadhaar, String logStreamName) {
        LoaderManager.getInstance().show();
        // The suffixed form is the caller's key plus "_" and day and month.
        String userFacingLogStreamName = logStreamName + "_" + DateUtils.formatNow("ddMM");
        String startTime = DateUtils.formatNow("HH:mm:ss");
        ReActivateAbhaGenerateOtpRequest reActivateAbhaGenerateOtpRequest = new ReActivateAbhaGenerateOtpRequest();
        reActivateAbhaGenerateOtpRequest.setABHANumber(aadhaar);
        AppUtils.logMessage("VerifyOtpImpl", "Generate OTP to re-activate ABHA request: " + new Gson().toJson(reActivateAbhaGenerateOtpRequest));
        AuthTokenManager authManager = new AuthTokenManager(context, new ReactivateOtpListener(this, userFacingLogStreamName, reActivateAbhaGenerateOtpRequest, logStreamName, startTime));
        authManager.refreshToken();
    }

    /**
     * Requests the ABHA token for the given address without an auth token. RegenerateTokenCallback
     * then regenerates it from the refresh token or opens the app. UpdateHealthIdCallback calls
     * this after a successful health-id update.
     */
    private void fetchAbhaToken(String abhaAddressIn) {

        LoaderManager.getInstance().show();
        GetAbhaTokenRequest request = new GetAbhaTokenRequest();
        request.setABHAAddress(abhaAddressIn);
        try {
            Call userListCall = AbhaTokenApi.getClient("").getService("").getAbhaToken(request);
            // The address goes to the callback as ownerKey so the follow-up request can be tied to
            // it.
            userListCall.enqueue(new RegenerateTokenCallback(this, abhaAddressIn));
        } catch (Exception ex) {
            AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
        }
    }

    /**
     * Prepares the DFC registration request and sends it one second later through
     * registerRunnable. Without a network only a toast is shown.
     */
    private void registerUserWithMobile(boolean isNewAccount) {
        if (NetworkUtils.isNetworkAvailable()) {
            // Kept in newUserFlow so the delayed run can decide whether to finish login after
            // registration.
            this.newUserFlow = isNewAccount;
            RegisterUserMobileRequestModel registerUserMobileRequestModel = new RegisterUserMobileRequestModel();

            // A 13-character "+91" number is cut to its last ten digits, for example "+91" plus
            // ten digits becomes just those ten digits. Other lengths are sent as they are.
            if (mobileNumber.length() == 13 && mobileNumber.startsWith("+91"))
                mobileNumber = mobileNumber.substring(3, 13);

            registerUserMobileRequestModel.MobileNo = mobileNumber;

            // A sign-up type stored earlier is sent with the partner short code. Otherwise the
            // type defaults to "mobile" and no code is sent.
            if (!DriefCaseApplication.getCtSignUpType().isEmpty()) {
                registerUserMobileRequestModel.CTSignUpType = DriefCaseApplication.getCtSignUpType();
                registerUserMobileRequestModel.PartnerShortCode = DriefCaseApplication.getCurrentLocation();
            } else {
                registerUserMobileRequestModel.CTSignUpType = "mobile";
            }

            registerUserMobileRequestModel.DeviceId = getAndroidId();

            // A missing push token is sent as "" rather than null.
            if (DriefCaseApplication.getDeviceToken() == null) {
                registerUserMobileRequestModel.DeviceToken = "";
            } else {
                registerUserMobileRequestModel.DeviceToken = DriefCaseApplication.getDeviceToken();
            }


            registerUserMobileRequestModel.DeviceType = "A";
            registerUserMobileRequestModel.IsWhatsAppOptIn = false;
            // Both share ids must be non-empty for either to be sent.
            if (!DriefCaseApplication.getShareHipId().isEmpty() && !DriefCaseApplication.getShareCounterId().isEmpty()) {
                registerUserMobileRequestModel.HipId = DriefCaseApplication.getShareHipId();
                registerUserMobileRequestModel.CounterId = DriefCaseApplication.getShareCounterId();
            }
            // The request is stored application-wide; registerRunnable reads it back from there,
            // not from this local.
            DriefCaseApplication.setRegisterUserRequest(registerUserMobileRequestModel);
            if (handler == null)
                handler = new Handler();
            // One second later registerRunnable sends the request.
            handler.postDelayed(registerRunnable, 1000);
        } else {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    // Sends the registration request saved by registerUserWithMobile
    Runnable registerRunnable = new Runnable() {

        @Override
        public void run() {
            // Removes any other queued post of this same runnable, so calling
            // registerUserWithMobile twice within the second still sends only one request.
            handler.removeCallbacks(registerRunnable);

            LoaderManager.getInstance().show();
            String startTime = DateUtils.formatNow("HH:mm:ss");
            // Read back from the application store, so it reflects the most recent
            // registerUserWithMobile call.
            RegisterUserMobileRequestModel registerUserMobileRequestModel = DriefCaseApplication.getRegisterUserRequest();
            String logStreamName = "";

            // The same stream choice as loginUser: Aadhaar digits, then mobile number, else "".
            if (!lastFiveDigitsOfAadhaar.isEmpty()) {
                logStreamName = lastFiveDigitsOfAadhaar + "_" + DateUtils.formatNow("ddMM");
            } else if (!mobileNumber.isEmpty()) {
                logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
            }

            AppUtils.logMessage("VerifyOtpImpl", "Register user with mobile number request: " + new Gson().toJson(registerUserMobileRequestModel));
            String encryptedText = RsaUtility.encryptRsa(new Gson().toJson(registerUserMobileRequestModel), DriefCaseApplication.getCertificateKey());
            boolean useEncryption = true;
            String encryptionHeader = "";
            // Same fallback chain as loginUser: RSA, then Base64 with "basedfc" on API 26+, else
            // plain JSON.
            if (encryptedText == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    encryptedText = Base64.getEncoder().encodeToString(new Gson().toJson(registerUserMobileRequestModel).getBytes());
                    encryptedText = encryptedText.replaceAll("=", "EQUAL");
                    encryptionHeader = "basedfc";
                } else {
                    useEncryption = false;
                }
            }

            try {
                // Registration uses the stored session token instead of an AuthTokenManager token.
                Call registerCall = AbhaTokenApi.getClient("").getService("").registerUser(DriefCaseApplication.getSessionToken(), encryptionHeader, "5.77", "Android", encryptedText);
                // When neither encryption path was available, the encrypted call is replaced with
                // the plain-JSON endpoint.
                if (!useEncryption) {
                    registerCall = AbhaTokenApi.getClient("").getService("").registerUserMobile(DriefCaseApplication.getSessionToken(), registerUserMobileRequestModel);
                }
                String finalLogStreamName = logStreamName;
                AppUtils.logMessage("VerifyOtpImpl", "Register Request encrypted: " + encryptedText);
                registerCall.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String responseTime = DateUtils.formatNow("HH:mm:ss");
                        // The log uses the current mobileNumber field, which
                        // registerUserWithMobile may already have shortened to ten digits.
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", mobileNumber, "lambda/register/user", new Gson().toJson(registerUserMobileRequestModel), startTime, String.valueOf(response.code()), response.body(), responseTime), finalLogStreamName);
                        LoaderManager.getInstance().dismiss();
                        if (response.isSuccessful()) {
                            AppUtils.logMessage("VerifyOtpImpl", "User Register Response" + response.body());
                            String dfcEmail = "", jwtToken = "";
                            try {
                                if (response.body() != null) {
                                    RegisterUserResponseModel registerUserResponseModel = new Gson().fromJson(response.body(), RegisterUserResponseModel.class);
                                    // An existing mobile number counts as registered and finishes
                                    // login. Any other error is shown as a toast and stops the
                                    // flow.
                                    if (registerUserResponseModel.isError()) {
                                        if (registerUserResponseModel.getMessage().equalsIgnoreCase("Mobile number already exists")) {
                                            DriefCaseApplication.setRegistered(true);
                                            onLoginSuccess();
                                        } else {
                                            ToastHelper.getInstance().show((Activity) context, registerUserResponseModel.getMessage());
                                        }
                                    } else {
                                        // Successful registration: record analytics, store the new
                                        // user's email, JWT and ids, then pick the next screen
                                        // from the flow flags.
                                        firebaseAnalytics.logEvent("lv2_partial_dfc_account_created", new Bundle());
                                        cleverTap.pushEvent("LV2 Partial DFC Account Created");
                                        DriefCaseApplication.setRegistered(true);
                                        // This reads the presenter's isNewAccount field, which the
                                        // entry methods set, not the newUserFlow flag.
                                        if (isNewAccount) {
                                            updateWhatsAppOptIn(registerUserResponseModel.Result.UserId, mobileNumber);
                                        }
                                        HashMap<String, Object> propertyMap = new HashMap<>();
                                        propertyMap.put("Name", DriefCaseApplication.getFirstName() + " " + DriefCaseApplication.getLastName());

                                        propertyMap.put("Identity", registerUserResponseModel.Result.UserId);
                                        // The stored number has no country code, so "+91" is added
                                        // back for the analytics profile.
                                        propertyMap.put("Phone", "+91" + mobileNumber);
                                        // The analytics profile is always pushed with IsNameExists
                                        // false from this path.
                                        boolean isNameExists = false;
                                        propertyMap.put("IsNameExists", isNameExists);
                                        cleverTap.pushProfile(propertyMap);
                                        // The email is stored only when it contains "@".
                                        dfcEmail = registerUserResponseModel.Result.DFCEmail;
                                        if (dfcEmail.contains("@")) {
                                            DriefCaseApplication.putStringPref(AppConstants.dfcMailIdKey, dfcEmail);
                                        }
                                        // A null JWT leaves any earlier stored key in place.
                                        jwtToken = registerUserResponseModel.Result.JWTToken;
                                        if (jwtToken != null) {
                                            DriefCaseApplication.saveApiAuthKey("ApiAuthKey", jwtToken);
                                        }

                                        DriefCaseApplication.setRegistered(true);

                                        // The new user id also becomes memberId for the later
                                        // mobile-number update in onLoginComplete.
                                        DriefCaseApplication.setUserId(registerUserResponseModel.Result.UserId);
                                        memberId = registerUserResponseModel.Result.UserId;
                                        DriefCaseApplication.setMobileNumber(mobileNumber);
                                        // The health-id link flow skips every ABHA screen and
                                        // starts the pendingIntent it was given.
                                        if (!isHealthIdLinkFlow) {
                                            // isAbhaLinked false means the user came from ABHA OTP
                                            // verification and now chooses an address. true means
                                            // loginUser found no DFC user and the ABHA profile is
                                            // shown.
                                            if (!isAbhaLinked) {
                                                try {
                                                    // With ABHA verification data, its addresses are
                                                    // offered. Without it, only a partial-flow user is
                                                    // sent to the address list.
                                                    if (abhaResponseBody != null) {
                                                        AppUtils.logMessage("VerifyOtpImpl", "ABHA Response: " + abhaResponseBody);
                                                        JSONObject abhaResponse = new JSONObject(abhaResponseBody);
                                                        String transactionId = "";
                                                        // A missing "txnId" sends an empty transaction id to
                                                        // the address list.
                                                        if (abhaResponse.has("txnId")) {
                                                            transactionId = abhaResponse.getString("txnId");
                                                        }
                                                        // Nothing happens in this branch when the key is
                                                        // missing; the address list is opened only when
                                                        // "objPHRIDDetails" is present.
                                                        if (abhaResponse.has("objPHRIDDetails")) {

                                                            ArrayList<AbhaAddressWithName> abhaAddressList = new ArrayList<>();
                                                            // A JSON null value would make getJSONArray throw,
                                                            // so the serialized text is checked first; null
                                                            // gives an empty list.
                                                            if (!abhaResponse.toString().contains("\"objPHRIDDetails\":null")) {
                                                                JSONArray phrIdDetails = abhaResponse.getJSONArray("objPHRIDDetails");
                                                                if (phrIdDetails.length() > 0) {

                                                                    for (int i = 0; i < phrIdDetails.length(); i++) {
                                                                        if (phrIdDetails.getJSONObject(i).has("IsLinked")) {
                                                                            // Only entries with IsLinked equal to 0 and a
                                                                            // non-empty PHRID are offered; entries without
                                                                            // IsLinked are skipped.
                                                                            if (phrIdDetails.getJSONObject(i).getInt("IsLinked") == 0) {
                                                                                if (!phrIdDetails.getJSONObject(i).getString("PHRID").isEmpty()) {
                                                                                    AbhaAddressWithName abhaModel = new AbhaAddressWithName();
                                                                                    abhaModel.setAbhaAddress(phrIdDetails.getJSONObject(i).getString("PHRID"));
                                                                                    abhaModel.setFullName(phrIdDetails.getJSONObject(i).getString("FullName"));
                                                                                    abhaAddressList.add(abhaModel);
                                                                                }

                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            // The list, possibly empty, is stored
                                                            // application-wide for AbhaAddressListActivity to
                                                            // read.
                                                            DriefCaseApplication.setAbhaAddressList(abhaAddressList);

                                                            firebaseAnalytics.logEvent("lv2_signup_selabha_nodfc_otp_verified", new Bundle());
                                                            cleverTap.pushEvent("LV2 SignUp Selecting ABHA No DFC- OTP Verified");

                                                            flowView.onRequestComplete();

                                                            // The address list receives the tokens and flags
                                                            // gathered during OTP verification, so it can
                                                            // continue without another round trip.
                                                            Intent intent = new Intent(context, AbhaAddressListActivity.class);
                                                            intent.putExtra("transactionId", transactionId);
                                                            intent.putExtra("isWhatsAppOptIn", isWhatsAppOptIn);
                                                            intent.putExtra("mobileNumber", mobileNumber);
                                                            intent.putExtra("x_token", xToken);
                                                            intent.putExtra("T_Token", tToken);
                                                            intent.putExtra("isSixAbhaWarning", isSixAbhaWarning);
                                                            intent.putExtra("lastFiveDigitsOfAadhaar", lastFiveDigitsOfAadhaar);
                                                            context.startActivity(intent);
                                                            flowView.finish();
                                                        }
                                                    } else {
                                                        if (isPartialFlow) {
                                                            // Cleared so a later registration in the same
                                                            // presenter does not take this branch again.
                                                            isPartialFlow = false;
                                                            flowView.onRequestComplete();
                                                            Intent intent = new Intent(context, AbhaAddressListActivity.class);
                                                            intent.putExtra("mobileNumber", mobileNumber);
                                                            intent.putExtra("sessionId", sessionId);
                                                            intent.putExtra("memberId", memberId);
                                                            intent.putExtra("T_Token", tToken);
                                                            intent.putExtra("isSixAbhaWarning", isSixAbhaWarning);
                                                            intent.putExtra("lastFiveDigitsOfAadhaar", lastFiveDigitsOfAadhaar);
                                                            context.startActivity(intent);
                                                            flowView.finish();

                                                        }
                                                    }
                                                } catch (JSONException ex) {
                                                    AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                                                }
                                            } else {
                                                // Both branches show the profile with the verified
                                                // OTP token. Only the analytics differ, and the
                                                // non-Aadhaar branch also reformats the stored birth
                                                // date first.
                                                if (isCreateUsingAadhaar) {
                                                    firebaseAnalytics.logEvent("create_using_adhr_partial_acc_created", new Bundle());
                                                    cleverTap.pushEvent("Create Using Aadhaar  Partial Account Got Created");
                                                    flowView.showAbhaProfile(profileResponse, verifiedNumber, isAadhaarFlow);
                                                } else {
                                                    try {

                                                        // Turns day-month-year numbers into the short month
                                                        // form, for example month "03" becomes "Mar". A
                                                        // parse failure is only logged and dateOfBirth keeps
                                                        // its old value.
                                                        dateOfBirth = DateUtils.reformatDate(profileResponse.getDayOfBirth() + "-" + profileResponse.getMonthOfBirth() + "-" + profileResponse.getYearOfBirth(), "dd-MM-yyyy", "dd-MMM-yyyy");

                                                    } catch (Exception ex) {
                                                        AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                                                    }

                                                    flowView.showAbhaProfile(profileResponse, verifiedNumber, isAadhaarFlow);
                                                }
                                            }
                                            // Runs after each non-link branch above, including
                                            // after the address list has been started, and
                                            // completes the login when the registration came from
                                            // a new-user path.
                                            if (newUserFlow) {
                                                onLoginSuccess();
                                            }
                                        } else {
                                            // pendingIntent must have been set through
                                            // setPendingIntent, otherwise startActivity receives
                                            // null.
                                            context.startActivity(pendingIntent);
                                            flowView.finish();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                AppUtils.logError("VerifyOtpImpl", e.getMessage(), e);
                            }
                        } else {
                            ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong_in_response));
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Only timeouts are written to the remote log. Any failure just dismisses
                        // the loader, so the view stays for a retry.
                        if (t instanceof SocketTimeoutException) {
                            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", mobileNumber, "lambda/register/user", new Gson().toJson(registerUserMobileRequestModel), startTime, "", "", ""), finalLogStreamName);
                        }
                        LoaderManager.getInstance().dismiss();
                    }
                });
            } catch (Exception ex) {
                AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
            }
        }
    };


    /**
     * Appends the caller's context text to a fixed message. Only the positive button acts: it
     * restarts at Aadhaar-based ABHA creation and finishes this view.
     */
    private void showAbhaUnavailable(String error) {
        MessageDialog messageDialog = new MessageDialog(context, "ABHA services are unavailable now " + error, new DialogCallback() {
            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onPositiveClick() {
                Intent intent = new Intent(context, CreateAbhaNumberUsingAadhaar.class);
                context.startActivity(intent);
                flowView.finish();

            }

        });
        messageDialog.show();
    }

    /**
     * Copies the ABHA profile into a DFC profile update and sends it once a token arrives.
     * UpdateProfileCallback then opens the app whatever the result.
     */
    private void updateProfileFromResponse(V3PhrProfileResponse profileResponse, String birthDate) {
        UpdateProfileRequestModel updateProfileRequestModel = new UpdateProfileRequestModel();
        // A null or empty userId falls back to the tracking id, and the field keeps that value for
        // later calls.
        if (userId != null) {
            if (userId.isEmpty()) {
                userId = DriefCaseApplication.getTrackingId();
            }
        } else {
            userId = DriefCaseApplication.getTrackingId();
        }
        updateProfileRequestModel.setUserId(userId);
        updateProfileRequestModel.setFirstName(profileResponse.getFirstName());
        updateProfileRequestModel.setMiddlename(profileResponse.getMiddleName());
        updateProfileRequestModel.setLastName(profileResponse.getLastName());
        updateProfileRequestModel.setAddress(profileResponse.getAddress());
        updateProfileRequestModel.setPincode(profileResponse.getPincode());
        // birthDate arrives in year-month-day form as built by fetchAbhaProfile.
        updateProfileRequestModel.setDob(birthDate);
        updateProfileRequestModel.setGender(profileResponse.getGender());
        String startTime = DateUtils.formatNow("HH:mm:ss");
        AuthTokenManager authManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> updateProfileRequest(updateProfileRequestModel, startTime, token, errorCode, errorMessage));
        authManager.refreshToken();
    }


    /**
     * Logs the request, shows the loader and hands over to updateHealthIdNumberRequest once a
     * token arrives. The callback hides the loader.
     */
    private void updateHealthIdNumber(UpdateHealthIdNumberRequest updateHealthIdNumberRequest, String healthId) {
        LoaderManager.getInstance().show();
        AppUtils.logMessage("VerifyOtpImpl", "updateHealthIdNumber Req: " + new Gson().toJson(updateHealthIdNumberRequest));
        AuthTokenManager authManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> updateHealthIdNumberRequest(updateHealthIdNumberRequest, healthId, token, errorCode, errorMessage));
        authManager.refreshToken();
    }

    /**
     * Finishes a login: sets the login flag and session preference, optionally updates the user's
     * mobile number, then opens AppNavigationActivity. It adds care-context, deep-link and
     * link-page extras, and finishes the view.
     */
    private void onLoginComplete(boolean isOpenLinkAbhaPage) {
        try {
            DriefCaseApplication.setLoginFlag(true);
            DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, true).apply();
        } catch (Exception ex) {
            AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
        }
        // The mobile-number update applies only to flow type 0 with a member id. memberId must be
        // non-null here because isEmpty is called on it.
        if (flowType == 0) {
            if (!memberId.isEmpty()) {
                MobileNumberUpdateMobileModel mobileNumberUpdateMobileModel = new MobileNumberUpdateMobileModel();
                mobileNumberUpdateMobileModel.setUserId(memberId);
                mobileNumberUpdateMobileModel.setMobileNumber(mobileNumber);
                mobileNumberUpdateMobileModel.setMobileVerifiedBy("Android");
                // The update runs in the background; navigation below does not wait for it.
                AuthTokenManager authManager = new AuthTokenManager(context, (authToken, errorCode, errorMessage) -> updateMobileNumberRequest(mobileNumberUpdateMobileModel, authToken, errorCode, errorMessage));
                authManager.refreshToken();
            }
        }


        flowView.onRequestComplete();
        Intent intent = new Intent(context, AppNavigationActivity.class).putExtra("DontShowReview", true);
        // A blank or null reference number sends no care-context extras.
        if (referenceNumber != null) {
            if (!referenceNumber.trim().isEmpty()) {
                intent.putExtra("isPatientCareContextDiscover", true);
                intent.putExtra("referenceNumber", referenceNumber);
                intent.putExtra("isLinkReferenceNumberReceived", isLinkReferenceNumberReceived);
                intent.putExtra("HealthId", healthId);
            }
        }

        firebaseAnalytics.logEvent("login", new Bundle());
        cleverTap.pushEvent("Login");

        if (deeplinkUrl != null) {
            if (!deeplinkUrl.isEmpty()) {
                intent.putExtra("deeplinkUrl", deeplinkUrl);
            }
        }
        // Clearing the pending notification keeps it from being handled again after navigation.
        DriefCaseApplication.setPendingNotification(null);
        // Every navigation from here carries isNewSession true.
        intent.putExtra("isNewSession", true);
        intent.putExtra("isOpenLinkAbhaPage", isOpenLinkAbhaPage);
        // The member id is added only when the link page should open.
        if (isOpenLinkAbhaPage) {
            intent.putExtra("memberId", memberId);
        }
        context.startActivity(intent);
        flowView.finish();
    }

    /**
     * Sends the mobile-number update with the same RSA, then Base64, then plain-JSON fallback as
     * the login requests. Only a server error reaches the user, as a toast; success and failures
     * leave the screen as it is.
     */
    private void updateMobileNumber(String authToken, MobileNumberUpdateMobileModel mobileNumberUpdateMobileModel) {
        try {
            LoaderManager.getInstance().show();

            AppUtils.logMessage("VerifyOtpImpl", "updateMobileNumber Req: " + new Gson().toJson(mobileNumberUpdateMobileModel));
            String encryptedText = "";
            boolean useEncryption = true;
            String encryptionHeader = "";
            encryptedText = RsaUtility.encryptRsa(new Gson().toJson(mobileNumberUpdateMobileModel), DriefCaseApplication.getCertificateKey());
            // Below API 26 with no RSA result, the plain endpoint is used; useEncryption decides
            // which call is built.
            if (encryptedText == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    encryptionHeader = "basedfc";
                    encryptedText = Base64.getEncoder().encodeToString(new Gson().toJson(mobileNumberUpdateMobileModel).getBytes());
                    encryptedText = encryptedText.replaceAll("=", "EQUAL");
                } else {
                    useEncryption = false;
                }
            }
            String logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
            DateUtils.formatNow("HH:mm:ss");
            Call registerCall;
            // The encrypted path passes the serialized model to getService, as
            // fetchAbhaAddressList does.
            if (useEncryption)
                registerCall = CmApiFactory.getClient("https://cm.service.example/").getService(new Gson().toJson(mobileNumberUpdateMobileModel)).updateMobileNumberEncrypted(authToken, logStreamName, encryptionHeader, encryptedText);
            else
                registerCall = CmApiFactory.getClient("https://cm.service.example/").getService("").updateMobileNumber(authToken, logStreamName, mobileNumberUpdateMobileModel);
            registerCall.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    DateUtils.formatNow("HH:mm:ss");
                    LoaderManager.getInstance().dismiss();
                    AppUtils.logMessage("VerifyOtpImpl", "updateMobileNumber response body: " + (String) response.body());
                    AppUtils.logMessage("VerifyOtpImpl", "updateMobileNumber response code: " + response.code());
                    if (response.isSuccessful()) {
                        ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
                        AppUtils.logMessage("VerifyOtpImpl", "updateMobileNumber Resp: " + new Gson().toJson(errorModel));
                        if (errorModel != null) {
                            // Only errors produce feedback. A successful update has no visible
                            // effect here.
                            if (errorModel.getErrorCode() > 0) {
                                flowView.onRequestComplete();
                                ToastHelper.getInstance().show((Activity) context, errorModel.getErrorMessage());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    LoaderManager.getInstance().dismiss();
                }
            });
        } catch (Exception ex) {
            AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
        }
    }

    /**
     * Sends the user's WhatsApp opt-in with the session token. The reply is only logged and
     * failures are ignored, so registration does not depend on it.
     */
    private void updateWhatsAppOptIn(String userId, String mobileNumber) {
        UpdateWhatsAppOptInRequest request = new UpdateWhatsAppOptInRequest();
        request.setUserId(userId);
        request.setMobileNumber(mobileNumber);
        AppUtils.logMessage("VerifyOtpImpl", "WhatsApp OPT In status request: " + new Gson().toJson(request));
        try {
            Call optInCall = AbhaTokenApi.getClient("").getService("").updateWhatsAppOptIn(DriefCaseApplication.getSessionToken(), request);
            optInCall.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    DateUtils.formatNow("HH:mm:ss");
                    AppUtils.logMessage("VerifyOtpImpl", "WhatsApp OPT In status response: " + (String) response.body());
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                }
            });
        } catch (Exception ex) {
            AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
        }
    }

    /**
     * Verifies the ABHA mobile-login OTP. On success the response's transaction id, tToken and
     * account data are stored, then the flow goes to token confirmation, the address list, the
     * member list or account registration. Any failure to verify at the ABHA side becomes a DFC
     * OTP fallback with a retry dialog. referenceNumber must be non-null because isEmpty is called
     * on it.
     */
    public void verifyAbhaOtp(String authToken, PHRLoginUsingMobilePreVerificationRequest phrLoginUsingMobilePreVerificationRequest, String referenceNumber, boolean isNewAccount, boolean isPartialMember, String partialMemberId, String firstName, String middleName, String lastName, String gender, String birthDate, String address) {
        // These details are kept only for navigateToAbhaAddressList in the partial-member path.
        this.partialMemberId = partialMemberId;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.gender = gender;
        this.birthDate = birthDate;
        this.address = address;
        this.isNewAccount = isNewAccount;
        LoaderManager.getInstance().show();
        AppUtils.logMessage("VerifyOtpImpl", "verifyOtp request: " + new Gson().toJson(phrLoginUsingMobilePreVerificationRequest));
        String logStreamName = "";
        // With no mobile number the stream name stays "".
        if (!mobileNumber.isEmpty()) {
            logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
        }
        // The OTP is passed both inside the request and as its own argument.
        Call verifyOtp = CmApiFactory.getClient("https://cm.service.example/").getService("").verifyPhrMobileLoginOtp(authToken, logStreamName, phrLoginUsingMobilePreVerificationRequest.getOtp(), phrLoginUsingMobilePreVerificationRequest);
        String startTime = DateUtils.formatNow("HH:mm:ss");
        String finalLogStreamName = logStreamName;
        verifyOtp.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String responseTime = DateUtils.formatNow("HH:mm:ss");
                LoaderManager.getInstance().dismiss();
                AppUtils.logMessage("VerifyOtpImpl", "verifyOtp Reps: response.body(): " + response.body());
                AppUtils.logMessage("VerifyOtpImpl", "verifyOtp Reps: response.code(): " + response.code());
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", mobileNumber, "cm/v3/phr/login/mobile/verifyOTP", new Gson().toJson(phrLoginUsingMobilePreVerificationRequest), startTime, String.valueOf(response.code()), response.body(), responseTime), finalLogStreamName);
                // Outcomes are fixed by the error text. An HTTP error and a network failure both
                // lead to the same DFC fallback as an unknown server error.
                if (response.isSuccessful()) {
                    try {
                        ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                        if (errorModel.getErrorCode() > 0) {
                            flowView.onRequestComplete();
                            // Only "OTP" messages that also contain "incorrect" or "invalid" are
                            // shown as toasts so the user can retype; the checks are
                            // case-sensitive. For example, "OTP is invalid" gives a toast, while
                            // "Invalid OTP" goes to the fallback.
                            if (errorModel.getErrorMessage().contains("OTP")) {
                                if (errorModel.getErrorMessage().contains("incorrect") || errorModel.getErrorMessage().contains("invalid")) {
                                    ToastHelper.getInstance().show((Activity) context, errorModel.getErrorMessage());
                                } else {
                                    // Any other OTP-related error switches to a DFC OTP when a
                                    // mobile number is known. Without one nothing is shown.
                                    AppUtils.logMessage("VerifyOtpImpl", "ABDM is down to verify ABHA OTP");
                                    if (mobileNumber != null) {
                                        if (!mobileNumber.isEmpty()) {
                                            AuthTokenManager authManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> generateDfcOtp(token));
                                            authManager.refreshToken();
                                            // The dialog cannot be cancelled, so the user can only
                                            // continue to the retry.
                                            MessageDialog messageDialog = new MessageDialog(context, "Due to some technical issues, your last OTP did not work.\nPlease enter the new OTP to proceed.", new DialogCallback() {
                                                @Override
                                                public void onNegativeClick() {
                                                    flowView.onOtpRetry();
                                                }

                                                @Override
                                                public void onPositiveClick() {
                                                    flowView.onOtpRetry();
                                                }

                                            });
                                            messageDialog.show();

                                            messageDialog.hideCancelButton();
                                        }
                                    }
                                }
                            } else {
                                // Errors that do not mention "OTP" take the same DFC fallback.
                                AppUtils.logMessage("VerifyOtpImpl", "ABDM is down to verify ABHA OTP");
                                if (mobileNumber != null) {
                                    if (!mobileNumber.isEmpty()) {
                                        AuthTokenManager authManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> generateDfcOtp(token));
                                        authManager.refreshToken();
                                        MessageDialog messageDialog = new MessageDialog(context, "Due to some technical issues, your last OTP did not work.\nPlease enter the new OTP to proceed.", new DialogCallback() {
                                            @Override
                                            public void onNegativeClick() {
                                                flowView.onOtpRetry();
                                            }

                                            @Override
                                            public void onPositiveClick() {
                                                flowView.onOtpRetry();
                                            }

                                        });
                                        messageDialog.show();

                                        messageDialog.hideCancelButton();
                                    }
                                }
                            }
                        } else {
                            AppUtils.logMessage("VerifyOtpImpl", "verifyOtp Reps: errorModel.getResponseData(): " + errorModel.getResponseData());
                            try {
                                // Stored in the field because navigateToAbhaAddressList reads it
                                // later.
                                abhaResponse = new JSONObject(errorModel.getResponseData());
                                // The request's transaction id is the default. A non-empty
                                // response txnId other than "null" replaces it.
                                txnId = phrLoginUsingMobilePreVerificationRequest.getTxnId();
                                if (abhaResponse.has("txnId")) {
                                    if (!abhaResponse.getString("txnId").isEmpty() && !abhaResponse.getString("txnId").equalsIgnoreCase("null")) {
                                        txnId = abhaResponse.getString("txnId");
                                    }
                                }
                                // The token nested under "tokens" becomes tToken for
                                // requestAbhaToken and the address-list screens.
                                if (abhaResponse.has("tokens")) {
                                    JSONObject tokens = abhaResponse.getJSONObject("tokens");
                                    if (tokens.has("token")) {
                                        tToken = tokens.getString("token");
                                    }
                                }
                                // Copied into effectively final locals so the lambda below can
                                // capture them.
                                String finalTransactionId = txnId;
                                ErrorModel finalErrorModel = errorModel;
                                // A reference number means an ABHA login is being confirmed, so
                                // the token is confirmed before anything else.
                                if (!referenceNumber.isEmpty()) {
                                    // The lambda reads the tToken field when the token arrives, so
                                    // it sees the value just parsed above.
                                    AuthTokenManager authManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> requestAbhaToken(token, finalTransactionId, isNewAccount, flowType, finalErrorModel.getResponseData(), VerifyOtpPresenter.this.tToken));
                                    authManager.refreshToken();
                                } else {

                                    // Order of checks: partial member first, then an existing
                                    // login, then registration of a new DFC account.
                                    if (isPartialMember) {
                                        navigateToAbhaAddressList(false);
                                    } else if (DriefCaseApplication.isLoginFlag()) {
                                        fetchMemberList();
                                    } else {

                                        // The opt-in and response body are stored for the
                                        // registration reply, which reads them after the account
                                        // is created.
                                        verifyAbhaAccount(false);
                                        isWhatsAppOptIn = isNewAccount;
                                        abhaResponseBody = errorModel.getResponseData();
                                    }
                                }
                            } catch (Exception ex) {
                                AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                            }
                        }
                    } catch (Exception ex) {
                        AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                    }
                } else {
                    // A non-2xx reply is treated as the ABHA side being unavailable and uses the
                    // same fallback.
                    AppUtils.logMessage("VerifyOtpImpl", "ABDM is down to verify ABHA OTP");
                    try {
                        if (mobileNumber != null) {
                            if (!mobileNumber.isEmpty()) {
                                AuthTokenManager authManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> generateDfcOtp(token));
                                authManager.refreshToken();
                                MessageDialog messageDialog = new MessageDialog(context, "Due to some technical issues, your last OTP did not work.\nPlease enter the new OTP to proceed.", new DialogCallback() {
                                    @Override
                                    public void onNegativeClick() {
                                        flowView.onOtpRetry();
                                    }

                                    @Override
                                    public void onPositiveClick() {
                                        flowView.onOtpRetry();
                                    }

                                });
                                messageDialog.show();

                                messageDialog.hideCancelButton();
                            }
                        }
                    } catch (Exception ex) {
                        AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                    }
                }
            }

            // A network failure uses the same fallback, after logging a timeout when that was the
            // cause.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (t instanceof SocketTimeoutException) {
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", mobileNumber, "cm/v3/phr/login/mobile/verifyOTP", new Gson().toJson(phrLoginUsingMobilePreVerificationRequest), startTime, "", "", ""), finalLogStreamName);
                }
                LoaderManager.getInstance().dismiss();
                AppUtils.logMessage("VerifyOtpImpl", "ABDM is down to verify ABHA OTP");
                if (mobileNumber != null) {
                    if (!mobileNumber.isEmpty()) {
                        AuthTokenManager authManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> generateDfcOtp(token));
                        authManager.refreshToken();
                        MessageDialog messageDialog = new MessageDialog(context, "Due to some technical issues, your last OTP did not work.\nPlease enter the new OTP to proceed.", new DialogCallback() {
                            @Override
                            public void onNegativeClick() {
                                flowView.onOtpRetry();
                            }

                            @Override
                            public void onPositiveClick() {
                                flowView.onOtpRetry();
                            }

                        });
                        messageDialog.show();

                        messageDialog.hideCancelButton();
                    }
                }
            }

        });
    }

    /**
     * Verifies the mobile OTP for ABHA creation, encrypting the request with the usual RSA, Base64
     * or plain fallback. VerifyOtpCallback handles the reply with the sign-up details. The
     * transaction id goes where other calls send the auth token.
     */
    public void verifyOtpToCreateAbha(String transactionId, RegisterMobileEmailValidateOTPRequest registerMobileEmailValidateOTPRequest, boolean isCreateAbhaUsingAadhaar, boolean isNewSignUp, String abhaAddress, String authenticationRequestModel, String heightDetails, String weightDetails, String bloodGroup, String isHypertensionPatient, String isDiabeticPatient) {

        LoaderManager.getInstance().show();
        // The Aadhaar-creation flag doubles as the new-account flag read by the registration
        // reply.
        this.isNewAccount = isCreateAbhaUsingAadhaar;
        AppUtils.logMessage("VerifyOtpImpl", "verifyOtpToCreateAbha Req: " + new Gson().toJson(registerMobileEmailValidateOTPRequest));
        String logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
        String startTime = DateUtils.formatNow("HH:mm:ss");
        String encryptedText = "";
        // A null result selects the fallback paths below.
        encryptedText = RsaUtility.encryptRsa(new Gson().toJson(registerMobileEmailValidateOTPRequest), DriefCaseApplication.getCertificateKey());
        Call verifyOtp;
        if (encryptedText == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                encryptedText = Base64.getEncoder().encodeToString(new Gson().toJson(registerMobileEmailValidateOTPRequest).getBytes());
                encryptedText = encryptedText.replaceAll("=", "EQUAL");
                // The Base64 path is marked with the "basedfc" header value, and the RSA path
                // below with an empty one.
                verifyOtp = CmApiFactory.getClient("https://cm.service.example/").getService("").verifyMobileRegistrationOtpEncrypted(transactionId, logStreamName, registerMobileEmailValidateOTPRequest.getOtp(), "basedfc", encryptedText);
            } else {
                verifyOtp = CmApiFactory.getClient("https://cm.service.example/").getService("").validateMobileRegistrationOtp(transactionId, logStreamName, registerMobileEmailValidateOTPRequest.getOtp(), registerMobileEmailValidateOTPRequest);
            }
        } else {

            verifyOtp = CmApiFactory.getClient("https://cm.service.example/").getService("").verifyMobileRegistrationOtpEncrypted(transactionId, logStreamName, registerMobileEmailValidateOTPRequest.getOtp(), "", encryptedText);
        }

        // The callback receives isHypertensionPatient before bloodGroup, unlike this method's
        // parameter order, so check its constructor when changing either.
        verifyOtp.enqueue(new VerifyOtpCallback(this, registerMobileEmailValidateOTPRequest, startTime, logStreamName, isNewSignUp, abhaAddress, authenticationRequestModel, heightDetails, weightDetails, isHypertensionPatient, bloodGroup, isDiabeticPatient));
    }

    /**
     * Verifies the OTP for linking an ABHA number. On success the view gets the x-token, the new
     * transaction id and the reference number. Server errors become a toast, HTTP errors the
     * unavailable dialog, and network failures a toast followed by closing the view.
     */
    public void verifyOtpToLinkAbhaNumber(String authToken, String otp, String transactionId, String xToken, String referenceNumber, String firstName, String middleName, String lastName, String gender, String birthDate, String authType) {
        LoaderManager.getInstance().show();
        // Kept as xTokenKyc for later KYC screens such as AbhaNumberListActivity in loginUser.
        this.xTokenKyc = xToken;

        LinkAbhaNumberVerifyOtpRequest linkAbhaNumberVerifyOtpRequest = new LinkAbhaNumberVerifyOtpRequest();
        // The x-token goes both inside the request and as its own argument.
        linkAbhaNumberVerifyOtpRequest.setXToken(xToken);
        linkAbhaNumberVerifyOtpRequest.setOtp(otp);
        linkAbhaNumberVerifyOtpRequest.setTxnId(transactionId);
        linkAbhaNumberVerifyOtpRequest.setAuthMode(authType);
        AppUtils.logMessage("VerifyOtpImpl", "verifyOtpToLinkAbhaNumber request: " + new Gson().toJson(linkAbhaNumberVerifyOtpRequest));
        // Both names come from the app-wide mobile number, not the presenter's field.
        String userFacingLogStreamName = DriefCaseApplication.getMobileNumber();
        String logStreamName = DriefCaseApplication.getMobileNumber() + "_" + DateUtils.formatNow("ddMM");
        Call verifyOtp
                = CmApiFactory.getClient("")
                .getService("").verifyAbhaNumberLinkOtp(authToken, logStreamName, otp, linkAbhaNumberVerifyOtpRequest, xToken);
        String startTime = DateUtils.formatNow("HH:mm:ss");
        verifyOtp.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String responseTime = DateUtils.formatNow("HH:mm:ss");
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", userFacingLogStreamName, "cm/v3/phr/profile/linkdelink/verifyOTP", new Gson().toJson(linkAbhaNumberVerifyOtpRequest), startTime, String.valueOf(response.code()), response.body(), responseTime), logStreamName);
                LoaderManager.getInstance().dismiss();
                // Gson serializes the body string, so the log shows it quoted with inner quotes
                // escaped.
                AppUtils.logMessage("VerifyOtpImpl", "verifyOtpToLinkAbhaNumber response: " + new Gson().toJson(response.body()));
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                        // Success is errorCode 0. A response without txnId then does nothing
                        // further, leaving the view waiting with the loader dismissed.
                        if (errorModel.getErrorCode() == 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                                if (jsonObject.has("txnId")) {
                                    String txnId = jsonObject.getString("txnId");
                                    flowView.onLinkOtpVerified(xToken, txnId, referenceNumber);
                                }

                            } catch (Exception ex) {
                                AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                            }
                        } else {
                            flowView.onRequestComplete();
                            ToastHelper.getInstance().show((Activity) context, errorModel.getErrorMessage());
                        }


                    } catch (Exception ex) {
                        AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                    }
                } else {
                    // Covers non-2xx and empty bodies.
                    showAbhaUnavailable("for verifying OTP to link ABHA number");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (t instanceof SocketTimeoutException) {
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", userFacingLogStreamName, "cm/v3/phr/profile/linkdelink/verifyOTP", "", "", "", "", ""), logStreamName);
                }
                LoaderManager.getInstance().dismiss();
                // A network failure closes the verification screen after the toast.
                ToastHelper.getInstance().show((Activity) context, context.getString(R.string.unable_to_get_the_data_from_server));
                flowView.finish();
            }
        });
    }


    /**
     * Verifies the re-activation OTP once a token arrives. Success shows a dialog that restarts at
     * Aadhaar-based ABHA creation. A server error is a toast, and a non-2xx reply only dismisses
     * the loader.
     */
    public void verifyOtpToReactivateAbha(String transactionId, String otp, String aadhaar) {
        LoaderManager.getInstance().show();
        // The aadhaar argument is used as the log key, with day and month appended.
        String logStreamName = aadhaar + "_" + DateUtils.formatNow("ddMM");
        String startTime = DateUtils.formatNow("HH:mm:ss");
        ReActivateAbhaVerifyOtpRequest reActivateAbhaVerifyOtpRequest = new ReActivateAbhaVerifyOtpRequest();
        reActivateAbhaVerifyOtpRequest.setTxnId(transactionId);
        reActivateAbhaVerifyOtpRequest.setOtp(otp);
        AppUtils.logMessage("VerifyOtpImpl", "Verify OTP to re-activate ABHA request: " + new Gson().toJson(reActivateAbhaVerifyOtpRequest));
        AuthTokenManager authManager = new AuthTokenManager(context, new AuthCallback() {
            @Override
            public void onTokenReceived(String token, int errorCode, String errorMessage) {
                Call userListCall = CmApiFactory.getClient("").getService("").verifyReactivateAbhaOtp(token, logStreamName, reActivateAbhaVerifyOtpRequest);
                userListCall.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String responseTime = DateUtils.formatNow("HH:mm:ss");
                        LoaderManager.getInstance().dismiss();
                        AppUtils.logMessage("VerifyOtpImpl", "Verify OTP to re-activate ABHA response: " + response.body());
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", aadhaar, "cm/v3/abha/profile/reactivate/verifyOTP", new Gson().toJson(reActivateAbhaVerifyOtpRequest), startTime, String.valueOf(response.code()), response.body(), responseTime), logStreamName);
                        if (response.isSuccessful() && response.body() != null) {
                            ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                            if (errorModel.getErrorCode() > 0) {
                                ToastHelper.getInstance().show((Activity) context, errorModel.getErrorMessage());
                            } else {
                                // The cancel action does nothing, so only the Continue button
                                // moves the user on.
                                MessageDialog messageDialog = new MessageDialog(context, "You have successfully re-activated the account. Please login again with your aadhaar number.", new DialogCallback() {
                                    @Override
                                    public void onNegativeClick() {

                                    }

                                    @Override
                                    public void onPositiveClick() {
                                        Intent intent = new Intent(context, CreateAbhaNumberUsingAadhaar.class);
                                        context.startActivity(intent);
                                        flowView.finish();

                                    }

                                });
                                messageDialog.setPositiveButtonText(context.getString(R.string.continue_btn));
                                messageDialog.show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        LoaderManager.getInstance().dismiss();
                        if (t instanceof SocketTimeoutException) {
                            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", aadhaar, "cm/v3/abha/profile/reactivate/verifyOTP", "", "", "", "", ""), logStreamName);
                        }
                    }
                });
            }
        });
        authManager.refreshToken();
    }

    /**
     * Verifies the mobile OTP during Aadhaar-based registration. On success it requests the ABHA
     * profile through checkAbhaTokenAndPrompt using the stored KYC token. OTP errors that mention
     * "incorrect" or "expired" stay on screen as toasts; others show a dialog that closes the
     * view.
     */
    public void verifyRegAadhaarOtp(String authToken, String otp, String transactionId, boolean isWhatsAppOpt, boolean newAccount, String ownerName) {
        LoaderManager.getInstance().show();
        RegAadhaarVerifyMobileOtpRequest regAadhaarVerifyMobileOtpRequest = new RegAadhaarVerifyMobileOtpRequest();
        regAadhaarVerifyMobileOtpRequest.setOtp(otp);
        regAadhaarVerifyMobileOtpRequest.setTxnId(transactionId);
        AppUtils.logMessage("VerifyOtpImpl", "verifyRegAadharOtp request: " + new Gson().toJson(regAadhaarVerifyMobileOtpRequest));
        // The user label is the mobile number, while the stream name prefers the Aadhaar digits.
        String userFacingLogStreamName = mobileNumber;
        String logStreamName = "";
        if (!lastFiveDigitsOfAadhaar.isEmpty()) {
            logStreamName = lastFiveDigitsOfAadhaar + "_" + DateUtils.formatNow("ddMM");
        } else if (!mobileNumber.isEmpty()) {
            logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
        }
        Call verifyOtp
                = CmApiFactory.getClient("")
                .getService("").verifyAadhaarMobileOtp(authToken, logStreamName, otp, regAadhaarVerifyMobileOtpRequest);
        String startTime = DateUtils.formatNow("HH:mm:ss");
        String finalLogStreamName = logStreamName;
        verifyOtp.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String responseTime = DateUtils.formatNow("HH:mm:ss");
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", userFacingLogStreamName, "cm/v3/register/aadhaar/verifyMobile/verifyOTP", new Gson().toJson(regAadhaarVerifyMobileOtpRequest), startTime, String.valueOf(response.code()), response.body(), responseTime), finalLogStreamName);
                AppUtils.logMessage("VerifyOtpImpl", "verifyRegAadharOtp response: " + response.body());
                LoaderManager.getInstance().dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                        if (errorModel.getErrorCode() == 0) {
                            // Uses the kycAccessToken and profileTToken fields, which must already
                            // be set. The session id, Aadhaar digits and address go in as "", and
                            // isKycVerification is true.
                            AuthTokenManager authManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> checkAbhaTokenAndPrompt(false, kycAccessToken, token, true, isWhatsAppOpt, newAccount, ownerName, profileTToken, "", "", ""));
                            authManager.refreshToken();
                        } else {
                            flowView.onRequestComplete();
                            String message = errorModel.getErrorMessage();
                            // Only OTP messages that contain "incorrect" or "expired"
                            // (case-sensitive) let the user retype; every other error closes the
                            // screen from the dialog.
                            if (message.contains("OTP")) {
                                if (message.contains("incorrect") || message.contains("expired")) {
                                    ToastHelper.getInstance().show((Activity) context, message);
                                } else {
                                    MessageDialog messageDialog = new MessageDialog(context, message, new DialogCallback() {
                                        @Override
                                        public void onNegativeClick() {

                                        }

                                        @Override
                                        public void onPositiveClick() {

                                            flowView.finish();
                                        }

                                    });
                                    messageDialog.show();
                                }
                            } else {
                                MessageDialog messageDialog = new MessageDialog(context, message, new DialogCallback() {
                                    @Override
                                    public void onNegativeClick() {

                                    }

                                    @Override
                                    public void onPositiveClick() {
                                        flowView.finish();
                                    }

                                });
                                messageDialog.show();
                            }
                        }
                    } catch (Exception ex) {
                        AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                    }
                } else {
                    // Covers non-2xx and empty bodies.
                    showAbhaUnavailable("for verifying OTP to register aadhaar & create ABHA number");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (t instanceof SocketTimeoutException) {
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", userFacingLogStreamName, "cm/v3/register/aadhaar/verifyMobile/verifyOTP", "", "", "", "", ""), finalLogStreamName);
                }
                LoaderManager.getInstance().dismiss();
                ToastHelper.getInstance().show((Activity) context, context.getString(R.string.unable_to_get_the_data_from_server));
                flowView.finish();
            }
        });
    }


    /**
     * Verifies the Aadhaar OTP to create an ABHA number. It stores the KYC x-token and user id for
     * later screens, then hands the reply to AadhaarVerifyOtpCallback.
     */
    public void createAbhaNumberVerifyOtp(String transactionId, RegisterAadhaarGenerateVerifyOtpRequest registerAadhaarGenerateVerifyOtpRequest, boolean isCreateUsingAadhaar, boolean isNewSession, boolean newAccount, String ownerName, String xTokenKyc, String userId) {
        LoaderManager.getInstance().show();
        this.xTokenKyc = xTokenKyc;
        this.userId = userId;
        // The Aadhaar-creation flag doubles as the new-account flag.
        isNewAccount = isCreateUsingAadhaar;
        AppUtils.logMessage("VerifyOtpImpl", "createAbhaNumberVerifyOtp request: " + new Gson().toJson(registerAadhaarGenerateVerifyOtpRequest));
        // This flow keys its logs only by the last Aadhaar digits; an empty value gives a stream
        // name that starts with "_".
        String userFacingLogStreamName = lastFiveDigitsOfAadhaar;
        String logStreamName = lastFiveDigitsOfAadhaar + "_" + DateUtils.formatNow("ddMM");
        String startTime = DateUtils.formatNow("HH:mm:ss");
        Call verifyOtp = CmApiFactory.getClient("https://cm.service.example/").getService("").verifyAadhaarRegistrationOtp(transactionId, logStreamName, registerAadhaarGenerateVerifyOtpRequest.getOtp(), registerAadhaarGenerateVerifyOtpRequest);
        // The transaction id went in the first argument slot above, where other calls pass the
        // auth token.
        verifyOtp.enqueue(new AadhaarVerifyOtpCallback(this, userFacingLogStreamName, registerAadhaarGenerateVerifyOtpRequest, startTime, logStreamName, newAccount, isNewSession, ownerName));
    }

    /**
     * Verifies the OTP for recovering an ABHA number and lists the account's active ABHA numbers.
     * The KYC values pass through to AbhaNumberListActivity unchanged. The method shows no loader
     * itself but dismisses one in both callbacks.
     */
    public void forgotAbhaNumberVerifyOtp(String transactionId, ForgotAbhaNumberVerifyOtpRequest forgotAbhaNumberVerifyOtpRequest, boolean isKycFlow, String userIdKyc, String xTokenKyc, String abhaAddress) {

        AppUtils.logMessage("VerifyOtpImpl", "forgotAbhaNumberVerifyOtp Req:" + new Gson().toJson(forgotAbhaNumberVerifyOtpRequest));
        String logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
        String startTime = DateUtils.formatNow("HH:mm:ss");
        Call verifyOtp = CmApiFactory.getClient("https://cm.service.example/").getService("").verifyAbhaMobileLoginOtp(transactionId, logStreamName, forgotAbhaNumberVerifyOtpRequest.getOtp(), forgotAbhaNumberVerifyOtpRequest);
        verifyOtp.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String responseTime = DateUtils.formatNow("HH:mm:ss");
                LoaderManager.getInstance().dismiss();
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", mobileNumber, "cm/v3/abha/login/mobile/verifyOTP", new Gson().toJson(forgotAbhaNumberVerifyOtpRequest), startTime, String.valueOf(response.code()), response.body(), responseTime), logStreamName);
                AppUtils.logMessage("VerifyOtpImpl", "forgotAbhaNumberVerifyOtp Resp: response.body(): " + response.body());
                AppUtils.logMessage("VerifyOtpImpl", "forgotAbhaNumberVerifyOtp Resp: response.code(): " + response.code());
                if (response.isSuccessful()) {
                    ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                    // "No user account can be found" offers a return to ForgotAbhaNumberActivity.
                    // Other errors re-enable Verify and show the text.
                    if (errorModel.getErrorCode() > 0) {
                        flowView.onRequestComplete();
                        String message = errorModel.getErrorMessage();
                        if (message.contains("No user account can be found")) {
                            MessageDialog messageDialog = new MessageDialog(context, message, new DialogCallback() {
                                @Override
                                public void onNegativeClick() {

                                }

                                @Override
                                public void onPositiveClick() {
                                    Intent intent = new Intent(context, ForgotAbhaNumberActivity.class);
                                    context.startActivity(intent);
                                    flowView.finish();

                                }

                            });

                            messageDialog.show();
                        } else {
                            flowView.setVerifyEnabled(true);
                            ToastHelper.getInstance().show((Activity) context, message);
                        }
                    } else {
                        firebaseAnalytics.logEvent("forgot_abha_num_otp_verified", new Bundle());
                        cleverTap.pushEvent("Forgot ABHA Number OTP Verified");
                        AppUtils.logMessage("VerifyOtpImpl", "forgotAbhaNumberVerifyOtp Resp: errorModel.getResponseData(): " + errorModel.getResponseData());
                        // Verify is disabled before parsing, so a missing or empty "accounts"
                        // array leaves the button disabled with no navigation.
                        flowView.setVerifyEnabled(false);
                        try {
                            JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                            String transactionId = "";
                            // A missing txnId or token is sent on as "".
                            boolean containsTransactionId = jsonObject.has("txnId");
                            if (containsTransactionId)
                                transactionId = jsonObject.getString("txnId");

                            String token = "";
                            if (jsonObject.has("token")) {
                                token = jsonObject.getString("token");
                            }
                            JSONArray abhaAccounts;
                            if (jsonObject.has("accounts")) {
                                abhaAccounts = jsonObject.getJSONArray("accounts");
                                // An empty array skips navigation entirely. A non-empty array
                                // navigates even when none of its entries pass the filter.
                                if (abhaAccounts.length() > 0) {
                                    ArrayList<AbhaAddressEntry> healthIdNumberList = new ArrayList<>();

                                    for (int i = 0; i < abhaAccounts.length(); i++) {
                                        if (abhaAccounts.getJSONObject(i).has("ABHANumber")) {
                                            if (!abhaAccounts.getJSONObject(i).getString("ABHANumber").isEmpty()) {
                                                // Only entries with a non-empty ABHANumber and
                                                // status "Active" (ignoring case) are kept. For
                                                // example, three accounts with one inactive give a
                                                // list of two. A missing "status" throws and ends in
                                                // the catch, so nothing opens.
                                                if (abhaAccounts.getJSONObject(i).getString("status").equalsIgnoreCase("Active")) {
                                                    AbhaAddressEntry abhaNumberEntry = new AbhaAddressEntry();
                                                    abhaNumberEntry.setAbhaAddress(abhaAccounts.getJSONObject(i).getString("preferredAbhaAddress"));
                                                    abhaNumberEntry.setAbhaNumber(abhaAccounts.getJSONObject(i).getString("ABHANumber"));
                                                    abhaNumberEntry.setName(abhaAccounts.getJSONObject(i).getString("name"));
                                                    healthIdNumberList.add(abhaNumberEntry);
                                                }
                                            }
                                        }
                                    }
                                    flowView.onRequestComplete();
                                    Intent intent = new Intent(context, AbhaNumberListActivity.class);
                                    intent.putExtra("healthIdNumberList", healthIdNumberList);
                                    intent.putExtra("Ttoken", token);
                                    intent.putExtra("txnId", transactionId);
                                    intent.putExtra("mobileNumber", mobileNumber);
                                    intent.putExtra("lastFiveDigitsOfAadhaar", lastFiveDigitsOfAadhaar);
                                    intent.putExtra("isKycVerification", isKycFlow);
                                    intent.putExtra("userIdKyc", userIdKyc);
                                    intent.putExtra("x_token_kyc", xTokenKyc);
                                    intent.putExtra("abhaAddress", abhaAddress);
                                    context.startActivity(intent);
                                    flowView.finish();
                                }
                            }
                        } catch (Exception ex) {
                            AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                        }
                    }
                } else {
                    // A non-2xx reply re-enables Verify so the user can retry.
                    flowView.setVerifyEnabled(true);
                    ToastHelper.getInstance().show((Activity) context, context.getString(R.string.ABHA_services_unavailable_error));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (t instanceof SocketTimeoutException) {
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", mobileNumber, "cm/v3/abha/login/mobile/verifyOTP", new Gson().toJson(forgotAbhaNumberVerifyOtpRequest), startTime, "", "", ""), logStreamName);
                }
                LoaderManager.getInstance().dismiss();
                // A network failure also re-enables Verify.
                flowView.setVerifyEnabled(true);
                ToastHelper.getInstance().show((Activity) context, context.getString(R.string.unable_to_get_the_data_from_server));
            }
        });
    }

    /**
     * Requests the app's own mobile OTP for the current number. The other flows use it as the
     * fallback when ABHA verification fails. On success the view gets the returned TransactionID,
     * or "" if it is absent.
     */
    public void generateDfcOtp(String authToken) {
        try {

            MobileNumberRequest mobileNumberRequest = new MobileNumberRequest();
            mobileNumberRequest.setMobile(mobileNumber);
            // The purpose is the app's login path constant for every call from this method.
            mobileNumberRequest.setPurpose(AppConstants.loginPath);
            LoaderManager.getInstance().show();
            AppUtils.logMessage("VerifyOtpImpl", "generateDfcOtp Req: " + new Gson().toJson(mobileNumberRequest));
            String logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
            String startTime = DateUtils.formatNow("HH:mm:ss");
            // The serialized request also goes to getService, as in the other encrypted calls.
            Call generateOtp = CmApiFactory.getClient("https://cm.service.example/").getService(new Gson().toJson(mobileNumberRequest)).generateMobileOtp(authToken, logStreamName, mobileNumberRequest);
            generateOtp.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String responseTime = DateUtils.formatNow("HH:mm:ss");
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", mobileNumber, "cm/GenerateMobileOTP", new Gson().toJson(mobileNumberRequest), startTime, String.valueOf(response.code()), (String) response.body(), responseTime), logStreamName);
                        LoaderManager.getInstance().dismiss();
                        AppUtils.logMessage("VerifyOtpImpl", "generate DFC OTP response body: " + (String) response.body());
                        AppUtils.logMessage("VerifyOtpImpl", "generate DFC OTP response code: " + response.code());
                        if (response.isSuccessful()) {
                            ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
                            AppUtils.logMessage("VerifyOtpImpl", "generate DFC OTP Resp: " + new Gson().toJson(errorModel));
                            // A non-2xx reply or a null model produces no feedback beyond the
                            // dismissed loader.
                            if (errorModel != null) {
                                if (errorModel.getErrorCode() > 0) {
                                    flowView.onRequestComplete();
                                    ToastHelper.getInstance().show((Activity) context, errorModel.getErrorMessage());
                                    // A "Please wait" message, meaning a rate limit in the
                                    // server's wording, closes the screen after the toast. Other
                                    // errors leave it open.
                                    if (errorModel.getErrorMessage().contains("Please wait")) {
                                        flowView.finish();
                                    }
                                } else {
                                    String otpResponseString = errorModel.getResponseData();
                                    AppUtils.logMessage("VerifyOtpImpl", "responseData: " + otpResponseString);
                                    try {
                                        JSONObject jsonObject = new JSONObject(otpResponseString);
                                        String transactionId = "";
                                        // The key here is "TransactionID", unlike the "txnId" used
                                        // in the ABHA replies.
                                        if (jsonObject.has("TransactionID")) {
                                            transactionId = jsonObject.getString("TransactionID");
                                        }
                                        flowView.onDfcOtpGenerated(transactionId);
                                    } catch (Exception ex) {
                                        AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                                    }
                                }
                            }
                        }

                    } catch (Exception ex) {
                        // Exceptions here are printed, not sent to the app log.
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", mobileNumber, "cm/GenerateMobileOTP", new Gson().toJson(mobileNumberRequest), startTime, "", "", ""), logStreamName);
                    }
                    LoaderManager.getInstance().dismiss();
                }
            });
        } catch (Exception ex) {
            AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
        }
    }

    /**
     * Requests the registration OTP used to create an ABHA account for the current mobile number.
     * isWhatsAppPickerShowing means the caller is in the WhatsApp picker: errors then become
     * toasts or close the screen instead of switching to the DFC OTP.
     */
    public void generateOtpToCreateAbha(String authToken, boolean isWhatsAppPickerShowing) {
        try {
            RegisterMobileEmailGenerateOTPRequest registerMobileEmailGenerateOTPRequest = new RegisterMobileEmailGenerateOTPRequest();
            registerMobileEmailGenerateOTPRequest.setMobile(mobileNumber);
            LoaderManager.getInstance().show();
            AppUtils.logMessage("VerifyOtpImpl", "generateOtpToCreateAbha Req: " + new Gson().toJson(registerMobileEmailGenerateOTPRequest));
            String logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
            String startTime = DateUtils.formatNow("HH:mm:ss");
            Call generateOtp = CmApiFactory.getClient("https://cm.service.example/").getService("").generateMobileRegistrationOtp(authToken, logStreamName, registerMobileEmailGenerateOTPRequest);
            generateOtp.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String responseTime = DateUtils.formatNow("HH:mm:ss");
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Sucess", mobileNumber, "cm/v3/register/mobile/generateOTP", new Gson().toJson(registerMobileEmailGenerateOTPRequest), startTime, String.valueOf(response.code()), response.body(), responseTime), logStreamName);
                    LoaderManager.getInstance().dismiss();
                    AppUtils.logMessage("VerifyOtpImpl", "generateOtpToCreateAbha Resp Code: " + response.code());
                    AppUtils.logMessage("VerifyOtpImpl", "generateOtpToCreateAbha Resp: " + response.body());
                    if (response.isSuccessful()) {
                        ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                        // Error 101 switches to the mobile-login OTP and records the address-limit
                        // warning. Other errors go to a toast or to the DFC fallback.
                        if (errorModel.getErrorCode() > 0) {
                            flowView.onRequestComplete();
                            if (errorModel.getErrorCode() == 101) {
                                // Set so the address-list screens later receive isSixAbhaWarning
                                // true.
                                isSixAbhaWarning = true;
                                String abhaWarningText = errorModel.getErrorMessage();
                                // The server message is stored only when it is neither null, empty
                                // nor the text "null".
                                if (abhaWarningText != null) {
                                    if (!abhaWarningText.equalsIgnoreCase("null") && !abhaWarningText.isEmpty()) {
                                        DriefCaseApplication.setAbhaAddressLimitMessage(abhaWarningText);
                                    }
                                }
                                AuthTokenManager authManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> loginUserWithOtp(token, mobileNumber));
                                authManager.refreshToken();
                            } else {
                                if (!isWhatsAppPickerShowing) {
                                    // Messages containing "Please wait" or "OTP" are
                                    // user-actionable and shown. Anything else is treated as the
                                    // ABHA side being down.
                                    if (errorModel.getErrorMessage().contains("Please wait") || errorModel.getErrorMessage().contains("OTP")) {
                                        ToastHelper.getInstance().show((Activity) context, errorModel.getErrorMessage());
                                    } else {
                                        AppUtils.logMessage("VerifyOtpImpl", "ABDM is down to generate ABHA OTP for registration");
                                        AuthTokenManager authManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> generateDfcOtp(token));
                                        authManager.refreshToken();
                                    }
                                } else {
                                    ToastHelper.getInstance().show((Activity) context, errorModel.getErrorMessage());
                                }

                            }

                        } else {
                            // Both values default to "" if parsing fails, and the view is still
                            // notified.
                            String transactionId = "", otp = "";
                            try {
                                JSONObject jsonObject = new JSONObject(errorModel.getResponseData());

                                if (jsonObject.has("txnId")) {
                                    transactionId = jsonObject.getString("txnId");
                                }

                                // The view's second argument receives the response's "message"
                                // text, not a code.
                                if (jsonObject.has("message")) {
                                    otp = jsonObject.getString("message");
                                }

                            } catch (Exception ex) {
                                AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                            }

                            flowView.onAbhaOtpGenerated(transactionId, otp);
                        }
                    } else {
                        // A non-2xx reply takes the DFC fallback, or closes the screen when the
                        // picker is showing.
                        if (!isWhatsAppPickerShowing) {
                            AppUtils.logMessage("VerifyOtpImpl", "ABDM is down to generate ABHA OTP for registration");
                            AuthTokenManager authManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> generateDfcOtp(token));
                            authManager.refreshToken();
                        } else {
                            flowView.finish();

                        }

                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", mobileNumber, "cm/v3/register/mobile/generateOTP", new Gson().toJson(registerMobileEmailGenerateOTPRequest), startTime, "", "", ""), logStreamName);
                    }
                    LoaderManager.getInstance().dismiss();
                    // A network failure takes the DFC fallback, or shows a toast when the picker
                    // is showing.
                    if (!isWhatsAppPickerShowing) {
                        AppUtils.logMessage("VerifyOtpImpl", "ABDM is down to generate ABHA OTP for registration");
                        AuthTokenManager authManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> generateDfcOtp(token));
                        authManager.refreshToken();
                    } else {
                        ToastHelper.getInstance().show((Activity) context, context.getString(R.string.unable_to_get_the_data_from_server));
                    }
                }
            });
        } catch (Exception ex) {
            AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
        }
    }

    /**
     * Requests the PHR profile with the given ABHA token as the x-token. AbhaProfileCallback
     * receives every argument to decide the next step. The lastFiveDigitsOfAadhaar parameter
     * shadows the field, so the stream name depends on what the caller passes.
     */
    public void checkAbhaTokenAndPrompt(boolean isHealthIdLinkFlow, String token, String authToken, boolean isKycVerification, boolean isWhatsAppOptIn, boolean isNewAccount, String ownerName, String profileTToken, String sessionId, String lastFiveDigitsOfAadhaar, String address) {
        if (NetworkUtils.isNetworkAvailable()) {
            LoaderManager.getInstance().show();
            String userFacingLogStreamName = mobileNumber;
            // token must be non-null because startsWith is called on it.
            String bearerToken = token;
            // The prefix is added only when missing, and the check is case-sensitive: "abc"
            // becomes "Bearer abc", while "bearer abc" becomes "Bearer bearer abc".
            if (!bearerToken.startsWith("Bearer")) {
                bearerToken = "Bearer " + bearerToken;
            }
            GetAbhaProfileRequest getAbhaProfileRequest = new GetAbhaProfileRequest();
            getAbhaProfileRequest.setXToken(bearerToken);
            String logStreamName = "";
            if (!lastFiveDigitsOfAadhaar.isEmpty()) {
                logStreamName = lastFiveDigitsOfAadhaar + "_" + DateUtils.formatNow("ddMM");
            } else if (!mobileNumber.isEmpty()) {
                logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
            }
            // otpTxnId comes from the field set by verifyMobileNumberForAbhaCreation, and is ""
            // when that has not run.
            Call userListCall
                    = CmApiFactory.getClient("https://cm.service.example/")
                    .getService("").getPhrProfile(authToken, logStreamName, sessionId, otpTxnId, getAbhaProfileRequest);
            String startTime = DateUtils.formatNow("HH:mm:ss");
            // The original authToken and the prefixed bearerToken both go to the callback so it
            // can make further requests.
            userListCall.enqueue(new AbhaProfileCallback(this, userFacingLogStreamName, getAbhaProfileRequest, startTime, logStreamName, isNewAccount, isHealthIdLinkFlow, address, sessionId, isWhatsAppOptIn, ownerName, isKycVerification, profileTToken, lastFiveDigitsOfAadhaar, bearerToken, authToken));
        } else {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Fetches the PHR profile with the given token as the x-token. Users aged 18 or over have the
     * profile copied into the DFC profile. Every other outcome, including errors and underage
     * users, opens the app after the usual delay.
     */
    public void fetchAbhaProfile(String authToken) {
        if (NetworkUtils.isNetworkAvailable()) {
            LoaderManager.getInstance().show();
            String userFacingLogStreamName = mobileNumber;
            // The argument is an ABHA token used as the x-token. A fresh auth token is fetched
            // separately below.
            String bearerToken = authToken;
            if (!bearerToken.startsWith("Bearer")) {
                bearerToken = "Bearer " + bearerToken;
            }
            GetAbhaProfileRequest request = new GetAbhaProfileRequest();
            request.setXToken(bearerToken);
            // This stream name labels the log lines only; the request itself uses a freshly built
            // stream name.
            String logStreamName = "";
            if (!lastFiveDigitsOfAadhaar.isEmpty()) {
                logStreamName = lastFiveDigitsOfAadhaar + "_" + DateUtils.formatNow("ddMM");
            } else if (!mobileNumber.isEmpty()) {
                logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
            }
            String finalLogStreamName = logStreamName;
            String startTime = DateUtils.formatNow("HH:mm:ss");
            AuthCallback profileCallback = new AuthCallback() {
                @Override
                public void onTokenReceived(String token, int errorCode, String errorMessage) {
                    // Session and transaction id go in as "", unlike checkAbhaTokenAndPrompt.
                    Call userListCall
                            = CmApiFactory.getClient("")
                            .getService("").getPhrProfile(token, AppUtils.buildLogStreamName(), "", "", request);
                    userListCall.enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", userFacingLogStreamName, "cm/v3/phr/profile", "", "", "", "", ""), finalLogStreamName);
                            LoaderManager.getInstance().dismiss();
                            ToastHelper.getInstance().show((Activity) context, context.getString(R.string.unable_to_get_the_data_from_server));
                            // A failed fetch still moves on to the app.
                            openAppAfterDelay();
                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            String responseTime = DateUtils.formatNow("HH:mm:ss");
                            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", userFacingLogStreamName, "cm/v3/phr/profile", new Gson().toJson(request), startTime, String.valueOf(response.code()), response.body(), responseTime), finalLogStreamName);
                            LoaderManager.getInstance().dismiss();
                            AppUtils.logMessage("VerifyOtpImpl", "getAbhaProfile Reps: response.code(): " + response.code());
                            AppUtils.logMessage("VerifyOtpImpl", "getAbhaProfile Reps: response.body(): " + response.body());
                            if (response.isSuccessful() && response.body() != null) {
                                ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                                if (errorModel.getErrorCode() == 0) {
                                    // The empty instance only supplies its class to Gson and is
                                    // then replaced.
                                    profileResponse = new V3PhrProfileResponse();
                                    profileResponse = new Gson().fromJson(errorModel.getResponseData(), profileResponse.getClass());
                                    // mobileNumber is overwritten from the profile, so later log
                                    // names and registration use the ABHA mobile.
                                    mobileNumber = profileResponse.getMobile();
                                    // Builds a year-month-day string. A missing, empty or "null"
                                    // day uses the first of January; for example, year "1990" with
                                    // no day gives "1990-01-01".
                                    String yearOfBirth = profileResponse.getYearOfBirth();
                                    String dateOfBirth = "";
                                    if (profileResponse.getDayOfBirth() != null) {
                                        if (!profileResponse.getDayOfBirth().isEmpty() && !profileResponse.getDayOfBirth().equalsIgnoreCase("null")) {
                                            dateOfBirth = yearOfBirth + "-" + profileResponse.getMonthOfBirth() + "-" + profileResponse.getDayOfBirth();
                                        } else {
                                            String monthOfBirth = "01";
                                            String dayOfBirth = "01";
                                            dateOfBirth = yearOfBirth + "-" + monthOfBirth + "-" + dayOfBirth;
                                        }
                                    } else {
                                        String monthOfBirth = "01";
                                        String dayOfBirth = "01";
                                        dateOfBirth = yearOfBirth + "-" + monthOfBirth + "-" + dayOfBirth;
                                    }
                                    // Defaults to 18, so a date that fails to parse is treated as
                                    // adult.
                                    int age = 18;

                                    try {
                                        age = AppUtils.calculateAge(DateUtils.parseDate(dateOfBirth, "yyyy-MM-dd"));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // Exactly 18 qualifies.
                                    boolean isAgeAppropriate = age >= 18 ? true : false;
                                    if (isAgeAppropriate) {
                                        // The date string goes on in year-month-day form as the
                                        // profile's date of birth.
                                        updateProfileFromResponse(profileResponse, dateOfBirth);
                                    } else {
                                        // Underage users are told and still sent into the app,
                                        // without the profile copy.
                                        ToastHelper.getInstance().show((Activity) context, context.getString(R.string.User_must_be_18_years_or_above));
                                        openAppAfterDelay();
                                    }
                                } else {
                                    openAppAfterDelay();
                                }
                            } else {
                                openAppAfterDelay();
                            }
                        }
                    });
                }
            };
            AuthTokenManager authManager = new AuthTokenManager(context, profileCallback);
            authManager.refreshToken();

        } else {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }


    /**
     * Remembers the address for openAppAfterDelay's card extra, then links it once a token
     * arrives; LinkAbhaCallback handles the reply.
     */
    public void linkAbhaAddress(String memberId, String logStreamName, LinkAbhaAddressRequest linkAbhaAddressRequest, String isLoaderShowing, String isHealthIdLinkFlow, String abhaAddress) {
        this.abhaAddress = abhaAddress;
        LoaderManager.getInstance().show();
        AuthTokenManager authManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> linkAbhaAddressRequest(linkAbhaAddressRequest, memberId, abhaAddress, token, errorCode, errorMessage));
        authManager.refreshToken();
    }

    public void onLoginSuccess() {
        // Clears the sign-up marker and stores the mobile number before the next screen reads
        // them.
        DriefCaseApplication.setSignupInProgress(false);
        DriefCaseApplication.setMobileNumber(mobileNumber);
        AppUtils.logMessage("VerifyOtpImpl", "healthID: " + healthId + " | DriefCaseApplication.getCurrentAddress(): " + DriefCaseApplication.getShareHipId());
        // A pending access token saved for healthId triggers care-context discovery with the share
        // HIP id. Otherwise login completes directly. Hashtable rejects a null key, so healthId
        // must be non-null here.
        if (DriefCaseApplication.getShareHipId() == null || DriefCaseApplication.getPendingRequestMap().get(healthId) == null) {
            onLoginComplete(false);
        } else if (!DriefCaseApplication.getShareHipId().trim().isEmpty()) {
            // The token stored by requestAbhaToken or loginUser goes to discovery as the ABHA
            // access token.
            String token = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(healthId)).getAccessToken();
            AuthTokenManager authManager = new AuthTokenManager(context, (authToken, errorCode, errorMessage) -> discoverPatientCareContext(token, authToken, errorCode, errorMessage));
            authManager.refreshToken();
        } else {
            // A blank HIP id also skips discovery.
            onLoginComplete(false);
        }
    }


    /**
     * Discovers care contexts at the shared HIP for this ABHA address, then completes login the
     * same way as onLoginComplete, except for the mobile-number update and the link-page extras.
     * Without a network nothing happens and nothing is shown.
     */
    public void patientCareContextDiscover(String authToken, String token, String healthId) {
        if (NetworkUtils.isNetworkAvailable()) {
            try {
                // The HIP id is trimmed before use. onLoginSuccess has already checked that it is
                // non-blank.
                String hipId = DriefCaseApplication.getShareHipId().trim();
                try {
                    LoaderManager.getInstance().show();
                } catch (Exception ex) {
                    AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                }
                AppUtils.logMessage("VerifyOtpImpl", "patientCareContextDiscover Req: ");
                // An empty mobile number gives a stream name that starts with "_".
                String logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
                DateUtils.formatNow("HH:mm:ss");
                Call addCareContext = CmApiFactory.getClient("https://cm.service.example/").getService("").discoverPatientCareContexts(authToken, logStreamName, token, healthId, hipId);
                addCareContext.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        DateUtils.formatNow("HH:mm:ss");
                        LoaderManager.getInstance().dismiss();
                        AppUtils.logMessage("VerifyOtpImpl", "patientCareContextDiscover Resp Code: " + response.code());
                        AppUtils.logMessage("VerifyOtpImpl", "patientCareContextDiscover Resp: " + response.body());
                        if (response.isSuccessful()) {
                            try {
                                // Only 200 and 202 are parsed; other 2xx codes just mark the
                                // request complete.
                                if (response.code() == 202 || response.code() == 200) {


                                    PatientCarecontextLinkConfirmResponse patientCarecontextLinkConfirmResponse = new Gson().fromJson(response.body(), PatientCarecontextLinkConfirmResponse.class);
                                    AppUtils.logMessage("VerifyOtpImpl", "patientCareContextDiscover Resp: " + new Gson().toJson(patientCarecontextLinkConfirmResponse));
                                    // On an error, the error's message goes into referenceNumber
                                    // and the flag is false, so the main screen can tell a failure
                                    // text from a real reference number.
                                    if (patientCarecontextLinkConfirmResponse.getError() != null) {
                                        referenceNumber = patientCarecontextLinkConfirmResponse.getError().getMessage();
                                        isLinkReferenceNumberReceived = false;
                                    } else {
                                        referenceNumber = patientCarecontextLinkConfirmResponse.getReferenceNumber();
                                        isLinkReferenceNumberReceived = true;
                                    }
                                } else {
                                    flowView.onRequestComplete();
                                }
                            } catch (Exception ex) {
                                AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                            }
                        }
                        // Login completes for any reply, including failed discovery. Only a
                        // network failure stops here.
                        try {
                            DriefCaseApplication.setLoginFlag(true);
                            DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, true).apply();
                        } catch (Exception ex) {
                            AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                        }
                        flowView.onRequestComplete();
                        Intent intent = new Intent(context, AppNavigationActivity.class)
                                .putExtra("DontShowReview", true);
                        // Extras are added only for a non-blank referenceNumber.
                        if (referenceNumber != null) {
                            if (!referenceNumber.trim().isEmpty()) {
                                intent.putExtra("isPatientCareContextDiscover", true);
                                intent.putExtra("referenceNumber", referenceNumber);
                                intent.putExtra("isLinkReferenceNumberReceived", isLinkReferenceNumberReceived);
                                intent.putExtra("HealthId", healthId);
                            }
                        }

                        firebaseAnalytics.logEvent("login", new Bundle());
                        cleverTap.pushEvent("Login");

                        if (deeplinkUrl != null && !deeplinkUrl.isEmpty()) {
                            intent.putExtra("deeplinkUrl", deeplinkUrl);
                        }
                        intent.putExtra("isNewSession", true);

                        DriefCaseApplication.setPendingNotification(null);
                        context.startActivity(intent);
                        flowView.finish();
                    }

                    // A network failure only dismisses the loader, leaving the user on the
                    // verification screen.
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        LoaderManager.getInstance().dismiss();
                    }
                });
            } catch (Exception ex) {
                AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
            }
        }
    }

    /**
     * Opens the address-list screen to create an ABHA address after login. It offers the unlinked
     * addresses from abhaResponse, filtered as in the registration reply, and passes along the
     * partial-member details stored by verifyAbhaOtp.
     */
    public void navigateToAbhaAddressList(boolean isParentSelectedInPartialFlow) {
        ArrayList<AbhaAddressWithName> abhaAddressList = new ArrayList<>();
        try {
            // A null abhaResponse throws here; the catch below leaves the list empty and
            // navigation still happens.
            if (abhaResponse.has("objPHRIDDetails")) {
                // A JSON null value would make getJSONArray throw, so the serialized text is
                // checked first.
                if (!abhaResponse.toString().contains("\"objPHRIDDetails\":null")) {
                    JSONArray phrIdDetails = abhaResponse.getJSONArray("objPHRIDDetails");

                    if (phrIdDetails.length() > 0) {

                        for (int i = 0; i < phrIdDetails.length(); i++) {
                            if (phrIdDetails.getJSONObject(i).has("IsLinked")) {
                                // Only entries with IsLinked 0 and a non-empty PHRID are offered.
                                if (phrIdDetails.getJSONObject(i).getInt("IsLinked") == 0) {
                                    if (!phrIdDetails.getJSONObject(i).getString("PHRID").isEmpty()) {
                                        AbhaAddressWithName abhaModel = new AbhaAddressWithName();
                                        abhaModel.setAbhaAddress(phrIdDetails.getJSONObject(i).getString("PHRID"));
                                        abhaModel.setFullName(phrIdDetails.getJSONObject(i).getString("FullName"));
                                        abhaAddressList.add(abhaModel);
                                    }

                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The list is stored application-wide for AbhaAddressListActivity, even when empty.
        DriefCaseApplication.setAbhaAddressList(abhaAddressList);
        flowView.onRequestComplete();
        Intent intent = new Intent(context, AbhaAddressListActivity.class);
        intent.putExtra("mobileNumber", mobileNumber);
        // txnId is the transaction id chosen in verifyAbhaOtp, the response's value when present.
        intent.putExtra("transactionId", txnId);
        intent.putExtra("createAbhaAddressAfterLogin", true);
        // memberId here is the partial member's id, not the memberId field.
        intent.putExtra("memberId", partialMemberId);
        intent.putExtra("firstName", firstName);
        intent.putExtra("middleName", middleName);
        intent.putExtra("lastName", lastName);
        intent.putExtra("birthDate", birthDate);
        intent.putExtra("gender", gender);
        intent.putExtra("address", address);
        intent.putExtra("T_Token", tToken);
        intent.putExtra("isSixAbhaWarning", isSixAbhaWarning);
        intent.putExtra("lastFiveDigitsOfAadhaar", lastFiveDigitsOfAadhaar);
        // Tells the next screen whether the parent was chosen in the partial flow.
        intent.putExtra("isParentSelectedInPartialFlow", isParentSelectedInPartialFlow);
        intent.putExtra("sessionId", sessionId);
        context.startActivity(intent);
        flowView.finish();
    }

    /**
     * Verifies the DFC mobile OTP, with the usual RSA, Base64 or plain fallback. Existing DFC
     * users finish login after analytics. Users without a DFC account go on to AWS-token lookup
     * and registration with the WhatsApp flag set.
     */
    public void verifyMobileOtp(String memberId, MobileNumberVerifyOtpModel mobileNumberVerifyOtpModel, boolean isNewUser, boolean hasDfcAccount) {
        try {
            // Stored for the registration reply, which sends the WhatsApp opt-in update only for
            // new accounts.
            this.isNewAccount = isNewUser;
            LoaderManager.getInstance().show();
            AppUtils.logMessage("VerifyOtpImpl", "verifyOtp Req: " + new Gson().toJson(mobileNumberVerifyOtpModel));
            // Keyed by the field, not by the memberId argument.
            String logStreamName = this.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            String startTime = DateUtils.formatNow("HH:mm:ss");
            String encryptionHeader = "";
            String encryptedText = "";
            boolean useEncryption = true;
            encryptedText = RsaUtility.encryptRsa(new Gson().toJson(mobileNumberVerifyOtpModel), DriefCaseApplication.getCertificateKey());
            if (encryptedText == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    encryptionHeader = "basedfc";
                    encryptedText = Base64.getEncoder().encodeToString(new Gson().toJson(mobileNumberVerifyOtpModel).getBytes());
                    encryptedText = encryptedText.replaceAll("=", "EQUAL");
                } else {
                    useEncryption = false;
                }
            }
            Call verifyMobileOtp;
            if (useEncryption) {
                // memberId goes in the first argument slot, and the OTP is sent separately from
                // the encrypted body.
                verifyMobileOtp = CmApiFactory.getClient("https://cm.service.example/").getService(new Gson().toJson(mobileNumberVerifyOtpModel)).verifyMobileOtpEncrypted(memberId, logStreamName, mobileNumberVerifyOtpModel.getOtp(), encryptionHeader, encryptedText, "Android", "5.77");
            } else {
                verifyMobileOtp = CmApiFactory.getClient("https://cm.service.example/").getService(new Gson().toJson(mobileNumberVerifyOtpModel)).verifyMobileOtp(memberId, logStreamName, mobileNumberVerifyOtpModel.getOtp(), mobileNumberVerifyOtpModel);
            }

            AppUtils.logMessage("VerifyOtpImpl", "Encrypted request verify otp: " + encryptedText);
            // Copied so the callback knows whether to decrypt the reply.
            boolean finalUseEncryption = useEncryption;
            verifyMobileOtp.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String responseTime = DateUtils.formatNow("HH:mm:ss");
                    LoaderManager.getInstance().dismiss();
                    AppUtils.logMessage("VerifyOtpImpl", "verify OTP response body: " + response.body());
                    // A non-2xx reply or empty body gives no feedback beyond the dismissed loader.
                    if (response.isSuccessful() && response.body() != null) {
                        String decryptedText = response.body();
                        // Only encrypted requests get their reply decrypted; the plain endpoint
                        // returns readable JSON.
                        if (finalUseEncryption)
                            decryptedText = RsaUtility.decryptPayload(decryptedText, context);

                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", mobileNumber, "cm/VerifyMobileOTP", new Gson().toJson(mobileNumberVerifyOtpModel), startTime, String.valueOf(response.code()), decryptedText, responseTime), logStreamName);
                        AppUtils.logMessage("VerifyOtpImpl", "verify OTP decrypted response: " + decryptedText);
                        try {
                            ErrorModel errorModel = new Gson().fromJson(decryptedText, ErrorModel.class);
                            AppUtils.logMessage("VerifyOtpImpl", "verify OTP Resp: " + new Gson().toJson(errorModel));
                            if (errorModel != null) {
                                // A server error is shown as a toast and the user can try again.
                                if (errorModel.getErrorCode() > 0) {
                                    flowView.onRequestComplete();
                                    ToastHelper.getInstance().show((Activity) context, errorModel.getErrorMessage());
                                } else {
                                    if (hasDfcAccount) {
                                        // Family-member logins send a named event with the mobile
                                        // number to both analytics services. Main users send the
                                        // DFC-account events.
                                        if (DriefCaseApplication.isFamilyMemberLogin()) {


                                            String eventName = "";

                                            Bundle bundle = new Bundle();
                                            bundle.putString("MobileNumber", mobileNumber);

                                            HashMap<String, Object> options = new HashMap<String, Object>();
                                            options.put("MobileNumber", mobileNumber);
                                            eventName = "Member Logged-in Successfully";
                                            cleverTap.pushEvent(eventName, options);
                                            firebaseAnalytics.logEvent("member_logged_in_successfully", bundle);


                                        } else {
                                            firebaseAnalytics.logEvent("lv2_loggedin_user_with_dfc_account", new Bundle());
                                            cleverTap.pushEvent("LV2 Logged In with DFC Account");
                                        }
                                        onLoginSuccess();
                                    } else {
                                        // true is the WhatsApp opt-in flag passed through to
                                        // registration.
                                        verifyAbhaAccount(true);
                                    }

                                }
                            }

                        } catch (Exception ex) {
                            AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", mobileNumber, "cm/VerifyMobileOTP", new Gson().toJson(mobileNumberVerifyOtpModel), startTime, "", "", ""), logStreamName);
                    }
                    LoaderManager.getInstance().dismiss();
                }
            });
        } catch (Exception ex) {
            AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
        }
    }

    /**
     * Requests an OTP to the mobile number entered during Aadhaar-based ABHA creation. The number
     * replaces the field without the "**" check the constructor applies. Success gives the view
     * the OTP transaction id and message; a server error shows a dialog that closes the view.
     */
    public void verifyMobileNumberForAbhaCreation(String aadhaar, String mobileNumber, String authToken, String transactionId, boolean isWhatsAppOpt, boolean newAccount, String ownerName) {
        this.mobileNumber = mobileNumber;
        LoaderManager.getInstance().show();
        RegAadhaarCheckMobileGenerateOTPRequest regAadhaarCheckMobileGenerateOTPRequest = new RegAadhaarCheckMobileGenerateOTPRequest();
        regAadhaarCheckMobileGenerateOTPRequest.setMobile(mobileNumber);
        regAadhaarCheckMobileGenerateOTPRequest.setTxnId(transactionId);
        // Set now so it is non-empty even before the reply, and replaced by the reply's txnId when
        // present.
        otpTxnId = transactionId;
        AppUtils.logMessage("VerifyOtpImpl", "verifyMobileNumberOtpToCreateAbhaNumber request: " + new Gson().toJson(regAadhaarCheckMobileGenerateOTPRequest));
        String logStreamName = "";
        // Same stream choice as elsewhere: Aadhaar digits first, then the new mobile number.
        if (!lastFiveDigitsOfAadhaar.isEmpty()) {
            logStreamName = lastFiveDigitsOfAadhaar + "_" + DateUtils.formatNow("ddMM");
        } else if (!mobileNumber.isEmpty()) {
            logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
        }
        Call verifyResponse
                = CmApiFactory.getClient("https://cm.service.example/")
                .getService("").generateAadhaarMobileOtp(authToken, logStreamName, regAadhaarCheckMobileGenerateOTPRequest);
        String startTime = DateUtils.formatNow("HH:mm:ss");
        String finalLogStreamName = logStreamName;
        verifyResponse.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String responseTime = DateUtils.formatNow("HH:mm:ss");
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", mobileNumber, "cm/v3/register/aadhaar/verifyMobile/generateOTP", new Gson().toJson(regAadhaarCheckMobileGenerateOTPRequest), startTime, String.valueOf(response.code()), response.body(), responseTime), finalLogStreamName);
                AppUtils.logMessage("VerifyOtpImpl", "verifyMobileNumberOtpToCreateAbhaNumber response: " + response.body());
                LoaderManager.getInstance().dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                        // errorCode 0 means success; anything else shows the server's message.
                        if (errorModel.getErrorCode() == 0) {
                            JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                            String otpText = "";
                            if (jsonObject.has("txnId")) {
                                otpTxnId = jsonObject.getString("txnId");
                            }

                            if (jsonObject.has("message")) {
                                otpText = jsonObject.getString("message");
                            }
                            // Passes the field, so a reply without txnId sends back the
                            // transaction id given to this method.
                            flowView.onMobileOtpGenerated(otpTxnId, otpText);
                        } else {
                            flowView.onRequestComplete();
                            MessageDialog messageDialog = new MessageDialog(context, errorModel.getErrorMessage(), new DialogCallback() {
                                @Override
                                public void onNegativeClick() {

                                }

                                @Override
                                public void onPositiveClick() {
                                    flowView.finish();
                                }

                            });
                            messageDialog.show();
                        }
                    } catch (Exception ex) {
                        AppUtils.logMessage("VerifyOtpImpl", "Error: " + ex.getMessage());
                    }
                } else {
                    // Covers non-2xx and empty bodies.
                    showAbhaUnavailable("for register aadhaar & check mobile number");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (t instanceof SocketTimeoutException) {
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", mobileNumber, "cm/v3/register/aadhaar/verifyMobile/generateOTP", "", "", "", "", ""), finalLogStreamName);
                }
                LoaderManager.getInstance().dismiss();
                ToastHelper.getInstance().show((Activity) context, context.getString(R.string.unable_to_get_the_data_from_server));
                // A network failure closes the screen after the toast.
                flowView.finish();
            }
        });
    }

    // Read and set by the response callbacks the presenter's requests use.
    static Intent getPendingIntent(VerifyOtpPresenter presenter) {
        return presenter.pendingIntent;
    }

    static void setPendingIntent(VerifyOtpPresenter presenter, Intent intent) {
        presenter.pendingIntent = intent;
    }

    static V3PhrProfileResponse getProfileResponse(VerifyOtpPresenter presenter) {
        return presenter.profileResponse;
    }

    static void setProfileResponse(VerifyOtpPresenter presenter, V3PhrProfileResponse profileResponse) {
        presenter.profileResponse = profileResponse;
    }

    static String getMobileNumber(VerifyOtpPresenter presenter) {
        return presenter.mobileNumber;
    }

    static void setMobileNumber(VerifyOtpPresenter presenter, String mobileNumber) {
        presenter.mobileNumber = mobileNumber;
    }

    static String getHealthId(VerifyOtpPresenter presenter) {
        return presenter.healthId;
    }

    static void setHealthId(VerifyOtpPresenter presenter, String healthId) {
        presenter.healthId = healthId;
    }

    static String getExistingAbhaAddress(VerifyOtpPresenter presenter) {
        return presenter.abhaAddress;
    }

    static String getAbhaAddressDraft(VerifyOtpPresenter presenter) {
        // Reads the statusMessage field; setAbhaAddressDraft below writes the same field.
        return presenter.statusMessage;
    }

    static void setAbhaAddressDraft(VerifyOtpPresenter presenter, String value) {
        presenter.statusMessage = value;
    }

    static String getAbhaNumber(VerifyOtpPresenter presenter) {
        return presenter.abhaNumber;
    }

    static void setAbhaNumber(VerifyOtpPresenter presenter, String abhaNumber) {
        presenter.abhaNumber = abhaNumber;
    }

    static String getTransactionId(VerifyOtpPresenter presenter) {
        return presenter.txnId;
    }

    static void setTransactionId(VerifyOtpPresenter presenter, String txnId) {
        presenter.txnId = txnId;
    }

    static String getOtpTxnId(VerifyOtpPresenter presenter) {
        return presenter.otpTxnId;
    }

    static void setOtpTxnId(VerifyOtpPresenter presenter, String otpTxnId) {
        presenter.otpTxnId = otpTxnId;
    }

    static String getSessionId(VerifyOtpPresenter presenter) {
        return presenter.sessionId;
    }

    static void setSessionId(VerifyOtpPresenter presenter, String sessionId) {
        presenter.sessionId = sessionId;
    }

    static String getKycAccessToken(VerifyOtpPresenter presenter) {
        return presenter.kycAccessToken;
    }

    static void setKycAccessToken(VerifyOtpPresenter presenter, String kycAccessToken) {
        presenter.kycAccessToken = kycAccessToken;
    }

    static String getXToken(VerifyOtpPresenter presenter) {
        return presenter.xToken;
    }

    static void setXToken(VerifyOtpPresenter presenter, String xToken) {
        presenter.xToken = xToken;
    }

    static String getTToken(VerifyOtpPresenter presenter) {
        return presenter.tToken;
    }

    static void setTToken(VerifyOtpPresenter presenter, String tToken) {
        presenter.tToken = tToken;
    }

    static String getXTokenKyc(VerifyOtpPresenter presenter) {
        return presenter.xTokenKyc;
    }

    static String getUserIdKyc(VerifyOtpPresenter presenter) {
        // Returns the userId field that createAbhaNumberVerifyOtp stores and
        // updateProfileFromResponse may replace with the tracking id.
        return presenter.userId;
    }

    static String getOwnerName(VerifyOtpPresenter presenter) {
        return presenter.ownerName;
    }

    static void setOwnerName(VerifyOtpPresenter presenter, String ownerName) {
        presenter.ownerName = ownerName;
    }

    static String getVerifiedNumber(VerifyOtpPresenter presenter) {
        return presenter.verifiedNumber;
    }

    static String getLastFiveDigitsOfAadhaar(VerifyOtpPresenter presenter) {
        return presenter.lastFiveDigitsOfAadhaar;
    }

    static ArrayList getHealthIdList(VerifyOtpPresenter presenter) {
        return presenter.healthIdList;
    }

    static void setHealthIdList(VerifyOtpPresenter presenter, ArrayList healthIdList) {
        presenter.healthIdList = healthIdList;
    }

    static boolean isAadhaarFlow(VerifyOtpPresenter presenter) {
        return presenter.isAadhaarFlow;
    }

    static void setAadhaarFlow(VerifyOtpPresenter presenter, boolean isAadhaarFlow) {
        presenter.isAadhaarFlow = isAadhaarFlow;
    }

    static boolean isSixAbhaWarning(VerifyOtpPresenter presenter) {
        return presenter.isSixAbhaWarning;
    }

    static void setHealthIdLinkFlow(VerifyOtpPresenter presenter, boolean isHealthIdLinkFlow) {
        presenter.isHealthIdLinkFlow = isHealthIdLinkFlow;
    }

    static com.clevertap.android.sdk.CleverTapAPI getCleverTap(VerifyOtpPresenter presenter) {
        return presenter.cleverTap;
    }

    static FirebaseAnalytics getFirebaseAnalytics(VerifyOtpPresenter presenter) {
        return presenter.firebaseAnalytics;
    }

    // The ABHA details found at OTP verification; registration then offers their addresses.
    static void showAbhaAddressDetails(VerifyOtpPresenter presenter, String responseData) {
        presenter.abhaResponseBody = responseData;
    }

    // With no ABHA address found, registration goes on to the profile to create one.
    static void setNoAbhaAddressFound(VerifyOtpPresenter presenter, boolean noAbhaAddressFound) {
        presenter.isAbhaLinked = noAbhaAddressFound;
    }

    static void proceedAfterOtpVerified(VerifyOtpPresenter presenter, boolean isNewAccount) {
        // Behaves exactly like startRegisterUserWithMobile: both queue the delayed registration.
        presenter.registerUserWithMobile(isNewAccount);
    }

    static boolean checkHealthIdToken(VerifyOtpPresenter presenter, String token, String abhaAddress) {
        // Returns false below API 26 and on any parse failure, as validateHealthIdToken does.
        return presenter.validateHealthIdToken(token, abhaAddress);
    }

    static void startFetchAbhaToken(VerifyOtpPresenter presenter, String abhaAddress) {
        // Starts the token lookup and regeneration chain handled by RegenerateTokenCallback.
        presenter.fetchAbhaToken(abhaAddress);
    }

    static void startFetchMemberList(VerifyOtpPresenter presenter) {
        presenter.fetchMemberList();
    }

    static void startLoginUser(VerifyOtpPresenter presenter, String authToken, LoginUserRequestModel loginUserRequestModel, String phrAddress, String otpToken, boolean isIdFlow, boolean isLoginUsingAadharFlow, boolean isKycFlow) {
        presenter.loginUser(authToken, loginUserRequestModel, phrAddress, otpToken, isIdFlow, isLoginUsingAadharFlow, isKycFlow);
    }

    static void startOpenAppAfterDelay(VerifyOtpPresenter presenter) {
        presenter.openAppAfterDelay();
    }

    static void startReactivateAbhaGenerateOtp(VerifyOtpPresenter presenter, String abhaNumber, String logStreamName) {
        presenter.reactivateAbhaGenerateOtp(abhaNumber, logStreamName);
    }

    static void startRegisterUserWithMobile(VerifyOtpPresenter presenter, boolean isNewAccount) {
        presenter.registerUserWithMobile(isNewAccount);
    }

    static void startShowAbhaUnavailable(VerifyOtpPresenter presenter, String error) {
        presenter.showAbhaUnavailable(error);
    }

    static void startUpdateHealthIdNumber(VerifyOtpPresenter presenter, UpdateHealthIdNumberRequest request, String healthId) {
        presenter.updateHealthIdNumber(request, healthId);
    }

    /**
     * First stage of regeneration. It reads ABHARefreshToken, fetches an auth token, then sends the
     * regenerate request. Each missing piece opens the app after a delay.
     */
    static class RegenerateTokenCallback implements Callback {
       /**
        * The presenter whose context is used and whose delayed app opening ends each failure path.
        */
       final VerifyOtpPresenter presenter;
       /**
        * The ABHA address fetchAbhaToken asked for. It is passed on to the regeneration reply.
        */
       final String ownerKey;


       RegenerateTokenCallback(VerifyOtpPresenter presenter, String ownerKey) {
          this.presenter = presenter;
          this.ownerKey = ownerKey;

       }

       /**
        * Sends the regeneration request with the fresh token. The reply goes to
        * RegenerateTokenResponseCallback, which gets this callback, not the presenter, as its
        * owner.
        */
       private void regenerateAbhaToken(String logStreamName, RegenerateAbhaTokenRequest request, String requestId, String requestTime, String ownerKey, String token, int status, String message) {
          // logStreamName is used both as a request argument and as the log key for the response
          // callback. status and message are not read.
          AbhaApiClient.create("").getService("").regenerateAbhaToken(token, logStreamName, request).enqueue(new RegenerateTokenResponseCallback(this, requestId, request, requestTime, logStreamName, ownerKey));
       }

       @Override
       public void onFailure(Call call, Throwable throwable) {
          // A network failure skips regeneration and opens the app.
          ProgressLoader.getInstance().hide();
          VerifyOtpPresenter.startOpenAppAfterDelay(this.presenter);
       }

       @Override
       public void onResponse(Call call, Response response) {
          // The result is discarded.
          DateUtils.formatNow("HH:mm:ss");
          ProgressLoader.getInstance().hide();
          // Non-2xx, an empty body, a missing ABHARefreshToken and a parse error all end in the
          // delayed app opening.
          if (response.isSuccessful()) {
             if (response.body() != null) {
                try {
                   String body = (String)response.body();
                   JSONObject json = new JSONObject(body);
                   if (json.has("ABHARefreshToken")) {
                      String refreshToken = json.getString("ABHARefreshToken");
                      // The refresh token from the first reply is the only field set on the
                      // regeneration request.
                      RegenerateAbhaTokenRequest request = new RegenerateAbhaTokenRequest();
                      request.setRefreshToken(refreshToken);
                      // The loader is shown again right after being hidden.
                      // RegenerateTokenResponseCallback hides it.
                      ProgressLoader.getInstance().show();
                      // A fresh UUID per request ties that request's timeout and success log lines
                      // together.
                      String requestId = UUID.randomUUID().toString();
                      // Mobile number plus day and month, e.g. day 5 of month 3 gives the suffix
                      // "_0503".
                      String logStreamName = DriefCaseApplication.getMobileNumber() + "_" + DateUtils.formatNow("ddMM");
                      // Start time for the regeneration request's log line.
                      String requestTime = DateUtils.formatNow("HH:mm:ss");
                      // The presenter's context gives AuthTokenManager what it needs.
                      Context context = this.presenter.context;
                      // Copied into locals so the lambda uses the values fixed at this point.
                      String ownerKey = this.ownerKey;
                      // obtain an auth token first, then send the regenerate request with it
                      new AuthTokenManager(context, (token, status, message) -> {
                         // Runs once a token arrives and sends the regenerate request with it.
                         this.regenerateAbhaToken(logStreamName, request, requestId, requestTime, ownerKey, token, status, message);
                      }).refreshToken();
                   } else {
                      VerifyOtpPresenter.startOpenAppAfterDelay(this.presenter);
                   }
                } catch (Exception e) {
                   AppUtils.logMessage("VerifyOtpImpl", "Error: " + e.getMessage());
                   // A parse error is logged and the app still opens.
                   VerifyOtpPresenter.startOpenAppAfterDelay(this.presenter);
                }
             } else {
                VerifyOtpPresenter.startOpenAppAfterDelay(this.presenter);
             }
          } else {
             VerifyOtpPresenter.startOpenAppAfterDelay(this.presenter);
          }

       }
    }

    /**
     * Handles the reply to updatehealthidnumber. On success it clears the cached items and local text
     * files, then fetches the ABHA token for the same address.
     */
    static class UpdateHealthIdCallback implements Callback {
       /**
        * The presenter whose context is used for toasts and which runs the token fetch after
        * success.
        */
       final VerifyOtpPresenter presenter;
       final UpdateHealthIdNumberRequest updateRequest;
       /**
        * Holds the request start time as passed by updateHealthIdNumberRequest; it goes into the
        * log line's start-time slot.
        */
       final String userIdentifier;
       final String logName;
       /**
        * Shown as the success toast. updateHealthIdNumberRequest fills it with its healthId
        * argument.
        */
       final String successMessage;
       /**
        * Used as the user label in log lines. updateHealthIdNumberRequest passes the app-wide
        * mobile number here.
        */
       final String sessionId;


       /**
        * The argument order differs from the field order; check it against
        * updateHealthIdNumberRequest when changing either.
        */
       UpdateHealthIdCallback(VerifyOtpPresenter presenter, String sessionId, UpdateHealthIdNumberRequest updateRequest, String userIdentifier, String logName, String successMessage) {
          this.presenter = presenter;
          this.sessionId = sessionId;
          this.updateRequest = updateRequest;
          this.userIdentifier = userIdentifier;
          this.logName = logName;
          this.successMessage = successMessage;
       }

       @Override
       public void onFailure(Call call, Throwable throwable) {
          // Only timeouts are written to the remote log. Any failure just hides the loader, with
          // no message.
          if (throwable instanceof SocketTimeoutException) {
             AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", this.sessionId, "cm/v3/phr/profile/updatehealthidnumber", "", "", "", "", ""), this.logName);
          }

          ProgressLoader.getInstance().hide();
       }

       @Override
       public void onResponse(Call call, Response response) {
          String responseTime = DateUtils.formatNow("HH:mm:ss");
          // Logged before the success check, so non-2xx replies are recorded too.
          AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.sessionId, "cm/v3/phr/profile/updatehealthidnumber", new Gson().toJson(this.updateRequest), this.userIdentifier, String.valueOf(response.code()), (String)response.body(), responseTime), this.logName);
          ProgressLoader.getInstance().hide();
          AppUtils.logMessage("VerifyOtpImpl", "updateHealthIdNumber Resp Code: " + response.code());
          AppUtils.logMessage("VerifyOtpImpl", "updateHealthIdNumber Resp: " + (String)response.body());
          // A non-2xx reply or empty body ends with only the loader hidden and the codes logged.
          if (response.isSuccessful() && response.body() != null) {
             try {
                ErrorModel errorModel = new ErrorModel();
                // The default instance is replaced by the parsed one, so a null body can never
                // reach the checks.
                errorModel = new Gson().fromJson((String)response.body(), ErrorModel.class);
                // A nonzero error code only shows a toast. The flow stops here without navigating.
                if (errorModel.getErrorCode() != 0) {
                   ToastHelper.getInstance().show((Activity)this.presenter.context, errorModel.getErrorMessage());
                   return;
                }

                // successMessage is the text chosen in the link step, either the server message or the
                // default.
                ToastHelper.getInstance().show((Activity)this.presenter.context, this.successMessage);
                // Clears the cached item list and deletes the local text files so stale data for
                // the old number is not shown.
                DriefCaseApplication.setItemList(null);
                AppUtils.deleteTextFiles(this.presenter.context);
                // The address is read back from the request that was sent, so the token fetch targets
                // the address just updated.
                VerifyOtpPresenter.startFetchAbhaToken(this.presenter, this.updateRequest.ABHAAddress);
                return;
             } catch (Exception e) {
                // Parse errors are only logged. The loader was already hidden above.
                AppUtils.logMessage("VerifyOtpImpl", "Error: " + e.getMessage());
             }
          }

       }
    }

    /**
     * Every outcome ends in startOpenAppAfterDelay: failure, an unexpected message, a missing msg, or
     * a parse error. The app opens whether or not the profile update took effect.
     */
    static class UpdateProfileCallback implements Callback {
       /**
        * The presenter whose delayed app opening ends every path.
        */
       final VerifyOtpPresenter presenter;
       /**
        * The request that was sent. Its name parts and user id are stored once the server
        * confirms.
        */
       final UpdateProfileRequestModel profileRequest;
       /**
        * Holds the request start time from updateProfileRequest, written into the log line's
        * start-time slot.
        */
       final String userIdentifier;


       UpdateProfileCallback(VerifyOtpPresenter presenter, UpdateProfileRequestModel profileRequest, String userIdentifier) {
          this.presenter = presenter;
          this.profileRequest = profileRequest;
          this.userIdentifier = userIdentifier;

       }

       @Override
       public void onFailure(Call call, Throwable throwable) {
          // A network failure still opens the app, without storing anything.
          ProgressLoader.getInstance().hide();
          VerifyOtpPresenter.startOpenAppAfterDelay(this.presenter);
       }

       @Override
       public void onResponse(Call call, Response response) {
          String responseTime = DateUtils.formatNow("HH:mm:ss");
          // Keyed by the presenter's mobile number and a freshly built stream name rather than by
          // fields of this callback.
          AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", VerifyOtpPresenter.getMobileNumber(this.presenter), "cm/update/user/profile", new Gson().toJson(this.profileRequest), this.userIdentifier, String.valueOf(response.code()), (String)response.body(), responseTime), AppUtils.buildLogStreamName());
          ProgressLoader.getInstance().hide();
          AppUtils.logMessage("VerifyOtpImpl", "update dfc HealthIdNumber Resp: " + (String)response.body());
          if (response.isSuccessful() && response.body() != null) {
             try {
                JSONObject json = new JSONObject((String)response.body());
                if (json.has("msg")) {
                   // The comparison ignores case but needs this exact wording. Any other text skips
                   // storing the name and id.
                   if (json.getString("msg").equalsIgnoreCase("Profile updated successfully")) {
                      // Runs of whitespace collapse, e.g. "A", "", "B" gives "A  B", which becomes "A
                      // B".
                      String fullName = (this.profileRequest.getFirstName() + " " + this.profileRequest.getMiddlename() + " " + this.profileRequest.getLastName()).replaceAll("\\s+", " ").trim();
                      // Stored for display elsewhere in the app.
                      DriefCaseApplication.setMemberFullName(fullName);
                      // The user id sent in the request becomes the tracking id, which
                      // updateProfileFromResponse uses as its fallback next time.
                      DriefCaseApplication.setTrackingId(this.profileRequest.getUserId());
                      VerifyOtpPresenter.startOpenAppAfterDelay(this.presenter);
                   } else {
                      VerifyOtpPresenter.startOpenAppAfterDelay(this.presenter);
                   }
                } else {
                   VerifyOtpPresenter.startOpenAppAfterDelay(this.presenter);
                }
             } catch (Exception e) {
                AppUtils.logMessage("VerifyOtpImpl", "Error: " + e.getMessage());
                // A body that is not JSON is logged and the app still opens.
                VerifyOtpPresenter.startOpenAppAfterDelay(this.presenter);
             }
          } else {
             // Non-2xx or an empty body also opens the app.
             VerifyOtpPresenter.startOpenAppAfterDelay(this.presenter);
          }

       }
    }
}

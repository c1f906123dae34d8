/*
 * Drives the screen where the user picks an ABHA address, fills in any missing profile details,
 * and then has the address created, assigned to the account and written into the profile. onCreate
 * reads the flow flags and details from the Intent, starts a mobile-number login and a suggestion
 * fetch, and wires the text watchers, buttons and spinners. Most requests first get a token
 * through AuthTokenManager and then enqueue a Retrofit call whose callback starts the next step.
 * Proceed sends either the mobile route (createAbhaAddress) or the Aadhaar/ABHA-number route
 * (createAadhaarAbhaAddress); on success both request a long-term token and call
 * assignHealthIdToUser, whose callback runs updateUserProfile, and the profile reply ends in
 * goToAppNavigation. Fields such as txnId, gender, pinCode, stateCode and districtCode are written
 * by watchers and callbacks and read later when requests are built, and the static nested
 * callbacks reach them through package-private accessors.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.AddHealthIdRequest;
import apps.driefcase.com.model.AutoLinkCareContextRequest;
import apps.driefcase.com.model.CheckHealthIdExists;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.CreateAadhaarAbhaAddressRequest;
import apps.driefcase.com.model.CreateAbhaUsingAbhaNumber;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GenerateTokenRequest;
import apps.driefcase.com.model.GetAadhaarAbhaSuggestion;
import apps.driefcase.com.model.GetAbhaAddressSuggestionRequest;
import apps.driefcase.com.model.GetAbhaNumberAbhaSuggestion;
import apps.driefcase.com.model.GetPinCodeDetailsRequest;
import apps.driefcase.com.model.LockerApproveReponse;
import apps.driefcase.com.model.LoginUserRequestModel;
import apps.driefcase.com.model.NameCodeWrapper;
import apps.driefcase.com.model.PhrDetails;
import apps.driefcase.com.model.RegisterMobileCreatePHRAddressRequest;
import apps.driefcase.com.model.StateDistrictResponse;
import apps.driefcase.com.model.UpdateHealthIdNumberRequest;
import apps.driefcase.com.model.UpdateProfileRequestModel;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AbhaAddressApiFactory;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthCallback;
import unnamed.AuthTokenManager;
import unnamed.BirthDatePicker;
import unnamed.CmApiFactory;
import unnamed.DateUtils;
import com.facebook.appevents.AppEventsLogger;
import unnamed.HealthApi;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.NameCodeAdapter;
import unnamed.NetworkUtils;
import unnamed.RsaUtility;
import unnamed.ToastHelper;

/**
 * CreateAbhaActivity - Activity for creating an ABHA (Ayushman Bharat Health Account) address.
 *
 * <p>Key functionality includes:
 * - ABHA address suggestion and availability check
 * - Completion of missing profile details
 * - Integration with ABDM (Ayushman Bharat Digital Mission) services
 * - Family member handling (when updateFamilyMember = true)
 * - Locker setup and care context linking
 */
public class CreateAbhaActivity extends AppBaseAppCompatActivity {

    /**
     * Set to this activity in onCreate before any request starts. Toasts, loaders and string
     * lookups go through it, and the static nested callbacks reach it either directly as
     * activity.context or through getActivityContext, so every reply path depends on it being set.
     */
    private Context context;

    private EditText abhaAddressInput;
    private Button proceedButton;
    private Button laterButton;
    private ImageView greenTick;
    private ImageView redCross;
    private RelativeLayout createAbhaLayout;
    private TextView suggestionsTitle;
    private TextView suggestionValue1;
    private TextView suggestionValue2;
    private TextView suggestionValue3;
    private TextView suggestionValue4;
    private TextView suggestionValue5;
    private TextView suggestionValue6;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private Spinner genderSpinner;
    private TextView dobValue;
    private EditText addressInput;
    private EditText pinCodeInput;
    private Button createHealthIdButton;

    /**
     * Set to true only by the six suggestion click handlers and never cleared here. Proceed
     * accepts the typed address when this is true even if the green tick is hidden, as long as the
     * length checks in the click handler also pass.
     */
    private boolean suggestionSelected = false;
    /**
     * Expected as year-month-day joined by dashes. onCreate and the date picker split it into
     * yearOfBirth, monthOfBirth and dayOfBirth, which the create and suggestion requests send. The
     * profile update sends the whole string.
     */
    private String dateOfBirth = "";
    /**
     * Read from the Intent. Together with kycVerification and aadhaarFlow, it sends Proceed to
     * createAadhaarAbhaAddress. While it is true, the Later button stays hidden after an address
     * is accepted.
     */
    private boolean linkAbhaToAbhaNumber = false;
    private boolean createAbhaNumberUsingAadhaar;
    /**
     * Read from the Intent. createAadhaarAbhaAddress adds a "Bearer " prefix when the value lacks
     * one and then sends it with the Aadhaar link request.
     */
    private String otpToken = "";
    private String yearOfBirth = "";
    private boolean updateFamilyMember = false;
    private String memberId = "";
    /**
     * Starts as the app's user id. It becomes memberId when the Intent carries one, and it is
     * filled from the login reply's UserId when it is still empty. The profile update, the
     * long-term token request and the main-account check in the profile reply all read it.
     */
    private String userId = DriefCaseApplication.getAppUserId();
    private String healthIdNumber = "";

    private String firstName = "";
    private String middleName = "";
    private String lastName = "";
    private String stateCode = "";
    private String districtCode = "";
    private String sessionId = "";
    private boolean createAbhaAddressAfterLogin = false;
    /**
     * Set when the existence check fails or gets a non-2xx reply, and when the mobile-route
     * creation gets a non-2xx reply. goToAppNavigation passes it on to the application before the
     * screen closes.
     */
    private boolean abdmDown;
    private int countdownSeconds = 30;      // seconds to wait before the proceed button can be used again
    /**
     * Elapsed-realtime milliseconds of the last Proceed click that got past the countdown window.
     * It starts at 0 and is written only for accepted clicks.
     */
    private long lastClickTime = 0;
    private boolean kycVerification = false;
    private String pinCode;
    private String mobileNumber = DriefCaseApplication.getMobileNumber();

    /**
     * Counts how often the existence check has been retried after a "no response" error. Two
     * retries are allowed. Any other positive-code error sets it back to 0.
     */
    private int retryCount = 0;
    private String address = "";
    /**
     * Set from sessionId when suggestions are fetched and then replaced by the txnId in the
     * suggestion reply. The Aadhaar and ABHA-number create requests send this value, while the
     * mobile route sends sessionId directly.
     */
    private String txnId = "";
    /**
     * The six suggestion fields hold the last values placed in the suggestion slots.
     * abhaCheckRunnable treats typed text equal to any of them as available without asking the
     * server. Only text of 8 to 18 characters reaches that comparison, so an unfilled slot can
     * never match.
     */
    private String suggestion1 = "";
    private String suggestion2 = "";
    private String suggestion3 = "";
    private String suggestion4 = "";
    private String suggestion5 = "";
    private String suggestion6 = "";
    private String dayOfBirth = "";
    private String monthOfBirth = "";

    private String stateName = "";
    private String districtName = "";
    private boolean abhaNumberRegistration = false;
    private boolean abhaNumberLogin = false;
    /**
     * Holds NameCodeWrapper entries, with the "select state" placeholder (code "0") at index 0.
     * The state spinner's positions index straight into it, so its order must match the adapter
     * built from it.
     */
    ArrayList stateList = new ArrayList();
    /**
     * Rebuilt with a code "0" placeholder first each time a state is chosen or a district reply
     * arrives, and then bound through a new adapter. The district listener reads it by spinner
     * position.
     */
    ArrayList districtList = new ArrayList();
    private String gender;
    /**
     * Set in onCreate, and only for ABHA-number registration or login, when gender, pin code,
     * state name, district name, address or a three-part date of birth is missing. When true, the
     * details form is shown instead of the address form.
     */
    private boolean missingProfileDetails = false;
    private final int initialCounter = 0;   // initial counter for timer
    private ScrollView provideDetailsLayout;
    /**
     * The countdown thread started by the last accepted Proceed click. resetCreateButton
     * interrupts it, which ends the countdown early and re-enables the button.
     */
    private Thread loadingThread;

    private FirebaseAnalytics firebaseAnalytics;
    private CleverTapAPI cleverTapInstance;

    private Spinner stateSpinner;
    private Spinner districtSpinner;
    private LinearLayout stateLayout;
    private LinearLayout districtLayout;
    /**
     * Set back to true on every pin-code edit. It is cleared only when the pin-code lookup returns
     * codes other than "0". While it is true, the submit check insists on a state or district
     * code.
     */
    private boolean stateDistrictRequired = true;
    /**
     * When not empty, this is used first for the log stream name. healthIdNumberForCorrelation is
     * used only when this is empty, and the mobile number is used when both are empty.
     */
    private String lastFiveAadhaarDigits = "";
    private String healthIdNumberForCorrelation = "";

    /**
     * Read from the Intent. It sends the suggestion fetch to the Aadhaar request and sends Proceed
     * to createAadhaarAbhaAddress.
     */
    private boolean aadhaarFlow = false;

    private TextView pleaseWaitText;
    private ProgressBar progressBar;
    /**
     * Shown or hidden by PinCodeDetailsCallback, which checks it for null before each use.
     */
    LinearLayout containerLayout;

    /**
     * Created on the first qualifying edit. It is set to null once an address is accepted, or when
     * Proceed or Later is pressed, so no pending check can run afterwards. The next qualifying
     * edit creates a new one.
     */
    private Handler handler;
    /**
     * Decides whether the typed address is available. A match with a shown suggestion is accepted
     * locally; anything else is sent to the server through checkHealthIdExists. The text watcher
     * posts it with a two-second delay.
     */
    Runnable abhaCheckRunnable = new Runnable() {

        @Override
        public void run() {
            // Removes the other pending posts of this runnable, so a burst of qualifying edits
            // produces a single check. That check uses the text as it stands when the earliest
            // post fires.
            handler.removeCallbacks(abhaCheckRunnable);

            // Only texts of 8 to 18 trimmed characters are checked; outside that range the
            // runnable does nothing. For example, "abcd1234" (8 characters) is checked and
            // "abcd123" (7 characters) is not.
            if (abhaAddressInput.getText().toString().trim().length() > 7 && abhaAddressInput.getText().toString().trim().length() < 19) {

                // A shown suggestion came from the server, so it is marked available with no
                // existence request.
                if (abhaAddressInput.getText().toString().trim().equals(suggestion1) || abhaAddressInput.getText().toString().trim().equals(suggestion2) || abhaAddressInput.getText().toString().trim().equals(suggestion3) ||
                        abhaAddressInput.getText().toString().trim().equals(suggestion4) || abhaAddressInput.getText().toString().trim().equals(suggestion5)|| abhaAddressInput.getText().toString().trim().equals(suggestion6)) {
                    redCross.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    greenTick.setVisibility(View.VISIBLE);
                    proceedButton.setVisibility(View.VISIBLE);
                    // The Later button is offered only outside the link-to-ABHA-number and
                    // create-after-login flows.
                    if (!linkAbhaToAbhaNumber && !createAbhaAddressAfterLogin) {
                        laterButton.setVisibility(View.VISIBLE);
                    }
                    // Once an address is accepted, the handler is dropped so that no queued check
                    // can turn the tick back into a cross.
                    if (handler != null) {
                        handler.removeCallbacks(abhaCheckRunnable);
                        handler = null;
                    }
                } else {
                    // A fresh token is fetched first. The text is read again inside the callback,
                    // so edits made while the token was being fetched are what the server checks.
                    new AuthTokenManager(CreateAbhaActivity.this, new AuthCallback() {
                        @Override
                        public void onTokenReceived(String token, int errorCode, String errorMessage) {
                            checkHealthIdExists(abhaAddressInput.getText().toString().trim(),  token);
                        }
                    }).refreshToken();

                }
            }
        }
    };

    /**
     * Picks one of three analytics event pairs. Linking to an ABHA number without Aadhaar creation
     * comes first, then Aadhaar creation, and otherwise the sign-up event. When both flags are
     * true, the Aadhaar event is chosen because the first branch excludes it.
     */
    private void logSuggestionSelected() {
        if (linkAbhaToAbhaNumber && !createAbhaNumberUsingAadhaar) {
            Bundle bundle = new Bundle();
            firebaseAnalytics.logEvent("proceed_abha_num_abha_add_sugge_selected", bundle);
            cleverTapInstance.pushEvent("Proceed with ABHA Number ABHA Address Suggestion Selected");
        } else if (createAbhaNumberUsingAadhaar) {
            Bundle bundle = new Bundle();
            firebaseAnalytics.logEvent("create_using_adhr_abha_add_sugg_selected", bundle);
            cleverTapInstance.pushEvent("Create Using Aadhaar ABHA Address Suggestion Selected");
        } else {
            Bundle bundle = new Bundle();
            firebaseAnalytics.logEvent("lv2_signup_noabha_nodfc_suggestion_click", bundle);
            cleverTapInstance.pushEvent("LV2 SignUp No ABHA No DFC - Suggestion Clicked");
        }
    }

    /**
     * Shows the loader, logs the request, and hands it to sendHealthIdNumberUpdate once a token
     * arrives. AssignHealthIdCallback starts it when the activity holds a non-empty ABHA number.
     */
    private void updateHealthIdNumber(final UpdateHealthIdNumberRequest updateHealthIdNumberRequest) {

        LoaderManager.getInstance(context).show();

        Gson jsonObjectMapper = new Gson();
        AppUtils.logMessage("VerifyOtpImpl", "updateHealthIdNumber Req: "+ jsonObjectMapper.toJson(updateHealthIdNumberRequest));

        AuthTokenManager authTokenManager = new AuthTokenManager(context, new AuthCallback() {
            @Override
            public void onTokenReceived(String token, int errorCode, String errorMessage) {
                sendHealthIdNumberUpdate(updateHealthIdNumberRequest, token, errorCode, errorMessage);

            }
        });
        authTokenManager.refreshToken();
    }

    /**
     * Builds the profile update from the fields filled by the Intent and the details form, then
     * sends it once a token arrives. Its reply, whether success or failure, ends in
     * goToAppNavigation. An exception while the request is being built is only logged, which
     * leaves the user on this screen.
     */
    private void updateUserProfile() {

        try {

            final UpdateProfileRequestModel updateProfileRequestModel = new UpdateProfileRequestModel();
            // Family-member flows update the member's profile; all other flows update the
            // signed-in user's profile.
            if (updateFamilyMember) {
                updateProfileRequestModel.setUserId(memberId);
            } else {
                updateProfileRequestModel.setUserId(userId);
            }
            updateProfileRequestModel.setFirstName(firstName);
            updateProfileRequestModel.setMiddlename(middleName);
            updateProfileRequestModel.setLastName(lastName);
            updateProfileRequestModel.setDob(dateOfBirth);
            updateProfileRequestModel.setGender(gender);
            // A null pin code and an empty one are both sent as null, so the server never receives
            // an empty pin string from here.
            if (pinCode != null) {
                if (!pinCode.isEmpty()) {
                    updateProfileRequestModel.setPincode(pinCode);
                } else {
                    updateProfileRequestModel.setPincode(null);
                }
            } else {
                updateProfileRequestModel.setPincode(null);
            }
            updateProfileRequestModel.setAddress(address);


            // The ABHA number is added to the profile only on the KYC flow.
            if (kycVerification) {// update health id number via kyc verification flow
                updateProfileRequestModel.setHealthIdNumber(healthIdNumber);
            }

            // A null or empty mobile number falls back to the one held by the app. The field
            // itself is updated, so later requests in this activity also use the fallback.
            if (mobileNumber != null) {
                if (mobileNumber.isEmpty()) {
                    mobileNumber = DriefCaseApplication.getMobileNumber();
                }
            } else {
                mobileNumber = DriefCaseApplication.getMobileNumber();
            }
            updateProfileRequestModel.setMobileNumber(mobileNumber);

            // The FCM token is attached only when the app holds a non-empty one. The device-token
            // flag is set before the request is sent, whatever the request's outcome.
            if (DriefCaseApplication.getFcmToken() !=null && !DriefCaseApplication.getFcmToken().isEmpty()) {
                updateProfileRequestModel.setFcmToken(DriefCaseApplication.getFcmToken());
                updateProfileRequestModel.setFcmTokenGeneratedVia("Android");
                DriefCaseApplication.setDeviceTokenUpdated(true);
            }
            AppUtils.logMessage("CreateAbhaActivity", "Update profile request: " + new Gson().toJson(updateProfileRequestModel));

            // The request is sent inside the token callback; runUpdateProfile passes it to
            // sendUpdateProfileRequest.
            new AuthTokenManager(CreateAbhaActivity.this, new AuthCallback() {
                @Override
                public void onTokenReceived(String token, int errorCode, String errorMessage) {
                    runUpdateProfile(updateProfileRequestModel, token, errorCode, errorMessage);
                }
            }).refreshToken();


        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }


    /**
     * Sends the profile update. The log stream name defaults to the mobile number plus "_" and the
     * day and month from formatNow("ddMM"). It is replaced by the Aadhaar digits or the health id
     * number when either is set, in that order; for example, Aadhaar digits "12345" give "12345_"
     * followed by ddMM. Both reply paths hide the loader and call goToAppNavigation.
     */
    private void sendUpdateProfileRequest(String token, final UpdateProfileRequestModel updateProfileRequestModel) {
        LoaderManager.getInstance(context).show();

        final String mobile = mobileNumber;
        String logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
        final String timeStampBeforeHit = DateUtils.formatNow("HH:mm:ss");

        if (!lastFiveAadhaarDigits.isEmpty()) {
            // If Aadhaar flow, use last few digits of Aadhaar
            logStreamName = lastFiveAadhaarDigits + "_" + DateUtils.formatNow("ddMM");
        } else if (!healthIdNumberForCorrelation.isEmpty()) {
            // If healthIdNumberForCorrelation is available, use it
            logStreamName = healthIdNumberForCorrelation + "_" + DateUtils.formatNow("ddMM");
        }

        final String logStreamNameFinal = logStreamName;

        CmApiFactory.getClient("https://cm.health-records.example/").getApi("").updateUserProfile(token, logStreamNameFinal, updateProfileRequestModel).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // Only timeouts write a log line here. Every failure then hides the loader, shows
                // the toast and leaves for the app.
                if (throwable instanceof SocketTimeoutException) {
                    String log = AppConstants.buildLogLine("Timeout", mobile, "cm/update/user/profile", new Gson().toJson(updateProfileRequestModel), timeStampBeforeHit, "", "", "");
                    AppUtils.logIfEnabled(log, logStreamNameFinal);
                }
                LoaderManager.getInstance(context).hide();
                // The pin code is stored in the app even when the update failed, unless it is null
                // or the literal text "null".
                if (updateProfileRequestModel.getPincode() != null) {
                    if (!updateProfileRequestModel.getPincode().equalsIgnoreCase("null")) {
                        DriefCaseApplication.setMainUserPin(updateProfileRequestModel.getPincode());
                    }
                }
                // The address already exists at this point, so a failed profile update still lets
                // the user into the app, with a toast saying the profile was not updated.
                ToastHelper.getInstance().show((Activity) context, "ABHA address created but unable to update the profile.");
                goToAppNavigation();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String timeStampAfterHit = DateUtils.formatNow("HH:mm:ss");
                String log = AppConstants.buildLogLine("Success", mobile, "cm/update/user/profile", new Gson().toJson(updateProfileRequestModel), timeStampBeforeHit, String.valueOf(response.code()), response.body(), timeStampAfterHit);
                AppUtils.logIfEnabled(log, logStreamNameFinal);
                LoaderManager.getInstance(context).hide();
                AppUtils.logMessage("CreateAbhaActivity", "updateUserProfile Resp Code: " + response.code());
                AppUtils.logMessage("CreateAbhaActivity", "updateUserProfile Resp: " + response.body());
                // Only a successful reply with a body is inspected. Only the message "Profile
                // updated successfully" (in any case) stores the pin code and runs the follow-ups.
                // Every path, including parse errors and non-2xx replies, then reaches
                // goToAppNavigation.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.has("msg")) {
                                if (jsonObject.getString("msg").equalsIgnoreCase("Profile updated successfully")) {

                                    if (updateProfileRequestModel.getPincode() != null) {
                                        if (!updateProfileRequestModel.getPincode().equalsIgnoreCase("null")) {
                                            DriefCaseApplication.setMainUserPin(updateProfileRequestModel.getPincode());
                                        }
                                    }
                                    // userId still equals the app's user id only when no member id
                                    // replaced it in onCreate. So the completion analytics and the
                                    // mail id are kept only for the main account.
                                    if (userId.equals(DriefCaseApplication.getAppUserId())) {
                                        // The completed-registration events are skipped on the
                                        // create-after-login flow.
                                        if (!createAbhaAddressAfterLogin) {
                                            Bundle bundle = new Bundle();
                                            firebaseAnalytics.logEvent("lv2_signup_noabha_nodfc_account_created", bundle);
                                            cleverTapInstance.pushEvent("LV2 SignUp No ABHA No DFC - Account Created");
                                            HashMap<String, Object> mapAdData = new HashMap<String, Object>();
                                            // A failure inside the Facebook logger is caught here,
                                            // so it cannot skip the mail-id step that follows.
                                            try {
                                                AppEventsLogger.newLogger(CreateAbhaActivity.this).logEvent("fb_mobile_complete_registration");
                                            } catch (Exception e) {
                                                AppUtils.logMessage(getClass().getSimpleName(), "FB AppEventsLogger: EVENT_NAME_COMPLETED_REGISTRATION error:" + e.getMessage());
                                            }
                                        }
                                        // The mail id is stored only when the key is present, its
                                        // value is non-empty, and it is not the text "null".
                                        if (jsonObject.has("dfcEmail")) {
                                            if (!jsonObject.getString("dfcEmail").isEmpty()) {
                                                if (!jsonObject.getString("dfcEmail").equalsIgnoreCase("null")) {
                                                    DriefCaseApplication.savePrefPair(AppConstants.dfcMailIdKey, jsonObject.getString("dfcEmail"));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                        }
                    }
                }
                goToAppNavigation();
            }
        });

    }



    /**
     * Records the new address against the account. When offline it does nothing: no toast, and the
     * loader is not shown. The parameter is the full address and shadows the field of the same
     * name, which holds the ABHA number; the request sends both.
     */
    private void assignHealthIdToUser(String healthIdNumber) {

        if (NetworkUtils.isConnected()) {

            try {
                LoaderManager.getInstance(context).show();

                AddHealthIdRequest addHealthIdRequest = new AddHealthIdRequest();

                addHealthIdRequest.setRequestId("");
                // The request uses the user's own account unless the flow is family member or KYC,
                // in which case it uses memberId.
                if (!updateFamilyMember
                        && !kycVerification) {
                    addHealthIdRequest.setUserId(userId);
                } else {
                    addHealthIdRequest.setUserId(memberId);
                }
                addHealthIdRequest.setHealthIdCreatedVia("Android");
                addHealthIdRequest.setHealthIdCreated(true);
                addHealthIdRequest.setHealthId(healthIdNumber);    //username@abdm
                addHealthIdRequest.setHealthIdNumber(this.healthIdNumber);
                // The created-via flags for the ABHA number are set only when the activity holds a
                // non-empty one. The created flag follows the app's migrated state rather than a
                // value from this screen.
                if (this.healthIdNumber != null) {
                    if (!this.healthIdNumber.isEmpty()) {
                        addHealthIdRequest.setHealthIDNumberCreatedVia("Android");
                        addHealthIdRequest.setHealthIDNumberCreated(DriefCaseApplication.isMigrated());
                    }
                }

                Gson jsonObjectMapper = new Gson();

                AppUtils.logMessage("CreateAbhaActivity", "assignHealthIdToUser Req: "+ jsonObjectMapper.toJson(addHealthIdRequest));
                final String mobile = mobileNumber;
                // The default log stream name comes from AppUtils and is overridden by the Aadhaar
                // digits or the health id number, following the same rule as the other requests.
                String logStreamName = AppUtils.buildLogStreamName();
                if (!lastFiveAadhaarDigits.isEmpty()) {
                    // If Aadhaar flow, use last few digits of Aadhaar
                    logStreamName = lastFiveAadhaarDigits + "_" + DateUtils.formatNow("ddMM");
                } else if (!healthIdNumberForCorrelation.isEmpty()) {
                    // If healthIdNumberForCorrelation is available, use it
                    logStreamName = healthIdNumberForCorrelation + "_" + DateUtils.formatNow("ddMM");
                }
                final String logStreamNameFinal = logStreamName;
                final String timeStampBeforeHit = DateUtils.formatNow("HH:mm:ss");

                // The same log stream name is passed twice: once as the request's correlation id
                // and once for the callback's log lines. AssignHealthIdCallback then runs the
                // profile update whatever the reply.
                AuthTokenManager authTokenManager = new AuthTokenManager(context, new AuthCallback() {
                    @Override
                    public void onTokenReceived(String token, int errorCode, String errorMessage) {
                        sendAddHealthIdRequest(addHealthIdRequest, logStreamNameFinal, mobile, timeStampBeforeHit, logStreamNameFinal, healthIdNumber, token, errorCode, errorMessage);

                    }
                });
                authTokenManager.refreshToken();

            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        }

    }

    /**
     * Asks the server for the state and district of a six-digit pin code. PinCodeDetailsCallback
     * either fills the state and district fields or opens the manual pickers. It is called from
     * the pin-code watcher once the field holds exactly six characters.
     */
    private void fetchPinCodeDetails(String pinCode) {
        LoaderManager.getInstance(context).show();

        GetPinCodeDetailsRequest getPinCodeDetailsRequest = new GetPinCodeDetailsRequest();
        getPinCodeDetailsRequest.setPinCode(pinCode);

        String logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
        final String timeStampBeforeHit = DateUtils.formatNow("HH:mm:ss");

        if (!lastFiveAadhaarDigits.isEmpty()) { // Aadhaar flow
            logStreamName = lastFiveAadhaarDigits + "_" + DateUtils.formatNow("ddMM");
        } else if (!healthIdNumberForCorrelation.isEmpty()) { // health ID number flow
            logStreamName = healthIdNumberForCorrelation + "_" + DateUtils.formatNow("ddMM");
        }

        final String mobile = mobileNumber;
        final String logStreamNameFinal = logStreamName;
        AuthTokenManager authTokenManager = new AuthTokenManager(context, new AuthCallback() {
            @Override
            public void onTokenReceived(String token, int errorCode, String errorMessage) {
                sendPinCodeDetailsRequest(logStreamNameFinal, getPinCodeDetailsRequest, mobile, timeStampBeforeHit, pinCode, token, errorCode, errorMessage);

            }
        });
        authTokenManager.refreshToken();

    }



    /**
     * Mobile-route creation: it builds the profile details and sends them with the given
     * transaction id. On success it requests a long-term token, assigns the address to the account
     * and caches the returned token. On a non-2xx reply it marks the service as down and still
     * updates the profile, so the user reaches the app.
     */
    private void createAbhaAddress(final String token, final String txnId) {

        // The address that is sent, assigned and cached is the typed text plus "@abdm",
        // lower-cased. For example, "Abcd.1990" becomes "abcd.1990@abdm".
        final String abhaAddress = (abhaAddressInput.getText().toString().trim()+"@abdm").toLowerCase();

        PhrDetails phrDetails = new PhrDetails();
        phrDetails.setAbhaAddress(abhaAddress);
        phrDetails.setAddress(address);
        phrDetails.setMobile(mobileNumber);

        phrDetails.setFirstName(firstName);
        phrDetails.setMiddleName(middleName);
        phrDetails.setLastName(lastName);
        phrDetails.setYearOfBirth(yearOfBirth);
        phrDetails.setDayOfBirth(dayOfBirth);
        phrDetails.setMonthOfBirth(monthOfBirth);
        // Male/Female/Transgender are sent as M/F/T
        if (gender.equalsIgnoreCase("Male")) {
            gender = "M";
        } else if (gender.equalsIgnoreCase("Female")) {
            gender = "F";
        } else if (gender.equalsIgnoreCase("Transgender")) {
            gender = "T";
        }
        // The field now holds the letter, so later steps that read gender see M, F or T. Values
        // other than the three full words pass through unchanged.
        phrDetails.setGender(gender);
        phrDetails.setStateCode(stateCode);
        phrDetails.setDistrictCode(districtCode);
        // A non-empty pin is sent as a number and an empty one as 0. A null pin leaves the field
        // unset.
        if (pinCode != null) {
            if (!pinCode.isEmpty()) {
                phrDetails.setPinCode(Integer.parseInt(pinCode));
            } else
                phrDetails.setPinCode(0);
        }
        phrDetails.setStateName(stateName);
        phrDetails.setDistrictName(districtName);

        final RegisterMobileCreatePHRAddressRequest registerMobileCreatePHRAddressRequest = new RegisterMobileCreatePHRAddressRequest();

        registerMobileCreatePHRAddressRequest.setTxnId(txnId);
        registerMobileCreatePHRAddressRequest.setPhrDetails(phrDetails);

        Gson jsonObjectMapper = new Gson();

        AppUtils.logMessage("CreateAbhaActivity", "createAbhaAddress Req: "+ jsonObjectMapper.toJson(registerMobileCreatePHRAddressRequest));
        final String mobile = mobileNumber;
        // Unlike most requests here, this log stream name always uses the mobile number, even on
        // the Aadhaar or health-id flows.
        final String logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
        final String timeStampBeforeHit = DateUtils.formatNow("HH:mm:ss");

        Call<String> callCreatePHR = CmApiFactory.getClient("https://cm.health-records.example/").getApi("").createPhrAddressFromMobile(token, logStreamName, registerMobileCreatePHRAddressRequest);
        try {
            callCreatePHR.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable throwable) {
                    if (throwable instanceof SocketTimeoutException) {
                        String log = AppConstants.buildLogLine("Timeout", mobile, "cm/v3/register/mobile/createABHA", new Gson().toJson(registerMobileCreatePHRAddressRequest), timeStampBeforeHit, "", "", "");
                        AppUtils.logIfEnabled(log, logStreamName);
                    }
                    LoaderManager.getInstance(context).hide();
                    ToastHelper.getInstance().show((Activity) context, context.getString(R.string.unable_to_get_the_data_from_server));
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String tokenValue = "";
                    String timeStampAfterHit = DateUtils.formatNow("HH:mm:ss");
                    String log = AppConstants.buildLogLine("Success", mobile, "cm/v3/register/mobile/createABHA", new Gson().toJson(registerMobileCreatePHRAddressRequest), timeStampBeforeHit, String.valueOf(response.code()), response.body(), timeStampAfterHit);
                    AppUtils.logIfEnabled(log, logStreamName);
                    LoaderManager.getInstance(context).hide();
                    AppUtils.logMessage("CreateAbhaActivity", "createAbhaAddress Resp Code: " + response.code());
                    AppUtils.logMessage("CreateAbhaActivity", "createAbhaAddress Resp: " + response.body());
                    // A 2xx reply can still carry a positive error code in its body. In that case
                    // the server message is shown and the user stays on this screen, free to press
                    // Proceed again once the countdown allows.
                    if (response.isSuccessful()) {
                        ErrorModel errorModel = new ErrorModel();
                        Gson gsonObjectMapper = new Gson();
                        errorModel = gsonObjectMapper.fromJson(response.body(), ErrorModel.class);
                        if (errorModel.getErrorCode() > 0) {
                            ToastHelper.getInstance().show((Activity) CreateAbhaActivity.this, errorModel.getErrorMessage());
                        } else {
                            try {
                                // The session token is read from responseData.tokens.token and its
                                // "Bearer " prefix is removed. A parse error leaves it empty, but
                                // the flow still goes on to assignment.
                                JSONObject jsonObj = new JSONObject(errorModel.getResponseData());
                                if (jsonObj.has("tokens")) {
                                    JSONObject tokenObj = jsonObj.getJSONObject("tokens");
                                    tokenValue = tokenObj.getString("token");
                                }
                                if (tokenValue.contains("Bearer ")) {
                                    tokenValue = tokenValue.replace("Bearer ", "");
                                }
                            } catch (Exception e) {
                                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                            }

                            final String accessToken = tokenValue;
                            // The long-term token request and the assignment run side by side.
                            // Only the assignment leads on to the profile update and navigation.
                            new AuthTokenManager(context, new AuthCallback() {
                                @Override
                                public void onTokenReceived(String token, int errorCode, String errorMessage) {
                                    generateLongTermTokenAsync(abhaAddress, accessToken, token, userId);
                                }
                            }).refreshToken();
                            assignHealthIdToUser(abhaAddress);

                            // A non-empty token is cached in the app's pending-request map under
                            // the full address, stamped with dd-MM-yyyy HH:mm. A second entry for
                            // the same address replaces the first.
                            if (tokenValue != null && !tokenValue.isEmpty()) {
                                String currentDate = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                                Hashtable loginStatusHashtable = DriefCaseApplication.getPendingRequestMap();
                                CheckUserLoginStatusResponse tokenEntry = new CheckUserLoginStatusResponse();
                                tokenEntry.setAccessTokenDtm(currentDate);
                                tokenEntry.setAccessToken(tokenValue);
                                loginStatusHashtable.put(abhaAddress, tokenEntry);
                            }
                        }
                    } else {
                        // On a non-2xx reply the service is treated as down, but the profile is
                        // still updated, and that reply ends in navigation.
                        AppUtils.logMessage("CreateAbhaActivity", "ABDM is down to register");
                        abdmDown = true;
                        updateUserProfile();
                    }
                }
            });
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }

    }


    /**
     * Fetches address suggestions for the current flow and shows them through showSuggestions.
     * onCreate calls it once, through loadAbhaSuggestions, with the names from the Intent, before
     * any details form is submitted.
     */
    private void fetchAbhaSuggestions(final String token, String firstName, String lastName) {

        try {
            LoaderManager.getInstance(context).show();

            // txnId starts as the session id; a txnId in the reply replaces it.
            txnId = sessionId;
            final String mobile = mobileNumber;
            String logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
            final String timeStampBeforeHit = DateUtils.formatNow("HH:mm:ss");
            if (!lastFiveAadhaarDigits.isEmpty()) {
                // If Aadhaar flow, use last few digits of Aadhaar
                logStreamName = lastFiveAadhaarDigits + "_" + DateUtils.formatNow("ddMM");
            } else if (!healthIdNumberForCorrelation.isEmpty()) {
                // If healthIdNumberForCorrelation is available, use it
                logStreamName = healthIdNumberForCorrelation + "_" + DateUtils.formatNow("ddMM");
            }
            final String logStreamNameFinal = logStreamName;

            Call<String> callFetchAbhaAddressSuggestions;

            // The condition reads ((not linking and not KYC) or ABHA-number registration or login)
            // and not the Aadhaar flow; when it holds, a name and birth-date request is sent.
            // Within that branch, ABHA-number registration or login picks the ABHA-number variant.
            // Every other case, for example linkAbhaToAbhaNumber true or aadhaarFlow true, sends
            // the Aadhaar request carrying only the transaction id.
            if ((!linkAbhaToAbhaNumber && !kycVerification || abhaNumberRegistration || abhaNumberLogin) && !aadhaarFlow) {
                if (!abhaNumberRegistration && !abhaNumberLogin) {
                    GetAbhaAddressSuggestionRequest getAbhaAddressSuggestionRequest = new GetAbhaAddressSuggestionRequest();
                    getAbhaAddressSuggestionRequest.setTxnId(sessionId);
                    getAbhaAddressSuggestionRequest.setFirstName(firstName);
                    getAbhaAddressSuggestionRequest.setLastName(lastName);
                    getAbhaAddressSuggestionRequest.setDayOfBirth(dayOfBirth);
                    getAbhaAddressSuggestionRequest.setMonthOfBirth(monthOfBirth);
                    getAbhaAddressSuggestionRequest.setYearOfBirth(yearOfBirth);
                    AppUtils.logMessage("CreateAbhaActivity", "getAbhaAddressSuggestions req: " + new Gson().toJson(getAbhaAddressSuggestionRequest));
                    callFetchAbhaAddressSuggestions = CmApiFactory.getClient("https://cm.health-records.example/").getApi("").getAbhaAddressSuggestion(token, logStreamNameFinal, getAbhaAddressSuggestionRequest);
                } else { // Abha number user's create abha address flow
                    GetAbhaNumberAbhaSuggestion getAbhaNumberAbhaSuggestion = new GetAbhaNumberAbhaSuggestion();
                    getAbhaNumberAbhaSuggestion.setFirstName(firstName);
                    getAbhaNumberAbhaSuggestion.setLastName(lastName);
                    getAbhaNumberAbhaSuggestion.setDayOfBirth(dayOfBirth);
                    getAbhaNumberAbhaSuggestion.setMonthOfBirth(monthOfBirth);
                    getAbhaNumberAbhaSuggestion.setYearOfBirth(yearOfBirth);
                    getAbhaNumberAbhaSuggestion.setTxnId(txnId);
                    callFetchAbhaAddressSuggestions = CmApiFactory.getClient("").getApi("").getAbhaNumberSuggestion(token, logStreamNameFinal, getAbhaNumberAbhaSuggestion);
                }
            } else {
                GetAadhaarAbhaSuggestion getAadhaarAbhaSuggestion = new GetAadhaarAbhaSuggestion();
                getAadhaarAbhaSuggestion.setTxnId(sessionId);
                AppUtils.logMessage("CreateAbhaActivity", "getAbhaSuggestions req: " + new Gson().toJson(getAadhaarAbhaSuggestion));
                callFetchAbhaAddressSuggestions = CmApiFactory.getClient("https://cm.health-records.example/").getApi("").getAadhaarAbhaSuggestion(token, logStreamNameFinal, getAadhaarAbhaSuggestion);
            }

            callFetchAbhaAddressSuggestions.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable throwable) {
                    if (throwable instanceof SocketTimeoutException) {
                        String log = AppConstants.buildLogLine("Timeout", mobile, "cm/v3/register/mobile/suggestion", "", timeStampBeforeHit, "", "", "");
                        // The log line names the Aadhaar endpoint when the flow is linking or KYC
                        // without ABHA-number registration, or when it is the Aadhaar flow;
                        // otherwise it names the mobile endpoint.
                        AppUtils.logIfEnabled((linkAbhaToAbhaNumber || kycVerification) && !abhaNumberRegistration || aadhaarFlow ?
                                AppConstants.buildLogLine("Timeout", mobile, "cm/v3/register/aadhaar/suggestion", "", timeStampBeforeHit, "", "", "") : log, logStreamNameFinal);
                    }
                    LoaderManager.getInstance(context).hide();
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String timeStampAfterHit = DateUtils.formatNow("HH:mm:ss");
                    String log = AppConstants.buildLogLine("Success", mobile, "cm/v3/register/mobile/suggestion", "", timeStampBeforeHit, String.valueOf(response.code()), response.body(), timeStampAfterHit);
                    AppUtils.logIfEnabled((linkAbhaToAbhaNumber || kycVerification) && !abhaNumberRegistration || aadhaarFlow ? AppConstants.buildLogLine("Success", mobile, "cm/v3/register/aadhaar/suggestion", "", timeStampBeforeHit, String.valueOf(response.code()), response.body(), timeStampAfterHit) : log, logStreamNameFinal);
                    LoaderManager.getInstance(context).hide();
                    // A non-2xx reply only hides the loader; no toast is shown and the suggestion
                    // slots stay empty.
                    if (response.isSuccessful()) {
                        AppUtils.logMessage("CreateAbhaActivity", "getAbhaAddressSuggestions response code: " + response.code());
                        AppUtils.logMessage("CreateAbhaActivity", "getAbhaAddressSuggestions response body: " + response.body());
                        ErrorModel errorModel = new ErrorModel();
                        Gson gsonObjectMapper = new Gson();
                        errorModel = gsonObjectMapper.fromJson(response.body(), ErrorModel.class);
                        // Error code 0 is parsed. Any other code resets the create button and
                        // countdown, and shows nothing.
                        if (errorModel.getErrorCode() == 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                                if (jsonObject.has("txnId")) {
                                    // The reply's transaction id replaces the initial one. The
                                    // Aadhaar and ABHA-number create requests later send it.
                                    txnId = jsonObject.getString("txnId");
                                }
                                JSONArray abhaAddressList = new JSONArray();
                                if (jsonObject.has("abhaAddressList")) {
                                    abhaAddressList = jsonObject.getJSONArray("abhaAddressList");
                                }
                                // An empty or missing list shows a not-found toast and leaves the
                                // slots as they were.
                                if (abhaAddressList.length() != 0) {
                                    // create suggestion list based on array
                                    showSuggestions(abhaAddressList);
                                } else {
                                    ToastHelper.getInstance().show(CreateAbhaActivity.this, context.getString(R.string.abha_suggestions_not_found));
                                }
                            } catch (Exception e) {
                                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                            }
                        } else {
                            resetCreateButton();
                        }
                    }
                }
            });

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }

    }

    /**
     * Fetches a token and then asks for the districts of the chosen state. DistrictsCallback
     * rebuilds districtList from the reply.
     */
    private void fetchDistricts(final String stateCode) {

        new AuthTokenManager(context, new AuthCallback() {
            @Override
            public void onTokenReceived(String token, int errorCode, String errorMessage) {
                sendDistrictRequest(stateCode, token, errorCode, errorMessage);

            }
        }).refreshToken();
    }

    /**
     * Appends a 'select state' placeholder with code '0', then the states from the server, and
     * binds the list to stateSpinner. Each call replaces the contents of stateList.
     */
    private void fetchStates() {
        LoaderManager.getInstance(context).show();

        new AuthTokenManager(context, new AuthCallback() {
            @Override
            public void onTokenReceived(String token, int errorCode, String errorMessage) {
                AppUtils.logMessage("LinkProviderImpl", "getState Req: ");


                CmApiFactory.getClient("https://cm.health-records.example/").getApi("").loadStates(token).enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable throwable) {
                        LoaderManager.getInstance(context).hide();
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        DateUtils.formatNow("HH:mm:ss");
                        AppUtils.logMessage("LinkProviderImpl", "getState Reps: response.body(): " + response.body());
                        AppUtils.logMessage("LinkProviderImpl", "getState Reps: response.code(): " + response.code());
                        LoaderManager.getInstance(context).hide();
                        // A non-2xx reply only hides the loader.
                        if (response.isSuccessful()) {
                            try {
                                ErrorModel errorModel = new ErrorModel();
                                Gson gsonObjectMapper = new Gson();

                                errorModel = gsonObjectMapper.fromJson(response.body(), ErrorModel.class);
                                if (errorModel.getErrorCode() > 0) {
                                    ToastHelper.getInstance().show((Activity) context, errorModel.getErrorMessage());
                                } else {
                                    StateDistrictResponse stateDistrictResponse = new StateDistrictResponse();
                                    Gson gson = new Gson();
                                    String json = gson.toJson(stateDistrictResponse);
                                    AppUtils.logMessage("LinkProviderImpl", "getState Resp: " + json);

                                    NameCodeWrapper nameCodeWrapper = new NameCodeWrapper();
                                    nameCodeWrapper.setName(context.getString(R.string.select_state));
                                    nameCodeWrapper.setCode("0");
                                    // The list is cleared before the placeholder is added, so
                                    // repeated calls (from both the submit check and the pin-code
                                    // callback) do not pile up entries.
                                    stateList.clear();
                                    stateList.add(nameCodeWrapper);

                                    JSONArray jsonArray = new JSONArray(errorModel.getResponseData());
                                    AppUtils.logMessage("LinkProviderImpl", "jsonArray.length(): " + jsonArray.length());
                                    // Each element must carry stateName and stateCode. A missing
                                    // key throws, the outer catch logs it, and the spinner keeps
                                    // its previous adapter.
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        NameCodeWrapper stateEntry = new NameCodeWrapper();
                                        stateEntry.setName(jsonObject.getString("stateName"));
                                        stateEntry.setCode(jsonObject.getString("stateCode"));
                                        stateList.add(stateEntry);

                                    }
                                    AppUtils.logMessage("LinkProviderImpl", "getState Resp:stateList.size(): " + stateList.size());

                                    if (!stateList.isEmpty()) {
                                        try {
                                            NameCodeAdapter adapter = new NameCodeAdapter(context, stateList);

                                            stateSpinner.setAdapter(adapter);


                                        } catch (Exception e) {
                                            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                                        }
                                    }

                                }

                            } catch (Exception e) {
                                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                            }
                        }
                    }
                });
            }

        }).refreshToken();


    }


    /**
     * Returns true when the text contains anything other than ASCII letters and spaces. Empty text
     * matches the pattern and so counts as valid. For example, "Abc Def" is valid and "Abc-D" is
     * not.
     */
    private boolean isNameInvalidWithSpaces(String userInput) {
        // Only letters and spaces
        String allowedRegex = "^[a-zA-Z ]*$";
        return !userInput.matches(allowedRegex);
    }

    /**
     * Same check without spaces, used for the last name. Empty text passes, so a missing last name
     * is accepted.
     */
    private boolean isNameInvalidLetters(String userInput) {
        //Only letters A-Z & a-z
        String allowedRegex = "^[a-zA-Z]*$";
        return !userInput.matches(allowedRegex);
    }


    /**
     * Builds the log stream name by the usual rule and sends the district request. The loader
     * shown here is hidden by DistrictsCallback on either reply path.
     */
    private void sendDistrictRequest(String stateCode, final String token, int errorCode, String errorMessage) {
        LoaderManager.getInstance(context).show();


        String logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
        DateUtils.formatNow("HH:mm:ss");
        if (!lastFiveAadhaarDigits.isEmpty()) {
            // If Aadhaar flow, use last few digits of Aadhaar
            logStreamName = lastFiveAadhaarDigits + "_" + DateUtils.formatNow("ddMM");
        } else if (!healthIdNumberForCorrelation.isEmpty()) {
            // If healthIdNumberForCorrelation is available, use it
            logStreamName = healthIdNumberForCorrelation + "_" + DateUtils.formatNow("ddMM");
        }
        CmApiFactory.getClient("https://cm.health-records.example/").getApi("").loadDistricts(token, logStreamName, stateCode).enqueue(new DistrictsCallback(this));

    }


    /**
     * The login request carries only the screen's mobile number; loginUser handles the reply.
     */
    private void loginWithMobile(String token, int errorCode, String errorMessage) {
        LoginUserRequestModel loginUserRequestModel = new LoginUserRequestModel();
        loginUserRequestModel.setMobileNumber(mobileNumber);
        loginUser(token, loginUserRequestModel);
    }

    /**
     * Sends the ABHA number, bearer token and user id to the locker-setup request. When offline, a
     * network toast is shown instead. The outcome is only logged.
     */
    private void setupLocker(String token, String ABHANumber, String bearerToken, String userIdValue) {

        if (NetworkUtils.isConnected()) {
            AppUtils.logMessage("CreateAbhaActivity", "setupLocker Req: " + "apiUrl: " + "https://cm.health-records.example/locker/setup/request");
            AppUtils.logMessage("CreateAbhaActivity", "setupLocker Req: " + "UserID: " + userIdValue + " | healthID: " + ABHANumber);

            final String mobile = mobileNumber;
            String logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
            final String timeStampBeforeHit = DateUtils.formatNow("HH:mm:ss");
            if (!lastFiveAadhaarDigits.isEmpty()) {
                // If Aadhaar flow, use last few digits of Aadhaar
                logStreamName = lastFiveAadhaarDigits + "_" + DateUtils.formatNow("ddMM");
            } else if (!healthIdNumberForCorrelation.isEmpty()) {
                // If healthIdNumberForCorrelation is available, use it
                logStreamName = healthIdNumberForCorrelation + "_" + DateUtils.formatNow("ddMM");
            }

            final String logStreamNameFinal = logStreamName;

            Call<String> callSetupLocker = CmApiFactory.getClient("").getApi("").fetchByUrlWithTokens("https://cm.health-records.example/locker/setup/request", token, logStreamNameFinal, bearerToken, userIdValue, ABHANumber);

            callSetupLocker.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable throwable) {
                    if (throwable instanceof SocketTimeoutException) {
                        // the bearer token is kept out of the log entry
                        String log = AppConstants.buildLogLine("Timeout", mobile, "cm/locker/setup/request", ABHANumber + "***", timeStampBeforeHit, "", "", "");
                        AppUtils.logIfEnabled(log, logStreamNameFinal);
                    }
                    LoaderManager.getInstance(context).hide();
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String timeStampAfterHit = DateUtils.formatNow("HH:mm:ss");
                    try {
                        String log = AppConstants.buildLogLine("Success", mobile, "cm/locker/setup/request", ABHANumber + "***", timeStampBeforeHit, String.valueOf(response.code()), response.body(), timeStampAfterHit);
                        AppUtils.logIfEnabled(log, logStreamNameFinal);

                        AppUtils.logMessage("CreateAbhaActivity", "setupLocker Reps: response.body(): " + response.body());
                        AppUtils.logMessage("CreateAbhaActivity", "setupLocker Reps: response.code(): " + response.code());
                        if (response.isSuccessful()) {
                            LockerApproveReponse lockerApproveReponse = new LockerApproveReponse();
                            Gson jsonObjectMapper = new Gson();
                            lockerApproveReponse = jsonObjectMapper.fromJson(response.body(), LockerApproveReponse.class);
                            AppUtils.logMessage("CreateAbhaActivity", "setupLocker Reps: " + new Gson().toJson(lockerApproveReponse));
                            // A parsed reply whose error field is null is logged as a successful
                            // setup.
                            if (lockerApproveReponse.getError() == null) {
                                AppUtils.logMessage("CreateAbhaActivity", "setupLocker Reps : Locker setup successfully");
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                    }
                }
            });
        } else {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Asks whether the typed address (without its suffix) is already taken and shows the answer as
     * a green tick or a red cross. A network failure or a non-2xx reply is treated as the service
     * being down and sends the user straight on to the app. When offline, only a toast is shown.
     */
    public void checkHealthIdExists(String healthIdNumber, final String token) {
        if (NetworkUtils.isConnected()) {
            // Hides both marks and shows the spinner while the request runs.
            redCross.setVisibility(View.GONE);
            greenTick.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            CheckHealthIdExists checkHealthIdExists = new CheckHealthIdExists();
            checkHealthIdExists.setAbhaAddress(healthIdNumber);

            Gson jsonObjectMapper = new Gson();
            AppUtils.logMessage("CreateAbhaActivity", "isHealthIdExists Req: "+ jsonObjectMapper.toJson(checkHealthIdExists));

            final String mobile = mobileNumber;
            final String logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
            final String timeStampBeforeHit = DateUtils.formatNow("HH:mm:ss");

            // The request JSON is also passed to getApi along with the call.
            Call<String> callIsHealthIdExists = CmApiFactory.getClient("https://cm.health-records.example/").getApi(new Gson().toJson(checkHealthIdExists)).checkMobileHealthIdExists(token, logStreamName, checkHealthIdExists);
            try {

                callIsHealthIdExists.enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable throwable) {
                        if (throwable instanceof SocketTimeoutException) {
                            String log = AppConstants.buildLogLine("Timeout", mobile, "cm/v3/register/mobile/isexists", new Gson().toJson(checkHealthIdExists), timeStampBeforeHit, "", "", "");
                            AppUtils.logIfEnabled(log, logStreamName);

                        }
                        // A failed check leaves the screen entirely: the address is not created
                        // and the user goes to the app with the down flag set.
                        AppUtils.logMessage("CreateAbhaActivity", "ABDM is down to check if ABHA exists");
                        abdmDown = true;
                        goToAppNavigation();
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        String timeStampAfterHit = DateUtils.formatNow("HH:mm:ss");
                        String log = AppConstants.buildLogLine("Success", mobile, "cm/v3/register/mobile/isexists", new Gson().toJson(checkHealthIdExists), timeStampBeforeHit, String.valueOf(response.code()), response.body(), timeStampAfterHit);
                        AppUtils.logIfEnabled(log, logStreamName);

                        AppUtils.logMessage("CreateAbhaActivity", "isHealthIdExists Reps: response.body(): " + response.body());
                        AppUtils.logMessage("CreateAbhaActivity", "isHealthIdExists Reps: response.code(): " + response.code());

                        if (response.isSuccessful()) {
                            ErrorModel errorModel = new ErrorModel();
                            Gson gsonObjectMapper = new Gson();
                            errorModel = gsonObjectMapper.fromJson(response.body(), ErrorModel.class);

                            AppUtils.logMessage("CreateAbhaActivity", "isHealthIdExists Resp: " + new Gson().toJson(errorModel));
                            if (errorModel != null) {
                                // A positive code shows the server message. Unless that message
                                // contains "no response", the address is marked unavailable and
                                // the retry count is reset.
                                if (errorModel.getErrorCode() > 0) {
                                    ToastHelper.getInstance().show(CreateAbhaActivity.this, errorModel.getErrorMessage());
                                    if (!errorModel.getErrorMessage().contains("no response")) {
                                        retryCount = 0;
                                        greenTick.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                        redCross.setVisibility(View.VISIBLE);
                                        proceedButton.setVisibility(View.INVISIBLE);
                                    } else {
                                        if (retryCount < 2) { // retry 2 times with a fresh token
                                            // Trace: retryCount goes 0 → 1 → 2 across two retries,
                                            // so a third "no response" shows the red cross, after
                                            // three requests in all. Each retry reads the current
                                            // text again.
                                            retryCount = retryCount + 1;
                                            new AuthTokenManager(CreateAbhaActivity.this, new AuthCallback() {
                                                @Override
                                                public void onTokenReceived(String newToken, int errorCode, String errorMessage) {
                                                    checkHealthIdExists(abhaAddressInput.getText().toString().trim(), newToken);
                                                }
                                            }).refreshToken();
                                        } else {
                                            progressBar.setVisibility(View.GONE);
                                            redCross.setVisibility(View.VISIBLE);
                                            proceedButton.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                } else {
                                    // With code 0, responseData is "true" when the address exists,
                                    // which shows the red cross. Any other value means the address
                                    // is free.
                                    String status = errorModel.getResponseData();
                                    if (status.equals("true")) {
                                        greenTick.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                        redCross.setVisibility(View.VISIBLE);
                                        proceedButton.setVisibility(View.INVISIBLE);
                                    } else {
                                        AppUtils.logMessage("CreateAbhaActivity", "isHealthIdExists status: " + status);
                                        // A free address is still refused when the text contains a
                                        // space.
                                        if (!abhaAddressInput.getText().toString().trim().contains(" ")) {
                                            redCross.setVisibility(View.GONE);
                                            progressBar.setVisibility(View.GONE);
                                            greenTick.setVisibility(View.VISIBLE);
                                            proceedButton.setVisibility(View.VISIBLE);
                                            if (!linkAbhaToAbhaNumber && !createAbhaAddressAfterLogin) {
                                                laterButton.setVisibility(View.VISIBLE);
                                            }
                                            // Further checks stop once an address is accepted.
                                            if (handler != null) {
                                                handler.removeCallbacks(abhaCheckRunnable);
                                                handler = null;
                                            }
                                        } else {
                                            greenTick.setVisibility(View.GONE);
                                            progressBar.setVisibility(View.GONE);
                                            redCross.setVisibility(View.VISIBLE);
                                            proceedButton.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                            }
                        } else {
                            // A non-2xx reply is handled like a failure: down flag, then
                            // navigation.
                            AppUtils.logMessage("CreateAbhaActivity", "ABDM is down to check if ABHA exists");
                            abdmDown = true;
                            goToAppNavigation();
                        }

                    }
                });
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }

        } else {
            ToastHelper.getInstance().show(this, getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Reads the flow flags and details from the Intent, then starts the login and the suggestion
     * fetch. It wires the address watcher and the Proceed, Later and suggestion clicks, and it
     * sets up the details form when details are missing. The login and suggestion requests both
     * start before any user input.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.create_abha_address);

        // Clears the dashboard's health id before a new address is made.
        DriefCaseApplication.setHealthIdOnDashboard("");
        // Must be set before the token requests below, since their callbacks reach the activity
        // through it.
        context = this;
        DriefCaseApplication.setHostContext(this);
        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));

        abhaAddressInput = findViewById(R.id.etAbhaAddress);
        proceedButton = findViewById(R.id.btnProceed);
        TextView abhaSuffix = findViewById(R.id.tvSuffix);
        abhaSuffix.setText("@abdm");
        laterButton = findViewById(R.id.btnLater);
        greenTick = findViewById(R.id.greenTick);
        redCross = findViewById(R.id.redCross);
        progressBar = findViewById(R.id.progressBar);
        createAbhaLayout = findViewById(R.id.createAbhaLayout);
        provideDetailsLayout = findViewById(R.id.provideDetailsLayout);

        pleaseWaitText = findViewById(R.id.warningPleaseWait);

        suggestionsTitle = findViewById(R.id.tv_suggestions);
        suggestionValue1 = findViewById(R.id.tv_suggestions_value1);
        suggestionValue2 = findViewById(R.id.tv_suggestions_value2);
        suggestionValue3 = findViewById(R.id.tv_suggestions_value3);
        suggestionValue4 = findViewById(R.id.tv_suggestions_value4);
        suggestionValue5 = findViewById(R.id.tv_suggestions_value5);
        suggestionValue6 = findViewById(R.id.tv_suggestions_value6);
        firstNameInput = findViewById(R.id.etFirstName);
        lastNameInput = findViewById(R.id.etLastName);
        genderSpinner = findViewById(R.id.genderSpin);
        stateSpinner = findViewById(R.id.stateSpin);
        districtSpinner = findViewById(R.id.districtSpin);
        stateLayout = findViewById(R.id.stateLayout);
        districtLayout = findViewById(R.id.districtLayout);
        dobValue = findViewById(R.id.tv_dob_value_user_input);
        addressInput = findViewById(R.id.etAddressUserInput);
        pinCodeInput = findViewById(R.id.etPinCodeUserInput);
        createHealthIdButton = findViewById(R.id.btnCreateAbhaHealthId);


        // Each extra overrides its default only when present. An extra that is present with a null
        // value replaces the default with null, which the later null checks allow for.
        if (getIntent().hasExtra("firstName")) {
            firstName = getIntent().getStringExtra("firstName");
        }
        if (getIntent().hasExtra("middleName")) {
            middleName = getIntent().getStringExtra("middleName");
        }
        if (getIntent().hasExtra("lastName")) {
            lastName = getIntent().getStringExtra("lastName");
        }

        if (getIntent().hasExtra("sessionId")) {
            sessionId = getIntent().getStringExtra("sessionId");
        }
        if (getIntent().hasExtra("healthIdNumberForCorelationId")) {
            healthIdNumberForCorrelation = getIntent().getStringExtra("healthIdNumberForCorelationId");
        }
        if (getIntent().hasExtra("isLinkAbhaToAbhaNumber")) {
            linkAbhaToAbhaNumber = getIntent().getBooleanExtra("isLinkAbhaToAbhaNumber", false);
        }
        if (getIntent().hasExtra("isCreateAbhaNumberUsingAadhaar")) {
            createAbhaNumberUsingAadhaar = getIntent().getBooleanExtra("isCreateAbhaNumberUsingAadhaar", false);
        }
        if (getIntent().hasExtra("isUpdateFamilyMember")) {
            updateFamilyMember = getIntent().getBooleanExtra("isUpdateFamilyMember", false);
        }
        if (getIntent().hasExtra("isAadhaarFlow")) {
            aadhaarFlow = getIntent().getBooleanExtra("isAadhaarFlow", false);
        }
        // A member id also becomes userId, so the login fill, the profile update and the long-term
        // token all use the member.
        if (getIntent().hasExtra("memberId")) {
            memberId = getIntent().getStringExtra("memberId");
            userId = memberId;
        }
        if (getIntent().hasExtra("lastFiveDigitsOfAadhaar")) {
            lastFiveAadhaarDigits = getIntent().getStringExtra("lastFiveDigitsOfAadhaar");
        }
        if (getIntent().hasExtra("isAbhaNumberRegistration")) {
            abhaNumberRegistration = getIntent().getBooleanExtra("isAbhaNumberRegistration", false);
        }
        if (getIntent().hasExtra("isAbhaNumberLogin")) {
            abhaNumberLogin = getIntent().getBooleanExtra("isAbhaNumberLogin", false);
        }
        if (getIntent().hasExtra("address")) {
            address = getIntent().getStringExtra("address");
        }
        if (getIntent().hasExtra("mobileNumber")) {
            mobileNumber = getIntent().getStringExtra("mobileNumber");
        }
        if (getIntent().hasExtra("isKycVerification")) {
            kycVerification = getIntent().getBooleanExtra("isKycVerification", false);
        }
        if (getIntent().hasExtra("createAbhaAddressAfterLogin")) {
            createAbhaAddressAfterLogin = getIntent().getBooleanExtra("createAbhaAddressAfterLogin", false);
        }
        if (getIntent().hasExtra("otpToken")) {
            otpToken = getIntent().getStringExtra("otpToken");
        }
        if (getIntent().hasExtra("healthIdNumber")) {
            healthIdNumber = getIntent().getStringExtra("healthIdNumber");
        }
        if (getIntent().hasExtra("yearOfBirth")) {
            yearOfBirth = getIntent().getStringExtra("yearOfBirth");
        }

        if (getIntent().hasExtra("dateOfBirth")) {
            dateOfBirth = getIntent().getStringExtra("dateOfBirth");
        }
        // "1990-04-07" splits into year "1990", month "04" and day "07". Any other shape leaves
        // the parts untouched, so yearOfBirth keeps the value from its own extra.
        if (dateOfBirth != null) {
            if (dateOfBirth.split("-").length == 3) {
                dayOfBirth = dateOfBirth.split("-")[2];
                monthOfBirth = dateOfBirth.split("-")[1];
                yearOfBirth = dateOfBirth.split("-")[0];
            }
        }

        if (getIntent().hasExtra("gender")) {
            gender = getIntent().getStringExtra("gender");
        }
        if (getIntent().hasExtra("stateCode")) {
            stateCode = getIntent().getStringExtra("stateCode");
        }
        if (getIntent().hasExtra("districtCode")) {
            districtCode = getIntent().getStringExtra("districtCode");
        }

        if (getIntent().hasExtra("stateName")) {
            stateName = getIntent().getStringExtra("stateName");
        }
        if (getIntent().hasExtra("districtName")) {
            districtName = getIntent().getStringExtra("districtName");
        }

        if (getIntent().hasExtra("pinCode")) {
            pinCode = getIntent().getStringExtra("pinCode");
        }

        // Only ABHA-number registration or login checks for missing details, and a single gap is
        // enough to show the details form.
        if (abhaNumberRegistration || abhaNumberLogin) {
            if (gender == null) {
                missingProfileDetails = true;
            } else if (gender.isEmpty())
                missingProfileDetails = true;

            if (pinCode == null) {
                missingProfileDetails = true;
            } else if (pinCode.isEmpty())
                missingProfileDetails = true;

            if (stateName == null) {
                missingProfileDetails = true;
            } else if (stateName.isEmpty())
                missingProfileDetails = true;

            if (districtName == null) {
                missingProfileDetails = true;
            } else if (districtName.isEmpty())
                missingProfileDetails = true;

            if (address == null) {
                missingProfileDetails = true;
            } else if (address.isEmpty())
                missingProfileDetails = true;

            // The date must be non-empty and must also split into three dash-separated parts.
            if (dateOfBirth == null) {
                missingProfileDetails = true;
            } else if (dateOfBirth.isEmpty()) {
                missingProfileDetails = true;
            } else if (dateOfBirth.split("-").length != 3) {
                missingProfileDetails = true;
            }

        }


        TextView note = findViewById(R.id.note);

        // The note is the fixed text followed by the mobile number; the Hindi setting puts the
        // number first.
        String ll = getString(R.string.access_amp_share_your_health) + " " + mobileNumber;
        if (DriefCaseApplication.getLanguageCode("AppLanguage").equals("Hindi")) {
            ll = mobileNumber + " " + getString(R.string.access_amp_share_your_health);
        }

        note.setText(ll);


        // Login runs each time the activity is created, with the screen's mobile number. Its reply
        // updates the sign-up and partner details held by the app and, on a sign-up that reached
        // this screen with no account (no user id), signs that account in.
        new AuthTokenManager(context, new AuthCallback() {
            @Override
            public void onTokenReceived(String token, int errorCode, String errorMessage) {
                loginWithMobile(token, errorCode, errorMessage);

            }
        }).refreshToken();


        abhaAddressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // A check is scheduled only for 8 to 18 trimmed characters with no leading or
                // trailing dot, no space and no "@". For example, ".abcd123" and "abcd 1234" are
                // not checked.
                if ((abhaAddressInput.getText().toString().trim().length() > 7) && (abhaAddressInput.getText().toString().trim().length() < 19)) {
                    if ((!(abhaAddressInput.getText().toString().trim().charAt(0) == '.')) && (!(abhaAddressInput.getText().toString().trim().charAt(abhaAddressInput.getText().toString().trim().length() - 1) == '.'))) {
                        if (!abhaAddressInput.getText().toString().trim().contains(" ")) {
                            if (!abhaAddressInput.getText().toString().trim().contains("@")) {
                                if (handler == null) {
                                    handler = new Handler();
                                }
                                handler.postDelayed(abhaCheckRunnable, 2000L);
                            }
                        }
                    }
                }

                // Seven or fewer characters hide the tick, the spinner and Proceed; the red cross
                // is left as it was.
                if (abhaAddressInput.getText().toString().trim().length() <= 7) {
                    greenTick.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    proceedButton.setVisibility(View.INVISIBLE);
                }

                // More than 18 characters, a space, an "@", or a dot at either end shows the red
                // cross. On empty text charAt(0) throws, and the catch absorbs it, so clearing the
                // field changes nothing here.
                try {
                    if ((abhaAddressInput.getText().toString().trim().length() > 18) || (abhaAddressInput.getText().toString().trim().contains(" ")) || (abhaAddressInput.getText().toString().trim().contains("@")) || (abhaAddressInput.getText().toString().trim().charAt(0) == '.') || (abhaAddressInput.getText().toString().trim().charAt(abhaAddressInput.getText().toString().trim().length() - 1) == '.')) {
                        greenTick.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        redCross.setVisibility(View.VISIBLE);
                        proceedButton.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {


            }

        });

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The strings are read on the main thread so the countdown thread only formats
                // them.
                final String pleaseWait = getString(R.string.please_wait_for);
                final String secDots = getString(R.string.sec_3_dots);

                // A space is rejected first, with its own message. Otherwise the address is taken
                // when the green tick shows or a suggestion was tapped, the raw text is longer
                // than 3 characters and the trimmed text is shorter than 19. Anything else shows
                // the invalid-address toast and the red cross.
                if (abhaAddressInput.getText().toString().trim().contains(" ")) {
                    ToastHelper.getInstance().show(CreateAbhaActivity.this, getResources().getString(R.string.Please_enter_abha_address_without_space));
                } else if ((greenTick.getVisibility() == View.VISIBLE || suggestionSelected) && abhaAddressInput.getText().length() > 3 && abhaAddressInput.getText().toString().trim().length() < 19) {

                    // Clicks within countdownSeconds * 1000 ms of the last accepted click are
                    // ignored. With the initial 30 the window is 30000 ms. lastClickTime starts at
                    // 0 and elapsedRealtime counts from boot, so the first click passes once the
                    // device has been up longer than the window. updateCountdown and
                    // resetCreateButton set countdownSeconds to 0, which opens the window again.
                    // An ignored click returns before the loader is shown and before any analytics.
                    if ((SystemClock.elapsedRealtime() - lastClickTime) < (countdownSeconds * 1000L)) {
                        return;
                    }
                    // Recorded only for clicks that got through, so ignored clicks do not extend
                    // the window.
                    lastClickTime = SystemClock.elapsedRealtime();
                    LoaderManager.getInstance(context).show();
                    // The next click is blocked for the app's API timeout interval, in seconds,
                    // unless updateCountdown or resetCreateButton clears it first.
                    countdownSeconds = DriefCaseApplication.getApiTimeoutInterval(); // setting ABDM wait time

                    // Counts down off the main thread; runCountdown posts each tick back to the
                    // UI.
                    loadingThread = new Thread(() -> runCountdown(pleaseWait, secDots));
                    loadingThread.start();


                    // Link, KYC and Aadhaar flows create through createAadhaarAbhaAddress. All
                    // other flows use the mobile route with the session id.
                    if (linkAbhaToAbhaNumber || kycVerification || aadhaarFlow) {
                        if (createAbhaNumberUsingAadhaar || kycVerification) {

                            Bundle bundle = new Bundle();
                            firebaseAnalytics.logEvent("create_using_adhr_abha_add_proceed_click", bundle);
                            cleverTapInstance.pushEvent("Create Using Aadhaar Number ABHA Address Suggestion Proceed Button Clicked");

                        } else {

                            Bundle bundle = new Bundle();
                            firebaseAnalytics.logEvent("proceed_abha_num_abha_add_proceed_click", bundle);
                            cleverTapInstance.pushEvent("Proceed with ABHA Number ABHA Address Suggestion Proceed Button Clicked");
                        }

                        new AuthTokenManager(context, new AuthCallback() {
                            @Override
                            public void onTokenReceived(String token, int errorCode, String errorMessage) {
                                createAadhaarAbhaAddress(token, errorCode, errorMessage);
                            }
                        }).refreshToken();

                    } else {

                        Bundle bundle = new Bundle();
                        firebaseAnalytics.logEvent("lv2_signup_noabha_nodfc_createabha_click", bundle);
                        cleverTapInstance.pushEvent("LV2 SignUp No ABHA No DFC - Create ABHA (Health ID) Button Clicked");

                        // Pending checks are dropped so none can change the marks while creation
                        // runs.
                        if (handler != null) {
                            handler.removeCallbacks(abhaCheckRunnable);
                            handler = null;
                        }

                        new AuthTokenManager(CreateAbhaActivity.this, new AuthCallback() {
                            @Override
                            public void onTokenReceived(String token, int errorCode, String errorMessage) {
                                createAbhaAddressWithSession(token, errorCode, errorMessage);
                            }
                        }).refreshToken();

                    }

                } else {
                    ToastHelper.getInstance().show(CreateAbhaActivity.this, getResources().getString(R.string.Please_enter_valid_ABHA_address));
                    greenTick.setVisibility(View.GONE);
                    redCross.setVisibility(View.VISIBLE);
                    proceedButton.setVisibility(View.INVISIBLE);
                }

            }
        });


        // Later skips creation: pending checks are dropped and the user goes straight to the app,
        // which also starts care-context linking.
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                firebaseAnalytics.logEvent("lv2_signup_noabha_nodfc_abha_later_click", bundle);
                cleverTapInstance.pushEvent("LV2 SignUp No ABHA No DFC - I will Create ABHA Later Link Clicked");

                if (handler != null) {
                    handler.removeCallbacks(abhaCheckRunnable);
                    handler = null;
                }
                goToAppNavigation();
            }
        });

        // Each slot copies its text into the input. That fires the watcher, and because the text
        // is a shown suggestion, the check accepts it without a server request.
        suggestionValue1.setOnClickListener(v -> onSuggestion1Clicked(v));
        suggestionValue2.setOnClickListener(v -> onSuggestion2Clicked(v));
        suggestionValue3.setOnClickListener(v -> onSuggestion3Clicked(v));
        suggestionValue4.setOnClickListener(v -> onSuggestion4Clicked(v));
        suggestionValue5.setOnClickListener(v -> onSuggestion5Clicked(v));
        suggestionValue6.setOnClickListener(v -> onSuggestion6Clicked(v));

        // Assigned before the suggestion request starts, since showSuggestions and the click
        // handlers log through them.
        firebaseAnalytics= FirebaseAnalytics.getInstance(context);
        cleverTapInstance= CleverTapAPI.getDefaultInstance(context);

        // Suggestions are fetched with the names as they stand when the token arrives, which is
        // usually before the details form can change them.
        new AuthTokenManager(context, new AuthCallback() {
            @Override
            public void onTokenReceived(String token, int errorCode, String errorMessage) {
                loadAbhaSuggestions(token, errorCode, errorMessage);
            }
        }).refreshToken();

        // The details form comes first; the address form appears only after the form passes
        // validation.
        if (missingProfileDetails) {
            createAbhaLayout.setVisibility(View.GONE);
            provideDetailsLayout.setVisibility(View.VISIBLE);


            // Fields that are already known are filled in and locked, so only the missing ones
            // stay editable.
            if (firstName != null) {
                if (!firstName.isEmpty()) {
                    firstNameInput.setText(firstName);
                    firstNameInput.setEnabled(false);
                }
            }
            if (lastName != null) {
                if (!lastName.isEmpty()) {
                    lastNameInput.setText(lastName);
                    lastNameInput.setEnabled(false);
                }
            }

            if (dateOfBirth != null) {
                // A date is shown and locked only when it is exactly 10 characters long, as in
                // yyyy-MM-dd.
                if (dateOfBirth.length() == 10) {
                    dobValue.setText(dateOfBirth);
                    dobValue.setEnabled(false);
                }
            }
            // Without one, the date is picked (opening 18 years back) and kept as yyyy-MM-dd with its parts.
            Calendar adult = Calendar.getInstance();
            adult.add(Calendar.YEAR, -18);
            dobValue.setOnClickListener(v -> new BirthDatePicker(this, datePicker -> {
                // The picker's month is 0-based, hence the +1. Year 1990, month index 3 and day 7
                // give "1990-04-07", which is then split into its three parts.
                dateOfBirth = String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
                yearOfBirth = dateOfBirth.split("-")[0];
                monthOfBirth = dateOfBirth.split("-")[1];
                dayOfBirth = dateOfBirth.split("-")[2];
                dobValue.setText(dateOfBirth);
            }, adult.get(Calendar.YEAR), adult.get(Calendar.MONTH), adult.get(Calendar.DAY_OF_MONTH), true).execute());

            if (address != null) {
                if (!address.isEmpty()) {
                    addressInput.setText(address);
                    addressInput.setEnabled(false);
                }
            }
            String[] genderArray = getResources().getStringArray(R.array.gender_array);
            // Both the closed spinner and its drop-down rows use the app's medium typeface in dark
            // grey.
            ArrayAdapter adapterGender = new ArrayAdapter(this, android.R.layout.simple_spinner_item, genderArray) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) v;
                    Typeface font= DriefCaseApplication.getMediumTypeface();
                    tv.setTypeface(font);
                    tv.setTextColor(Color.DKGRAY);
                    return v;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    TextView tv = (TextView) v;
                    Typeface font= DriefCaseApplication.getMediumTypeface();
                    tv.setTypeface(font);
                    tv.setTextColor(Color.DKGRAY);
                    return v;
                }
            };
            adapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            genderSpinner.setAdapter(adapterGender);

            // The spinner is locked by default and re-enabled below only when gender is not M, F
            // or T.
            genderSpinner.setEnabled(false);

            if (gender == null) {
                gender = "";
            }
            // The letters map to entries 1, 2 and 3 of the gender array. Entry 0 is the
            // placeholder that the submit check rejects.
            if (gender.equalsIgnoreCase("M")) {
                gender = getResources().getStringArray(R.array.gender_array)[1];
            } else if (gender.equalsIgnoreCase("F")) {
                gender = getResources().getStringArray(R.array.gender_array)[2];
            } else if (gender.equalsIgnoreCase("T")) {
                gender = getResources().getStringArray(R.array.gender_array)[3];
            } else {
                genderSpinner.setSelection(0);
                genderSpinner.setEnabled(true);
            }

            // Selects the entry whose text matches gender, ignoring case. With no match, the
            // selection stays where it was.
            for (int i = 0; i < genderArray.length; i++) {
                if (gender.trim().equalsIgnoreCase(genderArray[i])) {
                    genderSpinner.setSelection(i);
                    break;
                }
            }


            pinCodeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Every edit stores the pin and asks again for a state or district until a
                    // lookup clears that.
                    pinCode = pinCodeInput.getText().toString().trim();
                    stateDistrictRequired = true;
                    // Exactly six characters start a lookup. Longer text is cut to six, which
                    // fires the watcher again with six characters and so starts the lookup; for
                    // example, "1234567" becomes "123456".
                    if (pinCodeInput.getText().toString().trim().length() == 6) {
                        LoaderManager.getInstance(context).show();
                        fetchPinCodeDetails(pinCodeInput.getText().toString().trim());
                    } else if (pinCodeInput.getText().toString().trim().length() > 6) {
                        pinCodeInput.setText(pinCodeInput.getText().toString().substring(0, 6));
                        ToastHelper.getInstance().show(CreateAbhaActivity.this, getString(R.string.Pin_code_cannot_be_greater_than_6_digits));
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the chosen code and name. A real code loads its districts, while an
                    // empty code or the placeholder "0" resets the district list to its
                    // placeholder alone.
                    stateCode = ((NameCodeWrapper) stateList.get(position)).getCode();
                    stateName = ((NameCodeWrapper) stateList.get(position)).getName();
                    AppUtils.logMessage("AbhaAddressListActivity", "State_Code: " + stateCode);
                    if (!stateCode.isEmpty() && !stateCode.equals("0"))

                        fetchDistricts(stateCode);

                    else {

                        districtList = new ArrayList();
                        NameCodeWrapper nameCodeWrapper = new NameCodeWrapper();
                        nameCodeWrapper.setName(context.getString(R.string.select));
                        nameCodeWrapper.setCode("0");
                        districtList.add(nameCodeWrapper);
                        NameCodeAdapter districtSpinnerAdapter = new NameCodeAdapter(context, districtList);
                        districtSpinner.setAdapter(districtSpinnerAdapter);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The placeholder sets districtCode to "0" and keeps the previous district
                    // name; other entries set both the code and the name.
                    try {
                        if ((((NameCodeWrapper) districtList.get(position)).getCode()).equals("0")) {
                            districtCode = "0";
                        } else {
                            districtCode = ((NameCodeWrapper) districtList.get(position)).getCode();
                            districtName = ((NameCodeWrapper) districtList.get(position)).getName();
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // The watcher is attached above, so a preset six-digit pin starts its lookup here, and
            // then the field is locked.
            if (pinCode != null && !pinCode.isEmpty()) {
                pinCodeInput.setText(pinCode);
                pinCodeInput.setEnabled(false);
            }

            // Validates in order and shows only the first problem: first name, last-name letters,
            // gender, date, address, pin present, pin six long, then state and district. On
            // success it maps gender to a letter, stores the names and address, and swaps to the
            // address form; nothing is sent here.
            createHealthIdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final String pleaseWait = getString(R.string.please_wait_for);
                    final String secDots = getString(R.string.sec_3_dots);

                    Bundle bundle = new Bundle();
                    firebaseAnalytics.logEvent("lv2_signup_noabha_nodfc_namesubmit_click", bundle);
                    cleverTapInstance.pushEvent("LV2 SignUp No ABHA No DFC - First Name Last Name Submit Button Clicked");

                    try {
                        //validate first/middle/last name
                        if (firstNameInput.getText().toString().trim().isEmpty()) {
                            ToastHelper.getInstance().show(CreateAbhaActivity.this, getString(R.string.Please_enter_First_Name));
                        } else if (isNameInvalidWithSpaces(firstNameInput.getText().toString().trim())) {
                            ToastHelper.getInstance().show(CreateAbhaActivity.this, getString(R.string.Please_enter_valid_first_name));
                        } else if (isNameInvalidLetters(lastNameInput.getText().toString().trim())) {
                            ToastHelper.getInstance().show(CreateAbhaActivity.this, getString(R.string.Please_enter_valid_last_name));
                        } else if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[0])) {
                            ToastHelper.getInstance().show(CreateAbhaActivity.this, getString(R.string.Please_select_gender));
                        } else if (dobValue.getText().toString().isEmpty()) {
                            ToastHelper.getInstance().show(CreateAbhaActivity.this, getString(R.string.Please_enter_date_of_birth));
                        } else if (addressInput.getText().toString().trim().isEmpty()) {
                            ToastHelper.getInstance().show((Activity) context, getString(R.string.Please_Enter_Address));
                        } else if (pinCodeInput.getText().toString().trim().isEmpty()) {
                            ToastHelper.getInstance().show((Activity) context, getString(R.string.Please_enter_pin_code));
                        } else if (pinCodeInput.getText().toString().trim().length() < 6) {
                            ToastHelper.getInstance().show((Activity) context, getString(R.string.Please_enter_valid_6_digit_pin_code));
                        } else if (stateDistrictRequired && stateCode.isEmpty() && districtCode.isEmpty()) {
                            // When both codes are empty while still required, the state and
                            // district pickers are shown and states fetched, but only while the
                            // pickers are hidden.
                            ToastHelper.getInstance().show((Activity) context, getString(R.string.Please_enter_valid_6_digit_pin_code_or_select_state_district));
                            if (stateLayout.getVisibility() == View.GONE) {
                                fetchStates();
                                stateLayout.setVisibility(View.VISIBLE);
                                districtLayout.setVisibility(View.VISIBLE);
                            }
                        } else if ((stateLayout.getVisibility() == View.VISIBLE) && (stateName.equals(context.getString(R.string.select))) && (districtLayout.getVisibility() == View.VISIBLE) && (districtName.equals(context.getString(R.string.select)))) {
                            // Shown pickers whose state and district names still equal the select
                            // text are refused.
                            ToastHelper.getInstance().show((Activity) context, context.getString(R.string.Please_enter_valid_6_digit_pin_code_or_select_state_district));
                        } else {


                            // Maps the spinner text back to M, F or T for the create request.
                            if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[1])) {
                                gender = "M";
                            } else if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[2])) {
                                gender = "F";
                            } else if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[3])) {
                                gender = "T";
                            }
                            firstName = firstNameInput.getText().toString().trim();
                            lastName = lastNameInput.getText().toString().trim();
                            address = addressInput.getText().toString().trim();
                            // Swapping layouts is the only effect; the address itself is created
                            // from Proceed.
                            provideDetailsLayout.setVisibility(View.GONE);
                            createAbhaLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                    }

                }
            });

        }
        AppUtils.deleteTextFiles(context);
    }

    /**
     * Counts from the API timeout interval down to 0, sleeping one second before each tick and
     * posting it to the UI. An interrupt sets the counter to 0, so the loop posts a final 0, which
     * re-enables Proceed, and then ends. An interval of 3 gives ticks 3, 2, 1 and 0 about one to
     * four seconds after the click.
     */
    private void runCountdown(String pleaseWait, String secDots) {
        try {
            for (int counter = DriefCaseApplication.getApiTimeoutInterval(); counter >= 0; counter--) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                    counter = 0;
                }
                final int remaining = counter;
                runOnUiThread(() -> updateCountdown(remaining, pleaseWait, secDots));
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * A count below 1 re-enables Proceed and clears the click window. Otherwise the button stays
     * unclickable with the light background and shows the please-wait text with the seconds left.
     */
    private void updateCountdown(int counter, String pleaseWait, String secDots) {
        if (counter < 1) {
            proceedButton.setBackground(getResources().getDrawable(R.drawable.appointment_box));
            countdownSeconds = 0;
            proceedButton.setClickable(true);
            pleaseWaitText.setVisibility(View.GONE);
        } else {
            proceedButton.setClickable(false);
            pleaseWaitText.setText(pleaseWait + " " + counter + " " + secDots);
            pleaseWaitText.setVisibility(View.VISIBLE);
            proceedButton.setBackground(getResources().getDrawable(R.drawable.appointment_box_light));
        }
    }

    /**
     * Asks the server to auto-link care contexts for the app's own user id, including on
     * family-member flows. When offline, only a toast is shown. AutoLinkCareContextCallback
     * handles the reply.
     */
    public void linkCareContext() {
        if(NetworkUtils.isConnected()){
            try {
                LoaderManager.getInstance(context).show();

                AutoLinkCareContextRequest autoLinkCareContextRequest = new AutoLinkCareContextRequest();
                autoLinkCareContextRequest.setAutoLink(true);
                autoLinkCareContextRequest.setUserId(DriefCaseApplication.getAppUserId());
                Gson jsonObjectMapper = new Gson();
                AppUtils.logMessage("CreateAbhaActivity", "setAutoLinkCareContext Req: "+ jsonObjectMapper.toJson(autoLinkCareContextRequest));

                final String mobile = mobileNumber;
                String logStreamName = AppUtils.buildLogStreamName();
                if (!lastFiveAadhaarDigits.isEmpty()) {
                    // If Aadhaar flow, use last few digits of Aadhaar
                    logStreamName = lastFiveAadhaarDigits + "_" + DateUtils.formatNow("ddMM");
                } else if (!healthIdNumberForCorrelation.isEmpty()) {
                    // If healthIdNumberForCorrelation is available, use it
                    logStreamName = healthIdNumberForCorrelation + "_" + DateUtils.formatNow("ddMM");
                }

                final String logStreamNameFinal = logStreamName;
                final String timeStampBeforeHit = DateUtils.formatNow("HH:mm:ss");
                new AuthTokenManager(context, new AuthCallback() {
                    @Override
                    public void onTokenReceived(String token, int errorCode, String errorMessage) {
                        sendAutoLinkCareContext(autoLinkCareContextRequest, mobile, timeStampBeforeHit, logStreamNameFinal, token, errorCode, errorMessage);

                    }
                }).refreshToken();

            }catch (Exception e){
                AppUtils.logMessage("Exception" , "Error: " + e.getMessage());
            }
        } else {
            ToastHelper.getInstance().show(this, getResources().getString(R.string.alert_network_error));
        }

    }

    /**
     * Runs generateLongTermToken on a two-thread pool; shutdown lets the one queued task finish.
     * This method takes accessToken before token, while the worker takes token before accessToken.
     * When offline, a toast is shown instead.
     */
    public void generateLongTermTokenAsync(String abhaAddress, String accessToken, String token, String userIdValue) {

        if(NetworkUtils.isConnected()) {
            ExecutorService executorService = Executors.newFixedThreadPool(2);
            executorService.execute(() -> generateLongTermToken(abhaAddress, token, accessToken, userIdValue));
            executorService.shutdown();
        } else {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Requests a long-term token for the address. LongTermTokenCallback receives the access token
     * and user id together with the request details.
     */
    private void generateLongTermToken(String abhaAddress, String token, String accessToken, String userIdValue) {
        try {
            GenerateTokenRequest generateTokenRequest = new GenerateTokenRequest();
            generateTokenRequest.setPHRID(abhaAddress);
            AppUtils.logMessage("CreateAbhaActivity", "generateLongTermToken Req: " + new Gson().toJson(generateTokenRequest));

            final String mobile = mobileNumber;
            String logStreamName = AppUtils.buildLogStreamName();
            if (!lastFiveAadhaarDigits.isEmpty()) {
                // If Aadhaar flow, use last few digits of Aadhaar
                logStreamName = lastFiveAadhaarDigits + "_" + DateUtils.formatNow("ddMM");
            } else if (!healthIdNumberForCorrelation.isEmpty()) {
                // If healthIdNumberForCorrelation is available, use it
                logStreamName = healthIdNumberForCorrelation + "_" + DateUtils.formatNow("ddMM");
            }
            final String timeStampBeforeHit = DateUtils.formatNow("HH:mm:ss");
            AbhaAddressApiFactory.getClient("").getApi(new Gson().toJson(generateTokenRequest)).generateLongTermToken(token, logStreamName, abhaAddress, generateTokenRequest)
                    .enqueue(new LongTermTokenCallback(this, mobile, generateTokenRequest, timeStampBeforeHit, logStreamName, abhaAddress, accessToken, userIdValue));
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    private void sendAutoLinkCareContext(AutoLinkCareContextRequest autoLinkCareContextRequest, String mobile , String timeStampBeforeHit, String finalLogStreamName, String token, int errorCode, String errorMessage) {
        Call<String> callAutoLinkCareContext = AbhaAddressApiFactory.getClient("").getApi("").autoLinkCareContext(token, "5.77", autoLinkCareContextRequest);
        callAutoLinkCareContext.enqueue(new AutoLinkCareContextCallback(this, mobile, autoLinkCareContextRequest, timeStampBeforeHit, finalLogStreamName));
    }

    /**
     * The log stream name also serves as the request's correlation id.
     */
    private void sendAddHealthIdRequest(AddHealthIdRequest addHealthIdRequest, String finalLogStreamName, String mobile , String timeStampBeforeHit, String logStreamName, String healthIdNumber, String token, int errorCode, String errorMessage) {
        String correlationID;
        correlationID= finalLogStreamName;
        Call<String> callAssignHealthIdToUser = AbhaAddressApiFactory.getClient("").getApi(new Gson().toJson(addHealthIdRequest)).assignHealthId(token, correlationID, addHealthIdRequest);
        callAssignHealthIdToUser.enqueue(new AssignHealthIdCallback(this, mobile, addHealthIdRequest, timeStampBeforeHit, logStreamName, healthIdNumber));
    }

    private void sendPinCodeDetailsRequest(String finalLogStreamName, GetPinCodeDetailsRequest getPinCodeDetailsRequest, String mobile , String timeStampBeforeHit, String pinCode, String token, int errorCode, String errorMessage) {
        Call<String> callGetPinCodeDetails = CmApiFactory.getClient("").getApi("").getPinCodeDetails(token, finalLogStreamName, getPinCodeDetailsRequest);
        callGetPinCodeDetails.enqueue(new PinCodeDetailsCallback(this, mobile, getPinCodeDetailsRequest, timeStampBeforeHit , finalLogStreamName, pinCode));
    }

    /**
     * Uses the name fields as they stand when the token arrives.
     */
    private void loadAbhaSuggestions(String token, int errorCode, String errorMessage) {
        fetchAbhaSuggestions(token, firstName, lastName);
    }

    /**
     * Logs the selection and marks it so Proceed accepts the address. It then copies the slot text
     * into the input, which fires the watcher. The six handlers differ only in the slot they read.
     */
    private void onSuggestion1Clicked(View v) {
        logSuggestionSelected();

        suggestionSelected = true;
        abhaAddressInput.setText(suggestionValue1.getText());
    }

    private void onSuggestion2Clicked(View v) {
        logSuggestionSelected();

        suggestionSelected = true;
        abhaAddressInput.setText(suggestionValue2.getText());
    }

    private void onSuggestion3Clicked(View v) {
        logSuggestionSelected();

        suggestionSelected = true;
        abhaAddressInput.setText(suggestionValue3.getText());
    }

    private void onSuggestion4Clicked(View v) {
        logSuggestionSelected();

        suggestionSelected = true;
        abhaAddressInput.setText(suggestionValue4.getText());
    }

    private void onSuggestion5Clicked(View v) {
        logSuggestionSelected();

        suggestionSelected = true;
        abhaAddressInput.setText(suggestionValue5.getText());
    }

    private void onSuggestion6Clicked(View v) {
        logSuggestionSelected();

        suggestionSelected = true;
        abhaAddressInput.setText(suggestionValue6.getText());
    }

    /**
     * Creates the address on the Aadhaar or ABHA-number route and hands the reply to
     * CreateAadhaarAbhaAddressCallback. The Aadhaar request sends the typed text without a suffix.
     * The ABHA-number request sends full profile details with the address suffixed and
     * lower-cased. The callback receives the suffixed address without lower-casing.
     */
    private void createAadhaarAbhaAddress(String token, int errorCode, String errorMessage) {

        // A "Bearer " prefix is added only when the token does not contain "Bearer" anywhere.
        if(otpToken!=null){
            if(!otpToken.contains("Bearer")){
                otpToken="Bearer "+otpToken;
            }
        }

        final String mobile = mobileNumber;
        String logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
        final String timeStampBeforeHit = DateUtils.formatNow("HH:mm:ss");

        if (!lastFiveAadhaarDigits.isEmpty()) {
            // If Aadhaar flow, use last few digits of Aadhaar
            logStreamName = lastFiveAadhaarDigits + "_" + DateUtils.formatNow("ddMM");
        } else if (!healthIdNumberForCorrelation.isEmpty()) {
            // If healthIdNumberForCorrelation is available, use it
            logStreamName = healthIdNumberForCorrelation + "_" + DateUtils.formatNow("ddMM");
        }

        final String logStreamNameFinal = logStreamName;
        String abhaAddress = abhaAddressInput.getText().toString().trim();
        final String abhaAddressWithAbdm =abhaAddress+"@abdm";

        CreateAadhaarAbhaAddressRequest createAadhaarAbhaAddressRequest = new CreateAadhaarAbhaAddressRequest(); // abha-aadhaar user
        // Both request objects are built, but only the one for the current route is filled; the
        // other reaches the callback empty.
        CreateAbhaUsingAbhaNumber createAbhaUsingAbhaNumber = new CreateAbhaUsingAbhaNumber(); // abha-abha user

        Call<String> callLinkAadhaarAbhaAddress;
        if (!abhaNumberRegistration && !abhaNumberLogin) {
            createAadhaarAbhaAddressRequest.setAbhaAddress(abhaAddress);
            createAadhaarAbhaAddressRequest.setPreferred(1);
            createAadhaarAbhaAddressRequest.setTxnId(txnId);
            AppUtils.logMessage("CreateAbhaActivity", "CreateAadhaarAbhaAddress request: " + new Gson().toJson(createAadhaarAbhaAddressRequest));


            // The user id sent is the app user's, or memberId on family-member and KYC flows.
            if (!updateFamilyMember && !kycVerification) {
                callLinkAadhaarAbhaAddress = CmApiFactory.getClient("https://cm.health-records.example/").getApi("").linkAadhaarAbhaAddress(token, logStreamNameFinal, DriefCaseApplication.getAppUserId(), otpToken, createAadhaarAbhaAddressRequest);
            } else {
                callLinkAadhaarAbhaAddress = CmApiFactory.getClient("https://cm.health-records.example/").getApi("").linkAadhaarAbhaAddress(token, logStreamNameFinal, memberId, otpToken, createAadhaarAbhaAddressRequest);
            }
        } else {
            String fullAbhaAddress = abhaAddressInput.getText().toString().trim();
            fullAbhaAddress = fullAbhaAddress+"@abdm";
            PhrDetails phrDetails = new PhrDetails();
            phrDetails.setABHANumber(healthIdNumber);
            phrDetails.setAbhaAddress(fullAbhaAddress.toLowerCase());
            phrDetails.setAddress(address);
            phrDetails.setMobile(mobileNumber);
            phrDetails.setFirstName(firstName);
            phrDetails.setMiddleName(middleName);
            phrDetails.setLastName(lastName);
            phrDetails.setYearOfBirth(yearOfBirth);
            phrDetails.setDayOfBirth(dayOfBirth);
            phrDetails.setMonthOfBirth(monthOfBirth);
            // Male/Female/Transgender are sent as M/F/T
            if (gender.equalsIgnoreCase("Male")) {
                gender = "M";
            } else if (gender.equalsIgnoreCase("Female")) {
                gender = "F";
            } else if (gender.equalsIgnoreCase("Transgender")) {
                gender = "T";
            }
            phrDetails.setGender(gender);
            phrDetails.setStateCode(stateCode);
            phrDetails.setDistrictCode(districtCode);
            // Unlike the mobile route, an empty pin is left unset here rather than sent as 0.
            if (pinCode != null) {
                if (!pinCode.isEmpty()) {
                    phrDetails.setPinCode(Integer.parseInt(pinCode));
                }
            }
            phrDetails.setStateName(stateName);
            phrDetails.setDistrictName(districtName);

            createAbhaUsingAbhaNumber.setTxnId(txnId);
            createAbhaUsingAbhaNumber.setPhrDetails(phrDetails);

            AppUtils.logMessage("CreateAbhaActivity", "CreateAadhaarAbhaAddress request: " + new Gson().toJson(createAbhaUsingAbhaNumber));
            callLinkAadhaarAbhaAddress = CmApiFactory.getClient("").getApi("").createAbhaFromAbhaNumber(token, logStreamNameFinal, createAbhaUsingAbhaNumber);
        }
        try {
            callLinkAadhaarAbhaAddress.enqueue(new CreateAadhaarAbhaAddressCallback(this, mobile , createAadhaarAbhaAddressRequest, timeStampBeforeHit, createAbhaUsingAbhaNumber , logStreamNameFinal, abhaAddressWithAbdm));

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Uses the same log stream rules as the other requests; UpdateHealthIdNumberCallback handles
     * the reply.
     */
    private void sendHealthIdNumberUpdate(UpdateHealthIdNumberRequest updateHealthIdNumberRequest, String token, int errorCode, String errorMessage) {
        final String mobile = mobileNumber;
        String logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
        final String timeStampBeforeHit = DateUtils.formatNow("HH:mm:ss");
        if (!lastFiveAadhaarDigits.isEmpty()) {
            // If Aadhaar flow, use last few digits of Aadhaar
            logStreamName = lastFiveAadhaarDigits + "_" + DateUtils.formatNow("ddMM");
        } else if (!healthIdNumberForCorrelation.isEmpty()) {
            // If healthIdNumberForCorrelation is available, use it
            logStreamName = healthIdNumberForCorrelation + "_" + DateUtils.formatNow("ddMM");
        }
        Call<String> callUpdateHealthIdNumber = CmApiFactory.getClient("https://cm.health-records.example/").getApi("").updateHealthIdNumber(token, logStreamName, updateHealthIdNumberRequest);
        callUpdateHealthIdNumber.enqueue(new UpdateHealthIdNumberCallback(this, mobile , updateHealthIdNumberRequest, timeStampBeforeHit, logStreamName));
    }

    /**
     * The mobile route sends the session id as its transaction id, not the txnId returned by the
     * suggestion reply.
     */
    private void createAbhaAddressWithSession(String token, int errorCode, String errorMessage) {
        createAbhaAddress(token, sessionId);
    }

    private void runUpdateProfile(UpdateProfileRequestModel updateProfileRequestModel, String token, int errorCode, String errorMessage) {
        sendUpdateProfileRequest(token, updateProfileRequestModel);
    }

    /**
     * Leaves for the app's main screen in this order: start care-context linking, disable
     * documents, mark the login session unless the address was made after login, stop the
     * countdown, pass on the down flag, and clear the item list. It then opens
     * AppNavigationActivity with DontShowReview set and finishes.
     */
    private void goToAppNavigation() {
        linkCareContext();
        DriefCaseApplication.setDocumentDisabled(true);

        if (!createAbhaAddressAfterLogin) {
            try {
                DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, true).apply();
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        }
        resetCreateButton();

        Intent intent = new Intent(this, AppNavigationActivity.class).putExtra("DontShowReview", true);
        if (abdmDown) {
            DriefCaseApplication.setAbdmDown(true);
        }
        DriefCaseApplication.setItemList(null);
        startActivity(intent);
        finish();
    }

    /**
     * Logs in with the mobile number. The payload is RSA-encrypted with the app's certificate key.
     * If that returns null, Android O and later send it Base64-encoded with each "=" replaced by
     * "EQUAL" and with a client marker, while older versions send the plain request. Only the
     * encrypted forms have their reply decrypted.
     */
    private void loginUser(final String token, final LoginUserRequestModel loginUserRequestModel ) {
        try {
            LoaderManager.getInstance(context).show();
            final String mobile = mobileNumber;
            String logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
            final String logStreamNameFinal;
            final String timeStampBeforeHit = DateUtils.formatNow("HH:mm:ss");

            if (!lastFiveAadhaarDigits.isEmpty()) { // Aadhaar flow
                logStreamName = lastFiveAadhaarDigits + "_" + DateUtils.formatNow("ddMM");
            } else if (!healthIdNumberForCorrelation.isEmpty()) { // health ID number flow
                logStreamName = healthIdNumberForCorrelation + "_" + DateUtils.formatNow("ddMM");
            }
            logStreamNameFinal = logStreamName;

            Gson jsonObjectMapper = new Gson();
            String requestPayload = RsaUtility.encryptRsa(jsonObjectMapper.toJson(loginUserRequestModel), DriefCaseApplication.getCertificateKey());

            String clientUID;
            boolean encrypted = true;
            if (requestPayload == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // RSA encryption failed: send a Base64 payload instead
                    requestPayload = Base64.getEncoder().encodeToString(new Gson().toJson(loginUserRequestModel).getBytes()).replaceAll("=", "EQUAL");
                    clientUID = "basedfc";
                    encrypted = true;
                } else {
                    encrypted = false;
                    clientUID = "";
                }
            } else {
                clientUID = "";
            }

            HealthApi healthApi = CmApiFactory.getClient("https://cm.health-records.example/").getApi("");
            Call<String> userInfo;
            // The encrypted call is always built and is replaced by the plain call only when
            // encryption is off.
            userInfo = healthApi.loginUserEncrypted(token, logStreamNameFinal, clientUID, "5.77", "Android", requestPayload);
            if (!encrypted) {
                userInfo = CmApiFactory.getClient("https://cm.health-records.example/").getApi("").loginUser(token, logStreamNameFinal, loginUserRequestModel);

            }
            final boolean encryptedResponse = encrypted;

            userInfo.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    final String timeStampAfterHit;
                    timeStampAfterHit = DateUtils.formatNow("HH:mm:ss");
                    String log = AppConstants.buildLogLine("Success", mobile, "cm/LoginUser", new Gson().toJson(loginUserRequestModel), timeStampBeforeHit, String.valueOf(response.code()), response.body(), timeStampAfterHit);
                    AppUtils.logIfEnabled(log, logStreamNameFinal);
                    LoaderManager.getInstance(context).hide();
                    AppUtils.logMessage("CreateAbhaActivity", "Login Resp: " + response.body());
                    try {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                String dfcResponse = response.body();
                                String loginResponse = dfcResponse;
                                if (encryptedResponse) {
                                    loginResponse = RsaUtility.decryptPayload(dfcResponse, context);
                                }
                                AppUtils.logMessage("CreateAbhaActivity", "Login decrypted response: " + loginResponse);
                                ErrorModel errorModel = new ErrorModel();
                                Gson gsonObjectMapper = new Gson();
                                errorModel = gsonObjectMapper.fromJson(loginResponse, ErrorModel.class);

                                if (errorModel.getErrorCode() == 0) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                                        // userId is filled from the reply only when empty; the
                                        // user and mobile number are then stored and the login
                                        // session is marked. An existing id, such as a member's,
                                        // is kept.
                                        if (userId.isEmpty() && jsonObject.has("UserId")) {
                                            userId = memberId = jsonObject.getString("UserId");
                                            DriefCaseApplication.setUserId(userId);
                                            DriefCaseApplication.setMobileNumber(mobileNumber);
                                            DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, true).apply();
                                        }
                                        // Sign-up type and partner details are stored only when
                                        // present and non-empty.
                                        if (jsonObject.has("SignUpType")) {
                                            if (!jsonObject.getString("SignUpType").isEmpty()) {
                                                DriefCaseApplication.setCtSignUpType(jsonObject.getString("SignUpType"));
                                            }
                                        }
                                        if (jsonObject.has("SignUpAs")) {
                                            if (!jsonObject.getString("SignUpAs").isEmpty()) {
                                                DriefCaseApplication.savePrefPair("SignUpAs", jsonObject.getString("SignUpAs"));
                                            }
                                        }
                                        if (jsonObject.has("PartnerID")) {
                                            if (!jsonObject.getString("PartnerID").isEmpty()) {
                                                DriefCaseApplication.savePrefPair("PartnerID", jsonObject.getString("PartnerID"));
                                            }
                                        }
                                        if (jsonObject.has("PartnerName")) {
                                            if (!jsonObject.getString("PartnerName").isEmpty()) {
                                                DriefCaseApplication.savePrefPair("PartnerName", jsonObject.getString("PartnerName"));
                                            }
                                        }

                                    } catch (Exception e) {
                                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable throwable) {
                    if (throwable instanceof SocketTimeoutException) {

                        String log = AppConstants.buildLogLine("Timeout", mobile, "cm/LoginUser", new Gson().toJson(loginUserRequestModel), timeStampBeforeHit, "", "", "");
                        AppUtils.logIfEnabled(log, logStreamNameFinal);
                    }
                    LoaderManager.getInstance(context).hide();
                }
            });
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Interrupting the countdown thread makes it post a final 0, which re-enables Proceed. The
     * label is restored and the click window cleared, so the next click goes through at once.
     */
    private void resetCreateButton() {
        try {
            if (loadingThread != null) {
                loadingThread.interrupt();
            }
            if (proceedButton != null) {
                proceedButton.setText(getString(R.string.create_abha_health_id));
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
        countdownSeconds = 0;
    }

    //Showing suggestions in textView
    private void showSuggestions(JSONArray abhaAddressList) {
        // Entries of 8 to 18 characters are shown, and entry i goes to slot i+1 even when earlier
        // entries were skipped. Entries past the sixth are ignored, and the input takes the first
        // shown entry only when it is empty. For example, ["ab", "abcd1990"] skips slot 1 and puts
        // "abcd1990" in slot 2 and in the input.
        try {
            for (int i = 0; i < abhaAddressList.length(); i++) {

                if ((abhaAddressList.get(i).toString().length() > 7) && (abhaAddressList.get(i).toString().length() < 19)) {

                    suggestionsTitle.setVisibility(View.VISIBLE);

                    //suggestion 1
                    if (i == 0) {
                        suggestionValue1.setVisibility(View.VISIBLE);

                        // Filling the input fires the watcher. The check then runs two seconds
                        // later, after the matching suggestion field below is set, so the
                        // suggestion is accepted without a server request.
                        if (abhaAddressInput.getText().toString().trim().isEmpty()) {
                            abhaAddressInput.setText(abhaAddressList.get(i).toString());
                        }

                        suggestionValue1.setText(abhaAddressList.get(i).toString());
                        suggestion1 = abhaAddressList.get(i).toString();
                    }

                    //suggestion 2
                    if (i == 1) {
                        suggestionValue2.setVisibility(View.VISIBLE);

                        if (abhaAddressInput.getText().toString().trim().isEmpty()) {
                            abhaAddressInput.setText(abhaAddressList.get(i).toString());
                        }

                        suggestionValue2.setText(abhaAddressList.get(i).toString());
                        suggestion2 = abhaAddressList.get(i).toString();

                    }

                    //suggestion 3
                    if (i == 2) {
                        suggestionValue3.setVisibility(View.VISIBLE);

                        if (abhaAddressInput.getText().toString().trim().isEmpty()) {
                            abhaAddressInput.setText(abhaAddressList.get(i).toString());
                        }

                        suggestionValue3.setText(abhaAddressList.get(i).toString());
                        suggestion3 = abhaAddressList.get(i).toString();

                    }

                    //suggestion 4
                    if (i == 3) {
                        suggestionValue4.setVisibility(View.VISIBLE);

                        if (abhaAddressInput.getText().toString().trim().isEmpty()) {
                            abhaAddressInput.setText(abhaAddressList.get(i).toString());
                        }

                        suggestionValue4.setText(abhaAddressList.get(i).toString());
                        suggestion4 = abhaAddressList.get(i).toString();

                    }

                    //suggestion 5
                    if (i == 4) {
                        suggestionValue5.setVisibility(View.VISIBLE);

                        if (abhaAddressInput.getText().toString().trim().isEmpty()) {
                            abhaAddressInput.setText(abhaAddressList.get(i).toString());
                        }

                        suggestionValue5.setText(abhaAddressList.get(i).toString());
                        suggestion5 = abhaAddressList.get(i).toString();

                    }

                    //suggestion 6
                    if (i == 5) {
                        suggestionValue6.setVisibility(View.VISIBLE);

                        if (abhaAddressInput.getText().toString().trim().isEmpty()) {
                            abhaAddressInput.setText(abhaAddressList.get(i).toString());
                        }

                        suggestionValue6.setText(abhaAddressList.get(i).toString());
                        suggestion6 = abhaAddressList.get(i).toString();

                    }
                }
            }
        } catch (JSONException e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
        //analytics for shown abha address suggestions
        if (!suggestionValue1.getText().toString().isEmpty() ||
                !suggestionValue2.getText().toString().isEmpty() ||
                !suggestionValue3.getText().toString().isEmpty() ||
                !suggestionValue4.getText().toString().isEmpty() ||
                !suggestionValue5.getText().toString().isEmpty() ||
                !suggestionValue6.getText().toString().isEmpty()) {
            // The shown-suggestions event fires when any slot holds text, including text left from
            // an earlier call. The event is chosen by the same three-way rule as in
            // logSuggestionSelected.
            if (linkAbhaToAbhaNumber && !createAbhaNumberUsingAadhaar) {
                Bundle bundle = new Bundle();
                firebaseAnalytics.logEvent("proceed_abha_num_abha_add_sugge_shown", bundle);
                cleverTapInstance.pushEvent("Proceed with ABHA Number ABHA Address Suggestion Shown");
            } else if (createAbhaNumberUsingAadhaar) {
                Bundle bundle = new Bundle();
                firebaseAnalytics.logEvent("create_using_adhr_abha_add_sugg_shown", bundle);
                cleverTapInstance.pushEvent("Create Using Aadhaar ABHA Address Suggestion Shown");
            } else {
                Bundle bundle = new Bundle();
                firebaseAnalytics.logEvent("lv2_signup_noabha_nodfc_shown_abhasugges", bundle);
                cleverTapInstance.pushEvent("LV2 SignUp No ABHA No DFC - Shown ABHA Suggestions");
            }
        }

    }

    /** Callback for assigning a health id to the user; the profile is updated afterwards in every case. */
    static class AssignHealthIdCallback implements Callback {
      private final CreateAbhaActivity activity;
      /**
       * The mobile number, written into each log line.
       */
      private final String requestTag;
      private final AddHealthIdRequest addHealthIdRequest;
      /**
       * The HH:mm:ss time taken when the request was built.
       */
      private final String requestInfo;
      /**
       * The log stream name that the log lines go to.
       */
      private final String logTarget;
      /**
       * The full address with its suffix; it is sent as the ABHA-number update's address.
       */
      private final String healthId;

      AssignHealthIdCallback(CreateAbhaActivity activity, String requestTag, AddHealthIdRequest addHealthIdRequest, String requestInfo, String logTarget, String healthId) {
        this.activity = activity;
        this.requestTag = requestTag;
        this.addHealthIdRequest = addHealthIdRequest;
        this.requestInfo = requestInfo;
        this.logTarget = logTarget;
        this.healthId = healthId;
      }

      @Override
      public void onFailure(Call call, Throwable t) {
        String logLine = AppConstants.buildLogLine("Success", this.requestTag, "ndhm/assign/healtId/toUser", new Gson().toJson(this.addHealthIdRequest), this.requestInfo, "", "", "");
        AppUtils.logIfEnabled(logLine, this.logTarget);
        LoaderManager.getInstance(CreateAbhaActivity.getActivityContext(activity)).hide();
        // A failed assignment still goes on to the profile update, which ends in navigation.
        activity.requestUpdateProfile();
      }

      @Override
      public void onResponse(Call call, Response response) {
        String formatNow = DateUtils.formatNow("HH:mm:ss");
        try {
          AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.requestTag, "ndhm/assign/healtId/toUser", new Gson().toJson(this.addHealthIdRequest), this.requestInfo, String.valueOf(response.code()), (String) response.body(), formatNow), this.logTarget);
          LoaderManager.getInstance(CreateAbhaActivity.getActivityContext(activity)).hide();
          AppUtils.logMessage("CreateAbhaActivity", "assignHealthIdToUser Resp: " + (String) response.body());
          // When the activity's ABHA number is non-empty, the address is also sent as an
          // ABHA-number update, which runs alongside the profile update below.
          if ((activity.isKycVerification() || activity.getHealthIdNumber() != null) && !activity.getHealthIdNumber().isEmpty()) {
            UpdateHealthIdNumberRequest updateHealthIdNumberRequest = new UpdateHealthIdNumberRequest();
            updateHealthIdNumberRequest.setABHAAddress(this.healthId);
            activity.requestUpdateHealthIdNumber(updateHealthIdNumberRequest);
          }
        } catch (Exception e) {
          AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        } finally {
          // The profile update runs after any outcome here, including an exception thrown above.
          activity.requestUpdateProfile();
        }
      }
    }

    /** Callback for the pin code details request; fills state and district or shows their selection. */
    static class PinCodeDetailsCallback implements Callback {
      private final CreateAbhaActivity activity;
      /**
       * The mobile number, written into each log line.
       */
      private final String requestTag;
      private final GetPinCodeDetailsRequest getPinCodeDetailsRequest;
      private final String requestInfo;
      private final String logTarget;
      /**
       * The pin that was looked up; it is stored on the activity only when the lookup resolves to
       * real codes.
       */
      private final String pinCode;

      PinCodeDetailsCallback(CreateAbhaActivity activity, String requestTag, GetPinCodeDetailsRequest getPinCodeDetailsRequest, String requestInfo, String logTarget, String pinCode) {
        this.activity = activity;
        this.requestTag = requestTag;
        this.getPinCodeDetailsRequest = getPinCodeDetailsRequest;
        this.requestInfo = requestInfo;
        this.logTarget = logTarget;
        this.pinCode = pinCode;
      }

      @Override
      public void onFailure(Call call, Throwable t) {
        String logLine;
        if (t instanceof SocketTimeoutException) {
          logLine = AppConstants.buildLogLine("Timeout", this.requestTag, "cm/GetPincodeDetails", new Gson().toJson(this.getPinCodeDetailsRequest), this.requestInfo, "", "", "");
          AppUtils.logIfEnabled(logLine, this.logTarget);
        }
        LoaderManager.getInstance(CreateAbhaActivity.getActivityContext(activity)).hide();
      }

      @Override
      public void onResponse(Call call, Response response) {
        String formatNow = DateUtils.formatNow("HH:mm:ss");
        LoaderManager.getInstance(CreateAbhaActivity.getActivityContext(activity)).hide();
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.requestTag, "cm/GetPincodeDetails", new Gson().toJson(this.getPinCodeDetailsRequest), this.requestInfo, String.valueOf(response.code()), (String) response.body(), formatNow), this.logTarget);
        // A non-2xx reply or an empty body only hides the loader.
        if (response.isSuccessful() && response.body() != null) {
          ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
          if (errorModel.getErrorCode() > 0) {
            ToastHelper.getInstance().show((Activity) CreateAbhaActivity.getActivityContext(activity), errorModel.getErrorMessage());
            return;
          }
          try {
            if (errorModel.getResponseData() != null) {
              JSONArray pinCodeDetails = new JSONArray(errorModel.getResponseData());
              // An empty result means the pin is unknown, so the state list is fetched for manual
              // choice.
              if (pinCodeDetails.length() <= 0) {
                activity.requestStates();
                if (activity.containerLayout != null) {
                  activity.containerLayout.setVisibility(View.VISIBLE);
                }
                return;
              }
              // Only the first match is used, and each field is copied only when present.
              JSONObject pinCodeDetail = pinCodeDetails.getJSONObject(0);
              if (pinCodeDetail.has("StateName")) {
                activity.setStateName(pinCodeDetail.getString("StateName"));
              }
              if (pinCodeDetail.has("DistrictName")) {
                activity.setDistrictName(pinCodeDetail.getString("DistrictName"));
              }
              if (pinCodeDetail.has("StateCode")) {
                activity.setStateCode(pinCodeDetail.getString("StateCode"));
              }
              if (pinCodeDetail.has("DistrictCode")) {
                activity.setDistrictCode(pinCodeDetail.getString("DistrictCode"));
              }
              // Codes of "0" for both mean the pin is not resolved, so the manual pickers are
              // requested. Otherwise the pin is kept and state and district are no longer demanded
              // at submit.
              if (activity.getStateCode().equalsIgnoreCase("0") && activity.getDistrictCode().equalsIgnoreCase("0")) {
                activity.setStateDistrictRequired(true);
                activity.requestStates();
                View containerLayout = activity.containerLayout;
                if (containerLayout != null) {
                  containerLayout.setVisibility(View.VISIBLE);
                }
              } else {
                activity.setPinCode(this.pinCode);
                activity.setStateDistrictRequired(false);
                if (activity.containerLayout != null) {
                  activity.containerLayout.setVisibility(View.GONE);
                }
              }
            }
          } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
          }
        }
      }
    }

    /**
     * Gives the static callbacks the context set in onCreate.
     */
    static Context getActivityContext(CreateAbhaActivity activity) {
        return activity.context;
    }

    // State the callbacks of this screen read and change.
    String getOtpToken() { return otpToken; }
    Spinner getDistrictSpinner() { return districtSpinner; }
    void setOtpToken(String otpToken) { this.otpToken = otpToken; }
    String getMemberId() { return memberId; }
    String getHealthIdNumber() { return healthIdNumber; }
    boolean isAbhaNumberRegistration() { return abhaNumberRegistration; }
    boolean isAbhaNumberLogin() { return abhaNumberLogin; }
    boolean isCreateAbhaNumberUsingAadhaar() { return createAbhaNumberUsingAadhaar; }
    boolean isKycVerification() { return kycVerification; }
    boolean isUpdateFamilyMember() { return updateFamilyMember; }
    FirebaseAnalytics getFirebaseAnalytics() { return firebaseAnalytics; }
    CleverTapAPI getCleverTapInstance() { return cleverTapInstance; }
    String getStateCode() { return stateCode; }
    void setStateCode(String stateCode) { this.stateCode = stateCode; }
    String getDistrictCode() { return districtCode; }
    void setDistrictCode(String districtCode) { this.districtCode = districtCode; }
    void setStateName(String stateName) { this.stateName = stateName; }
    void setDistrictName(String districtName) { this.districtName = districtName; }
    void setPinCode(String pinCode) { this.pinCode = pinCode; }
    void setStateDistrictRequired(boolean stateDistrictRequired) { this.stateDistrictRequired = stateDistrictRequired; }
    /**
     * These wrappers let the static callbacks start the activity's private steps.
     */
    void requestStates() { fetchStates(); }
    void requestUpdateProfile() { updateUserProfile(); }
    void requestUpdateHealthIdNumber(UpdateHealthIdNumberRequest request) { updateHealthIdNumber(request); }
    void resetCreateButtonState() { resetCreateButton(); }
    void assignHealthId(String abhaAddress) { assignHealthIdToUser(abhaAddress); }
    void callSetupLocker(String token, String abhaNumber, String bearerToken, String userIdValue) { setupLocker(token, abhaNumber, bearerToken, userIdValue); }

    /**
     * Answers LoadDistricts: the list starts with the "select" entry (code 0) and is bound to the
     * district spinner; a positive error code shows the server message.
     */
    static class DistrictsCallback implements Callback<String> {
        final CreateAbhaActivity activity;

        DistrictsCallback(CreateAbhaActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            LoaderManager.getInstance(activity.context).hide();
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            LoaderManager.getInstance(activity.context).hide();
            // A non-2xx reply ends with the loader hidden and nothing else.
            if (!response.isSuccessful()) {
                return;
            }
            try {
                ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                if (errorModel.getErrorCode() > 0) {
                    ToastHelper.getInstance().show((Activity) activity.context, errorModel.getErrorMessage());
                    return;
                }
                // Builds a new list with the placeholder first, followed by each district's name
                // and code. The spinner gets a new adapter over it, and its listener reads this
                // list by position.
                activity.districtList = new ArrayList();
                NameCodeWrapper select = new NameCodeWrapper();
                select.setName(activity.context.getString(R.string.select));
                select.setCode("0");
                activity.districtList.add(select);
                JSONArray districts = new JSONArray(errorModel.getResponseData());
                for (int i = 0; i < districts.length(); i++) {
                    NameCodeWrapper district = new NameCodeWrapper();
                    district.setName(districts.getJSONObject(i).getString("districtName"));
                    district.setCode(districts.getJSONObject(i).getString("districtCode"));
                    activity.districtList.add(district);
                }
                activity.districtSpinner.setAdapter(new NameCodeAdapter(activity.context, activity.districtList));
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        }
    }

    /**
     * Answers the creation of an ABHA address on the Aadhaar or ABHA-number route. As with the
     * mobile route, the returned token is cached for the address, the long-term token is asked for
     * and the address is assigned to the user; a positive error code keeps the user here.
     */
    static class CreateAadhaarAbhaAddressCallback implements Callback<String> {
        final CreateAbhaActivity activity;
        final String mobile;
        final CreateAadhaarAbhaAddressRequest aadhaarRequest;
        /**
         * The HH:mm:ss time taken when the request was built.
         */
        final String startTime;
        final CreateAbhaUsingAbhaNumber abhaNumberRequest;
        final String logStreamName;
        final String abhaAddress;

        CreateAadhaarAbhaAddressCallback(CreateAbhaActivity activity, String mobile, CreateAadhaarAbhaAddressRequest aadhaarRequest,
                                         String startTime, CreateAbhaUsingAbhaNumber abhaNumberRequest, String logStreamName, String abhaAddress) {
            this.activity = activity;
            this.mobile = mobile;
            this.aadhaarRequest = aadhaarRequest;
            this.startTime = startTime;
            this.abhaNumberRequest = abhaNumberRequest;
            this.logStreamName = logStreamName;
            this.abhaAddress = abhaAddress;
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", mobile, "cm/v3/register/aadhaar/linkABHAAddress", "", startTime, "", "", ""), logStreamName);
            }
            LoaderManager.getInstance(activity.context).hide();
            ToastHelper.getInstance().show((Activity) activity.context, activity.context.getString(R.string.unable_to_get_the_data_from_server));
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", mobile, "cm/v3/register/aadhaar/linkABHAAddress", "", startTime,
                    String.valueOf(response.code()), response.body(), DateUtils.formatNow("HH:mm:ss")), logStreamName);
            LoaderManager.getInstance(activity.context).hide();
            // Unlike the mobile route, a non-2xx reply here shows a toast; it does not mark the
            // service down or update the profile, so the user stays on this screen.
            if (!response.isSuccessful()) {
                ToastHelper.getInstance().show((Activity) activity.context, activity.context.getString(R.string.unable_to_get_the_data_from_server));
                return;
            }
            ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
            if (errorModel.getErrorCode() > 0) {
                ToastHelper.getInstance().show((Activity) activity.context, errorModel.getErrorMessage());
                return;
            }
            String tokenValue = "";
            try {
                JSONObject data = new JSONObject(errorModel.getResponseData());
                if (data.has("tokens")) {
                    // The "Bearer " prefix is removed wherever it appears in the token.
                    tokenValue = data.getJSONObject("tokens").getString("token").replace("Bearer ", "");
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
            final String accessToken = tokenValue;
            // userId is read when the token arrives, so it reflects a login that filled it in the
            // meantime.
            new AuthTokenManager(activity.context, (token, errorCode, errorMessage) ->
                    activity.generateLongTermTokenAsync(abhaAddress, accessToken, token, activity.userId)).refreshToken();
            // Assignment leads on to the profile update and then to navigation.
            activity.assignHealthIdToUser(abhaAddress);
            // A non-empty token is cached under the address with a dd-MM-yyyy HH:mm stamp, as on
            // the mobile route.
            if (!tokenValue.isEmpty()) {
                CheckUserLoginStatusResponse entry = new CheckUserLoginStatusResponse();
                entry.setAccessTokenDtm(DateUtils.formatNow("dd-MM-yyyy HH:mm"));
                entry.setAccessToken(tokenValue);
                DriefCaseApplication.getPendingRequestMap().put(abhaAddress, entry);
            }
        }
    }
}

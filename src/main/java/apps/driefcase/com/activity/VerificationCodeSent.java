/*
 * Drives the OTP screen from code entry to the next screen. Every field watcher calls
 * checkOtpComplete, which sends the first full code once. It goes either through verifyUserCode,
 * whose reply comes back to onApiResponse, or through submitOtp, which refreshes a token, calls
 * verifyAbhaLogin and hands the reply to VerifyOtpCallback. That callback copies the account
 * fields into this activity through the static accessors and then calls loginUser. loginUser
 * either registers a new user through registerUserMobile and the delayed registerUserRunnable, or
 * stores the login data in DriefCaseApplication and runs fetchMemberList. Most exits interrupt
 * countdownThread before opening the next screen, and the SMS consent receiver is registered at
 * creation and on each ABHA resend.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedCallback;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetMemberListRequest;
import apps.driefcase.com.model.LoginUserRequestModel;
import apps.driefcase.com.model.LoginWithAbhaNumberRequestModel;
import apps.driefcase.com.model.LoginWithAbhaNumberVerifyRequest;
import apps.driefcase.com.model.PatientCarecontextLinkConfirmResponse;
import apps.driefcase.com.model.UpdateWhatsAppOptInRequest;
import apps.driefcase.com.model.UserProfileWrapper;
import apps.driefcase.com.requestmodels.RegisterUserMobileRequestModel;
import apps.driefcase.com.requestmodels.SendVerificationCodeRequestModel;
import apps.driefcase.com.requestmodels.VerifyUserRequestModel;
import apps.driefcase.com.responsemodels.GetMemberListResponseModel;
import apps.driefcase.com.responsemodels.RegisterUserResponseModel;
import apps.driefcase.com.responsemodels.SendVerificationCodeResponseModel;
import apps.driefcase.com.responsemodels.VerifyUserResponseModel;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AbhaAddressAdapter3;
import unnamed.AbhaFlowListener;
import unnamed.AbhaTokenApi;
import unnamed.ApiClient;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthCallback;
import unnamed.AuthTokenManager;
import unnamed.CmApiFactory;
import unnamed.DateUtils;
import unnamed.DialogCallback;
import unnamed.HealthApi;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.MemberSelectionInfo;
import unnamed.MessageDialog;
import unnamed.NetworkUtils;
import unnamed.RsaUtility;
import unnamed.ApiResponseListener;
import unnamed.SmsBroadcastReceiver;
import unnamed.ToastHelper;
import unnamed.ValueRegistry;
import unnamed.ApiRequest;

/**
 * OTP entry screen for two flows. Without isLoginWithAbha it verifies a code for the "UserId"
 * extra through ApiRequest. With it, it verifies an ABHA login for the passed transactionId
 * after a token refresh. Six one-character fields take typing, pastes and SMS autofill. Countdowns
 * run on background threads and post to the UI thread.
 */
public class VerificationCodeSent extends AppBaseAppCompatActivity implements
        View.OnClickListener, ApiResponseListener, AbhaFlowListener {
    /**
     * The six one-character fields, read left to right. Every watcher concatenates their trimmed
     * text, and a paste of six or more characters into any one of them overwrites all six from the
     * first character on.
     */
    private EditText otpCharOne, otpCharTwo, otpCharThree, otpCharFour, otpCharFive, otpCharSix;
    private TextView warningText;
    private Context context;
    private FirebaseAnalytics analytics;
    private com.clevertap.android.sdk.CleverTapAPI clevertapInstance;
    private boolean isLoginWithAbha = false;
    /**
     * The last concatenation of the six fields. checkOtpComplete and the ABHA verify click rebuild
     * it, and verifyAbhaLogin sends it as the OTP, so it must be rebuilt before each ABHA submit.
     */
    private String otpCode = "";
    private boolean isUserProfileRequest = false;
    private String healthId;
    /**
     * Starts as the "transactionId" extra, or "" without one. A successful ABHA verify reply
     * replaces it with the reply's txnId, so every later screen receives the newer value.
     */
    private String transactionId = "";
    /**
     * Set from the verify reply's "token" only when that reply does not carry an empty or "null"
     * refresh token. It is then passed on to the next screens under the "otpToken" extra.
     */
    private String otpToken = "";
    /**
     * Holds the wait countdown started by submitOtp. Interrupting it makes runWaitCountdown post
     * 0, which hides the warning, makes the verify button clickable and zeroes the submit gate, so
     * every exit path and verify error interrupts it.
     */
    private Thread countdownThread;
    /**
     * Holds the latest resend countdown. A new one is started on an ABHA resend click only while
     * the timer text is INVISIBLE, which the countdown sets once it posts 0.
     */
    private Thread resendThread;
    /**
     * Empty unless the "deeplinkUrl" extra is present. The dashboard intents add it only when it
     * is not empty.
     */
    private String deeplinkUrl = "";
    private Button verifyButton;
    private TextView resendOtpTimerText;
    /**
     * Filled by discoverPatientCareContext with either the reference number from the reply or the
     * reply's error message. isReferenceNumberReceived records which of the two it holds, and both
     * are forwarded to the dashboard.
     */
    private String linkReferenceNumber;
    private boolean isReferenceNumberReceived;
    /**
     * From the "isWhatsAppOptIn" extra. When it is true, a successful registration also posts the
     * opt-in for the new user id and mobile number.
     */
    private boolean isWhatsAppOptIn;
    private String otpMessage;
    private TextView enterOtpLabel;
    /**
     * Empty until VerifyOtpCallback copies the first account's mobile. registerUserMobile strips a
     * leading "+91" from a 13-character value, and the stripped number is what later code stores
     * and sends.
     */
    private String mobileNumber = "";
    /**
     * When it is not empty, it replaces mobileNumber as the prefix of the per-day key "<id>_ddMM"
     * that the member-list, login and user-id requests send.
     */
    private String healthIdNumber = "";
    private String abhaAddress = "";
    private String dateOfBirth;
    /**
     * A raw list of PHRID strings. It is rebuilt on every successful verify reply from the
     * objPHRIDDetails entries whose IsLinked is 0, and a successful registration shows the address
     * bottom sheet only when it is not empty.
     */
    private ArrayList abhaAddressList;

    /**
     * Created lazily in registerUserMobile. The no-argument Handler constructor binds to the
     * looper of the calling thread, and the handler is used only to delay registerUserRunnable.
     */
    private Handler handler;
    /**
     * At most one receiver is held here. registerSmsReceiver unregisters the previous one before
     * creating the next, and unregisterSmsReceiver clears the reference.
     */
    private SmsBroadcastReceiver smsReceiver;
    /**
     * Links the consent activity started by the receiver to its result in onActivityResult. Both
     * sides must use this same value.
     */
    private final int smsRequestCode = 1006;
    /**
     * Each field's trimmed text, captured in beforeTextChanged. onTextChanged compares it with the
     * two-character value to find out which character was just typed.
     */
    private String previousOtpOne;
    private String previousOtpTwo;
    private String previousOtpThree;
    private String previousOtpFour;
    private String previousOtpFive;
    private String previousOtpSix;
    private LinearLayout adContainer;
    private String lastUsedValue;
    /**
     * From the "authMode" extra. VerifyOtpCallback.onFailure compares it with "MOBILE_OTP" to
     * choose the endpoint label of its log line.
     */
    private String authMode;

    /**
     * Set once the first full six-character code is sent, so later edits stop submitting by
     * themselves. The ABHA verify button calls submitOtp directly, where only the time gate
     * applies.
     */
    private boolean otpSubmitted = false;
    /**
     * Minimum gap, in seconds, that submitOtp keeps between two accepted sends. It starts at 30,
     * is set to the API timeout on each accepted send, and is reset to 0 when the wait countdown
     * posts a value below 1.
     */
    private long resendWaitSeconds = 30;
    /**
     * Time of the last accepted submit, from SystemClock.elapsedRealtime(). At 0, the first check
     * compares the interval against the time since boot.
     */
    private long lastSubmitTime = 0;

    /**
     * Counts down from getApiTimeoutInterval() in one-second steps off the UI thread and posts each value
     * to updateWarningText. Example: a start of 3 posts 3, 2, 1 and 0 at about 1, 2, 3 and 4
     * seconds.
     */
    private void runWaitCountdown(String prefix, String suffix) {
        try {
            int countdown = (int) (DriefCaseApplication.getApiTimeoutInterval());
            for (int i = countdown; i >= 0; i--) {
                try {
                    // The sleep comes before each post, and its InterruptedException is caught
                    // inside the loop, so an interrupt during any second still reaches the post
                    // below.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                    // After an interrupt, i is set to 0, so the post below sends 0 and restores
                    // the button. The loop's i-- then takes i to -1 and ends the loop, with no
                    // further posts.
                    i = 0;
                }
                // The lambda can capture only an effectively final variable, so the loop variable
                // is copied before it is posted.
                int iCounter = i;
                runOnUiThread(() -> updateWarningText(iCounter, prefix, suffix));
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Runs on the UI thread. Any value of 1 or more locks the verify button and shows "prefix N
     * suffix", so prefix "Wait", 12 and suffix "sec" show "Wait 12 sec". A value below 1 hides the
     * text, re-enables the button and zeroes resendWaitSeconds, so the next submitOtp is not held
     * back.
     */
    private void updateWarningText(int iCounter, String prefix, String suffix) {
        if (iCounter < 1) {
            warningText.setVisibility(View.GONE);
            verifyButton.setClickable(true);
            resendWaitSeconds = 0;
            verifyButton.setBackground(getResources().getDrawable(R.drawable.appointment_box));
        } else {
            verifyButton.setClickable(false);
            verifyButton.setBackground(getResources().getDrawable(R.drawable.appointment_box_light));
            String msg = prefix + " " + iCounter + " " + suffix;
            warningText.setText(msg);
            warningText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Routing flags for onApiResponse; each is set just before its request is sent.
     */
    private Boolean verifyCodeRequested = Boolean.FALSE, sendCodeRequested = Boolean.FALSE;
    /**
     * Set only in the non-ABHA flow, from the "UserId" extra in initViews. Both the send-code and
     * verify requests carry it.
     */
    private String userId = "";
    private String sessionName = "";
    private String firstName="";
    private String middleName="";
    private String lastName="";
    private String yearOfBirth = "";
    private String dayOfBirth = "";
    private String monthOfBirth = "";
    private String gender = "";
    private String stateCode = "";
    private String districtCode = "";
    private String pinCode = "";
    private String address = "";
    private String stateName = "";
    private String districtName = "";
    /**
     * Set to true whenever loginUser gets a reply with an error code above 0.
     * FamilyMemberListActivity receives it as "isAbhaNumberRegistration" and its negation as
     * "isAbhaNumberLogin".
     */
    private boolean isAbhaNumberRegistration;
    /**
     * Set when an address is picked in the registration bottom sheet through
     * onAbhaAddressSelected, and forwarded as "isAbhaSelectedFromObjPhr".
     */
    private boolean abhaSelectedFromList;
    /**
     * Set when the create button in the registration bottom sheet is tapped, and forwarded as
     * "isAbhaNumFlowCreateAbhaBtnClicked".
     */
    private boolean abhaCreateButtonClicked;
    private BottomSheetDialog abhaBottomSheet;
    /**
     * The verify reply's "token". Unlike otpToken it is always stored when present, whatever the
     * refresh token says, and it is forwarded as "tToken".
     */
    private String tToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DriefCaseApplication.setHostContext(this);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.activity_verification_code_sent);
        this.context = this;
        analytics = FirebaseAnalytics.getInstance(this);
        clevertapInstance = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context);
        // Each extra is read only when present, so fields keep their defaults otherwise; for
        // example transactionId stays "" and does not become the null that getStringExtra returns.
        if (getIntent().hasExtra("isLoginWithAbha")) {
            isLoginWithAbha = getIntent().getBooleanExtra("isLoginWithAbha", false);
        }
        if (getIntent().hasExtra("healthId")) {
            healthId = getIntent().getStringExtra("healthId");
            // Lowercased once here, so every later use sees the lowercase form, the same case as
            // the PHRID key that onApiResponse stores in the pending-request map.
            healthId = healthId.toLowerCase();
        }
        if (getIntent().hasExtra("deeplinkUrl")) {
            deeplinkUrl = getIntent().getStringExtra("deeplinkUrl");
        }
        if (getIntent().hasExtra("transactionId")) {
            transactionId = getIntent().getStringExtra("transactionId");
        }
        if (getIntent().hasExtra("isWhatsAppOptIn")) {
            isWhatsAppOptIn = getIntent().getBooleanExtra("isWhatsAppOptIn", false);
        }
        if (getIntent().hasExtra("healthIdNumber")) {
            healthIdNumber = getIntent().getStringExtra("healthIdNumber");
        }

        if (getIntent().hasExtra("authMode")) {
            authMode = getIntent().getStringExtra("authMode");
        }
        if (getIntent().hasExtra("message")) {
            otpMessage = getIntent().getStringExtra("message");
        }
        // initViews reads isLoginWithAbha and otpMessage, so all extras must be read before it
        // runs.
        initViews();
        // SMS listening starts as soon as the screen is created. An ABHA resend starts it again.
        startSmsRetrieval();
        // From API 33 the back gesture is registered on OnBackInvokedDispatcher, and older
        // versions use OnBackPressedDispatcher. Both callbacks only finish this activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::finish);
        } else {
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    finish();
                }
            });
        }
    }

    private void initViews() {
        ViewGroup parent = findViewById(R.id.parent);
        AppConstants.applyFontRecursively(parent);
        ((RelativeLayout) parent).setOnClickListener(this);

        otpCharOne = findViewById(R.id.verify_char_one);
        otpCharTwo = findViewById(R.id.verify_char_two);
        otpCharThree = findViewById(R.id.verify_char_three);
        otpCharFour = findViewById(R.id.verify_char_four);
        otpCharFive = findViewById(R.id.verify_char_five);
        otpCharSix = findViewById(R.id.verify_char_six);
        warningText = findViewById(R.id.warningPleaseWait);

        enterOtpLabel = findViewById(R.id.tv_enter_otp_label);
        // otpMessage comes from the "message" extra read in onCreate before this call.
        enterOtpLabel.setText(otpMessage);

        adContainer = findViewById(R.id.adViewParent);
        loadAdConfig();
        // The watchers and key listeners are attached before anything fills the fields, so SMS and
        // paste fills go through the same split-and-submit path.
        bindOtpTextWatchers();
        bindOtpKeyListeners();

        verifyButton = findViewById(R.id.btnVerify);
        // resendOtpText is declared near the end of the class and is first assigned here.
        resendOtpText = findViewById(R.id.resendOtp);
        resendOtpTimerText = findViewById(R.id.resendOtpTimer);

        ImageView backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this::onBackClicked);

        // Only the non-ABHA flow reads "UserId". The ABHA flow starts its 60-second resend
        // countdown at once, while the non-ABHA flow shows no resend timer and its resend works at
        // any time.
        if (!isLoginWithAbha) {
            userId = getIntent().getStringExtra("UserId");
        } else {
            resendOtpText.setText(getString(R.string.resend_otp));
            resendThread = new Thread(this::runResendCountdown);
            resendThread.start();
        }
        verifyButton.setOnClickListener(this);
        resendOtpText.setOnClickListener(this);
    }

    private void loadAdConfig() {
        try {
            String adUnitId = "";
            // Here getInAppAdConfigs() supplies the ad configuration array, and the first enabled
            // entry of type "adbanner.verifyotp" is used. A missing key throws JSONException, and
            // then no banner is shown.
            if (DriefCaseApplication.getInAppAdConfigs() != null) {
                JSONArray adItems = DriefCaseApplication.getInAppAdConfigs();
                boolean enabled = false;

                for (int i = 0; i < adItems.length(); i++) {
                    JSONObject adItem = adItems.getJSONObject(i);
                    if (adItem.getString("ad_banner_unit_type").equalsIgnoreCase("adbanner.verifyotp") && adItem.getBoolean("is_enabled")) {
                        adUnitId = adItem.getString("ad_unit_id");
                        enabled = true;
                        break;
                    }
                }

                // adUnitId is passed on only when an enabled matching entry was found. Otherwise
                // no banner view is added.
                if (enabled) {
                    final String finalUnitId = adUnitId;
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    // Posting to the main looper defers the banner until the current main-thread
                    // work, here onCreate, has finished.
                    mainHandler.post(() -> showAdBanner(finalUnitId));
                }
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Builds a standard-size banner AdView for the given unit id, adds it to the ad container and
     * starts loading a default AdRequest.
     */
    private void showAdBanner(String adUnitId) {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new BannerAdListener(this));
    }

    /**
     * The six watchers follow one scheme. A text of six or more characters is spread one character
     * per field, a two-character text is cut back to the newly typed character, and any non-empty
     * field moves focus to the next one. Each setText re-enters that field's watcher, where the
     * single remaining character only moves focus. Every afterTextChanged runs checkOtpComplete,
     * whose otpSubmitted latch keeps the repeated calls from sending twice.
     */
    private void bindOtpTextWatchers() {
        otpCharOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captured before the edit is applied, so onTextChanged can compare the old
                // character with the new text.
                previousOtpOne = otpCharOne.getText().toString().trim();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A pasted full code is spread over all six fields
                if (otpCharOne.getText().toString().trim().length() >= 6) {
                    String otpComplete = otpCharOne.getText().toString().trim();

                    otpCharOne.setText(otpComplete.substring(0, 1));
                    otpCharTwo.setText(otpComplete.substring(1, 2));
                    otpCharThree.setText(otpComplete.substring(2, 3));
                    otpCharFour.setText(otpComplete.substring(3, 4));
                    otpCharFive.setText(otpComplete.substring(4, 5));
                    otpCharSix.setText(otpComplete.substring(5, 6));
                    return;
                }
                // Example: the field holds "3" and the user types "7", so s is "37". The
                // characters differ from the previous "3", so replace removes "3" and leaves "7".
                // If the user types "3" again, s is "33", both characters equal the previous one,
                // and the last character "3" is kept.
                if (!otpCharOne.getText().toString().trim().isEmpty()) {
                    if (s.length() == 2) {
                        if (previousOtpOne.equals(s.toString().substring(0, 1))
                                && previousOtpOne.equals(s.toString().substring(1, 2))) {
                            otpCharOne.setText(s.toString().substring(s.toString().length() - 1));
                        } else {
                            otpCharOne.setText(s.toString().replace(previousOtpOne, ""));
                        }
                    }
                    // Focus moves on for any non-empty value. The nested pass caused by setText
                    // above moves it too.
                    otpCharTwo.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each change, including the nested changes caused by setText, so the
                // code is checked again after every single field is set.
                checkOtpComplete();
            }
        });

        otpCharTwo.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousOtpTwo = otpCharTwo.getText().toString().trim();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same scheme as the first field. A full code pasted into this field still fills
                // from field one onward.
                if (otpCharTwo.getText().toString().trim().length() >= 6) {
                    String otpComplete = otpCharTwo.getText().toString().trim();

                    otpCharOne.setText(otpComplete.substring(0, 1));
                    otpCharTwo.setText(otpComplete.substring(1, 2));
                    otpCharThree.setText(otpComplete.substring(2, 3));
                    otpCharFour.setText(otpComplete.substring(3, 4));
                    otpCharFive.setText(otpComplete.substring(4, 5));
                    otpCharSix.setText(otpComplete.substring(5, 6));
                    return;
                }
                // Example: previous "8" and s "18" keep "1", while s "88" keeps the last "8".
                // Focus then moves to field three.
                if (!otpCharTwo.getText().toString().trim().isEmpty()) {
                    if (s.length() == 2) {
                        if (previousOtpTwo.equals(s.toString().substring(0, 1))
                                && previousOtpTwo.equals(s.toString().substring(1, 2))) {
                            otpCharTwo.setText(s.toString().substring(s.toString().length() - 1));
                        } else {
                            otpCharTwo.setText(s.toString().replace(previousOtpTwo, ""));
                        }
                    }
                    otpCharThree.requestFocus();
                }
            }

            public void afterTextChanged(android.text.Editable s) {
                checkOtpComplete();
            }
        });

        otpCharThree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousOtpThree = otpCharThree.getText().toString().trim();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same scheme as the first field, with focus moving to field four.
                if (otpCharThree.getText().toString().trim().length() >= 6) {
                    String otpComplete = otpCharThree.getText().toString().trim();

                    otpCharOne.setText(otpComplete.substring(0, 1));
                    otpCharTwo.setText(otpComplete.substring(1, 2));
                    otpCharThree.setText(otpComplete.substring(2, 3));
                    otpCharFour.setText(otpComplete.substring(3, 4));
                    otpCharFive.setText(otpComplete.substring(4, 5));
                    otpCharSix.setText(otpComplete.substring(5, 6));
                    return;
                }
                if (!otpCharThree.getText().toString().trim().isEmpty()) {
                    if (s.length() == 2) {
                        if (previousOtpThree.equals(s.toString().substring(0, 1))
                                && previousOtpThree.equals(s.toString().substring(1, 2))) {
                            otpCharThree.setText(s.toString().substring(s.toString().length() - 1));
                        } else {
                            otpCharThree.setText(s.toString().replace(previousOtpThree, ""));
                        }
                    }
                    otpCharFour.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkOtpComplete();
            }
        });

        otpCharFour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousOtpFour = otpCharFour.getText().toString().trim();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same scheme as the first field, with focus moving to field five.
                if (otpCharFour.getText().toString().trim().length() >= 6) {
                    String otpComplete = otpCharFour.getText().toString().trim();

                    otpCharOne.setText(otpComplete.substring(0, 1));
                    otpCharTwo.setText(otpComplete.substring(1, 2));
                    otpCharThree.setText(otpComplete.substring(2, 3));
                    otpCharFour.setText(otpComplete.substring(3, 4));
                    otpCharFive.setText(otpComplete.substring(4, 5));
                    otpCharSix.setText(otpComplete.substring(5, 6));
                    return;
                }
                if (!otpCharFour.getText().toString().trim().isEmpty()) {
                    if (s.length() == 2) {
                        if (previousOtpFour.equals(s.toString().substring(0, 1))
                                && previousOtpFour.equals(s.toString().substring(1, 2))) {
                            otpCharFour.setText(s.toString().substring(s.toString().length() - 1));
                        } else {
                            otpCharFour.setText(s.toString().replace(previousOtpFour, ""));
                        }
                    }
                    otpCharFive.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkOtpComplete();
            }
        });

        otpCharFive.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousOtpFive = otpCharFive.getText().toString().trim();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same scheme as the first field, with focus moving to field six.
                if (otpCharFive.getText().toString().trim().length() >= 6) {
                    String otpComplete = otpCharFive.getText().toString().trim();

                    otpCharOne.setText(otpComplete.substring(0, 1));
                    otpCharTwo.setText(otpComplete.substring(1, 2));
                    otpCharThree.setText(otpComplete.substring(2, 3));
                    otpCharFour.setText(otpComplete.substring(3, 4));
                    otpCharFive.setText(otpComplete.substring(4, 5));
                    otpCharSix.setText(otpComplete.substring(5, 6));
                    return;
                }
                if (!otpCharFive.getText().toString().trim().isEmpty()) {
                    if (s.length() == 2) {
                        if (previousOtpFive.equals(s.toString().substring(0, 1))
                                && previousOtpFive.equals(s.toString().substring(1, 2))) {
                            otpCharFive.setText(s.toString().substring(s.toString().length() - 1));
                        } else {
                            otpCharFive.setText(s.toString().replace(previousOtpFive, ""));
                        }
                    }
                    otpCharSix.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkOtpComplete();
            }
        });

        otpCharSix.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousOtpSix = otpCharSix.getText().toString().trim();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (otpCharSix.getText().toString().trim().length() >= 6) {
                    String otpComplete = otpCharSix.getText().toString().trim();

                    otpCharOne.setText(otpComplete.substring(0, 1));
                    otpCharTwo.setText(otpComplete.substring(1, 2));
                    otpCharThree.setText(otpComplete.substring(2, 3));
                    otpCharFour.setText(otpComplete.substring(3, 4));
                    otpCharFive.setText(otpComplete.substring(4, 5));
                    otpCharSix.setText(otpComplete.substring(5, 6));
                    return;
                }
                // The last field cuts a two-character value back to the new character like the
                // others, but there is no next field to focus.
                if (!otpCharSix.getText().toString().trim().isEmpty()) {
                    if (s.length() == 2) {
                        if (previousOtpSix.equals(s.toString().substring(0, 1))
                                && previousOtpSix.equals(s.toString().substring(1, 2))) {
                            otpCharSix.setText(s.toString().substring(s.toString().length() - 1));
                        } else {
                            otpCharSix.setText(s.toString().replace(previousOtpSix, ""));
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filling this last field is what usually completes the six characters and
                // triggers the send.
                checkOtpComplete();
            }
        });
    }

    /**
     * Each listener returns false, so the EditText still handles the key itself. The action is not
     * checked, so one press calls the listener for key down and again for key up. Example: field
     * three holds "5" and DEL is pressed. Key down clears it, and key up finds it empty and moves
     * focus to field two.
     */
    private void bindOtpKeyListeners() {
        otpCharOne.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (!otpCharOne.getText().toString().trim().isEmpty()) {
                    otpCharOne.setText("");
                } else {
                    // The first field has no field before it, so an empty first field keeps the
                    // focus.
                    otpCharOne.requestFocus();
                }
            }
            return false;
        });

        otpCharTwo.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (!otpCharTwo.getText().toString().trim().isEmpty()) {
                    otpCharTwo.setText("");
                } else {
                    otpCharOne.requestFocus();
                }
            }
            return false;
        });

        otpCharThree.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (!otpCharThree.getText().toString().trim().isEmpty()) {
                    otpCharThree.setText("");
                } else {
                    otpCharTwo.requestFocus();
                }
            }
            return false;
        });

        otpCharFour.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (!otpCharFour.getText().toString().trim().isEmpty()) {
                    otpCharFour.setText("");
                } else {
                    otpCharThree.requestFocus();
                }
            }
            return false;
        });

        otpCharFive.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (!otpCharFive.getText().toString().trim().isEmpty()) {
                    otpCharFive.setText("");
                } else {
                    otpCharFour.requestFocus();
                }
            }
            return false;
        });

        otpCharSix.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (!otpCharSix.getText().toString().trim().isEmpty()) {
                    otpCharSix.setText("");
                } else {
                    otpCharFive.requestFocus();
                }
            }
            return false;
        });
    }

    /**
     * Rebuilds otpCode from the trimmed fields on every text change. Example: "12345" has length 5
     * and nothing happens. A sixth character makes the length 6, and the code is sent once through
     * the flow chosen by isLoginWithAbha.
     */
    private void checkOtpComplete() {
        otpCode = otpCharOne.getText().toString().trim() +
                otpCharTwo.getText().toString().trim() +
                otpCharThree.getText().toString().trim() +
                otpCharFour.getText().toString().trim() +
                otpCharFive.getText().toString().trim() +
                otpCharSix.getText().toString().trim();

        if (otpCode.length() == 6 && !otpSubmitted) {
            // The latch is set before the request starts, so the nested text changes from a paste
            // or SMS fill cannot send a second time.
            otpSubmitted = true;
            if (!isLoginWithAbha) {
                verifyUserCode();
            } else {
                submitOtp();
            }

            // Once a code is sent, SMS listening stops. The reference stays set, so onDestroy
            // tries to unregister it again and its catch absorbs the exception for a receiver that
            // is no longer registered.
            try {
                if (smsReceiver != null)
                    unregisterReceiver(smsReceiver);
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        }
    }

    private void sendVerificationCode() {
        // The flag is set before the send so that onApiResponse routes this reply to the send-code
        // branch.
        sendCodeRequested = Boolean.TRUE;

        SendVerificationCodeRequestModel _sendVerificationCodeRequestModel = new SendVerificationCodeRequestModel();
        _sendVerificationCodeRequestModel.UserId = userId;
        _sendVerificationCodeRequestModel.setCommandType("SendVerificationCode");

        new ApiRequest(this).send(this, ValueRegistry.getInstance().toJson(_sendVerificationCodeRequestModel));
    }

    /**
     * The code is built straight from the fields, not from otpCode. The non-ABHA verify click
     * calls this without a length check, so fewer than six characters can be sent.
     */
    private void verifyUserCode() {
        // The flag goes up before the send. onApiResponse checks it first, so this reply wins even
        // when the send-code flag is also set.
        verifyCodeRequested = Boolean.TRUE;

        VerifyUserRequestModel _verifyUserRequestModel = new VerifyUserRequestModel();
        _verifyUserRequestModel.UserId = userId;
        _verifyUserRequestModel.setCommandType("VerifyUser");
        _verifyUserRequestModel.VerificationCode = otpCharOne.getText().toString().trim()
                + otpCharTwo.getText().toString().trim()
                + otpCharThree.getText().toString().trim()
                + otpCharFour.getText().toString().trim()
                + otpCharFive.getText().toString().trim()
                + otpCharSix.getText().toString().trim();

        new ApiRequest(this).send(this, ValueRegistry.getInstance().toJson(_verifyUserRequestModel));
    }

    @Override
    public void onApiResponse(String responseBody) {
        // Every ApiRequest reply arrives here, and the flags record which request was sent.
        // Each flag is cleared before parsing so one reply is handled once. verifyCodeRequested is
        // checked first when several are set.
        if (verifyCodeRequested) {
            verifyCodeRequested = Boolean.FALSE;
            try {
                VerifyUserResponseModel verifyUserResponseModel = new Gson().fromJson(responseBody, VerifyUserResponseModel.class);
                if (verifyUserResponseModel.isError()) {
                    ToastHelper.getInstance().show(this, verifyUserResponseModel.getMessage());
                } else {
                    ToastHelper.getInstance().show(this, getString(R.string.verify_user_invalid));
                }
            } catch (Exception e) {
                // A reply that Gson cannot parse is only logged, and no toast is shown.
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        } else if (sendCodeRequested) {
            sendCodeRequested = Boolean.FALSE;
            try {
                SendVerificationCodeResponseModel sendVerificationCodeResponseModel = new Gson().fromJson(responseBody, SendVerificationCodeResponseModel.class);
                if (sendVerificationCodeResponseModel.isError()) {
                    ToastHelper.getInstance().show(this, sendVerificationCodeResponseModel.getMessage());
                } else {
                    // A reply without an error flag shows either the code-sent or the cannot-send
                    // message, chosen by Result.IsSuccess.
                    if (sendVerificationCodeResponseModel.Result.IsSuccess) {
                        ToastHelper.getInstance().show(this, getString(R.string.Verification_code_sent));
                    } else {
                        ToastHelper.getInstance().show(this, getString(R.string.Verification_code_cannot_send));
                    }
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        } else if (isUserProfileRequest) {
            isUserProfileRequest = false;
            try {
                AppUtils.logMessage("VerificationCodeSent", "isGetUserDetailsRequest: User detail: " + responseBody);
                UserProfileWrapper userProfileWrapper = new Gson().fromJson(responseBody, UserProfileWrapper.class);
                if (userProfileWrapper.isError()) {
                    analytics.logEvent("lv2_loginabha_login_failed", new Bundle());
                    clevertapInstance.pushEvent("LV2 Proceed With ABHA Login Failed");
                    // Error code 101 opens LoginWithAbha with the current healthId, token and
                    // transaction id and isUserNotFound set, and closes this screen. Other errors
                    // only show their message.
                    if (userProfileWrapper.getErrorCode() == 101) {
                        Intent intent = new Intent(context, LoginWithAbha.class);
                        intent.putExtra("healthId", healthId);
                        intent.putExtra("otpToken", otpToken);
                        intent.putExtra("txnId", transactionId);
                        intent.putExtra("isUserNotFound", true);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastHelper.getInstance().show((Activity) context, userProfileWrapper.getMessage());
                    }
                } else {
                    DriefCaseApplication.setUserId(userProfileWrapper.Result.UserId);
                    DriefCaseApplication.setMobileNumber(userProfileWrapper.Result.MobileNumber);
                    DriefCaseApplication.savePrefPair(AppConstants.dfcMailIdKey, userProfileWrapper.Result.DFCEmail);
                    DriefCaseApplication.setFirstName(userProfileWrapper.Result.FirstName);
                    DriefCaseApplication.setLastName(userProfileWrapper.Result.LastName);
                    DriefCaseApplication.setLoginEmail(userProfileWrapper.Result.Email);
                    // A blocked account only shows the blocked message and stays on this screen.
                    // The user details above have already been stored.
                    if (userProfileWrapper.getResult().isBlocked()) {
                        ToastHelper.getInstance().show(this, getString(R.string.Your_DRiefcase_account_is_blocked));
                    } else {
                        analytics.logEvent("lv2_loginabha_login_success", new Bundle());
                        clevertapInstance.pushEvent("LV2 Proceed With ABHA Login Success");
                        String healthID = userProfileWrapper.getResult().PHRID;
                        // The pending entry records when its access token was stored, as
                        // "dd-MM-yyyy HH:mm". Its key is the lowercased PHRID.
                        String sDtm = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                        Hashtable pendingRequestMap = DriefCaseApplication.getPendingRequestMap();
                        CheckUserLoginStatusResponse checkUserLoginStatusResponse = new CheckUserLoginStatusResponse();
                        checkUserLoginStatusResponse.setAccessTokenDtm(sDtm);
                        checkUserLoginStatusResponse.setAccessToken(otpToken);
                        healthID = healthID.toLowerCase();
                        pendingRequestMap.put(healthID, checkUserLoginStatusResponse);
                        AppUtils.logMessage("VerificationCodeSent", "healthID==> " + healthID);
                        continueToApp();
                    }
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        }
    }

    /**
     * find() takes the first run of six digits anywhere in the message, and group(0) is the whole
     * match. Example: "code 123456 valid" gives "123456", and a longer run "1234567" gives
     * "123456". Each setText runs that field's watcher, so setting the sixth field completes the
     * code and submits it.
     */
    private void fillOtpFromSms(String message) {
        Pattern pattern = Pattern.compile("(|^)\\d{6}");

        Matcher matcher = pattern.matcher(message);
        if (matcher.find()) {
            String otp = matcher.group(0);
            if (otp.length() == 6) {
                otpCharOne.setText(otp.substring(0, 1));
                otpCharTwo.setText(otp.substring(1, 2));
                otpCharThree.setText(otp.substring(2, 3));
                otpCharFour.setText(otp.substring(3, 4));
                otpCharFive.setText(otp.substring(4, 5));
                otpCharSix.setText(otp.substring(5, 6));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.resendOtp) {
            if (!isLoginWithAbha) {
                sendVerificationCode();
            } else {
                // INVISIBLE means the previous resend countdown has posted 0, so clicks during a
                // countdown are ignored. The resend restarts SMS listening and a new 60-second
                // countdown, then refreshes a token and calls resendOtpForAbha.
                if (resendOtpTimerText.getVisibility() == View.INVISIBLE) {
                    startSmsRetrieval();
                    resendThread = new Thread(this::runResendCountdownAbha);
                    resendThread.start();

                    new AuthTokenManager(this, (authToken, errorCode, errorMessage) ->
                            resendOtpForAbha(authToken, errorCode, errorMessage)).refreshToken();
                }
            }
        } else if (id == R.id.btnVerify) {
            if (!isLoginWithAbha) {
                verifyUserCode();
            } else {
                // The button path rebuilds otpCode itself, because the watchers rebuild it only
                // through checkOtpComplete and its value may be older than the fields.
                otpCode = otpCharOne.getText().toString().trim() +
                        otpCharTwo.getText().toString().trim() +
                        otpCharThree.getText().toString().trim() +
                        otpCharFour.getText().toString().trim() +
                        otpCharFive.getText().toString().trim() +
                        otpCharSix.getText().toString().trim();

                // Exactly six characters are required. A shorter or longer code only shows a
                // toast.
                if (otpCode.length() != 6) {
                    ToastHelper.getInstance().show(this, getString(R.string.Please_enter_valid_OTP));
                } else {
                    submitOtp();
                }
            }
        }
    }

    private void submitOtp() {
        long now = SystemClock.elapsedRealtime();
        // Example: resendWaitSeconds 30, last accepted submit at 100000 ms and now at 120000 ms.
        // The gap of 20000 is below 30000, so this submit is dropped with no message.
        if (now - lastSubmitTime < resendWaitSeconds * 1000L) {
            return;
        }
        lastSubmitTime = now;

        // Both strings are read here on the UI thread and captured by the countdown lambda.
        String pleaseWaitFor = getString(R.string.please_wait_for);
        String sec3Dots = getString(R.string.sec_3_dots);

        // The wait window becomes the getApiTimeoutInterval() value, read as seconds, with the (int) cast
        // truncating it. Example: a value of 45 ignores a second submit for 45 s. If the countdown
        // reaches 0 first, updateWarningText resets the window to 0.
        resendWaitSeconds = (int) (DriefCaseApplication.getApiTimeoutInterval());

        // The countdown runs while the token refresh and verify request are in flight.
        // VerifyOtpCallback interrupts it on an error reply so the button unlocks before the full
        // timeout.
        countdownThread = new Thread(() ->
                runWaitCountdown(pleaseWaitFor, sec3Dots)
        );
        countdownThread.start();

        // The verify request waits for a fresh token. verifyAbhaLogin ignores the error code and
        // message that come with it.
        new AuthTokenManager(this, (authToken, errorCode, errorMessage) ->
                verifyAbhaLogin(authToken, errorCode, errorMessage)).refreshToken();
    }

    /**
     * Starts by unregistering any earlier receiver, so repeated calls from resend clicks never
     * leave two receivers registered.
     */
    private void registerSmsReceiver() {
        unregisterSmsReceiver();
        smsReceiver = new SmsBroadcastReceiver();
        smsReceiver.listener = new SmsBroadcastReceiver.SmsListener() {
            @Override
            public void onConsentIntent(Intent intent) {
                // The consent intent is started for a result. onActivityResult reads the message
                // text when the user allows it.
                startActivityForResult(intent, smsRequestCode);
            }

            @Override
            public void onFailure() {
            }
        };
        // SEND_PERMISSION accepts broadcasts only from senders that hold the SMS Retriever
        // permission. From API 33, a receiver registered at run time must state whether it is
        // exported, and this one is exported so that it can receive that broadcast.
        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the consent result with RESULT_OK and data is used. EXTRA_SMS_MESSAGE holds the
        // full SMS text, from which fillOtpFromSms takes the code.
        if (requestCode == smsRequestCode && resultCode == RESULT_OK && data != null) {
            String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
            fillOtpFromSms(message);
        }
    }

    private void startSmsRetrieval() {
        SmsRetrieverClient smsRetrieverClient = SmsRetriever.getClient(this);
        // Passing null as the sender lets the consent flow match the next SMS from any sender.
        // Both task listeners are empty, so neither a start nor a failure is reported.
        Task<Void> consentTask = smsRetrieverClient.startSmsUserConsent(null);
        consentTask
                .addOnSuccessListener(aVoid -> {
                })
                .addOnFailureListener(e -> {
                });

        // Each call unregisters the previous receiver, then creates and registers a new one in
        // smsReceiver.
        registerSmsReceiver();
    }


    /**
     * The catch absorbs the exception for a receiver that was already unregistered, for example by
     * checkOtpComplete. The reference is cleared either way.
     */
    private void unregisterSmsReceiver() {
        try {
            if (smsReceiver != null)
                unregisterReceiver(smsReceiver);
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
        smsReceiver = null;
    }

    @Override
    protected void onDestroy() {
        unregisterSmsReceiver();
        super.onDestroy();
    }

    @Override
    public void onServiceTimeout() {
        // Clearing both flags on a timeout or error keeps a later reply from being parsed as the
        // answer to the request that failed.
        verifyCodeRequested = Boolean.FALSE;
        sendCodeRequested = Boolean.FALSE;
    }

    @Override
    public void onServiceError() {
        verifyCodeRequested = Boolean.FALSE;
        sendCodeRequested = Boolean.FALSE;
    }

    @Override
    public void onMemberSelected(MemberSelectionInfo memberSelectionInfo) {

    }

    /**
     * Lists the current app user's members with an empty last-updated date, and opens
     * FamilyMemberListActivity with them and every collected ABHA detail. The per-day key is
     * "<mobile>_ddMM", or "<ABHA number>_ddMM" when healthIdNumber is set. Example: ABHA number
     * "12345" on the 5th of March gives "12345_0503".
     */
    private void fetchMemberList() {
        try {
            GetMemberListRequest request = new GetMemberListRequest();
            request.setUserId(DriefCaseApplication.getAppUserId());
            request.setLastUpdatedDate("");
            AppUtils.logMessage("VerificationCodeSent", "Get Members List Request: " + new Gson().toJson(request));
            String userKey = mobileNumber + "_" + DateUtils.formatNow("ddMM");
            String sDtm = DateUtils.formatNow("HH:mm:ss");
            if (!healthIdNumber.isEmpty()) {
                userKey = healthIdNumber + "_" + DateUtils.formatNow("ddMM");
            }

            String finalUserKey = userKey;
            new AuthTokenManager(context, new AuthCallback() {
                @Override
                public void onTokenReceived(String authToken, int errorCode, String errorMessage) {
                    // The request waits for a refreshed token. The reply body is cast to String
                    // and parsed with Gson.
                    ApiClient.create("").getApi("")
                            .getMemberList(authToken, finalUserKey, request)
                            .enqueue(new Callback() {
                                @Override
                                public void onResponse(Call call, Response response) {
                                    if (response.isSuccessful()) {
                                        AppUtils.logMessage("VerificationCodeSent", "Get Members List Response: " + response.body());
                                        try {
                                            GetMemberListResponseModel getMemberListResponseModel = new Gson().fromJson((String) response.body(), GetMemberListResponseModel.class);
                                            if (getMemberListResponseModel.isError()) {
                                                ToastHelper.getInstance().show((Activity) context, getMemberListResponseModel.getMessage());
                                            } else {
                                                if (getMemberListResponseModel.Result != null) {
                                                    // The reply's LastUpdatedDate is saved under the app
                                                    // user id plus memberDetailsDtmKey.
                                                    DriefCaseApplication.writePrefString(DriefCaseApplication.getAppUserId() + AppConstants.memberDetailsDtmKey, getMemberListResponseModel.Result.LastUpdatedDate);
                                                    ArrayList familyMemberList = new ArrayList();
                                                    // An empty member list adds no entries, not even the
                                                    // add-member entry, and the screen still opens with
                                                    // an empty list.
                                                    if (!getMemberListResponseModel.Result.MemberList.isEmpty()) {
                                                        for (int i = 0; i < getMemberListResponseModel.Result.MemberList.size(); i++) {
                                                            AppUtils.logMessage("Member", getMemberListResponseModel.Result.MemberList.get(i).FirstName + " deleted" + getMemberListResponseModel.Result.MemberList.get(i).IsDeleted);
                                                            MemberSelectionInfo memberEntry = new MemberSelectionInfo();
                                                            // A member with empty first and last names is shown
                                                            // as "You (<mobile>)". Others are shown as first,
                                                            // middle and last name joined by single spaces.
                                                            if (getMemberListResponseModel.Result.MemberList.get(i).FirstName.isEmpty() && getMemberListResponseModel.Result.MemberList.get(i).LastName.isEmpty())
                                                                memberEntry.setName("You (" + getMemberListResponseModel.Result.MemberList.get(i).MobileNumber + ")");
                                                            else
                                                                memberEntry.setName(getMemberListResponseModel.Result.MemberList.get(i).FirstName + " " + getMemberListResponseModel.Result.MemberList.get(i).Middlename + " " + getMemberListResponseModel.Result.MemberList.get(i).LastName);
                                                            memberEntry.setMemberId(getMemberListResponseModel.Result.MemberList.get(i).DetailId);
                                                            memberEntry.setBirthDate(getMemberListResponseModel.Result.MemberList.get(i).BirthDate == null ? "" : getMemberListResponseModel.Result.MemberList.get(i).BirthDate);
                                                            familyMemberList.add(memberEntry);

                                                            // After the last member, an entry with an empty
                                                            // member id and the add-family-member label is
                                                            // appended, unless this is a family-member login.
                                                            if (i == getMemberListResponseModel.Result.MemberList.size() - 1) {
                                                                if (!DriefCaseApplication.isFamilyMemberLogin()) {
                                                                    MemberSelectionInfo addMemberEntry = new MemberSelectionInfo();
                                                                    addMemberEntry.setName(getString(R.string.add_family_member));
                                                                    addMemberEntry.setMemberId("");
                                                                    familyMemberList.add(addMemberEntry);
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // Built as year-month-day from the stored parts. A
                                                    // month that is null, empty or "null" gives January
                                                    // 1st of the year, so year "1990" with month ""
                                                    // gives "1990-01-01".
                                                    String fullDate = yearOfBirth + "-" + monthOfBirth + "-" + dayOfBirth;


                                                    if (monthOfBirth == null) {
                                                        fullDate = yearOfBirth + "-01-01";
                                                    } else if (monthOfBirth.isEmpty() || monthOfBirth.equalsIgnoreCase("null")) {
                                                        fullDate = yearOfBirth + "-01-01";
                                                    }

                                                    boolean isMinor = false;

                                                    try {
                                                        java.util.Date birthDate = DateUtils.parseDate(fullDate, "yyyy-MM-dd");
                                                        int age = AppUtils.calculateAge(birthDate);
                                                        // Under 18 counts as a minor. A date that cannot be
                                                        // parsed, such as one with an empty day, leaves
                                                        // isMinor false.
                                                        if (age < 18) {
                                                            isMinor=true;
                                                        }
                                                    } catch (Exception e) {
                                                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                                                    }

                                                    boolean finalIsMinor = isMinor;
                                                    try {
                                                        // The wait countdown is stopped before this screen
                                                        // finishes.
                                                        if (countdownThread != null) {
                                                            countdownThread.interrupt();
                                                        }
                                                    } catch (Exception e) {
                                                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                                                    }

                                                    Intent familyMemberListIntent = new Intent(context, FamilyMemberListActivity.class);
                                                    familyMemberListIntent.putExtra("firstName", firstName);
                                                    familyMemberListIntent.putExtra("middleName", middleName);
                                                    familyMemberListIntent.putExtra("lastName", lastName);
                                                    familyMemberListIntent.putExtra("dateOfBirth", fullDate);
                                                    familyMemberListIntent.putExtra("healthIdNumber", healthIdNumber);
                                                    familyMemberListIntent.putExtra("dfcMemberList", familyMemberList);
                                                    familyMemberListIntent.putExtra("otpToken", otpToken);
                                                    familyMemberListIntent.putExtra("memberAbhaAddress", healthId);
                                                    familyMemberListIntent.putExtra("mobileNumber", mobileNumber);
                                                    // transactionId is sent under both "sessionId" and
                                                    // "transactionId".
                                                    familyMemberListIntent.putExtra("sessionId", transactionId);
                                                    familyMemberListIntent.putExtra("isAbhaNumberRegistration", isAbhaNumberRegistration);
                                                    // The login flag is always the opposite of the
                                                    // registration flag.
                                                    familyMemberListIntent.putExtra("isAbhaNumberLogin", !isAbhaNumberRegistration);
                                                    familyMemberListIntent.putExtra("gender", gender);
                                                    familyMemberListIntent.putExtra("stateCode", stateCode);
                                                    familyMemberListIntent.putExtra("districtCode",  districtCode);
                                                    familyMemberListIntent.putExtra("pinCode", pinCode);
                                                    familyMemberListIntent.putExtra("address", address);
                                                    familyMemberListIntent.putExtra("stateName", stateName);
                                                    familyMemberListIntent.putExtra("districtName", districtName);
                                                    familyMemberListIntent.putExtra("objPhrAddress", abhaAddressList);
                                                    familyMemberListIntent.putExtra("isAbhaSelectedFromObjPhr", abhaSelectedFromList);
                                                    familyMemberListIntent.putExtra("isAbhaNumFlowCreateAbhaBtnClicked", abhaCreateButtonClicked);
                                                    familyMemberListIntent.putExtra("abhaAddressWithAbhaNumber", abhaAddress);
                                                    familyMemberListIntent.putExtra("transactionId", transactionId);
                                                    familyMemberListIntent.putExtra("tToken", tToken);
                                                    familyMemberListIntent.putExtra("healthIdNumberForCorelationId", healthIdNumber);
                                                    familyMemberListIntent.putExtra("isUserMinor", finalIsMinor);
                                                    startActivity(familyMemberListIntent);
                                                    finish();
                                                }
                                            }
                                        } catch (Exception e) {
                                            // A reply that cannot be parsed is logged, and this
                                            // screen stays open.
                                            AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call call, Throwable t) {

                                }
                            });
                }
            }).refreshToken();

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    private void registerUserMobile() {
        // Without a network, only a toast is shown, and no request is stored or sent.
        if (NetworkUtils.isConnected()) {

            RegisterUserMobileRequestModel requestModel = new RegisterUserMobileRequestModel();
            // Example: "+919876543210" has 13 characters and becomes "9876543210". Any other
            // length or prefix is kept unchanged, and the field itself is overwritten.
            if (mobileNumber.length() == 13 && mobileNumber.startsWith("+91")) {
                mobileNumber = mobileNumber.substring(3, 13);
            }
            requestModel.MobileNo = mobileNumber;
            // The app's sign-up type and current location are used when a sign-up type is set.
            // Otherwise the type is "mobile" and no partner code is sent.
            if (!DriefCaseApplication.getCtSignUpType().isEmpty()) {
                requestModel.CTSignUpType = DriefCaseApplication.getCtSignUpType();
                requestModel.PartnerShortCode = DriefCaseApplication.getCurrentLocation();
            } else {
                requestModel.CTSignUpType = "mobile";
            }
            requestModel.DeviceId = getAndroidDeviceId();

            // A missing device token is sent as an empty string.
            if (DriefCaseApplication.getDeviceToken() == null) {
                requestModel.DeviceToken = "";
            } else {
                requestModel.DeviceToken = DriefCaseApplication.getDeviceToken();
            }
            requestModel.DeviceType = "A";

            // HipId and CounterId are sent together, and only when both are set.
            if (!DriefCaseApplication.getShareHipId().isEmpty() && !DriefCaseApplication.getShareCounterId().isEmpty()) {
                requestModel.HipId = DriefCaseApplication.getShareHipId();
                requestModel.CounterId = DriefCaseApplication.getShareCounterId();
            }
            // The request is stored in the application, and registerUserRunnable reads it back
            // from there when it runs.
            DriefCaseApplication.setRegisterUserRequest(requestModel);
            if (handler == null) handler = new Handler();
            // The send runs one second later on the handler's thread.
            handler.postDelayed(registerUserRunnable, 1000);
        } else {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Sends the stored registration request, encrypted when possible. On success it stores the new
     * user and moves on to the address choice, ABHA creation or the member list.
     */
    Runnable registerUserRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes any further queued copies of this runnable, so several registerUserMobile
            // calls within the delay lead to one send.
            handler.removeCallbacks(registerUserRunnable);
            LoaderManager.getInstance().show();
            RegisterUserMobileRequestModel requestModel = DriefCaseApplication.getRegisterUserRequest();
            AppUtils.logMessage("VerificationCodeSent", "Register user with mobile number request: " + ValueRegistry.getInstance().toJson(requestModel));
            String encReq = "";

            // A null result from encryption selects the Base64 fallback below.
            encReq = RsaUtility.encryptRsa(new Gson().toJson(requestModel), DriefCaseApplication.getCertificateKey());

            boolean isEncrypted = true;
            String encType = "";

            if (encReq == null) {
                // Base64 fallback when RSA encryption is unavailable; plain request below API 26
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The '=' padding is replaced with "EQUAL", so a payload whose Base64 ends in
                    // "==" ends in "EQUALEQUAL". The type "basedfc" goes with it.
                    encReq = Base64.getEncoder().encodeToString(new Gson().toJson(requestModel).getBytes()).replaceAll("=", "EQUAL");
                    encType = "basedfc";
                    isEncrypted = true;
                } else {
                    isEncrypted = false;
                }
            }
            try {
                // The encrypted call is always built first. It is swapped for the plain
                // registerUserMobile call only when the request is not encrypted.
                Call<String> call = AbhaTokenApi.create("").getApi("").registerUser(DriefCaseApplication.getSessionToken(), encType, "5.77", "Android", encReq);

                if (!isEncrypted)
                    call = AbhaTokenApi.create("").getApi("").registerUserMobile(DriefCaseApplication.getSessionToken(), requestModel);

                call.enqueue(new Callback() {

                    @Override
                    public void onResponse(Call call, Response response) {
                        // The loader is hidden before the reply is checked, so every reply path
                        // leaves it hidden.
                        LoaderManager.getInstance().hide();
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                analytics.logEvent("proceed_abha_num_partial_account_created", new Bundle());
                                clevertapInstance.pushEvent("Proceed with ABHA Number Partial Account Got Created");
                                try {
                                    RegisterUserResponseModel registerUserResponseModel;
                                    registerUserResponseModel = new RegisterUserResponseModel();
                                    registerUserResponseModel = new Gson().fromJson((String) response.body(), RegisterUserResponseModel.class);
                                    AppUtils.logMessage("VerifyOtpImpl", "User Register Response" + ValueRegistry.getInstance().toJson(registerUserResponseModel));
                                    if (registerUserResponseModel.isError()) {
                                        ToastHelper.getInstance().show((Activity) context, registerUserResponseModel.getMessage());
                                    } else {
                                        analytics.logEvent("lv2_partial_dfc_account_created", new Bundle());
                                        clevertapInstance.pushEvent("LV2 Partial DFC Account Created");
                                        // The opt-in post does not wait for its reply, and the
                                        // flow continues at once.
                                        if (isWhatsAppOptIn) {
                                            postWhatsAppOptIn(registerUserResponseModel.Result.UserId, mobileNumber);
                                        }
                                        HashMap<String, Object> profile = new HashMap<>();
                                        HashMap<String, Object> profileUpdate = new HashMap<>();
                                        // The analytics profile gets the stored first and last
                                        // names, the new user id and the mobile number with "+91"
                                        // in front.
                                        profileUpdate.put("Name", DriefCaseApplication.getFirstName() + " " + DriefCaseApplication.getLastName());
                                        profileUpdate.put("Identity", registerUserResponseModel.Result.UserId);
                                        profileUpdate.put("Phone", "+91" + mobileNumber);
                                        profileUpdate.put("IsNameExists", false);
                                        clevertapInstance.pushProfile(profileUpdate);
                                        String email = registerUserResponseModel.Result.DFCEmail;
                                        // DFCEmail is saved only when it contains "@".
                                        if (email.contains("@")) {
                                            DriefCaseApplication.savePrefPair(AppConstants.dfcMailIdKey, email);
                                        }
                                        DriefCaseApplication.setWalletReady(true);
                                        DriefCaseApplication.setUserId(registerUserResponseModel.Result.UserId);
                                        DriefCaseApplication.setMobileNumber(mobileNumber);

                                        int age = 0;
                                        String dob = null;
                                        try {
                                            // Example: day "05", month "03" and year "1990" become
                                            // "05-03-1990" and then "1990-03-05". If parsing
                                            // fails, age stays 0 and dob stays null.
                                            dob = DateUtils.reformatDate(dayOfBirth + "-" + monthOfBirth + "-" + yearOfBirth, "dd-MM-yyyy", "yyyy-MM-dd");
                                            dateOfBirth = dob;

                                            java.util.Date birthDate = DateUtils.parseDate(dob, "yyyy-MM-dd");
                                            age = AppUtils.calculateAge(birthDate);
                                        } catch (Exception e) {
                                            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                                        }

                                        // A non-empty address list shows a bottom sheet that
                                        // cannot be dismissed. The adapter gets this activity as
                                        // its listener, so a pick calls onAbhaAddressSelected, and
                                        // the create button sets its flag. Both then run
                                        // fetchMemberList.
                                        if (!abhaAddressList.isEmpty()) {
                                            abhaBottomSheet = new BottomSheetDialog(context);
                                            abhaBottomSheet.setContentView(R.layout.show_abha_address_list);
                                            TextView mainTitle = abhaBottomSheet.findViewById(R.id.abhaListMainTitle);
                                            mainTitle.setVisibility(View.GONE);

                                            TextView bottomSheetTitle = abhaBottomSheet.findViewById(R.id.selectAbhaTitle);
                                            bottomSheetTitle.setText(getString(R.string.we_have_found_the_following_abha_address));

                                            LinearLayout orLine = abhaBottomSheet.findViewById(R.id.orLine);
                                            orLine.setVisibility(View.VISIBLE);

                                            Button btnCreateAbha = abhaBottomSheet.findViewById(R.id.btnCreateAbha);
                                            btnCreateAbha.setVisibility(View.VISIBLE);

                                            RecyclerView recyclerView = abhaBottomSheet.findViewById(R.id.rv_abha_address_list);
                                            AbhaAddressAdapter3 adapter = new AbhaAddressAdapter3(context, abhaAddressList, VerificationCodeSent.this, true);
                                            recyclerView.setLayoutManager(new LinearLayoutManager(context));
                                            recyclerView.setAdapter(adapter);

                                            btnCreateAbha.setOnClickListener(view -> {
                                                abhaBottomSheet.dismiss();
                                                abhaCreateButtonClicked = true;
                                                fetchMemberList();
                                            });

                                            abhaBottomSheet.show();
                                            // Cancelable is turned off after show, so back presses
                                            // and outside taps do not close the sheet.
                                            abhaBottomSheet.setCancelable(false);
                                        } else {
                                            // With no addresses, an age above 18 opens
                                            // CreateAbhaActivity. An age of 18 or below, including
                                            // the 0 left by a date that failed to parse, opens the
                                            // member list.
                                            if (age > 18) {
                                                try {
                                                    if (countdownThread != null) {
                                                        countdownThread.interrupt();
                                                    }
                                                } catch (Exception e) {
                                                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                                                }

                                                Intent intent = new Intent(VerificationCodeSent.this, CreateAbhaActivity.class);
                                                intent.putExtra("firstName", firstName);
                                                intent.putExtra("lastName", lastName);
                                                intent.putExtra("yearOfBirth", yearOfBirth);
                                                intent.putExtra("isLinkAbhaToAbhaNumber", true);
                                                intent.putExtra("otpToken", otpToken);
                                                intent.putExtra("healthIdNumber", healthIdNumber);
                                                intent.putExtra("isAbhaNumberRegistration", true);
                                                // The pin code is forwarded only when it is neither
                                                // null nor the text "null".
                                                if (pinCode != null && !pinCode.equalsIgnoreCase("null"))
                                                    intent.putExtra("pinCode", pinCode);
                                                intent.putExtra("gender", gender);
                                                intent.putExtra("address", address);
                                                intent.putExtra("stateName", stateName);
                                                intent.putExtra("stateCode", stateCode);
                                                intent.putExtra("districtName", districtName);
                                                intent.putExtra("districtCode", districtCode);
                                                intent.putExtra("dateOfBirth", dob);
                                                intent.putExtra("sessionId", transactionId);
                                                intent.putExtra("healthIdNumberForCorelationId", healthIdNumber);
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                fetchMemberList();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    AppUtils.logError("VerifyOtpImpl", e.getMessage(), e);
                                }
                            }
                        } else {
                            // A reply outside 2xx refreshes the token and asks for the user id
                            // again.
                            reauthenticateAndResend();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // A network failure hides the loader, shows a toast and leaves the screen
                        // where it is.
                        LoaderManager.getInstance().hide();
                        ToastHelper.getInstance().show((Activity) context, getString(R.string.unable_to_get_the_data_from_server));
                    }
                });
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        }
    };

    /**
     * Sends the opt-in and ignores the reply and any failure. Only an exception thrown while
     * building the call is logged.
     */
    private void postWhatsAppOptIn(String userId, String mobile) {
        UpdateWhatsAppOptInRequest updateWhatsAppOptInRequest = new UpdateWhatsAppOptInRequest();
        updateWhatsAppOptInRequest.setUserId(userId);
        updateWhatsAppOptInRequest.setMobileNumber(mobile);
        try {
            AbhaTokenApi.create("").getApi("").updateWhatsAppOptIn(DriefCaseApplication.getSessionToken(), updateWhatsAppOptInRequest).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {

                }

                @Override
                public void onFailure(Call call, Throwable t) {

                }
            });
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Sends transactionId and otpCode for verification, and VerifyOtpCallback handles the reply.
     * The callback receives the random log id as its userIdentifier, the request time as
     * deviceInfo and the per-day key as logTag. Without a network, only a toast is shown, and the
     * wait countdown from submitOtp keeps running.
     */
    private void verifyAbhaLogin(String authToken, int errorCode, String errorMessage) {
        if (NetworkUtils.isConnected()) {
            try {
                LoaderManager.getInstance().show();
                LoginWithAbhaNumberVerifyRequest requestModel = new LoginWithAbhaNumberVerifyRequest();
                requestModel.setTxnId(transactionId);
                requestModel.setOtp(otpCode);
                AppUtils.logMessage("VerificationCodeSent", "verifyToLoginWithAbhaNumber Req: txnId " + transactionId);
                HealthApi encApi = null;
                String logId = UUID.randomUUID().toString();
                String logsUserId = healthIdNumber + "_" + DateUtils.formatNow("ddMM");
                String logsDtm = DateUtils.formatNow("HH:mm:ss");
                encApi = CmApiFactory.create("").getApi("");
                encApi.verifyAbhaNumberLoginOtp(authToken, logsUserId, requestModel).enqueue(new VerifyOtpCallback(this, logId, requestModel, logsDtm, logsUserId));
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        } else {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Logs in with the refreshed token, encrypted the same way as registration. Its reply decides
     * among registration, a return to Login, an error toast or the member list. The per-day log
     * key prefers the ABHA number over the mobile number.
     */
    private void loginUser(String authToken, LoginUserRequestModel requestModel, String userMobileNumber) {
        try {
            AppUtils.logMessage("Login", " Login Request: " + new Gson().toJson(requestModel));
            String logId = UUID.randomUUID().toString();
            String logsUserId = mobileNumber + "_" + DateUtils.formatNow("ddMM");
            String logsDtm = DateUtils.formatNow("HH:mm:ss");
            if (!healthIdNumber.isEmpty()) {
                logsUserId = healthIdNumber + "_" + DateUtils.formatNow("ddMM");
            }
            String encReq = RsaUtility.encryptRsa(new Gson().toJson(requestModel), DriefCaseApplication.getCertificateKey());
            boolean isEncrypted = true;
            String encType = "";
            if (encReq == null) {
                // Base64 fallback when RSA encryption is unavailable; plain request below API 26
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    encReq = Base64.getEncoder().encodeToString(new Gson().toJson(requestModel).getBytes()).replaceAll("=", "EQUAL");
                    encType = "basedfc";
                } else {
                    isEncrypted = false;
                }
            }
            HealthApi encApi = CmApiFactory.create("https://cm.health-app.example/").getApi("");
            String finalLogsUserId = logsUserId;
            // As in registration, the encrypted call is built first and replaced by the plain
            // loginUser call only when the request is not encrypted.
            Call<String> loginCall = encApi.loginUserEncrypted(authToken, finalLogsUserId, encType, "5.77", "Android", encReq);
            if (!isEncrypted) {
                loginCall = CmApiFactory.create("https://cm.health-app.example/").getApi("").loginUser(authToken, finalLogsUserId, requestModel);
            }
            // The flag is copied to a final variable so the callback can decide whether to decrypt
            // the reply.
            boolean finalIsEncrypted = isEncrypted;
            loginCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    // Only a timeout is logged. Every failure hides the loader, and no message is
                    // shown.
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", logId, "cm/LoginUser", new Gson().toJson(requestModel), logsDtm, "", "", ""), finalLogsUserId);
                    }
                    LoaderManager.getInstance().hide();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String outputDtm = DateUtils.formatNow("HH:mm:ss");
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", logId, "cm/LoginUser", new Gson().toJson(requestModel), logsDtm, String.valueOf(response.code()), (String) response.body(), outputDtm), finalLogsUserId);
                    LoaderManager.getInstance().hide();
                    AppUtils.logMessage("Login", "Login Resp: " + response.body());
                    try {
                        // A reply outside 2xx or without a body ends here, with the loader already
                        // hidden.
                        if (!response.isSuccessful() || response.body() == null) {
                            return;
                        }
                        String loginResponse = (String) response.body();
                        // The Base64 fallback also leaves the request marked as encrypted, so its
                        // reply is decrypted as well. Only plain requests below API 26 skip this
                        // step.
                        if (finalIsEncrypted) {
                            loginResponse = RsaUtility.decryptPayload(loginResponse, context);
                        }
                        AppUtils.logMessage("Login", "Login decrypted response received");
                        ErrorModel errorModel = new Gson().fromJson(loginResponse, ErrorModel.class);
                        // Any error code above 0 marks the flow as an ABHA-number registration.
                        // "No User Found" starts registration, "already linked to a parent
                        // account" shows the message and a dialog that returns to Login, and any
                        // other error only shows its message.
                        if (errorModel.getErrorCode() > 0) {
                            isAbhaNumberRegistration = true;
                            if (errorModel.getErrorMessage().contains("No User Found")) {
                                registerUserMobile();
                                return;
                            }
                            if (errorModel.getErrorMessage().contains("already linked to a parent account")) {
                                ToastHelper.getInstance().show((Activity) context, errorModel.getErrorMessage());
                                // Both dialog buttons do the same thing. They stop the wait
                                // countdown, open Login and close this screen.
                                new MessageDialog(context, errorModel.getErrorMessage(), new DialogCallback() {
                                    @Override
                                    public void onPositiveClick() {
                                        try {
                                            if (countdownThread != null) {
                                                countdownThread.interrupt();
                                            }
                                        } catch (Exception e) {
                                            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                                        }
                                        startActivity(new Intent(context, Login.class));
                                        finish();
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        try {
                                            if (countdownThread != null) {
                                                countdownThread.interrupt();
                                            }
                                        } catch (Exception e) {
                                            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                                        }
                                        startActivity(new Intent(context, Login.class));
                                        finish();
                                    }
                                }).show();
                                return;
                            }
                            ToastHelper.getInstance().show((Activity) context, errorModel.getErrorMessage());
                            return;
                        }
                        try {
                            // ResponseData is a JSON string. Every key is optional, and only keys
                            // that are present, and for some keys not empty, overwrite the stored
                            // values.
                            JSONObject responseData = new JSONObject(errorModel.getResponseData());
                            String memberUserId = "";
                            String loginMobile = responseData.has("MobileNumber") ? responseData.getString("MobileNumber") : "";
                            if (!loginMobile.isEmpty()) {
                                DriefCaseApplication.setMobileNumber(loginMobile);
                            }
                            if (responseData.has("UserId")) {
                                DriefCaseApplication.setUserId(responseData.getString("UserId"));
                                memberUserId = responseData.getString("UserId");
                            }
                            // For a family-member login, the logged-in user id also becomes the
                            // family member id, and MemberOfUserId becomes the parent id.
                            if (responseData.has("IsFamilyMember") && responseData.getBoolean("IsFamilyMember")) {
                                DriefCaseApplication.setFamilyMemberLogin(true);
                                DriefCaseApplication.setFamilyMemberId(memberUserId);
                                DriefCaseApplication.setParentId(responseData.getString("MemberOfUserId"));
                            }
                            if (responseData.has("DFCEmail")) {
                                DriefCaseApplication.savePrefPair(AppConstants.dfcMailIdKey, responseData.getString("DFCEmail"));
                            }
                            if (responseData.has("Email")) {
                                DriefCaseApplication.setLoginEmail(responseData.getString("Email"));
                            }
                            // The JWT is saved as the API auth key only when it is not empty.
                            if (responseData.has("JWTToken") && !responseData.getString("JWTToken").isEmpty()) {
                                DriefCaseApplication.saveApiAuthKey("ApiAuthKey", responseData.getString("JWTToken"));
                            }
                            if (responseData.has("IsWhatsAppOptIn")) {
                                DriefCaseApplication.setWhatsAppOptIn(responseData.getBoolean("IsWhatsAppOptIn"));
                            }
                            if (responseData.has("RegistrationDate")) {
                                String registrationDate = responseData.getString("RegistrationDate");
                                // Keeps the part before the first 'T'. A value without 'T' is kept
                                // as it is.
                                DriefCaseApplication.setRegistrationDate(registrationDate.contains("T") ? registrationDate.substring(0, registrationDate.indexOf("T")) : registrationDate);
                            }
                            if (responseData.has("SignUpAs") && !responseData.getString("SignUpAs").isEmpty()) {
                                DriefCaseApplication.savePrefPair("SignUpAs", responseData.getString("SignUpAs"));
                            }
                            if (responseData.has("Pincode") && !responseData.getString("Pincode").isEmpty()) {
                                DriefCaseApplication.setMainUserPin(responseData.getString("Pincode"));
                            }
                            // The literal text "null" is treated as no name, like an empty value.
                            if (responseData.has("FirstName") && !responseData.getString("FirstName").isEmpty()
                                    && !responseData.getString("FirstName").equalsIgnoreCase("null")) {
                                DriefCaseApplication.setFirstName(responseData.getString("FirstName"));
                            }
                            if (responseData.has("LastName") && !responseData.getString("LastName").isEmpty()
                                    && !responseData.getString("LastName").equalsIgnoreCase("null")) {
                                DriefCaseApplication.setLastName(responseData.getString("LastName"));
                            }
                            // The member list is fetched after the login data is stored, so its
                            // request uses the new app user id.
                            fetchMemberList();
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                        ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong_in_response));
                    }
                }
            });
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    private void continueToApp() {
        try {
            AppUtils.logMessage("VerificationCodeSent", "healthID: " + healthId + "@abdm | DriefCaseApplication.getPendingToken(): " + DriefCaseApplication.getPendingToken());
            if (DriefCaseApplication.getPendingToken() != null && !DriefCaseApplication.getPendingToken().trim().isEmpty() && DriefCaseApplication.getPendingRequestMap().get(healthId + "@abdm") != null) {
                String accessToken = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(healthId + "@abdm")).getAccessToken();

                AuthTokenManager authTokenManager = new AuthTokenManager(context, (authToken, errorCode, errorMessage) -> {
                    discoverPatientCareContext(authToken, accessToken, healthId + "@abdm");
                });
                authTokenManager.refreshToken();
            } else {
                AppUtils.logMessage("VerificationCodeSent", "LinkReferenceNumber: " + linkReferenceNumber);
                try {
                    DriefCaseApplication.setDocumentDisabled(true);
                    DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, true).apply();
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                }
                try {
                    if (countdownThread != null) {
                        countdownThread.interrupt();
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                }
                Intent dashboardIntent = new Intent(context, AppNavigationActivity.class).putExtra("DontShowReview", true);
                // The discovery extras are added only for a reference number that is not blank.
                if (linkReferenceNumber != null && !linkReferenceNumber.trim().isEmpty()) {
                    dashboardIntent.putExtra("isPatientCareContextDiscover", true);
                    dashboardIntent.putExtra("referenceNumber", linkReferenceNumber);
                    dashboardIntent.putExtra("isLinkReferenceNumberReceived", isReferenceNumberReceived);
                    dashboardIntent.putExtra("HealthId", healthId);
                }
                analytics.logEvent("login", new Bundle());
                clevertapInstance.pushEvent(VerificationCodeSent.class.getSimpleName());
                if (!deeplinkUrl.isEmpty())
                    dashboardIntent.putExtra("deeplinkUrl", deeplinkUrl);
                context.startActivity(dashboardIntent);
                finish();
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    @Override
    public void onAbhaAddressSelected(String selectedAbhaAddress, boolean isAbhaAddressSelected, boolean abhaLinked) {
        // The picked address replaces abhaAddress before the member list opens, and
        // FamilyMemberListActivity receives it as "abhaAddressWithAbhaNumber".
        abhaAddress = selectedAbhaAddress;
        abhaSelectedFromList = true;
        fetchMemberList();
    }

    /**
     * The HIP id sent is the trimmed pending token. Without a network, nothing happens and no
     * message is shown.
     */
    public void discoverPatientCareContext(String authToken, String accessToken, String abhaHealthId) {
        if (NetworkUtils.isConnected()) {
            try {
                String hipId = DriefCaseApplication.getPendingToken().trim();
                try {
                    LoaderManager.getInstance().show();
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                }
                AppUtils.logMessage("VerificationCodeSent", "patientCareContextDiscover Req: ");
                HealthApi encApi = null;
                String logsUserId = mobileNumber + "_" + DateUtils.formatNow("ddMM");
                String logsDtm = DateUtils.formatNow("HH:mm:ss");
                encApi = CmApiFactory.create("https://cm.health-app.example/").getApi("");
                encApi.discoverPatientCareContexts(authToken, logsUserId, accessToken, abhaHealthId, hipId).enqueue(new Callback() {

                    @Override
                    public void onResponse(Call call, Response response) {
                        String outputDtm = DateUtils.formatNow("HH:mm:ss");
                        LoaderManager.getInstance().hide();
                        AppUtils.logMessage("VerificationCodeSent", "patientCareContextDiscover Resp Code: " + response.code());
                        AppUtils.logMessage("VerificationCodeSent", "patientCareContextDiscover Resp: " + response.body());
                        if (response.isSuccessful()) {
                            try {
                                // Only status 200 or 202 is parsed. An error in the reply stores
                                // its message as linkReferenceNumber with
                                // isReferenceNumberReceived false, and a success stores the
                                // reference number with the flag true.
                                if (response.code() == 202 || response.code() == 200) {
                                    PatientCarecontextLinkConfirmResponse patientCarecontextLinkConfirmResponse;
                                    patientCarecontextLinkConfirmResponse = new PatientCarecontextLinkConfirmResponse();
                                    patientCarecontextLinkConfirmResponse = new Gson().fromJson((String) response.body(), PatientCarecontextLinkConfirmResponse.class);
                                    AppUtils.logMessage("VerificationCodeSent", "patientCareContextDiscover Resp: " + new Gson().toJson(patientCarecontextLinkConfirmResponse));
                                    if (patientCarecontextLinkConfirmResponse.getError() != null) {
                                        linkReferenceNumber = patientCarecontextLinkConfirmResponse.getError().getMessage();
                                        isReferenceNumberReceived = false;
                                    } else {
                                        linkReferenceNumber = patientCarecontextLinkConfirmResponse.getReferenceNumber();
                                        isReferenceNumberReceived = true;
                                    }
                                }
                            } catch (Exception e) {
                                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                            }
                        }
                        // Any reply, successful or not, marks the session and opens the dashboard.
                        // Only a network failure keeps this screen, with a toast.
                        try {
                            DriefCaseApplication.setDocumentDisabled(true);
                            DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, true).apply();
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                        }
                        try {
                            if (countdownThread != null) {
                                countdownThread.interrupt();
                            }
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                        }
                        Intent dashboardIntent = new Intent(context, AppNavigationActivity.class).putExtra("DontShowReview", true);
                        if (linkReferenceNumber != null && !linkReferenceNumber.trim().isEmpty()) {
                            dashboardIntent.putExtra("isPatientCareContextDiscover", true);
                            dashboardIntent.putExtra("referenceNumber", linkReferenceNumber);
                            dashboardIntent.putExtra("isLinkReferenceNumberReceived", isReferenceNumberReceived);
                            // The dashboard gets the address passed to this method, not the
                            // healthId field.
                            dashboardIntent.putExtra("HealthId", abhaHealthId);
                        }
                        analytics.logEvent("login", new Bundle());
                        clevertapInstance.pushEvent(VerificationCodeSent.class.getSimpleName());
                        if (!deeplinkUrl.isEmpty())
                            dashboardIntent.putExtra("deeplinkUrl", deeplinkUrl);
                        context.startActivity(dashboardIntent);
                        finish();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        LoaderManager.getInstance().hide();
                        ToastHelper.getInstance().show((Activity) context, getString(R.string.unable_to_get_the_data_from_server));
                    }
                });
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        }
    }

    /**
     * Requests a new login OTP for the stored ABHA number. The loader is shown here, and
     * ResendOtpCallback receives the log id, request, time and per-day key.
     */
    private void resendOtpForAbha(String authToken, int errorCode, String errorMessage) {
        LoginWithAbhaNumberRequestModel requestModel = new LoginWithAbhaNumberRequestModel();
        requestModel.setABHANumber(healthIdNumber);
        LoaderManager.getInstance().show();

        HealthApi encApi = null;

        String logId = UUID.randomUUID().toString();
        String logsDtm = DateUtils.formatNow("HH:mm:ss");
        String logsUserId = healthIdNumber + "_" + DateUtils.formatNow("ddMM");
        encApi = CmApiFactory.create("https://cm.health-app.example/").getApi("");

        encApi.generateAbhaNumberLoginOtp(authToken, logsUserId, requestModel).enqueue(new ResendOtpCallback(this, logId, requestModel, logsDtm, logsUserId));


    }

    private String getAndroidDeviceId() {
        final String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidID;
    }

    /**
     * Shows the loader, refreshes the token and then calls resendOtpWithToken.
     */
    private void reauthenticateAndResend() {
        LoaderManager.getInstance().show();
        AuthTokenManager authTokenManager = new AuthTokenManager(context, (authToken, errorCode, errorMessage) ->
                resendOtpWithToken(authToken, errorCode, errorMessage));
        authTokenManager.refreshToken();
    }

    /**
     * Asks for the user id with the per-day key, preferring the ABHA number, and UserIdCallback
     * handles the reply. Only an exception while building the call is logged here.
     */
    private void resendOtpWithToken(String authToken, int errorCode, String errorMessage) {
        try {
            String userKey = mobileNumber + "_" + DateUtils.formatNow("ddMM");
            String sDtm = DateUtils.formatNow("HH:mm:ss");

            if (!healthIdNumber.isEmpty()) {
                userKey = healthIdNumber + "_" + DateUtils.formatNow("ddMM");
            }

            String finalUserKey = userKey;
            CmApiFactory.create("").getApi("")
                    .getAwsUserId(authToken, finalUserKey)
                    .enqueue(new UserIdCallback(this, sDtm, finalUserKey));
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Runs on the UI thread. Example: 60 shows the resend label followed by "60" and the seconds
     * label. A value below 1 makes the timer INVISIBLE, the state onClick needs before it allows a
     * resend, and shows the resend link.
     */
    private void updateResendCountdown(int iCounter) {
        AppUtils.logMessage("VerificationCodeSent", "runOnUiThread: iCounter: " + iCounter);

        if (iCounter < 1) {
            resendOtpTimerText.setVisibility(View.INVISIBLE);
            resendOtpText.setVisibility(View.VISIBLE);
        } else {
            resendOtpTimerText.setVisibility(View.VISIBLE);
            String msg = getString(R.string.resend_otp_in_colon) + iCounter + " " + getString(R.string.second_s);
            resendOtpTimerText.setText(msg);
        }
    }

    /**
     * Posts 60 down to 0, one value per second, which is 61 posts over about 61 seconds. An
     * interrupt during a sleep jumps to the outer catch without posting 0, so the timer stays
     * visible and resend stays blocked.
     */
    private void runResendCountdown() {
        try {
            int iCounter = 60;
            AppUtils.logMessage("VerificationCodeSent", "iCounter: " + iCounter);

            for (int i = iCounter; i >= 0; i--) {
                Thread.sleep(1000);
                int currentCount = i;
                runOnUiThread(() -> updateResendCountdown(currentCount));
            }

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Same display rules as updateResendCountdown. The ABHA resend click posts through this copy.
     */
    private void updateResendCountdownAbha(int iCounter) {
        AppUtils.logMessage("VerificationCodeSent", "runOnUiThread: iCounter: " + iCounter);

        if (iCounter < 1) {
            resendOtpTimerText.setVisibility(View.INVISIBLE);
            resendOtpText.setVisibility(View.VISIBLE);
        } else {
            resendOtpTimerText.setVisibility(View.VISIBLE);
            String msg = getString(R.string.resend_otp_in_colon) + iCounter + " " + getString(R.string.second_s);
            resendOtpTimerText.setText(msg);
        }
    }

    /**
     * Same 60-to-0 count as runResendCountdown. An interrupt likewise ends it without posting 0.
     */
    private void runResendCountdownAbha() {
        try {
            int iCounter = 60;
            AppUtils.logMessage("VerificationCodeSent", "iCounter: " + iCounter);

            for (int i = iCounter; i >= 0; i--) {
                Thread.sleep(1000);
                int currentCount = i;
                runOnUiThread(() -> updateResendCountdownAbha(currentCount));
            }

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Assigned in initViews. Both resend countdowns switch it to VISIBLE when they reach 0.
     */
    private TextView resendOtpText;

    // Read and set by the response callbacks of this screen's requests.
    static ArrayList getAbhaAddressList(VerificationCodeSent screen) {
        return screen.abhaAddressList;
    }

    static void setAbhaAddressList(VerificationCodeSent screen, ArrayList value) {
        screen.abhaAddressList = value;
    }

    static void setAddress(VerificationCodeSent screen, String value) {
        screen.address = value;
    }

    static void setDayOfBirth(VerificationCodeSent screen, String value) {
        screen.dayOfBirth = value;
    }

    static void setDistrictCode(VerificationCodeSent screen, String value) {
        screen.districtCode = value;
    }

    static void setDistrictName(VerificationCodeSent screen, String value) {
        screen.districtName = value;
    }

    static void setFirstName(VerificationCodeSent screen, String value) {
        screen.firstName = value;
    }

    static void setGender(VerificationCodeSent screen, String value) {
        screen.gender = value;
    }

    static void setHealthIdNumber(VerificationCodeSent screen, String value) {
        screen.healthIdNumber = value;
    }

    static void setLastName(VerificationCodeSent screen, String value) {
        screen.lastName = value;
    }

    static String getLastUsedValue(VerificationCodeSent screen) {
        return screen.lastUsedValue;
    }

    static void setLastUsedValue(VerificationCodeSent screen, String value) {
        screen.lastUsedValue = value;
    }

    static void setMiddleName(VerificationCodeSent screen, String value) {
        screen.middleName = value;
    }

    static String getMobileNumber(VerificationCodeSent screen) {
        return screen.mobileNumber;
    }

    static void setMobileNumber(VerificationCodeSent screen, String value) {
        screen.mobileNumber = value;
    }

    static void setMonthOfBirth(VerificationCodeSent screen, String value) {
        screen.monthOfBirth = value;
    }

    static void setOtpMessage(VerificationCodeSent screen, String value) {
        screen.otpMessage = value;
    }

    static void setOtpToken(VerificationCodeSent screen, String value) {
        screen.otpToken = value;
    }

    static void setPinCode(VerificationCodeSent screen, String value) {
        screen.pinCode = value;
    }

    static String getSessionName(VerificationCodeSent screen) {
        return screen.sessionName;
    }

    static void setSessionName(VerificationCodeSent screen, String value) {
        screen.sessionName = value;
    }

    static void setStateCode(VerificationCodeSent screen, String value) {
        screen.stateCode = value;
    }

    static void setStateName(VerificationCodeSent screen, String value) {
        screen.stateName = value;
    }

    static void setTToken(VerificationCodeSent screen, String value) {
        screen.tToken = value;
    }

    static void setTransactionId(VerificationCodeSent screen, String value) {
        screen.transactionId = value;
    }

    static void setYearOfBirth(VerificationCodeSent screen, String value) {
        screen.yearOfBirth = value;
    }

    static LinearLayout getAdContainer(VerificationCodeSent screen) {
        return screen.adContainer;
    }

    static FirebaseAnalytics getAnalytics(VerificationCodeSent screen) {
        return screen.analytics;
    }

    static String getAuthMode(VerificationCodeSent screen) {
        return screen.authMode;
    }

    static com.clevertap.android.sdk.CleverTapAPI getClevertapInstance(VerificationCodeSent screen) {
        return screen.clevertapInstance;
    }

    static Context getContext(VerificationCodeSent screen) {
        return screen.context;
    }

    /**
     * VerifyOtpCallback uses this to stop the wait countdown on error replies.
     */
    static Thread getCountdownThread(VerificationCodeSent screen) {
        return screen.countdownThread;
    }

    /**
     * VerifyOtpCallback uses this to stop the resend countdown after a successful verify.
     */
    static Thread getResendThread(VerificationCodeSent screen) {
        return screen.resendThread;
    }

    /**
     * userKey is passed on as loginUser's third argument. VerifyOtpCallback passes the preferred
     * ABHA address there.
     */
    static void proceedLogin(VerificationCodeSent screen, String authToken, LoginUserRequestModel requestModel, String userKey) {
        screen.loginUser(authToken, requestModel, userKey);
    }

    static void startMobileRegistration(VerificationCodeSent screen) {
        screen.registerUserMobile();
    }

    /**
     * Handles the ABHA verify reply for a screen instance. Errors stop the wait countdown and show
     * a message. A successful reply copies the token, transaction id, first account and unlinked
     * addresses into the screen and then logs in with a refreshed token.
     */
    static class VerifyOtpCallback implements Callback {
        final VerificationCodeSent verificationCodeSent;
        /**
         * Holds the random log id that verifyAbhaLogin creates.
         */
        final String userIdentifier;
        final LoginWithAbhaNumberVerifyRequest verifyRequest;
        /**
         * Holds the request time, "HH:mm:ss", that goes into the log lines.
         */
        final String deviceInfo;
        /**
         * Holds the per-day key under which the log lines are written.
         */
        final String logTag;

        VerifyOtpCallback(VerificationCodeSent verificationCodeSent, String userIdentifier, LoginWithAbhaNumberVerifyRequest verifyRequest, String deviceInfo, String logTag) {
            this.verificationCodeSent = verificationCodeSent;
            this.userIdentifier = userIdentifier;
            this.verifyRequest = verifyRequest;
            this.deviceInfo = deviceInfo;
            this.logTag = logTag;
        }

        /**
         * Logs in using the refreshed token, with the account's preferred ABHA address as the
         * selected address.
         */
        private void loginWithPhrSelection(LoginUserRequestModel loginUser, String ABHAAddress, String token, int errorCode, String errorMessage) {
            VerificationCodeSent.proceedLogin(verificationCodeSent, token, loginUser, ABHAAddress);
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            // Both log lines are built, and authMode "MOBILE_OTP" selects the verifyOTP label,
            // while any other mode selects the Aadhaar label.
            String mobilePayloadLog = AppConstants.buildLogLine("Failure", userIdentifier, "cm/LoginWithAadhaarVerifyOTP", new Gson().toJson(verifyRequest), deviceInfo, "", "", "");
            String b2cPayloadLog = AppConstants.buildLogLine("Failure", userIdentifier, "cm/v3/register/abhanumber/verifyOTP", new Gson().toJson(verifyRequest), deviceInfo, "", "", "");
            AppUtils.logIfEnabled(VerificationCodeSent.getAuthMode(verificationCodeSent).equals("MOBILE_OTP") ? b2cPayloadLog : mobilePayloadLog, logTag);
            LoaderManager.getInstance().hide();
            String message = verificationCodeSent.getString(R.string.unable_to_get_the_data_from_server);
            ToastHelper.getInstance().show((Activity) VerificationCodeSent.getContext(verificationCodeSent), message);
        }

        @Override
        public void onResponse(Call call, Response response) {
            String timeOfResponse = DateUtils.formatNow("HH:mm:ss");
            // Every reply is logged with its status code and raw body before it is checked.
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", userIdentifier, "cm/v3/register/abhanumber/verifyOTP", new Gson().toJson(verifyRequest), deviceInfo, String.valueOf(response.code()), (String) response.body(), timeOfResponse), logTag);
            LoaderManager.getInstance().hide();

            AppUtils.logMessage("VerificationCodeSent", "verifyOtpToLogin Reps: response.body(): " + (String) response.body());
            AppUtils.logMessage("VerificationCodeSent", "verifyOtpToLogin Reps: response.code(): " + response.code());

            if (response.isSuccessful()) {
                ErrorModel errorModel = new ErrorModel();
                // A 2xx body is parsed into ErrorModel. An error code above 0 counts as a failure
                // even with a 2xx status.
                errorModel = (ErrorModel) new Gson().fromJson((String) response.body(), errorModel.getClass());
                if (errorModel.getErrorCode() > 0) {
                    try {
                        if (VerificationCodeSent.getCountdownThread(verificationCodeSent) != null)
                            VerificationCodeSent.getCountdownThread(verificationCodeSent).interrupt();
                    } catch (Exception ex) {
                        AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
                    }
                    String mssg = errorModel.getErrorMessage();
                    // A message that contains "Failed" or "error" is replaced by the generic
                    // unavailable text. The match is case-sensitive, so "Error" alone keeps the
                    // server message.
                    if (mssg.contains("Failed") || mssg.contains("error"))
                        mssg = verificationCodeSent.getString(R.string.ABHA_services_unavailable_error);
                    ToastHelper.getInstance().show((Activity) VerificationCodeSent.getContext(verificationCodeSent), mssg);
                } else {

                    // A successful verify stops the resend countdown, so the resend link stays
                    // hidden from then on.
                    if (VerificationCodeSent.getResendThread(verificationCodeSent) != null) {
                        VerificationCodeSent.getResendThread(verificationCodeSent).interrupt();
                    }

                    Bundle params = new Bundle();
                    VerificationCodeSent.getAnalytics(verificationCodeSent).logEvent("proceed_abha_num_otp_verified", params);
                    VerificationCodeSent.getClevertapInstance(verificationCodeSent).pushEvent("Proceed with ABHA Number OTP Verified");

                    AppUtils.logMessage("VerificationCodeSent", "verifyOtpToLogin Reps: errorModel.getResponseData(): " + errorModel.getResponseData());

                    try {
                        // ResponseData is itself a JSON string. A missing required key throws
                        // JSONException, which the catch below logs, and the flow stops there.
                        JSONObject jsonObj = new JSONObject(errorModel.getResponseData());

                        if (jsonObj.has("tokens")) {
                            JSONObject objTokens = jsonObj.getJSONObject("tokens");
                            // Without a refreshToken entry the token is still stored
                            boolean RefreshToken = true;
                            if (objTokens.has("refreshToken")) {
                                // Example: refreshToken "" or "null" keeps the previous otpToken,
                                // while any other value, or no refreshToken key at all, stores
                                // "token" as otpToken. tToken is set in every case.
                                if (objTokens.getString("refreshToken").isEmpty() || objTokens.getString("refreshToken").equalsIgnoreCase("null"))
                                    RefreshToken = false;
                                else RefreshToken = true;
                            }

                            String tToken = objTokens.getString("token");
                            VerificationCodeSent.setTToken(verificationCodeSent, tToken);

                            String tranxId = jsonObj.getString("txnId");
                            VerificationCodeSent.setTransactionId(verificationCodeSent, tranxId);

                            if (RefreshToken) {
                                VerificationCodeSent.setOtpToken(verificationCodeSent, objTokens.getString("token"));
                            }

                            // Only the first account is used. Without accounts, no login follows.
                            if (jsonObj.has("accounts")) {

                                JSONArray arrAccounts = jsonObj.getJSONArray("accounts");

                                if (arrAccounts.length() > 0) {

                                    JSONObject account = arrAccounts.getJSONObject(0);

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
                                    // The list is replaced on each reply, so addresses from an
                                    // earlier reply never carry over.
                                    VerificationCodeSent.setAbhaAddressList(verificationCodeSent, new ArrayList<>());

                                    //Get All PHR IDs
                                    if (jsonObj.has("objPHRIDDetails")) {
                                        JSONArray arrObjPHRIDDetails = jsonObj.getJSONArray("objPHRIDDetails");
                                        if (arrObjPHRIDDetails.length() > 0) {
                                            for (int i = 0; i < arrObjPHRIDDetails.length(); i++) {
                                                JSONObject objPHRID = arrObjPHRIDDetails.getJSONObject(i);
                                                // Only addresses with IsLinked 0 are kept. Example:
                                                // three entries with IsLinked 0, 1 and 0 give two
                                                // addresses.
                                                if(objPHRID.getInt("IsLinked") == 0) {
                                                    VerificationCodeSent.getAbhaAddressList(verificationCodeSent).add(arrObjPHRIDDetails.getJSONObject(i).getString("PHRID"));
                                                }
                                            }
                                        }
                                    }

                                    // The login request carries only the mobile number that was
                                    // just copied from the account.
                                    LoginUserRequestModel loginUser = new LoginUserRequestModel();
                                    loginUser.setMobileNumber(VerificationCodeSent.getMobileNumber(verificationCodeSent));
                                    // The login waits for the token refresh, because it needs the
                                    // fresh token.
                                    new AuthTokenManager(verificationCodeSent, (token, errorCode, errorMessage) -> {
                                        loginWithPhrSelection(loginUser, preferredAbhaAddress, token, errorCode, errorMessage);
                                    }).refreshToken();
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                    }
                }
            } else {
                try {
                    // A reply outside 2xx also stops the wait countdown, which unlocks the verify
                    // button, and shows the generic unavailable message.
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
}

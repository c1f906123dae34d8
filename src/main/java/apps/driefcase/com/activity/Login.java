/*
 * Runs the mobile-number sign-in screen. It copies referral data from the launching intent into
 * DriefCaseApplication, can show a language picker, and submits a 10-digit number either from the
 * Continue button or automatically once ten digits are typed. A submit shows a loader and starts a
 * background countdown thread that keeps the button disabled. It then gets a token from
 * AuthTokenManager and sends an encrypted, Base64-wrapped or plain request, and the parsed reply
 * decides which code VerifyOtp is opened with. The countdown thread, countdownSeconds and the
 * click debounce are shared state that request failures and parsed responses reset. Remote Config,
 * ad preloading, Firebase messaging and Play in-app updates run alongside and store their results
 * on the application.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.fcm.FCMRegistrationIntentService;
import apps.driefcase.com.fcm.MyJobIntentService;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.LoginUserRequestModel;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.CmApiFactory;
import unnamed.DateUtils;
import unnamed.DialogCallback;
import unnamed.HealthApi;
import unnamed.InterstitialAdLoader;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.MessageDialog;
import unnamed.NetworkUtils;
import unnamed.RsaUtility;
import unnamed.ToastHelper;

/**
 * State that must outlive one callback is kept in the fields below for this instance only, while
 * the results of a login are written through DriefCaseApplication setters rather than kept here.
 */
public class Login extends AppBaseAppCompatActivity {

    /**
     * Set to this activity in onCreate. It is used wherever a Context, or after a cast an
     * Activity, is needed, including inside the network callbacks.
     */
    Context context;
    /**
     * Holds the PHRID from a successful login response. It helps choose between VerifyOtp codes
     * 101 and 102 and is sent to VerifyOtp. clearSession empties it on every resume.
     */
    String healthId = "";
    private Button createAccountButton;
    private CheckBox whatsAppOptInCheckBox;
    private AppUpdateManager appUpdateManager;
    private FirebaseAnalytics analytics;
    private String deeplinkUrl = "";
    /**
     * Request code passed to startUpdateFlowForResult when the flexible update flow starts.
     */
    private final int updateRequestCode = 11;
    /**
     * Lets an intent carrying the appUpdate extra start checkForAppUpdate only once for this
     * instance.
     */
    private boolean appUpdateCheckPending = true;
    /**
     * Set to false for a new-user reply (a positive error code other than 101 or 4) and to true
     * once a reply with code zero or below is handled. The value is forwarded to VerifyOtp.
     */
    private boolean isUserExistsInDfc = false;
    /**
     * Becomes true in submitLogin when the opt-in box is ticked, and nothing in this class sets it
     * back to false. It is passed to VerifyOtp and to the Aadhaar screen.
     */
    private boolean isWhatsAppOptIn = false;
    /**
     * Starts at 2 and is replaced by the response's IsMobileVerified integer when that key is
     * present. It is forwarded unchanged to VerifyOtp.
     */
    private int isMobileVerified = 2;
    /**
     * UserId from the login response. It is also recorded as the family member id when
     * IsFamilyMember is true.
     */
    private String userId = "";
    private EditText mobileNumberInput;
    private TextView warningText;

    /**
     * Elapsed-realtime milliseconds of the last accepted Continue click. onContinueClick compares
     * it against countdownSeconds.
     */
    private long lastClickTime = 0;
    /**
     * Set when the text watcher auto-submits and not cleared anywhere in this class. Typing ten
     * digits therefore submits automatically at most once per instance, while the Continue button
     * can still submit again.
     */
    private boolean isOtpRequested = false;
    /**
     * Kept so that onDestroy and the INSTALLED branch unregister the same listener object that was
     * registered.
     */
    private InstallStateUpdatedListener installStateListener;
    private com.clevertap.android.sdk.CleverTapAPI cleverTapApi;
    /**
     * Length in seconds of the click-block window. submitLogin sets it to the API timeout. Request
     * failures, parsed responses, updateCountdown reaching zero and onResume set it back to 0,
     * which turns the debounce off.
     */
    private long countdownSeconds = 30;
    /**
     * Background thread running runCountdown. Interrupting it makes the countdown jump to zero and
     * re-enable the button.
     */
    private Thread waitThread;

    // ========================= LIFECYCLE =========================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters in onCreate: the language dialog and locale come before setContentView so
        // the inflated layout uses the stored language, and initViews has to run before the FCM
        // setup and the back handlers.
        super.onCreate(savedInstanceState);
        // Registers this activity as the application's host context; onResume repeats the same
        // call.
        DriefCaseApplication.setHostContext(this);
        context = Login.this;

        showLanguageDialog();
        // Applies whatever language the AppLanguage preference holds. After a choice in the
        // dialog, the locale only changes once a fresh Login is started, because this call has
        // already run for the current instance.
        AppConstants.applyAppLocale(this);

        setContentView(R.layout.activity_login_with_mobile);

        initViews();

        // Token retrieval and the Play services check are skipped entirely when the device is
        // offline, and initFcm is called from nowhere else in this class.
        if (NetworkUtils.isNetworkAvailable()) {
            initFcm();
        }

        // Sets the application's login-screen flag to true; nothing in this class sets it back.
        DriefCaseApplication.setLoginScreenActive(true);
        // From API 33 back navigation goes through OnBackInvokedDispatcher, and older versions use
        // the AndroidX back dispatcher. Both simply finish the activity.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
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

    @Override
    protected void onDestroy() {
        // Logs the user out and detaches the install-state listener so the update manager stops
        // calling into this destroyed activity. The null checks cover the case where
        // checkForAppUpdate never ran.
        super.onDestroy();
        AppUtils.logoutUser("Login");
        if (appUpdateManager != null && installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Keyboard hiding is wrapped so that any exception is only logged and does not escape
        // onPause.
        try {
            AppConstants.hideKeyboardForActivity(Login.this);
        } catch (Exception ex) {
            AppUtils.log("Login", "Error: " + ex.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(
                requestCode, permissions, grantResults);

        // Request code 1 is treated as the SMS permission result and is only logged. Any other
        // request code, whatever was granted, writes the current FCM token to a file through
        // saveFcmTokenToFile.
        if (requestCode == 1) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                AppUtils.log("permission", "SMS permission granted");

            } else {
                AppUtils.log("permission", "SMS permission denied");
            }
        } else {
            saveFcmTokenToFile();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Ad preloading runs off the main thread on a new single-thread executor, and
        // preloadOtpAds switches back to the UI thread itself before it loads an ad.
        Executors.newSingleThreadExecutor().execute(() -> preloadOtpAds());
        AppUtils.log("Login", "onResume");

        // Session values are wiped on every resume. Anything a previous login response stored,
        // including the API auth key and healthId, is therefore cleared when the user comes back
        // to this screen.
        clearSession();
        DriefCaseApplication.setHostContext(this);

        // Interrupting a running countdown makes runCountdown post a zero, which hides the wait
        // text and makes the button clickable again.
        if (waitThread != null) {
            waitThread.interrupt();
            waitThread = null;
        }

        // With the window at zero, the Continue debounce no longer blocks any click after
        // returning to this screen.
        countdownSeconds = 0;

        // Tapping the field explicitly requests focus and the soft keyboard through showKeyboard.
        mobileNumberInput.setOnClickListener(this::showKeyboard);
    }

    // ========================= INIT =========================

    private void initViews() {

        // Looks up the views, turns the launch intent's referral data into DriefCaseApplication
        // state, wires the click handlers, logs the home-screen events and attaches the watcher
        // that auto-submits a complete number.
        AppConstants.applyFontRecursively(findViewById(R.id.login_layout));

        createAccountButton =
                findViewById(R.id.btnLoginCreateAccount);

        warningText =
                findViewById(R.id.warningPleaseWait);

        mobileNumberInput =
                findViewById(R.id.etMobileNumber);

        TextView appVersionText =
                findViewById(R.id.tvAppVersion);
        // The version text shown here and the version string sent by sendLoginRequest are separate
        // literals, so changing one does not change the other.
        appVersionText.setText("Version 5.77");

        whatsAppOptInCheckBox =
                findViewById(R.id.whatsAppOptInCheckBox);

        whatsAppOptInCheckBox.setOnClickListener(
                this::onWhatsAppOptInClick);

        TextView termsAndConditionBtn =
                findViewById(R.id.tvTC);
        TextView privacyButton =
                findViewById(R.id.tvPrivacyPolicy);

        termsAndConditionBtn.setOnClickListener(
                this::onTermsClick);

        privacyButton.setOnClickListener(
                this::onPrivacyClick);

        LinearLayout createAbhaByAadhaarLayout =
                findViewById(R.id.proceed_with_abha);

        // Any exception while reading the intent abandons the rest of this block, including the
        // appUpdate check below. initViews still continues after the catch and attaches the
        // listeners.
        try {
            Intent appIntent = getIntent();

            if (appIntent != null) {

                if (appIntent.hasExtra("referrerUrl")) {

                    String referralUrl = appIntent.getStringExtra("referrerUrl");

                    // An empty referrerUrl extra falls back to the referral code stored on the
                    // application. The null and blank test that follows covers either source.
                    if (referralUrl.isEmpty()) {
                        referralUrl = DriefCaseApplication.getReferralCode();
                    }

                    AppUtils.log("Login", "RefferalData : " + referralUrl);

                    if (referralUrl != null && !referralUrl.trim().isEmpty()) {

                        // Blog, quiz and taskbucks-doc links become an in-app deep link. The
                        // utm_term value and, for blogs and quizzes, a link or item parameter
                        // taken from utm_content are appended in the order the parameters appear
                        // in the string.
                        if (referralUrl.contains("utm_term=view-blogs") ||
                                referralUrl.contains("utm_term=view-quiz") ||
                                referralUrl.contains("utm_term=taskbucks-doc")) {

                            StringBuilder deepLinkUrl = new StringBuilder();

                            // Example: 'utm_term=view-blogs&utm_content=abc' splits into two
                            // parameters and yields the path 'view-blogs?link=abc'.
                            String[] queryParams =
                                    Pattern.compile("[&]").split(referralUrl);

                            try {
                                for (String param : queryParams) {
                                    if (param.contains("utm_term=")) {
                                        // Splitting on '=' keeps only the text between the first
                                        // and second '=', so a value that itself contains '=' is
                                        // cut at that point.
                                        String[] tmp =
                                                Pattern.compile("[=]").split(param);
                                        if (tmp.length > 1) {
                                            deepLinkUrl.append(tmp[1].trim());
                                        }
                                    }
                                    if (param.contains("utm_content=")) {
                                        String[] tmp =
                                                Pattern.compile("[=]").split(param);
                                        if (tmp.length > 1) {
                                            // utm_content is used only for blogs and quizzes. For
                                            // taskbucks-doc it is ignored, and the path is
                                            // replaced further down anyway.
                                            if (referralUrl.contains("utm_term=view-blogs")) {
                                                deepLinkUrl.append("?link=");
                                                deepLinkUrl.append(tmp[1].trim());
                                            } else if (referralUrl.contains("utm_term=view-quiz")) {
                                                deepLinkUrl.append("?item=");
                                                deepLinkUrl.append(tmp[1].trim());
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                AppUtils.log("Login", "Error: " + ex.getMessage());
                            }

                            // A partner taskbucks-doc link discards whatever was built above and
                            // uses the fixed path 'taskbucks-doc'. It also sets the sign-up type
                            // to 'partner' and the location to 'TASKBUCKS'.
                            if (referralUrl.contains("utm_source=partner") &&
                                    referralUrl.contains("utm_term=taskbucks-doc")) {

                                DriefCaseApplication.setCtSignUpType("partner");
                                DriefCaseApplication.setCurrentLocation("TASKBUCKS");

                                deepLinkUrl = new StringBuilder("taskbucks-doc");
                            }

                            AppUtils.log("Login",
                                    "Deeplink data URL: " + deepLinkUrl);

                            // The built path is appended directly to the application's deep link
                            // base URL, with no separator added here.
                            String finalDeepLinkUrl =
                                    DriefCaseApplication.getDeeplinkBaseUrl() +
                                            deepLinkUrl;

                            AppUtils.log("Login",
                                    "Deeplink final URL: " +
                                            finalDeepLinkUrl);

                            // The result is stored on the application rather than in the
                            // deeplinkUrl field, which only comes from the intent extra of that
                            // name.
                            DriefCaseApplication.setDeepLink(
                                    finalDeepLinkUrl);

                        } else if (
                                referralUrl.contains("utm_source=facility-qrcode") &&
                                        referralUrl.contains("utm_term=")) {

                            // Both the HIP id and the counter id are read from the part after utm_term=
                            String termValue =
                                    referralUrl.substring(
                                            referralUrl.indexOf("utm_term=") + 9);

                            // Example: a term part of 'H1&counter-id=7' gives hipId 'H1' and code
                            // '7'. The offsets 9 and 11 are the lengths of 'utm_term=' and
                            // 'counter-id='. Without an '&' after utm_term the substring call
                            // throws, and the outer catch ends parsing.
                            String hipId =
                                    termValue.substring(
                                            0, termValue.indexOf('&'));

                            String code =
                                    termValue.substring(
                                            termValue.indexOf("counter-id=") + 11);

                            AppUtils.log("Login",
                                    "HIP ID: " + hipId);
                            AppUtils.log("Login",
                                    "CODE: " + code);

                            DriefCaseApplication.setShareHipId(hipId);
                            DriefCaseApplication.setShareCounterId(code);

                        } else if (
                                referralUrl.contains(
                                        "utm_term=gw-book-appointment") &&
                                        referralUrl.contains("utm_content=")) {

                            // Everything after 'utm_content=' is kept, so any parameters that
                            // follow it stay inside the stored content string. The offset 12 is
                            // the length of 'utm_content='.
                            String gwContent =
                                    referralUrl.substring(
                                            referralUrl.indexOf("utm_content=") + 12);

                            // Three flags are set together so that later screens see a booking
                            // opened from a deep link, along with its content.
                            DriefCaseApplication.setGwBookAppointment(true);
                            DriefCaseApplication.setGwAppointmentContent(gwContent);
                            DriefCaseApplication.setOpenedFromDeeplink(true);

                        } else if (
                                referralUrl.contains("utm_term=")) {

                            // Any other link that has a utm_term stores that term's value on the
                            // application.
                            for (String param :
                                    Pattern.compile("[&]").split(referralUrl)) {

                                if (param.contains("utm_term=")) {

                                    String[] tmp =
                                            Pattern.compile("[=]").split(param);

                                    if (tmp.length > 1) {
                                        DriefCaseApplication.setUtmTerm(
                                                tmp[1].trim());
                                    } else if (tmp.length == 1) {
                                        if (tmp[0].trim()
                                                .equalsIgnoreCase("scan-qr")) {

                                            DriefCaseApplication.setScanQrFlow(true);
                                        }
                                    }
                                }
                            }

                        } else if (
                                referralUrl.contains("utm_term=scan-qr")) {

                            DriefCaseApplication.setScanQrFlow(true);
                        }

                        // Partner and uhi links, apart from taskbucks-doc ones already handled
                        // above, set the sign-up type. For partner links the utm_medium value also
                        // becomes the current location.
                        if ((referralUrl.contains("utm_source=partner") ||
                                referralUrl.contains("utm_source=uhi")) &&
                                !referralUrl.contains("utm_term=taskbucks-doc")) {

                            for (String param :
                                    Pattern.compile("[&]").split(referralUrl)) {

                                if (param.contains("utm_source=")) {

                                    String[] tmp =
                                            Pattern.compile("[=]").split(param);

                                    if (tmp.length > 1) {

                                        // When a string carries both sources, uhi wins because it
                                        // is tested first.
                                        if (referralUrl.contains("utm_source=uhi")) {
                                            DriefCaseApplication.setCtSignUpType(
                                                    "uhi");
                                        } else if (referralUrl.contains("utm_source=partner")) {

                                            DriefCaseApplication.setCtSignUpType(
                                                    "partner");

                                            if (referralUrl.contains("utm_medium=")) {

                                                // The referral string is split again to find
                                                // utm_medium, independently of the utm_source
                                                // parameter being handled by the outer loop.
                                                for (String medium :
                                                        Pattern.compile("[&]")
                                                                .split(referralUrl)) {

                                                    if (medium.contains("utm_medium=")) {

                                                        String[] mTmp =
                                                                Pattern
                                                                        .compile("[=]")
                                                                        .split(medium);

                                                        if (mTmp.length > 1) {

                                                            AppUtils.log(
                                                                    "Login",
                                                                    "PartnerShortCode= " +
                                                                            mTmp[1].trim());

                                                            // A medium of 'undefined' clears both the sign-up
                                                            // type and the location, undoing the partner type
                                                            // set just above.
                                                            if (mTmp[1].trim()
                                                                    .equalsIgnoreCase(
                                                                            "undefined")) {
                                                                DriefCaseApplication.setCtSignUpType("");
                                                                DriefCaseApplication.setCurrentLocation("");
                                                            } else {
                                                                DriefCaseApplication.setCurrentLocation(
                                                                        mTmp[1].trim());
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The update check is asynchronous and reports back through onAppUpdateInfo and
                // onInstallStateChanged.
                if (appIntent.hasExtra("appUpdate") &&
                        appUpdateCheckPending) {

                    appUpdateCheckPending = false;
                    checkForAppUpdate();
                }
            }
        } catch (Exception ex) {
            AppUtils.log("Login", "Error: " + ex.getMessage());
        }

        // The Continue and Aadhaar handlers are attached outside the try, so referral parsing
        // errors cannot leave them unset.
        createAccountButton.setOnClickListener(this::onContinueClick);
        createAbhaByAadhaarLayout.setOnClickListener(this::onAadhaarClick);

        Bundle bundle = new Bundle();
        // analytics and cleverTapApi are assigned here. The language dialog's handlers and every
        // later event call depend on this having run.
        analytics = FirebaseAnalytics.getInstance(context);
        cleverTapApi = com.clevertap.android.sdk.CleverTapAPI
                .getDefaultInstance(context);

        analytics.logEvent(
                "lv2_login_signup_home", bundle);
        cleverTapApi.pushEvent(
                "LV2 LoginSignUp Home");

        // deeplinkUrl stays empty unless the intent carries it, and it is forwarded unchanged to
        // VerifyOtp and the Aadhaar screen.
        if (getIntent().hasExtra("deeplinkUrl")) {
            deeplinkUrl =
                    getIntent().getStringExtra("deeplinkUrl");
        }

        // The watcher both trims over-long input and triggers the automatic submit.
        mobileNumberInput.addTextChangedListener(
                new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s,
                                                  int start,
                                                  int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s,
                                              int start,
                                              int before,
                                              int count) {

                        try {
                            // Keeps only the last ten characters of the trimmed text, so pasting
                            // '123456789012' leaves '3456789012'. setText runs this watcher again,
                            // but that second pass sees ten characters and changes nothing. The
                            // cursor is then moved to the end.
                            if (mobileNumberInput
                                    .getText()
                                    .toString()
                                    .trim()
                                    .length() > 10) {

                                mobileNumberInput.setText(
                                        mobileNumberInput
                                                .getText()
                                                .toString()
                                                .trim()
                                                .substring(
                                                        mobileNumberInput
                                                                .getText()
                                                                .toString()
                                                                .trim()
                                                                .length() - 10));

                                mobileNumberInput.setSelection(
                                        mobileNumberInput
                                                .getText()
                                                .toString()
                                                .trim()
                                                .length());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // A trimmed length of exactly ten, all ASCII digits, starts one login. The
                        // flag is set before submitLogin so that later edits reaching ten digits
                        // again do not submit automatically.
                        if (s.toString().trim().length() == 10) {

                            if (!isOtpRequested &&
                                    isDigitsOnly(
                                            s.toString().trim())) {

                                if (!s.toString().trim().contains("+")) {

                                    isOtpRequested = true;
                                    submitLogin();

                                    // The Aadhaar flag is cleared after submitting as well as
                                    // inside submitLogin; onAadhaarClick is the only place in this
                                    // class that sets it to true.
                                    DriefCaseApplication.setAbhaCreationUsingAadhaar(false);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Starts one login attempt. It shows the loader, disables the button for the API timeout
     * through the countdown thread, logs the click and opt-in events, and then asks
     * AuthTokenManager for a token. The token callback leads to proceedWithLogin and then
     * sendLoginRequest.
     */
    private void submitLogin() {

        // Both strings are resolved here on the main thread and handed to the countdown thread,
        // which only passes them back to updateCountdown.
        String pleaseWaitFor =
                getString(R.string.please_wait_for);

        String secondsSuffix =
                getString(R.string.sec_3_dots);

        // The loader is dismissed in both onFailure and onResponse, so every request outcome that
        // reaches a callback closes it.
        LoaderManager.getInstance().show();

        // Sets the debounce window to the timeout in seconds. For example, a timeout of 30 blocks
        // Continue clicks for 30000 ms after the last accepted click.
        countdownSeconds =
                DriefCaseApplication.getApiTimeoutInterval();

        // Each call creates a new thread. The field then refers to the newest one, and only that
        // one is interrupted when a response or failure arrives.
        waitThread = new Thread(() ->
                runCountdown(pleaseWaitFor, secondsSuffix));

        waitThread.start();

        DriefCaseApplication.setAbhaCreationUsingAadhaar(false);

        Bundle bundle;

        bundle = new Bundle();

        // The click event is logged before the token request, so it is recorded even when no
        // request is sent.
        analytics.logEvent(
                "lv2_login_signup_bclick_login_create",
                bundle);

        cleverTapApi.pushEvent(
                "LV2 LoginSignUp LoginOrCreate Account Button Clicked");

        // A fresh bundle and a map carry the mobile number for the opt-in events; the click event
        // above used an empty bundle.
        bundle = new Bundle();

        Map<String, Object> map =
                new HashMap<>();

        bundle.putString(
                "Mobile",
                mobileNumberInput
                        .getText()
                        .toString()
                        .trim());

        map.put(
                "Mobile",
                mobileNumberInput
                        .getText()
                        .toString()
                        .trim());

        // Ticking the box sets isWhatsAppOptIn to true, but an unticked box leaves any earlier
        // true value in place.
        if (whatsAppOptInCheckBox.isChecked()) {

            isWhatsAppOptIn = true;

            analytics.logEvent(
                    "lv2_login_signup_whatsapp_optin_checked",
                    bundle);

            cleverTapApi.pushEvent(
                    "LV2 LoginSignUp WhatsApp Optin Checked",
                    map);

        } else {

            analytics.logEvent(
                    "lv2_login_signup_whatsapp_optin_uncheck",
                    bundle);

            cleverTapApi.pushEvent(
                    "LV2 LoginSignUp WhatsApp Optin Unchecked",
                    map);
        }

        // Only the mobile number is set on the request model, and sendLoginRequest serialises it
        // to JSON.
        LoginUserRequestModel requestModel =
                new LoginUserRequestModel();

        requestModel.setMobileNumber(
                mobileNumberInput
                        .getText()
                        .toString()
                        .trim());

        // refreshToken delivers a token, a code and an error to the lambda, and proceedWithLogin
        // forwards only the token and the model.
        new AuthTokenManager(
                this,
                (token, code, error) ->
                        proceedWithLogin(
                                requestModel,
                                token,
                                code,
                                error))
                .refreshToken();
    }

    // ========================= ADS =========================
    private void preloadOtpAds() {
        // Finds the first enabled ad entry whose unit type is 'adbanner.verifyotp', preloads it on
        // the UI thread and stops scanning. With no ad configuration yet it fetches Remote Config
        // instead. That handler stores the configuration and calls this method again, so the
        // second pass finds the entry.
        try {
            if (DriefCaseApplication.getInAppAdConfigs() != null) {

                JSONArray adData =
                        DriefCaseApplication.getInAppAdConfigs();

                for (int i = 0; i < adData.length(); i++) {

                    JSONObject adJson =
                            adData.getJSONObject(i);

                    // getString and getBoolean throw when a key is missing. The exception is
                    // caught below and ends the scan, so later entries are not checked.
                    if (adJson
                            .getString("ad_banner_unit_type")
                            .equalsIgnoreCase(
                                    "adbanner.verifyotp") &&
                            adJson.getBoolean(
                                    "is_enabled")) {

                        String adUnitId =
                                adJson.getString("ad_unit_id");

                        // The preloaded flag is set before the load is posted, so it records that
                        // a preload was started, not that it finished.
                        DriefCaseApplication.setOtpScreenAdPreloaded(true);

                        AppUtils.log("Login",
                                "Preloading OTP scree ads");

                        // runOnUiThread is needed because this method runs on an executor thread.
                        runOnUiThread(() ->
                                loadOtpAd(adUnitId));

                        break;
                    }
                }

            } else {

                // If Remote Config leaves in-app ads disabled, the configuration stays null and
                // each later resume starts another fetch.
                Executors
                        .newSingleThreadExecutor()
                        .execute(this::fetchRemoteConfig);
            }
        } catch (Exception ex) {

            AppUtils.log("Exception",
                    "Exception: " + ex.getMessage());
        }
    }

    // ========================= UI HELPERS =========================
    private void showLanguageDialog() {

        // Shown only when the launch intent carries setLanguage and the user has not chosen a
        // language before. The sheet is not cancelable, so it closes only through one of the four
        // handlers below. A change of language stores 'English' or 'Hindi' under AppLanguage and,
        // in the cases traced below, starts a fresh Login and finishes this one, so that onCreate
        // applies the new locale.
        if (getIntent().hasExtra("setLanguage") &&
                !DriefCaseApplication.isLanguageSetByUser()) {

            final BottomSheetDialog dialog =
                    new BottomSheetDialog(
                            this,
                            R.style.AppBottomSheetDialogTheme);

            dialog.setContentView(
                    R.layout.change_language);

            dialog.setCancelable(false);

            ViewGroup container =
                    dialog.findViewById(R.id.parent);

            // The font is applied to the whole sheet first, then the four title texts are given
            // the regular typeface explicitly.
            AppConstants.applyFontRecursively(container);

            LinearLayout englishLayout =
                    dialog.findViewById(
                            R.id.englishLanguageLayout);

            LinearLayout hindiLayout =
                    dialog.findViewById(
                            R.id.hindiLanguageLayout);

            RadioButton englishRadio =
                    dialog.findViewById(
                            R.id.englishLanguageRadioBtn);

            RadioButton hindiRadio =
                    dialog.findViewById(
                            R.id.hindiLanguageRadioBtn);

            TextView englishTitle =
                    dialog.findViewById(
                            R.id.tvEnglishSelectLanguageTitle);

            TextView hindiTitle =
                    dialog.findViewById(
                            R.id.tvHindiSelectLanguageTitle);

            englishTitle.setTypeface(
                    DriefCaseApplication.getRegularTypeface());

            hindiTitle.setTypeface(
                    DriefCaseApplication.getRegularTypeface());

            TextView hindiText =
                    dialog.findViewById(R.id.tvHindi);

            TextView englishText =
                    dialog.findViewById(R.id.tvEnglish);

            hindiText.setTypeface(
                    DriefCaseApplication.getRegularTypeface());

            englishText.setTypeface(
                    DriefCaseApplication.getRegularTypeface());

            // The dialog is shown before onCreate reaches setContentView. Its handlers use
            // analytics and cleverTapApi, which initViews assigns later in onCreate, before any
            // click can arrive.
            dialog.show();

            englishLayout.setOnClickListener(v -> {

                // Marking the choice first means a restarted Login skips this dialog, and the
                // restart intent carries no setLanguage extra either.
                DriefCaseApplication.markLanguageSetByUser();

                cleverTapApi.pushEvent(
                        "App English Language Before Login Radio Button Clicked");

                Bundle reportBundle =
                        new Bundle();

                analytics.logEvent(
                        "app_before_login_eng_lang_btn_clicked",
                        reportBundle);

                // Tapping the row of the language already selected only closes the sheet.
                if (englishRadio.isChecked()) {

                    dialog.dismiss();

                } else {

                    hindiRadio.setChecked(false);
                    englishRadio.setChecked(true);

                    // The old value is read before it is overwritten. Only a move from Hindi to
                    // English restarts the screen; any other earlier value keeps this activity
                    // with the new preference stored.
                    String previousLanguage =
                            DriefCaseApplication.readPrefString("AppLanguage");

                    DriefCaseApplication.putStringPref(
                            "AppLanguage",
                            "English");

                    englishLayout.setBackground(
                            getResources().getDrawable(
                                    R.drawable.light_green_bg_box));

                    hindiLayout.setBackground(
                            getResources().getDrawable(
                                    R.drawable.white_bg_box));

                    dialog.dismiss();

                    if ("Hindi".equals(previousLanguage)) {

                        startActivity(
                                new Intent(
                                        context,
                                        Login.class));

                        finish();
                    }
                }
            });

            hindiLayout.setOnClickListener(v -> {

                DriefCaseApplication.markLanguageSetByUser();

                cleverTapApi.pushEvent(
                        "App Hindi Language Before Login Radio Button Clicked");

                Bundle reportBundle =
                        new Bundle();

                analytics.logEvent(
                        "app_before_login_hindi_lang_btn_clicked",
                        reportBundle);

                // When the Hindi radio was not already checked, switching to Hindi always
                // restarts, without comparing against the stored preference as the English
                // handlers do.
                if (hindiRadio.isChecked()) {

                    dialog.dismiss();

                } else {

                    englishRadio.setChecked(false);
                    hindiRadio.setChecked(true);

                    DriefCaseApplication.putStringPref(
                            "AppLanguage",
                            "Hindi");

                    hindiLayout.setBackground(
                            getResources().getDrawable(
                                    R.drawable.light_green_bg_box));

                    englishLayout.setBackground(
                            getResources().getDrawable(
                                    R.drawable.white_bg_box));

                    dialog.dismiss();

                    startActivity(
                            new Intent(
                                    context,
                                    Login.class));

                    finish();
                }
            });

            // Same steps as the English row handler, repeated for a tap directly on the radio
            // button.
            englishRadio.setOnClickListener(v -> {

                DriefCaseApplication.markLanguageSetByUser();

                cleverTapApi.pushEvent(
                        "App English Language Before Login Radio Button Clicked");

                Bundle reportBundle =
                        new Bundle();

                analytics.logEvent(
                        "app_before_login_eng_lang_btn_clicked",
                        reportBundle);

                if (englishRadio.isChecked()) {

                    dialog.dismiss();

                } else {
                    hindiRadio.setChecked(false);
                    englishRadio.setChecked(true);

                    String previousLanguage =
                            DriefCaseApplication.readPrefString("AppLanguage");

                    DriefCaseApplication.putStringPref(
                            "AppLanguage",
                            "English");

                    englishLayout.setBackground(
                            getResources().getDrawable(
                                    R.drawable.light_green_bg_box));

                    hindiLayout.setBackground(
                            getResources().getDrawable(
                                    R.drawable.white_bg_box));

                    dialog.dismiss();

                    if ("Hindi".equals(previousLanguage)) {

                        startActivity(
                                new Intent(
                                        context,
                                        Login.class));

                        finish();
                    }
                }
            });

            // The Hindi radio handler has no isChecked test: it always stores Hindi, restarts
            // Login and finishes.
            hindiRadio.setOnClickListener(v -> {

                DriefCaseApplication.markLanguageSetByUser();

                cleverTapApi.pushEvent(
                        "App Hindi Language Before Login Radio Button Clicked");

                Bundle reportBundle =
                        new Bundle();

                analytics.logEvent(
                        "app_before_login_hindi_lang_btn_clicked",
                        reportBundle);

                englishRadio.setChecked(false);
                hindiRadio.setChecked(true);

                DriefCaseApplication.putStringPref(
                        "AppLanguage",
                        "Hindi");

                hindiLayout.setBackground(
                        getResources().getDrawable(
                                R.drawable.light_green_bg_box));

                englishLayout.setBackground(
                        getResources().getDrawable(
                                R.drawable.white_bg_box));

                dialog.dismiss();

                startActivity(
                        new Intent(
                                context,
                                Login.class));

                finish();
            });
        }
    }

    // ========================= APP UPDATE =========================

    private void checkForAppUpdate() {

        // Creates the Play update manager, requests update info asynchronously and registers the
        // install-state listener. Failures are only logged, and the callbacks below check
        // appUpdateManager for null before using it.
        try {

            appUpdateManager =
                    AppUpdateManagerFactory.create(
                            context);

            Task<AppUpdateInfo> appUpdateInfoTask =
                    appUpdateManager.getAppUpdateInfo();

            appUpdateInfoTask.addOnSuccessListener(
                    this::onAppUpdateInfo);

            // The listener is kept in a field so it can be unregistered. In this class that
            // happens once the install is reported as done, or when the activity is destroyed.
            installStateListener =
                    installState ->
                            onInstallStateChanged(
                                    (InstallState)
                                            installState);

            appUpdateManager.registerListener(
                    installStateListener);

        } catch (Exception ex) {

            AppUtils.log("Login",
                    "Error: " + ex.getMessage());
        }
    }

    // ========================= FCM =========================

    private void initFcm() {

        // Requests the FCM token asynchronously and stores it on the application when the task
        // succeeds, then checks Play services. When they are unavailable the user sees a toast,
        // plus a system notification if the problem is user-recoverable. When they are available,
        // registration work is queued as a job on API 26 and newer, or started as a plain service
        // below that.
        try {

            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(
                            task -> {

                                // A failed token task is ignored silently, so the application
                                // keeps whatever token it held before.
                                if (task.isSuccessful()) {

                                    String token =
                                            task.getResult();

                                    DriefCaseApplication
                                            .setFcmToken(token);

                                    AppUtils.log(
                                            "Login",
                                            "FCM token received");
                                }
                            });

        } catch (Exception ex) {

            AppUtils.log("Login",
                    "Error: " + ex.getMessage());
        }

        int resultCode =
                GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(
                                getApplicationContext());

        if (resultCode != ConnectionResult.SUCCESS) {

            // A recoverable error, such as an outdated or disabled Play services install, gets
            // both the toast and the system error notification. An unrecoverable one gets only a
            // toast.
            if (GooglePlayServicesUtil
                    .isUserRecoverableError(
                            resultCode)) {

                Toast.makeText(
                        getApplicationContext(),
                        "Google Play Service is not install/enabled in this device!",
                        Toast.LENGTH_LONG)
                        .show();

                GooglePlayServicesUtil
                        .showErrorNotification(
                                resultCode,
                                getApplicationContext());

            } else {

                Toast.makeText(
                        getApplicationContext(),
                        "This device does not support for Google Play Service!",
                        Toast.LENGTH_LONG)
                        .show();
            }

        } else {

            try {

                // Android 8.0 restricts starting background services, which is why the job queue
                // is used from API 26.
                if (Build.VERSION.SDK_INT >=
                        Build.VERSION_CODES.O) {

                    MyJobIntentService.enqueueWork(
                            this,
                            new Intent(
                                    this,
                                    MyJobIntentService.class));

                } else {

                    startService(
                            new Intent(
                                    this,
                                    FCMRegistrationIntentService.class));
                }

            } catch (Exception ex) {

                AppUtils.log("Login",
                        "Error: " + ex.getMessage());
            }
        }
    }

    // ========================= FIREBASE =========================
    private boolean isDigitsOnly(String value) {
        // In a Java regex, \d matches only ASCII 0-9 unless Unicode classes are enabled, and '+'
        // needs at least one digit. An empty string therefore returns false, and so does '98 76'
        // with its space.
        return value.matches("\\d+");
    }

    /**
     * Configures Remote Config with a 43200-second (12-hour) minimum fetch interval and XML
     * defaults, then fetches and activates. The completion listener is bound to this activity, so
     * the Tasks API drops it if the activity stops before the fetch completes.
     */
    private void fetchRemoteConfig() {

        FirebaseRemoteConfig config =
                FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings settings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(43200L)
                        .build();

        config.setConfigSettingsAsync(settings);

        config.setDefaultsAsync(R.xml.remote_config_defaults);

        // onRemoteConfigFetched runs whether the task succeeded or failed, and reads whatever
        // values are active, or the defaults.
        config.fetchAndActivate()
                .addOnCompleteListener(
                        this,
                        task ->
                                onRemoteConfigFetched(
                                        config,
                                        task));
    }

    // ========================= COUNTDOWN =========================

    private void updateCountdown(
            int count,
            String pleaseWaitFor,
            String secondsSuffix) {

        // Runs on the UI thread, posted by runCountdown. A count below 1 ends the wait: the text
        // hides, the button becomes clickable with its normal background, and countdownSeconds
        // drops to 0. Otherwise the button is disabled and the text reads, for a count of 5, the
        // please-wait string, ' 5 ', then the seconds suffix.
        if (count < 1) {

            warningText.setVisibility(View.GONE);

            createAccountButton.setClickable(true);

            createAccountButton.setBackground(
                    getResources().getDrawable(
                            R.drawable.appointment_box));

            countdownSeconds = 0;

        } else {

            createAccountButton.setClickable(false);

            createAccountButton.setBackground(
                    getResources().getDrawable(
                            R.drawable.appointment_box_light));

            String text =
                    pleaseWaitFor
                            + " "
                            + String.valueOf(count)
                            + " "
                            + secondsSuffix;

            warningText.setText(text);

            warningText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts down from the API timeout in one-second sleeps and posts each value to
     * updateCountdown. With a timeout of 3 it posts 3, 2, 1, 0 about a second apart, and the last
     * post re-enables the button. An interrupt sets count to 0, so the next post is 0 and the loop
     * ends after it.
     */
    private void runCountdown(
            String pleaseWaitFor,
            String secondsSuffix) {

        try {

            // Read again from the application rather than from countdownSeconds, so both values
            // come from the same getter.
            int count =
                    DriefCaseApplication.getApiTimeoutInterval();

            while (count >= 0) {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {

                    AppUtils.log(
                            "Login",
                            "Error: "
                                    + e.getMessage());

                    count = 0;
                }

                // Copied into an effectively final local because the lambda cannot capture the
                // changing loop variable.
                int value = count;

                runOnUiThread(() ->
                        updateCountdown(
                                value,
                                pleaseWaitFor,
                                secondsSuffix));

                count--;
            }

        } catch (Exception ex) {

            AppUtils.log(
                    "Login",
                    "Error: " + ex.getMessage());
        }
    }


    /**
     * Bridge from the AuthTokenManager callback. errorCode and errorMessage are not looked at
     * here, so the request is sent with whatever token is delivered.
     */
    private void proceedWithLogin(LoginUserRequestModel requestModel, String token, int errorCode, String errorMessage) {  sendLoginRequest(token, requestModel); }

    /**
     * Hands the unit id to InterstitialAdLoader; preloadOtpAds calls this on the UI thread.
     */
    private void loadOtpAd(String adUnitId) {
        InterstitialAdLoader.preload(context, adUnitId);
    }

    private void onAppUpdateInfo(AppUpdateInfo appUpdateInfo) {
        // An available update starts the flexible flow with request code 11. An update already
        // downloaded but not installed is completed straight away instead.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            try {
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        Login.this,
                        AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE),
                        updateRequestCode
                );
            } catch (Exception ex) {
                AppUtils.log("Login",
                        "Error: " + ex.getMessage());
            }
        } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            if (appUpdateManager != null) {
                appUpdateManager.completeUpdate();
            }
        }
    }

    private void onInstallStateChanged(InstallState state) {
        // DOWNLOADED completes the install immediately after a toast. INSTALLED shows a toast and
        // removes this listener. FAILED and CANCELED show a failure toast. Every state other than
        // DOWNLOADED and INSTALLED is logged.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            Toast.makeText(context,
                    getString(R.string.app_downloaded),
                    Toast.LENGTH_LONG).show();

            if (appUpdateManager != null) {
                appUpdateManager.completeUpdate();
            }
        } else if (state.installStatus() == InstallStatus.INSTALLED) {
            Toast.makeText(context,
                    getString(R.string.app_updated),
                    Toast.LENGTH_LONG).show();

            if (appUpdateManager != null) {
                appUpdateManager.unregisterListener(
                        installStateListener);
            }
        } else {
            if (state.installStatus() == InstallStatus.FAILED
                    || state.installStatus() == InstallStatus.CANCELED) {
                Toast.makeText(context,
                        getString(R.string.app_not_updated),
                        Toast.LENGTH_LONG).show();
            }

            AppUtils.log(
                    "InstallStateUpdatedListener",
                    "state: " + state.installStatus());
        }
    }

    /**
     * Copies remote settings into DriefCaseApplication in a fixed order inside one try, so a
     * failure stops every later assignment. For example, a relationship list that is not valid
     * JSON throws before the timeout, dashboard and URL values are set, and those keep their
     * earlier values. Only the default services list has its own try, so a parse failure there
     * does not block what follows.
     */
    private void onRemoteConfigFetched(FirebaseRemoteConfig mFirebaseRemoteConfig, Task task) {
        try {

            String blogsUrl =
                    mFirebaseRemoteConfig.getString(
                            "blogs_detail_view_base_url_android");

            String blogsApiUrl =
                    mFirebaseRemoteConfig.getString(
                            "blogs_base_api_url_android");

            DriefCaseApplication.setBlogUrl(blogsUrl);
            DriefCaseApplication.setApiBaseUrl(blogsApiUrl);

            // The rsa_pvt_key string is stored on the application unchanged; this class never
            // reads it back.
            DriefCaseApplication.setRsaPrivateKey(
                    mFirebaseRemoteConfig.getString(
                            "rsa_pvt_key"));

            boolean isAddressMandatory =
                    mFirebaseRemoteConfig.getBoolean(
                            "is_abha_creation_address_mandatory_android");

            boolean isPinCodeMandatory =
                    mFirebaseRemoteConfig.getBoolean(
                            "is_abha_creation_pincode_mandatory_android");

            String familyMembersList =
                    mFirebaseRemoteConfig.getString(
                            "get_relationship_list");

            // new JSONObject throws on an empty or malformed string, which jumps to the outer
            // catch.
            JSONObject jsonObject =
                    new JSONObject(familyMembersList);

            DriefCaseApplication.setRelationshipList(jsonObject);

            DriefCaseApplication.setAbhaCreationPincodeMandatory(
                    isPinCodeMandatory);

            DriefCaseApplication.setAbhaCreationAddressMandatory(
                    isAddressMandatory);

            // The long is narrowed with an int cast, so values outside int range wrap. This
            // timeout drives both the countdown length and the Continue debounce window.
            int apiTimeoutInterval =
                    (int) mFirebaseRemoteConfig.getLong(
                            "api_timeout_interval_android");

            DriefCaseApplication.setApiTimeoutInterval(
                    apiTimeoutInterval);

            DriefCaseApplication.setVisibilityAutoScrollEnabled(
                    mFirebaseRemoteConfig.getBoolean(
                            "is_visibility_auto_scroll_enabled"));

            try {

                String defaultServicesConfig =
                        mFirebaseRemoteConfig.getString(
                                "default_services_list_android");

                DriefCaseApplication
                        .setDefaultServicesList(new JSONObject(
                                defaultServicesConfig));

            } catch (Exception ex) {

                ex.printStackTrace();
            }

            DriefCaseApplication
                    .setLightModeDashboardEnabled(mFirebaseRemoteConfig.getBoolean(
                            "is_light_mode_dashboard_enabled_android"));

            // Both durations are narrowed to int in the same way as the timeout; no unit is
            // assumed here, they are stored as given.
            int timerForDashboardServicesModeSwitchNote =
                    (int) mFirebaseRemoteConfig.getLong(
                            "dashboard_services_mode_switch_note_display_duration");

            DriefCaseApplication
                    .setModeSwitchNoteDisplayDuration(timerForDashboardServicesModeSwitchNote);

            DriefCaseApplication
                    .setLightModeEnglishNote(mFirebaseRemoteConfig.getString(
                            "switch_dashboard_to_light_mode_eng_note"));

            DriefCaseApplication
                    .setNormalModeEnglishNote(mFirebaseRemoteConfig.getString(
                            "switch_dashboard_to_normal_mode_eng_note"));

            DriefCaseApplication
                    .setLightModeHindiNote(mFirebaseRemoteConfig.getString(
                            "switch_dashboard_to_light_mode_hindi_note"));

            DriefCaseApplication
                    .setNormalModeHindiNote(mFirebaseRemoteConfig.getString(
                            "switch_dashboard_to_normal_mode_hindi_note"));

            int timerForLightModeServices =
                    (int) mFirebaseRemoteConfig.getLong(
                            "dashboard_services_light_mode_switch_duration");

            DriefCaseApplication
                    .setLightModeSwitchDuration(timerForLightModeServices);

            DriefCaseApplication
                    .setTermsUrl(mFirebaseRemoteConfig.getString(
                            "dfc_terms_and_conditions_url"));

            DriefCaseApplication
                    .setPrivacyUrl(mFirebaseRemoteConfig.getString(
                            "dfc_privacy_policy_url"));

            // When in-app ads are enabled, the ad array is stored and preloadOtpAds runs again,
            // and this time it finds a configuration and preloads the OTP screen ad.
            if (mFirebaseRemoteConfig.getBoolean(
                    "inapp_ad_android_is_admob_enabled")) {

                JSONArray adData =
                        new JSONArray(
                                mFirebaseRemoteConfig.getString(
                                        "inapp_ad_android_main_data"));

                DriefCaseApplication
                        .setInAppAdConfigs(adData);

                Executors
                        .newSingleThreadExecutor()
                        .execute(this::preloadOtpAds);
            }

        } catch (Exception ex) {

            AppUtils.log("Login",
                    "Error: " + ex.getMessage());
        }
    }

    /**
     * Logs the opt-in toggle, attaching the mobile number only when the field holds exactly ten
     * characters. isWhatsAppOptIn itself is not changed here; only submitLogin changes it.
     */
    private void onWhatsAppOptInClick(View v) {
        Bundle confirmedSignUpBundle = new Bundle();
        Map<String, Object> eventMap = new HashMap<String, Object>();
        if(mobileNumberInput.getText().toString().trim().length() == 10){
            confirmedSignUpBundle.putString("Mobile", mobileNumberInput.getText().toString().trim());
            eventMap.put("Mobile", mobileNumberInput.getText().toString().trim());
        }
        if (whatsAppOptInCheckBox.isChecked()) {
            analytics.logEvent("lv2_login_signup_whatsapp_optin_checked", confirmedSignUpBundle);
            cleverTapApi.pushEvent(
                    "LV2 LoginSignUp WhatsApp Optin Checked",
                    eventMap);
        } else {
            analytics.logEvent("lv2_login_signup_whatsapp_optin_uncheck", confirmedSignUpBundle);
            cleverTapApi.pushEvent(
                    "LV2 LoginSignUp WhatsApp Optin Unchecked",
                    eventMap);
        }
    }

    /**
     * The terms screen is opened with isHideButton set to true.
     */
    private void onTermsClick(View v) {
        Intent termsAndConditionIntent = new Intent(this, TermsAndCondition.class);
        termsAndConditionIntent.putExtra("isHideButton", true);
        startActivity(termsAndConditionIntent);
    }

    private void onPrivacyClick(View v) {
        Intent aboutUs = new Intent(this, PrivacyPolicy.class);
        startActivity(aboutUs);
    }

    /**
     * Ignores clicks within countdownSeconds seconds of the last accepted one. With the window at
     * 30, a click 12000 ms later is dropped; at 0 no click is dropped. An accepted click checks
     * connectivity, then requires a non-empty, ten-character, digits-only number before calling
     * submitLogin, and each failure shows its own toast.
     */
    private void onContinueClick(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < countdownSeconds * 1000L) {
            return;
        }
        // lastClickTime is updated before validation, so a rejected entry still restarts the
        // window.
        lastClickTime = SystemClock.elapsedRealtime();
        if (NetworkUtils.isNetworkAvailable()) {
            if (mobileNumberInput.getText().toString().trim().isEmpty()) {
                ToastHelper
                        .getInstance()
                        .show(
                                (Activity) context,
                                getResources().getString(
                                        R.string.Please_enter_mobile_number));
            } else if (mobileNumberInput.getText().toString().trim().length() == 10 && isDigitsOnly(mobileNumberInput.getText().toString().trim())) {
                submitLogin();
            } else {
                ToastHelper.getInstance().show((Activity) context,
                        getString(R.string.Please_enter_valid_10_digit_mobile_number));
            }
        } else {
            ToastHelper.getInstance().show((Activity) context,
                    context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Marks the Aadhaar flow on the application before opening its screen, passing along the
     * opt-in flag and the deep link.
     */
    private void onAadhaarClick(View v) {
        DriefCaseApplication.setAbhaCreationUsingAadhaar(true);
        Bundle confirmedSignUpBundle = new Bundle();
        analytics.logEvent("create_using_adhr_btn_clicked", confirmedSignUpBundle);
        cleverTapApi.pushEvent("Create Using Aadhaar Button Clicked");
        Intent abhaByAadhaar = new Intent(
                this,
                CreateAbhaNumberUsingAadhaar.class);
        abhaByAadhaar.putExtra("isWhatsAppOptIn", isWhatsAppOptIn);
        abhaByAadhaar.putExtra("deeplinkUrl",
                deeplinkUrl);
        startActivity(abhaByAadhaar);
    }

    // ========================= NETWORK =========================

    private void showKeyboard(View view) {
        // Focus is requested first so the input method targets this field, and SHOW_IMPLICIT asks
        // for the keyboard without forcing it.
        mobileNumberInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mobileNumberInput, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Builds and sends the login call. The request JSON is RSA-encrypted with the application's
     * certificate key. If that returns null, API 26 and newer send Base64 text with channel
     * 'basedfc', and older versions send the plain model through loginUser. Responses are
     * decrypted when the request was encrypted or Base64-wrapped, logged under userKey, and sorted
     * by ErrorModel code into a dialog, a toast or one of two VerifyOtp codes.
     */
    private void sendLoginRequest(String token, LoginUserRequestModel requestModel) {
        try {
            // The same base URL serves both the encrypted and the plain API instance.
            final String keyData = "https://api.backend.example/";

            final String requestTime = DateUtils.formatNow("HH:mm:ss");
            // userKey is the mobile number, an underscore and a ddMM stamp from DateUtils. It
            // labels the log lines written by AppUtils.writeLog.
            final String userKey = mobileNumberInput.getText().toString().trim() + "_" + DateUtils.formatNow("ddMM");

            /* Encryption */
            String channel = "";
            // channel stays empty unless the Base64 path is taken.
            boolean requestEncrypted = true;
            Gson jsonMapper = new Gson();
            AppUtils.log("Login", " Login Request: " + jsonMapper.toJson(requestModel));
            String encryptedJson = RsaUtility.encryptRsa(jsonMapper.toJson(requestModel), DriefCaseApplication.getCertificateKey());

            if (encryptedJson == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Base64 padding '=' is replaced by the text 'EQUAL', so 'e30=' becomes
                    // 'e30EQUAL'. requestEncrypted stays true, so the response still goes through
                    // decryptPayload.
                    encryptedJson = java.util.Base64.getEncoder().encodeToString((jsonMapper.toJson(requestModel).getBytes())).replaceAll("=", "EQUAL");
                    channel = "basedfc";
                    requestEncrypted = true;
                } else {
                    requestEncrypted = false;
                }
            }

            final boolean isEncrypted = requestEncrypted;

            HealthApi api = CmApiFactory
                    .withBaseUrl(keyData)
                    .createApi("");

            // The encrypted call is always built first. Below API 26 with no RSA result, it is
            // replaced by the plain loginUser call before enqueueing. The '5.77' string matches
            // the version text shown on screen.
            Call<String> call = api.loginUserEncrypted(token, userKey, channel, "5.77", "Android", encryptedJson);

            if (!isEncrypted) {
                call = CmApiFactory
                        .withBaseUrl(keyData)
                        .createApi("")
                        .loginUser(token, userKey, requestModel);
            }

            AppUtils.log("Login", "Login Request encrypted: " + encryptedJson);

            call.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {

                    // Only timeouts are written to the request log, and other failures just reset
                    // the UI. No toast is shown in either case.
                    if (t instanceof SocketTimeoutException) {
                        String timeoutLog = AppConstants.buildLogLine(
                                "Timeout",
                                requestModel.getMobileNumber(),
                                "cm/LoginUser",
                                jsonMapper.toJson(requestModel),
                                requestTime,
                                "",
                                "",
                                "");

                        AppUtils.writeLog(timeoutLog, userKey);
                    }

                    LoaderManager.getInstance().dismiss();

                    // Zeroing the window and interrupting the countdown let the user retry at
                    // once, because the interrupted thread posts 0 and that re-enables the button.
                    // isOtpRequested stays true.
                    countdownSeconds = 0;

                    try {
                        if (waitThread != null) {
                            waitThread.interrupt();
                        }
                        waitThread = null;
                    } catch (Exception e) {
                        AppUtils.log("Login",
                                "Error: " + e.getMessage());
                    }
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String responseTime = DateUtils.formatNow("HH:mm:ss");

                    LoaderManager.getInstance().dismiss();
                    // This log line carries the raw body, which is still encrypted when
                    // isEncrypted is true. The success line below carries the decrypted text.
                    String responseLog = AppConstants.buildLogLine(
                            "Success",
                            requestModel.getMobileNumber(),
                            "cm/LoginUser",
                            jsonMapper.toJson(requestModel),
                            requestTime,
                            String.valueOf(response.code()),
                            response.body(),
                            responseTime);
                    // An unsuccessful status or an empty body logs, shows a toast and returns
                    // before the countdown is interrupted, so the button stays disabled until
                    // runCountdown reaches zero on its own.
                    try {
                        if (!response.isSuccessful()) {

                            AppUtils.writeLog(responseLog, userKey);
                            ToastHelper.getInstance().show(
                                    Login.this,
                                    getString(R.string.something_went_wrong_in_response));
                            return;
                        }
                        if (response.body() == null) {

                            AppUtils.writeLog(responseLog, userKey);
                            ToastHelper.getInstance().show(
                                    Login.this,
                                    getString(R.string.something_went_wrong_in_response));
                            return;
                        }

                        AppUtils.log("Login", "Login Resp: " + response.body());

                        /* DECRYPT RESPONSE IF REQUIRED  */
                        String rawResponse = response.body();
                        String finalResponse = rawResponse;

                        // decryptPayload is applied to every response to an encrypted or Base64
                        // request.
                        if (isEncrypted) {
                            finalResponse = RsaUtility.decryptPayload(
                                    rawResponse,
                                    Login.this.context);
                        }

                        AppUtils.log("Login",
                                "Login decrypted response received");
                        String successLog = AppConstants.buildLogLine(
                                "Success",
                                requestModel.getMobileNumber(),
                                "cm/LoginUser",
                                jsonMapper.toJson(requestModel),
                                requestTime,
                                String.valueOf(response.code()),
                                finalResponse,
                                responseTime);
                        AppUtils.writeLog(successLog, userKey);

                        try {
                            // Interrupting here ends the wait text early, and the zeroed window
                            // below removes the debounce.
                            if (waitThread != null) {
                                waitThread.interrupt();
                            }
                            waitThread = null;
                        } catch (Exception e) {
                            AppUtils.log("Login",
                                    "Error: " + e.getMessage());
                        }

                        countdownSeconds = 0;

                        try {
                            ErrorModel errorModel =
                                    jsonMapper.fromJson(
                                            finalResponse,
                                            ErrorModel.class);

                            // A positive error code is a failure or a new-user reply. Code 101
                            // shows the message in a dialog whose buttons do nothing, 4 shows it
                            // as a toast, and any other positive code is treated as a new user who
                            // was sent an OTP, opening VerifyOtp with code 101. Zero or below
                            // means an existing account whose details are in ResponseData.
                            if (errorModel.getErrorCode() > 0) {
                                if (errorModel.getErrorCode() == 101) {

                                    MessageDialog alert = new MessageDialog(
                                            context,
                                            errorModel.getErrorMessage(),
                                            new DialogCallback() {
                                                @Override
                                                public void onConfirm() {
                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            });

                                    alert.show();
                                } else if (errorModel.getErrorCode() == 4) {

                                    ToastHelper
                                            .getInstance()
                                            .show(
                                                    (Activity) context,
                                                    errorModel.getErrorMessage());
                                } else {

                                    isUserExistsInDfc = false;
                                    analytics.logEvent(
                                            "lv2_signup_noabha_nodfc_otp_sent",
                                            new Bundle());
                                    cleverTapApi.pushEvent(
                                            "LV2 SignUp No ABHA No DFC - OTP Sent");
                                    // The new-user path uses the typed number from the request
                                    // model, while the existing-user paths below use the number
                                    // returned in ResponseData.
                                    navigateToVerifyOtp(
                                            "",
                                            requestModel.getMobileNumber(),
                                            101,
                                            "");
                                }
                            } else {
                                isUserExistsInDfc = true;
                                // Stays empty unless ResponseData has MobileNumber; VerifyOtp then
                                // receives an empty mobile number.
                                String mobileNumber = "";

                                boolean isSuccessful = false;
                                JSONObject jsonObject;

                                try {
                                    // ResponseData is itself a JSON string. Each field below is
                                    // copied only when present, and any exception ends the parse
                                    // with isSuccessful left false.
                                    jsonObject =
                                            new JSONObject(
                                                    errorModel.getResponseData());

                                    if (jsonObject.has("PHRID")) {

                                        healthId =
                                                jsonObject.getString(
                                                        "PHRID");
                                    }

                                    if (jsonObject.has("MobileNumber")) {

                                        mobileNumber =
                                                jsonObject.getString(
                                                        "MobileNumber");
                                    }

                                    // An empty number leaves the application's mobile number as
                                    // clearSession left it, which is null.
                                    if (!mobileNumber.isEmpty()) {

                                        DriefCaseApplication
                                                .setMobileNumber(mobileNumber);
                                    }

                                    if (jsonObject.has("UserId")) {

                                        DriefCaseApplication
                                                .setUserId(
                                                        jsonObject
                                                                .getString(
                                                                        "UserId"));

                                        userId =
                                                jsonObject.getString(
                                                        "UserId");
                                    }

                                    // A family-member login records the returned UserId as the
                                    // member id and MemberOfUserId as the parent. getString throws
                                    // if MemberOfUserId is missing, which ends the parse.
                                    if (jsonObject.has(
                                            "IsFamilyMember") &&
                                            jsonObject
                                                    .getBoolean(
                                                            "IsFamilyMember")) {

                                        DriefCaseApplication
                                                .setFamilyMemberLogin(true);

                                        DriefCaseApplication
                                                .setFamilyMemberId(
                                                        userId);

                                        DriefCaseApplication
                                                .setParentId(
                                                        jsonObject
                                                                .getString(
                                                                        "MemberOfUserId"));
                                    }

                                    if (jsonObject.has(
                                            "Email")) {

                                        DriefCaseApplication
                                                .setLoginEmail(
                                                        jsonObject
                                                                .getString(
                                                                        "Email"));
                                    }

                                    if (jsonObject.has(
                                            "RegistrationDate")) {

                                        // Keeps only the date part before 'T', so
                                        // "yyyy-MM-ddThh:mm:ss" becomes "yyyy-MM-dd". A value
                                        // without a 'T' is kept as it is.
                                        String regDate =
                                                jsonObject.getString(
                                                        "RegistrationDate");

                                        DriefCaseApplication
                                                .setRegistrationDate(
                                                        regDate.contains("T")
                                                                ? regDate.substring(
                                                                0,
                                                                regDate.indexOf(
                                                                        "T"))
                                                                : regDate);
                                    }

                                    if (jsonObject.has(
                                            "IsWhatsAppOptIn")) {

                                        DriefCaseApplication
                                                .setWhatsAppOptIn(
                                                        jsonObject
                                                                .getBoolean(
                                                                        "IsWhatsAppOptIn"));
                                    }

                                    if (jsonObject.has(
                                            "PartnerName") &&
                                            !jsonObject
                                                    .getString(
                                                            "PartnerName")
                                                    .isEmpty()) {

                                        DriefCaseApplication
                                                .setTitle(
                                                        jsonObject
                                                                .getString(
                                                                        "PartnerName"));
                                    }

                                    if (jsonObject.has(
                                            "SignUpAs") &&
                                            !jsonObject
                                                    .getString(
                                                            "SignUpAs")
                                                    .isEmpty()) {

                                        DriefCaseApplication
                                                .setSelectedUserType(
                                                        jsonObject
                                                                .getString(
                                                                        "SignUpAs"));
                                    }

                                    if (jsonObject.has(
                                            "Pincode") &&
                                            !jsonObject
                                                    .getString(
                                                            "Pincode")
                                                    .isEmpty()) {

                                        DriefCaseApplication
                                                .setMainUserPin(
                                                        jsonObject
                                                                .getString(
                                                                        "Pincode"));
                                    }

                                    if (jsonObject.has(
                                            "IsMobileVerified")) {

                                        // org.json's getInt accepts a numeric string as well as a
                                        // number. A non-numeric value throws and ends the parse.
                                        isMobileVerified =
                                                jsonObject
                                                        .getInt(
                                                                "IsMobileVerified");
                                    }

                                    if (jsonObject.has(
                                            "DFCEmail")) {

                                        DriefCaseApplication
                                                .putStringPref(
                                                        AppConstants
                                                                .dfcMailIdKey,
                                                        jsonObject
                                                                .getString(
                                                                        "DFCEmail"));
                                    }

                                    if (jsonObject.has(
                                            "JWTToken") &&
                                            !jsonObject
                                                    .getString(
                                                            "JWTToken")
                                                    .isEmpty()) {

                                        DriefCaseApplication
                                                .saveApiAuthKey(
                                                        "ApiAuthKey",
                                                        jsonObject
                                                                .getString(
                                                                        "JWTToken"));
                                    }

                                    if (jsonObject.has(
                                            "IsWhatsAppOptIn")) {

                                        DriefCaseApplication
                                                .setWhatsAppOptIn(
                                                        jsonObject
                                                                .getBoolean(
                                                                        "IsWhatsAppOptIn"));
                                    }

                                    if (jsonObject.has(
                                            "FirstName")) {

                                        // A FirstName of 'null' or empty counts as missing and
                                        // sets the missing flag. An absent FirstName key leaves
                                        // the flag as clearSession set it, false.
                                        if (!jsonObject
                                                .getString(
                                                        "FirstName")
                                                .isEmpty() &&
                                                !jsonObject
                                                        .getString(
                                                                "FirstName")
                                                        .equalsIgnoreCase(
                                                                "null")) {

                                            DriefCaseApplication
                                                    .setFirstName(
                                                            jsonObject
                                                                    .getString(
                                                                            "FirstName"));

                                            DriefCaseApplication
                                                    .setFirstNameMissing(false);
                                        } else {

                                            DriefCaseApplication
                                                    .setFirstNameMissing(true);
                                        }
                                    }

                                    // LastName is copied only when non-empty and not the text
                                    // 'null'; otherwise it stays null from clearSession.
                                    if (jsonObject.has(
                                            "LastName") &&
                                            !jsonObject
                                                    .getString(
                                                            "LastName")
                                                    .isEmpty() &&
                                            !jsonObject
                                                    .getString(
                                                            "LastName")
                                                    .equalsIgnoreCase(
                                                            "null")) {

                                        DriefCaseApplication
                                                .setLastName(
                                                        jsonObject
                                                                .getString(
                                                                        "LastName"));
                                    }

                                    if (jsonObject.has(
                                            "Email")) {

                                        DriefCaseApplication
                                                .setLoginEmail(
                                                        jsonObject
                                                                .getString(
                                                                        "Email"));
                                    }

                                    if (jsonObject.has(
                                            "JWTToken") &&
                                            !jsonObject
                                                    .getString(
                                                            "JWTToken")
                                                    .isEmpty()) {

                                        DriefCaseApplication
                                                .saveApiAuthKey(
                                                        "ApiAuthKey",
                                                        jsonObject
                                                                .getString(
                                                                        "JWTToken"));
                                    }

                                    // IsTokenAvailable true sends the user to VerifyOtp with code
                                    // 102 straight away and skips the health id check and error
                                    // toast below.
                                    if (jsonObject.has(
                                            "IsTokenAvailable") &&
                                            jsonObject
                                                    .getBoolean(
                                                            "IsTokenAvailable")) {

                                        navigateToVerifyOtp(
                                                "",
                                                mobileNumber,
                                                102,
                                                "");
                                        return;
                                    }

                                    // Reached only if every field was read without an exception; a
                                    // parse failure leaves this false and is otherwise ignored.
                                    isSuccessful = true;
                                } catch (Exception ex) {
                                }

                                // After a failed parse the server message is shown: null gives the
                                // generic response-error toast, an empty or 'null' message shows
                                // nothing, and anything else is prefixed with 'Error: '.
                                if (!isSuccessful) {

                                    String errorMessage =
                                            errorModel.getErrorMessage();

                                    if (errorMessage == null) {

                                        ToastHelper
                                                .getInstance()
                                                .show(
                                                        (Activity) context,
                                                        context.getString(
                                                                R.string.something_went_wrong_in_response));
                                    } else if (!errorMessage.isEmpty() &&
                                            !errorMessage.equalsIgnoreCase(
                                                    "null")) {

                                        ToastHelper
                                                .getInstance()
                                                .show(
                                                        (Activity) context,
                                                        "Error: " +
                                                                errorMessage);
                                    }
                                }

                                // With no health id and the application not marking it optional,
                                // VerifyOtp opens with code 102, but only after a clean parse.
                                // When a health id exists or is optional, VerifyOtp opens with
                                // code 101 whether or not parsing succeeded.
                                if (healthId.isEmpty() &&
                                        !DriefCaseApplication
                                                .isHealthIdOptional()) {

                                    if (isSuccessful) {

                                        navigateToVerifyOtp(
                                                "",
                                                mobileNumber,
                                                102,
                                                "");
                                    }

                                } else {

                                    navigateToVerifyOtp(
                                            "",
                                            mobileNumber,
                                            101,
                                            "");
                                }
                            }


                        } catch (Exception e) {
                            // Parsing errors are only logged; by this point the loader is already
                            // dismissed and the countdown already interrupted.
                            try {
                                AppUtils.log("Login",
                                        "Error: " + e.getMessage());
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception ex) {
            AppUtils.log("Login",
                    "Error: " + ex.getMessage());
        }
    }

    /**
     * Sets the login-related values on DriefCaseApplication to null, empty, false or '0',
     * including the stored API auth key and the DFC mail preference. It then logs the user out and
     * clears the login flag and healthId. onResume calls it every time the screen comes back.
     */
    private void clearSession() {
        DriefCaseApplication.setMobileNumber(null);
        DriefCaseApplication.setUserId(null);
        DriefCaseApplication.setMainUserPin("");
        DriefCaseApplication.setFamilyMemberLogin(false);
        DriefCaseApplication.setParentId(null);
        DriefCaseApplication.setFamilyMemberId(null);
        DriefCaseApplication.setLoginEmail(null);
        DriefCaseApplication.setPhrProfileResponse(null);
        DriefCaseApplication.setFirstName(null);
        DriefCaseApplication.setLastName(null);
        DriefCaseApplication.putStringPref(AppConstants.dfcMailIdKey,"");
        DriefCaseApplication.setCtSignUpType("");
        DriefCaseApplication.setCurrentLocation("");
        DriefCaseApplication.setFirstNameMissing(false);
        DriefCaseApplication.setCachedProfileName("");
        DriefCaseApplication.setCachedProfileId("");
        DriefCaseApplication.setCachedDashboardData(null);
        DriefCaseApplication.saveApiAuthKey("ApiAuthKey","");
        DriefCaseApplication.setCachedUserDetails("");
        AppUtils.logoutUser("Login");
        DriefCaseApplication.setBadgeCount("0");
        DriefCaseApplication.setUnreadNotificationCount("0");
        DriefCaseApplication.setPendingCount("0");
        DriefCaseApplication.setCachedProfileImage("");
        DriefCaseApplication.setFamilyMemberLogin(false);
        DriefCaseApplication.setFamilyMemberId("");

        AppUtils.logoutUser("Login");

        DriefCaseApplication.setLoginFlag(false);

        healthId = "";
    }

    /**
     * Packs the current login state into the VerifyOtp intent. errorCode is 101 or 102, as chosen
     * in onResponse, and every caller in this class passes transactionId and message as empty
     * strings.
     */
    private void navigateToVerifyOtp(String transactionId, String mobileNumber, int errorCode, String message) {
        Intent verifyOtpIntent = new Intent(this, VerifyOtp.class);
        verifyOtpIntent.putExtra("transactionId", transactionId);
        verifyOtpIntent.putExtra("mobileNumber", mobileNumber);
        verifyOtpIntent.putExtra("errorCode", errorCode);
        // healthId, isUserExistsInDfc, isMobileVerified and userId are read from the fields at
        // call time, so they reflect the response just parsed.
        verifyOtpIntent.putExtra("healthId", healthId);
        verifyOtpIntent.putExtra("isUserExistsInDfc", isUserExistsInDfc);
        verifyOtpIntent.putExtra("isWhatsAppOptIn", isWhatsAppOptIn);
        verifyOtpIntent.putExtra("isMobileVerified", isMobileVerified);
        verifyOtpIntent.putExtra("deeplinkUrl", deeplinkUrl);
        verifyOtpIntent.putExtra("userId", userId);
        verifyOtpIntent.putExtra("message", message);
        startActivity(verifyOtpIntent);
    }

    /**
     * Creates a hidden .AppData folder under the app's internal files directory if needed, then
     * fetches the FCM token asynchronously and writes it to Token.txt. A new FileWriter truncates
     * the file, so each save replaces the previous token. A failed token fetch writes nothing,
     * because only a success listener is attached.
     */
    private void saveFcmTokenToFile() {
        try {
            File root = new File(getFilesDir().getAbsolutePath() + "/.AppData");
            if (!root.exists()) {
                boolean isCreated = root.mkdirs();
                AppUtils.log("FCM isCreated==>","" + isCreated);
            }
            File tokenFile = new File(root, "Token.txt");
            // The file object is created before the fetch and captured by the listener, which runs
            // later on the main thread.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
                try (FileWriter fw = new FileWriter(tokenFile)) {
                    fw.append(token);
                    fw.flush();
                    AppUtils.log("FCM","saved");
                    // The toast shows the file's full path.
                    Toast.makeText(this, tokenFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                } catch (IOException ex) {
                    AppUtils.log("FCM", ex.getMessage());
                }
            });
        } catch (Exception ex) {
            AppUtils.log("FCM", ex.getMessage());
        }
    }
}

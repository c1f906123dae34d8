/*
 * Drives the screen that follows ABHA verification: it lists the user's ABHA addresses, shows the
 * fetched profile of a picked address, and offers a form for creating a new one. onCreate copies
 * intent extras and application state into fields, wires the buttons, and picks which of the three
 * layouts is visible. Each server step first gets a token through ApiCallHelper and then enqueues
 * a Retrofit call whose callback writes shared fields (xToken, otpToken, pin, state and district)
 * that later steps and the static accessors read. A successful profile update either links the
 * address and leaves, or opens CreateAbhaActivity, while countdown threads keep the buttons
 * disabled.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.AbhaLoginMobileEmailAuthConfirmRequest;
import apps.driefcase.com.model.AutoLinkCareContextRequest;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetAbhaAddressTokenRequest;
import apps.driefcase.com.model.GetAbhaProfileRequest;
import apps.driefcase.com.model.GetMemberListRequest;
import apps.driefcase.com.model.GetPinCodeDetailsRequest;
import apps.driefcase.com.model.NameCodeWrapper;
import apps.driefcase.com.model.StateDistrictResponse;
import apps.driefcase.com.model.UpdatePHRProfileRequest;
import apps.driefcase.com.model.UpdateProfileRequestModel;
import apps.driefcase.com.model.V3PhrProfileResponse;
import apps.driefcase.com.requestmodels.CheckPinCodeValidation;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AbhaAddressAdapter;
import unnamed.AbhaLinkPresenter;
import unnamed.AbhaLinkView;
import unnamed.ActionCallback;
import unnamed.ActionPrompt;
import unnamed.AlertHelper;
import unnamed.ApiCallHelper;
import unnamed.ApiClient;
import unnamed.ApiClient2;
import unnamed.ApiClientFactory;
import unnamed.AppLogger;
import unnamed.BirthDatePicker;
import unnamed.DateUtils;
import unnamed.DialogCallback;
import com.facebook.appevents.AppEventsLogger;
import unnamed.HealthApi;
import com.google.gson.Gson;
import unnamed.AppConstants;
import unnamed.LogEntryBuilder;
import unnamed.NameCodeAdapter;
import unnamed.NetworkUtils;
import unnamed.ProgressDialogManager;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class AbhaAddressListActivity extends AppBaseAppCompatActivity {

    /**
     * Pin box of the create-new form. Its watcher copies every edit into pinCode and marks the pin
     * unverified, so a value counts as verified only after the lookup for its exact six characters
     * has answered.
     */
    EditText pinCodeUserInput;
    private LinearLayout stateLayout;
    private LinearLayout districtLayout;
    private boolean isMinorFlow;
    private Spinner stateSpinner;
    private String memberDob; // birthdate in yyyy-MM-dd format used for the member lookup
    private Spinner districtSpinner;
    private EditText addressInput;
    private FirebaseAnalytics firebaseAnalytics;
    private CleverTapAPI clevertapInstance;
    /**
     * The ABHA address being linked. Continue sets it from the adapter selection, the KYC path of
     * updateUserProfile overwrites it from the request, and it later keys the login details table,
     * the long-term token call and the home screen extras.
     */
    private String abhaAddress;
    /**
     * Raw gender code of the fetched profile (M, F or T), set by applyProfileResponse or the minor
     * Continue path; genderName, by contrast, holds a display label on some paths and a one-letter
     * code after submitNoAbhaProfile.
     */
    private String gender;
    /**
     * Date of birth as dd-MMM-yyyy for the details view; applyProfileResponse and the two
     * details-view pickers write it, and Create Account and getDobIso convert it to yyyy-MM-dd, so
     * every writer must keep that pattern.
     */
    private String birthDate;
    /**
     * Starts from the intent and is overwritten by requestAbhaAddressToken and
     * AbhaAddressTokenCallback. After a successful link on API 26 and later, updateUserProfile
     * splits it at the dots, reads the system field of its decoded second segment and stores it as
     * the access token of the address.
     */
    private String otpToken;
    private CheckBox privacyCheckBox;
    /**
     * Built in onCreate only after memberId has its final value, because the presenter receives
     * the value memberId holds at that moment.
     */
    private AbhaLinkView activityHelper;
    private TextView userInformationLink;
    private TextView privacyPolicyLink;
    RelativeLayout provideDetailsLayout;
    /**
     * Chooses the outcome of a successful profile update: true (Continue and Create Account) links
     * the address and leaves the screen, false (the create-new form) opens CreateAbhaActivity with
     * the entered details.
     */
    private boolean linkSelectedAbha;
    /**
     * Read from the intent; when true the Create ABHA button is hidden, and with an empty address
     * list both onCreate and Continue show the limit message, whose confirm button goes home.
     */
    private boolean isSixAbhaWarning;
    private Date dobDate;
    private EditText firstNameInput;
    private EditText middleNameInput;
    private EditText lastNameInput;
    RecyclerView abhaAddressList;
    Button createAbhaButton;
    Button continueAbhaLoginButton;
    Button createAccountButton;
    TextView continueWarningText;
    /**
     * Profile used to prefill and build requests. It comes from DriefCaseApplication in the
     * create-new flow and is replaced by each successful fetchAbhaProfile; several readers
     * dereference it inside try blocks, so when it is null they log the exception and stop at that
     * point.
     */
    private V3PhrProfileResponse profileResponse;
    TextView createAccountWarningText;
    AbhaAddressAdapter abhaAddressAdapter;
    private LocationManager locationManager;
    private Context context;
    RelativeLayout abhaListLayout;
    private String dobIso; // birthdate in yyyy-MM-dd format
    RelativeLayout userProfileDetailsLayout;
    TextView firstNameValue;
    TextView middleNameValue;
    TextView lastNameValue;
    TextView abhaAddressValue;
    TextView abhaNumberValue;
    TextView emailValue;
    TextView mobileNumberValue;
    /**
     * Countdown threads for the Continue button (this one), Create Account and the create-new
     * form. Each sleeps one second per step and posts the remaining count to the UI; interrupting
     * one makes its loop post zero, which re-enables its button.
     */
    private Thread profileThread;
    TextView genderValue;
    private Thread createAccountThread;
    TextView dobValue;
    TextView pinCodeValue;
    private Button createAbhaHealthIdButton;
    TextView dobUserInput;
    private Thread createAbhaThread;
    private Spinner genderSpinner;
    private String[] genderArray;
    EditText lastNameValueInput;
    private TextView createAbhaWarningText;
    EditText pinCodeValueInput;
    /**
     * Raw list from DriefCaseApplication, handed to the adapter as is. Its emptiness decides
     * whether the list or the form is shown on start, on Continue and on back navigation.
     */
    ArrayList abhaAddresses = new ArrayList<>();
    /**
     * Kept equal to sessionId when only one of the two extras arrives; it travels as txnId when a
     * token is generated for an address and with every profile fetch.
     */
    String transactionId = "";
    private String firstName = "";
    private String lastName = "";
    private String mobileNumberText = DriefCaseApplication.getMobileNumber();
    /**
     * False until the first Continue on the plain list path. That first tap always goes straight
     * to the token or profile call; later taps first look in DriefCaseApplication.abhaTokenMap for
     * a token already obtained for the chosen address.
     */
    private boolean firstContinue = false;
    private String sessionId = "";
    private int age = 0;
    private String genderName = "";
    /**
     * Set when the profile fetch fails in any way; navigateToHome copies it into
     * DriefCaseApplication before starting the home screen.
     */
    private boolean isAbdmDown = false;
    /**
     * Set by applyProfileResponse when the fetched profile has no last name; Create Account then
     * takes the last name from the editable box instead of the read-only label.
     */
    private boolean lastNameRequired = false;
    private String pinCode = "";
    /**
     * Zero means no state or district chosen, the same code the Select placeholder carries in both
     * spinners. The pin lookup, the spinner listeners and the minor Continue path write these
     * codes, and the create-new form and CreateAbhaActivity read them.
     */
    private int stateCode = 0;
    private int districtCode = 0;
    private boolean isCreateNewAbha = false;
    private final boolean isEditMode = false;
    private boolean createAfterLogin = false;
    private String memberId = DriefCaseApplication.getAppUserId();
    private String birthDateFromIntent = "";
    /**
     * True after every edit of the form's pin and cleared only when PinCodeDetailsCallback parses
     * a successful lookup; setPinCodeOptional can also set it. onNameSubmitClicked accepts an
     * unverified pin only when both codes are non-zero, and the Create Account fallback that reads
     * the details-view pin box refuses it.
     */
    private boolean isPinCodeUnverified = true;
    /**
     * Tap cooldowns: a tap is ignored while elapsedRealtime minus the last accepted tap is below
     * the cooldown in milliseconds. With lastContinueTime at 100000 and a 30 second cooldown, a
     * tap at 120000 gives 20000, under 30000, so it is dropped; the continue countdown sets its
     * cooldown to 0 when it reaches zero, so the next tap always passes.
     */
    private long lastContinueTime = 0L;
    private long continueCooldownSeconds = 30L;
    private long createCooldownSeconds = 30L;
    private long lastCreateAccountTime = 0L;
    private long lastSubmitTime = 0L;
    private int submitCooldownSeconds = 30;
    /**
     * Set when the date of birth has to be picked on the details view (a year-only profile or a
     * too-short date at Create Account). While it is true, the minor branch of Create Account does
     * nothing.
     */
    private boolean dobEditable = false;
    /**
     * Read from the intent. When true with an empty list, onResume prefills from profileResponse;
     * navigateToCreateNewAbha prefills and locks the form; and after a successful link the
     * activity only finishes instead of going home.
     */
    private boolean isKycVerification = false;
    private String healthIdNumber = "";
    private String userLocationText = "";
    private String abhaNumber = "";
    /**
     * Token for the current address. It comes from the intent and is replaced by both token
     * responses and by fetchAbhaProfile, which stores whatever token it is given;
     * requestAbhaAddressToken and updatePhrProfile send it.
     */
    private String xToken = "";
    private String districtName = "";
    private String stateName = "";
    ArrayList stateList = new ArrayList<>();
    ArrayList districtList = new ArrayList<>();
    /**
     * Sent with transactionId and the address when a token is generated for an address; nothing in
     * this class writes it after onCreate.
     */
    private String tToken = "";
    /**
     * When non-empty, network logs go under this value plus the current day and month as ddMM
     * instead of the mobile-based key or the AppLogger stream name.
     */
    private String lastFiveAadhaar = "";
    private String middleName = "";
    /**
     * Set when the form was prefilled from a loaded profile; onNameSubmitClicked then skips the
     * name, gender, date, address and pin checks and only needs the consent checkbox.
     */
    private boolean isProfileLoaded = false;
    private String addressText = "";
    private boolean isParentSelected = false;
    /**
     * Formatted once when the activity object is constructed, so it keeps that moment and not the
     * time of any later use.
     */
    String timeFormat = DateUtils.formatNow("HH:mm:ss");

    /**
     * Returns true only for the literal ABHA-A in any letter case; a null argument throws inside
     * the try, is logged and yields false, so callers get a plain boolean for every input.
     */
    private boolean checkIsAbhaTypeA(String strAccessToken) {
        try {
            if (strAccessToken.equalsIgnoreCase("ABHA-A")) {
                return true;
            }

        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same list reference later goes to the adapter and is tested for emptiness by the
        // layout choice at the end of onCreate, by Continue and by the back handlers, so it is
        // read before any of them.
        abhaAddresses = DriefCaseApplication.getAbhaAddressList();
        if (getIntent().hasExtra("transactionId")) {
            transactionId = getIntent().getStringExtra("transactionId");
        }
        if (getIntent().hasExtra("sessionId")) {
            sessionId = getIntent().getStringExtra("sessionId");
        }
        // sessionId and transactionId mirror each other: if only transactionId arrives, sessionId
        // copies it here, and the reverse copy runs after a few more extras are read. With only
        // sessionId given, both end up holding that value.
        if (sessionId.isEmpty() && !transactionId.isEmpty()) {
            sessionId = transactionId;
        }
        if (getIntent().hasExtra("isParentSelectedInPartialFlow")) {
            isParentSelected = getIntent().getBooleanExtra("isParentSelectedInPartialFlow", false);
        }
        if (getIntent().hasExtra("lastFiveDigitsOfAadhaar")) {
            lastFiveAadhaar = getIntent().getStringExtra("lastFiveDigitsOfAadhaar");
        }
        if (transactionId.isEmpty() && !sessionId.isEmpty()) {
            transactionId = sessionId;
        }
        if (getIntent().hasExtra("x_token")) {
            xToken = getIntent().getStringExtra("x_token");
        }
        if (getIntent().hasExtra("healthIdNumber")) {
            healthIdNumber = getIntent().getStringExtra("healthIdNumber");
        }
        if (getIntent().hasExtra("otpToken")) {
            otpToken = getIntent().getStringExtra("otpToken");
        }
        if (getIntent().hasExtra("T_Token")) {
            tToken = getIntent().getStringExtra("T_Token");
        }
        if (getIntent().hasExtra("isKycVerification")) {
            isKycVerification = getIntent().getBooleanExtra("isKycVerification", false);
        }
        if (getIntent().hasExtra("mobileNumber")) {
            mobileNumberText = getIntent().getStringExtra("mobileNumber");
        }
        // The create-new flow works from the profile already held by DriefCaseApplication; its pin
        // is sent for server validation right away, before the layout is set.
        if (getIntent().hasExtra("isCreateNewAbhaNumber")) {
            isCreateNewAbha = getIntent().getBooleanExtra("isCreateNewAbhaNumber", false);
            profileResponse = DriefCaseApplication.getPhrProfileResponse();
            if (profileResponse != null) {
                validatePinCode(profileResponse.getPincode());
            }
        }
        // Only the presence of the extra is checked, so the mode is on whatever value the extra
        // carries; it relabels Create Account, suppresses part of the success analytics and the
        // registration event, and is forwarded to CreateAbhaActivity.
        if (getIntent().hasExtra("createAbhaAddressAfterLogin")) {
            createAfterLogin = true;
        }
        if (getIntent().hasExtra("abhaNumber")) {
            abhaNumber = getIntent().getStringExtra("abhaNumber");
            // Missing and literal null values both become an empty string, because Create Account
            // only sends abhaNumber when it is non-empty.
            if (abhaNumber == null) {
                abhaNumber = "";
            }
            if (abhaNumber.equalsIgnoreCase("null")) {
                abhaNumber = "";
            }
        }
        // Runs before setContentView, so any locale it applies is in force when the layout is
        // inflated and strings are resolved.
        LogEntryBuilder.applyAppLocale(this);
        setContentView(R.layout.activity_abha_found);
        // Clears the health id shown on the dashboard each time this screen is created.
        DriefCaseApplication.setHealthIdOnDashboard("");
        context = this;
        ViewGroup parent = findViewById(R.id.parent);
        LogEntryBuilder.applyFontRecursively(parent);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        clevertapInstance = CleverTapAPI.getDefaultInstance(this.getApplicationContext());
        // memberId keeps the app user's id unless a non-empty memberId extra is given. Comparing
        // it with getAppUserId later separates the account holder (minor checks, analytics
        // profile) from another member (mobile fallback, no age gate).
        if (getIntent().hasExtra("memberId") && getIntent().getStringExtra("memberId") != null && !getIntent().getStringExtra("memberId").isEmpty()) {
            memberId = getIntent().getStringExtra("memberId");
        }
        if (getIntent().hasExtra("firstName")) {
            firstName = getIntent().getStringExtra("firstName");
        }

        if (getIntent().hasExtra("middleName")) {
            middleName = getIntent().getStringExtra("middleName");
        }
        if (getIntent().hasExtra("lastName")) {
            lastName = getIntent().getStringExtra("lastName");
        }
        if (getIntent().hasExtra("birthDate")) {
            birthDateFromIntent = getIntent().getStringExtra("birthDate");
        }
        if (getIntent().hasExtra("gender")) {
            genderName = getIntent().getStringExtra("gender");
        }
        if (getIntent().hasExtra("pincode")) {
            pinCode = getIntent().getStringExtra("pincode");
        }
        if (getIntent().hasExtra("address")) {
            addressText = getIntent().getStringExtra("address");
        }
        // The presenter is created only here, after every memberId assignment, since it takes the
        // value at construction.
        activityHelper = new AbhaLinkPresenter(this, memberId);
        provideDetailsLayout = findViewById(R.id.provideDetailsLayout);
        createAbhaHealthIdButton = findViewById(R.id.btnCreateAbhaHealthId);
        addressInput = findViewById(R.id.etAddressUserInput);
        createAbhaWarningText = findViewById(R.id.warningPleaseWaitBtnProceedToAbhaSuggestions);
        ImageView backBtnPleaseProvideDetails = findViewById(R.id.backBtnPleaseProvideDetails);
        firstNameInput = findViewById(R.id.etFirstName);
        middleNameInput = findViewById(R.id.etMiddleName);
        lastNameInput = findViewById(R.id.etLastName);
        abhaAddressList = findViewById(R.id.rv_abha_address_list);
        abhaListLayout = findViewById(R.id.abhaListLayout);
        userProfileDetailsLayout = findViewById(R.id.user_profile_details);
        firstNameValue = findViewById(R.id.tv_first_name_value);
        middleNameValue = findViewById(R.id.tv_middle_name_value);
        lastNameValue = findViewById(R.id.tv_last_name_value);
        lastNameValueInput = findViewById(R.id.et_last_name_value);
        TextView tv_pin_code = findViewById(R.id.tv_pin_code);
        pinCodeValue = findViewById(R.id.tv_pin_code_value);
        pinCodeValueInput = findViewById(R.id.et_pin_code_value);
        abhaAddressValue = findViewById(R.id.tv_abha_address_value);
        abhaNumberValue = findViewById(R.id.tv_abha_number_value);
        emailValue = findViewById(R.id.tv_email_value);
        mobileNumberValue = findViewById(R.id.tv_mobile_number_value);
        genderValue = findViewById(R.id.tv_gender_value);
        dobValue = findViewById(R.id.tv_dob_value);
        createAbhaButton = findViewById(R.id.btnCreateAbha);
        pinCodeUserInput = findViewById(R.id.etPinCodeUserInput);
        stateLayout = findViewById(R.id.stateLayout);
        districtLayout = findViewById(R.id.districtLayout);
        stateSpinner = findViewById(R.id.stateSpin);
        districtSpinner = findViewById(R.id.districtSpin);
        privacyPolicyLink = findViewById(R.id.tvPrivacyPolicy);
        userInformationLink = findViewById(R.id.tvUserInformation);
        privacyCheckBox = findViewById(R.id.cbPrivacyPolicy);
        privacyPolicyLink.setOnClickListener(v -> showPrivacyPolicyDialog());
        userInformationLink.setOnClickListener(v -> showUserInformationDialog());
        TextView tvPinCodeOptional = findViewById(R.id.tvPinCodeOptional), tvAddressOptional = findViewById(R.id.tvAddressOptional);
        // When the flags say pin or address is mandatory, the labels lose their optional wording;
        // validation of a form without a loaded profile requires both regardless of these flags.
        if (DriefCaseApplication.isAbhaCreationPincodeMandatory()) {
            tvPinCodeOptional.setText(getString(R.string.pinCode));
            tv_pin_code.setText(getString(R.string.pinCode));
        }
        if (DriefCaseApplication.isAbhaCreationAddressMandatory()) {
            tvAddressOptional.setText(getString(R.string.address));
        }
        TextView accessLocation = findViewById(R.id.tv_access_location);
        dobUserInput = findViewById(R.id.tv_dob_value_user_input);
        genderSpinner = findViewById(R.id.genderSpin);
        genderArray = getResources().getStringArray(R.array.gender_array);
        // With the warning flag the Create ABHA button is hidden, so only existing addresses can
        // be continued with.
        if (getIntent().hasExtra("isSixAbhaWarning")) {
            isSixAbhaWarning = getIntent().getBooleanExtra("isSixAbhaWarning", false);
            if (isSixAbhaWarning) {
                createAbhaButton.setVisibility(View.GONE);
            }
        }
        createAccountButton = findViewById(R.id.btnCreateAccount);
        createAccountWarningText = findViewById(R.id.warningPleaseWaitBtnCreateAccount);
        // In the after-login mode the Create Account button reads Continue instead.
        if (createAfterLogin) {
            createAccountButton.setText(getString(R.string.continue_btn));
        }
        continueAbhaLoginButton = findViewById(R.id.btnContinueAbhaLogin);
        continueWarningText = findViewById(R.id.warningPleaseWaitBtnContinue);
        ImageView backBtnAbhaList = findViewById(R.id.backBtnAbhaList);
        ImageView backBtnProfileDetails = findViewById(R.id.backBtnProfileDetails);
        // Continue reads the selection back through getSelectedAddress and treats null or empty as
        // nothing picked.
        abhaAddressAdapter = new AbhaAddressAdapter(this, abhaAddresses, true);
        abhaAddressList.setLayoutManager(new LinearLayoutManager(this));
        abhaAddressList.setAdapter(abhaAddressAdapter);
        // Registers this activity with DriefCaseApplication as the host context.
        DriefCaseApplication.setHostContext(this);
        // Adapter for spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, genderArray) {
            // Both overrides style the closed spinner and its dropdown rows with the medium
            // typeface in dark gray; the cast to TextView holds because the two android.R layouts
            // used here are single TextViews.
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView textView = (TextView) view;
                textView.setTypeface(DriefCaseApplication.getMediumTypeface());
                textView.setTextColor(Color.DKGRAY);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view;
                textView.setTypeface(DriefCaseApplication.getMediumTypeface());
                textView.setTextColor(Color.DKGRAY);
                return view;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(adapter);
        pinCodeUserInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit resets pinCode and the verified flag first, so a pin changed after a
                // successful lookup counts as unverified until its own lookup answers.
                pinCode = pinCodeUserInput.getText().toString().trim();
                isPinCodeUnverified = true;
                // Exactly six characters start the lookup. A longer paste is cut to its first six,
                // and that setText fires this watcher again, so the lookup still runs: pasting
                // seven digits alerts once and looks up the first six.
                if (pinCodeUserInput.getText().toString().trim().length() == 6) {
                    ProgressDialogManager.getInstance().show();
                    requestPinCodeDetails(pinCodeUserInput.getText().toString().trim());
                } else if (pinCodeUserInput.getText().toString().trim().length() > 6) {
                    pinCodeUserInput.setText(pinCodeUserInput.getText().toString().substring(0, 6));
                    AlertHelper.getInstance().showAlert(AbhaAddressListActivity.this, getString(R.string.Pin_code_cannot_be_greater_than_6_digits));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dobValue.setOnClickListener(v -> showDobPicker(v));
        pinCodeValueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The details-view pin box both looks the pin up (filling pinCode, state, district
                // and the verified flag) and sends it for server validation, which only alerts on
                // an error; unlike the form box, editing here does not reset the verified flag.
                if (pinCodeValueInput.getText().toString().trim().length() == 6) {
                    requestPinCodeDetails(pinCodeValueInput.getText().toString().trim());
                    validatePinCode(pinCodeValueInput.getText().toString().trim());
                } else if (pinCodeValueInput.getText().toString().trim().length() > 6) {
                    pinCodeValueInput.setText(pinCodeValueInput.getText().toString().substring(0, 6));
                    AlertHelper.getInstance().showAlert(AbhaAddressListActivity.this, getString(R.string.Please_enter_valid_6_digit_pin_code));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        createAbhaButton.setOnClickListener(v -> navigateToCreateNewAbha(v));
        continueAbhaLoginButton.setOnClickListener(v -> onContinueClicked(v));
        createAbhaHealthIdButton.setOnClickListener(v -> onNameSubmitClicked(v));
        createAccountButton.setOnClickListener(v -> onCreateAccountClicked(v));
        backBtnProfileDetails.setOnClickListener(v -> hideAddressLayout(v));
        backBtnAbhaList.setOnClickListener(v -> onBackClicked(v));
        backBtnPleaseProvideDetails.setOnClickListener(v -> onBackFromProvideDetails(v));
        dobUserInput.setOnClickListener(v -> showDobPickerForUserInput(v));

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        AppLogger.deleteTextFiles(context);
        // Empty list without the warning opens the create-new form directly; empty list with the
        // warning shows the limit message, whose confirm goes home; otherwise the layouts keep
        // their inflated visibility and only analytics events are sent.
        if (abhaAddresses.isEmpty() && !isSixAbhaWarning) {
            abhaListLayout.setVisibility(View.GONE);
            userProfileDetailsLayout.setVisibility(View.GONE);
            provideDetailsLayout.setVisibility(View.VISIBLE);
        } else if (isSixAbhaWarning && abhaAddresses.isEmpty()) {
            String warningMessage = DriefCaseApplication.getAbhaAddressLimitMessage();
            new ActionPrompt(context, warningMessage, new DialogCallback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    navigateToHome();
                }
            }).execute();
        } else {
            firebaseAnalytics.logEvent("lv2_signup_selabha_nodfc_abhaddr_listed", new Bundle());
            clevertapInstance.pushEvent("LV2 SignUp Selecting ABHA No DFC - ABHA Address Shown");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs each time the activity is destroyed, including the recreation after a configuration
        // change, passing this screen's name.
        AppLogger.logoutUser("AbhaAddressListActivity");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the form or the details view is open over a non-empty list, back first switches to
        // the list; the key event is still passed on to super.onKeyDown in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (provideDetailsLayout.getVisibility() == View.VISIBLE && !abhaAddresses.isEmpty()) {
                provideDetailsLayout.setVisibility(View.GONE);
                abhaListLayout.setVisibility(View.VISIBLE);
            } else if (userProfileDetailsLayout.getVisibility() == View.VISIBLE && !abhaAddresses.isEmpty()) {
                userProfileDetailsLayout.setVisibility(View.GONE);
                abhaListLayout.setVisibility(View.VISIBLE);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This branch covers every case except KYC verification with an empty list: it prefills
        // from the intent values and returns, so the profileResponse-based prefill further down
        // runs only for that one case.
        if (!isKycVerification || !abhaAddresses.isEmpty()) {
            if (firstName != null && !firstName.isEmpty()) {
                firstNameInput.setText(firstName);
                firstNameInput.setEnabled(false);
                firstNameInput.setBackground(getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));
            }
            if (middleName != null && !middleName.isEmpty()) {
                middleNameInput.setText(middleName);
                middleNameInput.setEnabled(false);
                middleNameInput.setBackground(getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));
            }
            if (lastName != null && !lastName.isEmpty()) {
                lastNameInput.setText(lastName);
                lastNameInput.setEnabled(false);
                lastNameInput.setBackground(getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));
            }

            // A birth date containing 1817 is not prefilled and stays open for the picker. Any
            // other date is shown, locked and converted: to dobIso as yyyy-MM-dd and to an age
            // through AppLogger.calculateAge; a parse failure is logged and leaves both as they
            // were.
            if (birthDateFromIntent != null && !birthDateFromIntent.isEmpty() && !birthDateFromIntent.contains("1817")) {
                dobUserInput.setText(birthDateFromIntent);
                dobUserInput.setEnabled(false);
                dobUserInput.setBackground(getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));
                try {
                    dobIso = DateUtils.reformatDate(birthDateFromIntent, "dd-MMM-yyyy", "yyyy-MM-dd");
                    age = AppLogger.calculateAge(DateUtils.parseDate(birthDateFromIntent, "dd-MMM-yyyy"));
                } catch (Exception e) {
                    AppLogger.logMessage("Exception", "Error: " + e.getMessage());
                }
            }
            // Entries 1 to 3 of gender_array are the labels for M, F and T, and entry 0 is the
            // placeholder that onNameSubmitClicked rejects. Any other value resets and unlocks the
            // spinner; the loop still selects a matching label, so a full label passed in the
            // intent also works.
            if (genderName.equalsIgnoreCase("M")) {
                genderName = getResources().getStringArray(R.array.gender_array)[1];
            } else if (genderName.equalsIgnoreCase("F")) {
                genderName = getResources().getStringArray(R.array.gender_array)[2];
            } else if (genderName.equalsIgnoreCase("T")) {
                genderName = getResources().getStringArray(R.array.gender_array)[3];
            } else {
                genderSpinner.setSelection(0);
                genderSpinner.setEnabled(true);
                genderSpinner.setBackground(getResources().getDrawable(R.drawable.bg_bottom_line));
            }
            // Case-insensitive match against every entry, stopping at the first hit; if nothing
            // matches, the selection made just before stays.
            for (int i = 0; i < genderArray.length; i++) {
                if (genderName.trim().equalsIgnoreCase(genderArray[i])) {
                    genderSpinner.setSelection(i);
                    break;
                }
            }

            // setText fires the pin watcher, so a six-digit pin from the intent is looked up again
            // on every resume.
            if (pinCode != null && !pinCode.isEmpty() && !pinCode.equalsIgnoreCase("null")) {
                pinCodeUserInput.setText(pinCode);
            }

            if (addressText != null && !addressText.isEmpty() && !addressText.equalsIgnoreCase("null")) {
                addressInput.setText(addressText);
            }
            return;
        }
        // Only KYC verification with an empty list reaches here. First and last names come from
        // profileResponse, and each field is locked only when its value is present and not the
        // text null.
        if (profileResponse != null) {
            firstName = profileResponse.getFirstName();
            lastName = profileResponse.getLastName();
            middleName = profileResponse.getMiddleName();

            if (firstName != null && !firstName.isEmpty() && !firstName.equalsIgnoreCase("null")) {
                firstNameInput.setText(profileResponse.getFirstName());
                firstNameInput.setEnabled(false);
                firstNameInput.setBackground(getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));

            }
            if (lastName != null && !lastName.isEmpty() && !lastName.equalsIgnoreCase("null")) {
                lastNameInput.setText(lastName);
                lastNameInput.setEnabled(false);
                lastNameInput.setBackground(getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));

            }
        }
        try {

            // Date of birth from its parts: with only the year present the date becomes
            // 01-01-year; any other mix joins day-month-year as given. Day 05, month 07, year 1990
            // give 05-07-1990, then 05-Jul-1990 for display and 1990-07-05 for dobIso. If
            // profileResponse is null the first getter throws and the catch logs it.
            boolean day = profileResponse.getDayOfBirth() == null || profileResponse.getDayOfBirth().isEmpty();
            boolean month = profileResponse.getMonthOfBirth() == null || profileResponse.getMonthOfBirth().isEmpty();
            boolean year = profileResponse.getYearOfBirth() == null || profileResponse.getYearOfBirth().isEmpty();
            String dob = "";
            if (day && month && !year) {
                dob = "01-01-" + profileResponse.getYearOfBirth();
            } else {
                dob = profileResponse.getDayOfBirth() + "-" + profileResponse.getMonthOfBirth() + "-" + profileResponse.getYearOfBirth();
            }
            if (profileResponse.getAddress() != null && !profileResponse.getAddress().isEmpty() && !profileResponse.getAddress().equals("null")) {
                addressInput.setText(profileResponse.getAddress());
            }
            // Setting the pin text fires the watcher, which starts the lookup for a six-digit
            // value.
            if (profileResponse.getPincode() != null && !profileResponse.getPincode().isEmpty() && !profileResponse.getPincode().equalsIgnoreCase("null")) {
                pinCodeUserInput.setText(profileResponse.getPincode());
            }
            String actualBirthDate = DateUtils.reformatDate(dob, "dd-MM-yyyy", "dd-MMM-yyyy");
            dobIso = DateUtils.reformatDate(actualBirthDate, "dd-MMM-yyyy", "yyyy-MM-dd");
            dobUserInput.setText(actualBirthDate);
            dobUserInput.setEnabled(false);
            dobUserInput.setBackground(getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));
            age = AppLogger.calculateAge(DateUtils.parseDate(actualBirthDate, "dd-MMM-yyyy"));
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
        try {
            // An adult, or any member other than the app user, gets a locked gender spinner set
            // from the profile code, and the method returns there. Only an app user under 18 falls
            // through to fetchMemberList, whose success path opens home with the link page.
            if (age >= 18 || !memberId.equals(DriefCaseApplication.getAppUserId())) {
                genderSpinner.setEnabled(false);
                String actualGender = profileResponse.getGender();
                if (actualGender == null) {
                    actualGender = "";
                }
                if (actualGender.equalsIgnoreCase("M")) {
                    genderName = getResources().getStringArray(R.array.gender_array)[1];
                } else if (actualGender.equalsIgnoreCase("F")) {
                    genderName = getResources().getStringArray(R.array.gender_array)[2];
                } else if (actualGender.equalsIgnoreCase("T")) {
                    genderName = getResources().getStringArray(R.array.gender_array)[3];
                } else {
                    genderSpinner.setSelection(0);
                    genderSpinner.setEnabled(true);
                    genderSpinner.setBackground(getResources().getDrawable(R.drawable.bg_bottom_line));
                }
                for (int i = 0; i < genderArray.length; i++) {
                    if (genderName.trim().equalsIgnoreCase(genderArray[i])) {
                        genderSpinner.setSelection(i);
                        return;
                    }
                }
                return;
            }
            isMinorFlow = false;
            fetchMemberList();
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are set on every onStart; setting one replaces the previous listener, so they
        // never stack.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The spinner also reports the Select placeholder right after a new adapter is
                // set; its code 0 takes the else branch, which resets the district spinner to a
                // lone placeholder instead of loading districts.
                stateCode = Integer.parseInt(((NameCodeWrapper) stateList.get(position)).getCode());
                stateName = ((NameCodeWrapper) stateList.get(position)).getName();
                AppLogger.logMessage("AbhaAddressListActivity", "State_Code: " + stateCode);
                if (stateCode != 0) {
                    loadDistricts(stateCode);

                } else {
                    districtList = new ArrayList();
                    NameCodeWrapper nameCode = new NameCodeWrapper();
                    nameCode.setName(context.getString(R.string.select));
                    nameCode.setCode("0");
                    districtList.add(nameCode);
                    NameCodeAdapter nameCodeAdapter = new NameCodeAdapter(context, districtList);
                    districtSpinner.setAdapter(nameCodeAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    String code = ((NameCodeWrapper) districtList.get(position)).getCode();
                    // The placeholder code 0 clears districtCode only; any other entry sets both
                    // the code and the name. A failure is logged and leaves the previous values.
                    if (code.equals("0")) {
                        districtCode = 0;
                    } else {
                        districtCode = Integer.parseInt(((NameCodeWrapper) districtList.get(position)).getCode());
                        districtName = ((NameCodeWrapper) districtList.get(position)).getName();
                    }
                } catch (Exception e) {
                    AppLogger.logMessage("Exception", "Error: " + e.getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Clears healthIdNumber and abhaAddress from the list flow, then shows the form. In the KYC
     * and create-new flows with a loaded profile it prefills and locks the form and sets
     * isProfileLoaded, which makes onNameSubmitClicked skip field validation.
     */
    private void navigateToCreateNewAbha(View view) {
        healthIdNumber = "";
        abhaAddress = "";
        firebaseAnalytics.logEvent("lv2_signup_selabha_nodfc_bclick_newabha", new Bundle());
        clevertapInstance.pushEvent("LV2 SignUp Selecting ABHA No DFC - Create New ABHA Button Clicked");
        abhaListLayout.setVisibility(View.GONE);
        userProfileDetailsLayout.setVisibility(View.GONE);
        provideDetailsLayout.setVisibility(View.VISIBLE);
        if (isKycVerification || isCreateNewAbha) {
            if (profileResponse != null) {
                isProfileLoaded = true;
                healthIdNumber = profileResponse.getABHANumber();
                firstName = profileResponse.getFirstName();
                lastName = profileResponse.getLastName();
                middleName = profileResponse.getMiddleName();
                if (firstName != null && !firstName.isEmpty() && !firstName.equalsIgnoreCase("null")) {
                    firstNameInput.setText(profileResponse.getFirstName());
                    firstNameInput.setEnabled(false);
                    firstNameInput.setBackground(getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));

                }
                if (lastName != null && !lastName.isEmpty() && !lastName.equalsIgnoreCase("null")) {
                    lastNameInput.setText(lastName);
                    lastNameInput.setEnabled(false);
                    lastNameInput.setBackground(getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));

                }
                if (middleName != null && !middleName.isEmpty() && !middleName.equalsIgnoreCase("null")) {
                    middleNameInput.setText(middleName);
                    middleNameInput.setEnabled(false);
                    middleNameInput.setBackground(getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));

                }
                try {
                    boolean day = profileResponse.getDayOfBirth() == null || profileResponse.getDayOfBirth().isEmpty();
                    boolean month = profileResponse.getMonthOfBirth() == null || profileResponse.getMonthOfBirth().isEmpty();
                    boolean year = profileResponse.getYearOfBirth() == null || profileResponse.getYearOfBirth().isEmpty();
                    String dob = "";
                    if (day && month && !year) {
                        dob = "01-01-" + profileResponse.getYearOfBirth();
                    } else {
                        dob = profileResponse.getDayOfBirth() + "-" + profileResponse.getMonthOfBirth() + "-" + profileResponse.getYearOfBirth();
                    }
                    if (profileResponse.getAddress() != null && !profileResponse.getAddress().isEmpty() && !profileResponse.getAddress().equals("null")) {
                        addressInput.setText(profileResponse.getAddress());
                    }
                    String actualBirthDate = DateUtils.reformatDate(dob, "dd-MM-yyyy", "dd-MMM-yyyy");
                    // Both memberDob and dobIso get the yyyy-MM-dd form, for example 1990-07-05
                    // from 05-Jul-1990; submitNoAbhaProfile sends dobIso.
                    memberDob = dobIso = DateUtils.reformatDate(actualBirthDate, "dd-MMM-yyyy", "yyyy-MM-dd");
                    dobUserInput.setText(actualBirthDate);
                    dobUserInput.setEnabled(false);
                    dobUserInput.setBackground(getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));
                    age = AppLogger.calculateAge(DateUtils.parseDate(actualBirthDate, "dd-MMM-yyyy"));
                    genderSpinner.setEnabled(false);
                    genderSpinner.setBackground(getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));
                    // genderName first takes the raw code; M, F and T are then replaced by labels,
                    // and any other code unlocks the spinner at the placeholder, with the loop
                    // still selecting a label equal to that raw value.
                    genderName = profileResponse.getGender().trim();
                    if (profileResponse.getGender().equalsIgnoreCase("M")) {
                        genderName = getResources().getStringArray(R.array.gender_array)[1];
                    } else if (profileResponse.getGender().equalsIgnoreCase("F")) {
                        genderName = getResources().getStringArray(R.array.gender_array)[2];
                    } else if (profileResponse.getGender().equalsIgnoreCase("T")) {
                        genderName = getResources().getStringArray(R.array.gender_array)[3];
                    } else {
                        genderSpinner.setSelection(0);
                        genderSpinner.setEnabled(true);
                        genderSpinner.setBackground(getResources().getDrawable(R.drawable.bg_bottom_line));
                    }
                    for (int i = 0; i < genderArray.length; i++) {
                        if (genderName.trim().equalsIgnoreCase(genderArray[i])) {
                            genderSpinner.setSelection(i);
                            break;
                        }
                    }
                    // As in onResume, setting the pin text fires the watcher and its lookup.
                    if (profileResponse.getPincode() != null && !profileResponse.getPincode().isEmpty() && !profileResponse.getPincode().equalsIgnoreCase("null")) {
                        pinCodeUserInput.setText(profileResponse.getPincode());
                    }

                } catch (Exception e) {
                    AppLogger.logMessage("Exception", "Error: " + e.getMessage());
                }
            }
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Create Account on the details view of a fetched profile. It validates the last name and the
     * date, sends an app user under 18 to the member lookup, and otherwise builds the profile
     * update that links the chosen address; any exception is only logged.
     */
    private void onCreateAccountClicked(View view) {
        try {
            String waitLabel = getString(R.string.please_wait_for);
            String secondsLabel = getString(R.string.sec_3_dots);
            firebaseAnalytics.logEvent("lv2_signup_selabha_nodfc_createacc_click", new Bundle());
            clevertapInstance.pushEvent("LV2 SignUp Selecting ABHA No DFC - ABHA Details - Create Accont Button Clicked");
            // The label holds the fetched last name; when the profile had none, lastNameRequired
            // switches the source to the editable box.
            lastName = lastNameValue.getText().toString().trim();
            if (lastNameRequired) {
                lastName = lastNameValueInput.getText().toString().trim();
            }
            // Both checks read the editable box even when it is hidden; an empty box passes them,
            // since hasInvalidLetters accepts zero letters.
            if (lastNameValueInput.getText().toString().trim().contains(" ")) {
                AlertHelper.getInstance().showAlert(this, getString(R.string.space_not_allowed_last_name));
            } else if (hasInvalidLetters(lastNameValueInput.getText().toString().trim())) {
                AlertHelper.getInstance().showAlert(this, getString(R.string.Please_enter_valid_last_name));
            } else if (dobValue.getText().toString().trim().length() <= 4) {
                dobValue.setEnabled(true);
                dobValue.setBackground(getResources().getDrawable(R.drawable.bg_bottom_line));
                dobEditable = true;
                AlertHelper.getInstance().showAlert(this, getString(R.string.Please_select_Date_of_Birth));
                showAdultDobPicker();
            } else if (age < 18 && memberId.equals(DriefCaseApplication.getAppUserId())) {
                if (!dobEditable) {
                    dobValue.setEnabled(false);
                    dobValue.setBackground(getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));
                    try {
                        isMinorFlow = true;
                        firstName = firstNameValue.getText().toString();
                        middleName = middleNameValue.getText().toString();
                        memberDob = DateUtils.reformatDate(dobValue.getText().toString(), "dd-MMM-yyyy", "yyyy-MM-dd");
                        // Choose child memberId
                        fetchMemberList();
                    } catch (Exception e) {
                        AppLogger.logMessage("Exception", "Error: " + e.getMessage());
                    }
                }
            } else {
                // From here the update links the selected address: linkSelectedAbha makes
                // updateUserProfile generate the long-term token and leave the screen on success.
                linkSelectedAbha = true;

                UpdateProfileRequestModel updateProfileRequestModel = new UpdateProfileRequestModel();
                updateProfileRequestModel.setFirstName(firstName);
                updateProfileRequestModel.setMiddlename(middleName);
                updateProfileRequestModel.setLastName(lastName);
                if (!emailValue.getText().toString().trim().isEmpty() && emailValue.getText().toString().trim().contains("@")) {
                    updateProfileRequestModel.setEmailId(emailValue.getText().toString().trim());
                    DriefCaseApplication.setLoginEmail(emailValue.getText().toString().trim());
                }
                updateProfileRequestModel.setUserId(memberId);
                // birthDate is dd-MMM-yyyy, so 05-Jul-1990 is sent as 1990-07-05.
                updateProfileRequestModel.setDob(LogEntryBuilder.reformatDate(birthDate, "dd-MMM-yyyy", "yyyy-MM-dd"));
                updateProfileRequestModel.setGender(gender);
                updateProfileRequestModel.setHealthId(abhaAddress);
                // For a member other than the app user, an empty or null mobile falls back to the
                // app user's number; the account holder's mobile is sent as it stands.
                if (!memberId.equalsIgnoreCase(DriefCaseApplication.getAppUserId())) {
                    if (mobileNumberText != null) {
                        if (mobileNumberText.isEmpty()) {
                            mobileNumberText = DriefCaseApplication.getMobileNumber();
                        }
                    } else {
                        mobileNumberText = DriefCaseApplication.getMobileNumber();
                    }
                }
                updateProfileRequestModel.setMobileNumber(mobileNumberText);
                if (!abhaNumber.isEmpty()) {
                    updateProfileRequestModel.setHealthIdNumber(abhaNumber);
                }
                // A usable healthIdNumber replaces abhaNumber set just before, so the profile's
                // ABHA number wins over the intent value.
                if (healthIdNumber != null && !healthIdNumber.isEmpty() && !healthIdNumber.equalsIgnoreCase("null")) {
                    updateProfileRequestModel.setHealthIdNumber(healthIdNumber);
                }
                updateProfileRequestModel.setHealthIdCreated(false);
                updateProfileRequestModel.setHealthIdCreatedVia("Android");
                // pinCode comes from the fetched profile or from the last lookup
                // (requestPinCodeDetails stores it once six digits are typed), so the box is read
                // here only when no pin is known. That fallback needs six characters and a
                // successful lookup, and then also sends the PHR profile update with that pin.
                if (!pinCode.isEmpty()) {
                    updateProfileRequestModel.setPincode(pinCode);
                } else {
                    if (pinCodeValueInput.getText().toString().trim().isEmpty()) {
                        AlertHelper.getInstance().showAlert((Activity) context, getString(R.string.Please_enter_pin_code));
                        return;
                    } else if (!pinCodeValueInput.getText().toString().trim().isEmpty()) {
                        if (pinCodeValueInput.getText().toString().trim().length() < 6 || isPinCodeUnverified) {
                            AlertHelper.getInstance().showAlert((Activity) context, getString(R.string.Please_enter_valid_6_digit_pin_code));
                            return;
                        }
                        updateProfileRequestModel.setPincode(pinCodeValueInput.getText().toString().trim());
                        AbhaAddressListActivity activity = AbhaAddressListActivity.this;
                        new ApiCallHelper(context, (authToken, code, message) -> activity.updatePhrProfileWithPin(authToken, code, message)).execute();
                    }
                }
                // The cooldown check comes after the pin checks, so a rejected pin never starts
                // the countdown; once it passes, the countdown thread disables the button and the
                // next cooldown equals the API timeout.
                if (SystemClock.elapsedRealtime() - lastCreateAccountTime < (createCooldownSeconds * 1000)) {
                    return;
                }
                lastCreateAccountTime = SystemClock.elapsedRealtime();
                createCooldownSeconds = DriefCaseApplication.getApiTimeoutInterval();
                AbhaAddressListActivity activity = AbhaAddressListActivity.this;
                createAccountThread = new Thread(() -> activity.startCreateAccountCountdown(waitLabel, secondsLabel));
                createAccountThread.start();
                // Only the account holder's analytics profile is updated, with dobDate as
                // applyProfileResponse set it.
                if (memberId.equals(DriefCaseApplication.getAppUserId())) {
                    HashMap profileProps = new HashMap();
                    profileProps.put("DOB", dobDate);
                    profileProps.put("Phone", DriefCaseApplication.getMobileNumber());
                    profileProps.put("Gender", genderName);
                    profileProps.put("WhatsAppOptIn", DriefCaseApplication.whatsAppOptIn);
                    clevertapInstance.pushProfile(profileProps);
                }
                // updateProfileAndMarkCreated passes isCreate true, which lets updateUserProfile
                // log the registration event.
                new ApiCallHelper(AbhaAddressListActivity.this, (apiToken, code, message) -> activity.updateProfileAndMarkCreated(updateProfileRequestModel, apiToken, code, message)).execute();
            }
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * isCreate is true here; updateUserProfile then logs the AppEventsLogger registration event
     * for the app user, unless the screen is in the after-login mode.
     */
    private void updateProfileAndMarkCreated(UpdateProfileRequestModel updateProfileRequestModel, String authToken, int code, String message) {
        updateUserProfile(authToken, updateProfileRequestModel, true);
    }

    /**
     * Opens the date picker on the details view. A four-character value is taken as the birth
     * year, so the picker opens on today's day and month in that year; otherwise, or when the year
     * does not parse, it opens 18 years before today.
     */
    private void showAdultDobPicker() {
        try {
            Calendar maxDateCalendar = Calendar.getInstance();
            try {
                if (dobValue.getText().toString().trim().length() == 4) {
                    maxDateCalendar.set(Calendar.YEAR, Integer.parseInt(dobValue.getText().toString().trim()));
                } else {
                    maxDateCalendar.add(Calendar.YEAR, -18);
                }
            } catch (Exception e) {
                AppLogger.logMessage("Exception", "Error: " + e.getMessage());
                maxDateCalendar.add(Calendar.YEAR, -18);
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(maxDateCalendar.getTime());
            new BirthDatePicker(
                    this,
                    (datePicker) -> {
                        onDobPickedAdult(calendar, datePicker);
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    true
            ).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The calendar was captured when the picker opened; the chosen day, month and year overwrite
     * it and then feed birthDate, the shown text and age.
     */
    private void onDobPickedAdult(Calendar calendar, DatePicker datePicker) {
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

        // Locale.US keeps the month abbreviation in English, so the stored dd-MMM-yyyy text does
        // not depend on the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        birthDate = sdf.format(calendar.getTime());
        dobValue.setText(sdf.format(calendar.getTime()));
        try {
            age = AppLogger.calculateAge(DateUtils.parseDate(birthDate, "dd-MMM-yyyy"));
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Runs on its own thread. With an API timeout of 30 it sleeps one second and posts 30, and so
     * on down to 0, so the button comes back about 31 seconds after the tap. An interrupt during a
     * sleep sets the count to 0, which posts 0 at once and ends the loop.
     */
    private void startCreateAccountCountdown(String waitLabel, String secondsLabel) {
        try {
            for (int count = DriefCaseApplication.getApiTimeoutInterval(); count >= 0; count--) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    AppLogger.logMessage("Exception", "Error: " + e.getMessage());
                    count = 0;
                }
                int current = count;
                runOnUiThread(() -> updateCreateAccountCountdown(current, waitLabel, secondsLabel));
            }
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Runs on the UI thread through runOnUiThread. A count below 1 hides the warning and makes the
     * button clickable with its normal background; any other count keeps it unclickable on the
     * light background and shows the wait label, the number and the seconds label.
     */
    private void updateCreateAccountCountdown(int count, String waitLabel, String secondsLabel) {
        if (count < 1) {
            createAccountWarningText.setVisibility(View.INVISIBLE);
            createAccountButton.setClickable(true);
            createAccountButton.setBackground(getResources().getDrawable(R.drawable.appointment_box));
            continueCooldownSeconds = 0L;
        } else {
            createAccountButton.setClickable(false);
            createAccountButton.setBackground(getResources().getDrawable(R.drawable.appointment_box_light));
            String message = waitLabel + " " + count + " " + secondsLabel;
            createAccountWarningText.setText(message);
            createAccountWarningText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Continue on the address list. In the create-new flow it links the selected address to the
     * stored profile directly, or routes an app user under 18 through the member lookup; otherwise
     * it gets a token for the address and fetches its profile for the details view.
     */
    private void onContinueClicked(View view) {
        String waitLabel = getString(R.string.please_wait_for);
        String secondsLabel = getString(R.string.sec_3_dots);
        if (isCreateNewAbha) {
            if (abhaAddressAdapter.getSelectedAddress() == null || abhaAddressAdapter.getSelectedAddress().isEmpty()) {
                AlertHelper.getInstance().showAlert(this, getResources().getString(R.string.Please_select_ABHA_address));
                return;
            }
            // The cooldown check runs only after a selection exists, so tapping without one shows
            // the alert every time.
            if (SystemClock.elapsedRealtime() - lastContinueTime < (continueCooldownSeconds * 1000)) {
                return;
            }
            try {
                abhaAddress = abhaAddressAdapter.getSelectedAddress();
                lastContinueTime = SystemClock.elapsedRealtime();
                // The next cooldown equals the API timeout, matching the countdown that
                // startContinueCountdown runs on profileThread.
                continueCooldownSeconds = DriefCaseApplication.getApiTimeoutInterval();
                AbhaAddressListActivity activity = AbhaAddressListActivity.this;
                profileThread = new Thread(() -> activity.startContinueCountdown(waitLabel, secondsLabel));
                profileThread.start();
                firebaseAnalytics.logEvent("create_using_adhr_sel_abha_ctn_click", new Bundle());
                clevertapInstance.pushEvent("Create Using Aadhaar Selected ABHA Continue Button Clicked");
                linkSelectedAbha = true;
                String yearOfBirth = profileResponse.getYearOfBirth();
                String monthOfBirth = profileResponse.getMonthOfBirth();
                String dayOfBirth = profileResponse.getDayOfBirth();
                // The profile's parts give yyyy-MM-dd: year 1990, month 07 and day 05 yield
                // 1990-07-05, while a missing day yields year-01-01 whatever the month holds.
                if (dayOfBirth != null && !dayOfBirth.isEmpty() && !dayOfBirth.equalsIgnoreCase("null")) {
                    memberDob = yearOfBirth + "-" + monthOfBirth + "-" + dayOfBirth;
                } else {
                    memberDob = yearOfBirth + "-01-01";
                }

                try {
                    age = AppLogger.calculateAge(DateUtils.parseDate(memberDob, "yyyy-MM-dd"));
                } catch (Exception e) {
                    AppLogger.logMessage("VerifyOtp", "Exception: " + e.getMessage());
                }
                // An adult, or a member other than the app user, is linked at once: the request
                // copies the stored profile, uses the selected address as health id, and
                // updateProfileAndSignUp passes isCreate true.
                if (age >= 18 || !memberId.equals(DriefCaseApplication.getAppUserId())) {
                    try {
                        UpdateProfileRequestModel updateProfileRequestModel = new UpdateProfileRequestModel();

                        updateProfileRequestModel.setFirstName(profileResponse.getFirstName());
                        updateProfileRequestModel.setMiddlename(profileResponse.getMiddleName());
                        updateProfileRequestModel.setLastName(profileResponse.getLastName());
                        updateProfileRequestModel.setUserId(memberId);
                        updateProfileRequestModel.setDob(memberDob);
                        updateProfileRequestModel.setGender(profileResponse.getGender());
                        updateProfileRequestModel.setAddress(profileResponse.getAddress());
                        updateProfileRequestModel.setPincode(profileResponse.getPincode());
                        updateProfileRequestModel.setHealthId(abhaAddressAdapter.getSelectedAddress());
                        updateProfileRequestModel.setHealthIdNumber(healthIdNumber);
                        updateProfileRequestModel.setHealthIdCreated(false);
                        updateProfileRequestModel.setHealthIdCreatedVia("Android");
                        updateProfileRequestModel.setPincode(profileResponse.getPincode());

                        if (!memberId.equalsIgnoreCase(DriefCaseApplication.getAppUserId())) {
                            if (mobileNumberText != null) {
                                if (mobileNumberText.isEmpty()) {
                                    mobileNumberText = DriefCaseApplication.getMobileNumber();
                                }
                            } else {
                                mobileNumberText = DriefCaseApplication.getMobileNumber();
                            }
                        }
                        updateProfileRequestModel.setMobileNumber(mobileNumberText);
                        HashMap profileProps = new HashMap();
                        profileProps.put("DOB", dobDate);
                        profileProps.put("Phone", DriefCaseApplication.getMobileNumber());
                        profileProps.put("Gender", genderName);
                        profileProps.put("WhatsAppOptIn", DriefCaseApplication.whatsAppOptIn);
                        profileProps.put("Location", userLocationText);
                        clevertapInstance.pushProfile(profileProps);
                        new ApiCallHelper(this, (authToken, code, message) -> activity.updateProfileAndSignUp(updateProfileRequestModel, authToken, code, message)).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                try {
                    // An app user under 18 is not linked here. The profile's names, gender, pin,
                    // state, district and address are copied into fields, which the static
                    // accessors expose, and fetchMemberList runs; a code that does not parse stops
                    // the code copy at that point.
                    isMinorFlow = true;
                    firstName = profileResponse.getFirstName();
                    gender = profileResponse.getGender();
                    isProfileLoaded = true;
                    middleName = profileResponse.getMiddleName();
                    lastName = profileResponse.getLastName();
                    pinCode = profileResponse.getPincode();
                    try {
                        districtCode = Integer.parseInt(profileResponse.getDistrictCode());
                        stateCode = Integer.parseInt(profileResponse.getStateCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    districtName = profileResponse.getDistrictName();
                    stateName = profileResponse.getStateName();
                    addressText = profileResponse.getAddress();
                    if (addressText != null) {
                        // Slashes and colons become spaces and whitespace runs collapse: 12/A:
                        // Main St becomes 12 A: Main St, then 12 A  Main St, then 12 A Main St.
                        addressText = addressText.replaceAll("/", " ").replaceAll(":", " ").replaceAll("\\s+", " ");
                    }
                    fetchMemberList();
                } catch (Exception e) {
                    AppLogger.logMessage("Exception", "Error: " + e.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            firebaseAnalytics.logEvent("lv2_signup_selabha_nodfc_bclick_continue", new Bundle());
            clevertapInstance.pushEvent("LV2 SignUp Selecting ABHA No DFC - Continue Button Clicked");
            // Same three-way choice as in onCreate, with DismissListener sending the user home
            // from the limit message.
            if (abhaAddresses.isEmpty() && !isSixAbhaWarning) {
                abhaListLayout.setVisibility(View.GONE);
                userProfileDetailsLayout.setVisibility(View.GONE);
                provideDetailsLayout.setVisibility(View.VISIBLE);
            } else if (isSixAbhaWarning && abhaAddresses.isEmpty()) {
                String warningMessage = DriefCaseApplication.getAbhaAddressLimitMessage();
                new ActionPrompt(context, warningMessage, new DismissListener()).execute();
            } else {
                if (abhaAddressAdapter.getSelectedAddress() != null && !abhaAddressAdapter.getSelectedAddress().isEmpty()) {
                    if (SystemClock.elapsedRealtime() - lastContinueTime < (continueCooldownSeconds * 1000)) {
                        return; // Prevent double tap
                    }
                    lastContinueTime = SystemClock.elapsedRealtime();
                    continueCooldownSeconds = DriefCaseApplication.getApiTimeoutInterval();
                    AbhaAddressListActivity activity = AbhaAddressListActivity.this;
                    profileThread = new Thread(() -> activity.startContinueCountdownAgain(waitLabel, secondsLabel));
                    profileThread.start();

                    String selectedAddress = abhaAddressAdapter.getSelectedAddress();
                    abhaAddress = selectedAddress;
                    // First tap: with an xToken already held, the profile is fetched straight away
                    // with it; without one, a token is generated for the selected address from
                    // transactionId and tToken.
                    if (!firstContinue) {
                        firstContinue = true;
                        if (!xToken.isEmpty()) {
                            new ApiCallHelper(this, (apiToken, code, message) -> activity.requestAbhaAddressTokenFor(apiToken, code, message)).execute();
                        } else {
                            new ApiCallHelper(context, (apiToken, code, message) -> activity.generateTokenForSelected(selectedAddress, apiToken, code, message)).execute();
                        }
                    } else {
                        // Later taps reuse a token cached for this address: a non-empty one goes
                        // straight to the profile fetch, an empty one is generated again. An
                        // uncached address gets a switched token when xToken exists, or a
                        // generated one otherwise.
                        if (DriefCaseApplication.abhaTokenMap.containsKey(abhaAddressAdapter.getSelectedAddress())) {
                            String storedToken = (String) DriefCaseApplication.abhaTokenMap.get(abhaAddressAdapter.getSelectedAddress());
                            if (storedToken == null) {
                                storedToken = "";
                            }
                            if (!storedToken.isEmpty()) {
                                String finalXToken = storedToken;
                                new ApiCallHelper(this, (apiToken, code, message) -> activity.fetchAbhaProfileFromList(finalXToken, apiToken, code, message)).execute();
                            } else {
                                new ApiCallHelper(context, (apiToken, code, message) -> activity.generateTokenForAddressList(selectedAddress, apiToken, code, message)).execute();
                            }
                        } else {
                            if (!xToken.isEmpty()) {
                                new ApiCallHelper(this, (apiToken, code, message) -> activity.requestTokenForAbhaAddress(selectedAddress, apiToken, code, message)).execute();
                            } else {
                                new ApiCallHelper(context, (apiToken, code, message) -> activity.generateTokenForDefault(selectedAddress, apiToken, code, message)).execute();
                            }
                        }
                    }
                } else {
                    AlertHelper.getInstance().showAlert(this, getResources().getString(R.string.Please_select_ABHA_address));
                }
            }
        }
    }

    /**
     * These methods adapt ApiCallHelper's (token, code, message) callback; only the token is
     * passed on.
     */
    private void requestAbhaAddressTokenFor(String apiToken, int code, String message) {
        // The selected address plays no part here; the profile is fetched with whatever xToken
        // holds.
        fetchAbhaProfile(xToken, apiToken);
    }

    /**
     * transactionId is sent as txnId together with tToken; the address comes from the tap.
     */
    private void generateTokenForSelected(String address, String apiToken, int code, String message) {
        generateTokenForAbhaAddress(apiToken, transactionId, address);
    }

    /**
     * token is the value cached in abhaTokenMap for the address.
     */
    private void fetchAbhaProfileFromList(String token, String apiToken, int code, String message) {
        fetchAbhaProfile(token, apiToken);
    }

    private void generateTokenForAddressList(String address, String apiToken, int code, String message) {
        generateTokenForAbhaAddress(apiToken, transactionId, address);
    }

    /**
     * Switches xToken to a token for the address before the profile fetch.
     */
    private void requestTokenForAbhaAddress(String address, String apiToken, int code, String message) {
        requestAbhaAddressToken(apiToken, address);
    }

    private void generateTokenForDefault(String address, String apiToken, int code, String message) {
        generateTokenForAbhaAddress(apiToken, transactionId, address);
    }

    /**
     * Same countdown as for Create Account, driving the Continue button through
     * showContinueCountdown: a timeout of 30 gives posts of 30 down to 0, one per second.
     */
    private void startContinueCountdown(String waitLabel, String secondsLabel) {
        try {
            for (int count = DriefCaseApplication.getApiTimeoutInterval(); count >= 0; count--) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    AppLogger.logMessage("Exception", "Error: " + e.getMessage());
                    count = 0;
                }
                int current = count;
                runOnUiThread(() -> showContinueCountdown(current, waitLabel, secondsLabel));
            }
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * At zero the continue cooldown is cleared too, so the next tap passes the time check however
     * recent the last one was.
     */
    private void showContinueCountdown(int count, String waitLabel, String secondsLabel) {
        if (count < 1) {
            continueWarningText.setVisibility(View.GONE);
            continueAbhaLoginButton.setClickable(true);
            continueAbhaLoginButton.setBackground(getResources().getDrawable(R.drawable.appointment_box));
            continueCooldownSeconds = 0L;
        } else {
            continueAbhaLoginButton.setClickable(false);
            continueAbhaLoginButton.setBackground(getResources().getDrawable(R.drawable.appointment_box_light));
            String message = waitLabel + " " + count + " " + secondsLabel;
            continueWarningText.setText(message);
            continueWarningText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same countdown used by the plain list path; it drives updateContinueCountdownView.
     */
    private void startContinueCountdownAgain(String waitLabel, String secondsLabel) {
        try {
            for (int count = DriefCaseApplication.getApiTimeoutInterval(); count >= 0; count--) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    AppLogger.logMessage("Exception", "Error: " + e.getMessage());
                    count = 0;
                }
                int current = count;
                runOnUiThread(() -> updateContinueCountdownView(current, waitLabel, secondsLabel));
            }
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Same rules as showContinueCountdown: at zero the button returns and the continue cooldown is
     * cleared.
     */
    private void updateContinueCountdownView(int count, String waitLabel, String secondsLabel) {
        if (count < 1) {
            continueWarningText.setVisibility(View.GONE);
            continueAbhaLoginButton.setClickable(true);
            continueAbhaLoginButton.setBackground(getResources().getDrawable(R.drawable.appointment_box));
            continueCooldownSeconds = 0L;
        } else {
            continueAbhaLoginButton.setClickable(false);
            continueAbhaLoginButton.setBackground(getResources().getDrawable(R.drawable.appointment_box_light));
            String message = waitLabel + " " + count + " " + secondsLabel;
            continueWarningText.setText(message);
            continueWarningText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * isCreate true, as for Create Account.
     */
    private void updateProfileAndSignUp(UpdateProfileRequestModel updateProfileRequestModel, String apiToken, int code, String message) {
        updateUserProfile(apiToken, updateProfileRequestModel, true);
    }

    /**
     * True when the text holds anything but ASCII letters and spaces; an empty string matches and
     * counts as valid, so emptiness needs its own test, as the first-name check has.
     */
    private boolean hasInvalidName(String name) {
        String regex = "^[a-zA-Z ]*$";
        return !name.matches(regex);
    }

    /**
     * Letters only: a hyphenated or two-word name fails, while an empty string passes, so an empty
     * middle or last name is accepted.
     */
    private boolean hasInvalidLetters(String input) {
        String regex = "^[a-zA-Z]*$"; // Allows letters only, no spaces
        return !input.matches(regex);
    }

    /**
     * Countdown for the create-new form's button, same timing as the others.
     */
    private void startCreateAbhaCountdown(String waitLabel, String secondsLabel) {
        try {
            for (int count = DriefCaseApplication.getApiTimeoutInterval(); count >= 0; count--) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    AppLogger.logMessage("Exception", "Error: " + e.getMessage());
                    count = 0;
                }
                int current = count;
                runOnUiThread(() -> updateCreateAbhaCountdown(current, waitLabel, secondsLabel));
            }
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    private void updateCreateAbhaCountdown(int count, String waitLabel, String secondsLabel) {
        if (count < 1) {
            createAbhaWarningText.setVisibility(View.GONE);
            createAbhaHealthIdButton.setClickable(true);
            createAbhaHealthIdButton.setBackground(getResources().getDrawable(R.drawable.appointment_box));
            // Clearing submitCooldownSeconds lets the next submit through at once.
            submitCooldownSeconds = 0;
        } else {
            createAbhaHealthIdButton.setClickable(false);
            createAbhaHealthIdButton.setBackground(getResources().getDrawable(R.drawable.appointment_box_light));
            String message = waitLabel + " " + count + " " + secondsLabel;
            createAbhaWarningText.setText(message);
            createAbhaWarningText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Submit of the create-new form. Without a loaded profile each check runs in order and the
     * first failure alerts and stops; with one, only the consent box is checked. Either way
     * submitNoAbhaProfile does the rest.
     */
    private void onNameSubmitClicked(View view) {
        firebaseAnalytics.logEvent("lv2_signup_noabha_nodfc_namesubmit_click", new Bundle());
        clevertapInstance.pushEvent("LV2 SignUp No ABHA No DFC - First Name Last Name Submit Button Clicked");
        try {
            // The address is read and validated up front, but its error is reported only at its
            // place in the check order, after the name, gender and date checks.
            addressText = addressInput.getText().toString().trim();
            String newAddressValidation = validateAddress(addressText);
            if (!isProfileLoaded) {
                if (firstNameInput.getText().toString().trim().isEmpty()) {
                    AlertHelper.getInstance().showAlert(this, getString(R.string.Please_enter_First_Name));
                    return;
                } else if (hasInvalidName(firstNameInput.getText().toString().trim())) {
                    AlertHelper.getInstance().showAlert(this, getString(R.string.Please_enter_valid_first_name));
                    return;
                } else if (middleNameInput.getText().toString().trim().contains(" ")) {
                    AlertHelper.getInstance().showAlert(this, getString(R.string.space_not_allowed_middle_name));
                    return;
                } else if (hasInvalidLetters(middleNameInput.getText().toString().trim()) && !middleNameInput.getText().toString().trim().isEmpty()) {
                    AlertHelper.getInstance().showAlert(this, getString(R.string.Please_enter_valid_middle_name));
                    return;
                } else if (lastNameInput.getText().toString().trim().contains(" ")) {
                    AlertHelper.getInstance().showAlert(this, getString(R.string.space_not_allowed_last_name));
                    return;
                } else if (hasInvalidLetters(lastNameInput.getText().toString().trim())) {
                    AlertHelper.getInstance().showAlert(this, getString(R.string.Please_enter_valid_last_name));
                    return;
                } else if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[0])) {
                    AlertHelper.getInstance().showAlert(this, getString(R.string.Please_select_gender));
                    return;
                } else if (dobUserInput.getText().toString().isEmpty()) {
                    AlertHelper.getInstance().showAlert(this, getString(R.string.Please_enter_date_of_birth));
                    return;
                } else if (!newAddressValidation.isEmpty()) {
                    AlertHelper.getInstance().showAlert((Activity) context, newAddressValidation);
                    return;
                } else if (pinCodeUserInput.getText().toString().trim().isEmpty()) {
                    AlertHelper.getInstance().showAlert((Activity) context, getString(R.string.Please_enter_pin_code));
                    return;
                } else if (pinCodeUserInput.getText().toString().trim().length() < 6) {
                    AlertHelper.getInstance().showAlert((Activity) context, getString(R.string.Please_enter_valid_6_digit_pin_code));
                    return;
                } else if (isPinCodeUnverified && (stateCode == 0 || districtCode == 0)) {
                    AlertHelper.getInstance().showAlert((Activity) context, getString(R.string.Please_enter_valid_6_digit_pin_code_or_select_state_district));
                    if (stateLayout.getVisibility() == View.GONE) {
                        loadCachedStates();
                    }
                    return;
                } else if (stateLayout.getVisibility() == View.VISIBLE && stateName.equals(context.getString(R.string.select)) && districtLayout.getVisibility() == View.VISIBLE && districtName.equals(context.getString(R.string.select))) {
                    AlertHelper.getInstance().showAlert((Activity) context, context.getString(R.string.Please_enter_valid_6_digit_pin_code_or_select_state_district));
                    return;
                } else if (!privacyCheckBox.isChecked()) {
                    AlertHelper.getInstance().showAlert((Activity) context, context.getString(R.string.Please_agree_by_clicking_checkbox_to_continue));
                    return;
                } else {
                    submitNoAbhaProfile();
                }
            } else {
                if (!privacyCheckBox.isChecked()) {
                    AlertHelper.getInstance().showAlert((Activity) context, context.getString(R.string.Please_agree_by_clicking_checkbox_to_continue));
                    return;
                }
                // A loaded profile's address is not validated; it is only cleaned as in Continue,
                // slashes and colons becoming spaces and runs of whitespace collapsing.
                if (addressText != null) {
                    addressText = addressText.replaceAll("/", " ").replaceAll(":", " ").replaceAll("\\s+", " ");
                }
                submitNoAbhaProfile();
            }

        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Finishes the create-new form: pushes the analytics profile, routes an app user under 18 to
     * the member lookup, and otherwise sends the entered details with linkSelectedAbha false, so a
     * successful update opens CreateAbhaActivity.
     */
    private void submitNoAbhaProfile() {
        String waitLabel;
        String secondsLabel;
        // The wait labels are read first; if that fails nothing else runs.
        try {
            waitLabel = getString(R.string.please_wait_for);
            secondsLabel = getString(R.string.sec_3_dots);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // Age comes from the shown date and drives the minor check below. A failure in this
            // analytics block is logged, and the flow continues with the previous age.
            age = AppLogger.calculateAge(DateUtils.parseDate(dobUserInput.getText().toString(), "dd-MMM-yyyy"));
            Date date = DateUtils.parseDate(dobUserInput.getText().toString(), "dd-MMM-yyyy");
            HashMap profileProps = new HashMap();
            profileProps.put("DOB", date);
            profileProps.put("Phone", DriefCaseApplication.getMobileNumber());
            // genderName turns into the one-letter code of the chosen entry (M, F or T); the
            // analytics Gender is set only for M, F or NA, so T sends none.
            boolean isMale = genderSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[1]);
            if (isMale) {
                genderName = "M";
            } else if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[2])) {
                genderName = "F";
            } else if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[3])) {
                genderName = "T";
            }
            if (genderName.equals("M")) {
                profileProps.put("Gender", "Male");
            } else if (genderName.equals("F")) {
                profileProps.put("Gender", "Female");
            }
            if (genderName.equals("NA")) {
                profileProps.put("Gender", "Not Specified");
            }
            profileProps.put("Pin Code", pinCode);
            profileProps.put("WhatsAppOptIn", DriefCaseApplication.whatsAppOptIn);
            profileProps.put("Location", userLocationText);
            clevertapInstance.pushProfile(profileProps);
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
        try {
            // An app user under 18 goes to fetchMemberList with names and memberDob stored; no
            // cooldown starts and no profile update is sent.
            if (age < 18 && memberId.equals(DriefCaseApplication.getAppUserId())) {
                isMinorFlow = false;
                firstName = firstNameInput.getText().toString().trim();
                middleName = middleNameInput.getText().toString().trim();
                lastName = lastNameInput.getText().toString().trim();
                memberDob = DateUtils.reformatDate(dobUserInput.getText().toString(), "dd-MMM-yyyy", "yyyy-MM-dd");
                fetchMemberList();
                return;
            }
            // Cooldown check to prevent rapid clicks
            if (SystemClock.elapsedRealtime() - lastSubmitTime < (submitCooldownSeconds * 1000L)) {
                return;
            }

            // The time check before this uses submitCooldownSeconds, 30 at first, then the API
            // timeout, and 0 once a countdown finishes.
            lastSubmitTime = SystemClock.elapsedRealtime();
            submitCooldownSeconds = DriefCaseApplication.getApiTimeoutInterval();
            AbhaAddressListActivity activity = AbhaAddressListActivity.this;
            createAbhaThread = new Thread(() -> activity.startCreateAbhaCountdown(waitLabel, secondsLabel));
            createAbhaThread.start();
            firstName = firstNameInput.getText().toString().trim();
            lastName = lastNameInput.getText().toString().trim();
            UpdateProfileRequestModel updateProfileRequestModel = new UpdateProfileRequestModel();
            updateProfileRequestModel.setFirstName(firstNameInput.getText().toString().trim());
            updateProfileRequestModel.setMiddlename(middleNameInput.getText().toString().trim());
            updateProfileRequestModel.setLastName(lastNameInput.getText().toString().trim());
            updateProfileRequestModel.setUserId(memberId);
            // The looked-up pinCode wins; the box text is used only when no lookup stored one.
            if (!pinCode.isEmpty()) {
                updateProfileRequestModel.setPincode(pinCode);
            } else if (!pinCodeUserInput.getText().toString().trim().isEmpty()) {
                pinCode = pinCodeUserInput.getText().toString().trim();
                updateProfileRequestModel.setPincode(pinCode);
            }
            updateProfileRequestModel.setGender(genderName);
            // dobIso is set by the form's picker or a prefill, always as yyyy-MM-dd.
            updateProfileRequestModel.setDob(dobIso);
            updateProfileRequestModel.setAddress(addressText);
            if (!memberId.equalsIgnoreCase(DriefCaseApplication.getAppUserId())) {
                if (mobileNumberText != null) {
                    if (mobileNumberText.isEmpty()) {
                        mobileNumberText = DriefCaseApplication.getMobileNumber();
                    }
                } else {
                    mobileNumberText = DriefCaseApplication.getMobileNumber();
                }
            }
            updateProfileRequestModel.setMobileNumber(mobileNumberText);
            // False makes updateUserProfile open CreateAbhaActivity on success instead of linking.
            linkSelectedAbha = false;
            new ApiCallHelper(AbhaAddressListActivity.this, (apiToken, code, message) -> activity.updateProfileOnly(updateProfileRequestModel, apiToken, code, message)).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isCreate false, so no registration event is logged for this update.
     */
    private void updateProfileOnly(UpdateProfileRequestModel updateProfileRequestModel, String apiToken, int code, String message) {
        updateUserProfile(apiToken, updateProfileRequestModel, false);
    }

    /**
     * Sends an update of the PHR profile: names, state, district and pin come from this screen's
     * fields, while address, photo, birth date parts and gender come from profileResponse. The
     * outcome is only logged, and a null profileResponse throws before the call and is logged.
     */
    private void updatePhrProfile(String pinCode, String apiToken) {
        try {
            UpdatePHRProfileRequest request = new UpdatePHRProfileRequest();
            request.setXToken(xToken);
            request.setFirstName(firstName);
            request.setMiddleName(middleName);
            request.setLastName(lastName);
            request.setStateCode(String.valueOf(stateCode));
            request.setStateName(stateName);
            request.setDistrictName(districtName);
            request.setDistrictCode(String.valueOf(districtCode));
            request.setPinCode(pinCode);
            request.setAddress(profileResponse.getAddress());
            request.setProfilePhoto(profileResponse.getProfilePhoto());
            request.setDayOfBirth(profileResponse.getDayOfBirth());
            request.setMonthOfBirth(profileResponse.getMonthOfBirth());
            request.setYearOfBirth(profileResponse.getYearOfBirth());
            request.setGender(profileResponse.getGender());

            ProgressDialogManager.getInstance().show();
            AppLogger.logMessage("UpdateAbdmProfileFragment", "UpdatePHRProfile Req: " + new Gson().toJson(request));
            // The log key is the mobile number, an underscore and the day and month as ddMM.
            String mobileKey = mobileNumberText + "_" + DateUtils.formatNow("ddMM");
            String timestamp = DateUtils.formatNow("HH:mm:ss");
            String fmNumber = DriefCaseApplication.getMobileNumber();
            Call call = ApiClient2.forBaseUrl("").withAuthKey("").updatePhrProfile(apiToken, mobileKey, request);

            // Both callbacks close the progress dialog and write one log line; the failure line
            // has empty code, body and end time.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    ProgressDialogManager.getInstance().dismiss();
                    AppLogger.logIfEnabled(LogEntryBuilder.buildLogLine("Success",
                            fmNumber,
                            "cm/v3/phr/profile/update",
                            new Gson().toJson(request),
                            timestamp,
                            "",
                            "",
                            ""), mobileKey);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String responseTime = DateUtils.formatNow("HH:mm:ss");
                    ProgressDialogManager.getInstance().dismiss();
                    AppLogger.logIfEnabled(LogEntryBuilder.buildLogLine("Success",
                            fmNumber,
                            "cm/v3/phr/profile/update",
                            new Gson().toJson(request),
                            timestamp,
                            String.valueOf(response.code()),
                            (String) response.body(),
                            responseTime),
                            mobileKey);
                }
            });
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Back from the form returns to the list when there is one; with an empty list it leaves the
     * screen.
     */
    private void onBackFromProvideDetails(View view) {
        if (provideDetailsLayout.getVisibility() == View.VISIBLE && !abhaAddresses.isEmpty()) {
            provideDetailsLayout.setVisibility(View.GONE);
            abhaListLayout.setVisibility(View.VISIBLE);
        } else {
            onBackPressed();
        }
    }

    /**
     * Back from the details view always returns to the list.
     */
    private void hideAddressLayout(View view) {
        userProfileDetailsLayout.setVisibility(View.GONE);
        abhaListLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Picker result for the create-new form: the shown dd-MMM-yyyy text, dobIso as yyyy-MM-dd and
     * the age all come from the one calendar.
     */
    private void onDobPickedDisplay(Calendar calendar, DatePicker datePicker) {
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        dobIso = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
        dobUserInput.setText(sdf.format(calendar.getTime()));
        try {
            age = AppLogger.calculateAge(DateUtils.parseDate(sdf.format(calendar.getTime()), "dd-MMM-yyyy"));
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Opens the create-new form's picker, with no year-only case.
     */
    private void showDobPickerForUserInput(View view) {
        Calendar maxDateCalendar = Calendar.getInstance();
        maxDateCalendar.add(Calendar.YEAR, -18);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(maxDateCalendar.getTime());  // Open the picker at the date 18 years ago
        new BirthDatePicker(
                this,
                (datePicker) -> {
                    onDobPickedDisplay(calendar, datePicker);

                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                true
        ).execute();
    }

    /**
     * Picker for the details view's date field, with the same starting-date rules as
     * showAdultDobPicker; its click works only while the field is enabled.
     */
    private void showDobPicker(View view) {
        Calendar maxDateCalendar = Calendar.getInstance();
        try {
            if (dobValue.getText().toString().trim().length() == 4) {
                // Only the birth year is known
                maxDateCalendar.set(Calendar.YEAR, Integer.parseInt(dobValue.getText().toString().trim()));
            } else {
                maxDateCalendar.add(Calendar.YEAR, -18);
            }
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
            maxDateCalendar.add(Calendar.YEAR, -18);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(maxDateCalendar.getTime());
        new BirthDatePicker(
                this,
                (datePicker) -> {
                    onDobPicked(calendar, datePicker);
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                true
        ).execute();
    }

    /**
     * Same as onDobPickedAdult: writes birthDate, the shown text and the age.
     */
    private void onDobPicked(Calendar calendar, DatePicker datePicker) {
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        birthDate = sdf.format(calendar.getTime());
        dobValue.setText(sdf.format(calendar.getTime()));
        try {
            age = AppLogger.calculateAge(DateUtils.parseDate(birthDate, "dd-MMM-yyyy"));
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Sends the profile update and acts on the answer. isCreate only controls the registration
     * event; linkSelectedAbha decides between linking and leaving the screen, and opening
     * CreateAbhaActivity.
     */
    private void updateUserProfile(String apiToken, UpdateProfileRequestModel updateProfileRequestModel, boolean isCreate) {
        ProgressDialogManager.getInstance().show();
        AppLogger.logMessage("AbhaAddressListActivity", "updateUserProfile Req: " + new Gson().toJson(updateProfileRequestModel));

        String requestUrl = "cm/update/user/profile";
        String fmNumber = mobileNumberText;
        String logStreamName = AppLogger.buildLogStreamName();
        // Log key: lastFiveAadhaar plus ddMM when known, else AppLogger's stream name.
        String logKey = !lastFiveAadhaar.isEmpty() ? lastFiveAadhaar + "_" + DateUtils.formatNow("ddMM") : logStreamName;
        Call apiCall = ApiClient2.forBaseUrl("https://cm.healthvault.example/").withAuthKey("").updateUserProfile(apiToken, logKey, updateProfileRequestModel);
        String actionStartTime = DateUtils.formatNow("HH:mm:ss");
        apiCall.enqueue(new Callback() {
            // Runs on a worker thread; it reads abhaAddress, otpToken, memberId, isKycVerification
            // and healthIdNumber at the moment it runs.
            private void generateLongTermToken() {
                activityHelper.generateLongTermToken(abhaAddress, otpToken, memberId, false, isKycVerification, healthIdNumber);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Only timeouts are logged; any failure closes the dialog and stops the
                // countdowns, so the disabled buttons come back at once.
                if (t instanceof SocketTimeoutException) {
                    String reason = LogEntryBuilder.buildLogLine("Timeout", fmNumber, requestUrl, new Gson().toJson(updateProfileRequestModel), actionStartTime, "", "", "");
                    AppLogger.logIfEnabled(reason, logKey);
                }
                ProgressDialogManager.getInstance().dismiss();
                stopCountdownThreads();
            }

            @Override
            public void onResponse(Call call, Response response) {
                String actionEndTime = DateUtils.formatNow("HH:mm:ss");
                AppLogger.logIfEnabled(LogEntryBuilder.buildLogLine("Success", fmNumber, requestUrl, new Gson().toJson(updateProfileRequestModel), actionStartTime, String.valueOf(response.code()), (String) response.body(), actionEndTime), logKey);
                ProgressDialogManager.getInstance().dismiss();
                AppLogger.logMessage("AbhaAddressListActivity", "updateUserProfile Resp Code: " + response.code());
                AppLogger.logMessage("AbhaAddressListActivity", "updateUserProfile Resp: " + (String) response.body());
                // An unsuccessful or empty answer returns without stopping the countdowns, so the
                // buttons stay disabled until their countdown ends.
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                try {
                    JSONObject jsonObj = new JSONObject((String) response.body());
                    // JSONObject.toString writes no spaces, so a null error field appears as
                    // "error":null. A body with neither that text nor the already-assigned text is
                    // an error: its message is shown and the countdowns stop; without an error
                    // object there, getJSONObject throws and the catch only logs.
                    if (!jsonObj.toString().contains("\"error\":null") && !jsonObj.toString().contains("HealthId already assign")) {
                        JSONObject errorObject = jsonObj.getJSONObject("error");
                        if (errorObject.has("message")) {
                            AlertHelper.getInstance().showAlert((Activity) context, errorObject.getString("message"));
                            stopCountdownThreads();
                        }
                    } else if (jsonObj.has("msg") || jsonObj.toString().contains("HealthId already assign")) {
                        if (!jsonObj.optString("msg").equalsIgnoreCase("Profile updated successfully") && !jsonObj.toString().contains("HealthId already assign")) {
                            stopCountdownThreads();
                        } else {
                            // The full name joins the three parts and collapses runs of
                            // whitespace: First, an empty middle and Last give First Last.
                            DriefCaseApplication.setMemberFullName((updateProfileRequestModel.getFirstName() + " " + updateProfileRequestModel.getMiddlename() + " " + updateProfileRequestModel.getLastName()).replaceAll("\\s+", " ").trim());
                            DriefCaseApplication.setTrackingId(updateProfileRequestModel.getUserId());
                            // The pin is stored unless it is null or the text null.
                            if (updateProfileRequestModel.getPincode() != null && !updateProfileRequestModel.getPincode().equalsIgnoreCase("null")) {
                                DriefCaseApplication.setMainUserPin(updateProfileRequestModel.getPincode());
                            }
                            if (memberId.equals(DriefCaseApplication.getAppUserId())) {
                                HashMap profileProps = new HashMap();
                                profileProps.put("IsNameExists", Boolean.TRUE);
                                // The registration event is logged only for the account holder's
                                // update with isCreate true outside the after-login mode.
                                if (isCreate && !createAfterLogin) {
                                    try {
                                        AppEventsLogger.newLogger(AbhaAddressListActivity.this).logEvent("fb_mobile_complete_registration");
                                    } catch (Exception e) {
                                        AppLogger.logMessage(getClass().getSimpleName(), "FB AppEventsLogger: EVENT_NAME_COMPLETED_REGISTRATION error:" + e.getMessage());
                                    }
                                }
                                clevertapInstance.pushProfile(profileProps);
                                // A dfcEmail in the answer is saved to preferences when present
                                // and not empty or the text null.
                                if (jsonObj.has("dfcEmail") && !jsonObj.getString("dfcEmail").isEmpty() && !jsonObj.getString("dfcEmail").equalsIgnoreCase("null")) {
                                    DriefCaseApplication.savePrefPair(AppConstants.dfcMailIdKey, jsonObj.getString("dfcEmail"));
                                }
                            }
                            if (linkSelectedAbha) {
                                if (isKycVerification) {
                                    abhaAddress = updateProfileRequestModel.getHealthId();
                                    DriefCaseApplication.setMemberFullName((updateProfileRequestModel.getFirstName() + " " + updateProfileRequestModel.getMiddlename() + " " + updateProfileRequestModel.getLastName()).replaceAll("\\s+", " "));
                                    DriefCaseApplication.setTrackingId(updateProfileRequestModel.getUserId());
                                }
                                // A single-thread executor runs the token generation off this
                                // thread; shutdown lets the queued task finish but accepts no
                                // more, and the navigation that follows does not wait for it.
                                ExecutorService tokenExecutor = Executors.newSingleThreadExecutor();
                                tokenExecutor.execute(() -> generateLongTermToken());
                                tokenExecutor.shutdown();

                                if (isCreateNewAbha) {
                                    firebaseAnalytics.logEvent("create_using_adhr_abha_account_linked", new Bundle());
                                    clevertapInstance.pushEvent("Create Using Aadhaar Number ABHA Account Linked");
                                } else if (!createAfterLogin) {
                                    firebaseAnalytics.logEvent("lv2_signup_selabha_nodfc_account_created", new Bundle());
                                    clevertapInstance.pushEvent("LV2 SignUp Selecting ABHA No DFC - Account Created");
                                }
                                if (!createAfterLogin) {
                                    firebaseAnalytics.logEvent("create_using_adhr_user_logged_in", new Bundle());
                                    clevertapInstance.pushEvent("Create Using Aadhaar User Logged In");
                                }
                                // java.util.Base64 exists only from API 26, so older devices skip
                                // the login record. An exception from here on is logged by the
                                // outer catch and skips the navigation that follows.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    String strLoginDateTimeDt = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                                    // The token is split at dots and its second segment decoded as
                                    // base64url JSON; its system field picks the table. ABHA-A
                                    // records go to the pending request map, anything else to the
                                    // response cache, each keyed by abhaAddress with the token and
                                    // the login time as dd-MM-yyyy HH:mm.
                                    String[] chunksForJWTToken = otpToken.split("\\.");
                                    String strAccessToken = new JSONObject(decodeBase64Url(chunksForJWTToken[1])).getString("system");
                                    Hashtable htUserInfo;
                                    if (checkIsAbhaTypeA(strAccessToken)) {
                                        htUserInfo = DriefCaseApplication.getPendingRequestMap();
                                    } else {
                                        htUserInfo = DriefCaseApplication.getResponseCache();
                                    }
                                    CheckUserLoginStatusResponse userDetails = new CheckUserLoginStatusResponse();
                                    userDetails.setAccessTokenDtm(strLoginDateTimeDt);
                                    userDetails.setAccessToken(otpToken);
                                    if (htUserInfo != null) {
                                        htUserInfo.put(abhaAddress, userDetails);
                                    }
                                }
                                // KYC verification just finishes this activity; other flows go
                                // home.
                                if (!isKycVerification) {
                                    navigateToHome();
                                } else {
                                    finish();
                                }
                            } else {
                                // Without linking, the entered details go to CreateAbhaActivity:
                                // dateOfBirth is dobIso, the codes are sent as strings, and
                                // isLinkAbhaToAbhaNumber carries isCreateNewAbha. This activity
                                // stays open.
                                Intent intent = new Intent(AbhaAddressListActivity.this, CreateAbhaActivity.class);
                                intent.putExtra("firstName", updateProfileRequestModel.getFirstName());
                                intent.putExtra("lastName", updateProfileRequestModel.getLastName());
                                intent.putExtra("gender", genderName);
                                intent.putExtra("dateOfBirth", dobIso);
                                intent.putExtra("pinCode", pinCode);
                                intent.putExtra("districtCode", String.valueOf(districtCode));
                                intent.putExtra("stateCode", String.valueOf(stateCode));
                                intent.putExtra("districtName", districtName);
                                intent.putExtra("stateName", stateName);
                                intent.putExtra("memberId", memberId);
                                intent.putExtra("createAbhaAddressAfterLogin", createAfterLogin);
                                intent.putExtra("isKycVerification", isKycVerification);
                                intent.putExtra("otpToken", otpToken);
                                intent.putExtra("healthIdNumber", healthIdNumber);
                                intent.putExtra("mobileNumber", mobileNumberText);
                                intent.putExtra("address", addressText);
                                intent.putExtra("sessionId", sessionId);
                                intent.putExtra("isLinkAbhaToAbhaNumber", isCreateNewAbha);
                                startActivity(intent);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logMessage("Exception", "Error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Interrupting a countdown thread makes it post 0, which re-enables its button; the continue
     * and create-account cooldowns are cleared too, so the next tap passes the time check. Errors
     * while interrupting are logged.
     */
    private void stopCountdownThreads() {
        try {
            if (profileThread != null) {
                profileThread.interrupt();
            }
            if (createAccountThread != null) {
                createAccountThread.interrupt();
            }
            if (createAbhaThread != null) {
                createAbhaThread.interrupt();
            }
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
        continueCooldownSeconds = 0L;
        createCooldownSeconds = 0L;
    }

    /**
     * Leaves for the home screen: starts the care-context auto-link, which completes
     * asynchronously, marks the login session in secure preferences, stops the continue and
     * create-account countdowns, clears the item list and passes on the ABDM-down flag.
     */
    private void navigateToHome() {
        autoLinkCareContext();
        try {
            DriefCaseApplication.setDocumentDisabled(true);
            DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, true).apply();
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
        try {
            if (profileThread != null) {
                profileThread.interrupt();
            }
            if (createAccountThread != null) {
                createAccountThread.interrupt();
            }
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
        DriefCaseApplication.setItemList(null);
        Intent intent = new Intent(this, AppNavigationActivity.class).putExtra("DontShowReview", true);
        if (isAbdmDown) {
            DriefCaseApplication.setAbdmDown(true);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Fills the state spinner from the cache file first. The file starts with the 19-character
     * yyyy-MM-dd HH:mm:ss time it was saved, then the server body. The cached list is shown at
     * once and, if the DateUtils difference exceeds getCacheDuration, refreshed from the server;
     * no file or an empty one goes to the server.
     */
    private void loadCachedStates() {
        try {
            String data = readStringFromFile(LogEntryBuilder.STATE_CACHE_FILE);
            data = data == null ? "" : data;
            if (!data.isEmpty() && !data.equalsIgnoreCase("null")) {
                // The cache starts with a 19 character "yyyy-MM-dd HH:mm:ss" timestamp
                String oldCacheTime = data.substring(0, 19);
                AppLogger.logMessage("BloodStockListApiImpl", "Get pincode Old cache time: " + oldCacheTime);
                int dateDifference = DateUtils.getMinutesRemainder(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), oldCacheTime, "yyyy-MM-dd HH:mm:ss");
                AppLogger.logMessage("BloodStockListApiImpl", "Get pincode Cache time difference: " + dateDifference);
                String oldCache = data.substring(19);
                AppLogger.logMessage("BloodStockListApiImpl", "Get pincode Old cache Response: " + oldCache);
                handleStatesResponse(oldCache, true);
                if (dateDifference > DriefCaseApplication.getCacheDuration()) {
                    // Get server call again
                    loadStatesFromServer();
                }
            } else {
                loadStatesFromServer();
            }
        } catch (Exception e) {
            // A file shorter than 19 characters throws in substring and ends here, falling back to
            // the server.
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
            loadStatesFromServer();
        }
    }

    /**
     * The dialog shown here is closed by LoadStatesCallback.
     */
    private void loadStatesFromServer() {
        ProgressDialogManager.getInstance().show();
        AbhaAddressListActivity activity = AbhaAddressListActivity.this;
        new ApiCallHelper(context, (apiToken, code, message) -> activity.fetchStates(apiToken, code, message)).execute();
    }

    /**
     * loadStates takes only the API token; requestTime is handed to the callback.
     */
    private void fetchStates(String apiToken, int code, String message) {
        AppLogger.logMessage("LinkProviderImpl", "getState Req: ");
        Call call = ApiClient2.forBaseUrl("https://cm.healthvault.example/").withAuthKey("").loadStates(apiToken);
        String requestTime = DateUtils.formatNow("HH:mm:ss");
        call.enqueue(new LoadStatesCallback(this, requestTime));
    }

    /**
     * Parses a states body, from the cache (isOld true) or the server (false). A positive error
     * code only alerts. Otherwise the list gets the Select placeholder with code 0, then one entry
     * per stateName and stateCode, and both spinner layouts become visible.
     */
    private void handleStatesResponse(String oldCache, boolean isOld) {
        try {
            ErrorModel errorModel = new Gson().fromJson(oldCache, ErrorModel.class);
            if (errorModel.getErrorCode() > 0) {// Include error
                AlertHelper.getInstance().showAlert((Activity) context, errorModel.getErrorMessage());
                return;
            }
            StateDistrictResponse response = new StateDistrictResponse();
            String action = "LinkProviderImpl";
            AppLogger.logMessage(action, "getState Resp: " + new Gson().toJson(response));
            stateList = new ArrayList();
            NameCodeWrapper nameCode = new NameCodeWrapper();
            nameCode.setName(context.getString(R.string.select));
            nameCode.setCode("0");
            stateList.add(nameCode);
            JSONArray jsonArray = new JSONArray(errorModel.getResponseData());
            AppLogger.logMessage(action, "jsonArray.length(): " + jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                NameCodeWrapper wrapper = new NameCodeWrapper();
                wrapper.setName(jsonObj.getString("stateName"));
                wrapper.setCode(jsonObj.getString("stateCode"));
                stateList.add(wrapper);
            }
            AppLogger.logMessage(action, "getState Resp:stateList.size(): " + stateList.size());
            if (!stateList.isEmpty()) {
                try {
                    NameCodeAdapter nameCodeAdapter = new NameCodeAdapter(context, stateList);
                    // Setting the adapter makes the state spinner report its placeholder, which
                    // resets the district spinner through the listener set in onStart.
                    stateSpinner.setAdapter(nameCodeAdapter);
                    stateLayout.setVisibility(View.VISIBLE);
                    districtLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    AppLogger.logMessage("Exception", "Error: " + e.getMessage());
                }
            }
            if (stateList != null) {
                if (stateList.isEmpty()) {
                    AlertHelper.getInstance().showAlert((Activity) context, "No States Found");
                }
            } else {
                AlertHelper.getInstance().showAlert((Activity) context, "No States Found");
            }
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
            // A cached body that fails to parse triggers a server load; a server body that fails
            // is only logged, so a bad answer cannot start a loop.
            if (isOld) {
                loadStatesFromServer();
            }
        }
    }

    /**
     * The ApiCallHelper token is passed on; the transactionId field is not used here.
     */
    private void updatePhrProfileWithPin(String apiToken, int code, String message) {
        // The pin is read from the details-view box when the token arrives, not when Create
        // Account was tapped.
        updatePhrProfile(pinCodeValueInput.getText().toString().trim(), apiToken);
    }

    /**
     * Starts the member lookup for the app user (getAppUserId, not memberId) with an empty
     * last-updated date; MemberListCallback opens home with the link page when the answer carries
     * no error.
     */
    private void fetchMemberList() {
        try {
            GetMemberListRequest request = new GetMemberListRequest();
            request.setUserId(DriefCaseApplication.getAppUserId());
            request.setLastUpdatedDate("");
            AppLogger.logMessage("AbhaAddressListActivity", "Get member request: " + new Gson().toJson(request));
            String mobileKey = mobileNumberText + "_" + DateUtils.formatNow("ddMM");
            DateUtils.formatNow("HH:mm:ss");
            String logStream = !lastFiveAadhaar.isEmpty() ? lastFiveAadhaar + "_" + DateUtils.formatNow("ddMM") : mobileKey;
            AbhaAddressListActivity activity = AbhaAddressListActivity.this;
            new ApiCallHelper(context, (apiToken, code, message) -> activity.requestMemberList(logStream, request, apiToken, code, message)).execute();
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * logStream is the key built in fetchMemberList, and apiToken is the token ApiCallHelper
     * passes. getMemberList receives the token first and the log key second.
     */
    private void requestMemberList(String logStream, GetMemberListRequest request, String apiToken, int code, String message) {
        ApiClientFactory.forBaseUrl("").withAuthKey("").getMemberList(apiToken, logStream, request).enqueue(new MemberListCallback(this));
    }

    /**
     * Returns an empty string for a valid address and an error message otherwise, checked in this
     * order: empty, length after collapsing whitespace, allowed characters, digits only, first
     * character, then consecutive symbols.
     */
    private String validateAddress(String address) {
        if (address == null || address.trim().isEmpty()) {
            return getString(R.string.Please_Enter_Address);
        }

        String cleanedAddress = address.replaceAll("\\s+", " ").trim(); // Remove extra spaces

        // Length counts the collapsed text, so 3 to 512 characters, with a run of spaces counting
        // as one.
        if (cleanedAddress.length() < 3 || cleanedAddress.length() > 512) {
            return getString(R.string.address_must_have_3_chars);
        }

        // Define allowed characters
        String allowedChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ,.'/()-";

        // Check for invalid characters
        for (char ch : cleanedAddress.toCharArray()) {
            // The first character outside letters, digits, space and , . ' / ( ) - is named in the
            // message: Main St #4 gives the message for '#'.
            if (allowedChars.indexOf(ch) == -1) { // Invalid character found
                return "Address contains invalid symbols: '" + ch + "'.";
            }
        }

        // Regex to match only allowed characters (alphabets, numbers, spaces, allowed symbols)
        if (!cleanedAddress.matches("[a-zA-Z0-9 ,.'/()-]+")) {
            return getString(R.string.address_contains_invalid_symbol);
        }

        // Check for numbers only
        if (cleanedAddress.matches("\\d+")) {
            // 12345 is rejected; 12 Main passes.
            return getString(R.string.address_cannot_be_only_numbers);
        }

        // Must start with a letter or digit
        if (!"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".contains(String.valueOf(cleanedAddress.charAt(0)))) {
            // A leading symbol, as in -12 Road, fails even though the hyphen is allowed elsewhere.
            return getString(R.string.address_must_start_with_alphanumeric);
        }

        // 2 or more consecutive non-word characters
        if (Pattern.compile("[^\\w\\s]{2,}").matcher(cleanedAddress).find()) {
            // Two symbols in a row fail, so St., Road is rejected for the . and , together, while
            // a symbol followed by a space, as in St. Road, passes.
            return getString(R.string.address_cannot_contains_consecutive_symbols);
        }

        return ""; // Valid address
    }

    /**
     * Decodes with the URL-safe alphabet, which also accepts missing padding; the bytes become a
     * String in the platform's default charset.
     */
    private String decodeBase64Url(String base64Url) {
        return new String(Base64.getUrlDecoder().decode(base64Url));
    }

    /**
     * Loads the districts of the given state (the parameter shadows the field) and rebuilds the
     * district spinner as Select plus one entry per name and code. An error code alerts, a failed
     * call alerts, and an unsuccessful answer only closes the dialog.
     */
    private void loadDistricts(int stateCode) {
        new ApiCallHelper(context, new ActionCallback() {
            @Override
            public void execute(String apiToken, int code, String message) {
                ProgressDialogManager.getInstance().show();
                String mobileKey = mobileNumberText + "_" + DateUtils.formatNow("ddMM");
                DateUtils.formatNow("HH:mm:ss");
                String logStream = !lastFiveAadhaar.isEmpty() ? lastFiveAadhaar + "_" + DateUtils.formatNow("ddMM") : mobileKey;
                ApiClient2.forBaseUrl("https://cm.healthvault.example/").withAuthKey("").loadDistricts(apiToken, logStream,
                        String.valueOf(stateCode)).enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        DateUtils.formatNow("HH:mm:ss");
                        ProgressDialogManager.getInstance().dismiss();
                        AppLogger.logMessage("LinkProviderImpl", "getDistrict Reps: response.body(): " + (String) response.body());
                        AppLogger.logMessage("LinkProviderImpl", "getDistrict Reps: response.code(): " + response.code());
                        ProgressDialogManager.getInstance().dismiss();
                        if (response.isSuccessful()) {
                            try {
                                ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
                                if (errorModel.getErrorCode() > 0) {
                                    AlertHelper.getInstance().showAlert((Activity) context, errorModel.getErrorMessage());
                                } else {
                                    districtList = new ArrayList();
                                    NameCodeWrapper nameCode = new NameCodeWrapper();
                                    nameCode.setName(context.getString(R.string.select));
                                    nameCode.setCode("0");
                                    districtList.add(nameCode);
                                    JSONArray jsonArray = new JSONArray(errorModel.getResponseData());
                                    AppLogger.logMessage("LinkProviderImpl", "getDistrict: jsonArray.length(): " + jsonArray.length());
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                                        NameCodeWrapper wrapper = new NameCodeWrapper();
                                        wrapper.setName(jsonObj.getString("name"));
                                        wrapper.setCode(jsonObj.getString("code"));
                                        districtList.add(wrapper);
                                    }
                                    AppLogger.logMessage("LinkProviderImpl", "getDistrict Resp:stateList.size(): " + districtList.size());
                                    if (!districtList.isEmpty()) {
                                        NameCodeAdapter nameCodeAdapter = new NameCodeAdapter(context, districtList);
                                        // As with states, the new adapter makes the district
                                        // spinner report its placeholder, which sets districtCode
                                        // back to 0.
                                        districtSpinner.setAdapter(nameCodeAdapter);
                                    }
                                }
                            } catch (Exception e) {
                                AppLogger.logMessage("Exception", "Error: " + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        ProgressDialogManager.getInstance().dismiss();
                        AlertHelper.getInstance().showAlert((Activity) context, context.getString(R.string.unable_to_get_the_data_from_server));
                    }
                });
            }
        }).execute();
    }

    /**
     * Replaces the file in the app's files directory: an existing one is deleted, then created
     * again and written as UTF-8. If creation fails nothing is written; errors are logged.
     */
    void saveStringToFile(String data, String fileOpenName) {
        try {
            String dir = context.getFilesDir().getAbsolutePath();
            File file = new File(dir, fileOpenName);
            if (file.exists()) {
                file.delete();
            }
            if (file.createNewFile()) {
                BufferedSink sinkWriter = Okio.buffer(Okio.sink(file));
                try {
                    sinkWriter.writeUtf8(data);
                } finally {
                    sinkWriter.close();
                }
            }
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Returns the whole file as UTF-8, or an empty string when it does not exist. On an exception
     * it returns retunValueMessage, still empty unless the read itself had finished.
     */
    String readStringFromFile(String fileOpenName) {
        String retunValueMessage = "";
        try {
            String dir = context.getFilesDir().getAbsolutePath();
            File file = new File(dir, fileOpenName);
            if (file.exists()) {
                BufferedSource buffer = Okio.buffer(Okio.source(file));
                retunValueMessage = buffer.readUtf8();  // Read all content from the file
                buffer.close();
                return retunValueMessage;
            }
            return "";
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
            return retunValueMessage;
        }
    }

    /**
     * Opens home after the member lookup: marks the login session, logs the login event and passes
     * isNewSession and isOpenLinkAbhaPage with the address and memberId, then finishes.
     */
    private void launchHomeWithAbha(String address) {
        try {
            DriefCaseApplication.setDocumentDisabled(true);
            DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, true).apply();
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
        Intent intent = new Intent(context, AppNavigationActivity.class).putExtra("DontShowReview", true);
        firebaseAnalytics.logEvent("login", new Bundle());
        clevertapInstance.pushEvent("Login");
        DriefCaseApplication.setItemList(null);
        intent.putExtra("isNewSession", true);
        intent.putExtra("isOpenLinkAbhaPage", true);
        intent.putExtra("selectedAbhaAddress", address);
        intent.putExtra("memberId", memberId);
        startActivity(intent);
        finish();
    }

    /**
     * Generates a token for an address from the transaction id and tToken;
     * AbhaAddressTokenCallback stores it and fetches the profile.
     */
    private void generateTokenForAbhaAddress(String apiToken, String txnId, String address) {
        try {
            AbhaLoginMobileEmailAuthConfirmRequest request = new AbhaLoginMobileEmailAuthConfirmRequest();
            request.setAbhaAddress(address);
            request.setTxnId(txnId);
            request.setTtoken(tToken);
            ProgressDialogManager.getInstance().show();
            AppLogger.logMessage("AbhaAddressListActivity", "generateTokenForAbhaAddress Req:" + new Gson().toJson(request));
            String fmNumber = mobileNumberText;
            String mobileKey = mobileNumberText + "_" + DateUtils.formatNow("ddMM");
            String startTime = DateUtils.formatNow("HH:mm:ss");
            String logStream = !lastFiveAadhaar.isEmpty() ? lastFiveAadhaar + "_" + DateUtils.formatNow("ddMM") : mobileKey;
            ApiClient2.forBaseUrl("https://cm.healthvault.example/").withAuthKey("").verifyPhrMobileLoginAbha(apiToken, logStream, request)
                    .enqueue(new AbhaAddressTokenCallback(this, fmNumber, request, startTime, logStream, address));
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Switches the current xToken to one for the given address. On success the token is stored in
     * xToken and otpToken, cached for the address if none is cached yet, and used for the profile
     * fetch after a fresh API token.
     */
    private void requestAbhaAddressToken(String apiToken, String address) {
        GetAbhaAddressTokenRequest request = new GetAbhaAddressTokenRequest();
        request.setAbhaAddress(address);
        request.setXToken(xToken);
        AppLogger.logMessage("AbhaAddressListActivity", "getAbhaAddressToken Req: " + new Gson().toJson(request));
        String fmNumber = mobileNumberText;
        String logStreamName = AppLogger.buildLogStreamName();
        String logStream = !lastFiveAadhaar.isEmpty() ? lastFiveAadhaar + "_" + DateUtils.formatNow("ddMM") : logStreamName;
        String requestTime = DateUtils.formatNow("HH:mm:ss");
        Call call = ApiClient2.forBaseUrl("https://cm.healthvault.example/").withAuthKey("").switchAbhaAddress(apiToken, logStream, request);
        try {
            call.enqueue(new Callback() {
                private void onTokenReceived(String token, String authToken, int code, String message) {
                    fetchAbhaProfile(token, authToken);
                }

                @Override
                public void onFailure(Call tCall, Throwable t) {
                    if (t instanceof SocketTimeoutException) {
                        String reason = LogEntryBuilder.buildLogLine("Timeout", fmNumber, "cm/v3/phr/profile/switchABHA", new Gson().toJson(request), requestTime, "", "", "");
                        AppLogger.logIfEnabled(reason, logStream);
                    }
                    ProgressDialogManager.getInstance().dismiss();
                    stopCountdownThreads();
                    AlertHelper.getInstance().showAlert((Activity) context, context.getString(R.string.unable_to_get_the_data_from_server));
                }

                @Override
                public void onResponse(Call tCall, Response tResponse) {
                    String responseTime = DateUtils.formatNow("HH:mm:ss");
                    AppLogger.logIfEnabled(LogEntryBuilder.buildLogLine("Success", fmNumber, "cm/v3/phr/profile/switchABHA", new Gson().toJson(request), requestTime, String.valueOf(tResponse.code()), (String) tResponse.body(), responseTime), logStream);
                    ProgressDialogManager.getInstance().dismiss();
                    AppLogger.logMessage("AbhaAddressListActivity", "getAbhaAddressToken Resp Code: " + tResponse.code());
                    AppLogger.logMessage("AbhaAddressListActivity", "getAbhaAddressToken Resp: " + (String) tResponse.body());
                    if (tResponse.isSuccessful()) {
                        ErrorModel errorModel = new Gson().fromJson((String) tResponse.body(), ErrorModel.class);
                        if (errorModel.getErrorCode() > 0) {
                            AlertHelper.getInstance().showAlert((Activity) context, errorModel.getErrorMessage());
                            stopCountdownThreads();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                                if (jsonObject.has("token")) {
                                    // otpToken copies the token before the Bearer prefix is
                                    // removed from xToken, so the value passed to the profile
                                    // fetch keeps any such prefix. A body without a token leaves
                                    // both as they were.
                                    xToken = jsonObject.getString("token");
                                    otpToken = xToken;
                                }
                                if (xToken.contains("Bearer ")) {
                                    xToken = xToken.replace("Bearer ", "");
                                }
                            } catch (Exception e) {
                                AppLogger.logMessage("Exception", "Error: " + e.getMessage());
                            }
                            // The first token cached for an address stays; later ones do not
                            // replace it.
                            if (!DriefCaseApplication.abhaTokenMap.containsKey(address)) {
                                DriefCaseApplication.abhaTokenMap.put(address, xToken);
                            }
                            String token = otpToken;
                            new ApiCallHelper(AbhaAddressListActivity.this, (apiToken, code, message) -> onTokenReceived(token, apiToken, code, message)).execute();
                        }
                        return;
                    }
                    // An unsuccessful answer stops the countdowns without an alert.
                    stopCountdownThreads();
                }
            });
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Asks the server to auto-link care contexts for the app user. Both outcomes close the dialog
     * and stop the countdowns, and the answer is only logged; without network an alert is shown
     * and nothing is sent.
     */
    public void autoLinkCareContext() {
        if (NetworkUtils.isInternetOn()) {
            ProgressDialogManager.getInstance().show();
            AutoLinkCareContextRequest autoLinkRequest = new AutoLinkCareContextRequest();
            autoLinkRequest.setAutoLink(true);
            autoLinkRequest.setUserId(DriefCaseApplication.getAppUserId());
            AppLogger.logMessage("AbhaAddressListActivity", "setAutoLinkCareContext Req: " + new Gson().toJson(autoLinkRequest));
            String fmNumber = mobileNumberText;
            String action = "ndhm/careContext/AutoLink";
            String logStreamName = AppLogger.buildLogStreamName();
            String logStream = !lastFiveAadhaar.isEmpty() ? lastFiveAadhaar + "_" + DateUtils.formatNow("ddMM") : logStreamName;
            String requestTime = DateUtils.formatNow("HH:mm:ss");
            new ApiCallHelper(context, new ActionCallback() {
                @Override
                public void execute(String apiToken, int code, String message) {
                    Call call = ApiClient.forBaseUrl("").withBody(new Gson().toJson(autoLinkRequest)).sendAutoLink(apiToken, "5.77", autoLinkRequest);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable t) {
                            if (t instanceof SocketTimeoutException) {
                                String reason = LogEntryBuilder.buildLogLine("Timeout", fmNumber, action, new Gson().toJson(autoLinkRequest), requestTime, "", "", "");
                                AppLogger.logIfEnabled(reason, logStream);
                            }
                            ProgressDialogManager.getInstance().dismiss();
                            stopCountdownThreads();
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            String responseTime = DateUtils.formatNow("HH:mm:ss");
                            AppLogger.logIfEnabled(LogEntryBuilder.buildLogLine("Success", fmNumber, action, new Gson().toJson(autoLinkRequest), requestTime, String.valueOf(response.code()), (String) response.body(), responseTime), logStream);
                            ProgressDialogManager.getInstance().dismiss();
                            stopCountdownThreads();
                        }
                    });
                }
            }).execute();
            return;
        }
        AlertHelper.getInstance().showAlert(AbhaAddressListActivity.this, getResources().getString(
                R.string.alert_network_error));
    }

    /**
     * Fetches the PHR profile with token as the x-token and pToken as the API token, storing token
     * in xToken before sending. Every failure path (call failure, error code, parse failure,
     * unsuccessful answer) marks ABDM down and goes home; a parsed profile replaces
     * profileResponse and fills the details view.
     */
    private void fetchAbhaProfile(String token, String pToken) {
        if (NetworkUtils.isInternetOn()) {
            ProgressDialogManager.getInstance().show();
            String fmNumber = mobileNumberText;
            String logStreamName = AppLogger.buildLogStreamName();
            String logStream = !lastFiveAadhaar.isEmpty() ? lastFiveAadhaar + "_" + DateUtils.formatNow("ddMM") : logStreamName;
            GetAbhaProfileRequest requestModel = new GetAbhaProfileRequest();
            requestModel.setXToken(token);
            this.xToken = token;
            HealthApi healthApi = ApiClient2.forBaseUrl("https://cm.healthvault.example/").withAuthKey("");
            Call call = healthApi.getPhrProfile(pToken, logStream, "", transactionId, requestModel);
            String requestTime = DateUtils.formatNow("HH:mm:ss");
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    if (t instanceof SocketTimeoutException) {
                        String reason = LogEntryBuilder.buildLogLine("Timeout", fmNumber, "cm/v3/phr/profile", new Gson().toJson(requestModel), requestTime, "", "", "");
                        AppLogger.logIfEnabled(reason, logStream);
                    }
                    ProgressDialogManager.getInstance().dismiss();
                    AppLogger.logMessage("AbhaAddressListActivity", "ABDM is down to getABDMUserProfile");
                    isAbdmDown = true;
                    navigateToHome();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String responseTime = DateUtils.formatNow("HH:mm:ss");
                    AppLogger.logIfEnabled(LogEntryBuilder.buildLogLine("Success", fmNumber, "cm/v3/phr/profile", new Gson().toJson(requestModel), requestTime, String.valueOf(response.code()), (String) response.body(), responseTime), logStream);
                    ProgressDialogManager.getInstance().dismiss();
                    AppLogger.logMessage("AbhaAddressListActivity", "getABDMUserProfile Resp: response.code(): " + response.code());
                    AppLogger.logMessage("AbhaAddressListActivity", "getABDMUserProfile Resp: response.body(): " + (String) response.body());
                    if (response.isSuccessful() && response.body() != null) {
                        stopCountdownThreads();
                        try {
                            ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
                            // A null parse result does nothing further.
                            if (errorModel != null) {
                                if (errorModel.getErrorCode() > 0) {// Include error
                                    stopCountdownThreads();
                                    AppLogger.logMessage("AbhaAddressListActivity", "ABDM is down to getABDMUserProfile");
                                    isAbdmDown = true;
                                    navigateToHome();
                                    return;
                                }
                                V3PhrProfileResponse phrProfile = new Gson().fromJson(errorModel.getResponseData(), V3PhrProfileResponse.class);
                                profileResponse = phrProfile;
                                applyProfileResponse(phrProfile);
                            }
                        } catch (Exception e) {
                            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
                            AppLogger.logMessage("AbhaAddressListActivity", "ABDM is down to getABDMUserProfile");
                            isAbdmDown = true;
                            navigateToHome();
                        }
                        return;
                    }
                    AppLogger.logMessage("AbhaAddressListActivity", "ABDM is down to getABDMUserProfile");
                    isAbdmDown = true;
                    navigateToHome();
                }
            });
            return;
        }
        AlertHelper.getInstance().showAlert(AbhaAddressListActivity.this, getResources().getString(
                R.string.alert_network_error));
    }

    /**
     * Shows the details view for a fetched profile and fills it, also replacing the names, mobile
     * number, ABHA number, pin, gender and birth-date fields that Create Account sends.
     */
    private void applyProfileResponse(V3PhrProfileResponse response) {
        if (response == null) {
            return;
        }
        try {
            // Clearing the label first keeps a last name from a previously shown address from
            // hiding the input.
            lastNameValue.setText("");
            firebaseAnalytics.logEvent("lv2_signup_selabha_nodfc_abhadetailshown", new Bundle());
            clevertapInstance.pushEvent("LV2 SignUp Selecting ABHA No DFC - Displayed ABHA Details");
            abhaListLayout.setVisibility(View.GONE);
            userProfileDetailsLayout.setVisibility(View.VISIBLE);
            firstName = response.getFirstName();
            if (response.getLastName() != null) {
                lastName = response.getLastName();
            } else {
                lastName = "";
            }
            // From here on, requests and log keys use the profile's mobile number instead of the
            // intent or app value.
            mobileNumberText = response.getMobile();
            healthIdNumber = response.getABHANumber().trim();
            firstNameValue.setText(firstName);
            if (response.getMiddleName() != null && !response.getMiddleName().equalsIgnoreCase("null") && !response.getMiddleName().isEmpty()) {
                middleName = response.getMiddleName();
                middleNameValue.setText(middleName);
            }
            if (lastName != null && !lastName.isEmpty()) {
                lastNameValue.setText(lastName);
            }
            // A blank last name swaps the label for the input and sets lastNameRequired for Create
            // Account.
            if (lastNameValue.getText().toString().trim().isEmpty()) {
                lastNameValue.setVisibility(View.GONE);
                lastNameValueInput.setVisibility(View.VISIBLE);
                lastNameRequired = true;
            } else {
                lastNameValueInput.setVisibility(View.GONE);
                lastNameValue.setVisibility(View.VISIBLE);
            }
            abhaAddressValue.setText(abhaAddress);
            abhaNumberValue.setText(response.getABHANumber());
            // A known pin is shown read-only and sent for server validation; without one the input
            // box appears and its watcher handles the lookup.
            if (response.getPincode() != null && !response.getPincode().isEmpty()) {
                pinCode = response.getPincode();
                validatePinCode(pinCode);
                pinCodeValueInput.setVisibility(View.GONE);
                pinCodeValue.setVisibility(View.VISIBLE);
                pinCodeValue.setText(pinCode);
            } else {
                pinCodeValue.setVisibility(View.GONE);
                pinCodeValueInput.setVisibility(View.VISIBLE);
            }
            dobValue.setEnabled(false);
            dobValue.setBackground(getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));
            mobileNumberValue.setText(mobileNumberText);
            gender = response.getGender();
            // Fixed English labels are used here rather than gender_array; any other code leaves
            // genderName unchanged.
            if (gender.equalsIgnoreCase("M")) {
                genderName = "Male";
            } else if (gender.equalsIgnoreCase("F")) {
                genderName = "Female";
            } else if (gender.equalsIgnoreCase("T")) {
                genderName = "Transgender";
            }
            genderValue.setText(genderName);
            boolean day = response.getDayOfBirth() == null || response.getDayOfBirth().isEmpty();
            boolean month = response.getMonthOfBirth() == null || response.getMonthOfBirth().isEmpty();
            boolean year = response.getYearOfBirth() == null || response.getYearOfBirth().isEmpty();
            String actualBirthDate;
            // With only the year, the view shows just the year and stays editable, which Create
            // Account reads as a missing date (four characters or fewer); birthDate still gets
            // 01-Jan of that year.
            if (day && month && !year) {
                // Only the year is known, so let the user pick the full date
                actualBirthDate = DateUtils.reformatDate("01-01-" + response.getYearOfBirth(), "dd-MM-yyyy", "dd-MMM-yyyy");
                dobValue.setText(response.getYearOfBirth());
                dobValue.setEnabled(true);
                dobValue.setBackground(getResources().getDrawable(R.drawable.bg_bottom_line));
                dobEditable = true;
            } else {
                // A full date is shown and locked; a year before 1900 unlocks it so the picker can
                // replace it. A year that does not parse throws, and the outer catch then skips
                // birthDate, age and dobDate.
                actualBirthDate = DateUtils.reformatDate(response.getDayOfBirth() + "-" + response.getMonthOfBirth() + "-" + response.getYearOfBirth(), "dd-MM-yyyy", "dd-MMM-yyyy");
                dobValue.setText(actualBirthDate);
                dobValue.setEnabled(false);
                try {
                    if (Integer.parseInt(response.getYearOfBirth()) < 1900) {
                        dobValue.setEnabled(true);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            // birthDate feeds the Create Account request and dobDate its analytics profile.
            birthDate = actualBirthDate;
            try {
                age = AppLogger.calculateAge(DateUtils.parseDate(actualBirthDate, "dd-MMM-yyyy"));
                dobDate = DateUtils.parseDate(actualBirthDate, "dd-MMM-yyyy");
            } catch (Exception e) {
                AppLogger.logMessage("Exception", "Error: " + e.getMessage());
            }
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Shows the privacy text in a full-screen dialog without a title; the cancel and back buttons
     * both dismiss it.
     */
    public void showPrivacyPolicyDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.terms_and_condition_diallog);
        dialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);
        LogEntryBuilder.applyFontRecursively(((ViewGroup) dialog.findViewById(R.id.parent)));

        ImageButton backBtn = dialog.findViewById(R.id.backBtn);
        TextView message = dialog.findViewById(R.id.tvMsg);
        // Html.fromHtml treats the line breaks in these strings as ordinary whitespace, so they do
        // not break lines in the shown text.
        message.setText(Html.fromHtml("<div style='text-align:justify'>" +
                "I, have been provided with the Ayushman Bharat Health Account (ABHA) App Privacy Policy which is also available on http://abdm.gov.in/documents/hdmpolicy/privacypolicy, and Privacy Notice, and have understood the contents thereof.\n\n" +
                "I understand that the Privacy Notice and Privacy Policy mentioned in Paragraph 1 above provide information about how my personal data may be collected, used and disclosed by the" +
                "Ayushman Bharat Health Account (ABHA) App or the ABDM or its ecosystem partners across the National Digital Health Ecosystem.\n\n" +
                "I understand that my personal data may be collected only with my valid consent, and that It may be used or processed only in accordance with the ABDM Health Data Management Policy notified by the ABDM, and the Privacy Policy and Privacy Notice issued by Ayushman Bharat Health Account (ABHA) App.\n\n" +
                "I understand that my personal data \n" +
                "may be shared across various entities within the National Digital Health Ecosystem only with my \n" +
                "consent, and for the following purposes:\n<br/ >\n" +
                "The data is fetched for displaying the records to the user with consent. " +
                "Providing health records to Health Information Users based on consent provided by data principal. " +
                "Additionally, the personal data of the data principal may be processed for the following purposes: " +
                "To keep a record of registered users" +
                "To allow the data fiduciary to customize services based on users' preferences " +
                "To contact users in order to provide ABDM news or information regarding upcoming events' " +
                "understand that I have certain rights that I enjoy as a data principal over my personal data, in relation to its collection, use and processing. These rights relate to confirmation and access, correction and erasure, objection of disclosure, and portability of my personal data. These rights are available to me in the manner set out in the ABDM Health Data Management Policy notified by the ABDM and the Privacy Policy and Privacy Notice issued by Ayushman Bharat Health Account (ABHA) App." +
                "I understand that the terms of the Privacy Notice may change, and I will be notified of the same before or at the time any further collection, use or processing of my personal data takes place. I understand that I will be provided the opportunity to provide fresh consent for the same. I understand that I have the right to revoke my consent at any time in the manner specified under the Privacy Notice, and such revocation will not result in penalty or loss of benefits to which I am otherwise entitled by the Central and respective State Government or any healthcare providers. Having read and understood the points mentioned above, I consent to allowing the Ayushman Bharat Health Account (ABHA) App to collect, use, share or process such personal data as may be necessary to provide health services availed by me." +
                "I understand and agree to Ayushman Bharat Health Account (ABHA) App providing these health services in a manner that is in accordance with the ABDM Health Data Management Policy, the Ayushman Bharat Health Account (ABHA) App Privacy Policy and Privacy Notice, any information security policy, data archival and retention guidelines, any other policy that may be notified from time to time for the implementation of these above mentioned policies, and any other law that may be applicable." +
                "</div>"));
        TextView pageHeading = dialog.findViewById(R.id.modulename);
        pageHeading.setText("Privacy Policy");
        Button cancel = dialog.findViewById(R.id.btnCancel);

        cancel.setOnClickListener(v -> dialog.dismiss());

        backBtn.setOnClickListener(v -> dialog.dismiss());

        // Copying the window's attributes and setting both sizes to MATCH_PARENT makes the dialog
        // fill the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Same dialog layout and sizing as the privacy dialog, with the user information text.
     */
    public void showUserInformationDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.terms_and_condition_diallog);
        dialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);
        LogEntryBuilder.applyFontRecursively(((ViewGroup) dialog.findViewById(R.id.parent)));

        ImageButton backBtn = dialog.findViewById(R.id.backBtn);
        TextView message = dialog.findViewById(R.id.tvMsg);
        TextView pageHeading = dialog.findViewById(R.id.modulename);
        pageHeading.setText("User Information Agreement");
        message.setText(Html.fromHtml("<div style='text-align:justify'>" +
                "I, hereby declare that I am voluntarily sharing my identity information with the MediLocker for the sole purpose " +
                "of creating a Ayushman Bharat Health Account (ABHA Address). I understand my ABHA Address can be used in any " +
                "healthcare interaction across India. I consciously choose the option of KYC (Name, Address, Age, Date of Birth, " +
                "Gender and Photograph) through Govt. of India (G01) issued identity proof document. " +
                "I understand that my personal identifiable information, relevant to this transaction, will be stored by MediLocker " +
                "solely for the purpose of Ayushman Bharat Health Account (ABHA Address) which, in turn, can be used in any " +
                "health care interaction across India. \n" +
                "I am aware that my personal identifiable information (Name, Address, Age, Date of Birth, Gender and Photograph) may " +
                "be made available to the entities working in the National Digital Health Mission (NDHM) framework for enabling the healthcare " +
                "services to me across India. I reserve the right to revoke the given consent at any time from the MediLocker at my own discretion." +
                "</div>"));
        Button cancel = dialog.findViewById(R.id.btnCancel);

        cancel.setOnClickListener(v -> dialog.dismiss());

        backBtn.setOnClickListener(v -> dialog.dismiss());

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Sends a pin for server validation; null or the text null is skipped, but an empty string is
     * sent. PinCodeValidationCallback only alerts on an error and changes no state.
     */
    private void validatePinCode(String pinCode) {
        if (pinCode == null || pinCode.equalsIgnoreCase("null")) {
            return;
        }
        CheckPinCodeValidation request = new CheckPinCodeValidation();
        request.Pincode = pinCode;
        AppLogger.logMessage("PinCodeValid Request", new Gson().toJson(request));
        String mobileKey = mobileNumberText + "_" + DateUtils.formatNow("ddMM");
        DateUtils.formatNow("HH:mm:ss");
        String logStream = !lastFiveAadhaar.isEmpty() ? lastFiveAadhaar + "_" + DateUtils.formatNow("ddMM") : mobileKey;
        ProgressDialogManager.getInstance().show();
        AbhaAddressListActivity activity = AbhaAddressListActivity.this;
        new ApiCallHelper(this, (apiToken, code, message) -> activity.validatePinCodeRequest(logStream, request, apiToken, code, message)).execute();
    }

    /**
     * As in requestMemberList, getCityByPincode gets the ApiCallHelper token first and the log-stream
     * key second.
     */
    private void validatePinCodeRequest(String logStream, CheckPinCodeValidation request, String apiToken, int code, String message) {
        ApiClientFactory.forBaseUrl("").withAuthKey("").getCityByPincode(apiToken, logStream, request).enqueue(new PinCodeValidationCallback(this));
    }

    /**
     * Closes the progress dialog on every outcome; a body with an error object carrying code and
     * message alerts with that message, and anything else is ignored.
     */
    private class PinCodeValidationCallback implements Callback<String> {
        private final AbhaAddressListActivity activity;

        PinCodeValidationCallback(AbhaAddressListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            ProgressDialogManager.getInstance().dismiss();
            if (response == null || response.body() == null) {
                return;
            }
            try {
                JSONObject body = new JSONObject(response.body());
                if (body.has("error")) {
                    JSONObject error = body.getJSONObject("error");
                    if (error.has("code") && error.has("message")) {
                        AlertHelper.getInstance().showAlert(activity, error.getString("message"));
                    }
                }
            } catch (Exception e) {
                AppLogger.logMessage("Exception", "Error: " + e.getMessage());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            ProgressDialogManager.getInstance().dismiss();
        }
    }

    /**
     * Looks up state and district for a pin and stores pinCode at once, before the answer arrives;
     * PinCodeDetailsCallback fills the codes and names and marks the pin verified.
     */
    private void requestPinCodeDetails(String pinfound) {
        pinCode = pinfound;
        ProgressDialogManager.getInstance().show();
        GetPinCodeDetailsRequest pinCodeDetailsRequest = new GetPinCodeDetailsRequest();
        pinCodeDetailsRequest.setPinCode(pinfound);
        String defaultKey = mobileNumberText + "_" + DateUtils.formatNow("ddMM");
        String tempLogStart = DateUtils.formatNow("HH:mm:ss");
        // authKey holds the log key: lastFiveAadhaar plus ddMM, else the mobile key.
        String authKey = !lastFiveAadhaar.isEmpty() ? lastFiveAadhaar + "_" + DateUtils.formatNow("ddMM") : defaultKey;
        String strMobileNumber = mobileNumberText;
        AbhaAddressListActivity activity = AbhaAddressListActivity.this;
        new ApiCallHelper(context, (apiToken, code, message) -> activity.lookupPinCode(authKey, pinCodeDetailsRequest, strMobileNumber, tempLogStart, apiToken, code, message)).execute();
    }

    /**
     * The callback also receives logStream, so timeouts and responses are logged under that key.
     */
    private void lookupPinCode(String logStream, GetPinCodeDetailsRequest pinCodeDetailsRequest, String strMobileNumber, String tempLogStart, String apiToken, int code, String message) {
        ApiClient2.forBaseUrl("").withAuthKey("").getPinCodeSuggestions(apiToken, logStream, pinCodeDetailsRequest)
                .enqueue(new PinCodeDetailsCallback(this, strMobileNumber, pinCodeDetailsRequest, tempLogStart, logStream));
    }

    /**
     * Handles the pin lookup: a positive error code alerts; otherwise the state and district codes
     * and names are copied and the pin counts as verified. A code that does not parse keeps its
     * old value, while the names are copied anyway.
     */
    private class PinCodeDetailsCallback implements Callback<String> {
        private final AbhaAddressListActivity activity;
        private final String fmNumber;
        private final GetPinCodeDetailsRequest request;
        private final String startTime;
        /**
         * xString is the log key every line of this lookup is written under.
         */
        private final String xString;

        PinCodeDetailsCallback(AbhaAddressListActivity activity, String fmNumber, GetPinCodeDetailsRequest request, String startTime, String xString) {
            this.activity = activity;
            this.fmNumber = fmNumber;
            this.request = request;
            this.startTime = startTime;
            this.xString = xString;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            String endTime = DateUtils.formatNow("HH:mm:ss");
            AppLogger.logIfEnabled(LogEntryBuilder.buildLogLine("Success",
                    fmNumber,
                    "cm/v3/user/profile/pincode/suggestions",
                    new Gson().toJson(request),
                    startTime,
                    String.valueOf(response.code()),
                    response.body(),
                    endTime), xString);
            ProgressDialogManager.getInstance().dismiss();
            try {
                // Gson returns null for a null body, so an empty answer skips all handling.
                ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                if (response.isSuccessful() && errorModel != null) {
                    if (errorModel.getErrorCode() > 0) {
                        AlertHelper.getInstance().showAlert(activity, errorModel.getErrorMessage());
                    } else {
                        StateDistrictResponse stateDistrictResponse = new Gson().fromJson(errorModel.getResponseData(), StateDistrictResponse.class);
                        try {
                            stateCode = Integer.parseInt(stateDistrictResponse.getPincode_details().getStateCode());
                        } catch (Exception e) {
                            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
                        }
                        try {
                            districtCode = Integer.parseInt(stateDistrictResponse.getPincode_details().getDistrictCode());
                        } catch (Exception e) {
                            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
                        }
                        districtName = stateDistrictResponse.getPincode_details().getDistrictName();
                        stateName = stateDistrictResponse.getPincode_details().getStateName();
                        isPinCodeUnverified = false;
                    }
                }
            } catch (Exception e) {
                AppLogger.logMessage("Exception", "Error: " + e.getMessage());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                AppLogger.logIfEnabled(LogEntryBuilder.buildLogLine("Timeout",
                        fmNumber,
                        "cm/v3/user/profile/pincode/suggestions",
                        new Gson().toJson(request),
                        startTime,
                        "",
                        "",
                        ""), xString);
            }
            ProgressDialogManager.getInstance().dismiss();
            // A failed call alerts; only timeouts are logged.
            AlertHelper.getInstance().showAlert(activity, context.getString(R.string.unable_to_get_the_data_from_server));
        }
    }

    /**
     * Closes the dialog; with no error code it opens home with the link page for abhaAddress as it
     * is when the answer arrives. An error alerts and stops the countdowns, and a body that fails
     * to parse is only logged.
     */
    private class MemberListCallback implements Callback<String> {
        private final AbhaAddressListActivity activity;

        MemberListCallback(AbhaAddressListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            ProgressDialogManager.getInstance().dismiss();
            AppLogger.logMessage("AbhaAddressListActivity", "Get member Resp Code: " + response.code());
            try {
                ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                if (errorModel.getErrorCode() > 0) {// Include error
                    AlertHelper.getInstance().showAlert(activity, errorModel.getErrorMessage());
                    activity.stopCountdownThreads();
                    return;
                }
                activity.launchHomeWithAbha(abhaAddress);
            } catch (Exception e) {
                AppLogger.logMessage("Exception", "Error: " + e.getMessage());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            ProgressDialogManager.getInstance().dismiss();
            activity.stopCountdownThreads();
        }
    }

    /**
     * Handles a generated address token: unsuccessful or empty answers stop the countdowns, an
     * error code alerts, and a token is stored without its Bearer prefix in xToken and otpToken,
     * cached for the address when none is, and used for the profile fetch after a fresh API token.
     */
    private class AbhaAddressTokenCallback implements Callback<String> {
        private final AbhaAddressListActivity activity;
        private final String number;
        private final AbhaLoginMobileEmailAuthConfirmRequest request;
        private final String startTime;
        private final String logStream;
        private final String address;

        AbhaAddressTokenCallback(AbhaAddressListActivity activity, String number, AbhaLoginMobileEmailAuthConfirmRequest request, String startTime, String logStream, String address) {
            this.activity = activity;
            this.number = number;
            this.request = request;
            this.startTime = startTime;
            this.logStream = logStream;
            this.address = address;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            String endTime = DateUtils.formatNow("HH:mm:ss");
            AppLogger.logIfEnabled(LogEntryBuilder.buildLogLine("Success",
                    number,
                    "cm/v3/phr/abha-address/token",
                    new Gson().toJson(request),
                    startTime,
                    String.valueOf(response.code()),
                    response.body(),
                    endTime), logStream);
            ProgressDialogManager.getInstance().dismiss();
            if (!response.isSuccessful() || response.body() == null) {
                activity.stopCountdownThreads();
                return;
            }
            try {
                ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                if (errorModel.getErrorCode() > 0) {
                    AlertHelper.getInstance().showAlert(activity, errorModel.getErrorMessage());
                    activity.stopCountdownThreads();
                    return;
                }
                JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                if (jsonObject.has("token")) {
                    xToken = jsonObject.getString("token").replace("Bearer ", "");
                    // updateUserProfile reads the address's token as otpToken (as VerifyAbhaCallback sets it).
                    otpToken = xToken;
                }
                // As in requestAbhaAddressToken, an existing cache entry for the address is kept.
                if (!DriefCaseApplication.abhaTokenMap.containsKey(address)) {
                    DriefCaseApplication.abhaTokenMap.put(address, xToken);
                }
                String token = xToken;
                new ApiCallHelper(activity, (apiToken, code, message) -> activity.fetchAbhaProfile(token, apiToken)).execute();
            } catch (Exception e) {
                AppLogger.logMessage("Exception", "Error: " + e.getMessage());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable throwable) {
            if (throwable instanceof SocketTimeoutException) {
                AppLogger.logIfEnabled(LogEntryBuilder.buildLogLine("Timeout",
                        number,
                        "cm/v3/phr/abha-address/token",
                        new Gson().toJson(request),
                        startTime,
                        "",
                        "",
                        ""), logStream);
            }
            ProgressDialogManager.getInstance().dismiss();
            activity.stopCountdownThreads();
            AlertHelper.getInstance().showAlert(activity, activity.getString(R.string.unable_to_get_the_data_from_server));
        }
    }

    /**
     * Caches a successful states body with the current time in front, then parses it as fresh
     * data; failures and unsuccessful answers only close the dialog.
     */
    private class LoadStatesCallback implements Callback<String> {
        private final AbhaAddressListActivity activity;
        private final String startTime;

        LoadStatesCallback(AbhaAddressListActivity activity, String startTime) {
            this.activity = activity;
            this.startTime = startTime;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            ProgressDialogManager.getInstance().dismiss();
            AppLogger.logMessage("LinkProviderImpl", "getState Reps: response.body(): " + response.body());
            AppLogger.logMessage("LinkProviderImpl", "getState Reps: response.code(): " + response.code());
            if (!response.isSuccessful() || response.body() == null) {
                return;
            }
            // Cache the states prefixed with the time they were fetched
            activity.saveStringToFile(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss") + response.body(), LogEntryBuilder.STATE_CACHE_FILE);
            activity.handleStatesResponse(response.body(), false);
        }

        @Override
        public void onFailure(Call<String> call, Throwable throwable) {
            ProgressDialogManager.getInstance().dismiss();
        }
    }

    /**
     * Confirm on the limit message goes home; cancel does nothing.
     */
    private class DismissListener implements DialogCallback {
        @Override
        public void onCancel() {

        }

        @Override
        public void onConfirm() {
            navigateToHome();
        }
    }

    // Accessors for the callbacks of this screen that live in their own files.

    static Context getContext(AbhaAddressListActivity activity) {
        return activity.context;
    }

    static String getXToken(AbhaAddressListActivity activity) {
        return activity.xToken;
    }

    /**
     * The new value is what the next address switch and PHR update send.
     */
    static void setXToken(AbhaAddressListActivity activity, String xToken) {
        activity.xToken = xToken;
    }

    static void setOtpToken(AbhaAddressListActivity activity, String otpToken) {
        activity.otpToken = otpToken;
    }

    static void fetchAbhaProfileFor(AbhaAddressListActivity activity, String xToken, String token) {
        activity.fetchAbhaProfile(xToken, token);
    }

    static String getHealthId(AbhaAddressListActivity activity) { return activity.abhaAddress; }
    static String getMobileNumber(AbhaAddressListActivity activity) { return activity.mobileNumberText; }
    static String getMemberId(AbhaAddressListActivity activity) { return activity.memberId; }
    static String getSessionId(AbhaAddressListActivity activity) { return activity.sessionId; }
    static String getOtpToken(AbhaAddressListActivity activity) { return activity.otpToken; }
    static String getHealthIdNumber(AbhaAddressListActivity activity) { return activity.healthIdNumber; }
    static String getFirstName(AbhaAddressListActivity activity) { return activity.firstName; }
    static String getMiddleName(AbhaAddressListActivity activity) { return activity.middleName; }
    static String getLastName(AbhaAddressListActivity activity) { return activity.lastName; }
    static String getAddress(AbhaAddressListActivity activity) { return activity.addressText; }
    static String getPinCode(AbhaAddressListActivity activity) { return activity.pinCode; }
    static String getGender(AbhaAddressListActivity activity) { return activity.gender; }
    static void setGender(AbhaAddressListActivity activity, String gender) { activity.gender = gender; }
    /**
     * Returns genderName, which is a display label after applyProfileResponse or a prefill, and a
     * one-letter code after submitNoAbhaProfile.
     */
    static String getGenderCode(AbhaAddressListActivity activity) { return activity.genderName; }
    static Spinner getGenderSpinner(AbhaAddressListActivity activity) { return activity.genderSpinner; }
    /** The date of birth as yyyy-MM-dd (birthDate holds dd-MMM-yyyy). */
    static String getDobIso(AbhaAddressListActivity activity) { return LogEntryBuilder.reformatDate(activity.birthDate, "dd-MMM-yyyy", "yyyy-MM-dd"); }
    static int getStateCode(AbhaAddressListActivity activity) { return activity.stateCode; }
    static void setStateCode(AbhaAddressListActivity activity, int stateCode) { activity.stateCode = stateCode; }
    static int getDistrictCode(AbhaAddressListActivity activity) { return activity.districtCode; }
    static void setDistrictCode(AbhaAddressListActivity activity, int districtCode) { activity.districtCode = districtCode; }
    static String getStateName(AbhaAddressListActivity activity) { return activity.stateName; }
    static void setStateName(AbhaAddressListActivity activity, String stateName) { activity.stateName = stateName; }
    static String getDistrictName(AbhaAddressListActivity activity) { return activity.districtName; }
    static void setDistrictName(AbhaAddressListActivity activity, String districtName) { activity.districtName = districtName; }
    static LinearLayout getStateLayout(AbhaAddressListActivity activity) { return activity.stateLayout; }
    static LinearLayout getDistrictLayout(AbhaAddressListActivity activity) { return activity.districtLayout; }
    /**
     * True marks the pin as not verified, so onNameSubmitClicked then needs both state and
     * district codes; false lets the pin pass on its own.
     */
    static void setPinCodeOptional(AbhaAddressListActivity activity, boolean optional) { activity.isPinCodeUnverified = optional; }
    static void setLocation(AbhaAddressListActivity activity, String location) { activity.userLocationText = location; }
    /**
     * Interrupting this thread ends the Continue countdown at zero and brings the button back.
     */
    static Thread getProfileThread(AbhaAddressListActivity activity) { return activity.profileThread; }
    static boolean isMinorFlow(AbhaAddressListActivity activity) { return activity.isMinorFlow; }
    static boolean isCreateAfterLogin(AbhaAddressListActivity activity) { return activity.createAfterLogin; }
    static boolean isProfileLoaded(AbhaAddressListActivity activity) { return activity.isProfileLoaded; }
    static boolean isParentSelected(AbhaAddressListActivity activity) { return activity.isParentSelected; }
    /**
     * Loads states cache-first, as a failing pin on the form does.
     */
    static void loadCachedStatesFor(AbhaAddressListActivity activity) { activity.loadCachedStates(); }
    static void handleStatesResponseFor(AbhaAddressListActivity activity, String response, boolean isOld) { activity.handleStatesResponse(response, isOld); }
    static void saveStringToFileFor(AbhaAddressListActivity activity, String data, String fileName) { activity.saveStringToFile(data, fileName); }
    static void launchHomeWithAbhaFor(AbhaAddressListActivity activity, String address) { activity.launchHomeWithAbha(address); }
    /**
     * Server pin validation only; it leaves the verified flag and the codes untouched.
     */
    static void triggerPinCodeValidation(AbhaAddressListActivity activity, String pinCode) { activity.validatePinCode(pinCode); }

    /**
     * Runs the full home navigation, including the care-context auto-link.
     */
    static void navigateToHomeFor(AbhaAddressListActivity activity) {
        activity.navigateToHome();
    }

    /**
     * Also clears the continue and create-account cooldowns.
     */
    static void stopCountdownsFor(AbhaAddressListActivity activity) {
        activity.stopCountdownThreads();
    }
}

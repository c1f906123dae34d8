/*
 * Runs a registration form for a user who arrives with an ABHA address, prefilled from launch
 * extras or, through populateProfile, from a fetched profile, with most prefilled fields then
 * locked. The presenter receives this activity as both view and listener and is asked for the
 * health-id work: search, OTP check, detail fetch and linking. Calls that need an auth token go
 * through TokenRefresher callbacks. Submitting requires the current address to be recorded in
 * searchedHealthIds and validates names, birth date, gender and age before posting a
 * RegisterUserRequestModel. onRegisterResponse, gated by isRegistering, then links the address,
 * updates the profile, saves the session, logs analytics events and opens the main navigation
 * screen.
 */
package apps.driefcase.com.activity;

import unnamed.ActivityHelper;
import unnamed.AppLogger;
import unnamed.NetworkUtils;
import unnamed.DatePickerDialogHelper;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.ABDMUserProfileResponse;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.GetStateDistrctCodeRequest;
import apps.driefcase.com.model.GetStateDistrctCodeResponse;
import apps.driefcase.com.model.UpdateProfileRequestModel;
import apps.driefcase.com.requestmodels.RegisterUserRequestModel;
import apps.driefcase.com.responsemodels.RegisterUserResponseModel;

import com.facebook.appevents.AppEventsLogger;

import com.appsflyer.AppsFlyerLib;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.CmApiFactory;
import unnamed.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertHelper;
import unnamed.LoaderManager;
import unnamed.MessageDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.DatePickerListener;
import unnamed.DialogActionListener;

import unnamed.ApiCaller;
import unnamed.ApiClient;
import unnamed.LoginListener;
import unnamed.ValueRegistry;

public class HealthLockerRegisterActivity extends AppCompatActivity implements HealthLockerRegisterView, AuthTokenCallback, LoginListener {

    /**
     * Built in onCreate with this activity passed twice; asked to search, verify OTPs, fetch
     * details and link health ids.
     */
    HealthLockerPresenter presenter;
    EditText healthIdInput;
    EditText firstNameInput;
    EditText lastNameInput;
    /**
     * Reaching exactly six characters starts the state and district lookup.
     */
    EditText pinCodeInput;
    /**
     * Shows the birth date as dd-MMM-yyyy or as a bare year; its text is sent as BirthDate.
     */
    TextView dobView;
    Button submitButton;
    Spinner genderSpinner;
    /**
     * Sets genderCode when the user changes gender; the disabled spinner only mirrors the label.
     */
    RadioGroup genderRadioGroup;

    /**
     * One-letter code sent as Gender: M, F, O or U. The radio group only sets M, F or O; U comes
     * only from prefilled data. An empty code blocks submit.
     */
    String genderCode = "";
    CheckBox whatsAppOptInBox;
    /**
     * Set by submitRegistration and cleared by the first onRegisterResponse that sees it, so each
     * submit is handled at most once.
     */
    boolean isRegistering;
    /**
     * Addresses the submit button accepts. Submit compares them with the trimmed, lowercased
     * input, so typing Abc@abdm matches an entry abc@abdm.
     */
    ArrayList<String> searchedHealthIds = new ArrayList<>();
    /**
     * Token from the OTP or authentication flow. It is passed to verifyOtp, linkHealthId and
     * OtpTokenFetcher and is overwritten whenever a new token arrives.
     */
    String otpToken = "";
    boolean isHealthIdVerified;

    /**
     * Progress dialog built by initSpinnerDialog in onCreate; shown during registration and
     * dismissed in onRegisterResponse.
     */
    Dialog spinnerDialog;
    /**
     * Gate for setAuthenticationToken: a token callback triggers a health-id search only while
     * this is true.
     */
    boolean isAuthPending;
    /**
     * Define list of String to populate gender spinner
     */
    String[] genderOptions = new String[]{"Male", "Female", "Other", "UnDisclosed"};
    /**
     * Label matching a genderOptions entry case-insensitively; kept in step with the spinner
     * selection.
     */
    String genderLabel = "";

    /**
     * Copied from the check box on each submit and sent as IsWhatsAppOptIn.
     */
    private boolean whatsAppOptIn = false;
    private FirebaseAnalytics firebaseAnalytics;
    private CleverTapAPI clevertapInstance;

    /**
     * Years computed from the birth date at submit. If the date text cannot be parsed it keeps its
     * previous value, 0 at first, and the under-18 check then stops the submit.
     */
    private int age = 0;
    /**
     * Parsed birth date pushed to the CleverTap profile after a successful registration.
     */
    private Date dateOfBirth;
    /**
     * True once a full date is known, from the picker or a complete profile date; submit refuses
     * the birth date while it is false.
     */
    private boolean isDobSelected = false;
    /**
     * Filled from the pin-code lookup when the response reports no error; 0 until then.
     */
    private int stateCode = 0;
    private int districtCode = 0;

    /**
     * Device identifier from Settings.Secure, sent as DeviceId.
     */
    private String getAndroidId() {
    	return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Allows letters and spaces only. An empty string matches, but submit rejects an empty first
     * name earlier. Example: Ab Cd passes, Ab1 fails.
     */
    private boolean isInvalidFirstName(String firstName){
        return !firstName.matches("^[a-zA-Z ]*$");
    }

    /**
     * Allows letters only, with no spaces, so Ab Cd fails here; an empty last name passes and is
     * accepted by submit.
     */
    private boolean isInvalidLastName(String lastName){
        return !lastName.matches("^[a-zA-Z]*$");
    }

    private void onBackClicked(View v){
        onBackPressed();
    }


    /**
     * Opens on a year read from the text when it is exactly four characters, such as the year-only
     * value populateProfile may show; otherwise it starts 18 years before today. A four-character
     * text that is not a number falls into the catch and also uses the 18-year default. Only the
     * year is replaced, so month and day start at today's.
     */
    private void showDatePicker(View v) {
        Calendar calendar = Calendar.getInstance();
        try {
            if (dobView.getText().toString().trim().length() == 4) {
                calendar.set(Calendar.YEAR, Integer.parseInt(dobView.getText().toString().trim()));
            } else {
                calendar.add(Calendar.YEAR, -18);
            }
        } catch (Exception e) {
            e.printStackTrace();
            calendar.add(Calendar.YEAR, -18);
        }
        final Calendar pickedDate = Calendar.getInstance();
        pickedDate.setTime(calendar.getTime());
        new DatePickerDialogHelper(this, new DatePickerListener() {
            @Override
            public void onDateSet(DatePicker datePicker) {
                // MONTH is zero-based in both Calendar and DatePicker, so no offset is needed.
                pickedDate.set(Calendar.YEAR, datePicker.getYear());
                pickedDate.set(Calendar.MONTH, datePicker.getMonth());
                pickedDate.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                // Writes the date in US English, so 7 January 2000 becomes 07-Jan-2000; the submit
                // handler parses the same pattern to compute the age.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                dobView.setText(simpleDateFormat.format(pickedDate.getTime()));
                // Marks the date as complete so submit accepts it.
                isDobSelected = true;
            }
        }, pickedDate.get(Calendar.YEAR), pickedDate.get(Calendar.MONTH), pickedDate.get(Calendar.DAY_OF_MONTH), true).show();
    }





    /**
     * Fills the form from a fetched profile and locks what came filled: first name and birth date
     * are always disabled, while last name and pin code stay editable only when empty. It then
     * starts a DelayedProfileFetchTask, which calls requestAuthToken with the same health id two
     * seconds later.
     */
    @Override
    public void populateProfile(final ABDMUserProfileResponse response) {
        healthIdInput.setText(response.getHealthId());
        firstNameInput.setText(response.getFirstName());
        if (response.getLastName() != null) {
            lastNameInput.setText(response.getLastName());
        }
    	pinCodeInput.setText(response.getPincode());
        // Editable only when the profile had no pin code.
        pinCodeInput.setEnabled(pinCodeInput.getText().toString().trim().equals(""));
    	String mobileNo = response.getMobile();
        if (mobileNo != null && !mobileNo.equalsIgnoreCase("")) {
            // Strips a country prefix: +91-12345 loses +91- to give 12345, and +9112345 loses +91
            // in the second check to give 12345.
            if (mobileNo.contains("+91-")) {
                mobileNo = mobileNo.substring(mobileNo.indexOf("+91-") + 4);
            }
            if (mobileNo.contains("+91")) {
                mobileNo = mobileNo.substring(mobileNo.indexOf("+91") + 3);
            }
            // Stored application-wide; submitRegistration reads it back as MobileNo.
            DriefCaseApplication.setMobileNumber(mobileNo);
        }
    	firstNameInput.setEnabled(false);
        lastNameInput.setEnabled(lastNameInput.getText().toString().trim().equals(""));

        if (response.getDayOfBirth() != null && !response.getDayOfBirth().trim().equals("") && response.getMonthOfBirth() != null && !response.getMonthOfBirth().trim().equals("")
                && response.getYearOfBirth() != null && !response.getYearOfBirth().trim().equals("")) {

            int day = Integer.parseInt(response.getDayOfBirth());
            int month = Integer.parseInt(response.getMonthOfBirth());
            int year = Integer.parseInt(response.getYearOfBirth());
            isDobSelected = true;
            // Zero-pads day and month, so day 5, month 3, year 1990 gives 05-03-1990, which is
            // then reformatted from dd-MM-yyyy to dd-MMM-yyyy for display.
            String date = (day < 10 ? "0" + day : "" + day) + "-" + (month < 10 ? "0" + month : "" + month) + "-" + year;

            AppLogger.debug("HealthLockerRegisterActivity", "date=> " + date);
            try {
                // A reformat failure is only logged, which leaves the old text in place while
                // isDobSelected is already true.
                dobView.setText(DateUtils.reformatDate(date, "dd-MM-yyyy", "dd-MMM-yyyy"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            boolean isDateEmpty = response.getDayOfBirth() == null || response.getDayOfBirth().equals("");
            boolean isMonthEmpty = response.getMonthOfBirth() == null || response.getMonthOfBirth().equals("");

            // With no year the flag is set true, so submit's birth-date check then depends only on
            // whether the text is empty.
            if (response.getYearOfBirth() == null || response.getYearOfBirth().equals("")) {
                isDobSelected = true;
            }

            // Only a year is known, so it is shown alone. With isDobSelected false, submit asks
            // for a date and re-enables this view, and the picker then opens on that year.
            if (isDateEmpty && isMonthEmpty && !isDobSelected) {
                dobView.setText(response.getYearOfBirth());
            }

        }
        dobView.setEnabled(false);
    	String gender = response.getGender();
        // Maps the profile code to radio button, code and spinner label. U has no radio button,
        // and an unknown code leaves the earlier values in place.
        if (gender.equalsIgnoreCase("M")) {
            genderCode = "M";
            genderLabel = "Male";
            genderRadioGroup.check(R.id.radioMale);
        } else if (gender.equalsIgnoreCase("F")) {
            genderCode = "F";
            genderLabel = "Female";
            genderRadioGroup.check(R.id.radioFemale);
        } else if (gender.equalsIgnoreCase("U")) {
            genderLabel = "UnDisclosed";
            genderCode = "U";
        } else if (gender.equalsIgnoreCase("O")) {
            genderCode = "O";
            genderLabel = "Other";
            genderRadioGroup.check(R.id.radioOthers);
        }

        // Shows genderLabel in the disabled spinner, whose selected item is later sent to
        // CleverTap.
        selectGenderInSpinner();
        // The two-second wait runs off the UI thread, and the token request is posted back to it.
        new Thread(new DelayedProfileFetchTask(this, response)).start();
    }

    /**
     * Gets a fresh token through TokenRefresher. When that calls back, only the token is passed
     * on, and the presenter is asked for the details of this health id.
     */
    public void requestAuthToken(final String finalHealthId) {
        TokenRefresher tokenRefresher = new TokenRefresher(this, new AuthTokenCallback() {
            @Override
            public void setAuthenticationToken(String token, int errorCode, String errorMessage) {
                presenter.fetchHealthIdDetails(finalHealthId, token);
            }
        });
        tokenRefresher.refresh();
    }

    /**
     * Links the address currently in the input to the new user id with the token held in otpToken.
     */
    public void linkAbhaToUser(String userId) {
        String healthId = healthIdInput.getText().toString().trim();
        presenter.linkHealthId(userId, healthId, otpToken);
    }

    /**
     * Uses spinnerDialog, so initSpinnerDialog must have run. Without network it only shows an
     * alert and leaves isRegistering unchanged. With network it sets the flag so
     * onRegisterResponse will accept the reply.
     */
    public void submitRegistration() {
        if (NetworkUtils.isNetworkAvailable()) {
            isRegistering = true;
            RegisterUserRequestModel requestModel = new RegisterUserRequestModel();
            // Overwritten below with the displayed dd-MMM-yyyy text.
            requestModel.BirthDate = "";
            requestModel.FirstName = firstNameInput.getText().toString().trim();
            requestModel.LastName = lastNameInput.getText().toString().trim();
            requestModel.Email = "";
            requestModel.Password = "";
            requestModel.CityId = "";
            requestModel.MobileNo = DriefCaseApplication.getMobileNumber();

            requestModel.BirthDate = dobView.getText().toString().trim();
            requestModel.Gender = genderCode;
            // A non-empty sign-up type from the application is sent with a partner short code;
            // otherwise the type becomes hl and no partner code is set.
            if (!DriefCaseApplication.getCtSignUpType().equalsIgnoreCase("")) {
                requestModel.CTSignUpType = DriefCaseApplication.getCtSignUpType();
                requestModel.PartnerShortCode = DriefCaseApplication.getCurrentLocation();
            } else {
                requestModel.CTSignUpType = "hl";
            }
            requestModel.DeviceId = getAndroidId();
            requestModel.DeviceToken = DriefCaseApplication.getDeviceToken();
            requestModel.DeviceType = "A";
            requestModel.Pincode = pinCodeInput.getText().toString().trim();
            requestModel.ReferralCode = "";
            requestModel.IsPasswordOptional = true;
            requestModel.IsWhatsAppOptIn = whatsAppOptIn;
            requestModel.IsEmailOptional = true;
            requestModel.IsValidateMobileNumber = true;
            requestModel.HealthId = healthIdInput.getText().toString().trim();
            requestModel.HipName = "";

            // HipId and CounterId are sent only as a pair; if either stored value is empty,
            // neither is set.
            if (!DriefCaseApplication.getShareHipId().equalsIgnoreCase("")
                    && !DriefCaseApplication.getShareCounterId().equalsIgnoreCase(""))
            {
                requestModel.HipId = DriefCaseApplication.getShareHipId();
                requestModel.CounterId = DriefCaseApplication.getShareCounterId();
            }

            // Saved before the call, so it holds the address even if registration then fails.
            DriefCaseApplication.setAbhaHealthId(requestModel.HealthId);

            // Stays up until onRegisterResponse dismisses it.
            spinnerDialog.show();
            AppLogger.debug("HL Register Request", ValueRegistry.getInstance().toJson(requestModel));
            new ApiCaller(this).execute(this, ApiClient.getService().registerUser(requestModel));
        } else {
            AlertHelper.getInstance().showAlert(this, getResources().getString(R.string.alert_network_error));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Selects the spinner entry that matches genderLabel
    public void selectGenderInSpinner() {
        // Matches case-insensitively and stops at the first hit; with no match the spinner keeps
        // its current selection.
        for (int i = 0; i < genderOptions.length; i++) {
            if (genderOptions[i].equalsIgnoreCase(genderLabel)) {
                genderSpinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onNothing() {
    }

    /**
     * Reveals the submit button and records the lowercased address so the submit check accepts it,
     * then obtains an OTP token for that address.
     */
    @Override
    public void onHealthIdVerified(String healthId, String healthIdToken) {
        submitButton.setVisibility(View.VISIBLE);
        AppLogger.debug("HealthLockerRegisterActivity", "etHealthId.getText(): " + healthIdInput.getText().toString().trim());
        searchedHealthIds.add(healthIdInput.getText().toString().trim().toLowerCase());
        verifyAbhaAddress();
    }

    /**
     * Posts the profile update with the given token and shows the shared loader until a reply or
     * failure. An unsuccessful or empty reply shows the network alert. If msg is Profile updated
     * successfully and dfcEmail is neither empty nor the text null, that email is saved. Bad JSON
     * is only logged.
     */
    private void updateUserProfile(String token, final UpdateProfileRequestModel requestModel) {
        LoaderManager.getInstance().show();
        CmApiFactory.getClient("https://cm.api.example/").getService("").updateUserProfile(token, AppUtils.buildLogStreamName(), requestModel).enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                LoaderManager.getInstance().hide();
                AppLogger.debug("AbhaAddressListActivity", "updateUserProfile Resp Code: " + response.code());
                AppLogger.debug("AbhaAddressListActivity", "updateUserProfile Resp: " + response.body());
                if (!response.isSuccessful() || response.body() == null) {
                    AlertHelper alertHelper = AlertHelper.getInstance();
                    AppCompatActivity activity = HealthLockerRegisterActivity.this;
                    alertHelper.showAlert(activity, activity.getResources().getString(R.string.alert_network_error));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.has("msg") && jsonObject.getString("msg").equalsIgnoreCase("Profile updated successfully") && jsonObject.has("dfcEmail") && !jsonObject.getString("dfcEmail").equalsIgnoreCase("") && !jsonObject.getString("dfcEmail").equalsIgnoreCase("null")) {
                        DriefCaseApplication.savePrefPair(AppConstants.dfcMailIdKey, jsonObject.getString("dfcEmail"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // A transport failure only hides the loader and shows no alert.
                LoaderManager.getInstance().hide();
            }
        });
    }



    /**
     * Requests an OTP token for the entered ABHA address, or refreshes it when the stored one is no longer valid.
     */
    public void verifyAbhaAddress() {
        // If this address has no pending-request entry, a dialog collects the token. If it has
        // one, the entry's access-token time is parsed as dd-MM-yyyy HH:mm, and a new token is
        // fetched only when DateUtils.isWithinTwentyEightMinutes returns false; otherwise otpToken
        // is left as is.
        String healthId = healthIdInput.getText().toString().trim();
        try {
            if (DriefCaseApplication.getPendingRequestMap().get(healthId) == null) {
                new AuthenticationDialog(this, "", healthId, new AuthenticationCallback()
                {

                    @Override
                    public void onTokenReceived(String token)
                    {
                        otpToken = token;
                    }

                    @Override
                    public void onTokenFailed(String message)
                    {
                    }
                }).show();
            } else {

                // The entry must be a CheckUserLoginStatusResponse. A different type or an
                // unparsable time lands in the catch below, and no token is requested.
                Date accTokengetDtm = DateUtils.parseDate(((CheckUserLoginStatusResponse)
                        DriefCaseApplication.getPendingRequestMap().get(healthId)).getAccessTokenDtm(), "dd-MM-yyyy HH:mm");

                if (!DateUtils.isWithinTwentyEightMinutes(accTokengetDtm)) {

                    new OtpTokenFetcher(this, new OtpTokenCallback() {
                        @Override
                        public void onTokenReceived(String token) {
                            otpToken = token;
                        }
                    }).fetch(healthId, otpToken);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only records analytics events; the form is unchanged.
     */
    @Override
    public void onAbhaExistsFailed() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("signup_by_abha_exists_fail", bundle);
        clevertapInstance.pushEvent("SignUp By ABHA Exists Fail");

    }


    /**
     * Replaces this screen with Login; finish removes it from the back stack.
     */
    @Override
    public void goToLogin() {
        startActivity(new Intent(this, Login.class));
        finish();
    }

    /**
     * Both buttons open LoginWithAbha and close this screen, so the user cannot return to the form
     * from the dialog.
     */
    @Override
    public void showUnder18Dialog()
    {
        MessageDialog messageDialog=new MessageDialog(this,getString(R.string.User_must_be_18_years_or_above), new DialogActionListener()
        {
            @Override
            public void onPositive()
            {
                startActivity(new Intent(HealthLockerRegisterActivity.this, LoginWithAbha.class));
                finish();
            }

            @Override
            public void onNegative()
            {
                startActivity(new Intent(HealthLockerRegisterActivity.this, LoginWithAbha.class));
                finish();
            }
        });
        messageDialog.show();
    }

    /**
     * Looks up state and district codes for a pin code with the given token. The loader is hidden
     * on response, failure or an enqueue exception. Codes are stored only when the call succeeds
     * and the parsed body reports no error, so a failed lookup keeps the earlier values.
     */
    public void fetchStateAndDistrictCode(String authToken, String pinCode) {
        try {
            if (NetworkUtils.isNetworkAvailable()) {
                LoaderManager.getInstance().show();
                GetStateDistrctCodeRequest request = new GetStateDistrctCodeRequest();
                request.setPinCode(pinCode);
                AppLogger.debug("HealthLockerRegisterActivity", "getStateDistrictCode Req: " + new Gson().toJson(request));
                Call<String> call = CmApiFactory.getClient("").getService("").getStateDistrict("https://cm.api.example/get/stateDistrict/byPincode", authToken, request);

                try {
                    call.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                LoaderManager.getInstance().hide();
                                AppLogger.debug("HealthLockerRegisterActivity", "getStateDistrictCode Resp: response.body(): " + response.body());
                                AppLogger.debug("HealthLockerRegisterActivity", "getStateDistrictCode Resp: response.code(): " + response.code());
                                if (response.isSuccessful()) {
                                    GetStateDistrctCodeResponse getStateDistrctCodeResponse = new Gson().fromJson(response.body(), GetStateDistrctCodeResponse.class);
                                    if (!getStateDistrctCodeResponse.isError()) {
                                        stateCode = getStateDistrctCodeResponse.getStateCode();
                                        districtCode = getStateDistrctCodeResponse.getDistrctCode();
                                        AppLogger.debug("HealthLockerRegisterActivity", "getStateDistrictCode Resp: StateCode: " + stateCode + " | DistrictCode: " + districtCode);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable throwable) {
                                LoaderManager.getInstance().hide();
                            }
                        }
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                    LoaderManager.getInstance().hide();
                }
            } else {
                AlertHelper.getInstance().showAlert(this, getResources().getString(R.string.alert_network_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Views and the progress dialog are set up before the intent branches fill them, and most
     * listeners are attached afterwards. Because of that order, the radio checks made while
     * prefilling do not pass through the radio listener, and the prefilled address text does not
     * reach the address watcher.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this);
        setContentView(R.layout.hl_register_activity);
        AppConstants.applyFontRecursively(findViewById(R.id.parent));
        DriefCaseApplication.setHostContext(HealthLockerRegisterActivity.this);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        clevertapInstance = CleverTapAPI.getDefaultInstance(getApplicationContext());

        try {
            if (getActionBar() != null) {
                final ActionBar actionBar = getActionBar();
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setTitle("");
                actionBar.setIcon(null);
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created before the intent branches, whose OTP callback calls into it.
        presenter = new HealthLockerPresenterImpl(this, this);

        healthIdInput = findViewById(R.id.etHealthId);
        // Built here so the progress dialog exists before submitRegistration shows it.
        initSpinnerDialog();

        firstNameInput = findViewById(R.id.etFirstName);
        lastNameInput = findViewById(R.id.etLastName);
        pinCodeInput = findViewById(R.id.etPinCode);
        dobView = findViewById(R.id.tvDOB);
        submitButton = findViewById(R.id.btnSubmit);
        // Hidden until onHealthIdVerified shows it.
        submitButton.setVisibility(View.GONE);
        genderRadioGroup = findViewById(R.id.genderRadioGroup);
        whatsAppOptInBox = findViewById(R.id.whatsAppOptIn);
        TextView termsLink = findViewById(R.id.tvTC);
        genderSpinner = findViewById(R.id.genderSpinner);

        // Gender changes come through the radio group; the spinner only mirrors genderLabel.
        genderSpinner.setEnabled(false);

        ((ImageView) this.findViewById(R.id.backBtn)).setOnClickListener(v -> onBackClicked(v));

        // Looks up state and district codes once a 6 digit pin code is entered
        pinCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            private void requestStateDistrict(int pin, String token, int errorCode, String errorMessage)
            {
                fetchStateAndDistrictCode(token, String.valueOf(pin));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Exactly six characters start a lookup: the loader is hidden, a token is
                // refreshed, and its callback calls fetchStateAndDistrictCode with the pin.
                if (pinCodeInput.getText().toString().trim().length() == 6) {
                    LoaderManager.getInstance().hide();
                    int pin = Integer.parseInt(pinCodeInput.getText().toString().trim());
                    TokenRefresher tokenRefresher = new TokenRefresher(HealthLockerRegisterActivity.this, (token, errorCode, errorMessage) -> {
                                requestStateDistrict(pin, token, errorCode, errorMessage);
                            }
                    );
                    tokenRefresher.refresh();
                } else if (pinCodeInput.getText().toString().trim().length() > 6) {
                    pinCodeInput.setText(pinCodeInput.getText().toString().substring(0, 6));
                    AlertHelper.getInstance().showAlert(HealthLockerRegisterActivity.this, getString(R.string.Please_enter_valid_6_digit_pin_code));
                }
            }
        });


        // Applies the app's medium typeface to both the closed spinner and its drop-down rows.
        ArrayAdapter adapterGender = new ArrayAdapter(this, android.R.layout.simple_spinner_item, genderOptions) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getDropDownView(position, convertView, parent);
                v.setTypeface(DriefCaseApplication.getMediumTypeface());
                return v;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(DriefCaseApplication.getMediumTypeface());
                return v;
            }
        };
        genderSpinner.setAdapter(adapterGender);

        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps genderLabel equal to the selected entry, including selections made by
                // selectGenderInSpinner.
                genderLabel = genderOptions[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Handles a launch for an address with no account. The address gets @abdm appended when it
        // has no @, so abc becomes abc@abdm. It is recorded as searched and locked, and an OTP
        // prompt opens whose entry goes to the presenter together with otpToken.
        if (getIntent().getBooleanExtra("isUserNotFound", false)) {
            String healthId = "";
            if (getIntent().getStringExtra("healthId").trim().contains("@")) {
                healthId = getIntent().getStringExtra("healthId").trim();
            } else {
                healthId = getIntent().getStringExtra("healthId").trim() + "@abdm";
            }
            final String message = "Abha Address: " + healthId + " is not found in MediBox Account.\nYou must register with MediBox";
            Bundle bundle = new Bundle();
            firebaseAnalytics.logEvent("signup_by_abha_exists", bundle);
            clevertapInstance.pushEvent("SignUp By ABHA Exists");
            // A token supplied by the launcher replaces the empty default so verifyOtp receives
            // it.
            if (getIntent().hasExtra("otpToken")) {
                otpToken = getIntent().getStringExtra("otpToken").trim();
            }
            healthIdInput.setEnabled(false);
            searchedHealthIds.add(healthId);
            OtpRequester otpRequester = new OtpRequester(this, new OtpEntryCallback() {
                @Override
                public void onOtpEntered(String returnedOTP) {
                    presenter.verifyOtp(otpToken, returnedOTP, message);
                }
            });
            otpRequester.show();
        } else if (getIntent().getStringExtra("healthId") != null && !getIntent().getStringExtra("healthId").trim().equals("")) {
            String dob = "";
            healthIdInput.setText(getIntent().getStringExtra("healthId").trim());
            firstNameInput.setText(getIntent().getStringExtra("firstName"));
            lastNameInput.setText(getIntent().getStringExtra("lastName"));

            searchedHealthIds.add(getIntent().getStringExtra("healthId").trim());

            if (getIntent().getStringExtra("dob") != null) {
                dob = getIntent().getStringExtra("dob");
            }

            // Tries dd-MM-yyyy first, then a bare yyyy, and finally shows the raw text.
            // isDobSelected is not set here, so submit still asks for a date.
            if (!dob.trim().equals("")) {
                try {
                    dobView.setText(DateUtils.reformatDate(dob, "dd-MM-yyyy", "dd-MMM-yyyy"));
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        dobView.setText(DateUtils.reformatDate(dob, "yyyy", "dd-MMM-yyyy"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        dobView.setText(dob);
                    }
                }
            }
            // The address supplied at launch cannot be edited.
            healthIdInput.setEnabled(false);

            // Defaults to M when the extra is absent; the codes map the same way as in
            // populateProfile.
            String gender = "M";
            if (getIntent().getStringExtra("gender") != null) {
                gender = getIntent().getStringExtra("gender");
            }
            AppLogger.debug("HealthLockerRegisterActivity", "gender==1==> " + gender);

            if (gender.equalsIgnoreCase("M")) {
                genderCode = "M";
                genderLabel = "Male";
                genderRadioGroup.check(R.id.radioMale);
            } else if (gender.equalsIgnoreCase("F")) {
                genderCode = "F";
                genderLabel = "Female";
                genderRadioGroup.check(R.id.radioFemale);
            } else if (gender.equalsIgnoreCase("U")) {
                genderLabel = "UnDisclosed";
                genderCode = "U";
            } else if (gender.equalsIgnoreCase("O")) {
                genderLabel = "Other";
                genderCode = "O";
                genderRadioGroup.check(R.id.radioOthers);
            }

            AppLogger.debug("HealthLockerRegisterActivity", "sGender: " + genderCode);
            selectGenderInSpinner();
        }

        // Opens the terms and conditions screen without its accept button
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HealthLockerRegisterActivity.this, TermsAndCondition.class);
                intent.putExtra("isHideButton", true);
                startActivity(intent);
            }
        });

        genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only three buttons map to codes, so U is never set from here.
                switch (checkedId)
                {
                    case R.id.radioMale:
                        genderCode = "M";
                        break;
                    case R.id.radioFemale:
                        genderCode = "F";
                        break;
                    case R.id.radioOthers:
                        genderCode = "O";
                        break;
                }
            }
        });

        // The picker opens only while the view is enabled: populateProfile disables it and a
        // failed birth-date check re-enables it.
        dobView.setOnClickListener(v -> {
            showDatePicker(v);
        });

        healthIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the address clears the verified flag; submit then derives it again
                // from searchedHealthIds.
                isHealthIdVerified = false;
            }
        });

        // Validates the form and submits the registration
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.debug("HealthLockerRegisterActivity", "searchHealthIdList: " + searchedHealthIds);
                AppLogger.debug("HealthLockerRegisterActivity", "searchHealthIdList.size(): " + searchedHealthIds.size());
                // The address counts as verified only if its trimmed, lowercased form was recorded
                // earlier.
                if (!searchedHealthIds.contains(healthIdInput.getText().toString().trim().toLowerCase())) {
                    isHealthIdVerified = false;
                } else {
                    isHealthIdVerified = true;
                }
                // Checks run in order and stop at the first failure, each with its own alert:
                // address, empty first name, first-name characters, last-name characters, birth
                // date, gender, and finally age.
                if (!isHealthIdVerified) {
                    AlertHelper alertHelper = AlertHelper.getInstance();
                    AppCompatActivity activity = HealthLockerRegisterActivity.this;
                    alertHelper.showAlert(activity, activity.getResources().getString(R.string.Please_enter_valid_ABHA_Address));
                } else if (firstNameInput.getText().toString().trim().equals("")) {
                    AlertHelper alertHelper = AlertHelper.getInstance();
                    AppCompatActivity activity = HealthLockerRegisterActivity.this;
                    alertHelper.showAlert(activity, activity.getResources().getString(R.string.Please_enter_First_Name));
                }
                else if (isInvalidFirstName(firstNameInput.getText().toString().trim())){
                    AlertHelper alertHelper = AlertHelper.getInstance();
                    AppCompatActivity activity = HealthLockerRegisterActivity.this;
                    alertHelper.showAlert(activity, activity.getResources().getString(R.string.Please_enter_valid_first_name));
                }
                else if (isInvalidLastName(lastNameInput.getText().toString().trim())){
                    AlertHelper alertHelper = AlertHelper.getInstance();
                    AppCompatActivity activity = HealthLockerRegisterActivity.this;
                    alertHelper.showAlert(activity, activity.getResources().getString(R.string.Please_enter_valid_last_name));
                }
                else if (dobView.getText().toString().trim().equals("") || !isDobSelected) {
                    dobView.setEnabled(true);
                    AlertHelper alertHelper = AlertHelper.getInstance();
                    AppCompatActivity activity = HealthLockerRegisterActivity.this;
                    alertHelper.showAlert(activity, activity.getResources().getString(R.string.Please_select_Birth_Date));
                } else if (genderCode.trim().equals("")) {
                    AlertHelper alertHelper = AlertHelper.getInstance();
                    AppCompatActivity activity = HealthLockerRegisterActivity.this;
                    alertHelper.showAlert(activity, activity.getResources().getString(R.string.Please_select_Gender));
                } else {

                    // Parses the dd-MMM-yyyy text the picker writes. If parsing throws, fields not
                    // yet assigned keep their previous values, with age starting at 0.
                    if (!dobView.getText().toString().trim().equals("")) {
                        try {
                            dateOfBirth = DateUtils.parseDate(dobView.getText().toString().trim(), "dd-MMM-yyyy");
                            age = AppUtils.calculateAge(DateUtils.parseDate(dobView.getText().toString().trim(), "dd-MMM-yyyy"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Example: a date 17 years back gives age 17, so an alert is shown and
                        // submitRegistration is not called.
                        if(age < 18){
                            AlertHelper.getInstance().showAlert(HealthLockerRegisterActivity.this,getResources().getString(R.string.User_must_be_18_years_or_above));
                            return;
                        }
                    }

                    // Follows the box state at each submit attempt.
                    whatsAppOptIn = whatsAppOptInBox.isChecked();
                    submitRegistration();
                }
            }
        });
    }


    /**
     * Only logs; extras in the new intent are not applied to the form.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogger.debug("HealthLockerRegisterActivity", "<======= onNewIntent ========>");
    }

    /**
     * Acts only for a pending submit and clears the flag first, so a repeated callback is ignored.
     * If there is no network at that moment, the flag is still cleared, but the dialog is not
     * dismissed and nothing else runs.
     */
    @Override
    public void onRegisterResponse(String successResponse) {
        if (isRegistering) {
            isRegistering = false;
            if (NetworkUtils.isNetworkAvailable()) {
                spinnerDialog.dismiss();
                try {
                    // Any exception from parsing through the analytics calls is caught below and
                    // only logged.
                    RegisterUserResponseModel responseModel = new Gson().fromJson(successResponse, RegisterUserResponseModel.class);
                    AppLogger.debug("HealthLockerRegisterActivity", "HL Register Response" + ValueRegistry.getInstance().toJson(responseModel));
                    /**
                     * Check response model has error then alert dialog box with proper message
                     * Otherwise proper handling when successful response
                     */
                    if (responseModel.isError()) {
                        // An error reply shows the server message and leaves the form as it was
                        // for another submit.
                        AlertHelper.getInstance().showAlert(this, responseModel.getMessage());
                    } else {
                        // Set first because the update model and the analytics read it back
                        // through getAppUserId.
                        DriefCaseApplication.setUserId(responseModel.Result.UserId);
                        UpdateProfileRequestModel updateUserProfile =  new UpdateProfileRequestModel();
                        updateUserProfile.setUserId(DriefCaseApplication.getAppUserId());
                        updateUserProfile.setHealthIdCreated(false);
                        updateUserProfile.setHealthIdCreatedVia("Android");
                        // The profile update runs only when TokenRefresher calls back and is not
                        // awaited before the session is saved.
                        TokenRefresher tokenRefresher = new TokenRefresher(this, (token, errorCode, errorMessage) -> {
                            updateProfileAfterAuth(updateUserProfile, token, errorCode, errorMessage);
                        });
                        tokenRefresher.refresh();

                        // Runs before saveUserSession starts the navigation screen and finishes
                        // this one. finish does not end this method, so the analytics below still
                        // run.
                        linkAbhaToUser(responseModel.Result.UserId);
                        saveUserSession(responseModel.getMessage(), responseModel.Result.UserId, responseModel.Result.DFCEmail);
                        String email = DriefCaseApplication.getLoginEmail();
                        // Name and email are read back from what saveUserSession has just stored.
                        String name = DriefCaseApplication.getFirstName() + " " + DriefCaseApplication.getLastName();
                        String userId = DriefCaseApplication.getAppUserId();
                        firebaseAnalytics.setUserId(DriefCaseApplication.getAppUserId());


                        Bundle bundle = new Bundle();
                        bundle.putString("method", "Email");
                        bundle.putString("email", email);
                        bundle.putString("name", name);
                        bundle.putString("user_id", userId);
                        firebaseAnalytics.logEvent("sign_up", bundle);

                        CleverTapAPI clevertap = CleverTapAPI.getDefaultInstance(getApplicationContext());
                        HashMap<String, Object> clevertapEvent = new HashMap<String, Object>();
                        clevertapEvent.put("email", email);
                        clevertapEvent.put("name", name);
                        clevertapEvent.put("user_id", userId);
                        clevertap.pushEvent("Sign Up", clevertapEvent);

                        HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
                        // dateOfBirth is the value parsed at submit.
                        profileUpdate.put("DOB", dateOfBirth);
                        profileUpdate.put("Phone", DriefCaseApplication.getMobileNumber());
                        // Sends the spinner's label, such as Male, rather than the one-letter
                        // code.
                        profileUpdate.put("Gender", genderSpinner.getSelectedItem().toString());
                        profileUpdate.put("Pin Code", pinCodeInput.getText().toString().trim());
                        clevertap.pushProfile(profileUpdate);

                        Bundle bundleSignUpByAbhaExists = new Bundle();
                        firebaseAnalytics.logEvent("lv2_loginabha_dfc_account_created", bundleSignUpByAbhaExists);
                        clevertapInstance.pushEvent("LV2 Proceed With ABHA DFC Account Created");
                        HashMap<String, Object> eventValue = new HashMap<String, Object>();
                        AppsFlyerLib.getInstance().logEvent(this,"LV2 Complete Registration", eventValue);

                        try
                        {
                            // A failure here is caught and logged so it does not reach the outer
                            // handler.
                            AppEventsLogger.newLogger(this).logEvent("fb_mobile_complete_registration");
                        }
                        catch (Exception e)
                        {
                            AppLogger.debug(this.getClass().getSimpleName(), "FB AppEventsLogger: EVENT_NAME_COMPLETED_REGISTRATION"
                                    + " error:" + e.getMessage());
                        }

                    }
                } catch (Exception e) {
                    AppLogger.error("HealthLockerRegisterActivity", e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Token callback for this activity. It does nothing unless isAuthPending is set, and it clears
     * the flag before searching, so a second callback does nothing.
     */
    @Override
    public void setAuthenticationToken(String authToken, int errorCode, String errorMessage) {
        if (isAuthPending) {
            isAuthPending = false;
            presenter.searchHealthId(healthIdInput.getText().toString().trim());
        }
    }

    /**
     * Untitled dialog with a transparent background and the custom spinner layout. It is
     * cancelable, so the back key can dismiss it while a request is still running.
     */
    public void initSpinnerDialog() {
        spinnerDialog = new Dialog(this);
        spinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinnerDialog.setContentView(R.layout.custom_spinnerdialog);
        spinnerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        spinnerDialog.setCancelable(true);
    }

    /**
     * Stores the entered names, user id and email and sets the logged-in flag. It then opens the
     * main navigation screen and finishes this one.
     */
    public void saveUserSession(String strMessage, String strUserId, String strEmail) {
        DriefCaseApplication.setFirstName(firstNameInput.getText().toString().trim());
        DriefCaseApplication.setLastName(lastNameInput.getText().toString().trim());
        DriefCaseApplication.setUserId(strUserId);
        DriefCaseApplication.savePrefPair(AppConstants.dfcMailIdKey, strEmail);

        // Runs after setUserId above, so the key is built from the new user's id; the stored value
        // is emptied.
        DriefCaseApplication.writePrefString(DriefCaseApplication.getAppUserId() + AppConstants.memberDetailsDtmKey, "");

        try {
            // A failure to write the session flag is only logged, and navigation still happens.
            DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        startActivity(new Intent(this, AppNavigationActivity.class));
        finish();
    }

    /**
     * Adapter from TokenRefresher's callback to updateUserProfile; the error code and message are
     * dropped.
     */
    private void updateProfileAfterAuth(UpdateProfileRequestModel requestModel, String authToken, int errorCode, String errorMessage)
    {
        updateUserProfile(authToken, requestModel);
    }

}

/*
 * Shows a bundled terms-and-conditions page and, once the user ticks the agreement box and presses
 * next, sends the sign-up details passed in by the previous screen to the registration service.
 * onCreate builds a non-cancelable progress dialog and a CleverTap instance, then initViews reads
 * the intent extras and wires the buttons; onResume starts FCM registration when a network is
 * available. The next button disables itself and calls registerUser, and ApiCaller reports back
 * through the LoginListener callbacks. Failure paths dismiss the spinner and re-enable next, while
 * success records analytics, stores the user in application-wide state and shows a dialog whose
 * confirm opens Verification.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.fcm.FCMRegistrationIntentService;
import apps.driefcase.com.requestmodels.RegisterUserRequestModel;
import apps.driefcase.com.responsemodels.RegisterUserResponseModel;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.CleverTapInstanceConfig;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import unnamed.ApiCaller;
import unnamed.ApiClient;
import unnamed.AlertHelper;
import unnamed.AppLogger;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DateUtils;
import unnamed.CleverTapListener;
import unnamed.DialogActionListener;
import com.google.gson.Gson;
import unnamed.LoginListener;
import unnamed.MessageDialog;
import unnamed.NetworkUtils;

public class TermsAndCondition extends AppBaseAppCompatActivity implements OnClickListener, LoginListener, CleverTapListener {

    private Button nextButton;

    /**
     * Mirrors the agreement checkbox through itemClicked; onClick ignores the next button while it
     * is false, and it starts false so nothing happens before the box is ticked.
     */
    private boolean termsAccepted = false;
    private WebView webView;
    private MessageDialog messageDialog;
    private BroadcastReceiver gcmReceiver;
    /**
     * Starts as the "UserId" extra, is replaced by the server's UserId after a successful
     * registration, and is then passed to Verification.
     */
    private String userId = "";
    private String firstName;
    private String lastName;
    private String email;
    private String password;
    private String cityId;
    private String dob;
    private String mobileNo;
    /**
     * Spinner shown by registerUser and dismissed on every callback path, so a request must not
     * start before onCreate has built it.
     */
    private Dialog progressDialog;
    /**
     * When true, the gender sent is M or F depending on genderFlag; when false, "NA" is sent.
     */
    private boolean genderNotApplicable;
    private boolean genderFlag;
    private String signUpType;

    /**
     * Created in onCreate and stays null if that setup throws before instanceWithConfig returns.
     */
    private CleverTapAPI cleverTap = null;
    private String pinCode;
    private String referralCode;

    /*******
     * This method initializes all the views
     ********/

    private void initViews() {

        //get all value for Registration
        userId = getIntent().getStringExtra("UserId");
        // Reads the fields collected by the sign-up screen; a missing string extra leaves its
        // field null, and missing boolean extras default to false.
        firstName = getIntent().getStringExtra("FNAME");
        lastName = getIntent().getStringExtra("LNAME");
        email = getIntent().getStringExtra("EMAIL");
        password = getIntent().getStringExtra("PASSWORD");
        cityId = getIntent().getStringExtra("CITYID");
        dob = getIntent().getStringExtra("DOB");
        mobileNo = getIntent().getStringExtra("MOBILENO");
        genderNotApplicable = getIntent().getBooleanExtra("GENDERNA", false);
        genderFlag = getIntent().getBooleanExtra("GENDERFLAG", false);
        signUpType = getIntent().getStringExtra("CTSignUpType");
        pinCode = getIntent().getStringExtra("PINCODE");
        referralCode = getIntent().getStringExtra("refarral_code");

        // Applies the app font to every view under the parent layout.
        ViewGroup topLayout = findViewById(R.id.parent);
        AppConstants.applyFontRecursively(topLayout);

        // Failures here are only logged, so the screen still opens; next starts grey to match the
        // unticked checkbox, and itemClicked switches it to blue.
        try {
            // Loading Url for Term and Condition
            nextButton = findViewById(R.id.next);
            nextButton.setBackgroundColor(AppConstants.getColorCompat(this, R.color.theme_grey));
            nextButton.setOnClickListener(this);

            webView = findViewById(R.id.webview);
            // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            // The page loads from the app's assets folder, so no network is needed to read the
            // terms.
            webView.loadUrl("file:///android_asset/" + "termsAndCondition.html");
        } catch (Exception e) {
            AppLogger.log("Exception", "Exception: " + e.getMessage());
        }

        Button backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        ImageButton backImageButton = findViewById(R.id.back1);

        // Finishes without calling setResult, so the caller gets the last result set here, or
        // RESULT_CANCELED if none was set.
        backImageButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // With "isHideButton" the screen is read-only: hiding the checkbox and next leaves no way
        // to start registration.
        if (getIntent().getBooleanExtra("isHideButton", false)) {
            ((CheckBox) findViewById(R.id.chkagree)).setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes what onClick and registerUser set up: the spinner is dismissed and next is re-enabled
     * so the user can retry.
     */
    @Override
    public void onNetworkUnavailable() {
        progressDialog.dismiss();
        nextButton.setEnabled(true);
    }

    /**
     * Same recovery as a missing network; the failure reason is not shown to the user.
     */
    @Override
    public void onRequestFailed(String failureReason) {
        progressDialog.dismiss();
        nextButton.setEnabled(true);
    }

    /**
     * Returns the year difference between birthDate and now, minus one when the birthday test
     * holds. Because && binds tighter than ||, the test is day > 3, or a later birth month, or the
     * same month with a later date. Example: born 20 Jun 2000, today 10 Jun 2024 gives yearDiff 24
     * and day 172 - 162 = 10 > 3, so the result is 23. Born 12 Jun 2000 gives day 2, but the month
     * is the same and 12 > 10, so the result is also 23.
     */
    public static int calculateAge(Date birthDate) {

        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        int day = 0, yearDiff = 0;
        dob.setTime(birthDate);
        // A future date throws; in onRegisterResponse the inner catch absorbs this and leaves age
        // at 0.
        if (dob.after(today)) {
            throw new IllegalArgumentException("Can't be born in the future");
        }
        yearDiff = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        // Positive when the birth date's day of the year falls later than today's.
        day = dob.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);

        // Birthday not reached yet this year
        if ((day > 3)
                || (dob.get(Calendar.MONTH) > today.get(Calendar.MONTH))
                || (dob.get(Calendar.MONTH) + 1 == today.get(Calendar.MONTH) + 1)
                && (dob.get(Calendar.DATE) > today.get(Calendar.DATE))) {
            yearDiff--;
        }

        return yearDiff;
    }

    /**
     * This method returns the Android ID of the device.
     *
     * @return : Android ID of the device in String format.
     */
    private String getAndroidDeviceId() {
        // Reads the ANDROID_ID secure setting, which is sent as the request's DeviceId.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * This method call service for Register User.
     */
    private void registerUser() {
        // Shown before the request is built and dismissed by whichever result callback arrives;
        // because it is non-cancelable, it stays on screen until then.
        progressDialog.show();

        RegisterUserRequestModel requestModel = new RegisterUserRequestModel();
        requestModel.FirstName = firstName;
        requestModel.LastName = lastName;
        requestModel.Email = email;
        requestModel.Password = password;
        requestModel.MobileNo = mobileNo;
        requestModel.CityId = cityId;
        if (genderNotApplicable) {
            if (genderFlag) {
                requestModel.Gender = "M";
            } else {
                requestModel.Gender = "F";
            }
        } else {
            requestModel.Gender = "NA";
        }
        requestModel.Pincode = pinCode;
        requestModel.ReferralCode = referralCode;

        // dob arrives as dd-MMM-yyyy, e.g. 05-Mar-1990, and is sent as yyyy-MM-dd, 1990-03-05.
        String birthDate = AppConstants.reformatDate(dob,
                "dd-MMM-yyyy", "yyyy-MM-dd");

        requestModel.BirthDate = birthDate;
        requestModel.CTSignUpType = signUpType;
        requestModel.DeviceId = getAndroidDeviceId();
        // A missing push token is sent as an empty string instead of null.
        if (DriefCaseApplication.getDeviceToken() == null) {
            requestModel.DeviceToken = "";
        } else {
            requestModel.DeviceToken = DriefCaseApplication.getDeviceToken();
        }
        requestModel.DeviceType = "A";

        ApiCaller apiCaller = new ApiCaller(TermsAndCondition.this);
        // The outcome comes back to this activity's listener methods: onRegisterResponse for a
        // body, onNetworkUnavailable or onRequestFailed otherwise.
        apiCaller.execute(this, ApiClient.getService().registerUser(requestModel));
    }

    @Override
    public void onRegisterResponse(String response) {

        AppLogger.log("register Response", response);
        try {
            RegisterUserResponseModel responseModel = new RegisterUserResponseModel();
            // An empty or malformed body makes parsing or the isError call throw, which lands in
            // the outer catch and re-enables next.
            responseModel = new Gson().fromJson(response, RegisterUserResponseModel.class);

            // Check whether the server reported an error
            if (responseModel.isError()) {
                progressDialog.dismiss();
                nextButton.setEnabled(true);
                AlertHelper.getInstance().showAlert(this, responseModel.getMessage());
                showErrorDialog(this, responseModel.getMessage());
            } else {
                // A response without an error flag but with a null Result is treated as invalid
                // credentials by the else branch.
                if (responseModel.Result != null) {
                    // success.
                    Integer age = 0;
                    // On success next stays disabled; only the success dialog's confirm re-enables
                    // it, just before leaving.
                    progressDialog.dismiss();

                    // onConfirm reads userId when tapped, so it sees the server id assigned
                    // further down this branch.
                    showSuccessDialog(this, "Registered User Successfully");

                    // Analytics receive the number with a "+91" prefix, while the stored mobile
                    // number stays unprefixed.
                    String mobileNum = "+91" + mobileNo;
                    AppLogger.log("Phone No", mobileNum);
                    // The default locale is US here because onCreate set it, so month
                    // abbreviations such as Mar parse with this format.
                    DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String date = dob;
                    try {
                        //Converting the input String to Date
                        Date dateVal = sdf.parse(date);
                        String[] bd = AppUtils.formatDate(date).split("-");
                        age = calculateAge(dateVal);

                    } catch (Exception e) {
                        AppLogger.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                    }

                    // CleverTap HashMap
                    HashMap<String, String> ctLoginProfileInfo = new HashMap<>();
                    ctLoginProfileInfo.put("emailid", email);
                    HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
                    // profileUpdate identifies the user to CleverTap through onUserLogin, and
                    // props are logged separately as the "Sign Up" event.
                    profileUpdate.put("Location", "");
                    try {
                        profileUpdate.put("Phone", mobileNum);
                    } catch (NumberFormatException e) {
                        System.out.println("Could not parse ");
                    }
                    try {
                        profileUpdate.put("Pin Code", pinCode);
                    } catch (NumberFormatException e) {
                        System.out.println("Could not parse ");
                    }
                    if (genderNotApplicable) {
                        if (genderFlag) {
                            profileUpdate.put("Gender", "M");
                        } else {
                            profileUpdate.put("Gender", "F");
                        }
                    } else {
                        profileUpdate.put("Gender", "NA");
                    }

                    cleverTap.onUserLogin(profileUpdate);

                    HashMap<String, Object> props = new HashMap<>();
                    props.put("Phone", mobileNum);
                    props.put("Pin Code", pinCode);
                    if (genderNotApplicable) {
                        if (genderFlag) {
                            props.put("Gender", "M");
                        } else {
                            props.put("Gender", "F");
                        }
                    } else {
                        props.put("Gender", "NA");
                    }
                    cleverTap.pushEvent("Sign Up", props);

                    HashMap<String, Object> Prop = new HashMap<String, Object>();
                    Prop.put("Name", firstName + " " + lastName);
                    Prop.put("Identity", "");
                    Prop.put("Email", email);
                    Prop.put("Phone", mobileNum);
                    if (genderNotApplicable) {
                        Prop.put("Gender", "M");
                    } else {
                        if (genderFlag) {
                            Prop.put("Gender", "F");
                        } else {
                            Prop.put("Gender", "NA");
                        }
                    }
                    Prop.put("Employed", "");
                    Prop.put("Education", "Not Applicable");
                    Prop.put("Married", "N");
                    Prop.put("DOB", dob);
                    Prop.put("Age", age);

                    // Stores the new identity in application-wide state for later screens.
                    userId = responseModel.Result.UserId;
                    DriefCaseApplication.setUserId(userId);
                    DriefCaseApplication.setFirstName(firstName);
                    DriefCaseApplication.setLastName(lastName);
                    DriefCaseApplication.setCurrentUserId(responseModel.Result.UserId);
                    DriefCaseApplication.setLoginEmail(email);
                    DriefCaseApplication.setMobileNumber(mobileNo);
                    // The city preference key is the mobile number just stored plus CITY_ID_KEY,
                    // so each mobile number keeps its own city id.
                    String key = DriefCaseApplication.getMobileNumber()
                            + AppUtils.CITY_ID_KEY;
                    DriefCaseApplication
                            .putStringPref(key, cityId);

                } else {
                    progressDialog.dismiss();
                    nextButton.setEnabled(true);
                    AlertHelper.getInstance().showAlert(this, getString(R.string.Invalid_credential));
                }
            }
        } catch (Exception e) {
            // Any exception while handling the response, including the analytics calls, re-enables
            // next so the user can try again.
            progressDialog.dismiss();
            nextButton.setEnabled(true);
            AppLogger.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
        }

    }

    /**
     * This method perform the action for terms and condition checkbox
     */
    public void itemClicked(View v) {
        //code to check if this checkbox is checked!
        CheckBox checkBox = (CheckBox) v;
        // Casts v to CheckBox, so this handler must only be bound to the agreement checkbox; the
        // colours match the grey default set in initViews.
        if (checkBox.isChecked()) {
            termsAccepted = true;
            nextButton.setBackgroundColor(AppConstants.getColorCompat(this, R.color.theme_blue));
        } else {
            termsAccepted = false;
            nextButton.setBackgroundColor(AppConstants.getColorCompat(this, R.color.theme_grey));
        }
    }

    /**
     * This method creates the GCM receiver and starts the registration service
     * when Google Play Services is available.
     */

    public void registerGcmReceiver() {

        // A new receiver object is created on every call, and each one only shows a toast for the
        // two registration actions.
        gcmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("RegistrationSuccess")) {
                    String token = intent.getStringExtra("token");
                    Toast.makeText(getApplicationContext(),
                            "GCM token:" + token, Toast.LENGTH_LONG).show();
                } else if (intent.getAction()
                        .equals("RegistrationError")) {
                    Toast.makeText(getApplicationContext(),
                            "GCM registration error!!!", Toast.LENGTH_LONG)
                            .show();
                }
            }
        };

        // Check status of Google play service in device
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getApplicationContext());

        // Only a SUCCESS status starts FCMRegistrationIntentService; a recoverable error adds a
        // system notification to the toast, and any other error shows just a toast.
        if (resultCode != ConnectionResult.SUCCESS) {
            // Check for user recoverable error
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Toast.makeText(getApplicationContext(),
                        "Google Play Service is not install/enabled in this device!",
                        Toast.LENGTH_LONG).show();
                GooglePlayServicesUtil.showErrorNotification(resultCode,
                        getApplicationContext());
            } else {
                Toast.makeText(getApplicationContext(),
                        "This device does not support for Google Play Service!",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // Start service.
            Intent intent = new Intent(this, FCMRegistrationIntentService.class);
            // onResume calls this each time it runs with a network, so the service can be started
            // more than once.
            startService(intent);
        }

    }

    /**
     * This Method Show Success Dialog
     */
    public void showSuccessDialog(final Activity activity, String message) {
        // Confirm re-enables next, opens Verification with UserId and EmailId, and finishes this
        // screen; cancel does nothing, which leaves next disabled.
        messageDialog = new MessageDialog(activity, message, new DialogActionListener() {
            @Override
            public void onConfirm() {
                nextButton.setEnabled(true);
                Intent intent = new Intent(TermsAndCondition.this, Verification.class);
                intent.putExtra("UserId", userId);
                intent.putExtra("EmailId", email);
                startActivity(intent);
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        messageDialog.show();
    }

    /**
     * This Method Show Error Dialog
     */
    public void showErrorDialog(final Activity activity, String message) {
        // Confirm closes this screen; because onClick already set RESULT_OK before registering,
        // the caller receives OK even after an error.
        messageDialog = new MessageDialog(activity, message, new DialogActionListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        messageDialog.show();
    }

    @Override
    public void onClick(View v) {
        // The back button reports RESULT_CANCELED; next does nothing until termsAccepted is true.
        switch (v.getId()) {

            case R.id.back:
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;

            case R.id.next:
                if (termsAccepted) {
                    // The result is set to RESULT_OK before the request is sent, so any later
                    // finish reports OK whatever the outcome.
                    setResult(RESULT_OK, new Intent());
                    // Disabled until the request ends without success or the success dialog is
                    // confirmed, so repeated taps cannot send a second registration while one is pending.
                    nextButton.setEnabled(false);
                    registerUser();
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host context and locale are set before the layout is inflated, and progressDialog is
        // built before initViews so every callback can dismiss it.
        DriefCaseApplication.setHostContext(this);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.activity_terms_condition);

        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_spinnerdialog);

        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Non-cancelable, with a transparent window so only the spinner layout is visible.
        progressDialog.setCancelable(false);

        try {
            // CleverTap event and profile properties recording
            Locale.setDefault(Locale.US);
            CleverTapInstanceConfig config = CleverTapInstanceConfig.createInstance(getApplicationContext(), AppConstants.tenantCode, AppConstants.cipherSpec);
            config.setDebugLevel(CleverTapAPI.LogLevel.DEBUG);
            config.enablePersonalization(true);
            config.useGoogleAdId(true);
            config.setBackgroundSync(true);

            cleverTap = CleverTapAPI.instanceWithConfig(getApplicationContext(), config);

            cleverTap.enablePersonalization();
            // This activity receives CleverTap sync callbacks as its CleverTapListener.
            cleverTap.setSyncListener(this);

            // The location CleverTap reports is passed straight back to it.
            Location location = cleverTap.getLocation();
            cleverTap.setLocation(location);

        } catch (Exception e) {
            // Only logged; cleverTap may be left null, and the activity still opens.
            AppLogger.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
        }

        try {
            // Any exception here, such as the action bar being unavailable, is logged and setup
            // continues.
            getActionBar().hide();
        } catch (Exception e) {
            AppLogger.log("Exception", "Exception: " + e.getMessage());
        }
        initViews();
    }

    @Override
    protected void onResume() {

        // Keeps the soft keyboard hidden each time the screen resumes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();

        /**
         * Set up GCM registration when the network is available
         */
        if (NetworkUtils.isNetworkAvailable()) {
            // Runs on every resume that finds a network, not only the first.
            registerGcmReceiver();
        }
    }


}

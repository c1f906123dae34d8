/*
 * Lets the user edit their profile: initViews starts a profile fetch that fills the form, and a
 * save runs validateAndSave's ordered field checks before any request goes out. When the email box
 * holds an address other than lastVerifiedEmail, saving passes through an existence check, a
 * mailed six-digit code and a full-screen code dialog, and only a verified code leads to
 * saveProfile plus a separate email update; otherwise saveProfile runs at once. A six-character
 * pin code starts a city lookup that the save checks rely on. Replies to the fetch, the save and
 * the lookup go to separate callback classes, which reach this screen's state through the static
 * accessors at the end.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.EmailVerificationCodeRequest;
import apps.driefcase.com.model.EmailVerifyRequestModel;
import apps.driefcase.com.model.UpdateProfileRequestModel;
import apps.driefcase.com.model.ValidateHealthIdDetailRequest;
import apps.driefcase.com.model.ValidateHealthIdDetailResponse;
import apps.driefcase.com.requestmodels.CheckPinCodeValidation;
import apps.driefcase.com.requestmodels.GetUserProfileDetailsRequestModel;
import apps.driefcase.com.requestmodels.UpdateUserProfileDetailsRequestModel;

import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ActionCallback;
import unnamed.ActionPrompt;
import unnamed.ApiCallHelper;
import unnamed.ApiClient2;
import unnamed.ApiClientFactory;
import unnamed.AppConstants;
import unnamed.AppLogger;
import unnamed.AlertHelper;
import unnamed.BirthDatePicker;
import unnamed.DateUtils;
import unnamed.DialogCallback;
import unnamed.LocalDocumentStore;
import unnamed.EmailValidator;
import unnamed.ValueRegistry;
import com.google.gson.Gson;
import unnamed.NetworkUtils;
import unnamed.ProgressDialogManager;

/**
 * Its fields are shared between the save path, the code dialog and the reply callbacks. The
 * spinners are bound in onCreate and the other form views in initViews, so both must run before
 * any handler or callback touches them.
 */
public class Create_Edit_Profile_Wizard_One extends AppBaseAppCompatActivity {


    private EditText firstNameField, middleNameField, lastNameField, emailField,         mobileField,  cityField, pinCodeField, addressField;
    private LinearLayout onlySaveButton;
    private TextView initialsView, kycWarningView, dobField;
    private ViewGroup parentView;

    private String genderOptions[], bloodGroupOptions[];
    private Spinner genderSpinner, bloodSpinner;
    /**
     * Holds the blood spinner's selected position as a decimal string, so the third item gives
     * "2". It is empty until the spinner listener or setBloodGroup writes it, and saveProfile
     * sends it as is except for "9", which it sends as an empty string.
     */
    private String bloodGroup="";
    /**
     * Written only through setCityId. saveProfile sends it as CityId, so it stays empty until
     * something calls that accessor, such as a pin code reply handler.
     */
    private String cityId="";
    private LinearLayout firstNameLayout,
            middleNameLayout,
            lastNameLayout,
            emailLayout,
            dobLayout,
            mobileLayout,
            addressLayout,
            cityLayout,
            pinCodeLayout,
            bloodTypeLayout;
    private RelativeLayout genderLayout;
    private LocalDocumentStore session;
    /**
     * securityQuestions is read and replaced only through the static accessors; cityItems is
     * created as an empty list in initViews.
     */
    private ArrayList securityQuestions, cityItems;
    private com.clevertap.android.sdk.CleverTapAPI cleverTapApi = null;
    /**
     * True only when the launching intent carried isCalledFromNavigationActivity as true;
     * onKeyDown uses it to bring the navigation screen back on a back press.
     */
    private boolean calledFromNavigation = false;

    /**
     * Set in validateAndSave by parsing the date of birth text, then used for the after-today and
     * under-18 checks.
     */
    Date birthDate=null;

    /**
     * At most one code dialog is kept: startEmailVerification dismisses and clears the previous
     * one before requesting a new code.
     */
    private Dialog verificationDialog;
    /**
     * Rebound to the newest dialog's boxes each time a code dialog is built, so the watchers, key
     * handlers and submit handler read the boxes on screen.
     */
    private EditText otpBox1, otpBox2, otpBox3, otpBox4, otpBox5, otpBox6;
    /**
     * An email equal to this value skips the code flow in validateAndSave and goes straight to
     * saveProfile; it is written only through setLastVerifiedEmail.
     */
    private String lastVerifiedEmail = "";
    /**
     * Sent as IsEmailVerified by saveProfile; set true by verifyEmailCode after a confirmed code,
     * or through setEmailVerified.
     */
    private boolean emailVerified = false;

    private ScrollView scrollView;

    /**
     * Set true when fetchProfileDetails starts.
     */
    private boolean isProfileLoading = false;
    /**
     * Written only through setPendingValue.
     */
    private String pendingValue;
    /**
     * Written only through setProfileResponseJson, which holds a profile reply for the callback
     * classes.
     */
    private String profileResponseJson;
    /**
     * Each holds its box's trimmed text as captured in beforeTextChanged, so onTextChanged can
     * tell the old digit from the newly typed one.
     */
    private String otpValue1, otpValue2, otpValue3, otpValue4, otpValue5, otpValue6;
    /**
     * True when the wallet is ready and both first and last name boxes are blank at the end of
     * onCreate; while true, a successful email update leaves the stored mobile number and login
     * email unchanged.
     */
    private boolean nameMissing = false;

    /**
     * A result for request code 1 that comes back with RESULT_OK closes this screen as well; any
     * other result leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Builds the spinners before initViews so that the blood spinner exists when
     * setupBloodSpinnerListener attaches to it, and reads the launch extra and the name state only
     * after the views are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.activity_create_edit_profile_wizard_one);

        DriefCaseApplication.setHostContext(this);

        parentView = findViewById(R.id.parent);
        // Applies the app font to the whole view tree; it is applied again after the spinner
        // adapters are set.
        AppConstants.applyFontRecursively(parentView);

        // Spinner
        genderSpinner = findViewById(R.id.gender_spinner);
        bloodSpinner = findViewById(R.id.blood_spinner);

        bloodGroupOptions = getResources().getStringArray(R.array.blood_group_array);
        genderOptions = getResources().getStringArray(R.array.gender_array);



        // Both spinners use the same styling: the closed view and every dropdown row get the
        // regular typeface and gray text. The casts to TextView hold because the platform
        // simple_spinner_item and simple_spinner_dropdown_item layouts are single TextViews.
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, genderOptions) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
                tv.setTypeface(DriefCaseApplication.getRegularTypeface());
                tv.setTextColor(Color.GRAY); // Fixed color for all items
                return tv;
            }

            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(DriefCaseApplication.getRegularTypeface());
                tv.setTextColor(Color.GRAY); // Fixed color for selected text
                return view;
            }
        };
        // Uses the platform dropdown row layout for the open list, while the closed spinner keeps
        // simple_spinner_item.
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderAdapter);

        ArrayAdapter bloodGroupAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bloodGroupOptions) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
                tv.setTypeface(DriefCaseApplication.getRegularTypeface());
                tv.setTextColor(Color.GRAY); // Fixed color for all items
                return tv;
            }

            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(DriefCaseApplication.getRegularTypeface());
                tv.setTextColor(Color.GRAY); // Fixed color for selected text
                return view;
            }
        };
        bloodGroupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bloodSpinner.setAdapter(bloodGroupAdapter);

        AppConstants.applyFontRecursively(parentView);

        session = DriefCaseApplication.getAppStorage();
        // Obtains the SDK's default instance from the application context; the callback classes
        // read it through getCleverTapApi.
        cleverTapApi = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(getApplicationContext());
        initViews();
        // Must follow the spinner setup above, since the listener is attached to bloodSpinner.
        setupBloodSpinnerListener();

        // Missing extra keeps the default false, so a back press then behaves as a plain back.
        if (getIntent().hasExtra("isCalledFromNavigationActivity")) {
            calledFromNavigation = getIntent().getBooleanExtra("isCalledFromNavigationActivity", false);
        }

        // Checked right after initViews has bound the name boxes; trimmed blank names with a ready
        // wallet mark the profile as missing a name.
        if (DriefCaseApplication.isWalletReady()
                && firstNameField.getText().toString().trim().isEmpty()
                && lastNameField.getText().toString().trim().isEmpty()) {
            nameMissing = true;
        }

    }

    @Override
    protected void onResume() {
        // Keeps the soft keyboard hidden whenever this screen comes to the front, before the base
        // class resumes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
        AppLogger.logMessage("On Resume", "called");
    }


    /**
     * Binds the form views and click handlers, starts the profile fetch and attaches the pin code
     * watcher. The pin code watcher is attached after fetchProfileDetails is called, and
     * mobileField is bound last of all.
     */
    private void initViews() {
        // Back
        findViewById(R.id.ll_Backbtn).setOnClickListener(this::onBackClicked);
        // Close
        findViewById(R.id.backBtn).setOnClickListener(this::onCloseClicked);

        initialsView = findViewById(R.id.tvUserInitChar);
        firstNameField = findViewById(R.id.create_edite_profile_fname);
        middleNameField = findViewById(R.id.etMiddleName);
        lastNameField = findViewById(R.id.create_edite_profile_lname);
        emailField = findViewById(R.id.create_edite_profile_email);
        cityField = findViewById(R.id.city_town);
        cityItems = new ArrayList();
        addressField = findViewById(R.id.create_edite_profile_address);
        pinCodeField = findViewById(R.id.pick_up_drop_address_pin_code);
        kycWarningView = findViewById(R.id.tvKycWarning);
        dobField = findViewById(R.id.tvdate);

        firstNameLayout = findViewById(R.id.ll_fname);
        middleNameLayout = findViewById(R.id.ll_mname);
        lastNameLayout = findViewById(R.id.ll_lname);
        emailLayout = findViewById(R.id.ll_emailid);
        dobLayout = findViewById(R.id.ll_DOB);
        mobileLayout = findViewById(R.id.ll_mobilenumber);
        addressLayout = findViewById(R.id.ll_address);
        cityLayout = findViewById(R.id.ll_cityTown);
        pinCodeLayout = findViewById(R.id.ll_pincode);
        genderLayout = findViewById(R.id.ll_gender);
        bloodTypeLayout = findViewById(R.id.ll_bloodType);

        // Blood type
        findViewById(R.id.ll_bloodType).setOnClickListener(this::onBloodTypeClicked);

        // Date of birth
        findViewById(R.id.ll_DOB).setOnClickListener(this::showDatePicker);

        //Only Save Button
        onlySaveButton = findViewById(R.id.onlySaveBtn);

        // Save
        findViewById(R.id.saveBtn).setOnClickListener(this::onSaveClicked);

        // Stores the trimmed email as the login email only when the box is not blank.
        if (!emailField.getText().toString().trim().isEmpty())
            DriefCaseApplication.setLoginEmail(emailField.getText().toString().trim());

        // Starts the profile fetch; its reply goes to ProfileDetailsCallback, which receives this
        // activity.
        fetchProfileDetails();

        pinCodeField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // A pin code of exactly six characters starts a city lookup if the device is online
            // and shows the network error message otherwise. Any shorter value empties the city
            // box, so a stale city never stays next to an edited pin.
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 6) {
                    if (NetworkUtils.isConnected()) {
                        onPinCodeEntered(pinCodeField.getText().toString().trim());
                    } else {
                        AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getResources().getString(R.string.alert_network_error));
                    }
                }
                // Emptying the city box here is what makes validateAndSave reject a six-character
                // pin whose lookup has not refilled the city.
                if (editable.length() < 6) {
                    cityField.setText("");
                }

            }
        });

        scrollView = findViewById(R.id.scrollbar_layout);

        mobileField = findViewById(R.id.create_edite_profile_mobile_no);
    }

    /**
    * Sets up a listener for the blood group spinner that stores the
    * selected position as the instance variable <code>bloodGroup</code>.
    */
    private void setupBloodSpinnerListener() {
        // Records every selection, including a programmatic one, as the position string that
        // saveProfile later sends.
        bloodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the zero-based position, not the item text; the fifth item gives "4".
                bloodGroup = Integer.toString(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
    * Called when the back button is clicked.
    * Simulates a standard back press.
    */

    private void onBackClicked(View v) {

        // Back and close both go through onBackPressed, so any back handling of the activity also
        // applies to these buttons.
        onBackPressed();
    }

    /**
    * Called when the close button is clicked.
    * Simulates a standard back press.
    */

    private void onCloseClicked(View v) {

        onBackPressed();
    }


    /**
    * Called when the blood type selection button is clicked.
    * Opens the dropdown list (spinner) programmatically.
    */

    private void onBloodTypeClicked(View v) {


        // Lets a tap anywhere on the blood type row open the spinner list, not only a tap on the
        // spinner itself.
        bloodSpinner.performClick();
    }



    /**
    * Updates the date of birth text in the UI based on user input.
    * Adjusts the provided Calendar instance to reflect the new selected year, month, and day.
    * Also formats the date and sets it to the date field in the UI.
    *
    * @param target The Calendar instance to update with new date values.
    * @param picker The DatePicker used to select the date.
    */

    private void updateDobText(Calendar target, DatePicker picker) {
        // Copies the picker's year, zero-based month and day into the calendar, then writes it to
        // the date box; for the fifth day of March 1990 the box shows "05-Mar-1990".
        target.set(Calendar.YEAR, picker.getYear());
        target.set(Calendar.MONTH, picker.getMonth());
        target.set(Calendar.DAY_OF_MONTH, picker.getDayOfMonth());

        // The US locale keeps English month abbreviations, which the Locale.US parser in
        // validateAndSave and the reformat in saveProfile read back.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        dobField.setText(formatter.format(target.getTime()));
    }


    /**
    * Shows a date picker dialog to allow the user to select their date of birth.
    * The picker opens at the date 18 years before today.
    */

    private void showDatePicker(View v) {
        // Calendar to hold the current date
        Calendar current = Calendar.getInstance();

        // Check if dobField already has a date set
        if (!dobField.getText().toString().trim().isEmpty()) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                Date date = sdf.parse(dobField.getText().toString().trim());
                Calendar storedDate = Calendar.getInstance();
                storedDate.setTime(date);

                current.set(storedDate.get(Calendar.YEAR),
                        storedDate.get(Calendar.MONTH),
                        storedDate.get(Calendar.DAY_OF_MONTH));
            } catch (Exception e) {
                // If text is invalid, fallback to today
            }
        }

        // Date 18 years ago, used as the picker's initial date
        Calendar minDate = Calendar.getInstance();
        // Starts from now and goes back 18 years, keeping today's day and month; this date is the
        // one the picker opens at.
        minDate.add(Calendar.YEAR, -18);
        Calendar calendar = Calendar.getInstance();

        // Copies that earlier date into the calendar that updateDobText will fill, so a picked
        // date overwrites its year, month and day.
        calendar.setTime(minDate.getTime());
        // Open date picker at that date
        new BirthDatePicker(
                this,
                picker -> updateDobText(calendar, picker),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                true
        ).show();


    }


    /**
     * Validates and saves the profile when the save button is clicked.
     */

    private void onSaveClicked(View v) {
        // Every save goes through validation; nothing is sent while any check fails.
        validateAndSave();
    }

    /**
     * Fetches the user's profile details from the server.
     * Sends a request to the user profile API using the user's unique ID.
     * On successful retrieval, the profile data can be parsed and displayed in the UI.
     */

    private void fetchProfileDetails() {
        // Marks the fetch as running before the request is built.
        isProfileLoading = true;

        GetUserProfileDetailsRequestModel request = new GetUserProfileDetailsRequestModel();
        request.UserId = DriefCaseApplication.getAppUserId();

        // Log request
        AppLogger.logMessage("Get profile details Req", ValueRegistry.getInstance().toJson(request));

        // Header built from mobile number and date
        String apiKey = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        // The progress dialog goes up before the token step, so it covers both getting a token and
        // the request itself.
        ProgressDialogManager.getInstance().show();
        // ApiCallHelper supplies a token to the lambda, which then sends the fetch;
        // ProfileDetailsCallback handles the reply.
        new ApiCallHelper(this, (token, code, message) -> {
            ApiClientFactory.forBaseUrl("")
                    .withAuth("")
                    .getUserProfileDetails(token, apiKey, request)
                    .enqueue(new ProfileDetailsCallback(Create_Edit_Profile_Wizard_One.this));
        }).execute();
    }

    /**
     * Sends the given profile update to the server and stores the updated name, contact details
     * and mail address locally on success.
     */
    private void updateUserProfile(String token, UpdateProfileRequestModel request_profile) {
        // Sends only the fields the request carries and, when the server's msg reports success,
        // copies the name, mobile number, email and mail address into app-wide state.
        ProgressDialogManager.getInstance().show();

        // Header built from mobile number and date
        String apiKey = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        DateUtils.formatNow("HH:mm:ss");

        // Call API
        ApiClient2.forBaseUrl("https://api.example/").withAuth("")
                .updateUserProfile(token, apiKey, request_profile)
                .enqueue(new Callback() {

                    @Override
                    public void onResponse(Call call, Response response) {
                        DateUtils.formatNow("HH:mm:ss");
                        ProgressDialogManager.getInstance().dismiss();
                        AppLogger.logMessage("Create_Edit_Profile_Wizard_One", "updateUserProfile Resp Code: " + response.code());
                        // The body is treated as a plain string throughout; the cast assumes the
                        // call returns its body as text.
                        AppLogger.logMessage("Create_Edit_Profile_Wizard_One", "updateUserProfile Resp: " + (String) response.body());

                        // A failed status or empty body shows the network error message; a reply
                        // without a msg field shows nothing.
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                // Parse JSON string into JSONObject
                                JSONObject jsonObject = new JSONObject((String) response.body());

                                if (jsonObject.has("msg")) {
                                    String msg = jsonObject.getString("msg");

                                    // Only this exact message, ignoring case, counts as success;
                                    // any other msg is shown to the user as it came.
                                    if (msg.equalsIgnoreCase("Profile updated successfully")) {
                                        // Clears the logger's text files once the update has
                                        // succeeded.
                                        AppLogger.deleteTextFiles(Create_Edit_Profile_Wizard_One.this);
                                        if (!request_profile.getFirstName().isEmpty()) {
                                            String fullName = request_profile.getFirstName() + " " + request_profile.getMiddlename() + " " + request_profile.getLastName();
                                            // Joins the three names and collapses runs of
                                            // whitespace, so "Asha", "" and "Rao" give "Asha
                                            // Rao", which is stored as "Asha Rao".
                                            DriefCaseApplication.setMemberFullName(fullName.replaceAll("\\s+", " ").trim());
                                            DriefCaseApplication.setTrackingId(request_profile.getUserId());
                                        }
                                        // A profile that lacked a name when the screen opened
                                        // keeps its stored mobile number and login email.
                                        if(!nameMissing) {
                                            DriefCaseApplication.setMobileNumber(request_profile.getMobileNumber());
                                            DriefCaseApplication.setLoginEmail(request_profile.getEmailId());
                                        }
                                        // The mail address is stored only when present, non-empty
                                        // and not the text "null", so a missing value never
                                        // overwrites one already saved.
                                        if (jsonObject.has("dfcEmail") && !jsonObject.getString("dfcEmail").isEmpty() && !jsonObject.getString("dfcEmail").equalsIgnoreCase("null"))
                                            DriefCaseApplication.savePrefPair(AppConstants.dfcMailIdKey, jsonObject.getString("dfcEmail"));



                                    } else
                                        AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, jsonObject.getString("msg"));


                                }

                            } catch (JSONException e) {
                                AppLogger.logMessage("Exception","Error: "+ e.getMessage());

                            }
                        } else {
                            // The same network error text is used for any non-success reply,
                            // whatever its status code.
                            AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getResources().getString(R.string.alert_network_error));
                        }

                    }



                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // A transport failure only hides the progress dialog; no message is shown.
                        ProgressDialogManager.getInstance().dismiss();
                    }
                });
    }





    /**
     * Validates user input, checks email verification, and proceeds accordingly.
     * If the entered email is not yet verified, it checks whether the email already exists
     * and then triggers an OTP for verification. Otherwise, it saves the profile directly.
     */

    private void validateAndSave() {
        // Checks run in a fixed order and stop at the first failure, so the user sees one message
        // at a time: first, middle and last names, date of birth, mobile, gender, pin code and
        // city, then the date rules and finally the email path.
        if (firstNameField.getText().toString().isEmpty()) {
            AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getString(R.string.Please_enter_First_Name));
        }
        else if (isInvalidFirstName(firstNameField.getText().toString().trim())) {

            // The first name may contain letters and spaces only, so "Mary Ann" passes and
            // "O'Neil" or "Anna2" fail.
            AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getString(R.string.Please_enter_valid_first_name));


        } else if (middleNameField.getText().toString().trim().contains(" ")) {  // If the middlename contains space

            // The middle name is trimmed first, so only a space inside it is rejected, as in "Jo
            // Ann".
            AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getString(R.string.space_not_allowed_middle_name));


        } else if (isInvalidNameText(middleNameField.getText().toString().trim())) {

            // Letters only; an empty middle name matches the pattern and passes.
            AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getString(R.string.Please_enter_valid_middle_name));


        } else if (lastNameField.getText().toString().trim().contains(" ")) {// If the lastname contains space

            // Trimmed like the middle name, so only an inner space such as "Van Dyk" is rejected.
            AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getString(R.string.space_not_allowed_last_name));


        } else if (isInvalidNameText(lastNameField.getText().toString().trim())) {

            // Letters only; an empty last name also passes here.
            AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getString(R.string.Please_enter_valid_last_name));


        } else if (dobField.getText().toString().isEmpty()) {

            AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getString(R.string.Please_select_Date_of_Birth));


        } else if (mobileField.getText().toString().isEmpty()) {

            AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getString(R.string.Please_enter_mobile_number));


        } else if (mobileField.getText().toString().length() != 10) {

            // Checks the untrimmed length, so "98765 4321" counts as ten characters and passes
            // this check.
            AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getString(R.string.Please_enter_valid_10_digit_mobile_number));


        } else if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[0])) {

            // The first gender entry counts as no choice; a selection equal to it, ignoring case,
            // is rejected.
            AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getString(R.string.Please_select_gender));


        } else if (pinCodeField.getText().toString().isEmpty()) {

            AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getString(R.string.Please_enter_pin_code));


        } else if (pinCodeField.getText().toString().trim().length() < 6) {

            // A pin code of one to five trimmed characters is rejected here.
            AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getString(R.string.Please_enter_valid_6_digit_pin_code));


        } else if (pinCodeField.getText().toString().trim().length() == 6 && cityField.getText().toString().isEmpty()) {
            // A six-character pin with an empty city means the lookup has not filled the city box,
            // for instance because it is still running or found nothing.
            AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getResources().getString(R.string.EnterValidPincode));
        } else {
            // Today is formatted and parsed back with the same pattern, so today is midnight
            // today. A birth date parsed from the field is also midnight, so a date of birth of
            // today is not counted as after today.
            if (!dobField.getText().toString().isEmpty()) {
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                String currentDate = formatter.format(Calendar.getInstance().getTime());

                Date today = null;
                String givenDate = dobField.getText().toString().trim();
                try {
                    today = formatter.parse(currentDate);
                } catch (ParseException e) {
                    AppLogger.logError(this.getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                }
                try {
                    birthDate = formatter.parse(givenDate);
                } catch (Exception e) {
                    AppLogger.logError(this.getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                }
                // A birth date later than midnight today is rejected; today itself passes this
                // check.
                if (birthDate.after(today)) {
                    AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getString(R.string.Date_of_birth_should_not_be_greater_than_current_date));
                } else if (AppLogger.calculateAge(birthDate) < 18) {
                    // The age limit uses AppLogger.calculateAge on the same parsed date; below 18
                    // blocks the save.
                    AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getString(R.string.User_must_be_18_years_or_above));
                } else {
                    // A blank email, or one equal to the last verified address, skips the code
                    // flow and saves at once; any other address must be confirmed first.
                    if (!emailField.getText().toString().trim().isEmpty() && !lastVerifiedEmail.equals(emailField.getText().toString().trim())) {
                        // A format failure shows the invalid email message and sends nothing.
                        if (EmailValidator.isValid(emailField.getText().toString().trim())) {

                            new ApiCallHelper(this, new ActionCallback() {
                                @Override
                                public void execute(String token, int code, String message) {
                                    // The connectivity check runs after a token is obtained; when
                                    // offline, nothing is sent and no message is shown.
                                    if (NetworkUtils.isConnected()) {
                                        ProgressDialogManager.getInstance().show();
                                        // Only the email is being checked, so the health id is
                                        // sent as an empty string.
                                        ValidateHealthIdDetailRequest validate = new ValidateHealthIdDetailRequest();
                                        validate.setHealthId("");
                                        validate.setEmailId(emailField.getText().toString().trim());

                                        AppLogger.logMessage("Create_Edit_Profile_Wizard_One", "validateEmailId Req: "+ new Gson().toJson(validate));
                                        // Joins the mobile number and today's day and month; a
                                        // number 1234567890 on the seventh of March gives
                                        // "1234567890_0703".
                                        String dynamicHIHeader = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
                                        DateUtils.formatNow("HH:mm:ss");
                                        Call<String> call = ApiClient2.forBaseUrl("https://api.example/").withAuth("").validateHealthIdDetail(token, dynamicHIHeader, validate);
                                        try {
                                            call.enqueue(new Callback<String>() {
                                                @Override
                                                public void onFailure(Call<String> call, Throwable t) {
                                                    // Hides the progress dialog first so the error
                                                    // message is not covered.
                                                    ProgressDialogManager.getInstance().dismiss();
                                                    // A read timeout shows its own message; other
                                                    // failures show the network error text.
                                                    if (t instanceof SocketTimeoutException) {
                                                        // "Read timed out" specific message
                                                        AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getResources().getString(R.string.reading_time_out_error));
                                                    } else {
                                                        AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getResources().getString(R.string.alert_network_error));
                                                    }
                                                }

                                                @Override
                                                public void onResponse(Call<String> call, Response<String> response) {
                                                    DateUtils.formatNow("HH:mm:ss");
                                                    ProgressDialogManager.getInstance().dismiss();

                                                    AppLogger.logMessage("Create_Edit_Profile_Wizard_One", "validateEmailId Reps: response.body(): " +response.body());
                                                    AppLogger.logMessage("Create_Edit_Profile_Wizard_One", "validateEmailId Reps: response.code(): " +response.code());

                                                    Gson gson = new Gson();
                                                    // A body that is null or not a JSON object leaves
                                                    // validateResponse null and ends the flow with no
                                                    // message.
                                                    ValidateHealthIdDetailResponse validateResponse = gson.fromJson(response.body(), ValidateHealthIdDetailResponse.class);

                                                    if(validateResponse!=null) {
                                                        // An address already on another account stops the
                                                        // flow here; no code is sent.
                                                        if (validateResponse.isEmailIdExists) {
                                                            AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getString(R.string.Email_Already_Exists));
                                                        } else {

                                                            // A fresh token is requested for the code request,
                                                            // separate from the one used for the existence
                                                            // check.
                                                            new ApiCallHelper(Create_Edit_Profile_Wizard_One.this, new ActionCallback() {
                                                                @Override
                                                                public void execute(String token, int code, String message) {
                                                                    startEmailVerification(token);
                                                                }
                                                            }).execute();
                                                        }
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            AppLogger.logMessage("Exception","Error: "+ e.getMessage());
                                        }
                                    }
                                }
                            }).execute();
                        } else
                            AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getString(R.string.Please_enter_valid_Email_ID));
                    } else {
                        // Reached with a blank email or one that matches lastVerifiedEmail, so no
                        // code dialog appears.
                        saveProfile();
                    }
                }
            }
        }
    }

    /**
     * Prepares the profile data and sends it to the server for updating.
     * Collects all user inputs from the form, including gender, blood group, date of birth,
     * and other personal information, and sends a request to update the user's profile details.
     */
    private void saveProfile() {
        // Builds the full profile request from the form and sends it through
        // UpdateProfileCallback, which receives this request along with the activity.
        UpdateUserProfileDetailsRequestModel request_profile = new UpdateUserProfileDetailsRequestModel();
        request_profile.UserId = DriefCaseApplication.getAppUserId();
        // First and middle names are trimmed and inner whitespace runs are collapsed, so "Mary
        // Ann" is sent as "Mary Ann".
        request_profile.FirstName = firstNameField.getText().toString().trim().replaceAll("\\s+", " ");
        request_profile.Middlename = middleNameField.getText().toString().trim().replaceAll("\\s+", " ");
        // Only trimmed; validation has already rejected inner spaces in the last name.
        request_profile.LastName = lastNameField.getText().toString().trim();
        request_profile.Address = addressField.getText().toString().trim();
        // True only after a code was confirmed in this session or set through setEmailVerified;
        // otherwise the request reports the email as unverified.
        request_profile.IsEmailVerified = emailVerified;
        // Maps the second gender entry to "M" and the third to "F"; any other selection, including
        // later entries, is sent as "T".
        if(genderSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[1])) {
            request_profile.Gender = "M";
        }
        else if(genderSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[2])) {
            request_profile.Gender = "F";
        }
        else  request_profile.Gender = "T";
        request_profile.CityId = cityId;
        request_profile.MobileNo = mobileField.getText().toString().trim();
        request_profile.Pincode = pinCodeField.getText().toString().trim();
        // Converts the shown date to the server pattern, so "05-Mar-1990" is sent as "1990-03-05".
        request_profile.BirthDate = AppConstants.reformatDate(dobField.getText().toString().trim(), "dd-MMM-yyyy", "yyyy-MM-dd");

        // The answer fields and AadhaarNumber are not collected on this screen and are sent as
        // empty strings.
        request_profile.AnswerType1 = "";
        request_profile.AnswerType2 = "";
        request_profile.AnswerType3 = "";

        request_profile.AadhaarNumber = "";
        // Position "9" is sent as an empty blood group; every other position, including an empty
        // value when nothing was selected, is sent unchanged.
        if(bloodGroup.equals("9")) {
            request_profile.BloodGroup = "";
        }else {
            request_profile.BloodGroup = bloodGroup;
        }

        AppLogger.logMessage("Update Profile Request: ", ValueRegistry.getInstance().toJson(request_profile));

        // Header built from mobile number and date
        String dynamicHIHeader = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        DateUtils.formatNow("HH:mm:ss");

        // The token arrives through ApiCallHelper and the reply goes to UpdateProfileCallback,
        // which gets the request so it can use the submitted values.
        new ApiCallHelper(Create_Edit_Profile_Wizard_One.this, (token, code, message) ->
                ApiClientFactory.forBaseUrl("")
                        .withAuth("")
                        .updateUserProfileDetails(token, dynamicHIHeader, request_profile)
                        .enqueue(new UpdateProfileCallback(this, request_profile))).execute();


    }

    /**
     * Initiates the email verification process by sending a verification code to the user's input email.
     * If a previous verification dialog is open, it will be dismissed.
     * Sends the verification request to the server using the provided token.
     *
     * @param authToken A valid token used for authenticating the email check request.
     */
    private void startEmailVerification(String authToken) {
        // Dismissing here means a resend replaces the open dialog instead of stacking a second
        // one.
        if (verificationDialog != null) {
            verificationDialog.dismiss();
            verificationDialog = null;
        }
        ProgressDialogManager.getInstance().show();
        EmailVerificationCodeRequest request = new EmailVerificationCodeRequest();
        request.setEmail(emailField.getText().toString().trim());
        // Each call sends a new random request id; the id the server returns is the one later used
        // to verify the code.
        request.setRequestId(UUID.randomUUID().toString());
        request.setUserId(DriefCaseApplication.getAppUserId());

        // Header built from mobile number and date
        String apiKey = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        DateUtils.formatNow("HH:mm:ss");
        // Call API
            ApiClient2.forBaseUrl("https://api.example/")
                    .withAuth("")
                .sendEmailVerificationCode(authToken, apiKey,request)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        DateUtils.formatNow("HH:mm:ss");

                        ProgressDialogManager.getInstance().dismiss();
                        AppLogger.logMessage("Create_Edit_Profile_Wizard_One", "sendEmailVerificationCode Reps: response.code(): " +response.code());

                        AppLogger.logMessage("Create_Edit_Profile_Wizard_One", "sendEmailVerificationCode Reps: response.body(): " +response.body());
                        // A failed status only hides the progress dialog; no message is shown and
                        // no dialog opens.
                        if (response.isSuccessful()) {
                            try {
                                JSONObject jsonObjectResponse = new JSONObject(String.valueOf(response.body()));
                                // The dialog is built only when the reply carries requestId;
                                // without it nothing further happens.
                                if (jsonObjectResponse.has("requestId")) {
                                    String requestId = jsonObjectResponse.getString("requestId");
                                    verificationDialog = new Dialog(Create_Edit_Profile_Wizard_One.this);
                                    verificationDialog.setContentView(R.layout.activity_verification);
                                    TextView edit = verificationDialog.findViewById(R.id.tvEditEmailId);
                                    TextView textViewEmailId = verificationDialog.findViewById(R.id.emailId);
                                    TextView textViewResend = verificationDialog.findViewById(R.id.text_resend);
                                    TextView resendCodeWithTimer = verificationDialog.findViewById(R.id.resendCodeWithTimer);
                                    // Counts down on a background thread, updating the dialog once
                                    // per second: starting at 60, the countdown text shows 60
                                    // after the first second, and about 61 seconds in the counter
                                    // reaches 0 and the resend link replaces it.
                                    Thread timer = new Thread(() -> {
                                        try {
                                            int iCounter = 60; // cooldown in seconds
                                            AppLogger.logMessage("VerifyOtp", "iCounter: " + iCounter);
                                            while (iCounter >= 0) {
                                                try {
                                                    // The sleep comes before each update, so the first
                                                    // countdown text appears one second after the dialog
                                                    // opens.
                                                    Thread.sleep(1000); //Wait 1000ms = 1 s
                                                } catch (InterruptedException e) {
                                                    AppLogger.logMessage("Exception","Error: "+ e.getMessage());
                                                    // An interrupt from submit jumps straight to 0:
                                                    // the resend link shows and the loop ends.
                                                    iCounter = 0;
                                                }

                                                // Copies the counter into a local that does not
                                                // change, because the lambda below must capture a
                                                // value that is not modified afterwards.
                                                int counter = iCounter;
                                                // View changes must run on the main thread, so every
                                                // update is posted there from the timer thread.
                                                runOnUiThread(() -> {
                                                    // At zero the countdown text is hidden and the
                                                    // resend link shown; any positive count shows
                                                    // "resend in N s" instead.
                                                    if (counter < 1) {
                                                        resendCodeWithTimer.setVisibility(View.GONE);
                                                        textViewResend.setVisibility(View.VISIBLE);
                                                    } else {

                                                        resendCodeWithTimer.setVisibility(View.VISIBLE);
                                                        String resendText = getString(R.string.resend_otp_in_colon) + counter + " " + getString(R.string.second_s);
                                                        resendCodeWithTimer.setText(resendText);
                                                    }
                                                });

                                                // After the zero update the counter drops to -1 and
                                                // the loop ends, so the thread stops on its own.
                                                iCounter--;
                                            }
                                        } catch (Exception e) {
                                            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
                                        }
                                    });
                                    // Started before the dialog is shown, so the countdown runs
                                    // even while the handlers below are still being attached.
                                    timer.start();


                                    // Resend gets a new token and reruns the whole request, which
                                    // dismisses this dialog and opens a new one with a new request
                                    // id.
                                    textViewResend.setOnClickListener((view) -> {
                                        new ApiCallHelper(Create_Edit_Profile_Wizard_One.this, (token, code, message) -> {
                                            startEmailVerification(token);
                                        }).execute();
                                    });
                                    textViewEmailId.setText(emailField.getText().toString().trim());

                                    // The edit link is hidden, so the address cannot be changed
                                    // inside the dialog; the user must close it and edit the email
                                    // box.
                                    edit.setVisibility(View.GONE);

                                    // These fields are overwritten for each new dialog, which is
                                    // why the watchers and key handlers are attached again below.
                                    otpBox1 = verificationDialog.findViewById(R.id.verify_char_one);
                                    otpBox2 = verificationDialog.findViewById(R.id.verify_char_two);
                                    otpBox3 = verificationDialog.findViewById(R.id.verify_char_three);
                                    otpBox4 = verificationDialog.findViewById(R.id.verify_char_four);
                                    otpBox5 = verificationDialog.findViewById(R.id.verify_char_five);
                                    otpBox6 = verificationDialog.findViewById(R.id.verify_char_six);
                                    Button buttonSubmit = verificationDialog.findViewById(R.id.btnsubmit);
                                    // Keeps the server's request id for the submit handler, which
                                    // sends it with the entered code.
                                    String finalRequestId = requestId;
                                    

                                    Thread finalTimer = timer;
                                    buttonSubmit.setOnClickListener(view -> {
                                        try {
                                            // Interrupting the sleeping timer drops its counter to
                                            // zero, so the resend link shows as soon as submit is
                                            // pressed, even when the code is then rejected as
                                            // incomplete.
                                            finalTimer.interrupt();
                                        } catch (Exception e) {
                                            AppLogger.logMessage("Exception","Error: "+ e.getMessage());
                                        }
                                        // Joins the six trimmed boxes; a blank box makes the
                                        // result shorter than six characters.
                                        String otp = otpBox1.getText().toString().trim() + otpBox2.getText().toString().trim() + otpBox3.getText().toString().trim() + otpBox4.getText().toString().trim() +otpBox5.getText().toString().trim() +otpBox6.getText().toString().trim();

                                        // Only a six-character code is sent; anything shorter
                                        // shows the enter-code message.
                                        if (otp.length() != 6) {
                                            AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getString(R.string.Please_enter_OTP));
                                        } else {

                                            // Sends the same request id, user id and email that
                                            // the code was mailed for, together with the entered
                                            // code.
                                            EmailVerifyRequestModel verifyRequest = new EmailVerifyRequestModel();
                                            verifyRequest.setRequestId(finalRequestId);
                                            verifyRequest.setUserId(DriefCaseApplication.getAppUserId());
                                            verifyRequest.setEmail(emailField.getText().toString().trim());
                                            verifyRequest.setCode(otp);

                                            new ApiCallHelper(Create_Edit_Profile_Wizard_One.this, (token, code, message) -> {
                                                verifyEmailCode(token, verifyRequest);
                                            }).execute();
                                        }
                                    });
                                    // Watchers and key handlers are attached after the boxes are
                                    // bound, so they refer to this dialog's boxes.
                                    setupOtpTextWatchers();
                                    setupOtpKeyListeners();
                                    // Copies the window's current attributes and widens them to
                                    // fill the screen, so the dialog covers the whole form.
                                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                                    Window window = verificationDialog.getWindow();
                                    params.copyFrom(window.getAttributes());
                                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                                    window.setAttributes(params);
                                    verificationDialog.show();
                                }
                            } catch (Exception e) {
                                AppLogger.logMessage("Exception","Error: "+ e.getMessage());
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A failed code request hides the progress dialog and shows the network
                        // error message; no dialog opens.
                        ProgressDialogManager.getInstance().dismiss();
                        AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getResources().getString(R.string.alert_network_error));
                    }
                });
    }

    /**
     * Verifies the email code entered by the user.
     * Sends the email and OTP to the API for verification.
     * If successful, marks the email as verified, saves the profile and updates the email.
     *
     * @param token A valid token for the request.
     * @param verifyRequest The request body containing the email and OTP.
     */
    private void verifyEmailCode(String token, EmailVerifyRequestModel verifyRequest) {

        // Header built from mobile number and date
        String apiKey = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        DateUtils.formatNow("HH:mm:ss");

        // Call API
        ApiClient2.forBaseUrl("https://api.example/")
                .withAuth("")
                .verifyEmailVerificationCode(token, apiKey, verifyRequest)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        DateUtils.formatNow("HH:mm:ss");

                        AppLogger.logMessage("Create_Edit_Profile_Wizard_One", "verifyEmailVerificationCode Reps: response.code(): " +response.code());

                        AppLogger.logMessage("Create_Edit_Profile_Wizard_One", "verifyEmailVerificationCode Reps: response.body(): " +response.body());
                        // A failed status shows nothing and leaves the code dialog open.
                        if (response.isSuccessful()) {
                            try {

                                JSONObject jsonObjectResponse = new JSONObject(String.valueOf(response.body()));

                                // A reply without isEmailVerified shows the verification failed
                                // message.
                                if (jsonObjectResponse.has("isEmailVerified")) {

                                    boolean isVerified = jsonObjectResponse.getBoolean("isEmailVerified");
                                    if (isVerified) {
                                        emailVerified = true;
                                        // After a confirmed code the full profile is saved with
                                        // IsEmailVerified true, and then a second request carrying
                                        // only the user id and email updates the address.
                                        saveProfile();
                                        // The second request sets only the user id and email, so
                                        // updateUserProfile's success branch stores the email for
                                        // a profile that was not missing a name.
                                        UpdateProfileRequestModel request_profile = new UpdateProfileRequestModel();
                                        request_profile.setUserId(DriefCaseApplication.getAppUserId());
                                        request_profile.setEmailId(emailField.getText().toString().trim());
                                        new ApiCallHelper(Create_Edit_Profile_Wizard_One.this, (token, code, message) -> {
                                            updateUserProfile(token, request_profile);
                                        }).execute();
                                    } else {
                                        String msg = "Email is not verified";
                                        // The reply text decides the message: a body containing
                                        // "Invalid code" shows "Invalid OTP", and any other
                                        // rejection shows that the email is not verified.
                                        if (response.body().contains("Invalid code")) {
                                            msg = "Invalid OTP";
                                        }
                                        AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, msg);
                                    }
                                } else {
                                    AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, "Email verification failed");
                                }
                            } catch (Exception e) {
                                AppLogger.logMessage("Exception","Error: "+ e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A transport failure shows the network error message and leaves the
                        // dialog open for another try.
                        AlertHelper.getInstance().showMessage(Create_Edit_Profile_Wizard_One.this, getResources().getString(R.string.alert_network_error));
                    }
                });
    }

    /**
     * Sets up a text watcher for each OTP input box.
     * Navigates to the next input automatically as the user types.
     * Also allows for quick OTP entry if a user pastes the full 6-digit code into any box.
     */
    private void setupOtpTextWatchers() {
            // Each box keeps one digit and moves focus forward. Typing 7 into a box holding 4
            // gives "47"; the old 4 is removed, the box is set to "7", and that inner change moves
            // focus to the next box. Pasting "123456" spreads one digit per box, and since each
            // set moves focus on, focus ends in the sixth box.
            otpBox1.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Captures the text before the change so onTextChanged can remove the old
                    // digit and keep the new one.
                    otpValue1 = otpBox1.getText().toString().trim();
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Six or more characters are treated as a pasted code; only the first six are
                    // used.
                    if (otpBox1.getText().toString().trim().length() >= 6) {
                        String txt = otpBox1.getText().toString().trim();
                        otpBox1.setText(txt.substring(0, 1));
                        otpBox2.setText(txt.substring(1, 2));
                        otpBox3.setText(txt.substring(2, 3));
                        otpBox4.setText(txt.substring(3, 4));
                        otpBox5.setText(txt.substring(4, 5));
                        otpBox6.setText(txt.substring(5, 6));
                    } else if (otpBox1.getText().toString().trim().length() > 0) {

                        // Two characters mean a digit was typed into a box that already held one.
                        if (s.length() == 2) {
                            // When the old and new digits are the same, as in "44", removing the
                            // old digit would also remove the new one, so the last character is
                            // kept instead.
                            if (otpValue1.equals(s.toString().substring(0, 1)) && otpValue1.equals(s.toString().substring(1, 2))) {
                                otpBox1.setText(s.toString().substring(s.toString().length() - 1));
                            } else {
                                // Removes every occurrence of the old digit, leaving only the new
                                // one.
                                otpBox1.setText(s.toString().replace(otpValue1, ""));
                            }
                        }
                        // Runs for any non-empty result shorter than six characters, including the
                        // inner change caused by setText above.
                        otpBox2.requestFocus();
                    }
                }

                public void afterTextChanged(Editable editable) {
                }
            });
            // Same handling as the first box, except that it keeps its own previous value and
            // moves focus to the third box.
            otpBox2.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    otpValue2 = otpBox2.getText().toString().trim();
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (otpBox2.getText().toString().trim().length() >= 6) {
                        String txt = otpBox2.getText().toString().trim();
                        otpBox1.setText(txt.substring(0, 1));
                        otpBox2.setText(txt.substring(1, 2));
                        otpBox3.setText(txt.substring(2, 3));
                        otpBox4.setText(txt.substring(3, 4));
                        otpBox5.setText(txt.substring(4, 5));
                        otpBox6.setText(txt.substring(5, 6));
                    } else if (otpBox2.getText().toString().trim().length() > 0) {

                        if (s.length() == 2) {
                            if (otpValue2.equals(s.toString().substring(0, 1)) && otpValue2.equals(s.toString().substring(1, 2))) {
                                otpBox2.setText(s.toString().substring(s.toString().length() - 1));
                            } else {
                                otpBox2.setText(s.toString().replace(otpValue2, ""));
                            }
                        }
                        otpBox3.requestFocus();
                    }
                }

                public void afterTextChanged(Editable editable) {
                }
            });

            // Same handling as the first box, moving focus to the fourth box.
            otpBox3.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    otpValue3 = otpBox3.getText().toString().trim();
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (otpBox3.getText().toString().trim().length() >= 6) {
                        String txt = otpBox3.getText().toString().trim();
                        otpBox1.setText(txt.substring(0, 1));
                        otpBox2.setText(txt.substring(1, 2));
                        otpBox3.setText(txt.substring(2, 3));
                        otpBox4.setText(txt.substring(3, 4));
                        otpBox5.setText(txt.substring(4, 5));
                        otpBox6.setText(txt.substring(5, 6));
                    } else if (otpBox3.getText().toString().trim().length() > 0) {

                        if (s.length() == 2) {
                            if (otpValue3.equals(s.toString().substring(0, 1)) && otpValue3.equals(s.toString().substring(1, 2))) {
                                otpBox3.setText(s.toString().substring(s.toString().length() - 1));
                            } else {
                                otpBox3.setText(s.toString().replace(otpValue3, ""));
                            }
                        }
                        otpBox4.requestFocus();
                    }
                }

                public void afterTextChanged(Editable editable) {

                }
            });

            // Same handling as the first box, moving focus to the fifth box.
            otpBox4.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    otpValue4 = otpBox4.getText().toString().trim();
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (otpBox4.getText().toString().trim().length() >= 6) {
                        String txt = otpBox4.getText().toString().trim();
                        otpBox1.setText(txt.substring(0, 1));
                        otpBox2.setText(txt.substring(1, 2));
                        otpBox3.setText(txt.substring(2, 3));
                        otpBox4.setText(txt.substring(3, 4));
                        otpBox5.setText(txt.substring(4, 5));
                        otpBox6.setText(txt.substring(5, 6));
                    } else if (otpBox4.getText().toString().trim().length() > 0) {

                        if (s.length() == 2) {
                            if (otpValue4.equals(s.toString().substring(0, 1)) && otpValue4.equals(s.toString().substring(1, 2))) {
                                otpBox4.setText(s.toString().substring(s.toString().length() - 1));
                            } else {
                                otpBox4.setText(s.toString().replace(otpValue4, ""));
                            }
                        }
                        otpBox5.requestFocus();
                    }
                }

                public void afterTextChanged(Editable editable) {

                }
            });

            // Same handling as the first box, moving focus to the sixth box.
            otpBox5.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    otpValue5 = otpBox5.getText().toString().trim();
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (otpBox5.getText().toString().trim().length() >= 6) {
                        String txt = otpBox5.getText().toString().trim();
                        otpBox1.setText(txt.substring(0, 1));
                        otpBox2.setText(txt.substring(1, 2));
                        otpBox3.setText(txt.substring(2, 3));
                        otpBox4.setText(txt.substring(3, 4));
                        otpBox5.setText(txt.substring(4, 5));
                        otpBox6.setText(txt.substring(5, 6));
                    } else if (otpBox5.getText().toString().trim().length() > 0) {

                        if (s.length() == 2) {
                            if (otpValue5.equals(s.toString().substring(0, 1)) && otpValue5.equals(s.toString().substring(1, 2))) {
                                otpBox5.setText(s.toString().substring(s.toString().length() - 1));
                            } else {
                                otpBox5.setText(s.toString().replace(otpValue5, ""));
                            }
                        }
                        otpBox6.requestFocus();
                    }
                }

                public void afterTextChanged(Editable editable) {

                }
            });

            // The last box handles pastes and replaced digits like the others but does not move
            // focus, since no box follows it.
            otpBox6.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    otpValue6 = otpBox6.getText().toString().trim();
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (otpBox6.getText().toString().trim().length() >= 6) {
                        String txt = otpBox6.getText().toString().trim();
                        otpBox1.setText(txt.substring(0, 1));
                        otpBox2.setText(txt.substring(1, 2));
                        otpBox3.setText(txt.substring(2, 3));
                        otpBox4.setText(txt.substring(3, 4));
                        otpBox5.setText(txt.substring(4, 5));
                        otpBox6.setText(txt.substring(5, 6));
                    } else if (otpBox6.getText().toString().trim().length() > 0) {
                        if (s.length() == 2) {
                            if (otpValue6.equals(s.toString().substring(0, 1)) && otpValue6.equals(s.toString().substring(1, 2))) {
                                otpBox6.setText(s.toString().substring(s.toString().length() - 1));
                            } else {
                                otpBox6.setText(s.toString().replace(otpValue6, ""));
                            }
                        }
                    }
                }

                public void afterTextChanged(Editable editable) {

                }
            });

    }


    /**
     * Sets up key listeners for each OTP input box.
     * Allows user to navigate backward when pressing delete (backspace) on empty boxes.
     */
    private void setupOtpKeyListeners() {
        // Backspace on a filled box clears it, and backspace on an empty box moves focus to the
        // previous box.
        otpBox1.setOnKeyListener(Create_Edit_Profile_Wizard_One.this::onOtpBox1Key);
        otpBox2.setOnKeyListener(Create_Edit_Profile_Wizard_One.this::onOtpBox2Key);
        otpBox3.setOnKeyListener(Create_Edit_Profile_Wizard_One.this::onOtpBox3Key);
        otpBox4.setOnKeyListener(Create_Edit_Profile_Wizard_One.this::onOtpBox4Key);
        otpBox5.setOnKeyListener(Create_Edit_Profile_Wizard_One.this::onOtpBox5Key);
        otpBox6.setOnKeyListener(Create_Edit_Profile_Wizard_One.this::onOtpBox6Key);
    }

    /**
     * The first box has no previous box, so backspace on it when empty keeps focus where it is.
     */
    private boolean onOtpBox1Key(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (otpBox1.getText().length() > 0) {
                otpBox1.setText("");
            } else {
                otpBox1.requestFocus();
            }
        }
        // Returning false lets the EditText still handle the key itself. The action is not
        // checked, so both the press and the release of delete reach this logic.
        return false;
    }

    private boolean onOtpBox2Key(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (otpBox2.getText().length() > 0) {
                otpBox2.setText("");
            } else {
                // An empty second box hands focus back to the first; the third to sixth boxes
                // below each step back one box in the same way.
                otpBox1.requestFocus();
            }
        }
        return false;
    }

    private boolean onOtpBox3Key(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (otpBox3.getText().length() > 0) {
                otpBox3.setText("");
            } else {
                otpBox2.requestFocus();
            }
        }
        return false;
    }

    private boolean onOtpBox4Key(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (otpBox4.getText().length() > 0) {
                otpBox4.setText("");
            } else {
                otpBox3.requestFocus();
            }
        }
        return false;
    }

    private boolean onOtpBox5Key(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (otpBox5.getText().length() > 0) {
                otpBox5.setText("");
            } else {
                otpBox4.requestFocus();
            }
        }
        return false;
    }

    private boolean onOtpBox6Key(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (otpBox6.getText().length() > 0) {
                otpBox6.setText("");
            } else {
                otpBox5.requestFocus();
            }
        }
        return false;
    }

    /**
     * Back from a screen opened by the navigation activity returns the user there: an existing
     * instance is told to show its first fragment, otherwise the activity is started. In both
     * cases the base class still handles the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && calledFromNavigation) {
            if (AppNavigationActivity.getInstance() != null) {
                AppNavigationActivity.getInstance().showInitialFragment();
            } else {
                startActivity(new Intent(this, AppNavigationActivity.class));
            }
        }
        // Passing every key to the base class keeps the normal back behaviour, which closes this
        // screen after the navigation step above.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Disables editing of the profile fields and shows the KYC warning when locked.
     */
    private void applyKycLock(boolean locked) {
        // Locking shows the warning, greys the field rows and disables the name, date, address,
        // pin, mobile, gender and city inputs. Passing false does nothing, so this method never
        // re-enables a field.
        if (locked) {
            kycWarningView.setVisibility(View.VISIBLE);
            firstNameLayout.setBackground(getResources().getDrawable(R.drawable.bg_light_gray_box));
            middleNameLayout.setBackground(getResources().getDrawable(R.drawable.bg_light_gray_box));
            lastNameLayout.setBackground(getResources().getDrawable(R.drawable.bg_light_gray_box));
            dobLayout.setBackground(getResources().getDrawable(R.drawable.bg_light_gray_box));
            addressLayout.setBackground(getResources().getDrawable(R.drawable.bg_light_gray_box));
            cityLayout.setBackground(getResources().getDrawable(R.drawable.bg_light_gray_box));
            pinCodeLayout.setBackground(getResources().getDrawable(R.drawable.bg_light_gray_box));
            mobileLayout.setBackground(getResources().getDrawable(R.drawable.bg_light_gray_box));
            genderLayout.setBackground(getResources().getDrawable(R.drawable.bg_light_gray_box));
            firstNameField.setEnabled(false);
            middleNameField.setEnabled(false);
            lastNameField.setEnabled(false);
            // The date row's click handler is also removed, because disabling the row alone would
            // still leave the handler set.
            dobLayout.setEnabled(false);
            dobLayout.setOnClickListener(null);
            addressField.setEnabled(false);
            pinCodeField.setEnabled(false);
            mobileField.setEnabled(false);
            // An empty email stays editable so that an address can still be added; a filled one is
            // locked with the rest.
            if (!emailField.getText().toString().trim().isEmpty()) {
                emailField.setEnabled(false);
                emailLayout.setBackground(getResources().getDrawable(R.drawable.bg_light_gray_box));
            }
            // The blood type row and spinner are not locked, so the blood group can still be
            // changed.
            genderSpinner.setEnabled(false);
            cityField.setEnabled(false);
        }
    }

    /**
     * True when the text has any character other than a Latin letter or space; an empty string is
     * valid.
     */
    private boolean isInvalidFirstName(String firstnameText) {

        String nameRegEx = "^[a-zA-Z ]*$";
        return !firstnameText.matches(nameRegEx);
    }

    /**
     * Same test without spaces, so "Rao" is valid, "De Rao" is not, and an empty string is valid.
     */
    private boolean isInvalidNameText(String nameText) {

        String nameRegex = "^[a-zA-Z]*$";
        return !nameText.matches(nameRegex);
    }

    /**
     * Shows a two-choice prompt with the given activity and message. Both choices go back; leaving
     * also hides the keyboard and finishes this screen.
     */
    public void showAlertDialog(Activity abhaRegistrationSucessful, String abhaRegistrationSucessfulMessage) {
            ActionPrompt mdialog = new ActionPrompt(abhaRegistrationSucessful, abhaRegistrationSucessfulMessage, new DialogCallback() {
                @Override
                public void onStay() {

                    // Staying runs the same back handling as the back button.
                    onBackPressed();
                }

                @Override
                public void onLeave() {
                    AppConstants.hideKeyboardForActivity(Create_Edit_Profile_Wizard_One.this);
                    // Leaving calls finish after the back press as well, so this screen is closed
                    // whatever onBackPressed does.
                    onBackPressed();
                    finish();
                }
            });
            mdialog.show();
    }
    /**
     * Called only from the pin code watcher once the box holds six characters and the device is
     * online.
     */
    private void onPinCodeEntered (String pin){
        CheckPinCodeValidation pin_validation = new CheckPinCodeValidation();

        pin_validation.Pincode = pin;

        AppLogger.logMessage("Create_Edit_Profile_Wizard_One", "PinCodeValid Request:- " + ValueRegistry.getInstance().toJson(pin_validation));

        // Header built from mobile number and date
        String apiKey = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        DateUtils.formatNow("HH:mm:ss");
        // Shows progress before the token step so it covers both the token and the lookup.
        ProgressDialogManager.getInstance().show();
        // The reply goes to PinCodeCallback, which receives this activity and, through the
        // accessors below, can fill the city box and cityId.
        new ApiCallHelper(Create_Edit_Profile_Wizard_One.this, (token, code, message) -> {
            ApiClientFactory.forBaseUrl("")

                    .withAuth("")
                    .getCityByPincode(
                            token,
                            apiKey,
                            pin_validation // Request body
                    )
                    .enqueue(new PinCodeCallback(Create_Edit_Profile_Wizard_One.this));
        }).execute();

    }

    // Accessors for the response callbacks of this screen (ProfileDetailsCallback,
    // UpdateProfileCallback, PinCodeCallback).
    static EditText getFirstNameField(Create_Edit_Profile_Wizard_One w) { return w.firstNameField; }
    static EditText getMiddleNameField(Create_Edit_Profile_Wizard_One w) { return w.middleNameField; }
    static EditText getLastNameField(Create_Edit_Profile_Wizard_One w) { return w.lastNameField; }
    static EditText getEmailField(Create_Edit_Profile_Wizard_One w) { return w.emailField; }
    static EditText getMobileField(Create_Edit_Profile_Wizard_One w) { return w.mobileField; }
    static EditText getCityField(Create_Edit_Profile_Wizard_One w) { return w.cityField; }
    static EditText getPinCodeField(Create_Edit_Profile_Wizard_One w) { return w.pinCodeField; }
    static EditText getAddressField(Create_Edit_Profile_Wizard_One w) { return w.addressField; }
    static TextView getDobField(Create_Edit_Profile_Wizard_One w) { return w.dobField; }
    static TextView getInitialsView(Create_Edit_Profile_Wizard_One w) { return w.initialsView; }
    static Spinner getGenderSpinner(Create_Edit_Profile_Wizard_One w) { return w.genderSpinner; }
    static Spinner getBloodSpinner(Create_Edit_Profile_Wizard_One w) { return w.bloodSpinner; }
    /**
     * securityQuestions is read and replaced only by the callback classes through this pair.
     */
    static ArrayList getSecurityQuestions(Create_Edit_Profile_Wizard_One w) { return w.securityQuestions; }
    static void setSecurityQuestions(Create_Edit_Profile_Wizard_One w, ArrayList list) { w.securityQuestions = list; }
    /**
     * The callback classes use this to reach the SDK instance obtained in onCreate.
     */
    static com.clevertap.android.sdk.CleverTapAPI getCleverTapApi(Create_Edit_Profile_Wizard_One w) { return w.cleverTapApi; }
    /**
     * Lets the callbacks know whether the profile opened without a name.
     */
    static boolean isNameMissing(Create_Edit_Profile_Wizard_One w) { return w.nameMissing; }
    /**
     * Overrides the spinner listener's value; the next selection event overwrites it again.
     */
    static void setBloodGroup(Create_Edit_Profile_Wizard_One w, String bloodGroup) { w.bloodGroup = bloodGroup; }
    /**
     * The only writer of cityId, which saveProfile sends as CityId.
     */
    static void setCityId(Create_Edit_Profile_Wizard_One w, String cityId) { w.cityId = cityId; }
    /**
     * Controls the IsEmailVerified flag sent by the next saveProfile.
     */
    static void setEmailVerified(Create_Edit_Profile_Wizard_One w, boolean verified) { w.emailVerified = verified; }
    /**
     * Setting this to the current email makes the next save skip the code flow.
     */
    static void setLastVerifiedEmail(Create_Edit_Profile_Wizard_One w, String email) { w.lastVerifiedEmail = email; }
    static void setProfileResponseJson(Create_Edit_Profile_Wizard_One w, String json) { w.profileResponseJson = json; }
    static void setPendingValue(Create_Edit_Profile_Wizard_One w, String value) { w.pendingValue = value; }
    /**
     * Only true changes anything, since applyKycLock ignores false.
     */
    static void setReadOnlyMode(Create_Edit_Profile_Wizard_One w, boolean locked) { w.applyKycLock(locked); }
    /**
     * Lets a callback run updateUserProfile with its own token and request.
     */
    static void triggerUpdateUserProfile(Create_Edit_Profile_Wizard_One w, String token, UpdateProfileRequestModel request) { w.updateUserProfile(token, request); }
}

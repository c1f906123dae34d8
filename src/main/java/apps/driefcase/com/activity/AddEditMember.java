/*
 * Drives a screen that adds a family member or edits one, chosen by the integer intent extra "id":
 * 1 loads the member's details and Abha data, and 2 loads the relationship list from cache or
 * network. On save, onClick validates the form. When the mobile number or email differs from its
 * loaded value, it first runs a verification round before submitAddMember or updateMemberDetails
 * sends the request. For mobile that round is a number check, an SMS OTP and verifyMobileOtp; for
 * email it is server validation, a six-box code dialog and verifyEmailCode. Every network call
 * first gets a token through AuthTokenManager, and separate callback classes take the replies and
 * reach back through the package-level accessors at the end.
 */
package apps.driefcase.com.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.EmailVerificationCodeRequest;
import apps.driefcase.com.model.EmailVerifyRequestModel;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetUserAbhaDetailsRequest;
import apps.driefcase.com.model.MobileNoVerificationModel;
import apps.driefcase.com.model.MobileNumberRequest;
import apps.driefcase.com.model.MobileNumberVerifyOtpModel;
import apps.driefcase.com.model.Model_City;
import apps.driefcase.com.model.Model_Relationship;
import apps.driefcase.com.model.ValidateHealthIdDetailRequest;
import apps.driefcase.com.requestmodels.AddMemberDetailsRequestModel;
import apps.driefcase.com.requestmodels.GetAllRelationshipRequestModel;
import apps.driefcase.com.requestmodels.GetMemberDetailsRequestModel;
import apps.driefcase.com.requestmodels.UpdateMemberDetailsRequestModel;
import apps.driefcase.com.responsemodels.GetAllRelationshipResponseModel;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AbhaLoadListener;
import unnamed.ApiClient;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.CitySpinnerAdapter;
import unnamed.CmApiFactory;
import unnamed.DatePickerDialogHelper;
import unnamed.DateUtils;
import unnamed.DialogCallback;
import unnamed.EmailValidator;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.MessageDialog;
import unnamed.NetworkUtils;
import unnamed.ProgressIndicator;
import unnamed.RsaUtility;
import unnamed.ToastHelper;
import unnamed.ValueRegistry;

public class AddEditMember extends AppBaseAppCompatActivity implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult; only a result carrying it, with RESULT_OK and
     * non-null data, passes an SMS message on to smsRetriever.
     */
    private final int requestCode = 1004;
    /**
     * Expected code length. Each watcher treats a box holding this many or more characters as a
     * paste and splits the first six over the six boxes; the submit button checks for exactly six
     * characters, though as a literal.
     */
    int NUMBER_OF_CHARS = 6;
    private FirebaseAnalytics firebaseAnalytics;
    private EditText firstNameInput, middleNameInput, lastNameInput;
    private TextView dobView;
    private EditText emailInput, mobileInput;
    private TextView userInitChar;
    private CleverTapAPI ctInstance;
    private Spinner relationshipSpinner, genderSpinner;
    /**
     * Blood group labels wrapped in Model_City only for their name; positions 0 to 7 are the
     * groups and 8 is the optional entry, matching the 1-based codes kept in bloodGroup.
     */
    private ArrayList<Model_City> bloodGroups;
    private ArrayList<Model_Relationship> relationships;
    private RelativeLayout relationshipContainer, dobContainer;
    /**
     * gender holds the code (M, F or T) last sent by submitAddMember or updateMemberDetails and is
     * null before either runs; showCreateAbhaPrompt forwards it. firstName is filled only by
     * submitAddMember.
     */
    private String firstName = "", gender;
    /**
     * bloodGroup is the 1-based position code as a string, such as "3" for A+, and stays "" until
     * the spinner reports a selection. relationshipId starts empty, so save rejects it until a
     * relationship is chosen or a callback sets it. memberId comes from the MemberId extra.
     */
    private String bloodGroup = "", relationshipId = "", memberId;
    /**
     * Index of the matching relationship within the server list, which has no placeholder entry;
     * selectRelationship adds one to reach its spinner position.
     */
    private int relationshipIndex = 0;
    private String[] genderOptions;
    /**
     * Created by startSmsOtpRetriever and stopped in verifyMobileOtp; it is null until the first
     * OTP round starts, which is why onActivityResult checks it.
     */
    private ProgressIndicator smsRetriever;
    private AdView adView;
    /**
     * Set as soon as loadBannerAd starts, so later onResume calls never load a second ad, even if
     * the first one failed.
     */
    private boolean adLoaded;
    private ViewGroup layoutAddMember;
    /**
     * Each box's trimmed text just before an edit, captured by its watcher's beforeTextChanged and
     * compared in onTextChanged to tell the newly typed character from the old one.
     */
    private String previousCharOne, previousCharTwo, previousCharThree,
            previousCharFour, previousCharFive, previousCharSix;
    /**
     * Boxes of the email code dialog, reassigned from each new dialog in
     * sendEmailVerificationCode. The shared watchers and key listeners read these fields, so they
     * always act on the latest dialog's boxes.
     */
    private EditText otpChar1, otpChar2, otpChar3, otpChar4, otpChar5, otpChar6;
    /**
     * Values the loaded member had. Save verifies the mobile or email only when the typed value
     * differs from these. They stay empty in add mode, so any typed email is verified there.
     */
    private String originalEmail = "", originalMobile = "";
    /**
     * Sent as IsEmailVerified with add and update requests. It is set true by verifyEmailCode once
     * the server confirms the code, or through setEmailVerified.
     */
    private boolean isEmailVerified = false;
    /**
     * The open code dialog. It is dismissed and cleared before a new one is built, so a resend
     * does not stack dialogs.
     */
    private Dialog dialog;
    private LinearLayout adViewParent;
    private String lastName = "";
    /**
     * Watcher for the first code box. Watchers 2 to 6 repeat this logic for their own box and move
     * focus to the next box, except the sixth, which has no next box.
     */
    TextWatcher watcher1 = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

            previousCharOne = otpChar1.getText().toString().trim();
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

            // Paste case: the box now holds six or more characters, so the first six are spread
            // one per box. For example "482913" sets the boxes to 4, 8, 2, 9, 1 and 3, and any
            // characters past the sixth are dropped. Each setText also fires the other boxes'
            // watchers.
            if (otpChar1.getText().toString().trim().length() >= NUMBER_OF_CHARS) {
                String text = otpChar1.getText().toString().trim();
                otpChar1.setText(text.substring(0, 1));
                otpChar2.setText(text.substring(1, 2));
                otpChar3.setText(text.substring(2, 3));
                otpChar4.setText(text.substring(3, 4));
                // NUMBER_OF_CHARS - 1 is 5 here, so boxes five and six receive the single
                // characters at indexes 4 and 5.
                otpChar5.setText(text.substring(4, NUMBER_OF_CHARS - 1));
                otpChar6.setText(text.substring(NUMBER_OF_CHARS - 1, NUMBER_OF_CHARS));
                return;
            }
            if (otpChar1.getText().toString().trim().length() > 0) {
                // Two characters mean a new one was typed into a filled box. If both equal the old
                // one (old "7", now "77"), one "7" is kept. Otherwise every copy of the old
                // character is removed, so old "7" with new text "72" or "27" leaves "2". The
                // setText re-enters this watcher with one character.
                if (s.length() == 2) {
                    if (previousCharOne.equals(s.toString().substring(0, 1)) &&
                            previousCharOne.equals(s.toString().substring(1, 2))) {
                        otpChar1.setText(s.toString().substring(s.toString().length() - 1));
                    } else {
                        otpChar1.setText(s.toString().replace(previousCharOne, ""));
                    }
                }
                // Any non-empty box moves focus on, so typing a digit advances to box two;
                // clearing the box leaves focus where it is.
                otpChar2.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    TextWatcher watcher2 = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

            previousCharTwo = otpChar2.getText().toString().trim();
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

            if (otpChar2.getText().toString().trim().length() >= NUMBER_OF_CHARS) {
                String text = otpChar2.getText().toString().trim();
                otpChar1.setText(text.substring(0, 1));
                otpChar2.setText(text.substring(1, 2));
                otpChar3.setText(text.substring(2, 3));
                otpChar4.setText(text.substring(3, 4));
                otpChar5.setText(text.substring(4, NUMBER_OF_CHARS - 1));
                otpChar6.setText(text.substring(NUMBER_OF_CHARS - 1, NUMBER_OF_CHARS));
                return;
            }
            if (otpChar2.getText().toString().trim().length() > 0) {
                if (s.length() == 2) {
                    if (previousCharTwo.equals(s.toString().substring(0, 1)) &&
                            previousCharTwo.equals(s.toString().substring(1, 2))) {
                        otpChar2.setText(s.toString().substring(s.toString().length() - 1));
                    } else {
                        otpChar2.setText(s.toString().replace(previousCharTwo, ""));
                    }
                }
                otpChar3.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    TextWatcher watcher3 = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

            previousCharThree = otpChar3.getText().toString().trim();
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

            if (otpChar3.getText().toString().trim().length() >= NUMBER_OF_CHARS) {
                String text = otpChar3.getText().toString().trim();
                otpChar1.setText(text.substring(0, 1));
                otpChar2.setText(text.substring(1, 2));
                otpChar3.setText(text.substring(2, 3));
                otpChar4.setText(text.substring(3, 4));
                otpChar5.setText(text.substring(4, NUMBER_OF_CHARS - 1));
                otpChar6.setText(text.substring(NUMBER_OF_CHARS - 1, NUMBER_OF_CHARS));
                return;
            }
            if (otpChar3.getText().toString().trim().length() > 0) {
                if (s.length() == 2) {
                    if (previousCharThree.equals(s.toString().substring(0, 1)) &&
                            previousCharThree.equals(s.toString().substring(1, 2))) {
                        otpChar3.setText(s.toString().substring(s.toString().length() - 1));
                    } else {
                        otpChar3.setText(s.toString().replace(previousCharThree, ""));
                    }
                }
                otpChar4.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    TextWatcher watcher4 = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

            previousCharFour = otpChar4.getText().toString().trim();
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

            if (otpChar4.getText().toString().trim().length() >= NUMBER_OF_CHARS) {
                String text = otpChar4.getText().toString().trim();
                otpChar1.setText(text.substring(0, 1));
                otpChar2.setText(text.substring(1, 2));
                otpChar3.setText(text.substring(2, 3));
                otpChar4.setText(text.substring(3, 4));
                otpChar5.setText(text.substring(4, NUMBER_OF_CHARS - 1));
                otpChar6.setText(text.substring(NUMBER_OF_CHARS - 1, NUMBER_OF_CHARS));
                return;
            }
            if (otpChar4.getText().toString().trim().length() > 0) {
                if (s.length() == 2) {
                    if (previousCharFour.equals(s.toString().substring(0, 1)) &&
                            previousCharFour.equals(s.toString().substring(1, 2))) {
                        otpChar4.setText(s.toString().substring(s.toString().length() - 1));
                    } else {
                        otpChar4.setText(s.toString().replace(previousCharFour, ""));
                    }
                }
                otpChar5.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    TextWatcher watcher5 = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

            previousCharFive = otpChar5.getText().toString().trim();
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

            if (otpChar5.getText().toString().trim().length() >= NUMBER_OF_CHARS) {
                String text = otpChar5.getText().toString().trim();
                otpChar1.setText(text.substring(0, 1));
                otpChar2.setText(text.substring(1, 2));
                otpChar3.setText(text.substring(2, 3));
                otpChar4.setText(text.substring(3, 4));
                otpChar5.setText(text.substring(4, NUMBER_OF_CHARS - 1));
                otpChar6.setText(text.substring(NUMBER_OF_CHARS - 1, NUMBER_OF_CHARS));
                return;
            }
            if (otpChar5.getText().toString().trim().length() > 0) {
                if (s.length() == 2) {
                    if (previousCharFive.equals(s.toString().substring(0, 1)) &&
                            previousCharFive.equals(s.toString().substring(1, 2))) {
                        otpChar5.setText(s.toString().substring(s.toString().length() - 1));
                    } else {
                        otpChar5.setText(s.toString().replace(previousCharFive, ""));
                    }
                }
                otpChar6.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    TextWatcher watcher6 = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
            previousCharSix = otpChar6.getText().toString().trim();
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

            if (otpChar6.getText().toString().trim().length() >= NUMBER_OF_CHARS) {
                String text = otpChar6.getText().toString().trim();
                otpChar1.setText(text.substring(0, 1));
                otpChar2.setText(text.substring(1, 2));
                otpChar3.setText(text.substring(2, 3));
                otpChar4.setText(text.substring(3, 4));
                otpChar5.setText(text.substring(4, NUMBER_OF_CHARS - 1));
                otpChar6.setText(text.substring(NUMBER_OF_CHARS - 1, NUMBER_OF_CHARS));
                return;
            }
            // The sixth box has no next field, so unlike the other watchers no focus move follows
            // the single-character fix.
            if (otpChar6.getText().toString().trim().length() > 0) {
                if (s.length() == 2) {
                    if (previousCharSix.equals(s.toString().substring(0, 1)) &&
                            previousCharSix.equals(s.toString().substring(1, 2))) {
                        otpChar6.setText(s.toString().substring(s.toString().length() - 1));
                    } else {
                        otpChar6.setText(s.toString().replace(previousCharSix, ""));
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };
    private LinearLayout llFirstName;
    private LinearLayout llMiddleName;
    private LinearLayout llLastName;
    private LinearLayout llDob;
    private LinearLayout llMobile;
    private RelativeLayout llGender;
    private TextView tvKycWarning;

    /**
     * Edit-mode load. A family-member login asks with the parent's user id and any other login
     * with its own. The Abha lookup for the same member starts alongside. The details request goes
     * out only after the token refresh, and its reply goes to GetMemberCallback.
     */
    private void loadMemberDetails() {
        GetMemberDetailsRequestModel getMemberDetailsRequestModel = new GetMemberDetailsRequestModel();
        if (DriefCaseApplication.isFamilyMemberLogin()) {
            getMemberDetailsRequestModel.UserId = DriefCaseApplication.getParentId();
        } else {
            getMemberDetailsRequestModel.UserId = DriefCaseApplication.getAppUserId();
        }
        getMemberDetailsRequestModel.MemberId = memberId;
        fetchAbhaDetails(memberId);
        AppUtils.logMessage("AddEditMember", "Get Member Details Req:" + ValueRegistry.getInstance().toJson(getMemberDetailsRequestModel));
        LoaderManager.getInstance().show();

        new AuthTokenManager(this, (token, errorCode, errorMessage) -> {
            requestMemberDetails(getMemberDetailsRequestModel, token, errorCode, errorMessage);
        }).refreshToken();
    }

    /**
     * Builds both spinners' adapters: the gender spinner from R.array.gender_array, whose entry 0
     * save treats as not chosen, and the blood-group spinner over the nine labels. It also assigns
     * genderSpinner, so it must run before anything reads that field; onCreate calls it right
     * after bindViews.
     */
    private void setupBloodGroupSpinner() {
        bloodGroups = new ArrayList<>();
        Model_City city = new Model_City();
        city.setName("O+");
        bloodGroups.add(city);
        city = new Model_City();
        city.setName("O-");
        bloodGroups.add(city);
        city = new Model_City();
        city.setName("A+");
        bloodGroups.add(city);
        city = new Model_City();
        city.setName("A-");
        bloodGroups.add(city);
        city = new Model_City();
        city.setName("B+");
        bloodGroups.add(city);
        city = new Model_City();
        city.setName("B-");
        bloodGroups.add(city);
        city = new Model_City();
        city.setName("AB+");
        bloodGroups.add(city);
        city = new Model_City();
        city.setName("AB-");
        bloodGroups.add(city);
        city = new Model_City();
        city.setName(getString(R.string.blood_group_optional));
        bloodGroups.add(city);

        Spinner spinner = findViewById(R.id.blood_spinner);
        genderSpinner = findViewById(R.id.gender_spinner);
        genderOptions = getResources().getStringArray(R.array.gender_array);
        // Adapter for Gender spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, genderOptions) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                view.setTypeface(DriefCaseApplication.getMediumTypeface());
                view.setTextColor(Color.GRAY); // change text color of drop-down item
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(DriefCaseApplication.getMediumTypeface());
                tv.setTextColor(Color.GRAY); // change text color of unselected item
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        genderSpinner.setAdapter(adapter);

        AppConstants.limitSpinnerPopupHeight(spinner);
        // Despite its name, this adapter backs the blood-group spinner, not the gender one.
        final CitySpinnerAdapter genderSpinnerAdapter = new CitySpinnerAdapter(this, bloodGroups, true);
        // Returning false lets the touch still open the drop-down after the keyboard is hidden.
        spinner.setOnTouchListener((view, motionEvent) -> {
            AppConstants.hideKeyboardForActivity(this);
            return false;
        });
        spinner.setAdapter(genderSpinnerAdapter);
        spinner.setSelection(genderSpinnerAdapter.getCount());


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                bloodGroup = Integer.toString(position + 1); // 1 to 8 are blood groups, 9 is the optional entry
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Moves the blood-group spinner to a stored 1-based code: pos 3 selects index 2 (A+), and 9
     * selects the optional entry. It rebuilds the label list and reattaches the touch and
     * selection listeners, so later picks again store position + 1 in bloodGroup.
     */
    private void setBloodGroupSelection(int pos) {
        bloodGroups = new ArrayList<>();
        Model_City city = new Model_City();
        city.setName("O+");
        bloodGroups.add(city);
        city = new Model_City();
        city.setName("O-");
        bloodGroups.add(city);
        city = new Model_City();
        city.setName("A+");
        bloodGroups.add(city);
        city = new Model_City();
        city.setName("A-");
        bloodGroups.add(city);
        city = new Model_City();
        city.setName("B+");
        bloodGroups.add(city);
        city = new Model_City();
        city.setName("B-");
        bloodGroups.add(city);
        city = new Model_City();
        city.setName("AB+");
        bloodGroups.add(city);
        city = new Model_City();
        city.setName("AB-");
        bloodGroups.add(city);
        city = new Model_City();
        city.setName(getString(R.string.blood_group_optional));
        bloodGroups.add(city);

        Spinner spinner = findViewById(R.id.blood_spinner);
        AppConstants.limitSpinnerPopupHeight(spinner);
        new CitySpinnerAdapter(this, bloodGroups, true);
        spinner.setOnTouchListener((view, motionEvent) -> {
            AppConstants.hideKeyboardForActivity(this);
            return false;
        });
        spinner.setSelection(pos - 1);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                bloodGroup = Integer.toString(position + 1); // 1 to 8 are blood groups, 9 is the optional entry
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * First step of mobile verification; the value passed as xCorrelationId is the refreshed token
     * from the save flow. A successful reply is an ErrorModel, and a positive error code is shown
     * as a toast. Otherwise its ResponseData JSON gives TotalUserWithSameMobile, 0 when absent.
     * HTTP errors and failures only hide the loader, while a reply that cannot be read shows a
     * generic toast.
     */
    private void checkMobileNumber(String xCorrelationId, final String mobileNumber) {
        try {

            LoaderManager.getInstance().show();
            if (NetworkUtils.isConnected()) {
                MobileNoVerificationModel checkMobileNoVerificationModel = new MobileNoVerificationModel();
                checkMobileNoVerificationModel.setMobileNumber(mobileNumber);
                checkMobileNoVerificationModel.setUserId(DriefCaseApplication.getAppUserId());
                AppUtils.logMessage("AddEditMember", "checkMobileVerification Req: " + new Gson().toJson(checkMobileNoVerificationModel));
                String streamName = AppUtils.buildLogStreamName();
                Call<String> call = CmApiFactory
                        .forBaseUrl("https://cm.app.example/")
                        .withBody(new Gson().toJson(checkMobileNoVerificationModel))
                        .checkMobile(xCorrelationId, streamName,checkMobileNoVerificationModel);
                call.enqueue(new Callback<String>() {


                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        DateUtils.formatNow("HH:mm:ss");
                        LoaderManager.getInstance().hide();
                        AppUtils.logMessage("AddEditMember", "checkMobileVerification response body: " + response.body());
                        AppUtils.logMessage("AddEditMember", "checkMobileVerification response code: " + response.code());
                        if (response.isSuccessful()) {
                            try {
                                ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                                AppUtils.logMessage("AddEditMember", "checkMobileVerification Resp: " + new Gson().toJson(errorModel));
                                if (errorModel != null) {
                                    if (errorModel.getErrorCode() > 0) {
                                        ToastHelper.getInstance().show(AddEditMember.this, errorModel.getErrorMessage());
                                    } else {
                                        String abhaObject = errorModel.getResponseData();
                                        AppUtils.logMessage("AddEditMember", "responseData: " + abhaObject);
                                        try {
                                            JSONObject mainJson = new JSONObject(abhaObject);
                                            // For example, {"TotalUserWithSameMobile":2} for a
                                            // number other than the account's own shows the
                                            // already-exists toast, while a count of 0, or the
                                            // account's own number, goes on to token refresh and
                                            // generateOtp.
                                            int totalUserSameMobile = 0;
                                            if (mainJson.has("TotalUserWithSameMobile")) {
                                                totalUserSameMobile = mainJson.getInt("TotalUserWithSameMobile");
                                            }
                                            if (totalUserSameMobile > 0 && !mobileNumber.equals(DriefCaseApplication.getMobileNumber())) {
                                                ToastHelper.getInstance().show(AddEditMember.this,
                                                        getString(R.string.Mobile_number_already_exists));
                                            } else {
                                                // generate OTP
                                                MobileNumberRequest mobileNumberRequest = new MobileNumberRequest();
                                                mobileNumberRequest.setMobile(mobileNumber);
                                                mobileNumberRequest.setPurpose(AppConstants.verifyPath);

                                                new AuthTokenManager(AddEditMember.this, (token, errorCode, errorMessage) -> {
                                                    generateOtp(token, mobileNumberRequest);
                                                }).refreshToken();
                                            }
                                        } catch (Exception e) {
                                            AppUtils.logMessage("Error", "Error in json parsing: " + e);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
                                ToastHelper.getInstance().show(AddEditMember.this,
                                        getString(R.string.something_went_wrong_in_response));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        LoaderManager.getInstance().hide();
                    }
                });
            } else {
                // Offline, the loader is hidden at once since no callback will run, and a network
                // toast is shown.
                LoaderManager.getInstance().hide();
                ToastHelper.getInstance().show(this, getResources().getString(R.string.alert_network_error));
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Greys out and disables the name, birth date, mobile, email and gender controls and shows
     * tvKycWarning. Removing the date container's listener stops the picker from opening. Passing
     * false does nothing, so fields once locked stay locked for this screen.
     */
    private void lockFields(boolean isEnabled) {
        if (isEnabled) {
            tvKycWarning.setVisibility(View.VISIBLE);
            llFirstName.setBackground(getResources().getDrawable(R.drawable.bg_light_gray_box));
            llMiddleName.setBackground(getResources().getDrawable(R.drawable.bg_light_gray_box));
            llLastName.setBackground(getResources().getDrawable(R.drawable.bg_light_gray_box));
            dobContainer.setBackground(getResources().getDrawable(R.drawable.bg_light_gray_box));
            dobContainer.setOnClickListener(null);
            llMobile.setBackground(getResources().getDrawable(R.drawable.bg_light_gray_box));
            llGender.setBackground(getResources().getDrawable(R.drawable.bg_light_gray_box));
            firstNameInput.setEnabled(false);
            middleNameInput.setEnabled(false);
            lastNameInput.setEnabled(false);
            dobView.setEnabled(false);
            mobileInput.setEnabled(false);
            emailInput.setEnabled(false);
            genderSpinner.setEnabled(false);
        }

    }

    /**
     * Asks the server to send an SMS OTP. On a zero error code, the ResponseData JSON's
     * TransactionID (empty when absent) is handed with the number to startSmsOtpRetriever, which
     * later pairs it with the received code. A positive error code is shown as a toast, and
     * malformed JSON is only logged.
     */
    private void generateOtp(String token, MobileNumberRequest mobileNumberRequest) {
        try {
            LoaderManager.getInstance().show();
            AppUtils.logMessage("AddEditMember", "generateOtp Req: " + new Gson().toJson(mobileNumberRequest));
            String streamName = AppUtils.buildLogStreamName();
            Call<String> call = CmApiFactory
                    .forBaseUrl("https://cm.app.example/")
                    .withBody(new Gson().toJson(mobileNumberRequest))
                    .generateMobileOtp(token, streamName, mobileNumberRequest);

            call.enqueue(new Callback<String>() {

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.getInstance().hide();
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    DateUtils.formatNow("HH:mm:ss");
                    LoaderManager.getInstance().hide();
                    AppUtils.logMessage("AddEditMember", "generate OTP response body: " + response.body());
                    AppUtils.logMessage("AddEditMember", "generate OTP response code: " + response.code());
                    if (response.isSuccessful()) {
                        ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                        AppUtils.logMessage("AddEditMember", "generate OTP Resp: " + new Gson().toJson(errorModel));
                        if (errorModel != null) {
                            if (errorModel.getErrorCode() > 0) {
                                ToastHelper.getInstance().show(AddEditMember.this, errorModel.getErrorMessage());
                            } else {
                                String abhaObject = errorModel.getResponseData();
                                AppUtils.logMessage("AddEditMember", "responseData: " + abhaObject);
                                try {
                                    JSONObject mainJson = new JSONObject(abhaObject);
                                    String txnId = "";
                                    if (mainJson.has("TransactionID")) {
                                        txnId = mainJson.getString("TransactionID");
                                    }
                                    startSmsOtpRetriever(txnId, mobileNumberRequest.getMobile());
                                } catch (Exception ex) {
                                    AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
                                }
                            }
                        }
                    }

                }
            });
        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Looks up the views and wires the clicks, then reads the MemberId and id extras. The lookups
     * before the mode switch matter: in add mode loadRelationshipsFromCache can parse cached data
     * at once and call selectRelationship or setupRelationshipSpinner, which use
     * relationshipSpinner, relationshipContainer and emailInput. layoutAddMember must be set
     * beforehand, as onCreate does.
     */
    private void bindViews() {
        RelativeLayout parent = (RelativeLayout) layoutAddMember;
        TextView tvSave = findViewById(R.id.save);
        Button cancel = findViewById(R.id.cancel);
        parent.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        cancel.setOnClickListener(this);
        LinearLayout llBackBtn = findViewById(R.id.ll_Backbtn);
        llBackBtn.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             onBackPressed();
                                         }
                                     }
        );

        ImageButton ibBack = findViewById(R.id.backBtn);
        ibBack.setOnClickListener(this::onBackClicked);

        mobileInput = findViewById(R.id.mob_no);
        switchCreateAbhaOff = findViewById(R.id.createAbhaSwitchOff);
        switchCreateAbhaOn = findViewById(R.id.createAbhaSwitchOn);
        llCreateAbhaSwitch = findViewById(R.id.llCreateAbhaSwitch);
        middleNameInput = findViewById(R.id.etMiddleName);
        tvKycWarning = findViewById(R.id.tvKycWarning);
        llFirstName = findViewById(R.id.ll_fname);
        llMiddleName = findViewById(R.id.ll_mname);
        llLastName = findViewById(R.id.ll_lname);
        llDob = findViewById(R.id.ll_DOB);
        llMobile = findViewById(R.id.ll_mobilenumber);
        llGender = findViewById(R.id.ll_gender);

        // Each switch's click handler swaps in the other switch, so whichever is visible records
        // the choice. switchCreateAbhaOn being visible means creation is wanted, which
        // showCreateAbhaPrompt checks.
        switchCreateAbhaOn.setOnClickListener(this::onAbhaSwitchOff);
        switchCreateAbhaOff.setOnClickListener(this::onAbhaSwitchOn);

        relationshipSpinner = findViewById(R.id.relationship);
        relationshipContainer = findViewById(R.id.relationship_container);
        relationshipContainer.setOnClickListener(this);
        firstNameInput = findViewById(R.id.fname);
        lastNameInput = findViewById(R.id.lname);

        emailInput = findViewById(R.id.email);

        userInitChar = findViewById(R.id.tvUserInitChar);
        dobView = findViewById(R.id.tvdate);
        TextView headerText = findViewById(R.id.add_edit_member_title_text);
        // Null in add mode unless the intent carries it; in edit mode fetchAbhaDetails and the
        // update request use it.
        memberId = getIntent().getStringExtra("MemberId");
        if (getIntent().getExtras() != null) {
            int userMode = getIntent().getExtras().getInt("id");

            // Other id values set no title and load nothing, and save ignores them too, since its
            // mode switch has only cases 1 and 2.
            switch (userMode) {
                case 1:
                    headerText.setText(getString(R.string.edit_member));
                    loadMemberDetails();
                    break;
                case 2:
                    headerText.setText(getString(R.string.Add_member));
                    loadRelationshipsFromCache();
                    break;
            }
        }
        dobContainer = findViewById(R.id.date_of_birth_container);
        dobContainer.setOnClickListener(this::showDatePicker);

        // Header background color
        RelativeLayout additionContainer = findViewById(R.id.add_edit_member_title);
        additionContainer.setBackgroundColor(AppConstants.getColorCompat(this, R.color.theme_green));
    }

    /**
     * Called when the visible "on" switch is tapped; it puts the unchecked "off" switch in its
     * place. onAbhaSwitchOn does the reverse and leaves the "on" switch checked.
     */
    private void onAbhaSwitchOff(View view) {
        switchCreateAbhaOff.setChecked(false);
        switchCreateAbhaOn.setVisibility(View.GONE);
        switchCreateAbhaOff.setVisibility(View.VISIBLE);
    }

    private void onAbhaSwitchOn(View view) {
        switchCreateAbhaOn.setChecked(true);
        switchCreateAbhaOff.setVisibility(View.GONE);
        switchCreateAbhaOn.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the picker at the date already shown, parsed as dd-MMM-yyyy with US English month
     * names, or at today when the field is empty or cannot be parsed. The parse error is swallowed
     * so the dialog still opens. BirthDatePickerListener handles the chosen date.
     */
    private void showDatePicker(View view) {
        Calendar calendar = Calendar.getInstance();
        if (!dobView.getText().toString().trim().isEmpty()) {
            try {
                DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy",Locale.US);
                Date d = sdf.parse(dobView.getText().toString().trim());
                Calendar selectedCalender = Calendar.getInstance();
                selectedCalender.setTime(d);
                calendar.set(selectedCalender.get(Calendar.YEAR), selectedCalender.get(Calendar.MONTH), selectedCalender.get(Calendar.DAY_OF_MONTH));
            } catch (Exception ex) {
            }
        }
        // Date picker dialog
        DatePickerDialogHelper dialog = new DatePickerDialogHelper(this, new BirthDatePickerListener(AddEditMember.this, calendar),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), true);
        dialog.show();
    }

    /**
     * errorCode and errorMessage are not used. The outcome is handled by AddMemberCallback.
     */
    private void sendMemberAdd(String streamName, AddMemberDetailsRequestModel addMemberDetailsRequestModel, String token, int errorCode, String errorMessage) {
        Call<String> call = ApiClient
                .forBaseUrl("")
                .withBody("")
                .addMemberDetails(token, streamName, addMemberDetailsRequestModel);
        call.enqueue(new AddMemberCallback(this));
    }

    /**
     * Edit-mode mobile check: the refreshed token and the trimmed mobile text go to
     * checkMobileNumber, and the error arguments are not read. sendOtpForMobileOnSave does the
     * same for add mode.
     */
    private void sendOtpForMobile(String token, int errorCode, String errorMessage) {
        checkMobileNumber(token, mobileInput.getText().toString().trim());
    }

    /**
     * Edit-mode email check: asks validateHealthIdDetail about the typed email with an empty
     * HealthId, and EmailValidateCallback handles the reply. When offline it returns without a
     * loader or any message.
     */
    private void validateEmailForOtp(String token, int errorCode, String errorMessage) {

        if (NetworkUtils.isConnected()) {
            LoaderManager.getInstance().show();
            ValidateHealthIdDetailRequest validateHealthIdDetailRequest = new ValidateHealthIdDetailRequest();
            validateHealthIdDetailRequest.setHealthId("");
            validateHealthIdDetailRequest.setEmailId(emailInput.getText().toString().trim());
            AppUtils.logMessage("AddEditMember", "validateEmailId Req: " + new Gson().toJson(validateHealthIdDetailRequest));
            String streamName = AppUtils.buildLogStreamName();
            Call<String> call = CmApiFactory
                    .forBaseUrl("https://cm.app.example/")
                    .withBody("")
                    .validateHealthIdDetail(token, streamName, validateHealthIdDetailRequest);
            try {
                call.enqueue(new EmailValidateCallback(this));
            } catch (Exception ex) {
                AppUtils.logMessage("Exception", "Error: " + ex.getMessage());

            }
        }
    }

    private void sendOtpForMobileOnSave(String token, int errorCode, String errorMessage) {
        checkMobileNumber(token, mobileInput.getText().toString().trim());
    }

    /**
     * Add-mode counterpart of validateEmailForOtp; only the reply handler differs,
     * EmailValidateLambdaCallback.
     */
    private void validateEmailOnSave(String token, int errorCode, String errorMessage) {

        if (NetworkUtils.isConnected()) {
            LoaderManager.getInstance().show();
            ValidateHealthIdDetailRequest validateHealthIdDetailRequest = new ValidateHealthIdDetailRequest();
            validateHealthIdDetailRequest.setHealthId("");
            validateHealthIdDetailRequest.setEmailId(emailInput.getText().toString().trim());
            AppUtils.logMessage("AddEditMember", "validateEmailId Req: " + new Gson().toJson(validateHealthIdDetailRequest));
            String streamName = AppUtils.buildLogStreamName();
            Call<String> call = CmApiFactory
                    .forBaseUrl("https://cm.app.example/")
                    .withBody("")
                    .validateHealthIdDetail(token, streamName, validateHealthIdDetailRequest);
            try {
                call.enqueue(new EmailValidateLambdaCallback(this));
            } catch (Exception ex) {
                AppUtils.logMessage("Exception", "Error: " + ex.getMessage());

            }
        }
    }

    /**
     * errorCode and errorMessage are not used. The outcome is handled by UpdateMemberCallback.
     */
    private void sendMemberUpdate(String streamName, UpdateMemberDetailsRequestModel updateMemberDetailsRequestModel, String token, int errorCode, String errorMessage) {
        Call<String> call = ApiClient
                .forBaseUrl("")
                .withBody("")
                .updateMemberDetails(token, streamName, updateMemberDetailsRequestModel);
        call.enqueue(new UpdateMemberCallback(this));
    }

    /**
     * Delete key on box one: a filled box is cleared, and an empty one keeps focus since there is
     * no earlier box. Returning false lets the key event continue to the EditText's own handling.
     */
    private boolean onOtpOneKey(View view, int i, KeyEvent keyEvent) {
        if (i != KeyEvent.KEYCODE_DEL) {
            return false;
        }
        if (otpChar1.getText().length() > 0) {
            otpChar1.setText("");
        } else {
            otpChar1.requestFocus();
        }
        return false;
    }

    /**
     * Boxes two to six: delete clears a filled box, and on an empty box it moves focus back one,
     * so delete in an empty box three focuses box two.
     */
    private boolean onOtpTwoKey(View view, int i, KeyEvent keyEvent) {
        if (i != KeyEvent.KEYCODE_DEL) {
            return false;
        }
        if (otpChar2.getText().length() > 0) {
            otpChar2.setText("");
        } else {
            otpChar1.requestFocus();
        }
        return false;
    }

    private boolean onOtpThreeKey(View view, int i, KeyEvent keyEvent) {
        if (i != KeyEvent.KEYCODE_DEL) {
            return false;
        }
        if (otpChar3.getText().length() > 0) {
            otpChar3.setText("");
        } else {
            otpChar2.requestFocus();
        }
        return false;
    }

    private boolean onOtpFourKey(View view, int i, KeyEvent keyEvent) {
        if (i != KeyEvent.KEYCODE_DEL) {
            return false;
        }
        if (otpChar4.getText().length() > 0) {
            otpChar4.setText("");
        } else {
            otpChar3.requestFocus();
        }
        return false;
    }

    private boolean onOtpFiveKey(View view, int i, KeyEvent keyEvent) {
        if (i != KeyEvent.KEYCODE_DEL) {
            return false;
        }
        if (otpChar5.getText().length() > 0) {
            otpChar5.setText("");
        } else {
            otpChar4.requestFocus();
        }
        return false;
    }

    private boolean onOtpSixKey(View view, int i, KeyEvent keyEvent) {
        if (i != KeyEvent.KEYCODE_DEL) {
            return false;
        }
        if (otpChar6.getText().length() > 0) {
            otpChar6.setText("");
        } else {
            otpChar5.requestFocus();
        }
        return false;
    }

    /**
     * Shows one banner per activity instance with the given unit id. An existing view is reused
     * and detached from any old parent first, because a view can have only one parent. The
     * container becomes visible only once an ad loads, and a failure is only logged.
     */
    private void loadBannerAd(String xAdUnitId) {
        // Load a banner ad only once.
        if (!adLoaded) {
            adLoaded = true;
            // Initializing the AdView object
            if (adView == null) {
                adView = new AdView(this);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(xAdUnitId);
            }

            // detach the Ad View from any previous parent and add it to the ad container
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adViewParent.removeAllViews();
            adViewParent.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();

            // Start loading the ad.
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    AppUtils.logMessage("DashboardFragment", "onAdFailedToLoad: " + adError.getMessage());
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AppUtils.logMessage("DashboardFragment", "onAdLoaded");
                    adViewParent.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    /**
     * Builds the add request from the form. First and middle names have inner runs of whitespace
     * collapsed to one space, while the last name is only trimmed. An empty mobile falls back to
     * the account's number. Blood code "9" or an unset "" becomes an empty BloodGroup. Gender
     * index 1 maps to M, index 2 to F and anything else to T, and the code is also stored in
     * gender for the Abha prompt.
     */
    private void submitAddMember()
    {
        firstName = firstNameInput.getText().toString().trim();
        lastName = lastNameInput.getText().toString().trim();

        AddMemberDetailsRequestModel addMemberDetailsRequestModel = new AddMemberDetailsRequestModel();
        addMemberDetailsRequestModel.UserId = DriefCaseApplication.getAppUserId();
        addMemberDetailsRequestModel.FirstName = firstNameInput.getText().toString().trim().replaceAll("\\s+", " ");
        addMemberDetailsRequestModel.Middlename = middleNameInput.getText().toString().trim().replaceAll("\\s+", " ");
        addMemberDetailsRequestModel.LastName = lastNameInput.getText().toString().trim();
        addMemberDetailsRequestModel.IsEmailVerified = isEmailVerified;
        addMemberDetailsRequestModel.RelationshipId = relationshipId;
        addMemberDetailsRequestModel.Email = emailInput.getText().toString().trim();
        if (mobileInput.getText().toString().trim().isEmpty()) {
            addMemberDetailsRequestModel.MobileNo = DriefCaseApplication.getMobileNumber();
        } else {
            addMemberDetailsRequestModel.MobileNo = mobileInput.getText().toString().trim();

        }
        if (bloodGroup.equals("9")) {
            addMemberDetailsRequestModel.BloodGroup = "";
        } else {
            addMemberDetailsRequestModel.BloodGroup = bloodGroup;

        }
        if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[1])) {
            addMemberDetailsRequestModel.Gender = "M";
            gender = "M";
        } else if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[2])) {
            addMemberDetailsRequestModel.Gender = "F";
            gender = "F";
        } else {
            addMemberDetailsRequestModel.Gender = "T";
            gender = "T";
        }
        if (dobView.getText().toString().isEmpty()) {
            addMemberDetailsRequestModel.BirthDate = "";
        } else {
            // The dd-MMM-yyyy text shown in dobView becomes yyyy-MM-dd for the server, and an
            // empty field sends an empty BirthDate.
            addMemberDetailsRequestModel.BirthDate = AppConstants.reformatDate(dobView.getText().toString().trim(), "dd-MMM-yyyy", "yyyy-MM-dd");

        }
        // The loader shown here stays up while the token is refreshed; AddMemberCallback receives
        // the outcome of the request.
        LoaderManager.getInstance().show();
        AppUtils.logMessage("AddEditMember", "Add member detail Request:" + ValueRegistry.getInstance().toJson(addMemberDetailsRequestModel));
        final String streamName = AppUtils.buildLogStreamName();
        new AuthTokenManager(this, (token, errorCode, errorMessage) -> {
            sendMemberAdd(streamName, addMemberDetailsRequestModel, token, errorCode, errorMessage);
        }).refreshToken();
    }

    /**
     * Uses the cached relationship JSON when it is present and non-empty, parsing it on this
     * thread. A null or empty cache starts a network fetch on a background thread instead. Any
     * exception is printed and the spinner is left unset.
     */
    private void loadRelationshipsFromCache() {
        try {
            if (DriefCaseApplication.getRelationshipList() == null) {
                fetchRelationshipsInBackground();
            } else if (DriefCaseApplication.getRelationshipList().length() > 0) {
                String json = DriefCaseApplication.getRelationshipList().toString();
                parseRelationships(json);
            } else {
                fetchRelationshipsInBackground();
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Edit-mode counterpart of submitAddMember that also sends MemberId. BirthDate is reformatted
     * without an empty check, because onClick rejects an empty birth date before reaching here.
     * Unlike submitAddMember, it leaves firstName unchanged.
     */
    private void updateMemberDetails()
    {
        UpdateMemberDetailsRequestModel updateMemberDetailsRequestModel = new UpdateMemberDetailsRequestModel();
        updateMemberDetailsRequestModel.UserId = DriefCaseApplication.getAppUserId();
        updateMemberDetailsRequestModel.FirstName = firstNameInput.getText().toString().trim().replaceAll("\\s+", " ");
        updateMemberDetailsRequestModel.Middlename = middleNameInput.getText().toString().trim().replaceAll("\\s+", " ");
        updateMemberDetailsRequestModel.LastName = lastNameInput.getText().toString().trim();
        updateMemberDetailsRequestModel.RelationshipId = relationshipId;
        updateMemberDetailsRequestModel.Email = emailInput.getText().toString().trim();
        updateMemberDetailsRequestModel.IsEmailVerified = isEmailVerified;
        if (mobileInput.getText().toString().trim().isEmpty()) {
            updateMemberDetailsRequestModel.MobileNo = DriefCaseApplication.getMobileNumber();
        } else {
            updateMemberDetailsRequestModel.MobileNo = mobileInput.getText().toString().trim();
        }
        updateMemberDetailsRequestModel.MemberId = memberId;

        if (bloodGroup.equals("9")) {
            updateMemberDetailsRequestModel.BloodGroup = "";
        } else {
            updateMemberDetailsRequestModel.BloodGroup = bloodGroup;
        }
        if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[1])) {
            updateMemberDetailsRequestModel.Gender = "M";
        } else if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[2])) {
            updateMemberDetailsRequestModel.Gender = "F";
        } else {
            updateMemberDetailsRequestModel.Gender = "T";
        }
        gender = updateMemberDetailsRequestModel.Gender;
        updateMemberDetailsRequestModel.BirthDate = AppConstants.reformatDate(dobView.getText().toString().trim(), "dd-MMM-yyyy", "yyyy-MM-dd");
        AppUtils.logMessage("AddEditMember", "Update member detail Request:" + ValueRegistry.getInstance().toJson(updateMemberDetailsRequestModel));
        final String streamName = AppUtils.buildLogStreamName();
        LoaderManager.getInstance().show();
        new AuthTokenManager(this, (token, errorCode, errorMessage) -> {
            sendMemberUpdate(streamName, updateMemberDetailsRequestModel, token, errorCode, errorMessage);
        }).refreshToken();
    }

    /**
     * Turns relationship JSON into relationships with a placeholder at index 0, then chooses how
     * to set up the spinner. If relationshipId matches a server entry, selectRelationship shows
     * it; otherwise setupRelationshipSpinner starts at the placeholder. A null Result or an empty
     * list returns without touching the spinner, and any exception starts a network fetch in the
     * background.
     */
    private void parseRelationships(String json) {

        try {
            GetAllRelationshipResponseModel checkRelationResponseModel = new Gson().fromJson(json, GetAllRelationshipResponseModel.class);
            if (checkRelationResponseModel.Result != null) {
                if (checkRelationResponseModel.Result.RelationshipList.isEmpty()) {
                    return;
                }
                relationships = new ArrayList<>();
                Model_Relationship relationship = new Model_Relationship();
                relationship.setRelation(getString(R.string.select_relationship));
                relationships.add(relationship);
                boolean posFetched = false;
                for (int i = 0; i < checkRelationResponseModel.Result.RelationshipList.size(); i++) {
                    Model_Relationship model_relation = new Model_Relationship();
                    model_relation.setRelationshipId(checkRelationResponseModel.Result.RelationshipList.get(i).RelationshipId);
                    model_relation.setRelation(checkRelationResponseModel.Result.RelationshipList.get(i).Relation);
                    relationships.add(model_relation);
                    // relationshipIndex is the server list index, one less than the entry's
                    // position in relationships. For example, with server list Spouse, Son and a
                    // relationshipId matching Son, i is 1 while Son sits at index 2 of
                    // relationships. With duplicate ids, the last match wins.
                    if (relationshipId.equals(checkRelationResponseModel.Result.RelationshipList.get(i).RelationshipId)) {
                        relationshipIndex = i;
                        posFetched = true;
                    }
                }

                if (posFetched) {
                    selectRelationship(relationshipIndex);
                } else {
                    setupRelationshipSpinner();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            fetchRelationshipsInBackground();
        }
    }

    /**
     * Shows every relationship except "Account owner", with the placeholder selected. The
     * placeholder is built without setRelationshipId. The listener copies the chosen entry's id
     * into relationshipId, which save requires to be non-null and non-empty.
     */
    private void setupRelationshipSpinner() {
        relationshipSpinner = findViewById(R.id.relationship);
        for (int i = 0; i < relationships.size(); i++) {
            if (relationships.get(i).getRelation().equals("Account owner")) {
                relationships.remove(i);
            }
        }
        String[] relationData = new String[relationships.size()];
        for (int i = 0; i < relationships.size(); i++) {
            relationData[i] = relationships.get(i).getRelation();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, relationData) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                view.setTypeface(DriefCaseApplication.getMediumTypeface());
                view.setTextColor(Color.BLACK); // change text color of drop-down item
                view.setTextSize(12);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(DriefCaseApplication.getMediumTypeface());
                tv.setTextColor(Color.BLACK); // change text color of unselected item
                tv.setTextSize(12);
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        relationshipSpinner.setAdapter(adapter);
        relationshipSpinner.setSelection(0);
        relationshipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                relationshipId = relationships.get(position).getRelationshipId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * When the member is the account user, the relationship and email controls are disabled and
     * "Account owner" stays listed. For anyone else it is removed and pos is shifted to match. pos
     * + 1 at the end skips the placeholder.
     */
    private void selectRelationship(int pos) {
        if (memberId.equals(DriefCaseApplication.getAppUserId())) {
            relationshipContainer.setEnabled(false);
            relationshipSpinner.setEnabled(false);
            emailInput.setEnabled(false);
        } else {
            for (int i = 0; i < relationships.size(); i++) {
                if (relationships.get(i).getRelation().equals("Account owner")) {
                    relationships.remove(i);
                    // An entry removed at or before the member's own (at pos + 1) moves it up one.
                    if (i <= pos) {
                        pos--;
                    }
                }
            }
        }
        relationshipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                relationshipId = relationships.get(position).getRelationshipId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        String[] relationData = new String[relationships.size()];
        for (int i = 0; i < relationships.size(); i++) {
            relationData[i] = relationships.get(i).getRelation();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, relationData) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                view.setTypeface(DriefCaseApplication.getMediumTypeface());
                view.setTextColor(Color.GRAY); // change text color of drop-down item
                view.setTextSize(12);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(DriefCaseApplication.getMediumTypeface());
                tv.setTextColor(Color.GRAY); // change text color of unselected item
                tv.setTextSize(12);
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        relationshipSpinner.setAdapter(adapter);
        relationshipSpinner.setSelection(pos + 1);
    }

    /**
     * Requests an emailed code, and when the JSON reply carries requestId, builds a full-screen
     * dialog with six boxes. Submit joins the boxes and needs exactly six characters before
     * verifyEmailCode runs with that requestId. Resend repeats this whole method and replaces the
     * dialog. A reply without requestId or an HTTP error shows nothing, while a network failure
     * shows a toast.
     */
    private void sendEmailVerificationCode(String token) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        EmailVerificationCodeRequest emailVerificationRequestModel = new EmailVerificationCodeRequest();
        emailVerificationRequestModel.setEmail(emailInput.getText().toString().trim());
        // A random UUID per send, so a resend goes out under a new id and its dialog keeps the
        // requestId from the latest reply.
        emailVerificationRequestModel.setRequestId(UUID.randomUUID().toString());
        emailVerificationRequestModel.setUserId(DriefCaseApplication.getAppUserId());
        String streamName = AppUtils.buildLogStreamName();
        Call<String> call = CmApiFactory
                .forBaseUrl("https://cm.app.example/")
                .withBody("")
                .sendEmailVerificationCode(token, streamName, emailVerificationRequestModel);

        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(
                    Call<String> call, Throwable t) {
                ToastHelper.getInstance().show(AddEditMember.this, getString(R.string.alert_network_error));
            }

            @Override
            public void onResponse(
                    Call<String> call, Response<String> response) {
                DateUtils.formatNow("HH:mm:ss");
                AppUtils.logMessage("AddEditMember", "sendEmailVerificationCode Reps: " + "response.code(): " + response.code());
                AppUtils.logMessage("AddEditMember", "sendEmailVerificationCode Reps: " + "response.body(): " + response.body());

                if (response.isSuccessful()) {
                    try {
                        JSONObject mainObj = new JSONObject(response.body());
                        if (mainObj.has("requestId")) {
                            String requestId = mainObj.getString("requestId");
                            dialog = new Dialog(AddEditMember.this);
                            dialog.setContentView(R.layout.activity_verification);
                            TextView tvchange = dialog.findViewById(R.id.tvEditEmailId);
                            TextView tvEmailId = dialog.findViewById(R.id.emailId);
                            TextView text_resend = dialog.findViewById(R.id.text_resend);
                            text_resend.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new AuthTokenManager(AddEditMember.this, (token, errorCode, errorMessage) -> {
                                        sendEmailVerificationCode(token);
                                    }).refreshToken();
                                }
                            });
                            tvEmailId.setText(emailInput.getText().toString().trim());
                            tvchange.setVisibility(View.GONE);
                            otpChar1 = dialog.findViewById(R.id.verify_char_one);
                            otpChar2 = dialog.findViewById(R.id.verify_char_two);
                            otpChar3 = dialog.findViewById(R.id.verify_char_three);
                            otpChar4 = dialog.findViewById(R.id.verify_char_four);
                            otpChar5 = dialog.findViewById(R.id.verify_char_five);
                            otpChar6 = dialog.findViewById(R.id.verify_char_six);
                            Button btnSubmitOtp = dialog.findViewById(R.id.btnsubmit);
                            btnSubmitOtp.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String otpCode = otpChar1.getText().toString().trim()
                                            + otpChar2.getText().toString().trim()
                                            + otpChar3.getText().toString().trim()
                                            + otpChar4.getText().toString().trim()
                                            + otpChar5.getText().toString().trim()
                                            + otpChar6.getText().toString().trim();
                                    // Empty boxes add nothing to the joined code, so one blank box
                                    // leaves five characters and shows the enter-OTP toast instead
                                    // of sending.
                                    if (otpCode.length() != 6) {
                                        ToastHelper.getInstance().show(AddEditMember.this,
                                                getString(R.string.Please_enter_OTP));
                                        return;
                                    } else {
                                        EmailVerifyRequestModel emailVerifyRequestModel = new EmailVerifyRequestModel();
                                        emailVerifyRequestModel.setRequestId(requestId);
                                        emailVerifyRequestModel.setUserId(DriefCaseApplication.getAppUserId());
                                        emailVerifyRequestModel.setEmail(emailInput.getText().toString().trim());
                                        emailVerifyRequestModel.setCode(otpCode);
                                        new AuthTokenManager(AddEditMember.this, (token, errorCode, errorMessage) -> {
                                            verifyEmailCode(token, emailVerifyRequestModel);
                                        }).refreshToken();
                                    }
                                }
                            });
                            // Watchers and key listeners are attached only after otpChar1 to
                            // otpChar6 point at this dialog's boxes, since both read those fields.
                            bindOtpTextWatchers();
                            bindOtpKeyListeners();
                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                            Window window = dialog.getWindow();
                            // Copying the current window attributes keeps them and only stretches
                            // the dialog to fill the screen in both directions.
                            lp.copyFrom(window.getAttributes());
                            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                            window.setAttributes(lp);
                            dialog.show();
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());

                    }
                }
            }
        });
    }

    /**
     * Gives each box its delete-key handler; the otpChar fields must already hold the dialog's
     * views, because setting a listener on a null field throws.
     */
    private void bindOtpKeyListeners() {
        otpChar1.setOnKeyListener(this::onOtpOneKey);
        otpChar2.setOnKeyListener(this::onOtpTwoKey);
        otpChar3.setOnKeyListener(this::onOtpThreeKey);
        otpChar4.setOnKeyListener(this::onOtpFourKey);
        otpChar5.setOnKeyListener(this::onOtpFiveKey);
        otpChar6.setOnKeyListener(this::onOtpSixKey);
    }

    /**
     * Adds the shared watcher instances to the current boxes; each dialog brings new views, so no
     * box receives the same watcher twice.
     */
    private void bindOtpTextWatchers() {
        otpChar1.addTextChangedListener(watcher1);
        otpChar2.addTextChangedListener(watcher2);
        otpChar3.addTextChangedListener(watcher3);
        otpChar4.addTextChangedListener(watcher4);
        otpChar5.addTextChangedListener(watcher5);
        otpChar6.addTextChangedListener(watcher6);
    }

    /**
     * Starts an SMS code collector with auto-retrieval on. Each code it reports, if non-blank, is
     * trimmed and sent with txnId to verifyMobileOtp after a token refresh; a blank one only shows
     * a toast. Cancellation is ignored, and onActivityResult feeds it the SMS text.
     */
    private void startSmsOtpRetriever(String txnId, String mobileNumber) {
        smsRetriever = new ProgressIndicator(this, new AbhaLoadListener() {
            @Override
            public void onOtpCancelled(String data) {
            }

            @Override
            public void onAuthTokenReceived(String otp) {
                if (otp.trim().isEmpty()) {
                    ToastHelper.getInstance().show(AddEditMember.this,
                            getString(R.string.Please_enter_OTP));
                    return;
                } else {
                    MobileNumberVerifyOtpModel verifyMobileRequest = new MobileNumberVerifyOtpModel();

                    verifyMobileRequest.setOtp(otp.trim());
                    verifyMobileRequest.setTransactionID(txnId);
                    new AuthTokenManager(AddEditMember.this, (token, errorCode, errorMessage) -> {
                        // verify otp
                        verifyMobileOtp(token, verifyMobileRequest, mobileNumber);
                    }).refreshToken();
                }
            }
        });
        smsRetriever.setAutoRetrieve(true);
        smsRetriever.start();
    }

    /**
     * Checks the entered code using the JSON field isEmailVerified. If false, a not-verified toast
     * is shown; if missing, a verification-failed toast. If true, isEmailVerified is set and the
     * mode's save step is re-run (1 update, 2 add), so the request carries the verified flag. The
     * dialog is not dismissed here.
     */
    private void verifyEmailCode(String token, EmailVerifyRequestModel emailVerifyRequestModel) {
        String streamName = AppUtils.buildLogStreamName();
        Call<String> call = CmApiFactory
                .forBaseUrl("https://cm.app.example/")
                .withBody("")
                .verifyEmailVerificationCode(token, streamName, emailVerifyRequestModel);

        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(
                    Call<String> call, Throwable t) {
                ToastHelper.getInstance().show(AddEditMember.this, getString(R.string.alert_network_error));
            }

            @Override
            public void onResponse(
                    Call<String> call, Response<String> response) {
                DateUtils.formatNow("HH:mm:ss");
                AppUtils.logMessage("AddEditMember", "verifyEmailVerificationCode Reps: " + "response.code(): " + response.code());
                AppUtils.logMessage("AddEditMember", "verifyEmailVerificationCode Reps: " + "response.body(): " + response.body());

                if (response.isSuccessful()) {
                    try {
                        JSONObject mainObj = new JSONObject(response.body());
                        if (mainObj.has("isEmailVerified")) {
                            if (!mainObj.getBoolean("isEmailVerified")) {
                                ToastHelper.getInstance().show(AddEditMember.this, getString(R.string.Email_is_not_verified));
                                return;
                            } else {
                                isEmailVerified = true;
                            }
                        } else {
                            ToastHelper.getInstance().show(AddEditMember.this, getString(R.string.Email_verification_failed));
                            return;
                        }
                        // getExtras() is non-null here because save reached this path only after
                        // reading the same extra.
                        int userMode = getIntent().getExtras().getInt("id");
                        switch (userMode) {
                            case 1:
                                updateMemberDetails();
                                break;
                            case 2:
                                submitAddMember();
                                break;
                        }
                    } catch (Exception ex) {
                        AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Stops the SMS collector, then sends the OTP encrypted with RsaUtility and the certificate
     * key. If encryption returns null, API 26 and above send the JSON in Base64 with every "="
     * turned into "EQUAL" (for example "YWI=" becomes "YWIEQUAL") plus a fixed header value. Below
     * API 26, where java.util.Base64 is unavailable, the plain request endpoint is used.
     * VerifyOtpCallback is told which form was sent.
     */
    private void verifyMobileOtp(String token,
                                 MobileNumberVerifyOtpModel verifyMobileRequest, String mobileNumber) {
        try {
            smsRetriever.stop();
            LoaderManager.getInstance().show();
            AppUtils.logMessage("AddEditMember", "verifyOtp Req");
            String encryptedRequest = RsaUtility.encryptRsa(new Gson().toJson(verifyMobileRequest), DriefCaseApplication.getCertificateKey());
            boolean isEncrypted = true;
            String headerValue = "";
            if (encryptedRequest == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    isEncrypted = true;
                    headerValue = "basedfc";
                    byte[] byteArray = (new Gson().toJson(verifyMobileRequest)).getBytes();
                    encryptedRequest = Base64.getEncoder().encodeToString(byteArray);
                    encryptedRequest = encryptedRequest.replaceAll("=", "EQUAL");
                } else {
                    isEncrypted = false;
                }
            }

            String streamName = AppUtils.buildLogStreamName();
            Call<String> call = CmApiFactory
                    .forBaseUrl("https://cm.app.example/")
                    .withBody(new Gson().toJson(verifyMobileRequest))
                    .verifyMobileOtpEncrypted(token, streamName, verifyMobileRequest.getOtp(), headerValue, encryptedRequest, "Android", "5.77");

            // Replaces the encrypted call built above when neither RSA nor Base64 could be used.
            if (!isEncrypted) {
                call = CmApiFactory
                        .forBaseUrl("https://cm.app.example/")
                        .withBody(new Gson().toJson(verifyMobileRequest))
                        .verifyMobileOtp(token, streamName, verifyMobileRequest.getOtp(), verifyMobileRequest);
            }
            call.enqueue(new VerifyOtpCallback(AddEditMember.this, isEncrypted));
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Only the result for requestCode with RESULT_OK and data counts. Its SMS message extra is
     * passed unchanged to smsRetriever, if one exists.
     */
    @Override
    protected void onActivityResult(int req, int res, Intent intent)
    {
        super.onActivityResult(req, res, intent);
        if(req != requestCode || res != RESULT_OK || intent == null) return;
        String otp =  intent.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
        if(smsRetriever != null) smsRetriever.setOtpFromSms(otp);
    }

    /**
     * Dispatches the cancel, background and save clicks, and other ids such as
     * relationship_container do nothing. Save logs analytics events, then checks the fields in a
     * fixed order and stops at the first failure with a toast. Middle and last names may be empty
     * but must be letters only, while the first name also allows spaces.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.cancel:
                finish();
                break;
            case R.id.parent:
                AppConstants.hideKeyboardForActivity(this);
                break;

            case R.id.save:
                firebaseAnalytics.logEvent("add_member_basic_details_save_clicked", new Bundle());
                ctInstance.pushEvent("Add Member Basic Details Save Clicked");

                if (firstNameInput.getText().toString().trim().isEmpty()) {
                    ToastHelper.getInstance().show(AddEditMember.this,
                            getString(R.string.Please_enter_First_Name));
                    return;
                } else if (hasInvalidNameChars(firstNameInput.getText().toString().trim().trim())) {
                    ToastHelper.getInstance().show(AddEditMember.this,
                            getString(R.string.Please_enter_valid_first_name));
                    return;
                } else if (middleNameInput.getText().toString().trim().contains(" ")) {
                    ToastHelper.getInstance().show(AddEditMember.this,
                            getString(R.string.space_not_allowed_middle_name));
                    return;
                } else if (hasInvalidLetters(middleNameInput.getText().toString().trim())) {
                    ToastHelper.getInstance().show(AddEditMember.this,
                            getString(R.string.Please_enter_valid_middle_name));
                    return;
                } else if (lastNameInput.getText().toString().trim().contains(" ")) {
                    ToastHelper.getInstance().show(AddEditMember.this,
                            getString(R.string.space_not_allowed_last_name));
                    return;
                } else if (hasInvalidLetters(lastNameInput.getText().toString().trim())) {
                    ToastHelper.getInstance().show(AddEditMember.this,
                            getString(R.string.Please_enter_valid_last_name));
                    return;
                } else if (dobView.getText().toString().isEmpty()) {
                    ToastHelper.getInstance().show(AddEditMember.this,
                            getString(R.string.Please_select_Date_of_Birth));
                    return;
                } else if (relationshipId == null) {
                    ToastHelper.getInstance().show(AddEditMember.this,
                            getString(R.string.Relationship_cannot_be_blank));
                    return;
                } else if (relationshipId.isEmpty()) {
                    ToastHelper.getInstance().show(AddEditMember.this,
                            getString(R.string.Relationship_cannot_be_blank));
                    return;
                } else if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[0])) {
                    ToastHelper.getInstance().show(AddEditMember.this,
                            getString(R.string.Please_select_gender));
                    return;
                }
                // Today is formatted and parsed back at day precision, so its time becomes
                // midnight. Only a birth date after today is rejected, and today itself passes. A
                // birth date that cannot be parsed ends save after logging, with no toast.
                if (!dobView.getText().toString().isEmpty()) {
                    Date currentDate = null;
                    DateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                    String strDate = format.format(Calendar.getInstance().getTime());
                    String dob = dobView.getText().toString().trim();
                    try {
                        currentDate = format.parse(strDate);
                    } catch (ParseException e) {
                        AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                    }
                    Date dobDate = null;
                    try {
                        dobDate = format.parse(dob);
                        boolean isValidDate = dobDate.after(currentDate);
                        if (isValidDate) {
                            ToastHelper.getInstance().show(AddEditMember.this,
                                    getString(R.string.Date_of_birth_should_not_be_greater_than_current_date));
                            return;
                        }

                    } catch (ParseException e) {
                        AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                        return;
                    }
                    // Mode comes from the "id" extra. The name and relationship checks above are
                    // repeated before the per-mode verification.
                    int userMode = getIntent().getExtras().getInt("id");

                    switch (userMode) {
                        case 2:
                            if (firstNameInput.getText().toString().trim().isEmpty()) {
                                ToastHelper.getInstance().show(AddEditMember.this,
                                        getString(R.string.Please_enter_First_Name));
                                return;
                            } else if (hasInvalidNameChars(firstNameInput.getText().toString().trim())) {
                                ToastHelper.getInstance().show(AddEditMember.this,
                                        getString(R.string.Please_enter_valid_first_name));
                                return;
                            } else if (hasInvalidLetters(middleNameInput.getText().toString().trim())) {
                                ToastHelper.getInstance().show(AddEditMember.this,
                                        getString(R.string.Please_enter_valid_middle_name));
                                return;
                            } else if (hasInvalidLetters(lastNameInput.getText().toString().trim())) {
                                ToastHelper.getInstance().show(AddEditMember.this,
                                        getString(R.string.Please_enter_valid_last_name));
                                return;
                            }
                            else if (relationshipId == null) {
                                ToastHelper.getInstance().show(AddEditMember.this,
                                        getString(R.string.Relationship_cannot_be_blank));
                                return;
                            } else if (relationshipId.isEmpty()) {
                                ToastHelper.getInstance().show(AddEditMember.this,
                                        getString(R.string.Relationship_cannot_be_blank));
                                return;
                            }
                            // A mobile number needs verification only when it is typed, differs
                            // from originalMobile and is not the account's own. It must then be 10
                            // characters long. Starting the OTP flow ends this tap, so the email
                            // is not checked in the same tap.
                            if (!mobileInput.getText().toString().trim().isEmpty() && !originalMobile.equals(mobileInput.getText().toString().trim())
                                    && !mobileInput.getText().toString().trim().equalsIgnoreCase(DriefCaseApplication.getMobileNumber())) {
                                if (mobileInput.getText().toString().trim().length() != 10) {
                                    ToastHelper.getInstance().show(AddEditMember.this,
                                            getString(R.string.Please_enter_valid_mobile_number));
                                    return;
                                } else {

                                    new AuthTokenManager(AddEditMember.this, (token, errorCode, errorMessage) -> {
                                        sendOtpForMobileOnSave(token, errorCode, errorMessage);
                                    }).refreshToken();
                                    return;
                                }
                            }
                            // A changed, non-empty email that passes EmailValidator goes to server
                            // validation and ends this tap, while an invalid one shows a toast.
                            // With nothing to verify, the member is submitted directly.
                            if (!emailInput.getText().toString().trim().isEmpty() && !originalEmail.equals(emailInput.getText().toString().trim())) {
                                if (EmailValidator.isValid(emailInput.getText().toString().trim())) {
                                    new AuthTokenManager(AddEditMember.this, (token, errorCode, errorMessage) -> {
                                        validateEmailOnSave(token, errorCode, errorMessage);
                                    }).refreshToken();
                                    return;
                                } else {
                                    ToastHelper.getInstance().show(AddEditMember.this,
                                            getString(R.string.Please_enter_valid_Email_ID));
                                    return;
                                }
                            }
                            submitAddMember();
                            break;
                        case 1:
                            if (firstNameInput.getText().toString().trim().isEmpty()) {
                                ToastHelper.getInstance().show(AddEditMember.this,
                                        getString(R.string.Please_enter_First_Name));
                                return;
                            } else if (hasInvalidNameChars(firstNameInput.getText().toString().trim())) {
                                ToastHelper.getInstance().show(AddEditMember.this,
                                        getString(R.string.Please_enter_valid_first_name));
                                return;
                            } else if (hasInvalidLetters(middleNameInput.getText().toString().trim())) {
                                ToastHelper.getInstance().show(AddEditMember.this,
                                        getString(R.string.Please_enter_valid_middle_name));
                                return;
                            } else if (hasInvalidLetters(lastNameInput.getText().toString().trim())) {
                                ToastHelper.getInstance().show(AddEditMember.this,
                                        getString(R.string.Please_enter_valid_last_name));
                                return;
                            }

                            // Edit mode follows the same order but uses sendOtpForMobile and
                            // validateEmailForOtp, and skips the relationship re-check.
                            if (!mobileInput.getText().toString().trim().isEmpty() && !originalMobile.equals(mobileInput.getText().toString().trim())
                                    && !mobileInput.getText().toString().trim().equals(DriefCaseApplication.getMobileNumber())) {
                                if (mobileInput.getText().toString().trim().length() != 10) {
                                    ToastHelper.getInstance().show(AddEditMember.this,
                                            getString(R.string.Please_enter_valid_mobile_number));
                                    return;
                                } else {

                                    new AuthTokenManager(AddEditMember.this, (token, errorCode, errorMessage) -> {
                                        sendOtpForMobile(token, errorCode, errorMessage);
                                    }).refreshToken();
                                    return;
                                }
                            }

                            if (!emailInput.getText().toString().trim().isEmpty() && !originalEmail.equals(emailInput.getText().toString().trim())) {
                                if (EmailValidator.isValid(emailInput.getText().toString().trim())) {
                                    new AuthTokenManager(AddEditMember.this, (token, errorCode, errorMessage) -> {
                                        validateEmailForOtp(token, errorCode, errorMessage);
                                    }).refreshToken();
                                    return;
                                } else {
                                    ToastHelper.getInstance().show(AddEditMember.this,
                                            getString(R.string.Please_enter_valid_Email_ID));
                                    return;
                                }
                            }

                            updateMemberDetails();
                            break;

                    }
                }
                break;
        }
    }

    /**
     * Order matters here. The layout is set before any lookup, and layoutAddMember before
     * bindViews casts it and attaches the background click. setupBloodGroupSpinner runs after
     * bindViews and creates genderSpinner's adapter. The file named by
     * AppConstants.liveAllMemberAbhaListFile is deleted each time the screen is created.
     */
    @SuppressLint("SuspiciousIndentation")
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        AppConstants.applyAppLocale(this);
        this.setContentView(R.layout.activity_add_edit_member);
        adViewParent = findViewById(R.id.adViewParent);
        DriefCaseApplication.setHostContext(this);
        layoutAddMember = findViewById(R.id.parent);
        AppConstants.applyFontRecursively(layoutAddMember);
        this.bindViews();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        ctInstance = CleverTapAPI.getDefaultInstance(this.getApplicationContext());
        setupBloodGroupSpinner();
        AppUtils.deleteFile(this, AppConstants.liveAllMemberAbhaListFile);
    }

    /**
     * Simulating back button
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens AppNavigationActivity with DontShowReview set and closes this screen;
        // the event is still passed to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.startActivity(new Intent(AddEditMember.this, AppNavigationActivity.class).putExtra("DontShowReview", true));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Scans the in-app ad configs for the enabled entry whose ad_banner_unit_type matches this
     * screen, loads its ad_unit_id and stops at the first match. An entry missing a field throws
     * and ends the scan with a log line.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (DriefCaseApplication.getInAppAdConfigs() != null) {
                JSONArray jsonArray = DriefCaseApplication.getInAppAdConfigs();
                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(k);

                    if (jsonObject.getString("ad_banner_unit_type").equalsIgnoreCase("adbanner.add.member.using.basic.banner.size50")
                            && jsonObject.getBoolean("is_enabled")) {
                        loadBannerAd(jsonObject.getString("ad_unit_id"));
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
        }
    }

    /**
     * Shows a MessageDialog of the given type filled with the member's details. When the create
     * switch is on and its container visible, confirm opens CreateAbhaAddressEnterMobNumActivity
     * with those details and closes this screen; otherwise it goes back. The mobile extra falls
     * back to the account's number when the field is empty, while populate always receives the
     * account's number.
     */
    public void showCreateAbhaPrompt(Activity context, String type) {
        MessageDialog dialog = new MessageDialog(context, type, new DialogCallback() {
            @Override
            public void onConfirm() {
                if (switchCreateAbhaOn.getVisibility() == View.VISIBLE && llCreateAbhaSwitch.getVisibility() == View.VISIBLE) {
                    String mobileNumber = mobileInput.getText().toString().trim();
                    if (mobileNumber.isEmpty()) {
                        mobileNumber = DriefCaseApplication.getMobileNumber();
                    }
                    Intent intent = new Intent(AddEditMember.this, CreateAbhaAddressEnterMobNumActivity.class);
                    intent.putExtra("firstName", firstNameInput.getText().toString().trim());
                    intent.putExtra("middleName", middleNameInput.getText().toString().trim());
                    intent.putExtra("lastName", lastNameInput.getText().toString().trim());
                    intent.putExtra("mobileNumber", mobileNumber);
                    intent.putExtra("birthDate", dobView.getText().toString());
                    intent.putExtra("gender", gender);
                    intent.putExtra("memberId", memberId);

                    startActivity(intent);
                    finish();
                } else {
                    onBackPressed();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
        dialog.populate(switchCreateAbhaOn.getVisibility() == View.VISIBLE && llCreateAbhaSwitch.getVisibility() == View.VISIBLE,
                firstNameInput.getText().toString().trim(), middleNameInput.getText().toString().trim(),
                lastNameInput.getText().toString().trim(),
                DriefCaseApplication.getMobileNumber(), dobView.getText().toString(), gender, memberId);
    }

    /**
     * Paired switches whose click handlers each hide one and show the other; see onAbhaSwitchOff.
     */
    private SwitchCompat switchCreateAbhaOff, switchCreateAbhaOn;
    private LinearLayout llCreateAbhaSwitch;


    /**
     * True when the text holds anything but ASCII letters, as in "Anne Marie" or "O'Neil". An
     * empty string passes, because the pattern allows zero letters.
     */
    private boolean hasInvalidLetters(String text) {
        return !text.matches("^[a-zA-Z]*$");
    }

    /**
     * Like hasInvalidLetters but spaces are allowed, so "Anne Marie" passes; only the first name
     * is checked this way.
     */
    private boolean hasInvalidNameChars(String text) {
        return !text.matches("^[a-zA-Z ]*$");
    }

    /**
     * Uses the same encryption fallback as verifyMobileOtp: RSA first, then on API 26 and above
     * Base64 with "=" replaced and a header value, otherwise the plain endpoint. GetMemberCallback
     * handles either reply.
     */
    private void requestMemberDetails(GetMemberDetailsRequestModel req, String token, int errorCode, String errorMessage) {
        String dataReq = RsaUtility.encryptRsa(new Gson().toJson(req), DriefCaseApplication.getCertificateKey());
        boolean isEncrypted = true;
        String headerValue = "";
        if (dataReq == null) {
            // fall back to Base64 when encryption is unavailable
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                isEncrypted = true;
                headerValue = "basedfc";
                dataReq = Base64.getEncoder().encodeToString((new Gson().toJson(req)).getBytes());
                dataReq = dataReq.replaceAll("=", "EQUAL");
            } else
                isEncrypted = false;
        }
        String streamName = AppUtils.buildLogStreamName();
        Call<String> call = ApiClient
                .forBaseUrl("")
                .withBody("")
                .getMemberDetailsEncrypted(token, streamName, headerValue, dataReq);


        if (!isEncrypted) {
            call = ApiClient
                    .forBaseUrl("")
                    .withBody("")
                    .getMemberDetails(token, streamName, req);
        }
        call.enqueue(new GetMemberCallback(this));
    }

    /**
     * Fetches the Abha list for the given id, which in edit mode is the member id;
     * AbdmProfileCallback handles the reply.
     */
    private void requestAbhaDetails(String streamName, GetUserAbhaDetailsRequest requestObject, String token, int errorCode, String errorMessage) {
        Call<String> call = CmApiFactory
                .forBaseUrl("https://cm.app.example/")
                .withBody("")
                .getUserAbhaList(token, streamName, requestObject);
        call.enqueue(new AbdmProfileCallback(this));
    }

    /**
     * Sends the relationship request with nothing set on it, and RelationshipCallback handles the
     * reply.
     */
    private void requestRelationships(String streamName, GetAllRelationshipRequestModel relationshipRequestModel, String token, int errorCode, String errorMessage) {
        Call<String> call = ApiClient
                .forBaseUrl("")
                .withBody("")
                .getAllRelationship(token, streamName, relationshipRequestModel);

        call.enqueue(new RelationshipCallback(this));
    }

    /**
     * Shows the loader and requests all relationships after a token refresh. It runs on the thread
     * started by fetchRelationshipsInBackground, not on the UI thread.
     */
    private void fetchRelationships() {
        GetAllRelationshipRequestModel relationshipRequestModel = new GetAllRelationshipRequestModel();

        LoaderManager.getInstance().show();

        final String streamName = AppUtils.buildLogStreamName();

        new AuthTokenManager(this, (token, errorCode, errorMessage) -> {
            // Get Token
            requestRelationships(streamName, relationshipRequestModel, token, errorCode, errorMessage);
        }).refreshToken();
    }

    private void fetchAbhaDetails(String xHealthId) {
        GetUserAbhaDetailsRequest requestObject = new GetUserAbhaDetailsRequest();
        requestObject.setId(xHealthId);
        final String streamName = AppUtils.buildLogStreamName();
        new AuthTokenManager(this, (token, errorCode, errorMessage) -> {
            requestAbhaDetails(streamName, requestObject, token, errorCode, errorMessage);
        }).refreshToken();
    }

    /**
     * Runs fetchRelationships once on a new single-thread executor created for each call.
     */
    private void fetchRelationshipsInBackground() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::fetchRelationships);
    }

    // Accessors for the response callbacks of this screen (GetMemberCallback, AddMemberCallback,
    // UpdateMemberCallback, the email and relationship callbacks, VerifyOtpCallback).
    TextView getDobView() { return dobView; }
    TextView getUserInitChar() { return userInitChar; }
    EditText getFirstNameInput() { return firstNameInput; }
    EditText getMiddleNameInput() { return middleNameInput; }
    EditText getLastNameInput() { return lastNameInput; }
    EditText getEmailInput() { return emailInput; }
    EditText getMobileInput() { return mobileInput; }
    Spinner getGenderSpinner() { return genderSpinner; }
    SwitchCompat getCreateAbhaSwitchOn() { return switchCreateAbhaOn; }
    SwitchCompat getCreateAbhaSwitchOff() { return switchCreateAbhaOff; }
    LinearLayout getCreateAbhaSwitchContainer() { return llCreateAbhaSwitch; }
    /**
     * firstName is set only by submitAddMember, so in edit mode it stays empty.
     */
    String getFirstName() { return firstName; }
    String getMemberId() { return memberId; }
    /**
     * A callback can set memberId, which updateMemberDetails, selectRelationship and
     * showCreateAbhaPrompt then read.
     */
    void setMemberId(String memberId) { this.memberId = memberId; }
    String getRelationshipId() { return relationshipId; }
    void setRelationshipId(String relationshipId) { this.relationshipId = relationshipId; }
    String getOriginalEmail() { return originalEmail; }
    void setOriginalEmail(String email) { this.originalEmail = email; }
    void setOriginalMobile(String mobile) { this.originalMobile = mobile; }
    /**
     * Takes the same 1-based code string the spinner listener stores, where "9" means no blood
     * group is sent.
     */
    void setBloodGroup(String bloodGroup) { this.bloodGroup = bloodGroup; }
    void setEmailVerified(boolean verified) { this.isEmailVerified = verified; }
    void callLoadRelationships() { loadRelationshipsFromCache(); }
    void callLockFields(boolean locked) { lockFields(locked); }
    void callParseRelationships(String json) { parseRelationships(json); }
    void callSendEmailVerificationCode(String token) { sendEmailVerificationCode(token); }
    void callSetupBloodGroupSpinner() { setupBloodGroupSpinner(); }
    /**
     * Expects the 1-based code, for example 3 for A+.
     */
    void callSetBloodGroupSelection(int pos) { setBloodGroupSelection(pos); }
    void callSubmitAddMember() { submitAddMember(); }
    void callUpdateMemberDetails() { updateMemberDetails(); }
}

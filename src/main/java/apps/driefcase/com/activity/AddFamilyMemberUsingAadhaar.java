/*
 * Collects a family member's details on a form prefilled from the ABHA profile held by
 * DriefCaseApplication, with name and date of birth locked and gender locked when the profile
 * supplies one. Relationship choices come from the application's cached list when it is non-empty,
 * otherwise from the server after an AuthTokenManager token refresh, with RelationshipCallback
 * feeding parseRelationships and setupRelationshipSpinner. Spinner listeners write relationshipId
 * and bloodGroup, which onSubmitClicked reads when it builds the add-member request. On success
 * AddMemberCallback records the member, and saveNameAndProceed hands off to CreateAbhaActivity and
 * finishes this screen.
 */
package apps.driefcase.com.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.Model_Relationship;
import apps.driefcase.com.model.V3PhrProfileResponse;
import apps.driefcase.com.requestmodels.AddMemberDetailsRequestModel;
import apps.driefcase.com.requestmodels.GetAllRelationshipRequestModel;
import apps.driefcase.com.responsemodels.AddMemberDetailsResponseModel;
import apps.driefcase.com.responsemodels.GetAllRelationshipResponseModel;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.DateUtils;
import unnamed.DialogCallback;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.MessageDialog;
import unnamed.ToastHelper;

/**
 * AddFamilyMemberUsingAadhaar activity manages the process of adding a family member using Aadhaar details.
 * It handles the input of personal information, relationships, and profile data from Aadhaar, and provides
 * functionalities to submit the details for adding a family member.
 */
public class AddFamilyMemberUsingAadhaar extends AppBaseAppCompatActivity {
    private final boolean linkedFlag = false;
    /**
     * Index 0 is the "Select" placeholder; onCreate matches the profile's gender label against
     * these entries to preselect one, and submit maps "Male" to "M", "Female" to "F" and anything
     * else to "NA".
     */
    private final String[] genderOptions = {"Select", "Male", "Female", "Transgender"};

    /**
     * Index 0 "Select" means no blood group; the listener stores the chosen position rather than
     * the label, so "A+" is kept as "3".
     */
    private final String[] bloodGroupOptions = {"Select", "O+", "O-", "A+", "A-", "B+", "B-", "AB+", "AB-"};

    /**
     * Set from the intent extra of the same name in onCreate, keeping false when the extra is
     * absent.
     */
    private boolean isMemberHasAbhaAddressLinkedInDfc = false;
    /**
     * Starts as the application's mobile number and is replaced by the "mobileNumber" intent extra
     * when present; this value, not the edited field, is what openAbhaCreation forwards.
     */
    private String mobileNumber = DriefCaseApplication.getMobileNumber();
    /**
     * Filled from the "sessionId" intent extra and passed on unchanged to CreateAbhaActivity.
     */
    private String sessionId = "";

    /**
     * Labels shown in the relationship spinner, index for index with relationships, so a spinner
     * position can be looked up in either.
     */
    private String[] relationNames;

    private Spinner relationshipSpinner;

    private Spinner bloodGroupSpinner;

    /**
     * Model_Relationship entries with the select_relationship placeholder at index 0; stays null
     * until parseRelationships succeeds.
     */
    private ArrayList relationships;

    private EditText firstNameField;

    /**
     * Taken from DriefCaseApplication only when the intent carries "abhaResponse"; while it is
     * null the prefill block in onCreate fails on its first access and leaves the form empty.
     */
    private V3PhrProfileResponse abhaProfile;

    /**
     * Received from the intent and forwarded to CreateAbhaActivity.
     */
    private String otpToken;

    /**
     * Kept in the yyyy-MM-dd form it arrives in; onCreate shows it as dd-MMM-yyyy.
     */
    private String dateOfBirth;

    /**
     * Holds the blood group spinner position as a string, e.g. "5" for "B+"; onSubmitClicked
     * resets it to "" when the placeholder is selected.
     */
    private String bloodGroup = "";

    /**
     * Written by the relationship spinner listener from the chosen entry's id; stays "" until a
     * selection event fires.
     */
    private String relationshipId = "";

    /**
     * Handles the details for the new family member.
     *
     * @param memberId Member ID for the new family member.
     */
    private void saveNameAndProceed(String memberId) {
        // Get first, middle and last name.
        String firstName = abhaProfile.getFirstName() == null ? "" : abhaProfile.getFirstName();
        // Missing name parts become "" so the concatenation below never contains the text "null"
        // from a null reference.
        String lastName = abhaProfile.getLastName() == null ? "" : abhaProfile.getLastName();
        String middleName = abhaProfile.getMiddleName() == null ? "" : abhaProfile.getMiddleName();
        // A middle name equal to the text "null", in any case, is treated as absent too.
        if (middleName.equalsIgnoreCase("null")) {
            middleName = "";
        }
        // Full name and tracking id are stored only when a first name exists; the hand-off below
        // happens either way.
        if (!firstName.isEmpty()) {
            // Runs of whitespace left by an empty part collapse to one space: "First", "", "Last"
            // gives "First  Last", then "First Last".
            String fullName = (firstName + " " + middleName + " " + lastName).replaceAll("\\s+", " ").trim();
            DriefCaseApplication.setMemberFullName(fullName);
            DriefCaseApplication.setTrackingId(memberId);
        }
        // Reached even without a first name; it starts CreateAbhaActivity and finishes this one.
        openAbhaCreation(memberId);
    }

    /**
     * Loads relationship data from cache.
     */
    private void loadCachedRelationships() {
        try {
            // Checked first so the length test below never runs on null, which would end in the
            // catch with no fetch at all.
            if (DriefCaseApplication.getRelationshipList() == null) {
                fetchRelationships();
                return;
            }
            // A non-empty getRelationshipList value is parsed as a cached relationship response. A null or
            // empty value falls back to the server.
            if (DriefCaseApplication.getRelationshipList().length() > 0) {
                // Parsing is synchronous, so on this path the relationships list is filled before
                // onCreate continues.
                parseRelationships(DriefCaseApplication.getRelationshipList().toString());
                return;
            }
            fetchRelationships();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches relationship data from the server.
     */
    private void fetchRelationships() {
        try {
            GetAllRelationshipRequestModel request = new GetAllRelationshipRequestModel();
            // The loader is hidden by RelationshipCallback on both success and failure, so it
            // stays up across the token refresh and the request.
            LoaderManager.getInstance().show();
            String url = AppUtils.buildLogStreamName();
            // getRelationships runs from the callback passed to AuthTokenManager, receiving the
            // token that refreshToken reports.
            new AuthTokenManager(this, (authToken, errorCode, errorMessage) -> getRelationships(url, request, authToken, errorCode, errorMessage)).refreshToken();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Requests relationship details from the server.
     */
    private void getRelationships(String url, GetAllRelationshipRequestModel request, String authToken, int errorCode, String errorMessage) {
        // The refreshed authToken is sent with url and request; Retrofit's enqueue returns at once
        // and RelationshipCallback handles the reply.
        ApiClient.create("")
                .withToken("")
                .getAllRelationship(authToken, url, request)
                .enqueue(new RelationshipCallback(this));
    }

    /**
     * Adds a new member using the provided details.
     */
    private void addMember(String url, AddMemberDetailsRequestModel request, String authToken, int errorCode, String errorMessage) {
        // Same pattern as getRelationships, with AddMemberCallback taking the reply.
        ApiClient.create("")
                .withToken("")
                .addMemberDetails(authToken, url, request)
                .enqueue(new AddMemberCallback(this));
    }

    /**
     * Validates gender, then relationship, showing one toast per attempt, and only then builds and
     * sends the add-member request from the form and the fields set by the spinner listeners.
     */
    private void onSubmitClicked(Spinner genderSpinner, EditText etMiddleName, EditText etLastName, EditText etMobileNumber, TextView tvDOB, View v) {
        try {
            // The gender check compares with the first entry of the gender_array resource; on
            // failure the spinner is enabled so a locked gender can still be chosen.
            if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[0])) {
                ToastHelper.getInstance().show(AddFamilyMemberUsingAadhaar.this, getString(R.string.Please_select_gender));
                genderSpinner.setEnabled(true);
            } else if (relationshipSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.select_relationship))) {
                ToastHelper.getInstance().show(AddFamilyMemberUsingAadhaar.this, getString(R.string.Please_select_relationship));
            } else {
                try {
                    // Shown here and hidden by AddMemberCallback on success or failure.
                    LoaderManager.getInstance().show();
                    AddMemberDetailsRequestModel request = new AddMemberDetailsRequestModel();
                    request.UserId = DriefCaseApplication.getAppUserId();
                    // The name fields hold the profile's names and are disabled, so these values
                    // come from the profile as shown in onCreate.
                    request.FirstName = firstNameField.getText().toString().trim();
                    request.Middlename = etMiddleName.getText().toString().trim();
                    request.LastName = etLastName.getText().toString().trim();
                    request.RelationshipId = relationshipId;
                    request.Email = "";
                    request.IsEmailVerified = false;
                    // An empty mobile field falls back to the application's mobile number, not the
                    // mobileNumber field of this activity.
                    if (etMobileNumber.getText().toString().trim().isEmpty()) {
                        request.MobileNo = DriefCaseApplication.getMobileNumber();
                    } else {
                        request.MobileNo = etMobileNumber.getText().toString().trim();
                    }
                    // Undoes the "0" the listener stores for the placeholder, so the request
                    // carries "" when no blood group is chosen; otherwise it carries the position
                    // string.
                    if (bloodGroupSpinner.getSelectedItem().toString().equalsIgnoreCase(bloodGroupOptions[0])) {
                        bloodGroup = "";
                    }
                    request.BloodGroup = bloodGroup;
                    // Only "Male" and "Female" get codes; "Transgender" and any other label fall
                    // to "NA".
                    if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase("Male")) {
                        request.Gender = "M";
                    } else if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase("Female")) {
                        request.Gender = "F";
                    } else {
                        request.Gender = "NA";
                    }
                    // Reverses the display format set in onCreate, e.g. "05-Mar-1990" becomes
                    // "1990-03-05".
                    if (tvDOB.getText().toString().isEmpty()) {
                        request.BirthDate = "";
                    } else {
                        request.BirthDate = AppConstants.reformatDate(tvDOB.getText().toString().trim(), "dd-MMM-yyyy", "yyyy-MM-dd");
                    }
                    String url = AppUtils.buildLogStreamName();
                    // As with relationships, addMember runs from the token refresh callback with
                    // the prepared url and request.
                    new AuthTokenManager(this, (authToken, errorCode, errorMessage) -> addMember(url, request, authToken, errorCode, errorMessage)).refreshToken();
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            // An empty relationship spinner has no selected item, so once gender is chosen its
            // check throws and ends here with only a log line.
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Parses relationship data from a JSON response string.
     *
     * @param responseString JSON response containing relationship data.
     */
    private void parseRelationships(String responseString) {
        try {
            // Gson maps the whole body; a parse failure or a null RelationshipList lands in the
            // catch, which fetches from the server.
            GetAllRelationshipResponseModel response = new Gson().fromJson(responseString, GetAllRelationshipResponseModel.class);
            // With an empty list nothing changes and the spinner keeps its current adapter.
            if (response.Result != null && !response.Result.RelationshipList.isEmpty()) {
                relationships = new ArrayList<>();
                // Index 0 is a placeholder with only a label, which onSubmitClicked treats as no
                // relationship chosen.
                Model_Relationship defaultRelation = new Model_Relationship();
                defaultRelation.setRelation(getString(R.string.select_relationship));
                relationships.add(defaultRelation);
                for (int i = 0; i < response.Result.RelationshipList.size(); ++i) {
                    Model_Relationship relationship = new Model_Relationship();
                    relationship.setRelationshipId(response.Result.RelationshipList.get(i).RelationshipId);
                    relationship.setRelation(response.Result.RelationshipList.get(i).Relation);
                    relationships.add(relationship);
                }
                setupRelationshipSpinner();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to the server, so an unparsable cached value leads to a fresh request.
            fetchRelationships();
        }
    }

    /**
     * Sets up the relationship spinner with data fetched from the server.
     */
    private void setupRelationshipSpinner() {
        // Drops the entry labelled "Account owner" so it cannot be chosen; the list is changed in
        // place before the labels are built.
        for (int i = 0; i < relationships.size(); ++i) {
            if (((Model_Relationship) relationships.get(i)).getRelation().equals("Account owner")) {
                relationships.remove(i);
            }
        }
        // Names are rebuilt from the trimmed list so positions in the spinner match indexes in
        // relationships.
        relationNames = new String[relationships.size()];
        for (int k = 0; k < relationships.size(); ++k) {
            relationNames[k] = ((Model_Relationship) relationships.get(k)).getRelation();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, relationNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // This plain adapter replaces any adapter onCreate set earlier.
        relationshipSpinner.setAdapter(adapter);
        relationshipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position indexes relationships directly; position 0 selects the
                    // placeholder, whose id is never set here.
                    String selectedRelation = ((Model_Relationship) relationships.get(position)).getRelationshipId();
                    relationshipId = selectedRelation;
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Callback for relationship data request.
     */
    class RelationshipCallback implements Callback<String> {
        /**
         * Kept so the callback can reach the activity's private methods and show toasts on it.
         */
        final AddFamilyMemberUsingAadhaar activity;

        RelationshipCallback(AddFamilyMemberUsingAadhaar activity) {
            this.activity = activity;
        }

        public void onFailure(Call<String> call, Throwable th) {
            // Only the loader is hidden; no message is shown for a network failure.
            LoaderManager.getInstance().hide();
        }

        public void onResponse(Call<String> call, Response<String> response) {
            LoaderManager.getInstance().hide();
            // Non-2xx replies and empty bodies are ignored apart from hiding the loader.
            if (response.isSuccessful() && response.body() != null) {
                AppUtils.logMessage("AddFamilyMemberUsingAadhaar", "Relationship response:- " + response.body());
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    // A body without "IsError" is ignored; when it is false the same string is
                    // parsed again with Gson, and when true its "Message" is shown if present.
                    if (jsonObject.has("IsError")) {
                        if (!jsonObject.getBoolean("IsError")) {
                            activity.parseRelationships(response.body());
                        } else if (jsonObject.has("Message")) {
                            ToastHelper.getInstance().show(activity, jsonObject.getString("Message"));
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Callback for adding member data request.
     */
    class AddMemberCallback implements Callback<String> {
        /**
         * Same role as the activity reference in RelationshipCallback.
         */
        final AddFamilyMemberUsingAadhaar activity;

        AddMemberCallback(AddFamilyMemberUsingAadhaar activity) {
            this.activity = activity;

        }

        public void onFailure(Call<String> call, Throwable th) {
            LoaderManager.getInstance().hide();
            // Unlike the relationship callback, a failed call tells the user.
            ToastHelper.getInstance().show(activity, activity.getString(R.string.unable_to_add_family_member));
        }

        public void onResponse(Call<String> call, Response<String> response) {

            LoaderManager.getInstance().hide();
            if (response.isSuccessful() && response.body() != null) {
                try {
                    // IsError is read first with JSONObject; only an explicit false leads to the
                    // Gson mapping.
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.has("IsError")) {
                        if (!jsonObject.getBoolean("IsError")) {
                            AddMemberDetailsResponseModel responseModel = new Gson().fromJson(response.body(), AddMemberDetailsResponseModel.class);
                            if (responseModel.Result != null) {
                                // Marks the sign-up flow as in progress before leaving this
                                // screen.
                                DriefCaseApplication.setSignupInProgress(true);

                                // Deletes the file named by AppConstants.liveMemberListFile before
                                // proceeding.
                                AppUtils.deleteFile(activity, AppConstants.liveMemberListFile);
                                // The detail id returned by the server becomes the member id and
                                // tracking id for the ABHA step.
                                activity.saveNameAndProceed(responseModel.Result.getDetailID());
                            } else {
                                // A success reply without Result shows a dialog whose confirm
                                // opens the navigation screen instead.
                                new MessageDialog(activity, activity.getString(R.string.unable_to_add_family_member), new AddMemberDialogListener(this)).show();
                            }

                        } else if (jsonObject.has("Message")) {
                            ToastHelper.getInstance().show(activity, jsonObject.getString("Message"));
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                }
            }
        }

        /**
         * AddMemberDialogListener class implements the {@link DialogCallback} interface.
         * On confirmation it navigates to AppNavigationActivity.
         */
        class AddMemberDialogListener implements DialogCallback {

            /**
             * Reaches the activity through the outer callback's activity field.
             */
            final AddMemberCallback callback;

            AddMemberDialogListener(AddMemberCallback callback) {
                this.callback = callback;
            }

            /**
             * Navigates the user to the AppNavigationActivity with the "DontShowReview" flag set.
             */
            @Override
            public void onConfirm() {
                // The outer Intent is built as a copy of the inner one carrying DontShowReview set
                // to true; this activity is not finished here.
                Intent intent = new Intent(new Intent(callback.activity, AppNavigationActivity.class).putExtra("DontShowReview", true));
                callback.activity.startActivity(intent);
            }

            /**
             * No action is taken in this case.
             */
            @Override
            public void onCancel() {
            }
        }
    }

    /**
     * Opens the ABHA creation activity with required extras.
     *
     * @param memberId Member ID associated with the new family member.
     */
    private void openAbhaCreation(String memberId) {
        // Names are passed raw from the profile, so they may be null, unlike the cleaned full name
        // built in saveNameAndProceed.
        Intent intent = new Intent(this, CreateAbhaActivity.class);

        // Pass basic ABHA details (first name, middle name, last name, year of birth)
        intent.putExtra("firstName", abhaProfile.getFirstName());
        intent.putExtra("middleName", abhaProfile.getMiddleName());
        intent.putExtra("lastName", abhaProfile.getLastName());
        intent.putExtra("yearOfBirth", abhaProfile.getYearOfBirth());

        // Indicate ABHA linking process
        intent.putExtra("isLinkAbhaToAbhaNumber", true);

        // Indicate family member update process
        intent.putExtra("isUpdateFamilyMember", true);

        // Pass member ID and OTP token
        intent.putExtra("memberId", memberId);
        // The token received from the intent, passed on unchanged.
        intent.putExtra("otpToken", otpToken);

        // Pass additional details like health ID, pin code, gender, date of birth, mobile number, and session ID
        intent.putExtra("healthIdNumber", abhaProfile.getABHANumber());
        intent.putExtra("pinCode", abhaProfile.getPincode());
        intent.putExtra("gender", abhaProfile.getGender());
        // Forwards the yyyy-MM-dd value from the intent, not the text shown in tvDOB.
        intent.putExtra("dateOfBirth", dateOfBirth);
        // The mobileNumber field, not what the user typed in etMobileNumber.
        intent.putExtra("mobileNumber", mobileNumber);
        intent.putExtra("sessionId", sessionId);

        // Start the ABHA creation activity and finish the current one
        startActivity(intent);
        // Finishing removes this form from the back stack, so returning from CreateAbhaActivity
        // does not show it again.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView, so the layout is inflated after it takes
        // effect.
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.activity_add_family_member_using_aadhaar);
        try {
            // Each extra is read only when present, so fields keep their defaults otherwise.
            if (getIntent().hasExtra("dateOfBirth")) {
                dateOfBirth = getIntent().getStringExtra("dateOfBirth");
            }
            if (getIntent().hasExtra("abhaResponse")) {
                // The ABHA profile itself is held by the application
                abhaProfile = DriefCaseApplication.getPhrProfileResponse();
            }
            if (getIntent().hasExtra("otpToken")) {
                otpToken = getIntent().getStringExtra("otpToken");
            }

            if (getIntent().hasExtra("isMemberHasAbhaAddressLinkedInDfc")) {
                isMemberHasAbhaAddressLinkedInDfc = getIntent().getBooleanExtra("isMemberHasAbhaAddressLinkedInDfc", false);
            }
            if (getIntent().hasExtra("mobileNumber")) {
                mobileNumber = getIntent().getStringExtra("mobileNumber");
            }
            if (getIntent().hasExtra("sessionId")) {
                sessionId = getIntent().getStringExtra("sessionId");
            }
            firstNameField = findViewById(R.id.etFirstName);
            EditText etMiddleName = findViewById(R.id.etMiddleName);
            EditText etLastName = findViewById(R.id.etLastName);
            EditText etEmail = findViewById(R.id.etEmail);
            EditText etMobileNumber = findViewById(R.id.etMobileNumber);
            TextView tvDOB = findViewById(R.id.tvDOB);
            ImageView backBtn = findViewById(R.id.backBtn);
            backBtn.setOnClickListener(v -> onBackPressed());
            Spinner genderSpinner = findViewById(R.id.genderSpin);
            // Gender starts locked; it is unlocked below only when the profile gender cannot be
            // matched.
            genderSpinner.setEnabled(false);
            genderSpinner.setBackground(getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));
            relationshipSpinner = findViewById(R.id.relationshipSpin);
            bloodGroupSpinner = findViewById(R.id.bloodGroupSpin);
            // Any failure here is caught inside loadCachedRelationships, so the rest of onCreate
            // still runs.
            loadCachedRelationships();
            Button btnSubmit = findViewById(R.id.btnSubmit);

            // Stays null if the profile block fails, which later turns into "" and an editable
            // gender spinner.
            String gender = null;
            try {
                // If abhaProfile is null this first access throws, and the catch skips the rest of
                // the prefill.
                firstNameField.setText(abhaProfile.getFirstName());
                firstNameField.setEnabled(false);
                firstNameField.setBackground(getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));
                etMiddleName.setText(abhaProfile.getMiddleName());
                etMiddleName.setEnabled(false);
                etMiddleName.setBackground(getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));
                etLastName.setText(abhaProfile.getLastName());
                etLastName.setEnabled(false);
                etLastName.setBackground(getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));
                etMobileNumber.setText(abhaProfile.getMobile());
                gender = abhaProfile.getGender();
                // The intent date arrives as yyyy-MM-dd and is shown as dd-MMM-yyyy, e.g.
                // "1990-03-05" becomes "05-Mar-1990".
                String formattedDateStr = DateUtils.reformatDate(dateOfBirth, "yyyy-MM-dd", "dd-MMM-yyyy");
                tvDOB.setText(formattedDateStr);
                tvDOB.setEnabled(false);
                tvDOB.setBackground(getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }

            // The listener captures these local views so onSubmitClicked reads them at click time.
            btnSubmit.setOnClickListener(v -> onSubmitClicked(genderSpinner, etMiddleName, etLastName, etMobileNumber, tvDOB, v));
            gender = gender == null ? "" : gender;
            // Profile codes become spinner labels: "M", "F" and "T" map to the three labels;
            // anything else leaves the spinner on the placeholder and unlocked.
            if (gender.equalsIgnoreCase("M")) {
                gender = "Male";
            } else if (gender.equalsIgnoreCase("F")) {
                gender = "Female";
            } else if (gender.equalsIgnoreCase("T")) {
                gender = "Transgender";
            } else {
                // setSelection here runs before the adapter exists; the loop and setEnabled below
                // decide the final state.
                genderSpinner.setSelection(0);
                genderSpinner.setEnabled(true);
            }
            // Shows entries in the application's medium typeface and dark gray, both in the closed
            // spinner and in its list.
            ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, genderOptions) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    TextView v = (TextView) super.getDropDownView(position, convertView, parent);
                    v.setTypeface(DriefCaseApplication.getMediumTypeface());
                    v.setTextColor(Color.DKGRAY);
                    return v;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    tv.setTypeface(DriefCaseApplication.getMediumTypeface());
                    tv.setTextColor(Color.DKGRAY);
                    return view;
                }
            };
            genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            genderSpinner.setAdapter(genderAdapter);
            for (int i = 0; i < genderOptions.length; i++) {
                // A label match selects that position, e.g. "F" mapped to "Female" selects 2.
                if (gender.trim().equalsIgnoreCase(genderOptions[i])) {
                    genderSpinner.setSelection(i);
                    break;
                }
            }
            // The spinner stays editable only when nothing matched and position 0 is selected.
            genderSpinner.setEnabled(genderSpinner.getSelectedItemPosition() == 0);
            // The relationships list is filled here only on the cached path in
            // loadCachedRelationships; the server path fills it later, in RelationshipCallback,
            // and setupRelationshipSpinner then sets the adapter.
            relationNames = new String[relationships == null ? 0 : relationships.size()];
            // Loop bounds come from relationNames, which is 0 long when relationships is null, so
            // the null list is never indexed.
            for (int k = 0; k < relationNames.length; ++k) {
                relationNames[k] = ((Model_Relationship) relationships.get(k)).getRelation();
            }
            // Same styling as the gender adapter, with black 12 sp text.
            ArrayAdapter<String> relationshipAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, relationNames) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                    view.setTypeface(DriefCaseApplication.getMediumTypeface());
                    view.setTextColor(Color.BLACK);
                    view.setTextSize(12.0f);
                    return view;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    tv.setTypeface(DriefCaseApplication.getMediumTypeface());
                    tv.setTextColor(Color.BLACK);
                    tv.setTextSize(12.0f);
                    return view;
                }
            };
            relationshipAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // On the cached path this replaces the adapter from setupRelationshipSpinner but keeps
            // its selection listener, which is set separately.
            relationshipSpinner.setAdapter(relationshipAdapter);
            // Blood group entries use the medium typeface in black.
            ArrayAdapter<String> bg = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, bloodGroupOptions) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    TextView v = (TextView) super.getDropDownView(position, convertView, parent);
                    v.setTypeface(DriefCaseApplication.getMediumTypeface());
                    v.setTextColor(Color.BLACK);
                    return v;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    tv.setTypeface(DriefCaseApplication.getMediumTypeface());
                    tv.setTextColor(Color.BLACK);
                    return view;
                }
            };
            bg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bloodGroupSpinner.setAdapter(bg);
            bloodGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the position, not the label; onSubmitClicked sends it as is unless it
                    // is the placeholder.
                    bloodGroup = Integer.toString(position);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }

        // Outside the try, so it runs even when the setup above failed.
        AppUtils.deleteTextFilesExcept(this);
    }
}

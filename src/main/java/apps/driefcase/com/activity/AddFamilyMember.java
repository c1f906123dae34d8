/*
 * Lets the signed-in user add a family member by ABHA address. The user types only the part before
 * "@abdm", and a search click validates it and hands the full address to the AbhaLinkView.
 * onProfileLoaded then swaps the search layout for a details form that is prefilled, and partly
 * locked, from the returned profile. Submitting posts the member details, and the chain runs from
 * there: AddMemberDetailsCallback calls generateLongTermToken, GenerateTokenCallback requests
 * locker setup and calls assignHealthIdToUser, and AssignHealthIdCallback shows the closing dialog
 * that returns to AppNavigationActivity. Each server call first waits for
 * AuthTokenManager.refreshToken and continues inside its lambda. The callbacks read this
 * activity's package-visible fields (abhaAddress, the profile names, abhaNumber, context), which
 * the search and profile steps set before the chain starts.
 */
package apps.driefcase.com.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.AddHealthIdRequest;
import apps.driefcase.com.model.GenerateTokenRequest;
import apps.driefcase.com.model.LockerApproveReponse;
import apps.driefcase.com.model.Model_City;
import apps.driefcase.com.model.Model_Relationship;
import apps.driefcase.com.model.V3PhrProfileResponse;
import apps.driefcase.com.requestmodels.AddMemberDetailsRequestModel;
import apps.driefcase.com.requestmodels.GetAllRelationshipRequestModel;
import apps.driefcase.com.responsemodels.GetAllRelationshipResponseModel;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AbhaAddressApiFactory;
import unnamed.AbhaLinkPresenter;
import unnamed.AbhaLinkView;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.CmApiFactory;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.ProfileStore;
import unnamed.ToastHelper;
import unnamed.ApiClient;

/**
 * Implements ProfileStore and is passed twice to the presenter created in onCreate; the looked-up
 * profile comes back through onProfileLoaded.
 */
public class AddFamilyMember extends AppBaseAppCompatActivity implements ProfileStore {

    private EditText healthIdInput;
    String abhaAddress;
    private Button searchButton;
    String[] genderOptions;
    String[] bloodGroupOptions;
    Context context;
    private LinearLayout userDetailsFormLayout;
    private LinearLayout enterAbhaAddressLayout;
    /**
     * The selected blood-group spinner position as a decimal string, e.g. the third entry gives
     * "2". On submission, null or "0" is sent as an empty value.
     */
    private String bloodGroup;
    private Spinner bloodGroupSpinner;
    private Spinner relationshipSpinner;
    private LinearLayout adViewParent;
    private AdView adView;
    /**
     * Guards loadBannerAd so that one activity instance asks for an ad at most once.
     */
    private boolean isAdLoadRequested=false;
    /**
     * Id of the chosen relationship. It starts empty, so submission is refused until a spinner
     * selection yields a non-empty id.
     */
    private String relationshipId = "";
    /**
     * Request code matched in onActivityResult to pick out the SMS result that carries the OTP.
     */
    private final int smsRequestCode=1002;
    String[] relationshipNames;
    /**
     * List of Model_Relationship whose indexes match relationshipNames and the relationship
     * spinner positions, so a selected position maps straight to an id.
     */
    ArrayList relationships;
    private ArrayList bloodGroups;
    private AbhaLinkView abhaLinkView;
    /**
     * Profile name parts and ABHA number copied from the looked-up profile.
     * AddMemberDetailsCallback reads them to name the selected member and to pass the ABHA number
     * on.
     */
    String firstName="";
    String lastName="";
    String abhaNumber="";
    String middleName="";

    /**
     * Links the given health ID to the user record whose id is passed. An empty healthID does
     * nothing and shows no loader; healthID must not be null, because isEmpty is called on it. The
     * request is built and logged here and sent only once refreshToken returns a token. The log
     * stream name, mobile number and start time are captured now, so the timing log in
     * AssignHealthIdCallback spans the whole call.
     */
    void assignHealthIdToUser(String healthID, String userId, String healthIdNumber){
        if(!healthID.isEmpty()){
            LoaderManager.getInstance().show();

            AddHealthIdRequest addHealthIdRequest = new AddHealthIdRequest();
            addHealthIdRequest.setRequestId("");
            addHealthIdRequest.setHealthId(healthID);
            addHealthIdRequest.setUserId(userId);
            // The health ID itself is marked as not created in this flow, with Android as its
            // source.
            addHealthIdRequest.setHealthIdCreatedVia("Android");
            addHealthIdRequest.setHealthIdCreated(false);

            // The ABHA number fields are filled only when a number is present; its created flag is
            // taken from the application's isAbhaCreated state.
            if (healthIdNumber != null && !healthIdNumber.isEmpty()) {
                addHealthIdRequest.setHealthIdNumber(healthIdNumber);
                addHealthIdRequest.setHealthIDNumberCreatedVia("Android");
                addHealthIdRequest.setHealthIDNumberCreated(DriefCaseApplication.isAbhaCreated());
            }

            AppUtils.logMessage("AddFamilyMember","assignHealthIdToUser Req: "+new Gson().toJson(addHealthIdRequest));
            String linkName = AppUtils.buildLogStreamName();
            String mobileNumber = DriefCaseApplication.mobileNumber;
            String startTime = DateUtils.formatNow("HH:mm:ss");

            // The request is sent from the token callback, with the token and status passed
            // through as received.
            new AuthTokenManager(context, (token, statusCode, errorMessage) ->
                    sendAssignHealthIdRequest(addHealthIdRequest, linkName, mobileNumber, startTime, token, statusCode, errorMessage)
            ).refreshToken();
        }
    }

    /**
     * Builds an in-memory list of eight blood groups plus an optional entry and wires the
     * spinner's listeners. The spinner's adapter is set separately in onProfileLoaded from
     * R.array.blood_group_array; the listener here stores only the selected position.
     */
    private void setupBloodGroupSpinner() {
        bloodGroups = new ArrayList<>();
        Model_City oPositive = new Model_City();
        oPositive.setName("O+");
        bloodGroups.add(oPositive);
        Model_City oNegative = new Model_City();
        oNegative.setName("O-");
        bloodGroups.add(oNegative);
        Model_City aPositive = new Model_City();
        aPositive.setName("A+");
        bloodGroups.add(aPositive);
        Model_City aNegative = new Model_City();
        aNegative.setName("A-");
        bloodGroups.add(aNegative);
        Model_City bPositive = new Model_City();
        bPositive.setName("B+");
        bloodGroups.add(bPositive);
        Model_City bNegative = new Model_City();
        bNegative.setName("B-");
        bloodGroups.add(bNegative);
        Model_City abPositive = new Model_City();
        abPositive.setName("AB+");
        bloodGroups.add(abPositive);
        Model_City abNegative = new Model_City();
        abNegative.setName("AB-");
        bloodGroups.add(abNegative);
        Model_City optionalBloodGroup = new Model_City();
        optionalBloodGroup.setName(getString(R.string.blood_group_optional));
        bloodGroups.add(optionalBloodGroup);

        // Touching the spinner hides the soft keyboard. Returning false lets the spinner still
        // handle the touch and open.
        bloodGroupSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppConstants.hideKeyboardForActivity(AddFamilyMember.this);
                return false;
            }
        });

        bloodGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Stores the position, not the label; position 0 is later sent as an empty blood
                // group.
                bloodGroup= Integer.toString(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Uses the relationship JSON cached in the application when it has a non-zero length, and
     * otherwise fetches from the server. With a cache the spinner is set up synchronously; with a
     * fetch it is set up later from RelationshipsCallback. Any exception raised while reading the
     * cache is only printed.
     */
    private void loadRelationships() {
        try {
            if(DriefCaseApplication.getRelationshipList() == null){
                fetchRelationships();
            }else if(DriefCaseApplication.getRelationshipList().length() > 0){
                parseRelationships(DriefCaseApplication.getRelationshipList().toString());
            }else {
                fetchRelationships();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shows the loader and requests the relationship list once a token is available.
     * RelationshipsCallback hides the loader and passes a successful body to parseRelationships.
     */
    private void fetchRelationships() {

        try {
            GetAllRelationshipRequestModel getAllRelationshipRequestModel=new GetAllRelationshipRequestModel();
            LoaderManager.getInstance().show();

            String linkName = AppUtils.buildLogStreamName();

            new AuthTokenManager(this, (token, statusCode, errorMessage) ->
                    requestRelationships(linkName, getAllRelationshipRequestModel, token, statusCode, errorMessage)
            ).refreshToken();

        }catch (Exception ex){
            AppUtils.logMessage("Exception","Exception: "+ex.getMessage());
        }
    }

    /**
     * Turns a relationships response body into the relationships list, with a "select
     * relationship" placeholder at index 0, then configures the spinner. A null Result or an empty
     * RelationshipList leaves the existing list and spinner untouched. A parse exception starts a
     * fresh fetchRelationships, so an unreadable cached copy is replaced by a server fetch.
     */
    void parseRelationships(String response){
        try {
            GetAllRelationshipResponseModel getAllRelationshipResponseModel=new GetAllRelationshipResponseModel();
            getAllRelationshipResponseModel=new Gson().fromJson(response,GetAllRelationshipResponseModel.class);

            if(getAllRelationshipResponseModel.Result!=null){
                if(!getAllRelationshipResponseModel.Result.RelationshipList.isEmpty()) {
                    relationships = new ArrayList<>();
                    // The placeholder gets no setRelationshipId call; submission requires a
                    // non-null, non-empty id.
                    Model_Relationship model_selectRelationship = new Model_Relationship();
                    model_selectRelationship.setRelation(getString(R.string.select_relationship));
                    relationships.add(model_selectRelationship);

                    for (int i = 0; i < getAllRelationshipResponseModel.Result.RelationshipList.size(); i++) {
                        Model_Relationship model_relationship = new Model_Relationship();
                        model_relationship.setRelationshipId(getAllRelationshipResponseModel.Result.RelationshipList.get(i).RelationshipId);
                        model_relationship.setRelation(getAllRelationshipResponseModel.Result.RelationshipList.get(i).Relation);
                        relationships.add(model_relationship);
                    }
                    setupRelationshipSpinner();
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
            fetchRelationships();
        }
    }

    /**
     * Posts the health-ID link request with the refreshed token. The request and timing values go
     * into AssignHealthIdCallback for logging and for the result dialog.
     */
    private void sendAssignHealthIdRequest(AddHealthIdRequest addHealthIdRequest, String linkName,
                    String mobileNumber, String startTime, String token, int statusCode, String errorMessage) {
        AbhaAddressApiFactory.create("").withBody(new Gson().toJson(addHealthIdRequest))
                .assignHealthId(token, linkName, addHealthIdRequest)
                .enqueue(new AssignHealthIdCallback(
                        this,
                        mobileNumber,
                        addHealthIdRequest,
                        startTime,
                        linkName
                ));
    }

    /**
     * Sends the relationship-list request with the refreshed token; RelationshipsCallback hides
     * the loader and forwards a non-error body to parseRelationships.
     */
    private void requestRelationships(String linkName, GetAllRelationshipRequestModel getAllRelationshipRequestModel,
                    String token, int statusCode, String errorMessage) {
        ApiClient.create("").withBody("").getAllRelationship(token, linkName, getAllRelationshipRequestModel)
                .enqueue(new RelationshipsCallback(this));
    }

    private void onSearchClicked(View view) {
        abhaAddress = healthIdInput.getText().toString().trim() + "@abdm";

        if (healthIdInput.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().showToast(AddFamilyMember.this,
                    getResources().getString(R.string.Please_enter_ABHA_address));
        } else if (!isValidAbhaAddress(healthIdInput.getText().toString().trim())) {
            ToastHelper.getInstance().showToast(AddFamilyMember.this,
                    getResources().getString(R.string.Please_enter_valid_ABHA_address));
        } else {
            // The loader shown here is hidden in onProfileLoaded once the profile arrives.
            LoaderManager.getInstance().show();
            abhaLinkView.checkAbhaLinkStatus(abhaAddress, "");
        }
    }

    /**
     * Uses the context field, so it works only after onCreate has assigned it. Both dialog
     * listeners call it on confirm.
     */
    void openAppNavigation(){
        // The stored default services list is cleared before the navigation screen is opened.
        DriefCaseApplication.setDefaultServicesList(null);
        // DontShowReview is passed as true, as in the logo-click and back-key paths.
        Intent appNavigationIntent = new Intent(context, AppNavigationActivity.class).putExtra("DontShowReview", true);
        context.startActivity(appNavigationIntent);
    }

    /**
     * Hides the keyboard and returns false so the spinner still processes the touch.
     */
    private boolean onRelationshipSpinnerTouched(View view, MotionEvent motionEvent) {
        AppConstants.hideKeyboardForActivity(AddFamilyMember.this);
        return false;
    }

    /**
     * Requests a long-term token for phrId and hands the result to GenerateTokenCallback.
     * generateLongTermToken passes its customDetailId into abhaAddress and its detailId into
     * customDetailId, and these reach the callback as source and detailId, so each value keeps its
     * caller's meaning end to end. If building or enqueuing the call throws, the health ID is
     * assigned directly and the token step is skipped.
     */
    private void requestLongTermToken(String linkName, String phrId, GenerateTokenRequest tokenRequest, String mobileNumber,
                    String startTime, String abhaAddress, String customDetailId, String abhaNumber,
                    String token, int statusCode, String errorMessage) {
        try {
            AbhaAddressApiFactory.create("").withBody("").generateLongTermToken(token, linkName, phrId, tokenRequest)
                    .enqueue(new GenerateTokenCallback(
                            this,
                            mobileNumber,
                            tokenRequest,
                            startTime,
                            linkName,
                            phrId,
                            abhaAddress,
                            customDetailId,
                            abhaNumber
                    ));
        } catch (Exception ex) {
            ex.printStackTrace();
            assignHealthIdToUser(phrId,customDetailId,abhaNumber);
        }
    }

    /**
     * Posts the member details with the refreshed token. abhaAddress here is the custom identifier
     * from onProfileLoaded, which AddMemberDetailsCallback keeps as source and later passes to
     * generateLongTermToken.
     */
    private void submitMemberDetails(String linkName, AddMemberDetailsRequestModel addMemberDetailsRequestModel,
                    String abhaAddress, String token, int statusCode, String errorMessage) {
        ApiClient.create("").withBody("").addMemberDetails(token, linkName, addMemberDetailsRequestModel)
                .enqueue(new AddMemberDetailsCallback(this, abhaAddress));
    }

    /**
     * Validates gender and relationship, then builds the member request from the form and sends it
     * once a token arrives. Index 0 of R.array.gender_array is the unselected prompt; choosing it
     * re-enables the spinner and stops submission. relationshipId must be non-null and non-empty.
     * Exceptions while building the request are logged.
     */
    private void onSubmitClicked(Spinner genderSpinner, EditText etFirst, EditText etMid, EditText etLast,
                    EditText etMobile, TextView tvDob, String abhaAddress, View view) {
        if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[0])) {
            ToastHelper.getInstance().showToast(AddFamilyMember.this, getString(R.string.Please_select_gender));
            genderSpinner.setEnabled(true);
        } else if (relationshipId == null) {
            ToastHelper.getInstance().showToast(AddFamilyMember.this, getString(R.string.Relationship_cannot_be_blank));
        } else if (relationshipId.isEmpty()) {
            ToastHelper.getInstance().showToast(AddFamilyMember.this, getString(R.string.Relationship_cannot_be_blank));
        } else {
            try {
                LoaderManager.getInstance().show();

                AddMemberDetailsRequestModel addMemberDetailsRequestModel = new AddMemberDetailsRequestModel();
                addMemberDetailsRequestModel.UserId = DriefCaseApplication.getAppUserId();
                // First and middle names are trimmed and inner whitespace runs collapsed, e.g.
                // "Anna   Maria " becomes "Anna Maria"; the last name is only trimmed.
                addMemberDetailsRequestModel.FirstName = etFirst.getText().toString().trim().replaceAll("\\s+", " ");
                addMemberDetailsRequestModel.Middlename = etMid.getText().toString().trim().replaceAll("\\s+", " ");
                addMemberDetailsRequestModel.LastName = etLast.getText().toString().trim();
                addMemberDetailsRequestModel.RelationshipId = relationshipId;
                addMemberDetailsRequestModel.Email = "";
                addMemberDetailsRequestModel.IsEmailVerified = false;

                // The mobile field is locked to the profile's number; when that is empty, the
                // signed-in user's number is sent instead.
                if (etMobile.getText().toString().trim().isEmpty()) {
                    addMemberDetailsRequestModel.MobileNo = DriefCaseApplication.getMobileNumber();
                } else {
                    addMemberDetailsRequestModel.MobileNo = etMobile.getText().toString().trim();
                }

                // The shared field itself is normalised, so null or "0" stays an empty string for
                // any later submit too.
                if (bloodGroup == null) {
                    bloodGroup = "";
                } else {
                    if (bloodGroup.equals("0")) {
                        bloodGroup = "";
                    }
                }

                addMemberDetailsRequestModel.BloodGroup = bloodGroup;

                // Gender labels map by array index: 1 to "M", 2 to "F", and any other non-prompt
                // entry to "T".
                if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[1])) {
                    addMemberDetailsRequestModel.Gender = "M";
                } else if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[2])) {
                    addMemberDetailsRequestModel.Gender = "F";
                } else {
                    addMemberDetailsRequestModel.Gender = "T";
                }

                // An empty date sends an empty BirthDate. Otherwise the shown date is converted
                // between the two given patterns, e.g. "05-Mar-1990" to "1990-03-05".
                if (tvDob.getText().toString().trim().isEmpty()) {
                    addMemberDetailsRequestModel.BirthDate = "";
                } else {
                    addMemberDetailsRequestModel.BirthDate = AppConstants.reformatDate(tvDob.getText().toString().trim(), "dd-MMM-yyyy", "yyyy-MM-dd");
                }

                LoaderManager.getInstance().show();
                String linkName = AppUtils.buildLogStreamName();

                // The request is sent from the token callback; the loader shown above is hidden in
                // AddMemberDetailsCallback.
                new AuthTokenManager(context, (token, statusCode, errorMessage) -> {

                    submitMemberDetails(linkName, addMemberDetailsRequestModel, abhaAddress, token, statusCode, errorMessage);

                }).refreshToken();

            } catch (Exception ex) {
                AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
            }
        }
    }

    /**
     * Creates a medium-rectangle AdView on first use, places it as the only child of adViewParent
     * and starts a load. The container becomes visible only in onAdLoaded; a failed load is just
     * logged. Later calls return at once because isAdLoadRequested stays true.
     */
    private void loadBannerAd(final String adBannerUnitId) {
        if (!isAdLoadRequested) {
            isAdLoadRequested = true;

            if (adView == null) {
                adView = new AdView(this);
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdUnitId(adBannerUnitId);
            }

            // An AdView can have only one parent, so it is detached from any earlier container
            // before being added.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

            adViewParent.removeAllViews();
            adViewParent.addView(adView);

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            AdRequest adRequest = adRequestBuilder.build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AppUtils.logMessage("DashboardFragment", "onAdFailedToLoad: " + loadAdError.getMessage());
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AppUtils.logMessage("DashboardFragment", "onAdLoaded");
                    adViewParent.setVisibility(LinearLayout.VISIBLE);
                }
            });
        }
    }

    /**
     * Removes "Account owner" entries, builds the names array in the same order and binds it, so
     * spinner position i maps to relationships.get(i) in the selection listener.
     */
    private void setupRelationshipSpinner() {
        for (int i = 0; i < relationships.size(); i++) {
            if (((Model_Relationship) relationships.get(i)).getRelation().equals("Account owner")) {
                relationships.remove(i);
            }
        }

        relationshipNames = new String[relationships.size()];
        for (int i = 0; i < relationships.size(); i++) {
            relationshipNames[i] = ((Model_Relationship) relationships.get(i)).getRelation();
        }
        ArrayAdapter<String> relationshipAdp = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, relationshipNames);
        relationshipAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        relationshipSpinner.setAdapter(relationshipAdp);

        relationshipSpinner.setOnTouchListener((view, motionEvent) -> onRelationshipSpinnerTouched(view, motionEvent));

        relationshipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A failing lookup at this position is caught and logged, leaving
                    // relationshipId unchanged.
                    relationshipId = ((Model_Relationship) relationships.get(position)).getRelationshipId();
                } catch (Exception ex) {
                    AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Accepts only a bare handle: any "@" (and so any domain suffix) or any space fails. Example:
     * "ravi.k" is valid, while "ravi@abdm" and "ravi k" are not. The empty case is rejected
     * earlier in onSearchClicked.
     */
    private boolean isValidAbhaAddress(String target) {
        return (!target.contains("@") && !target.contains("@abdm") && !target.contains(" ") && !target.contains("@ndhm"));
    }

    public void generateLongTermToken(String phrId, String customDetailId, String detailId, String abhaNumber) {
        try {
            LoaderManager.getInstance().show();
            GenerateTokenRequest tokenRequest = new GenerateTokenRequest();

            if (phrId != null) {
                if (!phrId.endsWith("@abdm")) {
                    phrId = phrId + "@abdm";
                }
            }

            String finalPhrId = phrId;
            tokenRequest.setPHRID(phrId);
            AppUtils.logMessage("AddFamilyMember","generateLongTermToken Req: "+new Gson().toJson(tokenRequest));
            String mobileNumber = DriefCaseApplication.mobileNumber;
            String linkName = AppUtils.buildLogStreamName();
            String startTime = DateUtils.formatNow("HH:mm:ss");

            new AuthTokenManager(context, (token, statusCode, errorMessage) -> {

                requestLongTermToken(linkName, finalPhrId, tokenRequest, mobileNumber, startTime, customDetailId, detailId, abhaNumber, token, statusCode, errorMessage);

            }).refreshToken();

        } catch (Exception ex) {
            ex.printStackTrace();
            assignHealthIdToUser(phrId,detailId,abhaNumber);
        }
    }

    /**
     * Switches from the search view to the member form and fills it from the profile. Name, mobile
     * and, when complete, birth date are shown and locked; middle and last names stay editable
     * only when empty. Relationships are loaded and blood-group listeners set before the adapters
     * below are bound. The submit button captures customIdentifier so it passes through the save
     * chain. Any exception is logged and may leave the form partly filled.
     */
    @Override
    public void onProfileLoaded(V3PhrProfileResponse v3PhrProfileResponse, String customIdentifier) {
        try {
            LoaderManager.getInstance().hide();
            enterAbhaAddressLayout.setVisibility(View.GONE);
            // The ad container is hidden so the form replaces the whole search screen.
            adViewParent.setVisibility(View.GONE);
            userDetailsFormLayout.setVisibility(View.VISIBLE);

            genderOptions = getResources().getStringArray(R.array.gender_array);
            bloodGroupOptions = getResources().getStringArray(R.array.blood_group_array);

            EditText etFirstName = findViewById(R.id.etFirstName);
            EditText etMiddleName = findViewById(R.id.etMiddleName);
            EditText etLastName = findViewById(R.id.etLastName);
            EditText etEmail = findViewById(R.id.etEmail);
            EditText etMobileNumber = findViewById(R.id.etMobileNumber);
            TextView tvDOB = findViewById(R.id.tvDOB);
            Spinner genderSpinner = findViewById(R.id.genderSpin);
            // Gender starts disabled and is re-enabled below only when no profile gender is
            // selected.
            genderSpinner.setEnabled(false);
            genderSpinner.setBackground(this.getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));
            relationshipSpinner = findViewById(R.id.relationshipSpin);
            bloodGroupSpinner = findViewById(R.id.bloodGroupSpin);

            Button btnSubmit = findViewById(R.id.btnSubmit);

            String strMobileNumber = v3PhrProfileResponse.getMobile();
            firstName = v3PhrProfileResponse.getFirstName();
            middleName = v3PhrProfileResponse.getMiddleName();
            lastName = v3PhrProfileResponse.getLastName();
            String strGender = v3PhrProfileResponse.getGender();
            String dayOfBirth = v3PhrProfileResponse.getDayOfBirth();
            String monthOfBirth = v3PhrProfileResponse.getMonthOfBirth();
            String yearOfBirth = v3PhrProfileResponse.getYearOfBirth();
            abhaNumber = v3PhrProfileResponse.getABHANumber();

            etFirstName.setText(firstName);
            etFirstName.setEnabled(false);
            etFirstName.setBackground(this.getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));

            etMiddleName.setText(middleName);
            // The middle name is editable only when the profile had none; a filled one gets the
            // locked, gray look. The last name below follows the same rule.
            etMiddleName.setEnabled(etMiddleName.getText().toString().trim().isEmpty());

            if (etMiddleName.getText().toString().trim().isEmpty()) {
            } else {
                etMiddleName.setBackground(this.getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));
            }

            etLastName.setText(lastName);
            etLastName.setEnabled(etLastName.getText().toString().trim().isEmpty());

            if (etLastName.getText().toString().trim().isEmpty()) {
            } else {
                etLastName.setBackground(this.getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));
            }

            etMobileNumber.setText(strMobileNumber);
            etMobileNumber.setEnabled(false);
            etMobileNumber.setBackground(this.getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));

            etEmail.setEnabled(false);

            try {
                // The date is built only when all three parts are non-empty: "5", "3", "1990"
                // gives "5/3/1990", which is parsed as dd/MM/yyyy, shown as "05-Mar-1990" and
                // locked. A null part or a parse failure is caught here, leaving the date field
                // editable.
                if (!monthOfBirth.isEmpty() && !dayOfBirth.isEmpty() && !yearOfBirth.isEmpty()) {
                    String strData = dayOfBirth + "/" + monthOfBirth + "/" + yearOfBirth;
                    // Locale.US fixes the month abbreviation spelling regardless of the device
                    // locale.
                    DateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US);
                    Date date = originalFormat.parse(strData);
                    DateFormat targetFormat = new SimpleDateFormat("dd-MMM-yyyy",java.util.Locale.US);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    tvDOB.setText(targetFormat.format(cal.getTime()));
                    tvDOB.setEnabled(false);
                    tvDOB.setBackground(this.getResources().getDrawable(R.drawable.light_gray_bg_bottom_line));
                }
            } catch (Exception ex) {
                AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
            }


            // With a cached list this binds the relationship spinner immediately; otherwise it
            // only starts a fetch, and the adapter bound below is replaced when the response
            // arrives.
            loadRelationships();
            setupBloodGroupSpinner();

            // customIdentifier becomes onSubmitClicked's abhaAddress argument and, later, the
            // source value in the callbacks.
            btnSubmit.setOnClickListener(view -> onSubmitClicked(genderSpinner, etFirstName, etMiddleName, etLastName, etMobileNumber, tvDOB, customIdentifier, view));

            // Profile codes "M", "F" and "T" become the labels at indexes 1, 2 and 3 of
            // gender_array. Anything else, including null, keeps the prompt and the spinner
            // editable.
            strGender = strGender == null ? "" : strGender;
            if (strGender.equalsIgnoreCase("M")) {
                strGender = getResources().getStringArray(R.array.gender_array)[1];
            } else if (strGender.equalsIgnoreCase("F")) {
                strGender = getResources().getStringArray(R.array.gender_array)[2];
            } else if (strGender.equalsIgnoreCase("T")) {
                strGender = getResources().getStringArray(R.array.gender_array)[3];
            } else {
                genderSpinner.setSelection(0);
                genderSpinner.setEnabled(true);
            }

            ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, genderOptions) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    tv.setTypeface(DriefCaseApplication.getRegularTypeface());
                    tv.setTextColor(Color.DKGRAY);
                    return view;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    tv.setTypeface(DriefCaseApplication.getRegularTypeface());
                    tv.setTextColor(Color.DKGRAY);
                    return view;
                }
            };
            genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            genderSpinner.setAdapter(genderAdapter);

            // Selects the label matching the mapped gender; with no match, the selection stays at
            // position 0.
            for (int i = 0; i < genderOptions.length; i++) {
                if (strGender.trim().equalsIgnoreCase(genderOptions[i])) {
                    genderSpinner.setSelection(i);
                    break;
                }
            }

            // Locks gender when a profile value was selected and leaves it open only on the
            // prompt.
            genderSpinner.setEnabled(genderSpinner.getSelectedItemPosition() == 0);

            // relationships is still null while a fetch is pending, so the adapter starts empty
            // until setupRelationshipSpinner replaces it. With a cached list, the same entries are
            // rebound in a styled adapter, and the selection listener already set stays attached.
            if (relationships == null) {
                relationships = new ArrayList<>();
            }
            relationshipNames = new String[relationships.size()];

            for (int i = 0; i < relationships.size(); i++) {
                relationshipNames[i] = ((Model_Relationship) relationships.get(i)).getRelation();
            }

            ArrayAdapter<String> relationshipAdp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, relationshipNames) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    tv.setTypeface(DriefCaseApplication.getRegularTypeface());
                    tv.setTextColor(Color.BLACK);
                    tv.setTextSize(12);
                    return view;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    tv.setTypeface(DriefCaseApplication.getRegularTypeface());
                    tv.setTextColor(Color.BLACK);
                    tv.setTextSize(12);
                    return view;
                }
            };
            relationshipAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            relationshipSpinner.setAdapter(relationshipAdp);

            // The stored bloodGroup is a position into this R.array.blood_group_array adapter.
            ArrayAdapter<String> adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bloodGroupOptions) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    tv.setTypeface(DriefCaseApplication.getRegularTypeface());
                    tv.setTextColor(Color.BLACK);
                    return view;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    tv.setTypeface(DriefCaseApplication.getRegularTypeface());
                    tv.setTextColor(Color.BLACK);
                    return view;
                }
            };
            adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bloodGroupSpinner.setAdapter(adp);


        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
        }
    }

    /**
     * Requests a locker setup for the member with the given token and identifiers, logging both
     * request and result to the log stream. The outcome only hides the loader and writes log
     * lines; whether the parsed body reports an error or not changes nothing on screen.
     */
    void setupLocker(final String token, final String phrId, final String healthIdNumber, final String DetailId){
        LoaderManager.getInstance().show();

        String setUpLockerAPI = "https://cm.records-app.example" + "/locker/setup/request";
        AppUtils.logMessage("AddFamilyMember","setupLocker Req: apiUrl: "+setUpLockerAPI);
        AppUtils.logMessage("AddFamilyMember","setupLocker Req : UserID: "+DetailId+" | healthID: " + phrId);

        String mobileNumber = DriefCaseApplication.mobileNumber;
        String lockerLog = AppUtils.buildLogStreamName();
        String startTime = DateUtils.formatNow("HH:mm:ss");
        // The response body is read as a String; the Gson parse below runs only for a 2xx status.
        CmApiFactory.create("").withBody("").fetchByUrlWithTokens(setUpLockerAPI, token, lockerLog, healthIdNumber, DetailId, phrId).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                LoaderManager.getInstance().hide();
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Failure",mobileNumber,"cm/locker/setup/request",
                                phrId + "***" + healthIdNumber, startTime,"","",""),lockerLog);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String endTime = DateUtils.formatNow("HH:mm:ss");
                try {
                    LoaderManager.getInstance().hide();
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success",mobileNumber,"cm/locker/setup/request",
                            phrId + "***" + healthIdNumber, startTime,String.valueOf(response.code()),(String) response.body(),endTime),lockerLog);

                    AppUtils.logMessage("AddFamilyMember","setupLocker Reps: response.body(): "+(String) response.body());
                    AppUtils.logMessage("AddFamilyMember","setupLocker Reps: response.code(): "+response.code());
                    if(response.isSuccessful()){
                        LockerApproveReponse lockerApproveReponse=new LockerApproveReponse();
                        lockerApproveReponse=new Gson().fromJson((String) response.body(), LockerApproveReponse.class);
                        AppUtils.logMessage("AddFamilyMember","setupLocker Reps: "+new Gson().toJson(lockerApproveReponse));
                        if(lockerApproveReponse!=null){
                            if(lockerApproveReponse.getError()!=null){
                                AppUtils.logMessage("AddFamilyMember","setupLocker Reps : Error: "+lockerApproveReponse.getError().getMessage());
                            }else {
                                AppUtils.logMessage("AddFamilyMember","setupLocker Reps : Locker setup successfully");
                            }
                        }
                    }

                } catch (Exception ex) {
                    AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                }
            }
        });
    }

    /**
     * Handles the SMS result requested with smsRequestCode by forwarding the Play services SMS
     * message extra to abhaLinkView.onOtpReceived. A null data intent is ignored, and a missing
     * extra forwards null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == smsRequestCode && data!=null) {
            String msg = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
            abhaLinkView.onOtpReceived(msg);
        }
    }

    /**
     * Applies the locale and host context before inflating the layout, wires the logo, back and
     * search buttons, and may start a banner ad. It also creates the AbhaLinkPresenter that drives
     * the search. context is assigned first because openAppNavigation and the callbacks use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        AppConstants.applyAppLocale(this);
        DriefCaseApplication.setHostContext(this);
        setContentView(R.layout.activity_add_family_member);

        this.adViewParent = findViewById(R.id.adViewParent);

        ImageView imageView_logo = findViewById(R.id.dfcLogo);
        imageView_logo.setOnClickListener(v -> {
            Intent appNavigationIntent = new Intent(this, AppNavigationActivity.class).putExtra("DontShowReview", true);
            startActivity(appNavigationIntent);
        });

        searchButton = findViewById(R.id.btnSearch);
        healthIdInput = findViewById(R.id.etHealthId);
        TextView tvSuffix = findViewById(R.id.tvSuffix);
        tvSuffix.setText("@abdm");

        userDetailsFormLayout = findViewById(R.id.userDetailsFormLayout);
        enterAbhaAddressLayout = findViewById(R.id.enterAbhaAddress);

        try{
            // Scans the in-app ad configs for the first enabled entry of this screen's banner
            // type. A missing key throws, which stops the scan and is only logged.
            if (DriefCaseApplication.getInAppAdConfigs() != null) {
                JSONArray jsonArray = DriefCaseApplication.getInAppAdConfigs();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.getString("ad_banner_unit_type").equalsIgnoreCase("adbanner.add.member.using.abha.banner.size250")
                            && jsonObject.getBoolean("is_enabled")) {
                        loadBannerAd(jsonObject.getString("ad_unit_id"));
                        break;
                    }
                }
            }
        }catch(Exception ex){
            AppUtils.logMessage("Exception","Error: "+ex.getMessage());
        }

        // The presenter is given this activity twice; the activity is also a ProfileStore, whose
        // onProfileLoaded builds the form.
        abhaLinkView = new AbhaLinkPresenter(this, this);


        ImageView imageView_back = findViewById(R.id.backBtn);
        imageView_back.setOnClickListener(view -> finish());

        try {
            searchButton.setOnClickListener(view -> onSearchClicked(view));
        }catch (Exception ex){
            AppUtils.logMessage("Exception","Exception: "+ex.getMessage());
        }


    }
    /**
     * The back key opens the navigation screen and finishes this one. super.onKeyDown still runs
     * afterwards for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent appNavigationIntent = new Intent(this,AppNavigationActivity.class).putExtra("DontShowReview",true);
            startActivity(appNavigationIntent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

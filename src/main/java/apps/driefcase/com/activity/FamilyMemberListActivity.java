/*
 * Lets the signed-in user choose who a verified ABHA profile belongs to: themselves, an existing
 * family member, or a new member added with a relationship. It then runs the server steps that
 * update that person's profile and attach the ABHA address or number. onCreate copies the
 * launching intent's extras into fields that later steps read as shared state, and the Continue
 * button routes on memberId, which a row tap or a successful add-member response sets. Most
 * network steps first get a fresh app token from AuthTokenManager and send their Retrofit call
 * from that callback. Responses arrive in anonymous or named callbacks that reach private state
 * through the static accessors at the end, and flows finish in CreateAbhaActivity,
 * CreateAbhaNumberUsingAadhaar, an OTP dialog or AppNavigationActivity.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.AbhaLoginMobileEmailAuthConfirmRequest;
import apps.driefcase.com.model.AddHealthIdRequest;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.GenerateTokenRequest;
import apps.driefcase.com.model.GenerateTokenResponse;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.GetUserAbhaAddressListRequest;
import apps.driefcase.com.model.LinkAbhaNumberInitRequest;
import apps.driefcase.com.model.LockerApproveReponse;
import apps.driefcase.com.model.Model_Relationship;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;
import apps.driefcase.com.model.RegisterAadhaarGenerateOtpRequest;
import apps.driefcase.com.model.UpdateHealthIdNumberRequest;
import apps.driefcase.com.model.UpdateProfileRequestModel;
import apps.driefcase.com.model.V3PhrProfileResponse;
import apps.driefcase.com.requestmodels.AddMemberDetailsRequestModel;
import apps.driefcase.com.requestmodels.GetAllRelationshipRequestModel;
import apps.driefcase.com.responsemodels.GetAllRelationshipResponseModel;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AbhaAddressAdapter3;
import unnamed.AbhaAddressApiFactory;
import unnamed.AbhaLoadListener;
import unnamed.AbhaTokenApi;
import unnamed.ApiClient;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.CmApiFactory;
import unnamed.DatePickerDialogHelper;
import unnamed.DateUtils;
import unnamed.DialogCallback;
import unnamed.FamilyDetailEventListener;
import unnamed.FamilyMemberAdapter;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.MemberSelectionInfo;
import unnamed.NetworkUtils;
import unnamed.OtpDialog;
import unnamed.PermissionDialog;
import unnamed.ToastHelper;
import apps.driefcase.com.responsemodels.AddMemberDetailsResponseModel;
import apps.driefcase.com.model.ErrorModel;

/**
 * Acts as the FamilyDetailEventListener for its adapters: onMemberSelected records the tapped row,
 * onAbhaLoginResult receives an ABHA address chosen in a list, and showMinorAgeError ends the
 * Continue wait. Most fields are filled once from the intent in onCreate. memberId, abhaAddress,
 * relationshipId, dateOfBirth and age change later through selections, the date picker and server
 * responses, so the order in which those events happen decides what each request carries.
 */
@SuppressWarnings("ALL")
public class FamilyMemberListActivity extends AppBaseAppCompatActivity implements FamilyDetailEventListener {
    /**
     * Only forwarded to CreateAbhaActivity by openCreateAbhaScreen; no branch in this class reads
     * it.
     */
    private boolean createAbhaAfterLogin;
    /**
     * Profile values copied from intent extras. dateOfBirth is held as yyyy-MM-dd, the pattern
     * onCreate parses for age and onDateSelected writes. gender defaults to "NA", the same
     * placeholder addFamilyMember sends for any value other than M or F.
     */
    private String firstName = "", middleName = "", lastName = "", gender = "NA", dateOfBirth = "", pinCode = "";
    /**
     * Parsed from string extras inside one try in onCreate. A non-numeric value throws there, so
     * the state and district name extras read later in that block stay empty. Both codes are sent
     * onward as strings again.
     */
    private int stateCode = 0, districtCode = 0;
    /**
     * Sheet listing the member's existing ABHA addresses. showAbhaAddressList builds it, and it is
     * dismissed on "create" or when onAbhaLoginResult reports a choice.
     */
    private com.google.android.material.bottomsheet.BottomSheetDialog addressBottomSheet;
    /**
     * Raw list from the "objPhrAddress" extra. showAbhaAddressList treats an empty list as nothing
     * to choose and goes straight to the profile update.
     */
    private ArrayList abhaAddressList;
    /**
     * Rows handed to FamilyMemberAdapter, replaced by the serialized "dfcMemberList" extra when
     * present. For a minor, exactly two rows makes onCreate hide the list and show the
     * relationship picker instead.
     */
    ArrayList memberList = new ArrayList();
    /**
     * userMinor lets Continue pass without a selected row. parentSelectedInPartialFlow forces the
     * relationship picker for a minor whatever the list size.
     */
    private boolean userMinor, parentSelectedInPartialFlow;
    /**
     * A non-empty otpToken sends the PHR-list path to the long-term-token call instead of the
     * auth-confirm call. relationshipId is written by the spinner listener and must be non-empty
     * before a new member is added. profileName is the selected row's name, matched against the
     * name inside a server "is already" error in updateUserProfile.
     */
    private String otpToken = "", relationshipId = "", profileName = "";
    /**
     * Holds this activity; nested and separate callbacks reach it through getContext.
     */
    private Context context;
    private Spinner relationshipSpinner;
    private ArrayList relationshipList;
    private String[] relationNames;
    private String fullName = "";
    /**
     * birthDateText opens the date picker when tapped and shows the chosen date as dd-MMM-yyyy;
     * selectDobText is the label shown with it when a birth date is required.
     */
    private TextView birthDateText, selectRelationshipText, selectDobText;
    /**
     * elapsedRealtime of the last accepted Continue tap. Taps less than 3000 ms later are dropped:
     * after a tap at 10,000 ms, one at 12,500 ms is ignored and one at 13,000 ms is accepted.
     */
    private long lastClickTime = 0;
    /**
     * Holds the relationship spinner; it is shown only when a new member has to be added.
     */
    private LinearLayout relationshipContainer;
    /**
     * True when the PHR profile lacks a day, month or year, either as null or as the text "null".
     * While it is set, Continue only asks for a birth date. Opening the picker in showDatePicker
     * clears it.
     */
    private boolean dobRequired;
    /**
     * Whole years derived from dateOfBirth. It stays 0 when the date cannot be parsed, and
     * updateProfileForAdult refuses any age under 18, so an unparsable birth date blocks that
     * path.
     */
    private int age = 0;
    /**
     * Bottom sheet stored by response callbacks through setDialog. onAbhaLoginResult dismisses it
     * before fetching the ABHA token.
     */
    private com.google.android.material.bottomsheet.BottomSheetDialog dialog;
    private FirebaseAnalytics analytics;
    private com.clevertap.android.sdk.CleverTapAPI clevertapInstance;
    /**
     * memberHasAbhaAddress comes from the intent and, together with isAdultFlow, decides whether
     * proceedAfterSelection opens CreateAbhaActivity. abhaSelectedFromObjPhr marks an ABHA picked
     * from the PHR list. It makes fetchAbhaAddressesForMember and AddMemberCallback go to the
     * token or auth-confirm calls instead of listing the member's addresses.
     */
    private boolean memberHasAbhaAddress = false, abhaSelectedFromObjPhr;
    /**
     * Read from the application only when the "abhaResponse" extra is present. addFamilyMember
     * takes gender from it. When it is null, the gender extra is used only in minor, PHR-list or
     * ABHA-number flows.
     */
    private V3PhrProfileResponse phrProfile;
    /**
     * memberId is set by onMemberSelected, or by AddMemberCallback once a new member exists. Empty
     * means a new member must be added, and a value equal to the app user id means the signed-in
     * user. abhaAddressWithNumber is the address sent on the PHR-list path to the auth-confirm and
     * long-term-token calls.
     */
    private String memberId = "", abhaAddressWithNumber;
    private String sessionId;
    private OtpDialog otpVerifier;
    /**
     * Background thread behind the Continue wait countdown. Paths that end or abort the wait
     * interrupt it so the button becomes clickable again.
     */
    private Thread timerThread;
    private int countdownSeconds = 0;
    /**
     * Comes only from the intent. assignHealthIdToMember prefers it over abhaAddress.
     */
    private String memberAbhaAddress = "";
    /**
     * A non-empty healthIdNumber sends createAbhaNumberFlow to the link-number path and adds the
     * number-created flags to assign requests. address defaults to "NA" when no extra is given.
     */
    private String healthIdNumber = "", address = "NA";
    private String stateName = "", districtName = "";
    /**
     * With registration set, proceedAfterSelection's non-create branch goes to
     * assignHealthIdToMember. With login set, proceedAfterSelection always takes the create branch
     * and createAbhaNumberFlow takes the link-number path.
     */
    private boolean abhaNumberRegistration = false, abhaNumberLogin = false;
    /**
     * abhaAddress is set by onAbhaLoginResult. transactionId and tToken go only into the
     * auth-confirm request. lastFiveDigitsOfAadhaar, or failing that healthIdNumberForCorrelation,
     * prefixes the request key of most calls.
     */
    private String abhaAddress = "", transactionId = "", tToken = "", lastFiveDigitsOfAadhaar = "", healthIdNumberForCorrelation = "";
    /**
     * Only forwarded to CreateAbhaActivity.
     */
    private boolean aadhaarFlow = false;
    /**
     * Starts as the app's stored number. onCreate replaces it with the "mobileNumber" extra only
     * when that extra is non-empty and not masked with "**". Used as the log identifier and as the
     * request-key prefix of some calls.
     */
    private String mobileNumber = DriefCaseApplication.getMobileNumber(),selectedMemberName;

    /**
     * Both are driven by updateCountdownText on the UI thread while the Continue wait runs.
     */
    private TextView warningText;
    private Button proceedButton;
/**
 * Extras are copied into fields before the list is built, because the adapter-or-picker choice,
 * dobRequired and age all depend on them. An absent extra leaves the field default. The method
 * also clears the dashboard health id, registers this as the host context and, at the end, deletes
 * cached text files.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppConstants.applyAppLocale(this);
    setContentView(R.layout.activity_family_member_list);

    ViewGroup rootView = findViewById(R.id.parent);
    AppConstants.applyFontRecursively(rootView);

    DriefCaseApplication.setHealthIdOnDashboard("");
    context = this;
    DriefCaseApplication.setHostContext(this);
    ImageView backButton = findViewById(R.id.backBtn);
    RecyclerView familyRecyclerView = findViewById(R.id.rvFamilyList);
    proceedButton = findViewById(R.id.btnProceed);
    warningText = findViewById(R.id.warningPleaseWaitBtnProceed);
    relationshipSpinner = findViewById(R.id.relationshipSpin);
    relationshipContainer = findViewById(R.id.relationship_container);
    selectRelationshipText = findViewById(R.id.selectRelationship);
    TextView selectFamilyMemberTextView = findViewById(R.id.tvSelectFamilyMember);
    selectDobText = findViewById(R.id.selectDateOfBirth);
    birthDateText = findViewById(R.id.tvBirthDate);
    backButton.setOnClickListener(view -> onBackPressed());

    // Each extra is read only when present, so a missing one keeps the field default. A present
    // key holding a null or non-string value still reads as null.
    if (getIntent().hasExtra("lastFiveDigitsOfAadhaar")) {
        lastFiveDigitsOfAadhaar = getIntent().getStringExtra("lastFiveDigitsOfAadhaar");
    }
    if (getIntent().hasExtra("healthIdNumberForCorelationId")) {
        healthIdNumberForCorrelation = getIntent().getStringExtra("healthIdNumberForCorelationId");
    }

    if (getIntent().hasExtra("isAbhaNumberRegistration")) {
        abhaNumberRegistration = getIntent().getBooleanExtra("isAbhaNumberRegistration", false);
    }
    if (getIntent().hasExtra("isAbhaNumberLogin")) {
        abhaNumberLogin = getIntent().getBooleanExtra("isAbhaNumberLogin", false);
    }
    if (getIntent().hasExtra("isAbhaSelectedFromObjPhr")) {
        abhaSelectedFromObjPhr = getIntent().getBooleanExtra("isAbhaSelectedFromObjPhr", false);
    }
    if (getIntent().hasExtra("abhaAddressWithAbhaNumber")) {
        abhaAddressWithNumber = getIntent().getStringExtra("abhaAddressWithAbhaNumber");
    }
    if (getIntent().hasExtra("tToken")) {
        tToken = getIntent().getStringExtra("tToken");
    }
    if (getIntent().hasExtra("transactionId")) {
        transactionId = getIntent().getStringExtra("transactionId");
    }
    if (getIntent().hasExtra("isAadhaarFlow")) {
        aadhaarFlow = getIntent().getBooleanExtra("isAadhaarFlow", false);
    }

    if (getIntent().hasExtra("objPhrAddress")) {
        abhaAddressList = getIntent().getStringArrayListExtra("objPhrAddress");
    }

    // The PHR profile is looked up only when the "abhaResponse" extra exists. A birth-date part
    // that is null or the literal "null" shows the date row and sets dobRequired.
    if (getIntent().hasExtra("abhaResponse")) {
        phrProfile = DriefCaseApplication.getPhrProfileResponse();
        if (phrProfile != null) {
            if (phrProfile.getMonthOfBirth() == null || phrProfile.getDayOfBirth() == null || phrProfile.getYearOfBirth() == null) {
                dobRequired = true;
                birthDateText.setVisibility(View.VISIBLE);
                selectDobText.setVisibility(View.VISIBLE);
            } else {
                if (phrProfile.getMonthOfBirth().equalsIgnoreCase("null") || phrProfile.getDayOfBirth().equalsIgnoreCase("null") || phrProfile.getYearOfBirth().equalsIgnoreCase("null")) {
                    birthDateText.setText(phrProfile.getYearOfBirth());
                    dobRequired = true;
                    selectDobText.setVisibility(View.VISIBLE);
                    birthDateText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    if (getIntent().hasExtra("isParentSelectedInPartialFlow")) {
        parentSelectedInPartialFlow = getIntent().getBooleanExtra("isParentSelectedInPartialFlow", false);
    }
    // Tapping the date text opens showDatePicker, the only way dobRequired is cleared.
    birthDateText.setOnClickListener(this::showDatePicker);
    if (getIntent().hasExtra("mobileNumber")) {
        if (getIntent().getStringExtra("mobileNumber") != null && !getIntent().getStringExtra("mobileNumber").isEmpty() && !getIntent().getStringExtra("mobileNumber").contains("**")) {
            mobileNumber = getIntent().getStringExtra("mobileNumber");
        }
    }

    if (getIntent().hasExtra("address")) {
        address = getIntent().getStringExtra("address");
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
    // Each part is trimmed and then joined with single spaces, so an empty middle name leaves two
    // spaces: "A", "" and "B" give "A  B". onContinueClicked compares against fullName.trim(),
    // which keeps that inner double space.
    fullName = firstName.trim() + " " + middleName.trim() + " " + lastName.trim();
    if (getIntent().hasExtra("gender")) {
        gender = getIntent().getStringExtra("gender");
    }
    if (getIntent().hasExtra("dateOfBirth")) {
        dateOfBirth = getIntent().getStringExtra("dateOfBirth");
    }
    if (getIntent().hasExtra("pinCode")) {
        pinCode = getIntent().getStringExtra("pinCode");
    }

    if (getIntent().hasExtra("isUserMinor")) {
        userMinor = getIntent().getBooleanExtra("isUserMinor", false);
    }
    if (getIntent().hasExtra("otpToken")) {
        otpToken = getIntent().getStringExtra("otpToken");
    }
    if (getIntent().hasExtra("createAbhaAddressAfterLogin")) {
        createAbhaAfterLogin = getIntent().getBooleanExtra("createAbhaAddressAfterLogin", false);
    }

    if (getIntent().hasExtra("memberAbhaAddress")) {
        memberAbhaAddress = getIntent().getStringExtra("memberAbhaAddress");
    }
    if (getIntent().hasExtra("healthIdNumber")) {
        healthIdNumber = getIntent().getStringExtra("healthIdNumber");
    }

    if (getIntent().hasExtra("sessionId")) {
        sessionId = getIntent().getStringExtra("sessionId");
    }
    // The state and district values share one try, so a parse failure skips the remaining lines of
    // this block.
    try {
        if (getIntent().hasExtra("stateCode")) {
            stateCode = Integer.parseInt(getIntent().getStringExtra("stateCode"));
        }
        if (getIntent().hasExtra("districtCode")) {
            districtCode = Integer.parseInt(getIntent().getStringExtra("districtCode"));
        }
        if (getIntent().hasExtra("stateName")) {
            stateName = getIntent().getStringExtra("stateName");
        }
        if (getIntent().hasExtra("districtName")) {
            districtName = getIntent().getStringExtra("districtName");
        }
    } catch (Exception e) {
        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
    }
    // The serialized list replaces the empty default and becomes the adapter's data.
    if (getIntent().hasExtra("dfcMemberList")) {
        memberList = (ArrayList) getIntent().getSerializableExtra("dfcMemberList");
    }

    if (getIntent().hasExtra("isMemberHasAbhaAddress")) {
        memberHasAbhaAddress = getIntent().getBooleanExtra("isMemberHasAbhaAddress", false);
    }
    // The adapter receives this activity as its listener, so row taps reach onMemberSelected.
    FamilyMemberAdapter familyMemberAdapter = new FamilyMemberAdapter(memberList, context, this, userMinor);

    // A minor with exactly two rows, or with the parent already chosen in a partial flow, gets no
    // list. The relationship spinner is shown so the parent can be added as a new member, and
    // because memberId stays empty Continue goes to addFamilyMember.
    if (userMinor && (memberList.size() == 2 || parentSelectedInPartialFlow)) {
        loadRelationshipsFromCache();
        selectFamilyMemberTextView.setText(getString(R.string.your_age_is_less_than_18_years_we_will_create_parent));
        selectFamilyMemberTextView.setTextColor(Color.BLACK);
        selectFamilyMemberTextView.setTextSize(20);
        familyRecyclerView.setVisibility(View.GONE);
        relationshipContainer.setVisibility(View.VISIBLE);
        selectRelationshipText.setVisibility(View.VISIBLE);
    } else {
        familyRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        familyRecyclerView.setAdapter(familyMemberAdapter);
    }

    analytics = FirebaseAnalytics.getInstance(context);
    clevertapInstance = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context);
    // Age comes from the yyyy-MM-dd date extra, and a missing or malformed date leaves age at 0.
    // The inner try only guards the log call.
    try {
        age = AppUtils.calculateAge(DateUtils.parseDate(dateOfBirth, "yyyy-MM-dd"));
    } catch (Exception e) {
        try {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        } catch (Exception e1) {
            AppUtils.logMessage("Exception", "Exception: " + e1.getMessage());
        }
    }
    // The adapter is captured so each tap reads the currently selected row name from it.
    proceedButton.setOnClickListener(view -> onContinueClicked(familyMemberAdapter, view));
    AppUtils.deleteTextFiles(context);
}

/**
 * Routes Continue on memberId after the 3-second debounce. Own row: memberId equals the app user
 * id, the countdown starts and addresses are fetched with isAdultFlow true, except that a minor
 * who picked their own row gets the minor error. Another existing member: addresses are fetched
 * with isAdultFlow false. No member id: a relationship is required and a new member is added.
 */
private void onContinueClicked(FamilyMemberAdapter adapter, View view) {
    if (SystemClock.elapsedRealtime() - lastClickTime < 3000) {
        return;
    }
    lastClickTime = SystemClock.elapsedRealtime();
    analytics.logEvent("create_using_adhr_sel_family_ctn_click", new Bundle());
    clevertapInstance.pushEvent("Create Using Aadhaar Selected Family Member Continue Button Clicked");

    // A row must be selected unless the user is a minor, whose picker path has no list selection.
    boolean isSelectedMemberValid = adapter.getSelectedMemberName() != null && !adapter.getSelectedMemberName().isEmpty();

    if (isSelectedMemberValid || userMinor) {
        // The birth-date check comes before any routing, so no request starts until a date is
        // picked or the picker has been opened.
        if (dobRequired) {
            ToastHelper.getInstance().showToast(this, getString(R.string.Please_select_Date_of_Birth));
        } else {
            selectedMemberName = adapter.getSelectedMemberName();
            // The adapter may return null for a minor without a row, so it is replaced by ""
            // before the equals and contains checks.
            if (selectedMemberName == null) {
                selectedMemberName = "";
            }

            // An empty memberId never counts as the current user, even if the app user id were
            // also empty.
            boolean isCurrentUser = memberId.equals(DriefCaseApplication.getAppUserId()) && !memberId.isEmpty();

            if (isCurrentUser) {
                // Only the current-user branch starts the countdown, and it runs alongside the
                // requests that follow.
                startWaitingCountdown();
                // Self-selection is recognised either by an exact match with the trimmed full name
                // or by a row label containing "You".
                boolean isUserSelected = selectedMemberName.equals(fullName.trim()) || selectedMemberName.contains("You");
                if (!isUserSelected) {
                    fetchAbhaAddressesForMember(true);
                } else if (userMinor) {
                    showMinorAgeError();
                } else {
                    fetchAbhaAddressesForMember(true);
                }
            } else if (!memberId.isEmpty()) {
                if (selectedMemberName.equals(fullName.trim())) {
                    fetchAbhaAddressesForMember(false);
                } else {
                    fetchAbhaAddressesForMember(false);
                }
            } else if (relationshipId == null) {
                ToastHelper.getInstance().showToast(this, getString(R.string.Please_select_relationship));
            } else if (!relationshipId.isEmpty()) {
                addFamilyMember();
            } else {
                ToastHelper.getInstance().showToast((Activity) context, getString(R.string.Please_select_relationship));
            }
        }
    } else {
        ToastHelper.getInstance().showToast(this, getString(R.string.Please_select_member));
    }
}
    /**
     * The picker opens in the PHR birth year when it parses; for example "1990" opens on today's
     * month and day in 1990. A null profile or an unparsable year throws, and the catch falls back
     * to today minus 18 years. dobRequired is cleared as the picker opens, before any date is
     * chosen.
     */
    private void showDatePicker(View view) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.set(Calendar.YEAR, Integer.parseInt(phrProfile.getYearOfBirth()));
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            calendar.add(Calendar.YEAR, -18);
        }
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.setTime(calendar.getTime());
        dobRequired = false;

        // maxCalendar is also handed to onDateSelected, which overwrites its fields with the
        // picked date.
        DatePickerDialogHelper datePickerDialogHelper = new DatePickerDialogHelper(this, (datePicker) -> onDateSelected(maxCalendar, datePicker), maxCalendar.get(Calendar.YEAR), maxCalendar.get(Calendar.MONTH), maxCalendar.get(Calendar.DATE), true);
        datePickerDialogHelper.show();

    }

    /**
     * Writes the picked day into the Calendar from showDatePicker and stores two US-locale forms:
     * 5 March 1990 becomes dateOfBirth "1990-03-05" and the label "05-Mar-1990". Age is recomputed
     * by parsing that label back; on failure the previous age stays.
     */
    private void onDateSelected(Calendar selectedDateCal, DatePicker datePicker) {
        selectedDateCal.set(Calendar.YEAR, datePicker.getYear());
        selectedDateCal.set(Calendar.MONTH, datePicker.getMonth());
        selectedDateCal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        dateOfBirth = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selectedDateCal.getTime());
        birthDateText.setText(dateFormat.format(selectedDateCal.getTime()));
        try {
            age = AppUtils.calculateAge(DateUtils.parseDate(dateFormat.format(selectedDateCal.getTime()), "dd-MMM-yyyy"));
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Clears the stored report-download URL that createAbhaNumberFlow reads, so that value does
     * not outlive this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DriefCaseApplication.setReportDownloadUrl("");
    }

    /**
     * Reached through the listener when a minor picks their own row. It hides the loader, tells
     * the user to be added as a family member, and interrupts the countdown so the button is
     * usable again.
     */
    @Override
    public void showMinorAgeError() {
        try {
            LoaderManager.getInstance().hide();
            ToastHelper.getInstance().showToast((Activity) context, getString(R.string.user_s_age_is_less_than_18_years_please_add_as_family_member));
            if (timerThread != null) {
                timerThread.interrupt();
            }
            countdownSeconds = 0;
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Creates a new member under the signed-in user with the chosen relationshipId. Gender comes
     * from phrProfile unless it is null or "null". Without a profile, the gender extra is used in
     * minor, PHR-list or ABHA-number flows; otherwise the screen closes. The value is then
     * narrowed, so "O" becomes "NA". MobileNo is the app's stored number, not the mobileNumber
     * field.
     */
    private void addFamilyMember() {
        if (firstName.isEmpty()) {
            ToastHelper.getInstance().showToast((Activity) context, context.getString(R.string.Name_is_required));
        } else {
            LoaderManager.getInstance().show();
            AddMemberDetailsRequestModel addMemberDetailsRequestModel = new AddMemberDetailsRequestModel();
            addMemberDetailsRequestModel.UserId = DriefCaseApplication.getAppUserId();
            // Runs of whitespace collapse to one space, so "  Mary   Ann " becomes "Mary Ann". The
            // last name is only trimmed.
            addMemberDetailsRequestModel.FirstName = firstName.replaceAll("\\s+", " ").trim();
            addMemberDetailsRequestModel.Middlename = middleName.replaceAll("\\s+", " ").trim();
            if (lastName == null) {
                lastName = "";
            }
            addMemberDetailsRequestModel.LastName = lastName.trim();
            addMemberDetailsRequestModel.BloodGroup = "";
            addMemberDetailsRequestModel.BirthDate = dateOfBirth;
            addMemberDetailsRequestModel.MobileNo = DriefCaseApplication.getMobileNumber();
            if (phrProfile != null) {
                if (phrProfile.getGender() != null) {
                    if (!phrProfile.getGender().equalsIgnoreCase("null")) {
                        addMemberDetailsRequestModel.Gender = phrProfile.getGender();
                    } else {
                        addMemberDetailsRequestModel.Gender = "NA";
                    }
                } else {
                    addMemberDetailsRequestModel.Gender = "NA";
                }

            } else {
                if (userMinor) {
                    addMemberDetailsRequestModel.Gender = gender;
                } else if (abhaSelectedFromObjPhr || abhaNumberRegistration || abhaNumberLogin) {
                    addMemberDetailsRequestModel.Gender = gender;
                } else {
                    ToastHelper.getInstance().showToast((Activity) context, getString(R.string.abha_profile_details_not_fetched_please_try_again));
                    try {
                        // Sleeps one second on the calling thread, then closes the screen and
                        // hides the loader. No request is sent on this path.
                        Thread.sleep(1000);
                    } catch (Exception ex) {
                        AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
                    }
                    finish();
                    LoaderManager.getInstance().hide();
                    return;
                }
            }


            // Any gender other than M or F in any case, including null, is sent as "NA".
            if (addMemberDetailsRequestModel.Gender == null) {
                addMemberDetailsRequestModel.Gender = "NA";
            } else {
                if (!addMemberDetailsRequestModel.Gender.equalsIgnoreCase("M") && !addMemberDetailsRequestModel.Gender.equalsIgnoreCase("F")) {
                    addMemberDetailsRequestModel.Gender = "NA";

                }
            }
            addMemberDetailsRequestModel.IsEmailVerified = false;
            addMemberDetailsRequestModel.RelationshipId = relationshipId;
            addMemberDetailsRequestModel.Email = "";
            AppUtils.logMessage("FamilyMemberListActivity", "Add member request: " + new Gson().toJson(addMemberDetailsRequestModel));
            // Request key: the last five Aadhaar digits, else the correlation ABHA number, each
            // joined with today's day and month; for example "89012" on 7 March gives
            // "89012_0703". Without either value, buildLogStreamName is used. The same rule recurs
            // in most calls below.
            String requestKey = AppUtils.buildLogStreamName();
            if (!lastFiveDigitsOfAadhaar.isEmpty()) {
                requestKey = lastFiveDigitsOfAadhaar + "_" + DateUtils.formatNow("ddMM");
            } else if (!healthIdNumberForCorrelation.isEmpty()) {
                requestKey = healthIdNumberForCorrelation + "_" + DateUtils.formatNow("ddMM");
            }
            String finalMobileNumber = mobileNumber;
            // The start time is recorded here so the callback's log line can show when the request
            // began.
            String startTime = DateUtils.formatNow("HH:mm:ss");

            String finalRequestKey = requestKey;
            // The request goes out only from the AuthTokenManager callback, with the token it
            // supplies.
            new AuthTokenManager(this, (token, responseCode, message) -> addFamilyMemberRequest(finalRequestKey, addMemberDetailsRequestModel, finalMobileNumber, startTime, token, responseCode, message)).refreshToken();
        }
    }

    /**
     * AddMemberCallback receives the mobile number in its userId slot, the start time in its
     * deviceId slot and the request key as its log tag.
     */
    private void addFamilyMemberRequest(String requestKey, AddMemberDetailsRequestModel addMemberDetailsRequestModel, String mobileNo, String startTime, String token, int statusCode, String message) {
        ApiClient.getClient("").withAuth("").addMemberDetails(token, requestKey, addMemberDetailsRequestModel).enqueue(new AddMemberCallback(this, mobileNo, addMemberDetailsRequestModel, startTime, requestKey));

    }

    /**
     * Because && binds tighter than ||, the test reads (no ABHA address and not the adult flow) or
     * ABHA-number login. When true, the countdown stops, the member is recorded as tracked and
     * CreateAbhaActivity opens with the profile and ABHA context. When false, minors and
     * registrations get assignHealthIdToMember with a fresh token; everyone else marks the session
     * and opens the main navigation.
     */
    private void proceedAfterSelection(boolean isAdultFlow) {
        if (!memberHasAbhaAddress && !isAdultFlow || abhaNumberLogin) {
            try {
                if (timerThread != null) {
                    timerThread.interrupt();
                }
                countdownSeconds = 0;
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
            // Tracking id and display name are recorded only when both id and first name are
            // non-empty. A null or "null" middle or last name becomes empty, so "A", "null", "B"
            // gives "A B".
            if (memberId != null && firstName != null && !memberId.isEmpty() && !firstName.isEmpty()) {
                if (middleName == null) {
                    middleName = "";
                }
                if (lastName == null) {
                    lastName = "";
                }
                if (middleName.equalsIgnoreCase("null")) {
                    middleName = "";
                }
                if (lastName.equalsIgnoreCase("null")) {
                    lastName = "";
                }
                DriefCaseApplication.setTrackingId(memberId);
                DriefCaseApplication.setMemberFullName((firstName + " " + middleName + " " + lastName).replaceAll("\\s+", " ").trim());
            }
            Intent intent = new Intent(this, CreateAbhaActivity.class);
            // "1990-03-05" splits into year "1990". An empty date splits into a single "", so the
            // year extra is empty.
            String[] dobParts = dateOfBirth.split("-");
            intent.putExtra("firstName", firstName);
            intent.putExtra("middleName", middleName);
            intent.putExtra("lastName", lastName);
            intent.putExtra("yearOfBirth", dobParts[0]);
            intent.putExtra("healthIdNumber", healthIdNumber);
            intent.putExtra("pinCode", pinCode);
            // The "gender" key is written twice; the later put with the field value replaces this
            // one.
            intent.putExtra("gender", getIntent().getStringExtra("gender"));
            intent.putExtra("dateOfBirth", dateOfBirth);
            intent.putExtra("isLinkAbhaToAbhaNumber", true);
            // True whenever memberId differs from the app user id.
            intent.putExtra("isUpdateFamilyMember", !memberId.equals(DriefCaseApplication.getAppUserId()));
            intent.putExtra("memberId", memberId);
            intent.putExtra("otpToken", otpToken);
            intent.putExtra("isUserMinor", userMinor);
            intent.putExtra("sessionId", sessionId);
            intent.putExtra("isAbhaNumberRegistration", abhaNumberRegistration);
            intent.putExtra("isAbhaNumberLogin", abhaNumberLogin);
            intent.putExtra("gender", gender);
            intent.putExtra("stateCode", String.valueOf(stateCode));
            intent.putExtra("districtCode", String.valueOf(districtCode));
            intent.putExtra("address", address);
            intent.putExtra("stateName", stateName);
            intent.putExtra("districtName", districtName);
            intent.putExtra("mobileNumber", mobileNumber);
            intent.putExtra("lastFiveDigitsOfAadhaar", lastFiveDigitsOfAadhaar);
            startActivity(intent);
        } else {
            if (userMinor) {
                UpdateProfileRequestModel updateProfileRequestModel = new UpdateProfileRequestModel();
                updateProfileRequestModel.setUserId(memberId);
                updateProfileRequestModel.setHealthId(memberAbhaAddress);
                updateProfileRequestModel.setHealthIdCreated(false);
                updateProfileRequestModel.setHealthIdNumber(healthIdNumber);
                updateProfileRequestModel.setHealthIdCreatedVia("Android");
                // For a minor the ABHA address is assigned to memberId with a fresh token.
                // assignHealthIdToMember goes straight home when neither address is known.
                new AuthTokenManager(this, (token, responseCode, message) -> assignHealthIdToMember(token)).refreshToken();
                return;
            }
            if (abhaNumberRegistration) {
                new AuthTokenManager(this, (token, responseCode, message) -> assignHealthIdToMember(token)).refreshToken();
                return;
            }
            // Marks documents disabled and stores the login-session flag before opening
            // navigation. A failure writing the secure preferences is only logged, and the item
            // list is cleared either way.
            try {
                DriefCaseApplication.setDocumentDisabled(true);
                DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, true).apply();
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
            DriefCaseApplication.setItemList(null);
            startActivity(new Intent(context, AppNavigationActivity.class).putExtra("DontShowReview", true));
        }
    }

    /**
     * AddMemberCallback calls this after adding a minor who has no ABHA address. Profile, location
     * and flow flags go to CreateAbhaActivity, and the screen finishes so Back does not return
     * here.
     */
    private void openCreateAbhaScreen() {
        Intent intent = new Intent(this, CreateAbhaActivity.class);
        intent.putExtra("firstName", firstName);
        intent.putExtra("middleName", middleName);
        intent.putExtra("lastName", lastName);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("gender", gender);
        intent.putExtra("dateOfBirth", dateOfBirth);
        intent.putExtra("pinCode", pinCode);
        intent.putExtra("districtCode", String.valueOf(districtCode));
        intent.putExtra("stateCode", String.valueOf(stateCode));
        intent.putExtra("memberId", memberId);
        intent.putExtra("createAbhaAddressAfterLogin", createAbhaAfterLogin);
        intent.putExtra("isUpdateFamilyMember", !memberId.equals(DriefCaseApplication.getAppUserId()));
        intent.putExtra("isKycVerification", false);
        intent.putExtra("isUserMinor", userMinor);
        intent.putExtra("isAbhaNumberRegistration", abhaNumberRegistration);
        intent.putExtra("gender", gender);
        intent.putExtra("address", address);
        intent.putExtra("stateName", stateName);
        intent.putExtra("districtName", districtName);
        intent.putExtra("mobileNumber", mobileNumber);
        intent.putExtra("lastFiveDigitsOfAadhaar", lastFiveDigitsOfAadhaar);
        intent.putExtra("isAadhaarFlow", aadhaarFlow);
        intent.putExtra("healthIdNumber", healthIdNumber);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the loader and starts the countdown thread. The thread re-reads the timeout interval
     * itself rather than using countdownSeconds.
     */
    private void startWaitingCountdown() {
        String waitingTimeTitle = getString(R.string.please_wait_for);
        String secondsTitle = getString(R.string.sec_3_dots);

        LoaderManager.getInstance().show();
        countdownSeconds = DriefCaseApplication.getApiTimeoutInterval();
        timerThread = new Thread(() -> runCountdown(waitingTimeTitle, secondsTitle));
        timerThread.start();
    }

    /**
     * With an interval of 30, the loop posts 30, 29 and so on down to 0, one per second; the first
     * post comes after 1 s and the last after about 31 s. An interrupt sets the counter to 0, so a
     * final 0 is posted and the decrement ends the loop. Updates go through runOnUiThread because
     * views must not be touched from this thread.
     */
    private void runCountdown(String waitingTimeTitle, String secondsTitle) {
        try {
            for (int seconds = DriefCaseApplication.getApiTimeoutInterval(); seconds >= 0; seconds--) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    seconds = 0;
                }
                int finalSeconds = seconds;
                runOnUiThread(() -> updateCountdownText(finalSeconds, waitingTimeTitle, secondsTitle));
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Below 1 the warning hides and the button is re-enabled with its normal background. Otherwise
     * the button is disabled, the light background is used and the text reads the wait title, the
     * number and the seconds title.
     */
    private void updateCountdownText(int remainingSeconds, String waitingTimeTitle, String secondsTitle) {
        if (remainingSeconds < 1) {
            warningText.setVisibility(View.INVISIBLE);
            proceedButton.setClickable(true);
            proceedButton.setBackground(getResources().getDrawable(R.drawable.appointment_box));
            countdownSeconds = 0;
        } else {
            proceedButton.setClickable(false);
            proceedButton.setBackground(getResources().getDrawable(R.drawable.appointment_box_light));
            String waitingMessage = waitingTimeTitle + " " + remainingSeconds + " " + secondsTitle;
            warningText.setText(waitingMessage);
            warningText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the ABHA came from the PHR list: with an otpToken, a long-term token is requested with
     * isUpdateFamilyOnly true, which afterwards assigns the address; without one, the auth-confirm
     * call runs. Otherwise the server lists the member's ABHA addresses, and HealthIdListCallback
     * receives isAdultFlow as updateProfileOnly.
     */
    private void fetchAbhaAddressesForMember(boolean isAdultFlow) {
        if (abhaSelectedFromObjPhr) {
            if (!otpToken.isEmpty()) {
                new AuthTokenManager(context, (token, responseCode, message) -> retryLongTermToken(token, responseCode, message)).refreshToken();
            } else {
                requestAbhaAuthConfirm(abhaAddressWithNumber, isAdultFlow);
            }
        } else {
            GetUserAbhaAddressListRequest abhaRequest = new GetUserAbhaAddressListRequest();
            abhaRequest.setUserId(memberId);
            AppUtils.logMessage("FamilyMemberListActivity", "getHealthIdList Req: " + new Gson().toJson(abhaRequest));
            new AuthTokenManager(context, (token, responseCode, message) -> fetchAbhaAddressList(abhaRequest, isAdultFlow, token, message, responseCode)).refreshToken();
        }
    }

    /**
     * The callback's code and message are ignored; the address, OTP token and memberId come from
     * fields.
     */
    private void retryLongTermToken(String token, int responseCode, String message) {
        generateLongTermToken(abhaAddressWithNumber, otpToken, token, memberId, true);
    }

    /**
     * Shows the loader and fetches an app token; updateProfileOnly travels on to
     * ProfileUpdateCallback.
     */
    private void requestAbhaAuthConfirm(String healthId, boolean updateProfileOnly) {
        LoaderManager.getInstance().show();
        new AuthTokenManager(context, (token, responseCode, message) -> confirmAbhaLoginAuth(healthId, updateProfileOnly, token, message, responseCode)).refreshToken();
    }

    /**
     * The address goes in the abhaAddress field together with the transaction id and t-token from
     * the intent. This call's request key is always buildLogStreamName, without the Aadhaar or
     * correlation prefix.
     */
    private void confirmAbhaLoginAuth(String healthIdNumber, boolean updateProfileOnly, String token, String message, int responseCode) {
        AbhaLoginMobileEmailAuthConfirmRequest confirmRequest = new AbhaLoginMobileEmailAuthConfirmRequest();
        confirmRequest.setAbhaAddress(healthIdNumber);
        confirmRequest.setTxnId(transactionId);
        confirmRequest.setTtoken(tToken);

        CmApiFactory.getClient("").withHeader("").verifyPhrMobileLoginAbha(token, AppUtils.buildLogStreamName(), confirmRequest).enqueue(new ProfileUpdateCallback(this, updateProfileOnly, healthIdNumber));
    }

    /**
     * The same request JSON is passed both to withBody and as the call body.
     */
    private void fetchAbhaAddressList(GetUserAbhaAddressListRequest abhaRequest, boolean updateProfileOnly, String token, String message, int responseCode) {
        String requestKey = AppUtils.buildLogStreamName();
        if (!lastFiveDigitsOfAadhaar.isEmpty()) {
            requestKey = lastFiveDigitsOfAadhaar + "_" + DateUtils.formatNow("ddMM");
        } else if (!healthIdNumberForCorrelation.isEmpty()) {
            requestKey = healthIdNumberForCorrelation + "_" + DateUtils.formatNow("ddMM");
        }

        AbhaAddressApiFactory.getClient("").withBody(new Gson().toJson(abhaRequest)).getAbhaAddressList(token, requestKey, abhaRequest).enqueue(new HealthIdListCallback(this, updateProfileOnly));
    }

    /**
     * An empty list skips the sheet and updates the profile directly. On the adult path that is
     * updateProfileForAdult(false, false), which ends in proceedAfterSelection(false) and assigns
     * no address. Otherwise a non-cancelable sheet lists the addresses through
     * AbhaAddressAdapter3, with this activity as its listener, and offers a "create" button.
     */
    private void showAbhaAddressList(boolean updateProfileOnly) {
        try {
            if (abhaAddressList.isEmpty()) {
                if (updateProfileOnly) {
                    updateProfileForAdult(false, false);
                } else {
                    updateProfileSimple(false);
                }
            } else {
                addressBottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(context);
                addressBottomSheet.setContentView(R.layout.show_abha_address_list);
                TextView mainTitle = addressBottomSheet.findViewById(R.id.abhaListMainTitle);
                mainTitle.setVisibility(View.GONE);
                TextView subTitle = addressBottomSheet.findViewById(R.id.selectAbhaTitle);
                subTitle.setText(getString(R.string.we_have_found_the_following_abha_address));
                LinearLayout orLine = addressBottomSheet.findViewById(R.id.orLine);
                orLine.setVisibility(View.VISIBLE);
                Button createButton = addressBottomSheet.findViewById(R.id.btnCreateAbha);
                createButton.setVisibility(View.VISIBLE);
                RecyclerView abhaRecyclerView = addressBottomSheet.findViewById(R.id.rv_abha_address_list);
                AbhaAddressAdapter3 adapter = new AbhaAddressAdapter3(context, abhaAddressList, this, updateProfileOnly);

                abhaRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                abhaRecyclerView.setAdapter(adapter);
                createButton.setOnClickListener(view -> onAddressConfirmed(updateProfileOnly, view));
                addressBottomSheet.show();
                addressBottomSheet.setCancelable(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * "Create" ignores the listed addresses: the sheet closes and the same update runs as for an
     * empty list.
     */
    private void onAddressConfirmed(boolean updateProfileOnly, View view) {
        addressBottomSheet.dismiss();
        if (updateProfileOnly) {
            updateProfileForAdult(false, false);
        } else {
            updateProfileSimple(false);
        }
    }

    /**
     * Updates the signed-in user's own profile. The arguments shift roles: updateProfileOnly
     * becomes updateUserProfile's flag, passed to proceedAfterSelection, and flag becomes isAdult.
     * So (true, true) from onAbhaLoginResult assigns the address after success, while (false,
     * false) ends in proceedAfterSelection(false). Under 18 no request is sent; a toast shows and
     * the countdown stops.
     */
    private void updateProfileForAdult(boolean updateProfileOnly, boolean flag) {
        if (age < 18) {
            ToastHelper.getInstance().showToast((Activity) context, getString(R.string.user_s_age_is_less_than_18_years_please_add_as_family_member));
            if (timerThread != null) {
                timerThread.interrupt();
            }
            countdownSeconds = 0;

        } else {
            try {
                UpdateProfileRequestModel updateProfileRequestModel = new UpdateProfileRequestModel();
                updateProfileRequestModel.setUserId(DriefCaseApplication.getAppUserId());
                updateProfileRequestModel.setFirstName(firstName);
                updateProfileRequestModel.setMiddlename(middleName);
                updateProfileRequestModel.setLastName(lastName);
                updateProfileRequestModel.setDob(dateOfBirth);
                updateProfileRequestModel.setGender(gender);
                updateProfileRequestModel.setPincode(pinCode);
                updateProfileRequestModel.setMobileNumber(DriefCaseApplication.getMobileNumber());
                updateProfileRequestModel.setAddress(address);
                AppUtils.logMessage("FamilyMemberListActivity", "Update profile request: " + new Gson().toJson(updateProfileRequestModel));
                new AuthTokenManager(this, (token, responseCode, message) -> updateProfileWithNavigation(updateProfileRequestModel, updateProfileOnly, flag, token, message, responseCode)).refreshToken();
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Same fields as the adult update but for memberId. isAdult is always false, so success leads
     * to proceedAfterSelection(flag).
     */
    private void updateProfileSimple(boolean flag) {
        try {
            UpdateProfileRequestModel updateProfileRequestModel = new UpdateProfileRequestModel();
            updateProfileRequestModel.setUserId(memberId);
            updateProfileRequestModel.setFirstName(firstName);
            updateProfileRequestModel.setMiddlename(middleName);
            updateProfileRequestModel.setLastName(lastName);
            updateProfileRequestModel.setDob(dateOfBirth);
            updateProfileRequestModel.setGender(gender);
            updateProfileRequestModel.setPincode(pinCode);
            updateProfileRequestModel.setMobileNumber(DriefCaseApplication.getMobileNumber());
            updateProfileRequestModel.setAddress(address);
            AppUtils.logMessage("FamilyMemberListActivity", "Update profile request: " + new Gson().toJson(updateProfileRequestModel));
            new AuthTokenManager(this, (token, responseCode, message) -> updateProfileNoNavigation(updateProfileRequestModel, flag, token, message, responseCode)).refreshToken();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    private void updateProfileNoNavigation(UpdateProfileRequestModel updateProfileRequestModel, boolean flag, String token, String message, int responseCode) {
        updateUserProfile(token, updateProfileRequestModel, flag, false);
    }

    /**
     * The last two booleans map by position: flag becomes updateUserProfile's flag and isAdult its
     * isAdult.
     */
    private void updateProfileWithNavigation(UpdateProfileRequestModel updateProfileRequestModel, boolean flag, boolean isAdult, String token, String message, int responseCode) {
        updateUserProfile(token, updateProfileRequestModel, flag, isAdult);
    }

    /**
     * Success is detected by finding the text "\"error\":null" in the re-serialized JSON and then
     * a msg equal to "Profile updated successfully", ignoring case. Any other msg does nothing,
     * and a missing msg shows the add-member failure toast. A non-success code or null body only
     * hides the loader.
     */
    private void updateUserProfile(String authKey, UpdateProfileRequestModel updateProfileRequestModel, boolean flag, boolean isAdult) {
        LoaderManager.getInstance().show();
        String requestKey = AppUtils.buildLogStreamName();
        if (!lastFiveDigitsOfAadhaar.isEmpty()) {
            requestKey = lastFiveDigitsOfAadhaar + "_" + DateUtils.formatNow("ddMM");
        } else if (!healthIdNumberForCorrelation.isEmpty()) {
            requestKey = healthIdNumberForCorrelation + "_" + DateUtils.formatNow("ddMM");
        }
        CmApiFactory.getClient("https://cm.records.example/").withHeader("").updateUserProfile(authKey, requestKey, updateProfileRequestModel).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String endTime = DateUtils.formatNow("HH:mm:ss");
                LoaderManager.getInstance().hide();
                AppUtils.logMessage("FamilyMemberListActivity", "updateUserProfile Resp Code: " + response.code());
                AppUtils.logMessage("FamilyMemberListActivity", "updateUserProfile Resp: " + response.body());
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONObject responseJson = new JSONObject(response.body());
                        if (responseJson.toString().contains("\"error\":null")) {
                            if (responseJson.has("msg")) {
                                if (responseJson.getString("msg").equalsIgnoreCase("Profile updated successfully")) {
                                    // The PIN is stored as the main user's unless it is null or
                                    // the text "null".
                                    if (updateProfileRequestModel.getPincode() != null && !updateProfileRequestModel.getPincode().equalsIgnoreCase("null")) {
                                        DriefCaseApplication.setMainUserPin(updateProfileRequestModel.getPincode());
                                    }
                                    // isAdult picks the next step: proceedAfterSelection with
                                    // flag, or assigning abhaAddress to memberId.
                                    if (!isAdult) {
                                        proceedAfterSelection(flag);
                                    } else {
                                        assignHealthIdAfterProfile(abhaAddress, memberId);
                                    }
                                }
                            } else {
                                ToastHelper.getInstance().showToast((Activity) context, getString(R.string.adding_member_failed));
                            }
                        } else {
                            // The name is cut between the first ':' and "is already": "Name:
                            // Member One is already added" gives "Member One". If it equals
                            // profileName the update counts as done and the flow proceeds;
                            // otherwise the server message is shown. A message without "is
                            // already" throws in substring, and the catch only logs it.
                            JSONObject errorJson = responseJson.getJSONObject("error");
                            if (errorJson.has("message")) {
                                String errorMessage = errorJson.getString("message");
                                String name = errorMessage.substring(errorMessage.indexOf(":") + 1, errorMessage.indexOf("is already")).trim();
                                if (!name.equalsIgnoreCase(profileName.trim())) {
                                    ToastHelper.getInstance().showToast((Activity) context, errorJson.getString("message"));
                                } else {
                                    proceedAfterSelection(flag);
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LoaderManager.getInstance().hide();
            }
        });
    }

    /**
     * Opened by response callbacks through showUpdateProfileDialogCallback. On confirm,
     * ABHA-number login lists the addresses with flag. Otherwise flag picks the adult or member
     * update, with updateProfile passed as its first argument. Cancel does nothing.
     */
    private void showUpdateProfileDialog(String message, boolean flag, boolean updateProfile) {
        PermissionDialog dialog = new PermissionDialog(context, new DialogCallback() {
            @Override
            public void onConfirm() {
                if (abhaNumberLogin) {
                    showAbhaAddressList(flag);
                } else {
                    if (flag) {
                        updateProfileForAdult(updateProfile, false);
                    } else {
                        updateProfileSimple(updateProfile);
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        }, getString(R.string.Update_Profile), message, getString(R.string.update), getString(R.string.cancel));
        dialog.show();
    }

    /**
     * Offline, nothing happens: no toast and no request. The number-created fields are set only
     * when healthIdNumber is non-empty, and their created value is the app's migrated flag.
     */
    private void assignHealthIdAfterProfile(String abhaNumber, String memberId) {
        if (NetworkUtils.isConnected()) {
            LoaderManager.getInstance().show();
            AddHealthIdRequest addHealthIdRequest = new AddHealthIdRequest();
            addHealthIdRequest.setRequestId("");
            addHealthIdRequest.setHealthId(abhaNumber);
            addHealthIdRequest.setHealthIdNumber(healthIdNumber);
            addHealthIdRequest.setUserId(memberId);
            addHealthIdRequest.setHealthIdCreated(false);
            addHealthIdRequest.setHealthIdCreatedVia("Android");
            if (healthIdNumber != null && !healthIdNumber.isEmpty()) {
                addHealthIdRequest.setHealthIDNumberCreatedVia("Android");
                addHealthIdRequest.setHealthIDNumberCreated(DriefCaseApplication.isMigrated());
            }
            AppUtils.logMessage("LinkAbhaImpl", "assignHealthIdToUser Req: " + new Gson().toJson(addHealthIdRequest));
            new AuthTokenManager(context, (token, responseCode, message) -> linkHealthIdToUser(addHealthIdRequest, token, message, responseCode)).refreshToken();
        }
    }

    /**
     * AssignHealthIdCallback gets the mobile number as sessionId, the start time as userId and the
     * request key as tag; it opens the navigation screen when it finishes.
     */
    private void linkHealthIdToUser(AddHealthIdRequest healthIdRequest, String token, String message, int responseCode) {
        String requestKey = AppUtils.buildLogStreamName();
        String mobileNo = mobileNumber;
        if (!lastFiveDigitsOfAadhaar.isEmpty()) {
            requestKey = lastFiveDigitsOfAadhaar + "_" + DateUtils.formatNow("ddMM");
        } else if (!healthIdNumberForCorrelation.isEmpty()) {
            requestKey = healthIdNumberForCorrelation + "_" + DateUtils.formatNow("ddMM");
        }
        String startTime = DateUtils.formatNow("HH:mm:ss");
        AbhaAddressApiFactory.getClient("").withBody(new Gson().toJson(healthIdRequest)).assignHealthId(token, requestKey, healthIdRequest).enqueue(new AssignHealthIdCallback(this, mobileNo, healthIdRequest, startTime, requestKey));
    }

    /**
     * Used when stored ABHA tokens cannot be used. The OTP dialog logs in with the address, and
     * the token it returns continues in createAbhaNumberFlow; cancelling does nothing.
     */
    private void openOtpVerification(String healthIdLogin) {
        otpVerifier = new OtpDialog(this, healthIdLogin, new AbhaLoadListener() {
            @Override
            public void onAuthTokenReceived(String token) {
                createAbhaNumberFlow(token);
            }

            @Override
            public void onOtpCancelled(String message) {

            }
        });
        otpVerifier.show();
    }

    /**
     * abhaAddress is stored first, because both branches read it. When dialog is true, the sheet
     * in the dialog field closes, memberId is stored as the client secret, first-run is cleared
     * and the ABHA token is fetched. Otherwise the address sheet closes and showDialog picks the
     * adult update, which assigns after success, or the member update, which proceeds with true.
     */
    @Override
    public void onAbhaLoginResult(String abhaAddress, boolean showDialog, boolean dialog) {
        this.abhaAddress = abhaAddress;
        if (dialog) {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
            DriefCaseApplication.setClientSecret(memberId);

            DriefCaseApplication.setFirstRun(false);
            fetchAbhaToken(this.abhaAddress);
        } else {
            if (addressBottomSheet != null) {
                addressBottomSheet.dismiss();
            }
            if (showDialog) {
                updateProfileForAdult(true, true);
            } else {
                updateProfileSimple(true);
            }
        }
    }

    /**
     * A null number becomes "" first. ABHA-number login or a known number links the number.
     * Otherwise a stored value starts the Aadhaar OTP, and with neither the Aadhaar creation
     * screen opens.
     */
    private void createAbhaNumberFlow(String accessToken) {
        if (healthIdNumber == null) {
            healthIdNumber = "";
        }
        if (abhaNumberLogin || !healthIdNumber.isEmpty()) {
            initLinkAbhaNumber(healthIdNumber, accessToken);
        } else {
            // The value held by getReportDownloadUrl is passed as the Aadhaar number; onDestroy
            // clears it.
            if (!DriefCaseApplication.getReportDownloadUrl().isEmpty()) {
                generateAadhaarOtp(DriefCaseApplication.getReportDownloadUrl(), accessToken);
            } else {
                DriefCaseApplication.setFirstRun(false);
                // Passes the ABHA access token and member id for KYC, records the selected name
                // and finishes this screen.
                Intent intent = new Intent((Context) context, CreateAbhaNumberUsingAadhaar.class);
                intent.putExtra("abhaAddress", abhaAddress);
                intent.putExtra("isKycVerification", true);
                intent.putExtra("x_token_kyc", accessToken);
                intent.putExtra("userIdKyc", memberId);
                DriefCaseApplication.setMemberFullName(selectedMemberName);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Auth mode is "MOBILE". This request key is always mobileNumber_ddMM, without the Aadhaar or
     * correlation prefix. The ABHA token travels in the body's XToken and again as a separate
     * argument, while the app token from AuthTokenManager goes in authToken.
     */
    private void initLinkAbhaNumber(String healthIdNumber, String token) {
        LoaderManager.getInstance().show();
        LinkAbhaNumberInitRequest linkAbhaNumberInitRequest = new LinkAbhaNumberInitRequest();
        linkAbhaNumberInitRequest.setABHANumber(healthIdNumber);
        linkAbhaNumberInitRequest.setAuthMode("MOBILE");
        AppUtils.logMessage("AbhaNumberListActivity", "LinkAbhaNumberInit Request: " + new Gson().toJson(linkAbhaNumberInitRequest));
        // the token is set after logging so it never reaches the log
        linkAbhaNumberInitRequest.setXToken(token);

        String requestKeyHash = mobileNumber + "_" + DateUtils.formatNow("ddMM");
        String startTime = DateUtils.formatNow("HH:mm:ss");
        String finalMobileNumber = mobileNumber;
        new AuthTokenManager(context, (authToken, responseCode, message) -> linkAbhaNumberSubmit(requestKeyHash, linkAbhaNumberInitRequest, token, finalMobileNumber, startTime, healthIdNumber, authToken, message, responseCode)).refreshToken();
    }

    private void linkAbhaNumberSubmit(String finalRequestKey, LinkAbhaNumberInitRequest linkAbhaNumberInitRequest, String token, String mobileNo, String startTime, String healthIdNumber, String authToken, String message, int responseCode) {
        CmApiFactory.getClient("").withHeader("").generateAbhaNumberLinkOtp(authToken, finalRequestKey, linkAbhaNumberInitRequest, token).enqueue(new LinkAbhaNumberInitCallback(this, mobileNo, linkAbhaNumberInitRequest, startTime, finalRequestKey, token, healthIdNumber));

    }

    /**
     * substring(7, 12) takes the last five digits of a 12-digit number: "123456789012" gives
     * "89012" and, on 7 March, key "89012_0703". The value needs at least 12 characters; a shorter
     * one throws after the loader is shown.
     */
    private void generateAadhaarOtp(String aadhaarNumber, String authToken) {
        RegisterAadhaarGenerateOtpRequest otpRequestModel = new RegisterAadhaarGenerateOtpRequest();
        otpRequestModel.setAadhaar(aadhaarNumber);
        LoaderManager.getInstance().show();
        String lastFiveDigits = aadhaarNumber.substring(7, 12);
        // Only this masked form is logged, never the full number.
        String maskedRequest = "{\"aadhaar\":\"xxxxxxx" + lastFiveDigits + "}";
        String requestKey = lastFiveDigits + "_" + DateUtils.formatNow("ddMM");
        String startTime = DateUtils.formatNow("HH:mm:ss");
        new AuthTokenManager(context, (token, responseCode, message) -> generateOtpForAbhaCreation(maskedRequest, requestKey, otpRequestModel, lastFiveDigits, startTime, aadhaarNumber, authToken, lastFiveDigits, token, message, responseCode)).refreshToken();
    }

    /**
     * lastFiveDigits arrives twice and both copies go to AadhaarOtpCallback. token from
     * AuthTokenManager authorizes this call, while authToken, the ABHA token, is handed to the
     * callback.
     */
    private void generateOtpForAbhaCreation(String maskedRequest, String requestKey, RegisterAadhaarGenerateOtpRequest otpRequestModel, String lastFiveDigitsForLog, String startTime, String aadhaarNumber, String authToken, String lastFiveDigits, String token, String message, int responseCode) {
        AppUtils.logMessage("CreateAbhaNumberUsingAadhaar", "generateOtpForCreateAbhaNumber request: " + maskedRequest);

        CmApiFactory.getClient("https://cm.records.example/").withHeader("").generateAadhaarRegistrationOtp(token, requestKey, otpRequestModel).enqueue(new AadhaarOtpCallback(this, lastFiveDigitsForLog, maskedRequest, startTime, requestKey, aadhaarNumber, authToken, lastFiveDigits));

    }

    /**
     * Null addresses become "" first, and with both empty the method goes straight home.
     * memberAbhaAddress wins over abhaAddress for the request and for the follow-up number update.
     */
    private void assignHealthIdToMember(String accessToken) {
        if (memberAbhaAddress == null) {
            memberAbhaAddress = "";
        }
        if (abhaAddress == null) {
            abhaAddress = "";
        }
        if (memberAbhaAddress.isEmpty() && abhaAddress.isEmpty()) {
            goToHomeScreen();
        } else {
            try {
                LoaderManager.getInstance().show();
                AddHealthIdRequest addHealthIdToUserModel = new AddHealthIdRequest();
                addHealthIdToUserModel.setRequestId("");
                addHealthIdToUserModel.setUserId(memberId);
                addHealthIdToUserModel.setHealthIdCreatedVia("Android");
                addHealthIdToUserModel.setHealthIdCreated(false);
                if (!memberAbhaAddress.isEmpty()) {
                    addHealthIdToUserModel.setHealthId(memberAbhaAddress);
                } else if (!abhaAddress.isEmpty()) {
                    addHealthIdToUserModel.setHealthId(abhaAddress);
                }
                addHealthIdToUserModel.setHealthIdNumber(healthIdNumber);
                if (healthIdNumber != null && !healthIdNumber.isEmpty()) {
                    addHealthIdToUserModel.setHealthIDNumberCreatedVia("Android");
                    addHealthIdToUserModel.setHealthIDNumberCreated(DriefCaseApplication.isMigrated());
                }
                AppUtils.logMessage("CreateAbhaActivity", "assignHealthIdToUser Req: " + new Gson().toJson(addHealthIdToUserModel));
                String logUrl = "ndhm/assign/healtId/toUser";
                String mobileNo = mobileNumber;
                String requestKey = AppUtils.buildLogStreamName();
                if (!lastFiveDigitsOfAadhaar.isEmpty()) {
                    requestKey = lastFiveDigitsOfAadhaar + "_" + DateUtils.formatNow("ddMM");
                } else if (!healthIdNumberForCorrelation.isEmpty()) {
                    requestKey = healthIdNumberForCorrelation + "_" + DateUtils.formatNow("ddMM");
                }
                String finalRequestKey = requestKey;
                Call<String> assignCall = AbhaAddressApiFactory.getClient("").withBody(new Gson().toJson(addHealthIdToUserModel)).assignHealthId(accessToken, finalRequestKey, addHealthIdToUserModel);
                String startTime = DateUtils.formatNow("HH:mm:ss");
                // Any response, whatever its code, logs the call, updates the ABHA number for the
                // same address, requests a long-term token and then goes home. A failure only logs
                // timeouts and goes home.
                assignCall.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String endTime = DateUtils.formatNow("HH:mm:ss");
                        try {
                            String requestLog = AppConstants.buildLogLine("Success", mobileNo, logUrl, new Gson().toJson(addHealthIdToUserModel), startTime, String.valueOf(response.code()), response.body(), endTime);
                            AppUtils.logIfEnabled(requestLog, finalRequestKey);
                            LoaderManager.getInstance().hide();
                            AppUtils.logMessage("CreateAbhaActivity", "assignHealthIdToUser Resp: " + response.body());
                            UpdateHealthIdNumberRequest updateHealthIdNumberRequest = new UpdateHealthIdNumberRequest();
                            if (!memberAbhaAddress.isEmpty()) {
                                updateHealthIdNumberRequest.setABHAAddress(memberAbhaAddress);
                            } else if (!abhaAddress.isEmpty()) {
                                updateHealthIdNumberRequest.setABHAAddress(abhaAddress);
                            }
                            updateHealthIdNumberCall(updateHealthIdNumberRequest);
                            // isUpdateFamilyOnly is false here, so the long-term-token call does
                            // not assign the address again. The OTP token is used as its locker
                            // token.
                            new AuthTokenManager(context, (token, responseCode, message) -> generateLongTermToken(!memberAbhaAddress.isEmpty() ? memberAbhaAddress : abhaAddress, otpToken, token, memberId, false)).refreshToken();
                        } catch (Exception ex) {
                            AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                        }
                        // Runs right after the two follow-up calls are queued, without waiting for
                        // them, and also after a caught exception.
                        goToHomeScreen();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (t instanceof SocketTimeoutException) {
                            String requestLog = AppConstants.buildLogLine("Timeout", mobileNo, logUrl, new Gson().toJson(addHealthIdToUserModel), startTime, "", "", "");
                            AppUtils.logIfEnabled(requestLog, finalRequestKey);
                        }
                        LoaderManager.getInstance().hide();
                        goToHomeScreen();
                    }
                });

            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                goToHomeScreen();
            }
        }
        // Runs after the first block whatever its outcome. When abhaAddress is non-empty it is
        // assigned to memberId with the same token, and the response is not read.
        try {
            if (!abhaAddress.isEmpty()) {
                LoaderManager.getInstance().show();
                AddHealthIdRequest addHealthIdToUserModel = new AddHealthIdRequest();
                addHealthIdToUserModel.setRequestId("");
                addHealthIdToUserModel.setUserId(memberId);
                addHealthIdToUserModel.setHealthIdCreatedVia("Android");
                addHealthIdToUserModel.setHealthIdCreated(false);
                addHealthIdToUserModel.setHealthId(abhaAddress);
                addHealthIdToUserModel.setHealthIdNumber(healthIdNumber);
                if (healthIdNumber != null && !healthIdNumber.isEmpty()) {
                    addHealthIdToUserModel.setHealthIDNumberCreatedVia("Android");
                    addHealthIdToUserModel.setHealthIDNumberCreated(DriefCaseApplication.isMigrated());
                }
                AppUtils.logMessage("CreateAbhaActivity", "assignHealthIdToUser Req: " + new Gson().toJson(addHealthIdToUserModel));
                String requestKey = AppUtils.buildLogStreamName();
                if (!lastFiveDigitsOfAadhaar.isEmpty()) {
                    requestKey = lastFiveDigitsOfAadhaar + "_" + DateUtils.formatNow("ddMM");
                } else if (!healthIdNumberForCorrelation.isEmpty()) {
                    requestKey = healthIdNumberForCorrelation + "_" + DateUtils.formatNow("ddMM");
                }

                AbhaAddressApiFactory.getClient("").withBody(new Gson().toJson(addHealthIdToUserModel)).assignHealthId(accessToken, requestKey, addHealthIdToUserModel).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String endTime = DateUtils.formatNow("HH:mm:ss");

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());

        }

    }

    /**
     * Shows the loader and fetches an app token before the update call.
     */
    private void updateHealthIdNumberCall(UpdateHealthIdNumberRequest updateHealthIdNumberRequest) {
        LoaderManager.getInstance().show();
        AppUtils.logMessage("VerifyOtpImpl", "updateHealthIdNumber Req: " + new Gson().toJson(updateHealthIdNumberRequest));
        new AuthTokenManager(context, (token, responseCode, message) -> updateHealthIdNumber(updateHealthIdNumberRequest, token, message, responseCode)).refreshToken();

    }

    /**
     * The key starts as mobileNumber_ddMM and is then replaced by the Aadhaar or correlation
     * prefix when one exists. UpdateHealthIdNumberCallback gets the mobile number as sessionId and
     * the start time as userId.
     */
    private void updateHealthIdNumber(UpdateHealthIdNumberRequest updateHealthIdNumberRequest, String token, String message, int responseCode) {
        String mobileNo = mobileNumber;
        String requestKey = mobileNumber + "_" + DateUtils.formatNow("ddMM");
        String startTime = DateUtils.formatNow("HH:mm:ss");
        if (!lastFiveDigitsOfAadhaar.isEmpty()) {
            requestKey = lastFiveDigitsOfAadhaar + "_" + DateUtils.formatNow("ddMM");
        } else if (!healthIdNumberForCorrelation.isEmpty()) {
            requestKey = healthIdNumberForCorrelation + "_" + DateUtils.formatNow("ddMM");
        }
        CmApiFactory.getClient("https://cm.records.example/").withHeader("").updateHealthIdNumber(token, requestKey, updateHealthIdNumberRequest).enqueue(new UpdateHealthIdNumberCallback(this, mobileNo, updateHealthIdNumberRequest, startTime, requestKey));

    }

    /**
     * Stricter than proceedAfterSelection: tracking needs a non-empty last name too. It marks
     * documents disabled and the session as logged in, stops the countdown, clears the item list
     * and opens navigation. This activity is not finished.
     */
    private void goToHomeScreen() {
        if (memberId != null && firstName != null && lastName != null && !memberId.isEmpty() && !firstName.isEmpty() && !lastName.isEmpty()) {
            DriefCaseApplication.setTrackingId(memberId);
            DriefCaseApplication.setMemberFullName((firstName + " " + middleName + " " + lastName).replaceAll("\\s+", " ").trim());
        }
        try {
            DriefCaseApplication.setDocumentDisabled(true);
            DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, true).apply();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());

        }

        try {
            if (timerThread != null) {
                timerThread.interrupt();
            }
            countdownSeconds = 0;
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        DriefCaseApplication.setItemList(null);
        startActivity(new Intent(context, AppNavigationActivity.class).putExtra("DontShowReview", true));
    }

    /**
     * Called by the adapter on a row tap. The row's birth date is used only for a non-minor,
     * existing member when no date came from the extras, so an extra's date takes precedence. An
     * empty id means the new-member entry: relationships are loaded and the picker is shown;
     * otherwise it is hidden.
     */
    @Override
    public void onMemberSelected(MemberSelectionInfo memberSelectionInfo) {
        memberId = memberSelectionInfo.getMemberId();
        if (!userMinor && !memberId.isEmpty() && dateOfBirth.isEmpty()) {
            dateOfBirth = memberSelectionInfo.getDateOfBirth();
        }
        profileName = memberSelectionInfo.getProfileName();
        if (memberId.isEmpty()) {
            loadRelationshipsFromCache();
            relationshipContainer.setVisibility(View.VISIBLE);
            selectRelationshipText.setVisibility(View.VISIBLE);
        } else {
            relationshipContainer.setVisibility(View.GONE);
            selectRelationshipText.setVisibility(View.GONE);
        }
    }

    /**
     * The cached list is used when it is non-null and non-empty; otherwise, or on any exception,
     * the list is fetched from the server.
     */
    private void loadRelationshipsFromCache() {
        try {
            if (DriefCaseApplication.getRelationshipList() == null) {
                fetchRelationships();
            } else if (DriefCaseApplication.getRelationshipList().length() > 0) {
                parseRelationshipResponse(DriefCaseApplication.getRelationshipList().toString());
            } else {
                fetchRelationships();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Item 0 is a prompt entry with only the text set. Each server relationship follows, so three
     * relationships give four items. The spinner is filled only when Result has entries, and a
     * parse error falls back to fetching from the server.
     */
    private void parseRelationshipResponse(String json) {
        try {
            GetAllRelationshipResponseModel relationshipResponse = new Gson().fromJson(json, GetAllRelationshipResponseModel.class);
            GetAllRelationshipResponseModel.CheckAccessResponseModelWrapper resultWrapper = relationshipResponse.Result;
            if (resultWrapper != null && !resultWrapper.RelationshipList.isEmpty()) {
                relationshipList = new ArrayList();
                Model_Relationship relationship = new Model_Relationship();
                relationship.setRelation(getString(R.string.select_relationship));
                relationshipList.add(relationship);
                for (int j = 0; j < relationshipResponse.Result.RelationshipList.size(); j++) {
                    Model_Relationship relationshipItem = new Model_Relationship();
                    relationshipItem.setRelationshipId(relationshipResponse.Result.RelationshipList.get(j).RelationshipId);
                    relationshipItem.setRelation(relationshipResponse.Result.RelationshipList.get(j).Relation);
                    relationshipList.add(relationshipItem);
                }
                populateRelationshipSpinner();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            fetchRelationships();
        }
    }

    /**
     * "Account owner" entries are removed before the names are copied, keeping relationNames in
     * step with relationshipList so a spinner position maps straight to a relationship id.
     */
    private void populateRelationshipSpinner() {

        for (int j = 0; j < relationshipList.size(); j++) {
            if (((Model_Relationship) relationshipList.get(j)).getRelation().equals("Account owner")) {
                relationshipList.remove(j);
            }
        }

        relationNames = new String[relationshipList.size()];

        for (int j = 0; j < relationshipList.size(); j++) {
            relationNames[j] = ((Model_Relationship) relationshipList.get(j)).getRelation();
        }

        // Both the closed spinner and its dropdown rows use the app's medium typeface in black at
        // 12sp.
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, relationNames) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView textView = (TextView) view;
                textView.setTypeface(DriefCaseApplication.getMediumTypeface());
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(12);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view;
                textView.setTypeface(DriefCaseApplication.getMediumTypeface());
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(12);
                return view;
            }
        };
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        relationshipSpinner.setAdapter(spinnerArrayAdapter);

        // The position indexes relationshipList. A null list or any exception falls back to the
        // app's default relationship id.
        relationshipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    if (relationshipList != null) {
                        relationshipId = ((Model_Relationship) relationshipList.get(position)).getRelationshipId();
                    } else {
                        relationshipId = DriefCaseApplication.getDefaultRelationshipId();
                    }

                } catch (Exception ex) {
                    relationshipId = DriefCaseApplication.getDefaultRelationshipId();
                    AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());

                }
                AppUtils.logMessage("Relation ship id is", " " + relationshipId);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Selects the prompt entry, whose relationship id is never set by
        // parseRelationshipResponse.
        relationshipSpinner.setSelection(0);
    }

    /**
     * The request key follows the mobile-then-prefix rule. Offline, a network toast shows and no
     * request is made. requestRelationshipList sends the call once a token arrives.
     */
    private void fetchRelationships() {
        GetAllRelationshipRequestModel requestModel = new GetAllRelationshipRequestModel();
        String requestKey = mobileNumber + "_" + DateUtils.formatNow("ddMM");
        String startTime = DateUtils.formatNow("HH:mm:ss");
        if (!lastFiveDigitsOfAadhaar.isEmpty()) {
            requestKey = lastFiveDigitsOfAadhaar + "_" + DateUtils.formatNow("ddMM");
        } else if (!healthIdNumberForCorrelation.isEmpty()) {
            requestKey = healthIdNumberForCorrelation + "_" + DateUtils.formatNow("ddMM");
        }
        if (NetworkUtils.isConnected()) {
            LoaderManager.getInstance().show();
            String finalRequestKey = requestKey;
            new AuthTokenManager(this, (token, responseCode, message) -> requestRelationshipList(finalRequestKey, requestModel, token, message, responseCode)).refreshToken();

        } else {
            ToastHelper.getInstance().showToast(this, getString(R.string.alert_network_error));
        }
    }

    /**
     * Fetches the server-stored tokens for an ABHA address. Any failure along the way opens OTP
     * verification instead. requestKey is a random UUID used only as the log identifier, while
     * finalRequestKey names the log stream.
     */
    public void fetchAbhaToken(String abhaAddress) {
        GetAbhaTokenRequest getAbhaTokenRequest = new GetAbhaTokenRequest();
        getAbhaTokenRequest.setABHAAddress(abhaAddress);
        String requestKey = UUID.randomUUID().toString();
        String finalRequestKey = AppUtils.buildLogStreamName();
        String startTime = DateUtils.formatNow("HH:mm:ss");
        String logUrl = "lambda/AbhaToken/Get";
        LoaderManager.getInstance().show();
        try {
            AbhaTokenApi.getClient("").withAuth("").getAbhaToken(getAbhaTokenRequest).enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Only a timeout is logged. Every failure ends in OTP verification.
                    if (t instanceof SocketTimeoutException) {
                        String timeoutLog = AppConstants.buildLogLine("Timeout", requestKey, logUrl, new Gson().toJson(getAbhaTokenRequest), startTime, "", "", "");
                        AppUtils.logIfEnabled(timeoutLog, finalRequestKey);
                    }
                    openOtpVerification(abhaAddress);

                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    LoaderManager.getInstance().hide();
                    String endTime = DateUtils.formatNow("HH:mm:ss");
                    // the response body carries the ABHA tokens, so it is left out of the log line
                    String successLog = AppConstants.buildLogLine("Success", requestKey, logUrl, new Gson().toJson(getAbhaTokenRequest), startTime, String.valueOf(response.code()), "", endTime);
                    AppUtils.logIfEnabled(successLog, finalRequestKey);
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                JSONObject json = new JSONObject(response.body());
                                // java.util.Base64 exists only from API 26, so the JWT is decoded
                                // only on O and later. Older devices go straight to the refresh
                                // token when one is present.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (json.has("ABHAToken")) {
                                        String token = json.getString("ABHAToken");
                                        // The payload is the second dot-separated part of the JWT.
                                        // Decoded from base64url, it is JSON carrying "system" and
                                        // "exp".
                                        String payload = token.split("\\.")[1];
                                        String decodedBody = decodeBase64(payload);
                                        JSONObject jsonObject = new JSONObject(decodedBody);
                                        String system = jsonObject.getString("system");
                                        // Only tokens whose system is "ABHA-A", in any case, are
                                        // used; any other system goes to OTP.
                                        if (isAbhaSystemA(system)) {
                                            long longExp = jsonObject.getLong("exp");
                                            long currentTimeInSeconds = System.currentTimeMillis() / 1000L;
                                            // exp is in seconds since the epoch and is compared
                                            // with now in seconds. A token that expired even one
                                            // second ago goes to the refresh call.
                                            if (currentTimeInSeconds > longExp) {
                                                refreshAbhaTokenFromRefresh(json, abhaAddress);
                                            } else {
                                                // The still-valid token is stored under its ABHA
                                                // address in the shared pending-request table,
                                                // stamped with the time it was stored, before the
                                                // ABHA number flow continues with it. Screens reuse
                                                // it while the stamp is at most 28 whole minutes
                                                // old, so a token with less than 29 minutes left is
                                                // stamped 29 minutes before its exp instead.
                                                String accessTokenDtm = DateUtils.formatDate(new Date(Math.min(System.currentTimeMillis(), (longExp - 29 * 60) * 1000)), "dd-MM-yyyy HH:mm");
                                                // With exp 20 minutes away, exp minus 29 minutes is
                                                // 9 minutes ago and is earlier than now, so the
                                                // stamp is 9 minutes old. With 2 hours left, now is
                                                // the earlier value and becomes the stamp.
                                                Hashtable refreshTokenHashTable = DriefCaseApplication.getPendingRequestMap();
                                                CheckUserLoginStatusResponse loginTokenResponse = new CheckUserLoginStatusResponse();
                                                loginTokenResponse.setAccessTokenDtm(accessTokenDtm);
                                                loginTokenResponse.setAccessToken(token);
                                                // The shared table is keyed by ABHA address, so this
                                                // replaces any earlier entry for the same address.
                                                refreshTokenHashTable.put(abhaAddress, loginTokenResponse);
                                                createAbhaNumberFlow(token);
                                            }
                                        } else {
                                            openOtpVerification(abhaAddress);
                                        }
                                    } else {
                                        openOtpVerification(abhaAddress);
                                    }
                                } else {
                                    // Below O, a present refresh token is used; without one, OTP
                                    // verification opens.
                                    if (json.has("ABHARefreshToken")) {
                                        refreshAbhaTokenFromRefresh(json, abhaAddress);
                                    } else {
                                        openOtpVerification(abhaAddress);

                                    }
                                }
                            } catch (Exception e) {
                                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                                openOtpVerification(abhaAddress);

                            }
                        } else {
                            openOtpVerification(abhaAddress);

                        }

                    } else {
                        openOtpVerification(abhaAddress);
                    }
                }
            });
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());

        }

    }

    /**
     * A missing "ABHARefreshToken" throws, and the catch opens OTP verification.
     * RegenerateTokenCallback gets the UUID as userId, the start time as deviceId, the mobile key
     * as logTag and the address as memberKey.
     */
    private void refreshAbhaTokenFromRefresh(JSONObject json, String abhaAddress) {
        try {
            String refreshToken = json.getString("ABHARefreshToken");
            RegenerateAbhaTokenRequest regenerateAbhaTokenRequest = new RegenerateAbhaTokenRequest();
            regenerateAbhaTokenRequest.setRefreshToken(refreshToken);
            LoaderManager.getInstance().show();
            String requestKey = UUID.randomUUID().toString();
            String mobileKey = mobileNumber + "_" + DateUtils.formatNow("ddMM");
            String startTime = DateUtils.formatNow("HH:mm:ss");
            new AuthTokenManager(context, (token, responseCode, message) -> regenerateAbhaToken(mobileKey, regenerateAbhaTokenRequest, requestKey, startTime, abhaAddress, token, message, responseCode)).refreshToken();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            openOtpVerification(abhaAddress);
        }
    }

    /**
     * This call's key is mobileNumber_ddMM and does not use the Aadhaar or correlation prefix.
     */
    private void regenerateAbhaToken(String mobileKey, RegenerateAbhaTokenRequest regenerateAbhaTokenRequest, String requestKey, String startTime, String abhaAddress, String token, String message, int responseCode) {
        CmApiFactory.getClient("").withHeader("").regenerateAbhaToken(token, mobileKey, regenerateAbhaTokenRequest).enqueue(new RegenerateTokenCallback(this, requestKey, regenerateAbhaTokenRequest, startTime, mobileKey, abhaAddress));
    }

    /**
     * The URL-safe decoder accepts the unpadded segments JWTs use. The bytes become a String in
     * the platform default charset, which is UTF-8 on Android.
     */
    private String decodeBase64(String str) {
        return new String(Base64.getUrlDecoder().decode(str));
    }

    /**
     * Compares with "ABHA-A", ignoring case. A null system throws, and the catch returns false.
     */
    private boolean isAbhaSystemA(String system) {
        try {
            if (system.equalsIgnoreCase("ABHA-A")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
        }
        return false;
    }

    /**
     * RelationshipListCallback receives the response.
     */
    private void requestRelationshipList(String requestKey, GetAllRelationshipRequestModel requestModel, String token, String message, int responseCode) {

        ApiClient.getClient("").withAuth("").getAllRelationship(token, requestKey, requestModel).enqueue(new RelationshipListCallback(this));

    }

    /**
     * phrId is the ABHA address, token the OTP token later used as the locker token, and
     * accessToken the app token for this call. Offline, a toast shows. Success sets up the locker
     * with a new app token. On any response or failure, isUpdateFamilyOnly with a non-empty
     * address then assigns it to memberId.
     */
    public void generateLongTermToken(String phrId, String token, String accessToken, String memberId, boolean isUpdateFamilyOnly) {
        if (NetworkUtils.isConnected()) {
            LoaderManager.getInstance().show();
            GenerateTokenRequest generateTokenRequest = new GenerateTokenRequest();
            // A null id stays null. "abc" becomes "abc@abdm", and "abc@abdm" is left unchanged.
            if (phrId != null && !phrId.endsWith("@abdm")) {
                phrId += "@abdm";
            }
            generateTokenRequest.setPHRID(phrId);
            AppUtils.logMessage("FamilyMemberListActivity", "generateLongTermToken Req: " + new Gson().toJson(generateTokenRequest));
            String requestKey = AppUtils.buildLogStreamName();
            if (!lastFiveDigitsOfAadhaar.isEmpty()) {
                requestKey = lastFiveDigitsOfAadhaar + "_" + DateUtils.formatNow("ddMM");
            } else if (!healthIdNumberForCorrelation.isEmpty()) {
                requestKey = healthIdNumberForCorrelation + "_" + DateUtils.formatNow("ddMM");
            }
            String finalPhrId = phrId;
            AbhaAddressApiFactory.getClient("").withBody(new Gson().toJson(generateTokenRequest)).generateLongTermToken(accessToken, requestKey, phrId, generateTokenRequest).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String endTime = DateUtils.formatNow("HH:mm:ss");
                    try {
                        LoaderManager.getInstance().hide();

                        AppUtils.logMessage("FamilyMemberListActivity", "generateLongTermToken Resp: " + response.body());
                        if (response.isSuccessful()) {
                            // The parsed response is only logged; nothing in it steers the flow.
                            GenerateTokenResponse generateTokenResponse = new Gson().fromJson(response.body(), GenerateTokenResponse.class);
                            AppUtils.logMessage("FamilyMemberListActivity", "generateLongTermToken Resp==> " + new Gson().toJson(generateTokenResponse));
                            new AuthTokenManager(context, (callbackToken, responseCode, message) -> setupLockerAfterToken(finalPhrId, token, memberId, callbackToken, message, responseCode)).refreshToken();
                        }

                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());

                    } finally {
                        // The finally runs after any response, including a non-success code or a
                        // parse exception, so the assignment still happens with the suffixed
                        // address.
                        if (isUpdateFamilyOnly) {
                            if (finalPhrId != null && !finalPhrId.isEmpty()) {
                                assignHealthIdAfterProfile(finalPhrId, memberId);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.getInstance().hide();
                    if (isUpdateFamilyOnly) {
                        if (finalPhrId != null && !finalPhrId.isEmpty()) {
                            assignHealthIdAfterProfile(finalPhrId, memberId);
                        }
                    }
                }
            });

        } else {
            ToastHelper.getInstance().showToast((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Reorders the arguments: the new app token goes first, and the OTP token becomes the locker
     * token.
     */
    private void setupLockerAfterToken(String finalPhrId, String token, String memberId, String callbackToken, String message, int responseCode) {
        setupLocker(callbackToken, finalPhrId, token, memberId);

    }


    /**
     * Sends the locker setup request with the app token, request key, locker token, user id and
     * ABHA address. The outcome, including an error in the response, is only logged: there is no
     * toast or navigation. Offline, a network toast shows.
     */
    private void setupLocker(String accessToken, String abhaAddress, String lockerToken, String userId) {

        if (NetworkUtils.isConnected()) {
            LoaderManager.getInstance().show();

            String apiUrl = "https://cm.records.example/locker/setup/request";
            AppUtils.logMessage("FamilyMemberListActivity", "setupLocker Req: " + "apiUrl: " + apiUrl);
            AppUtils.logMessage("FamilyMemberListActivity", "setupLocker Req: " + "UserID: " + userId + " | healthID: " + abhaAddress);
            String requestKey = mobileNumber + "_" + DateUtils.formatNow("ddMM");
            String startTime = DateUtils.formatNow("HH:mm:ss");
            if (!lastFiveDigitsOfAadhaar.isEmpty()) {
                requestKey = lastFiveDigitsOfAadhaar + "_" + DateUtils.formatNow("ddMM");
            } else if (!healthIdNumberForCorrelation.isEmpty()) {
                requestKey = healthIdNumberForCorrelation + "_" + DateUtils.formatNow("ddMM");
            }
            CmApiFactory.getClient("").withHeader("").fetchByUrlWithTokens(apiUrl, accessToken, requestKey, lockerToken, userId, abhaAddress).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String endTime = DateUtils.formatNow("HH:mm:ss");

                    try {
                        LoaderManager.getInstance().hide();

                        AppUtils.logMessage("FamilyMemberListActivity", "setupLocker Reps: " + "response.body(): " + response.body());
                        AppUtils.logMessage("FamilyMemberListActivity", "setupLocker Reps: " + "response.code(): " + response.code());
                        if (response.isSuccessful()) {
                            LockerApproveReponse lockerApproveReponse = new Gson().fromJson(response.body(), LockerApproveReponse.class);
                            AppUtils.logMessage("FamilyMemberListActivity", "setupLocker Reps: " + new Gson().toJson(lockerApproveReponse));

                            if (lockerApproveReponse.getError() != null) {
                                try {
                                    LoaderManager.getInstance().hide();
                                } catch (Exception ex) {
                                    AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                                }
                                AppUtils.logMessage("FamilyMemberListActivity", "setupLocker Reps : " + "Error: " + lockerApproveReponse.getError().getMessage());
                            } else {

                                AppUtils.logMessage("FamilyMemberListActivity", "setupLocker Reps : " + "Locker setup successfully");

                            }
                        }
                    } catch (Exception ex) {
                        AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.getInstance().hide();
                }
            });

        } else {
            ToastHelper.getInstance().showToast((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Callback for the add-member-details call.
     */
    static class AddMemberCallback implements Callback {

        /**
         * As built in addFamilyMemberRequest, userId holds the mobile number, deviceId the call's
         * start time and logTag the request key. All three only feed the log lines.
         */
        final FamilyMemberListActivity activity;
        final String userId;
        final String logTag;
        final String deviceId;

        final AddMemberDetailsRequestModel requestModel;

        AddMemberCallback(FamilyMemberListActivity activity,
                          String userId,
                          AddMemberDetailsRequestModel requestModel,
                          String deviceId,
                          String logTag) {
            this.activity = activity;
            this.userId = userId;
            this.requestModel = requestModel;
            this.deviceId = deviceId;
            this.logTag = logTag;
        }

        /**
         * The error code and message from the token callback are ignored; only the refreshed token is passed
         * on.
         */
        private void onLinkedMemberChosen(final String newToken, int errorCode, String errorMessage) {
            // isUpdateFamilyOnly is true, so once the long-term-token call finishes the address is
            // assigned to the new member.
            this.activity.generateLongTermToken(FamilyMemberListActivity.getAbhaAddressWithNumber(this.activity), FamilyMemberListActivity.getOtpToken(this.activity), newToken, FamilyMemberListActivity.getMemberId(this.activity), true);
        }

        @Override
        public void onFailure(Call call, Throwable throwable) {
            LoaderManager.getInstance().hide();

            if (throwable instanceof SocketTimeoutException) {
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", this.userId, "portalapp/add_member_details", new Gson().toJson(this.requestModel), this.deviceId, "", "", ""), this.logTag);
            }
        }

        /**
         * Every response is logged, but only a successful one with a body is parsed. IsError false
         * with a Result saves the new member id and picks the next step; a missing Result shows
         * the failure toast. IsError true shows the server Message when present. A body without
         * IsError does nothing.
         */
        @Override
        public void onResponse(Call call, Response response) {
            LoaderManager.getInstance().hide();

            String timestamp = DateUtils.formatNow("HH:mm:ss");

            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.userId, "portalapp/add_member_details", new Gson().toJson(this.requestModel), this.deviceId, String.valueOf(response.code()), (String) response.body(), timestamp), this.logTag);

            if (response.isSuccessful()) {
                AppUtils.logMessage("FamilyMemberListActivity", "Add member response: " + ((String) response.body()));

                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response.body());

                        if (jsonObject.has("IsError")) {
                            if (!jsonObject.getBoolean("IsError")) {
                                AddMemberDetailsResponseModel responseModel = new Gson().fromJson(((String) response.body()), AddMemberDetailsResponseModel.class);

                                AddMemberDetailsResponseModel.CheckAccessResponseModelWrapper result = responseModel.Result;

                                if (result != null) {
                                    // memberId is set before the tracking id and the next step, so
                                    // they all target the new member.
                                    FamilyMemberListActivity.setMemberId(this.activity, result.getDetailID());

                                    DriefCaseApplication.setSignupInProgress(true);

                                    AppUtils.deleteFile(FamilyMemberListActivity.getContext(this.activity), AppConstants.liveMemberListFile);

                                    DriefCaseApplication.setTrackingId(FamilyMemberListActivity.getMemberId(this.activity));
                                    // The middle name comes from the request, already
                                    // whitespace-collapsed, while the first and last names are
                                    // read from the activity fields.
                                    DriefCaseApplication.setMemberFullName((FamilyMemberListActivity.getFirstName(this.activity) + " " + this.requestModel.Middlename + " " + FamilyMemberListActivity.getLastName(this.activity)).replaceAll("\\s+", " ").trim());

                                    // Next step: PHR-list ABHA with an OTP token gets a long-term
                                    // token; PHR-list without one gets auth confirm; a minor
                                    // without an ABHA address gets the create screen; anyone else
                                    // goes to proceedAfterSelection(false).
                                    if (FamilyMemberListActivity.isAbhaSelectedFromObjPhr(this.activity)) {
                                        if (!FamilyMemberListActivity.getOtpToken(this.activity).isEmpty()) {
                                            AuthTokenManager authTokenManager = new AuthTokenManager(FamilyMemberListActivity.getContext(this.activity), (systemToken, errorCode, errorMessage) -> onLinkedMemberChosen(systemToken, errorCode, errorMessage));
                                            authTokenManager.refreshToken();
                                        } else {
                                            FamilyMemberListActivity.requestAbhaAuthCallback(this.activity, FamilyMemberListActivity.getAbhaAddressWithNumber(this.activity), false);
                                        }
                                    } else if (FamilyMemberListActivity.isUserMinor(this.activity) && !FamilyMemberListActivity.isMemberHasAbhaAddress(this.activity)) {
                                        FamilyMemberListActivity.openCreateAbhaCallback(this.activity);
                                    } else {
                                        FamilyMemberListActivity.proceedAfterSelectionCallback(this.activity, false);
                                    }
                                } else {
                                    ToastHelper.getInstance().show(this.activity, this.activity.getString(R.string.adding_member_failed));
                                }
                            } else if (jsonObject.has("Message")) {
                                ToastHelper.getInstance().show(this.activity, jsonObject.getString("Message"));
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * As built in linkHealthIdToUser, sessionId holds the mobile number, userId the start time and
     * tag the request key. Both outcomes normally end in AppNavigationActivity with the session
     * flag stored. The exception is a non-success code or null body, which only hides the loader
     * and leaves the user on this screen.
     */
    static class AssignHealthIdCallback implements Callback {
        final FamilyMemberListActivity owner;
        final String sessionId;
        final AddHealthIdRequest request;
        final String userId;
        final String tag;

        AssignHealthIdCallback(FamilyMemberListActivity owner, String sessionId,
                                  AddHealthIdRequest request, String userId, String tag) {
            this.owner = owner;
            this.sessionId = sessionId;
            this.request = request;
            this.userId = userId;
            this.tag = tag;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            if (t instanceof java.net.SocketTimeoutException) {
                String line = AppConstants.buildLogLine("Timeout", sessionId,
                        "ndhm/assign/healtId/toUser",
                        new Gson().toJson(request), userId, "", "", "");
                AppUtils.logIfEnabled(line, tag);
            }
            LoaderManager.getInstance().hide();
            ToastHelper.getInstance().show((Activity) FamilyMemberListActivity.getContext(owner),
                    FamilyMemberListActivity.getContext(owner).getString(R.string.reading_time_out_error));
            try {
                DriefCaseApplication.setDocumentDisabled(true);
                DriefCaseApplication.getSecurePrefs().edit()
                        .putBoolean(AppConstants.loginSessionKey, true).apply();
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
            DriefCaseApplication.setItemList(null);
            owner.startActivity(new Intent(FamilyMemberListActivity.getContext(owner), AppNavigationActivity.class)
                    .putExtra("DontShowReview", true));
        }

        @Override
        public void onResponse(Call call, Response response) {
            String timeStamp = DateUtils.formatNow("HH:mm:ss");
            String line = AppConstants.buildLogLine("Success", sessionId,
                    "ndhm/assign/healtId/toUser",
                    new Gson().toJson(request), userId, String.valueOf(response.code()),
                    (String) response.body(), timeStamp);
            AppUtils.logIfEnabled(line, tag);

            LoaderManager.getInstance().hide();
            AppUtils.logMessage("LinkAbhaImpl", "assignHealthIdToUser Resp Code: " + response.code());
            AppUtils.logMessage("LinkAbhaImpl", "assignHealthIdToUser Resp: " + (String) response.body());

            // The message is shown for IsError unless it contains "already linked". The finally
            // navigates even when parsing throws.
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response.body());
                        if (jsonObject.getBoolean("IsError")) {
                            if (jsonObject.has("Message") && !jsonObject.getString("Message").contains("already linked")) {
                                ToastHelper.getInstance().show((Activity) FamilyMemberListActivity.getContext(owner), jsonObject.getString("Message"));
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                    } finally {
                        try {
                            DriefCaseApplication.setDocumentDisabled(true);
                            DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, true).apply();
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        }
                        DriefCaseApplication.setItemList(null);
                        owner.startActivity(new Intent(FamilyMemberListActivity.getContext(owner), AppNavigationActivity.class).putExtra("DontShowReview", true));
                    }
                }
            }
        }
    }

    /**
     * Callback for regenerating the ABHA access token. Any failure falls
     * back to OTP verification for the member.
     */
    static class RegenerateTokenCallback implements Callback {

        final FamilyMemberListActivity activity;
        /**
         * As built in refreshAbhaTokenFromRefresh, userId is a random UUID, deviceId the start
         * time and logTag the mobile key. memberKey is the ABHA address, which keys the token
         * table and is the login id for the OTP fallback.
         */
        final String userId;
        final String logTag;
        final RegenerateAbhaTokenRequest request;

        final String deviceId;

        final String memberKey;

        RegenerateTokenCallback(FamilyMemberListActivity activity,
                                String userId,
                                RegenerateAbhaTokenRequest request,
                                String deviceId,
                                String logTag,
                                String memberKey) {
            this.activity = activity;
            this.userId = userId;
            this.logTag = logTag;
            this.request = request;
            this.deviceId = deviceId;
            this.memberKey = memberKey;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", this.userId, "cm/v3/phr/profile/regenerateToken", new Gson().toJson(this.request), this.deviceId, "", "", ""), this.logTag);
            }
            LoaderManager.getInstance().hide();
            FamilyMemberListActivity.openOtpVerificationForAddress(this.activity, this.memberKey);
        }

        @Override
        public void onResponse(Call call, Response response) {
            String timestamp = DateUtils.formatNow("HH:mm:ss");

            // The empty response slot keeps the regenerated token out of the log line.
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.userId, "cm/v3/phr/profile/regenerateToken", new Gson().toJson(this.request), this.deviceId, String.valueOf(response.code()), "", timestamp), this.logTag);

            LoaderManager.getInstance().hide();

            if (response.isSuccessful()) {
                AppUtils.logMessage("ABDMUserProfileFragment", "Regenerate abha token response code: " + response.code());

                if (response.body() != null) {
                    ErrorModel errorModel = new Gson().fromJson(((String) response.body()), ErrorModel.class);

                    // An error code of 0 means the call worked, and responseData holds a JSON
                    // string that should carry "token".
                    if (errorModel != null && errorModel.getErrorCode() == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(errorModel.getResponseData());

                            // If responseData has no "token", the OTP fallback runs.
                            if (jsonObject.has("token")) {
                                String token = jsonObject.getString("token");

                                // The stamp is the current time, unlike fetchAbhaToken, which may
                                // backdate it from the token's exp.
                                String dateTime = DateUtils.formatNow("dd-MM-yyyy HH:mm");

                                Hashtable<String, CheckUserLoginStatusResponse> userInfoList = DriefCaseApplication.getPendingRequestMap();

                                CheckUserLoginStatusResponse loginStatusResponse = new CheckUserLoginStatusResponse();
                                loginStatusResponse.setAccessTokenDtm(dateTime);
                                loginStatusResponse.setAccessToken(token);

                                userInfoList.put(this.memberKey, loginStatusResponse);

                                FamilyMemberListActivity.createAbhaFlowCallback(this.activity, token);
                            } else {
                                FamilyMemberListActivity.openOtpVerificationForAddress(this.activity, this.memberKey);
                            }
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                            FamilyMemberListActivity.openOtpVerificationForAddress(this.activity, this.memberKey);
                        }
                    } else {
                        FamilyMemberListActivity.openOtpVerificationForAddress(this.activity, this.memberKey);
                    }
                } else {
                    FamilyMemberListActivity.openOtpVerificationForAddress(this.activity, this.memberKey);
                }
            } else {
                FamilyMemberListActivity.openOtpVerificationForAddress(this.activity, this.memberKey);
            }
        }
    }

    /**
     * As built in updateHealthIdNumber, sessionId holds the mobile number, userId the start time
     * and tag the request key. Both outcomes only log and hide the loader, and nothing follows
     * from the result.
     */
    static class UpdateHealthIdNumberCallback implements Callback {
        final FamilyMemberListActivity owner;
        final String sessionId;
        final UpdateHealthIdNumberRequest request;
        final String userId;
        final String tag;

        UpdateHealthIdNumberCallback(FamilyMemberListActivity owner, String sessionId,
                                        UpdateHealthIdNumberRequest request, String userId, String tag) {
            this.owner = owner;
            this.sessionId = sessionId;
            this.request = request;
            this.userId = userId;
            this.tag = tag;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            if (t instanceof java.net.SocketTimeoutException) {
                String line = AppConstants.buildLogLine("Timeout", sessionId,
                        "cm/v3/phr/profile/updatehealthidnumber",
                        new Gson().toJson(request), userId, "", "", "");
                AppUtils.logIfEnabled(line, tag);
            }
            LoaderManager.getInstance().hide();
        }

        @Override
        public void onResponse(Call call, Response response) {
            String timeStamp = DateUtils.formatNow("HH:mm:ss");
            String line = AppConstants.buildLogLine("Success", sessionId,
                    "cm/v3/phr/profile/updatehealthidnumber",
                    new Gson().toJson(request), userId, String.valueOf(response.code()),
                    (String) response.body(), timeStamp);
            AppUtils.logIfEnabled(line, tag);
            LoaderManager.getInstance().hide();
        }
    }

    // Accessors for the response callbacks of this screen (nested ones and HealthIdListCallback,
    // KycPromptListener, LinkAbhaNumberInitCallback, AadhaarOtpCallback, ProfileUpdateCallback,
    // RelationshipListCallback).
    static Context getContext(FamilyMemberListActivity a) { return a.context; }
    static String getAbhaAddress(FamilyMemberListActivity a) { return a.abhaAddress; }
    static void setAbhaAddress(FamilyMemberListActivity a, String abhaAddress) { a.abhaAddress = abhaAddress; }
    static String getAbhaAddressWithNumber(FamilyMemberListActivity a) { return a.abhaAddressWithNumber; }
    static String getAddress(FamilyMemberListActivity a) { return a.address; }
    static String getDateOfBirth(FamilyMemberListActivity a) { return a.dateOfBirth; }
    static String getFirstName(FamilyMemberListActivity a) { return a.firstName; }
    static String getMiddleName(FamilyMemberListActivity a) { return a.middleName; }
    static String getLastName(FamilyMemberListActivity a) { return a.lastName; }
    static String getGender(FamilyMemberListActivity a) { return a.gender; }
    static String getPinCode(FamilyMemberListActivity a) { return a.pinCode; }
    static String getMemberId(FamilyMemberListActivity a) { return a.memberId; }
    /**
     * AddMemberCallback writes the server-assigned id through this, so later steps act on the
     * newly created member.
     */
    static void setMemberId(FamilyMemberListActivity a, String memberId) { a.memberId = memberId; }
    static String getOtpToken(FamilyMemberListActivity a) { return a.otpToken; }
    static void setOtpToken(FamilyMemberListActivity a, String otpToken) { a.otpToken = otpToken; }
    static String getSelectedMemberName(FamilyMemberListActivity a) { return a.selectedMemberName; }
    static com.google.android.material.bottomsheet.BottomSheetDialog getDialog(FamilyMemberListActivity a) { return a.dialog; }
    /**
     * Stores the sheet that onAbhaLoginResult later dismisses.
     */
    static void setDialog(FamilyMemberListActivity a, com.google.android.material.bottomsheet.BottomSheetDialog dialog) { a.dialog = dialog; }
    static Thread getTimerThread(FamilyMemberListActivity a) { return a.timerThread; }
    static boolean isAbhaNumberLogin(FamilyMemberListActivity a) { return a.abhaNumberLogin; }
    static boolean isAbhaSelectedFromObjPhr(FamilyMemberListActivity a) { return a.abhaSelectedFromObjPhr; }
    static boolean isMemberHasAbhaAddress(FamilyMemberListActivity a) { return a.memberHasAbhaAddress; }
    static boolean isUserMinor(FamilyMemberListActivity a) { return a.userMinor; }
    /**
     * The forwarders below let callbacks outside the class start private steps. Each runs on the
     * caller's thread with the activity's current field values.
     */
    static void openOtpVerificationForAddress(FamilyMemberListActivity a, String healthIdLogin) { a.openOtpVerification(healthIdLogin); }
    static void createAbhaFlowCallback(FamilyMemberListActivity a, String accessToken) { a.createAbhaNumberFlow(accessToken); }
    static void openCreateAbhaCallback(FamilyMemberListActivity a) { a.openCreateAbhaScreen(); }
    static void proceedAfterSelectionCallback(FamilyMemberListActivity a, boolean isAdultFlow) { a.proceedAfterSelection(isAdultFlow); }
    static void requestAbhaAuthCallback(FamilyMemberListActivity a, String healthId, boolean updateProfileOnly) { a.requestAbhaAuthConfirm(healthId, updateProfileOnly); }
    static void showAbhaListCallback(FamilyMemberListActivity a, boolean updateProfileOnly) { a.showAbhaAddressList(updateProfileOnly); }
    static void showUpdateProfileDialogCallback(FamilyMemberListActivity a, String message, boolean flag, boolean updateProfile) { a.showUpdateProfileDialog(message, flag, updateProfile); }
    static void updateProfileCallback(FamilyMemberListActivity a, boolean flag) { a.updateProfileSimple(flag); }
    static void updateProfileForAdultCallback(FamilyMemberListActivity a, boolean updateProfileOnly, boolean flag) { a.updateProfileForAdult(updateProfileOnly, flag); }
    static void updateUserProfileCallback(FamilyMemberListActivity a, String authKey, UpdateProfileRequestModel request, boolean flag, boolean isAdult) { a.updateUserProfile(authKey, request, flag, isAdult); }
    static void parseRelationshipCallback(FamilyMemberListActivity a, String json) { a.parseRelationshipResponse(json); }
}

/*
 * Lets the user search for a health provider by name, optionally narrowed by state and district
 * spinners, and pick one from the result list or from a government-program list. Once a provider
 * is chosen, the user can open LinkCareContextActivity for it. onCreate wires the views and
 * listeners and asks the presenter for states and government programs. Results come back through
 * the ILinkProviderView setters, which store lists in fields that the listeners later index by
 * position. The chosen provider's id is kept in hipId, which the fetch button requires to be
 * non-empty. When the started activity returns any data, this activity finishes as well.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.ILinkProviderView;
import apps.driefcase.com.model.NameCodeWrapper;
import apps.driefcase.com.model.PatientIdentifiers;
import apps.driefcase.com.model.PatientInfoResponse;
import apps.driefcase.com.model.ProviderDetail;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.GovProgramAdapter;
import unnamed.LinkProviderImpl;
import unnamed.LinkProviderPresenter;
import unnamed.NameCodeAdapter;
import unnamed.ProviderNameAdapter;
import unnamed.ToastHelper;

public class LinkProviderActivity extends AppBaseAppCompatActivity implements ILinkProviderView {

    Context context;

    AutoCompleteTextView searchField;

    TextView mobileNumberText;
    TextView phrAddressText;
    TextView healthIdText;

    LinearLayout patientInfoLayout;

    private RelativeLayout providersLayout;
    private RecyclerView providerListView;

    LinearLayout viewDetailLayout;
    LinearLayout userInfoLayout;

    TextView nameText;
    TextView birthYearText;
    TextView genderText;

    LinearLayout governmentProgramLayout;
    RecyclerView governmentProgramList;
    Spinner stateSpinner, districtSpinner;

    LinkProviderPresenter presenter;
    PatientInfoResponse patientInfo;

    /**
     * Identifier of the chosen provider; empty means nothing is chosen. Every search-field change
     * longer than two characters clears it (unless skipped). A dropdown pick, a government-program
     * pick or a name match in hideProvidersList sets it.
     */
    String hipId = "";

    /**
     * Latest results from setProviderList, as ProviderDetail items. Dropdown positions and names
     * in hideProvidersList are looked up against this list, so it must match what the user sees.
     */
    ArrayList providerDetails = new ArrayList();
    /**
     * Backing lists for the spinners, holding NameCodeWrapper items. A code of "0" marks the
     * placeholder entry, which the listeners turn into an empty code.
     */
    ArrayList stateList = new ArrayList();
    ArrayList districtList= new ArrayList();

    /**
     * An empty string means no filter; a leftover "0" is normalized to "" before each search.
     */
    String stateCode = "";
    String districtCode = "";

    /**
     * When true, the next qualifying search-field change is ignored once, and the flag clears
     * itself.
     */
    boolean skipSearch;
    /**
     * Text of the previous qualifying change, compared so identical text does not trigger a second
     * provider request.
     */
    private String lastSearchText = "";
    /**
     * Sent to LinkCareContextActivity as hipName. It keeps this default text unless
     * hideProvidersList finds a provider whose name matches.
     */
    private String selectedProviderName = "selected provider";

    private FirebaseAnalytics analytics;
    private com.clevertap.android.sdk.CleverTapAPI clevertapApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.link_provider_activity);
        context = this;
        DriefCaseApplication.setHostContext(this);

        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));

        // Initialize views
        ImageButton backButton = findViewById(R.id.backBtn);
        searchField = findViewById(R.id.etSearch);

        mobileNumberText = findViewById(R.id.tvMobileNumber);
        phrAddressText = findViewById(R.id.tvPhrAddress);
        healthIdText = findViewById(R.id.tvHealhIdNumber);

        patientInfoLayout = findViewById(R.id.llPatientInfo);
        patientInfoLayout.setVisibility(View.GONE);

        providersLayout = findViewById(R.id.rl_providers);
        providerListView = findViewById(R.id.rvProviderList);

        userInfoLayout = findViewById(R.id.llUserInfo);
        userInfoLayout.setVisibility(View.GONE);

        viewDetailLayout = findViewById(R.id.llViewDetail);

        nameText = findViewById(R.id.tvName);
        birthYearText = findViewById(R.id.tvBirthYear);
        genderText = findViewById(R.id.tvGender);

        governmentProgramLayout = findViewById(R.id.govnProgram);
        governmentProgramLayout.setVisibility(View.GONE);
        governmentProgramList = findViewById(R.id.rvGovnProgram);

        Button fetchButton = findViewById(R.id.btnfetchRecord);

        stateSpinner = findViewById(R.id.statespinner);
        districtSpinner = findViewById(R.id.districtspinner);

        analytics = FirebaseAnalytics.getInstance(context);
        clevertapApi = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context);

        presenter = new LinkProviderImpl(context, this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Requests the state list; the state spinner has no adapter until setState is called back.
        presenter.getState();

        searchField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Only text longer than two characters after trimming counts. For example, "ab "
                // is ignored, while "abc" runs the checks below.
                if(s.toString().trim().length()>2) {
                    if (skipSearch) {
                        skipSearch = false;
                        return;
                    }

                    // Any new search drops the previous pick, so the fetch button needs a fresh
                    // choice afterwards.
                    hipId = "";

                    if (stateCode.equals("0"))
                        stateCode = "";

                    if (districtCode.equals("0"))
                        districtCode = "";

                    // Identical text to the last qualifying change sends no request, although
                    // hipId has already been cleared above.
                    if (!getLastSearchText(LinkProviderActivity.this).equals(s.toString())) {
                        presenter.getProviders(s.toString(), stateCode, districtCode);
                    }

                    // Stored whether or not a request was sent, so the next change is compared
                    // against this text.
                    setLastSearchText(LinkProviderActivity.this, s.toString());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });



        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes providerDetails, so the dropdown items must line up
                // with the latest provider list. With an empty list, the patient sections are
                // hidden and their texts cleared.
                if(providerDetails.size() > 0){
                    hipId = ((ProviderDetail)providerDetails.get(position)).getIdentifier().getId();
                    AppUtils.logMessage("LinkProviderActivity","hipId: "+hipId);
                    // Patient info is requested at most once; after setPatientInfo stores it,
                    // later picks reuse it.
                    if(patientInfo == null)
                        presenter.getPatientInfo();
                }
                else{
                    patientInfoLayout.setVisibility(View.GONE);
                    userInfoLayout.setVisibility(View.GONE);

                    mobileNumberText.setText("");
                    phrAddressText.setText("");
                    healthIdText.setText("");

                    nameText.setText("");
                    birthYearText.setText("");
                    genderText.setText("");
                }
            }
        });

        fetchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.logEvent("add_provider_fetch_records_clicked", new Bundle());
                clevertapApi.pushEvent("Add Provider Fetch Records Clicked");

                // Both a chosen provider and non-empty search text are required. onActivityResult
                // does not check request code 5555; it reacts to any returned data.
                if(!hipId.trim().isEmpty() && !searchField.getText().toString().trim().isEmpty()) {
                    Intent intent = new Intent(context, LinkCareContextActivity.class);
                    intent.putExtra("hipID", hipId);
                    intent.putExtra("hipName", getSelectedProviderName(LinkProviderActivity.this));
                    startActivityForResult(intent, 5555);
                } else{
                    ToastHelper.getInstance().showToast((Activity) context, getString(R.string.Please_select_provider));
                }
            }
        });

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                analytics.logEvent("add_provider_state_selected", new Bundle());
                clevertapApi.pushEvent("Add Provider State Selected");

                // The selected position indexes stateList, so this relies on setState having
                // replaced the list together with the adapter.
                stateCode = ((NameCodeWrapper) stateList.get(i)).getCode();
                AppUtils.logMessage("HealthIdRegistrationActivity", "State_Code: " + stateCode);

                // A real state loads its districts. The placeholder "0" clears the state filter
                // and resets the district spinner to a single "Select District" entry with code
                // "0".
                if(!stateCode.equals("0"))
                    presenter.getDistrict(stateCode);
                else {
                    stateCode = "";

                    districtList = new ArrayList();
                    NameCodeWrapper value = new NameCodeWrapper();
                    value.setName("Select District");
                    value.setCode("0");
                    districtList.add(value);

                    setDistrict(districtList);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                analytics.logEvent("add_provider_district_selected", new Bundle());
                clevertapApi.pushEvent("Add Provider District Selected");

                // The placeholder code "0" means no district filter; any other code filters the
                // next search.
                if (((NameCodeWrapper) districtList.get(i)).getCode().equals("0"))
                    districtCode = "";
                else
                    districtCode = ((NameCodeWrapper) districtList.get(i)).getCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Toggles the user details section between shown and hidden on each tap.
        viewDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userInfoLayout.getVisibility() == View.VISIBLE) {
                    userInfoLayout.setVisibility(View.GONE);
                }
                else {
                    userInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Requested after the listeners are set; setGovernmentProgram shows the section only when
        // programs exist.
        presenter.getGovernmentProgram();
    }

    @Override
    public void setState(ArrayList stateList) {
        AppUtils.logMessage("LinkProviderActivity", "responseModel.getStates().size(): " + stateList.size());

        // Any exception while building the adapter is only logged, so the spinner may keep its
        // previous adapter.
        try {
            this.stateList = stateList;

            NameCodeAdapter stateAdapter = new NameCodeAdapter(this, stateList);
            stateSpinner.setAdapter(stateAdapter);
        }
        catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    @Override
    public void setDistrict(ArrayList districtList) {
        AppUtils.logMessage("LinkProviderActivity", "districtList.size(): " + districtList.size());
        // Assigned before the adapter is set, so the district listener indexes the same list the
        // spinner shows.
        this.districtList = districtList;

        NameCodeAdapter districtAdapter = new NameCodeAdapter(this, districtList);
        districtSpinner.setAdapter(districtAdapter);
    }

    ArrayList governmentPrograms = new ArrayList();
    @Override
    public void setGovernmentProgram(ArrayList governmentPrograms) {
        this.governmentPrograms = governmentPrograms;
        // This activity is passed to the adapter as well as the list; the section below is visible
        // only for a non-empty list.
        GovProgramAdapter govAdapter = new GovProgramAdapter(this, governmentPrograms, this);
        governmentProgramList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        governmentProgramList.setAdapter(govAdapter);
        if(!governmentPrograms.isEmpty())
            governmentProgramLayout.setVisibility(View.VISIBLE);
        else
            governmentProgramLayout.setVisibility(View.GONE);
    }

    @Override
    public void setProviderList(ArrayList providerList) {
        // Names are copied into a parallel array, so index i in the adapter corresponds to
        // providerList.get(i).
        this.providerDetails = providerList;
        AppUtils.logMessage("LinkProviderActivity", "providerList1.size()==@@==> " + providerList.size());

        // Convert the ArrayList to a String[] array
        String[] members = new String[providerList.size()];
        for (int i = 0; i < providerList.size(); i++) {
            ProviderDetail item = (ProviderDetail)providerList.get(i);
            members[i] = item.getIdentifier().getName();
        }

        ProviderNameAdapter providerAdapter = new ProviderNameAdapter(context, members, this);
        providerListView.setLayoutManager(new LinearLayoutManager(context));
        providerListView.setAdapter(providerAdapter);

        // The provider panel is shown only when results exist, so an empty search hides it.
        if(!providerDetails.isEmpty())
            providersLayout.setVisibility(View.VISIBLE);
        else
            providersLayout.setVisibility(View.GONE);
    }

    @Override
    public void setPatientInfo(PatientInfoResponse patientInfo) {
        // Any exception, for example a null name, gender or birth date, is logged and stops the
        // rest of the fill. Fields already set keep their values, and patientInfo stays stored.
        try {
            this.patientInfo = patientInfo;
            // Set Verified Patient Information Details
            phrAddressText.setText(patientInfo.getId());
            healthIdText.setText(patientInfo.getHealthid());
            if(patientInfo.getVerifiedIdentifiers() != null && !patientInfo.getVerifiedIdentifiers().isEmpty()) {
                // Only the first verified identifier is shown, as the mobile number.
                PatientIdentifiers patientIdentifiers = (PatientIdentifiers) patientInfo.getVerifiedIdentifiers().get(0);
                mobileNumberText.setText(patientIdentifiers.getValue());
            }
            patientInfoLayout.setVisibility(View.VISIBLE);

            String fullName = patientInfo.getName().getFirst() + " " + patientInfo.getName().getMiddle() + patientInfo.getName().getLast();
            String gender = "";
            // Gender codes M, F and T map to words, ignoring case. Any other code leaves the
            // gender text empty.
            if (patientInfo.getGender().equalsIgnoreCase("M"))
                gender = "Male";
            else if (patientInfo.getGender().equalsIgnoreCase("F"))
                gender = "Female";
            else if (patientInfo.getGender().equalsIgnoreCase("T"))
                gender = "Transgender";

            nameText.setText(fullName);
            genderText.setText(gender);
            // Only the year of the birth date is shown, converted to text by appending an empty
            // string.
            birthYearText.setText(patientInfo.getDateOfBirth().getYear() + "");
        }catch(Exception e)
        {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    @Override
    public void hideProvidersList(String providerName) {
        // setText runs the search watcher synchronously. For names longer than two characters,
        // that clears hipId and may start a new search, so hipId is re-derived below.
        searchField.setText(providerName);

        providersLayout.setVisibility(View.GONE);

        if(providerDetails.size() > 0){
            // The loop does not stop at a match, so with duplicate names (ignoring case) the last
            // one wins. With no match, hipId stays as the watcher left it and the provider name
            // keeps its previous value.
            for(int i=0; i<providerDetails.size(); i++) {
                if (providerName.equalsIgnoreCase(((ProviderDetail) providerDetails.get(i)).getIdentifier().getName())) {
                    hipId = ((ProviderDetail) providerDetails.get(i)).getIdentifier().getId();
                    selectedProviderName = providerName;
                }
            }
        }
    }

    @Override
    public void setSelectedGovProgram(ProviderDetail providerDetail) {
        // The watcher runs during this call, after skipSearch is set here.
        skipSearch = true;
        searchField.setText(providerDetail.getIdentifier().getName());
        skipSearch = false;
        // Read back from the field after setText, trimmed; analytics are sent only when it is
        // non-empty.
        String providerName = searchField.getText().toString().trim();

        if(!providerName.isEmpty()){
            Bundle bundle = new Bundle();
            bundle.putString("searchQuery", providerName);
            Map<String, Object> property = new HashMap<String, Object>();
            property.put("searchQuery", providerName);

            analytics.logEvent("provider_searched", bundle);
            clevertapApi.pushEvent("Provider Searched", property);
        }

        // Assigned after setText, so the watcher cannot leave hipId empty.
        hipId = providerDetail.getIdentifier().getId();
        // As with dropdown picks, patient info is fetched only if none has been stored yet.
        if(patientInfo == null)
            presenter.getPatientInfo();
    }

    static com.clevertap.android.sdk.CleverTapAPI getClevertap(LinkProviderActivity requestViewAllActivity) {
        return requestViewAllActivity.clevertapApi;
    }

    static String getSelectedProviderName(LinkProviderActivity requestViewAllActivity) {
        return requestViewAllActivity.selectedProviderName;
    }

    static com.google.firebase.analytics.FirebaseAnalytics getAnalytics(LinkProviderActivity linkProviderActivity) {
        return linkProviderActivity.analytics;
    }

    static String getLastSearchText(LinkProviderActivity linkProviderActivity) {
        return linkProviderActivity.lastSearchText;
    }

    static void setLastSearchText(LinkProviderActivity linkProviderActivity, String text) {
        linkProviderActivity.lastSearchText = text;
    }

    static ArrayList sharedProviders;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppUtils.logMessage("LinkProviderActivity", "<=== onActivityResult ===> requestCode: "+requestCode);
        AppUtils.logMessage("LinkProviderActivity", "data: "+data);
        // Any result carrying data closes this screen too, whatever the request or result code. A
        // result without data keeps the user here.
        if(data!=null){
            finish();
        }
    }

    public static ArrayList getSharedProviders() {
        return sharedProviders;
    }
}

/*
 * Builds and submits a health-information consent request for one of the user's ABHA addresses.
 * onCreate wires the form and starts a token refresh. Its onTokenReceived callback fetches the
 * health IDs, and picking one refreshes a token again to load that address's linked providers and
 * care contexts. The two boolean flags decide what each onTokenReceived call does: the startup one
 * loads health IDs, and the one set by the submit button sends the assembled ConsentRequestModel.
 * Results come back through the ConsentListener methods, which fill the provider list, the health
 * ID spinner and the success dialog.
 */
package apps.driefcase.com.activity;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.ConsentProvidersCareContexts;
import apps.driefcase.com.model.ConsentReqProvidersList;
import apps.driefcase.com.model.ConsentRequestModel;
import apps.driefcase.com.model.DocumentType_Model;
import apps.driefcase.com.model.HipId;
import apps.driefcase.com.model.PatientCareContextsModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.AbhaDetailsFragment;
import unnamed.AbhaTokenHandler;
import unnamed.AppConstants;
import unnamed.AppLogger;
import unnamed.AuthCallback;
import unnamed.AuthTokenManager;
import unnamed.CareContextAdapter;
import unnamed.ConsentListener;
import unnamed.DatePickerDialogHelper;
import unnamed.DatePickerListener;
import unnamed.DateUtils;
import unnamed.DialogCallback;
import unnamed.DocumentTypeSpinnerAdapter;
import unnamed.HipGroupAdapter;
import com.google.gson.Gson;
import unnamed.LinkAbhaFragment;
import unnamed.LinkingCallbacks;
import unnamed.MessageDialog;
import unnamed.StringSpinnerAdapter;
import unnamed.ToastHelper;

/**
 * Activity that is both the ConsentListener and the AuthCallback handed to AbhaTokenHandler and
 * AuthTokenManager. Its fields carry state between asynchronous callbacks, so most of them stay
 * null or empty until the matching callback has run.
 */
public class ConsentRequestActivity extends AppBaseAppCompatActivity implements ConsentListener, AuthCallback {
    Spinner spinnerPurposeOfRequest, spinnerCmId, spinnerDocDateRange;
    EditText etPatientIdentifier;
    TextView tvFromDate, tvToDate, tvConsentExpiryDate, tvConsentRequestBtn;
    RecyclerView providerList;
    private HipGroupAdapter providerAdapter;
    /**
     * Both maps are keyed by HIP id as returned by HipId.getId(): the first holds an ArrayList of
     * PatientCareContextsModel per HIP, the second the patient reference String sent with every
     * care context of that HIP.
     */
    HashMap careContextsByHip, patientReferenceByHip;
    /**
     * hipList holds HipId entries from onHealthDataLinks and is null until that callback runs;
     * docTypes holds the DocumentType_Model purpose entries built in loadDocTypes.
     */
    ArrayList hipList, docTypes;
    CheckBox allProvidersCheckBox, chkOPConsultation, chkDiagnosticReports, chkDischargeSummary, chkPrescription, chkImmunizationRecord, chkWellnessRecord, chkHealthDocumentRecord;
    LinearLayout providerLayout;
    /**
     * Set from hipSuffixes by spinner position; empty until the spinner first reports a selection.
     */
    String selectedHipSuffix = "";
    String selectedDateRange = "";
    String selectedHealthId = "";
    /**
     * Index 0 is the "select" placeholder, and indexes 1 to 4 match the position branches in the
     * date range listener.
     */
    String[] dateRangeOptions;
    /**
     * Choices for spinnerCmId; the listener reads this array with the spinner position, so order
     * and length must match the adapter.
     */
    String[] hipSuffixes = {"@sbx", "@ndhm", "@dfc"};
    Spinner healthIdSpinner;
    String[] healthIds;
    /**
     * Trimmed dd-MMM-yyyy texts of the date fields, captured when the consent button passes
     * validation.
     */
    private String fromDate, toDate;
    LinkingCallbacks consentController;
    ConsentRequestModel consentRequest;
    /**
     * Set by the consent button right before a token refresh, so the next onTokenReceived sends
     * consentRequest instead of loading health IDs.
     */
    boolean initialFetchPending;
    /**
     * Set at the end of onCreate so the first onTokenReceived loads the health ID list;
     * onTokenReceived clears it after use.
     */
    boolean consentSubmitPending;
    /**
     * Code of the chosen purpose, taken from DocumentType_Model.getDocTypeId; it starts empty and
     * is not placed into ConsentRequestModel in this class.
     */
    String purposeOfRequest = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Host context and locale are set before setContentView, so the inflated layout and the
        // getString calls below use the applied locale.
        DriefCaseApplication.setHostContext(this);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.consent_request_layout);

        AppConstants.applyFontRecursively(findViewById(R.id.parent));
        // Built after the locale is applied, so the labels come from the active language; the
        // order must stay in line with the positions handled by the date range listener.
        dateRangeOptions = new String[]{getString(R.string.select), getString(R.string.onem), getString(R.string.sixm), getString(R.string.oney), getString(R.string.lifetime)};

        etPatientIdentifier = findViewById(R.id.etPatient_Identifier);

        spinnerPurposeOfRequest = findViewById(R.id.spinnerPurposeOfRequest);
        spinnerCmId = findViewById(R.id.spinnerCmId);
        spinnerDocDateRange = findViewById(R.id.spinnerDocDateRange);
        tvFromDate = findViewById(R.id.tvFromdate);
        tvToDate = findViewById(R.id.tvTodate);
        tvConsentExpiryDate = findViewById(R.id.tvConsentExpiryDate);

        tvConsentRequestBtn = findViewById(R.id.tvConsentRequestBtn);

        chkOPConsultation = findViewById(R.id.chkOPConsultation);
        chkDiagnosticReports = findViewById(R.id.chkDiagnosticReports);
        chkDischargeSummary = findViewById(R.id.chkDischargeSummary);
        chkPrescription = findViewById(R.id.chkPrescription);
        chkImmunizationRecord = findViewById(R.id.chkImmunizationRecord);
        chkWellnessRecord = findViewById(R.id.chkWellnessRecord);
        chkHealthDocumentRecord = findViewById(R.id.chkHealthDocumentRecord);

        tvSelectAll = findViewById(R.id.tvSelectAll);
        healthIdSpinner = findViewById(R.id.spinnerHealthId);
        // The expiry field stays hidden; the consent button writes a computed date into it, and
        // the validation chain checks that text.
        tvConsentExpiryDate.setVisibility(View.GONE);

        providerList = findViewById(R.id.providerList);
        allProvidersCheckBox = findViewById(R.id.chkAll);
        // Checked before its listener is attached, so this initial tick does not run
        // setAllHipsAllowed while hipList is still null.
        allProvidersCheckBox.setChecked(true);
        providerLayout = findViewById(R.id.llProvider);
        providerLayout.setVisibility(View.GONE);
        TextView expiryInfo = findViewById(R.id.tvExpiry);
        expiryInfo.setVisibility(View.GONE);

        // Ticking or unticking the box sets every HIP and every care context to the same state
        // through setAllHipsAllowed.
        allProvidersCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> setAllHipsAllowed(buttonView, isChecked));

        TextView tvPurpose = findViewById(R.id.tvPurpuse);
        // The purpose label and its spinner container are hidden, though the spinner is still
        // filled by initPurposeSpinner.
        tvPurpose.setVisibility(View.GONE);

        RelativeLayout purposeSpinner = findViewById(R.id.rlPurposeSpinner);
        purposeSpinner.setVisibility(View.GONE);

        // The activity is passed as both constructor arguments; health IDs, provider links and
        // consent creation report back through the ConsentListener methods below.
        consentController = new AbhaTokenHandler(this, this);

        ImageButton backImageButton = findViewById(R.id.backBtn);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Anonymous adapter that only swaps the typeface to the application's medium font in both
        // the closed and the drop-down rows.
        ArrayAdapter<String> hipSuffixAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, hipSuffixes) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                Typeface customTypeface = DriefCaseApplication.getMediumTypeface();
                view.setTypeface(customTypeface);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                Typeface customTypeface = DriefCaseApplication.getMediumTypeface();
                view.setTypeface(customTypeface);
                return view;
            }
        };
        hipSuffixAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCmId.setAdapter(hipSuffixAdapter);

        StringSpinnerAdapter dateRangeAdapter = new StringSpinnerAdapter(this, dateRangeOptions);
        spinnerDocDateRange.setAdapter(dateRangeAdapter);

        // Must run before the purpose spinner listener fires, since that listener indexes docTypes
        // by position.
        initPurposeSpinner();

        // Health records checkbox functionality
        tvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle follows allTypesSelected rather than the boxes themselves; ticking
                // boxes one by one does not change the flag, so after a manual change one tap can
                // set every box to the same state as the flag's opposite.
                if (allTypesSelected) {
                    allTypesSelected = false;
                    chkImmunizationRecord.setChecked(false);
                    chkDiagnosticReports.setChecked(false);
                    chkOPConsultation.setChecked(false);
                    chkDischargeSummary.setChecked(false);
                    chkPrescription.setChecked(false);
                    chkWellnessRecord.setChecked(false);
                    chkHealthDocumentRecord.setChecked(false);
                } else {
                    allTypesSelected = true;
                    chkImmunizationRecord.setChecked(true);
                    chkDiagnosticReports.setChecked(true);
                    chkOPConsultation.setChecked(true);
                    chkDischargeSummary.setChecked(true);
                    chkPrescription.setChecked(true);
                    chkWellnessRecord.setChecked(true);
                    chkHealthDocumentRecord.setChecked(true);
                }
            }
        });

        spinnerCmId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes hipSuffixes directly, so the array and the adapter items must
                // stay the same length.
                selectedHipSuffix = hipSuffixes[position]; // Get the selected suffix
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        healthIdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a selection event before onHealthIdsLoaded has stored the array;
                // position then indexes the same array the adapter was built from.
                if (healthIds != null && healthIds.length > 0) {
                    selectedHealthId = healthIds[position];
                    providerLayout.setVisibility(View.GONE);
                    // Hides the old provider list, then refreshes the token with its own callback
                    // instead of onTokenReceived, so the two pending flags are untouched. The
                    // fresh token is passed to selectUser, and the providers return through
                    // onHealthDataLinks.
                    new AuthTokenManager(ConsentRequestActivity.this, (token, errorCode, errorMessage) -> this.fetchProviders(token, errorCode, errorMessage)).refreshToken();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }

            // Forwards the token whatever errorCode says; selectedHealthId has already been set
            // before the refresh started.
            private void fetchProviders(String token, int errorCode, String errorMessage) {
                consentController.selectUser(token, selectedHealthId);
            }
        });

        spinnerDocDateRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder clears selectedDateRange but leaves the date fields unchanged.
                if (position == 0) {
                    selectedDateRange = "";
                } else {
                    selectedDateRange = dateRangeOptions[position];
                }
                try {
                    // Positions 1 to 3 take the start of the range from DateUtils (dd-MM-yyyy) and
                    // rewrite it as dd-MMM-yyyy; the end date is always today. A failure in any
                    // branch is printed and leaves the fields as they were.
                    if (position == 1) {
                        List<String> dateRange = DateUtils.getCurrentMonthRange();
                        if (dateRange.size() > 0) {
                            tvFromDate.setText(DateUtils.reformatDate(dateRange.get(0).toString(), "dd-MM-yyyy", "dd-MMM-yyyy"));
                            tvToDate.setText(DateUtils.formatNow("dd-MMM-yyyy"));
                        }
                    } else if (position == 2) {
                        List<String> dateRange = DateUtils.getLastSixMonthsRange();
                        if (dateRange.size() > 0) {
                            tvFromDate.setText(DateUtils.reformatDate(dateRange.get(0).toString(), "dd-MM-yyyy", "dd-MMM-yyyy"));
                            tvToDate.setText(DateUtils.formatNow("dd-MMM-yyyy"));
                        }
                    } else if (position == 3) {
                        List<String> dateRange = DateUtils.getPreviousYearRange();
                        if (dateRange.size() > 0) {
                            tvFromDate.setText(DateUtils.reformatDate(dateRange.get(0).toString(), "dd-MM-yyyy", "dd-MMM-yyyy"));
                            tvToDate.setText(DateUtils.formatNow("dd-MMM-yyyy"));
                        }
                    } else if (position == 4) {
                        // Lifetime choice: the month range is only used as the non-empty guard,
                        // and the from date is set to 100 years before today.
                        List<String> dateRange = DateUtils.getCurrentMonthRange();
                        if (dateRange.size() > 0) {
                            String longDate = DateUtils.getDateYearsFromNow(-100);
                            AppLogger.logMessage("ConsentRequestActivity", "longDate==> " + longDate);
                            tvFromDate.setText(DateUtils.reformatDate(longDate, "dd-MM-yyyy", "dd-MMM-yyyy"));
                            tvToDate.setText(DateUtils.formatNow("dd-MMM-yyyy"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        tvFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date, and the same Calendar is then overwritten with
                // the picked day.
                final Calendar calendar = Calendar.getInstance();
                int mYear = calendar.get(Calendar.YEAR);
                int mMonth = calendar.get(Calendar.MONTH);
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);


                // The listener receives the DatePicker itself and reads year, month and day from
                // it.
                DatePickerDialogHelper datePickerDialog = new DatePickerDialogHelper(ConsentRequestActivity.this, new DatePickerListener() {
                    @Override
                    public void onDateSet(DatePicker view) {
                        calendar.set(Calendar.YEAR, view.getYear());
                        calendar.set(Calendar.MONTH, view.getMonth());
                        calendar.set(Calendar.DAY_OF_MONTH, view.getDayOfMonth());

                        // Show the selected date in the date field
                        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

                        // Locale.US keeps the three-letter English month abbreviation, which
                        // matches the dd-MMM-yyyy pattern the consent button later parses.
                        String convertedDate = formatter.format(calendar.getTime());

                        tvFromDate.setText(convertedDate);
                    }

                }, mYear, mMonth, mDay, false);
                // The other two date fields below use the same picker flow and write only into
                // their own TextView.
                datePickerDialog.show();
            }
        });

        tvToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                int mYear = calendar.get(Calendar.YEAR);
                int mMonth = calendar.get(Calendar.MONTH);
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialogHelper datePickerDialog = new DatePickerDialogHelper(ConsentRequestActivity.this, new DatePickerListener() {
                    @Override
                    public void onDateSet(DatePicker view) {
                        calendar.set(Calendar.YEAR, view.getYear());
                        calendar.set(Calendar.MONTH, view.getMonth());
                        calendar.set(Calendar.DAY_OF_MONTH, view.getDayOfMonth());

                        // Show the selected date in the date field
                        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

                        String convertedDate = formatter.format(calendar.getTime());
                        tvToDate.setText(convertedDate);
                    }

                }, mYear, mMonth, mDay, false);
                datePickerDialog.show();
            }
        });

        tvConsentExpiryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                int mYear = calendar.get(Calendar.YEAR);
                int mMonth = calendar.get(Calendar.MONTH);
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);


                DatePickerDialogHelper datePickerDialog = new DatePickerDialogHelper(ConsentRequestActivity.this, new DatePickerListener() {
                    @Override
                    public void onDateSet(DatePicker view) {
                        calendar.set(Calendar.YEAR, view.getYear());
                        calendar.set(Calendar.MONTH, view.getMonth());
                        calendar.set(Calendar.DAY_OF_MONTH, view.getDayOfMonth());

                        // Show the selected date in the date field
                        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

                        String convertedDate = formatter.format(calendar.getTime());

                        tvConsentExpiryDate.setText(convertedDate);
                    }

                }, mYear, mMonth, mDay, false);
                datePickerDialog.show();
            }
        });

        // The purpose spinner is filled from docTypes, so position maps straight to the same
        // DocumentType_Model entry.
        spinnerPurposeOfRequest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                purposeOfRequest = ((DocumentType_Model) docTypes.get(position)).getDocTypeId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        // The checks run in order and the first failure shows a single toast and stops. Only when
        // every check passes is the request built and a token refresh started to send it.
        tvConsentRequestBtn.setOnClickListener(v -> {
            String healthId = selectedHealthId;

            String consentExpiryDate = "";
            try {
                // The expiry is recomputed on every tap as 100 years ahead in dd-MMM-yyyy; if
                // reformatting throws, DateUtils.getNextDay on today is used instead.
                String futureDate = DateUtils.getDateYearsFromNow(100);
                consentExpiryDate = DateUtils.reformatDate(futureDate, "dd-MM-yyyy", "dd-MMM-yyyy");
            } catch (Exception e) {
                consentExpiryDate = DateUtils.getNextDay(new Date());
                e.printStackTrace();
            }
            // Rewrites a four-letter September abbreviation, in either case, to "Sep" so the
            // expiry text uses the three-letter month form.
            if(consentExpiryDate.contains("Sept")) {
                consentExpiryDate = consentExpiryDate.replace("Sept", "Sep");
            }
            if(consentExpiryDate.contains("sept")) {
                consentExpiryDate = consentExpiryDate.replace("sept", "Sep");
            }

            // Written into the hidden field so the expiry emptiness check below has a value to
            // test.
            tvConsentExpiryDate.setText(consentExpiryDate);
            AppLogger.logMessage("ConsentRequestActivity", "healthId: " + healthId + " | ExpiryDate==> " + consentExpiryDate);

            // selectedHealthId stays empty until the health ID spinner reports a selection with a
            // loaded array.
            if (healthId == null || healthId.trim().isEmpty()) {
                ToastHelper.getInstance().show(this, getString(R.string.Please_select_ABHA_address));
            } else if (tvFromDate.getText().toString().trim().isEmpty()) {
                ToastHelper.getInstance().show(ConsentRequestActivity.this, getString(R.string.Select_health_info_from_date));
            } else if (tvToDate.getText().toString().trim().isEmpty()) {
                ToastHelper.getInstance().show(ConsentRequestActivity.this, getString(R.string.Select_health_info_to_date));
            } else if (!(chkDischargeSummary.isChecked() || chkOPConsultation.isChecked() || chkDiagnosticReports.isChecked() || chkPrescription.isChecked() || chkImmunizationRecord.isChecked() || chkWellnessRecord.isChecked() || chkHealthDocumentRecord.isChecked())) {
                ToastHelper.getInstance().show(ConsentRequestActivity.this, getString(R.string.Select_health_info_type));
            } else if (tvConsentExpiryDate.getText().toString().trim().isEmpty()) {
                ToastHelper.getInstance().show(ConsentRequestActivity.this, getString(R.string.Select_consent_expiry_date));
            } else if (tvFromDate.getText().toString().trim().isEmpty() || tvToDate.getText().toString().trim().isEmpty()) {

            } else {
                try {
                    AppLogger.logMessage("ConsentRequestActivity","tvFromdate: "+tvFromDate.getText());
                    AppLogger.logMessage("ConsentRequestActivity","tvTodate: "+tvToDate.getText());

                    fromDate = tvFromDate.getText().toString().trim();
                    toDate = tvToDate.getText().toString().trim();

                    // Parsing uses the same dd-MMM-yyyy pattern the pickers and range branches
                    // write; a parse failure falls to the catch below, which only logs, so nothing
                    // is sent.
                    Date fromDateObj = DateUtils.parseDate(fromDate, "dd-MMM-yyyy");
                    Date toDateObj = DateUtils.parseDate(toDate, "dd-MMM-yyyy");

                    // Equal dates pass, because after() is false for the same instant.
                    if (fromDateObj.after(toDateObj)) {
                        ToastHelper.getInstance().show(ConsentRequestActivity.this, getString(R.string.From_date_must_be_less_than_to_date));
                    } else if (allProvidersCheckBox.getVisibility() == 8) {
                        ToastHelper.getInstance().show(this, getString(R.string.Please_link_provider));
                    } else if (!providerAdapter.isAllChecked()) {
                        ToastHelper.getInstance().show(this, getString(R.string.Please_select_atleast_one_provider));
                    } else {
                        // First pass counts the ticked boxes to size the array exactly. For
                        // example, Prescription and OP consultation ticked gives i = 2.
                        int i = chkPrescription.isChecked() ? 1 : 0;
                        if (chkDischargeSummary.isChecked()) i++;
                        if (chkOPConsultation.isChecked()) i++;
                        if (chkDiagnosticReports.isChecked()) i++;
                        if (chkImmunizationRecord.isChecked()) i++;
                        if (chkWellnessRecord.isChecked()) i++;
                        if (chkHealthDocumentRecord.isChecked()) i++;
                        String[] hiTypes = new String[i];

                        // Second pass fills the array in a fixed order, so for the two ticked
                        // boxes above hiTypes becomes Prescription then OPConsultation, whatever
                        // order they were ticked in.
                        i = 0;

                        if (chkPrescription.isChecked()) {
                            hiTypes[i] = "Prescription";
                            i++;
                        }
                        if (chkDischargeSummary.isChecked()) {
                            hiTypes[i] = "DischargeSummary";
                            i++;
                        }
                        if (chkOPConsultation.isChecked()) {
                            hiTypes[i] = "OPConsultation";
                            i++;
                        }
                        if (chkDiagnosticReports.isChecked()) {
                            hiTypes[i] = "DiagnosticReport";
                            i++;
                        }
                        if (chkImmunizationRecord.isChecked()) {
                            hiTypes[i] = "ImmunizationRecord";
                            i++;
                        }
                        if (chkWellnessRecord.isChecked()) {
                            hiTypes[i] = "WellnessRecord";
                            i++;
                        }
                        if (chkHealthDocumentRecord.isChecked()) {
                            hiTypes[i] = "HealthDocumentRecord";
                        }

                        // The request dates are turned from dd-MMM-yyyy display text into
                        // yyyy-MM-dd.
                        String formattedFromDate = DateUtils.reformatDate(fromDate, "dd-MMM-yyyy", "yyyy-MM-dd");
                        String formattedToDate = DateUtils.reformatDate(toDate, "dd-MMM-yyyy", "yyyy-MM-dd");

                        // A new model is built on each successful tap; the field keeps it for
                        // onTokenReceived to send.
                        consentRequest = new ConsentRequestModel();
                        consentRequest.setAbhaAddress(healthId);
                        consentRequest.setFromDate(formattedFromDate);
                        consentRequest.setToDate(formattedToDate);
                        consentRequest.setHiType(hiTypes);

                        ArrayList<ConsentReqProvidersList> providerList = new ArrayList<>();
                        // For each linked HIP, only care contexts marked selected are sent, each
                        // paired with that HIP's patient reference.
                        for (int p = 0; p < hipList.size(); p++) {
                            String hipId = ((HipId) hipList.get(p)).getId();
                            ArrayList<ConsentProvidersCareContexts> selectedCareContexts = new ArrayList<>();
                            // A HIP id with no entry in the map gives null here, and the size()
                            // call then throws into the outer catch, which only logs.
                            ArrayList<PatientCareContextsModel> careContexts = (ArrayList) careContextsByHip.get(hipId);
                            for (int ccIdx = 0; ccIdx < careContexts.size(); ccIdx++) {
                                if (careContexts.get(ccIdx).isCareContextSelected()) {
                                    ConsentProvidersCareContexts careContext = new ConsentProvidersCareContexts();
                                    careContext.setCareContextReference(careContexts.get(ccIdx).getReferenceNumber());
                                    careContext.setPatientReference((String)patientReferenceByHip.get(hipId));
                                    selectedCareContexts.add(careContext);
                                }
                            }
                            // HIPs with no selected care contexts are left out of the providers
                            // list entirely.
                            if (!selectedCareContexts.isEmpty()) {
                                ConsentReqProvidersList hip = new ConsentReqProvidersList();
                                hip.setHipId(((HipId) hipList.get(p)).getId());
                                hip.setCareContexts(selectedCareContexts);
                                providerList.add(hip);
                            }
                        }
                        consentRequest.setProviders(providerList);

                        AppLogger.logMessage("ConsentRequestActivity", "Consent-Request: " + new Gson().toJson(consentRequest));
                        // The flag must be set before refreshToken, since onTokenReceived reads it
                        // to choose consent creation over the health ID fetch.
                        initialFetchPending = true;
                        new AuthTokenManager(this, this).refreshToken();
                    }
                } catch (Exception e) {
                    AppLogger.logMessage("Exception", "Exception: "+e.getMessage());
                }
            }
        });
        // All record types start ticked, matching allTypesSelected being true.
        selectAllHealthInfoTypes();
        // Set before the refresh so the startup token loads the health ID list.
        consentSubmitPending = true;
        new AuthTokenManager(this, this).refreshToken();
    }

    /**
     * Does nothing until hipList is loaded. Otherwise it writes the same allow flag onto every
     * HipId and the same selection onto every care context of that HIP. HIPs missing from the map
     * keep their care contexts unchanged.
     */
    private void setAllHipsAllowed(CompoundButton buttonView, boolean isChecked) {
        if (hipList != null) {
            for (int i = 0; i < hipList.size(); i++) {
                ((HipId) hipList.get(i)).setAllow(isChecked);
                String hipId = ((HipId) hipList.get(i)).getId();
                if (careContextsByHip != null && careContextsByHip.get(hipId) != null) {
                    ArrayList<PatientCareContextsModel> careContexts = (ArrayList) careContextsByHip.get(hipId);
                    for (int ccIdx = 0; ccIdx < careContexts.size(); ccIdx++) {
                        careContexts.get(ccIdx).setCareContextSelected(isChecked);
                    }
                }
            }
            // providerAdapter is non-null here because onHealthDataLinks sets hipList and the
            // adapter together.
            providerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tracks the state set by the select-all toggle and selectAllHealthInfoTypes, not the live
     * state of the individual boxes.
     */
    boolean allTypesSelected = false;
    TextView tvSelectAll;

    /**
     * Ticks all seven record type boxes and records that in allTypesSelected, so the next tap on
     * tvSelectAll clears them.
     */
    public void selectAllHealthInfoTypes() {
        chkImmunizationRecord.setChecked(true);
        chkDiagnosticReports.setChecked(true);
        chkOPConsultation.setChecked(true);
        chkDischargeSummary.setChecked(true);
        chkPrescription.setChecked(true);
        chkWellnessRecord.setChecked(true);
        chkHealthDocumentRecord.setChecked(true);
        allTypesSelected = true;
    }

    /**
     * initialFetchPending is tested first: if the consent button is pressed while the startup
     * fetch is still waiting, that token creates the consent, and consentSubmitPending stays set
     * for the next token. A token with neither flag set does nothing.
     */
    @Override
    public void onTokenReceived(String accessToken, int statusCode, String errorMessage) {
        if (initialFetchPending) {
            initialFetchPending = false;
            consentController.createConsentRequest(consentRequest, accessToken);
        } else if (consentSubmitPending) {
            consentSubmitPending = false;
            consentController.fetchHealthIdList();
        }
    }

    /**
     * An empty HIP list hides the all-providers box, which the consent button reads as no linked
     * provider. In either case the three collections replace the earlier ones and a new adapter is
     * built for them.
     */
    @Override
    public void onHealthDataLinks(ArrayList hipArrayList, HashMap careContextsHashMap, HashMap patientReferenceHashMap) {
        if (hipArrayList.isEmpty()) {
            allProvidersCheckBox.setVisibility(View.GONE);
            if (providerLayout != null) {
                providerLayout.setVisibility(View.GONE);
            }
        } else {
            allProvidersCheckBox.setVisibility(View.VISIBLE);
            providerLayout.setVisibility(View.VISIBLE);
        }
        hipList = hipArrayList;
        careContextsByHip = careContextsHashMap;
        patientReferenceByHip = patientReferenceHashMap;
        // The activity is passed as the adapter's listener, so row actions come back through
        // onPlusClicked and onHipUnchecked.
        providerAdapter = new HipGroupAdapter(this, hipArrayList, careContextsHashMap, this);
        providerList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        providerList.setAdapter(providerAdapter);
    }

    @Override
    public void onPlusClicked(String hipID, String hipName) {
        // The id is trimmed before lookup, so it must match a map key without surrounding spaces;
        // a missing key gives a null list to CareContextAdapter.
        ArrayList<PatientCareContextsModel> careContexts = (ArrayList) careContextsByHip.get(hipID.trim());
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_care_context_list);
        dialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);
        Button btnClose = dialog.findViewById(R.id.btnClose);
        Button btnDone = dialog.findViewById(R.id.btnSave);
        ViewGroup layout = dialog.findViewById(R.id.parent);
        AppConstants.applyFontRecursively(layout);
        TextView hipIdTextView = dialog.findViewById(R.id.tvProviderName);
        hipIdTextView.setText(hipName);
        RecyclerView ccRecyclerView = dialog.findViewById(R.id.rvCareContextList);
        ccRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The submit loop reads isCareContextSelected from the lists in careContextsByHip, so a
        // selection made in this dialog counts only if it is made on these same models.
        ccRecyclerView.setAdapter(new CareContextAdapter(this, careContexts));

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Attributes are copied before width and height are set to MATCH_PARENT, so the dialog
        // fills the screen and keeps its other window settings.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        dialog.show();
    }

    /**
     * Stores the array the health ID spinner listener indexes, then preselects the address shown
     * on the dashboard if it is in the list.
     */
    @Override
    public void onHealthIdsLoaded(String[] healthIds) {
        this.healthIds = healthIds;
        StringSpinnerAdapter hidAdapter = new StringSpinnerAdapter(this, healthIds);
        healthIdSpinner.setAdapter(hidAdapter);
        // A null from getHealthIdOnDashboard makes isEmpty throw into the catch below, which only
        // logs, leaving the spinner on its first item.
        String healthIdToSelect = DriefCaseApplication.getHealthIdOnDashboard();
        try {
            if (!healthIdToSelect.isEmpty()) {
                for (int i = 0; i < healthIdSpinner.getCount(); i++) {
                    if (healthIdSpinner.getItemAtPosition(i).equals(healthIdToSelect)) {
                        healthIdSpinner.setSelection(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Exception: "+e.getMessage());
        }
        // Position 4 is the lifetime choice, so the date fields default to a range that starts 100
        // years ago and ends today.
        spinnerDocDateRange.setSelection(4);
        // With no addresses, a dialog offers to link one; confirming swaps the navigation fragment
        // and closes this screen, while dismissing leaves the form open.
        if (this.healthIds.length == 0) {
            String message = getString( R.string.ABHA_address_not_found_Please_create_your_ABHA_Address);
            MessageDialog messageDialog = new MessageDialog(ConsentRequestActivity.this, message, new DialogCallback() {
                @Override
                public void onDismissed() {
                }
                @Override
                public void onConfirmed() {
                    AppNavigationActivity.getInstance().replaceFragment(new LinkAbhaFragment());
                    finish();
                }
            });
            messageDialog.setButtonText("Link ABHA Address");
            messageDialog.show();
        }
    }

    /**
     * Called when a single provider is unticked; the all-providers box is cleared so it no longer
     * claims every HIP is chosen.
     */
    @Override
    public void onHipUnchecked() {
        // The listener is detached while the box is unticked, so deselecting one provider does
        // not run setAllHipsAllowed(false) and clear every HIP and care-context selection.
        allProvidersCheckBox.setOnCheckedChangeListener(null);
        allProvidersCheckBox.setChecked(false);
        // The same listener as in onCreate is reattached so later taps on the box still select or
        // clear every HIP.
        allProvidersCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> setAllHipsAllowed(buttonView, isChecked));
    }

    /**
     * Both dialog outcomes open AbhaDetailsFragment with openRequests set to true and close this
     * activity, so the user always lands on the requests view.
     */
    @Override
    public void onConsentCreated() {
        String message = getString( R.string.Consent_accepted_successfully);
        MessageDialog messageDialog = new MessageDialog(ConsentRequestActivity.this, message, new DialogCallback() {
            @Override
            public void onDismissed() {
                Fragment abhaDeatilsFragment = new AbhaDetailsFragment();
                Bundle args = new Bundle();
                args.putBoolean("openRequests", true);
                abhaDeatilsFragment.setArguments(args);
                AppNavigationActivity.getInstance().replaceFragment(abhaDeatilsFragment);
                finish();
            }
            @Override
            public void onConfirmed() {
                Fragment abhaDeatilsFragment = new AbhaDetailsFragment();
                Bundle args = new Bundle();
                args.putBoolean("openRequests", true);
                abhaDeatilsFragment.setArguments(args);
                AppNavigationActivity.getInstance().replaceFragment(abhaDeatilsFragment);
                finish();
            }
        });
        messageDialog.setButtonText(getString(R.string.ok));
        messageDialog.show();
    }

    /**
     * docTypes must be filled before the adapter is built, since the adapter is given the list as
     * it stands.
     */
    public void initPurposeSpinner() {
        docTypes = new ArrayList();
        loadDocTypes();
        DocumentTypeSpinnerAdapter adapter = new DocumentTypeSpinnerAdapter(this, docTypes, true);
        spinnerPurposeOfRequest.setAdapter(adapter);
    }

    /**
     * The five labels and the five codes are paired by index, so both arrays must keep the same
     * order and length as the loop bound.
     */
    public void loadDocTypes() {
        String[] purpose = {"Self Requested", "Care Management", "Break the Glass", "Public Health", "Disease Specific Healthcare Research"};
        String[] docTypesTemp = {"PATRQT", "CAREMGT", "BTG", "PUBHLTH", "DSRCH"};
        for (int i = 0; i < 5; i++) {
            DocumentType_Model dt = new DocumentType_Model();
            dt.setDocType(purpose[i]);
            dt.setDocTypeId(docTypesTemp[i]);
            docTypes.add(dt);
        }
    }
}

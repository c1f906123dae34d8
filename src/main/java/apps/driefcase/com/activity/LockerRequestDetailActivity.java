/*
 * Shows a pending locker setup request from one requester, lets the user adjust which record
 * types, categories and date ranges each health information provider may share, and then approves
 * or denies the request. onCreate reads the request from the application, sets up the texts and
 * starts a token refresh before the patient-details fetch. showProviders installs the adapter,
 * which is handed this activity. showHiTypeDialog edits one provider's HiTypeModel in place. On
 * approve, buildSubscriptionRequest and then buildConsentAutoApprovalRequest read the adapter's
 * provider list and type map, and they fall back to empty source lists if showProviders has not
 * run yet. onRequestSubmitted hands the resulting ids back to the caller and closes the screen.
 */
package apps.driefcase.com.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.HiTypeModel;
import apps.driefcase.com.model.HipId;
import apps.driefcase.com.model.HiuId;
import apps.driefcase.com.model.LockerApprovalAuthorizationRequest;
import apps.driefcase.com.model.LockerApprovalIncludedSources;
import apps.driefcase.com.model.LockerApprovalSubscriptionRequest;
import apps.driefcase.com.model.LockerApproveRequest;
import apps.driefcase.com.model.LockerConsentAutoApprovalRequest;
import apps.driefcase.com.model.LockerSetupRequestModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthCallback;
import unnamed.AuthTokenManager;
import unnamed.DatePickerDialogHelper;
import unnamed.DatePickerListener;
import unnamed.DateUtils;
import unnamed.LockerRequestPresenter;
import unnamed.LockerRequestPresenterImpl;
import unnamed.LockerRequestView;
import unnamed.SubscriptionPresenterImpl;
import adapters.ProviderAdapter;

public class LockerRequestDetailActivity extends AppBaseAppCompatActivity implements LockerRequestView {

    /**
     * Taken from application-wide state in onCreate and may be null. When it is null, no presenter
     * is made, and the approve handler ends in its catch block because the builders dereference
     * it.
     */
    LockerSetupRequestModel requestModel;
    /**
     * Created only when a request model exists; both token callbacks call through it.
     */
    LockerRequestPresenter presenter;
    RecyclerView providerList;
    /**
     * Stays null until showProviders runs. While it is null, both builders skip all source
     * building and send empty included and excluded lists.
     */
    ProviderAdapter adapter;

    CheckBox autoFetchCheckBox, autoLinkCheckBox, autoGrantCheckBox;

    /**
     * Working copies of the open dialog's date range, shared between showHiTypeDialog and its
     * date-picker listeners. Each time the dialog opens they are reset from the model, and they
     * are written back only when OK is pressed.
     */
    String fromDate ="";
    String toDate = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.locker_request_detail_layout);
        //Set the context of the current activity
        DriefCaseApplication.setHostContext(this);
        ViewGroup parentView = this.findViewById(R.id.parent);
        AppConstants.applyFontRecursively(parentView);
        requestModel = DriefCaseApplication.getLockerSetupRequest();
        TextView tvRequester = findViewById(R.id.tvRequester);
        autoFetchCheckBox = findViewById(R.id.chkAutoFetchHealthData);
        autoLinkCheckBox = findViewById(R.id.chkAutoLinkHealthData);
        autoGrantCheckBox = findViewById(R.id.chkAutoGrantConsent);

        providerList=findViewById(R.id.providerList);

        Button btnDeny = findViewById(R.id.btnDeny);
        Button btnApprove = findViewById(R.id.btnApprove);

        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener( new TextView.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        btnDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A locker setup is denied by denying its subscription request; the result closes
                // this screen through onRequestSubmitted.
                if (requestModel != null) {
                    new SubscriptionPresenterImpl(LockerRequestDetailActivity.this, LockerRequestDetailActivity.this).deny(requestModel.getSubscription().getId());
                }
            }
        });
        // Builds the three parts of the approval and sends them together once a fresh access token
        // is available.
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The order matters: buildSubscriptionRequest can set the first provider to
                    // allowed and turn on all its types, and buildConsentAutoApprovalRequest runs
                    // afterwards on that changed state.
                    LockerApprovalSubscriptionRequest subscriptionRequest = buildSubscriptionRequest(requestModel);
                    LockerConsentAutoApprovalRequest autoApprovalRequest = buildConsentAutoApprovalRequest(requestModel);
                    // The authorization part carries only the request id and a perpetual-token
                    // flag that is always true here.
                    LockerApprovalAuthorizationRequest authorizationRequest = new LockerApprovalAuthorizationRequest();
                    authorizationRequest.setRequestId(requestModel.getAuthorization().getRequestId());
                    authorizationRequest.setGeneratePerpetualToken(true);

                    LockerApproveRequest approveRequest  = new LockerApproveRequest();
                    approveRequest.setSubscription(subscriptionRequest);
                    approveRequest.setAutoApproval(autoApprovalRequest);
                    approveRequest.setAuthorization(authorizationRequest);

                    // The approval goes out only from the token callback, which ignores the code
                    // and message and passes the access token straight to the presenter.
                    AuthTokenManager authTokenManager=new AuthTokenManager(LockerRequestDetailActivity.this, new AuthCallback() {
                        @Override
                        public void onTokenReceived(String accessToken, int code, String message) {
                            presenter.approveRequest(accessToken, approveRequest);

                        }
                    });
                    authTokenManager.refreshToken();

                }catch (Exception ex){
                    // Any failure while building, including a null request model, is only logged,
                    // and the screen stays open with nothing sent.
                    AppUtils.logMessage("Exception","Exception: "+ ex.getMessage());
                }

            }
        });

        // With no request model the layout stays on screen with its default texts, and no patient
        // fetch starts.
        if (requestModel != null) {
            presenter = new LockerRequestPresenterImpl(this, this);

            String requester = requestModel.getSubscription().getHiu().getName();


            // Each of the three checkbox labels below is built by placing the requester's name
            // between two localized string resources.
            tvRequester.setText(requester + " access request");
            String holder = getString(R.string.when_new_data_is_available_allow) + " " + requester + " " + getString(R.string.to_automatically_fetch_and_store_records);
            // All three options start checked.
            autoFetchCheckBox.setChecked(true);
            autoFetchCheckBox.setText(holder);

            holder = getString(R.string.allow_health_records_from) + " " + requester + " " + getString(R.string.to_be_linked);
            autoLinkCheckBox.setText(holder);
            autoLinkCheckBox.setChecked(true);

            holder = getString(R.string.automatically_grant_consent_request_by) + " " + requester;
            autoGrantCheckBox.setText(holder);
            autoGrantCheckBox.setChecked(true);

            // Patient details are fetched only after a token refresh, using the patient id from
            // the request's authorization part.
            AuthTokenManager authTokenManager = new AuthTokenManager(LockerRequestDetailActivity.this, new AuthCallback() {
                @Override
                public void onTokenReceived(String accessToken, int code, String message) {
                    presenter.fetchPatientDetails(accessToken, requestModel.getAuthorization().getPatientId());
                }
            });
            authTokenManager.refreshToken();

        }
    }

    /**
     * Opens a dialog that edits one provider's HiTypeModel. The seven record-type boxes, the
     * existing and new categories and both dates are loaded from the model. Changes reach the
     * model only when OK is pressed; back and cancel just dismiss and leave the model unchanged,
     * although the activity's date fields keep any pick until the next open.
     */
    @Override
    public void showHiTypeDialog(HiTypeModel hiTypeModel, String healthInfoProviderName){

        final Dialog hipDialog = new Dialog(this);
        hipDialog.setContentView(R.layout.hip_group_child_layout);
        ViewGroup parentView = hipDialog.findViewById(R.id.parent);
        AppConstants.applyFontRecursively(parentView);
        final CheckBox chkDiagnosticReport = hipDialog.findViewById(R.id.chkDiagnosticReport);
        final CheckBox chkDischargeSummary = hipDialog.findViewById(R.id.chkDischargeSummary);
        final CheckBox chkHealthDocumentRecord = hipDialog.findViewById(R.id.chkHealthDocumentRecord);
        final CheckBox chkOPConsultation = hipDialog.findViewById(R.id.chkOPConsultation);
        final CheckBox chkPrescriptions = hipDialog.findViewById(R.id.chkPrescription);
        final CheckBox chkImmunizationRecord = hipDialog.findViewById(R.id.chkImmunizationRecord);
        final CheckBox chkWellnessRecord = hipDialog.findViewById(R.id.chkWellnessRecord);

        // The care-context and date-range sections are made visible for this screen.
        LinearLayout callContxtLayout = hipDialog.findViewById(R.id.ll_careContextLayout);
        callContxtLayout.setVisibility(View.VISIBLE);
        final CheckBox chkNewRecord = hipDialog.findViewById(R.id.chkNewRecord);
        final CheckBox chkExistingRecord = hipDialog.findViewById(R.id.chkExisting);

        LinearLayout toFromlayout = hipDialog.findViewById(R.id.ll_ToFrom);
        toFromlayout.setVisibility(View.VISIBLE);

        LinearLayout toDatelayout = hipDialog.findViewById(R.id.ll_Todate);
        toDatelayout.setVisibility(View.VISIBLE);

        LinearLayout lltvTodate = hipDialog.findViewById(R.id.ll_tvTodate);
        final TextView tvTodate = hipDialog.findViewById(R.id.tvTodate);

        LinearLayout lltvFromdate = hipDialog.findViewById(R.id.ll_tvFromdate);
        final TextView tvFromdate = hipDialog.findViewById(R.id.tvFromdate);

        TextView modulename = hipDialog.findViewById(R.id.modulename);
        modulename.setText(healthInfoProviderName);

        // Resetting the shared fields here means a date picked in a cancelled dialog cannot leak
        // into a later OK on another provider.
        fromDate=hiTypeModel.getFromDate();
        toDate=hiTypeModel.getToDate();
        // Display text only. If parsing fails, formatDate returns the raw string, so the label
        // shows it unchanged.
        String formatfromdate = formatDate(hiTypeModel.getFromDate());
        String formattodate = formatDate(hiTypeModel.getToDate());

        tvFromdate.setText(formatfromdate);
        tvTodate.setText(formattodate);


        TextView btnOk = hipDialog.findViewById(R.id.btnOk);
        TextView btnCancel = hipDialog.findViewById(R.id.btnCancel);
        ImageButton backbutton = hipDialog.findViewById(R.id.backBtn);

        chkDiagnosticReport.setChecked(hiTypeModel.isDiagnosticReport());
        chkDischargeSummary.setChecked(hiTypeModel.isDischargeSummery());
        chkHealthDocumentRecord.setChecked(hiTypeModel.isHealthDocumentRecord());
        chkOPConsultation.setChecked(hiTypeModel.isOpConsultation());
        chkPrescriptions.setChecked(hiTypeModel.isPrescription());
        chkImmunizationRecord.setChecked(hiTypeModel.isImmunizationRecord());
        chkWellnessRecord.setChecked(hiTypeModel.isWellnessRecord());
        chkExistingRecord.setChecked(hiTypeModel.isExisting());
        chkNewRecord.setChecked(hiTypeModel.isNewRecord());

        // The from-date and to-date handlers are identical except for the field and label they
        // update.
        lltvFromdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The calendar starts at the current day, so the picker opens on today rather than
                // on the stored date.
                final Calendar myCalendar = Calendar.getInstance();
                DatePickerDialogHelper datePickerDialog = new DatePickerDialogHelper(LockerRequestDetailActivity.this, new DatePickerListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker) {
                        myCalendar.set(Calendar.YEAR, datePicker.getYear());
                        myCalendar.set(Calendar.MONTH, datePicker.getMonth());
                        myCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                        String dateformat = "yyyy-MM-dd";
                        // Locale.US keeps the digits and pattern output fixed whatever locale the
                        // app has applied.
                        SimpleDateFormat sdf = new SimpleDateFormat(dateformat, Locale.US);
                        String formatted_date = sdf.format(myCalendar.getTime());
                        // The stored value is the picked day as yyyy-MM-dd, then "T", then the
                        // model's temp time. With a temp time of "00:00:00", for example, the
                        // result is the chosen day followed by "T00:00:00".
                        fromDate =formatted_date+"T"+hiTypeModel.getTempTime();
                        try {
                            // Only the label is reformatted to dd-MMM-yyyy. If the reformat
                            // throws, the empty catch leaves the yyyy-MM-dd text on the label.
                            formatted_date = DateUtils.reformatDate(formatted_date,dateformat,"dd-MMM-yyyy");
                        }catch (Exception ex){}
                        tvFromdate.setText(formatted_date);
                    }
                }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH), false);

                datePickerDialog.show();
            }
        });
        // Same flow as the from-date handler, writing toDate and the to-date label.
        lltvTodate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar myCalendar = Calendar.getInstance();
                DatePickerDialogHelper datePickerDialog = new DatePickerDialogHelper(LockerRequestDetailActivity.this, new DatePickerListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker) {
                        myCalendar.set(Calendar.YEAR, datePicker.getYear());
                        myCalendar.set(Calendar.MONTH, datePicker.getMonth());
                        myCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                        String dateformat = "yyyy-MM-dd";
                        SimpleDateFormat sdf = new SimpleDateFormat(dateformat, Locale.US);
                        String formatted_date = sdf.format(myCalendar.getTime());
                        toDate =formatted_date+"T"+hiTypeModel.getTempTime();
                        try {
                            formatted_date = DateUtils.reformatDate(formatted_date,dateformat,"dd-MMM-yyyy");
                        }catch (Exception ex){}
                        tvTodate.setText(formatted_date);
                    }
                }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH), false);

                datePickerDialog.show();
            }
        });

        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hipDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hipDialog.dismiss();
            }
        });
        // Copies all nine checkbox states and both working dates into the model passed in. The
        // builders see these edits only when that object is the one held in the adapter's map.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hiTypeModel.setDiagnosticReport(chkDiagnosticReport.isChecked());
                hiTypeModel.setDischargeSummery(chkDischargeSummary.isChecked());
                hiTypeModel.setHealthDocumentRecord(chkHealthDocumentRecord.isChecked());
                hiTypeModel.setOpConsultation(chkOPConsultation.isChecked());
                hiTypeModel.setPrescription(chkPrescriptions.isChecked());
                hiTypeModel.setImmunizationRecord(chkImmunizationRecord.isChecked());
                hiTypeModel.setWellnessRecord(chkWellnessRecord.isChecked());
                hiTypeModel.setExisting(chkExistingRecord.isChecked());
                hiTypeModel.setNewRecord(chkNewRecord.isChecked());
                hiTypeModel.setFromDate(fromDate);
                hiTypeModel.setToDate(toDate);
                hipDialog.dismiss();
            }
        });


        hipDialog.show();

    }


    /**
     * Called with the ids from a submitted approve or deny. A null id becomes an empty string, so
     * the caller never reads a null extra, and result code 6060 is set before the screen closes.
     */
    @Override
    public void onRequestSubmitted(String subscriptionId, String authorizationId, String autoApprovalId){
        Intent intent = new Intent();
        intent.putExtra("subscriptionId", subscriptionId != null ? subscriptionId : "");
        intent.putExtra("authorizationId", authorizationId != null ? authorizationId : "");
        intent.putExtra("autoApprovalId", autoApprovalId != null ? autoApprovalId : "");
        setResult(6060, intent);
        finish();
    }

    /**
     * Each call replaces the previous adapter, so the approve path reads whichever provider list
     * and type map arrived last.
     */
    @Override
    public void showProviders(ArrayList<HipId> hips, HashMap<String, HiTypeModel> mapHiType) {

        adapter=new ProviderAdapter(LockerRequestDetailActivity.this,hips,mapHiType,LockerRequestDetailActivity.this);
        providerList.setLayoutManager(new LinearLayoutManager(LockerRequestDetailActivity.this, LinearLayoutManager.VERTICAL, false));
        providerList.setAdapter(adapter);
    }


    /**
     * Turns a timestamp into dd-MMM-yyyy by choosing the input pattern from its shape. A "Z"
     * anywhere picks the literal-Z pattern. Otherwise a "." picks a two-digit fraction, as in
     * "…T10:30:00.25". Otherwise plain seconds are used. On any failure the input comes back
     * unchanged, and a null input comes back as null after the thrown exception is logged.
     */
    public String formatDate(String _date) {
        String formatDate = _date;
        try {

            String dateformat = "yyyy-MM-dd'T'HH:mm:ss";
            if (_date.indexOf("Z") != -1) {
                dateformat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
            } else if (_date.indexOf(".") != -1) {
                dateformat = "yyyy-MM-dd'T'HH:mm:ss.SS";
            }

            formatDate = DateUtils.reformatDate(_date, dateformat, "dd-MMM-yyyy");
        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
        }
        return formatDate;
    }

    /**
     * Inverse of buildIncludedSources: it lists the types and categories that are unchecked for
     * one provider. With no map entry for the id, both arrays stay null; the builders read their
     * lengths, so such a provider ends the build inside their catch.
     */
    public LockerApprovalIncludedSources buildExcludedSources(String hipId, HashMap<String, HiTypeModel> mapHiType) {
        AppUtils.logMessage("LockerRequestDetailActivity","hipId==> "+hipId+" | mapHiType.get(hipId): "+mapHiType.get(hipId));
        String[] hiTypes = null;
        String[] catg = null;
        if (mapHiType.get(hipId) != null) {
            HiTypeModel hiTypeModel = mapHiType.get(hipId);
            // Unchecked record types are the excluded ones
            ArrayList<String> hiArry = new ArrayList<>();
            // The seven checks use the same names and order as buildIncludedSources, so for any
            // model the included and excluded type lists together cover all seven.
            if(!hiTypeModel.isDiagnosticReport()){
                hiArry.add("DiagnosticReport");
            }if(! hiTypeModel.isPrescription()){
                hiArry.add("Prescription");
            }if(!hiTypeModel.isImmunizationRecord()){
                hiArry.add("ImmunizationRecord");
            }if(!hiTypeModel.isDischargeSummery()){
                hiArry.add("DischargeSummary");
            }if(!hiTypeModel.isOpConsultation()){
                hiArry.add("OPConsultation");
            }if(!hiTypeModel.isHealthDocumentRecord()){
                hiArry.add("HealthDocumentRecord");
            }if(!hiTypeModel.isWellnessRecord()){
                hiArry.add("WellnessRecord");
            }

            hiTypes=new String[hiArry.size()];
            for (int i=0; i<hiArry.size(); i++){
                hiTypes[i]=hiArry.get(i);
            }

            ArrayList<String> categoriesArry = new ArrayList<>();

            // An unchecked existing box excludes "LINK" and an unchecked new-record box excludes
            // "DATA", mirroring how buildIncludedSources adds them.
            if (!hiTypeModel.isExisting()) {
                categoriesArry.add("LINK");
            }
            if (!hiTypeModel.isNewRecord()) {
                categoriesArry.add("DATA");
            }

            catg = new String[categoriesArry.size()];
            for (int i = 0; i < categoriesArry.size(); i++) {
                catg[i] = categoriesArry.get(i);
            }

        }

        LockerApprovalIncludedSources excludedSources= new LockerApprovalIncludedSources();
        excludedSources.setHiTypes(hiTypes);
        excludedSources.setCategories(catg);
        return excludedSources;

    }

    /**
     * Decides between one provider-wide source and per-provider sources. Any disallowed provider
     * makes the request provider-specific, unless the first entry has id "0". That entry is sent
     * with a null hip and is forced to allowed, with all seven types turned on. If every provider
     * applies and none excludes anything, one source goes out with the excluded list null.
     * Otherwise each allowed provider gets its own included source, plus an excluded source when
     * it drops any types.
     */
    public LockerApprovalSubscriptionRequest buildSubscriptionRequest(LockerSetupRequestModel requestModel){


        ArrayList<LockerApprovalIncludedSources> includedSourcesArrayList= new ArrayList<>();
        ArrayList<LockerApprovalIncludedSources> excludedSourcesArrayList= new ArrayList<>();
        // Both flags keep these defaults when the adapter is null, so an early approve reports all
        // providers applicable with empty source lists.
        boolean isApplicableForAllHIPs=true;
        boolean isAnythingExcluded=false;
        try {
            if (adapter != null){

                ArrayList<HipId> hips = adapter.getHipList();
                HashMap<String, HiTypeModel> mapHiType = adapter.getHiTypeMap();
                for (int i = 0; i < hips.size(); i++) {
                    if(!hips.get(i).isAllow())
                        isApplicableForAllHIPs=false;

                }


                AppUtils.logMessage("LockerRequestDetailActivity","isApplicableForAllHIPs--> "+isApplicableForAllHIPs);
                // This changes the adapter's own objects: the "0" entry stays allowed and fully
                // checked after this call. Its categories and dates are left as they were.
                if(hips.size() > 0 && hips.get(0).getId().equals("0")&& !isApplicableForAllHIPs){
                    isApplicableForAllHIPs=true;
                    hips.get(0).setAllow(true);
                    HiTypeModel hiTypeModel = mapHiType.get(hips.get(0).getId());
                    setAllHiTypes(true,hiTypeModel);
                }


                // The scan stops at the first provider with any unchecked type or category. One
                // such provider is enough to switch to the per-provider lists.
                if (isApplicableForAllHIPs){
                    // Example: with providers A and B both allowed and Prescription unchecked for
                    // A, the scan stops at A. The per-provider branch then sends A with six
                    // included types and an excluded source of ["Prescription"], and B with all
                    // seven included types and no excluded source.
                    for (int i = 0; i < hips.size(); i++) {

                        LockerApprovalIncludedSources excludedSources= buildExcludedSources(hips.get(i).getId(), mapHiType);
                        AppUtils.logMessage("LockerRequestDetailActivity","HIPName: "+hips.get(i).getName()+" | excludedSources.getHiTypes().length: "+excludedSources.getHiTypes().length);

                        if(excludedSources.getHiTypes().length>0 || excludedSources.getCategories().length>0){
                            isAnythingExcluded = true;
                            break;
                        }

                    }

                }
                AppUtils.logMessage("LockerRequestDetailActivity","isApplicableForAllHIPs: "+isApplicableForAllHIPs+" | isAnythingExcluded: "+isAnythingExcluded);
                // Reached either with every provider allowed or after the "0" override. Without a
                // leading "0" entry and with any provider disallowed, the final else runs instead.
                if(isApplicableForAllHIPs){

                    if(!isAnythingExcluded){
                        LockerApprovalIncludedSources includedSources;

                        // With no providers, or a leading "0" entry, buildIncludedSources gets an
                        // empty id and returns the full default set. Otherwise the first
                        // provider's model stands for all of them.
                        if (hips.size() == 0)
                            includedSources = buildIncludedSources("", mapHiType);
                        else if (hips.get(0).getId().equals("0"))
                            includedSources = buildIncludedSources("", mapHiType);
                        else
                            includedSources = buildIncludedSources(hips.get(0).getId(), mapHiType);

                        includedSources.setPurpose(requestModel.getSubscription().getPurpose());
                        includedSources.setHip(null);
                        // In the provider-wide case the categories built from the model are
                        // replaced by the subscription's own categories.
                        includedSources.setCategories(requestModel.getSubscription().getCategories());
                        includedSources.setPeriod(requestModel.getSubscription().getPeriod());
                        includedSourcesArrayList.add(includedSources);

                        // A null excluded list marks the fully open case. The other branches leave
                        // an empty or filled list instead.
                        excludedSourcesArrayList=null;
                    }
                    else{
                        for (int i = 0; i < hips.size(); i++) {
                            if(hips.get(i).isAllow()){
                                LockerApprovalIncludedSources includedSources= buildIncludedSources(hips.get(i).getId(), mapHiType);
                                includedSources.setPurpose(requestModel.getSubscription().getPurpose());
                                // Unlike the provider-wide case, the categories here stay as built
                                // from each model's existing and new boxes.
                                if (hips.get(i).getId().equals("0"))
                                    includedSources.setHip(null);
                                else
                                    includedSources.setHip(hips.get(i));
                                includedSources.setPeriod(requestModel.getSubscription().getPeriod());

                                includedSourcesArrayList.add(includedSources);
                                AppUtils.logMessage("LockerRequestDetailActivity","includedSources.getHiTypes().length: "+includedSources.getHiTypes().length);
                                // Seven is the full type count from buildIncludedSources, so only
                                // providers that drop at least one type are checked for
                                // exclusions.
                                if(includedSources.getHiTypes().length != 7){
                                    LockerApprovalIncludedSources excludedSources= buildExcludedSources(hips.get(i).getId(), mapHiType);
                                    AppUtils.logMessage("LockerRequestDetailActivity","excludedSources.getHiTypes().length==> "+excludedSources.getHiTypes().length);

                                    // Only dropped types add an excluded source. A provider that
                                    // drops only a category stays in the included list with fewer
                                    // categories and gets no excluded entry.
                                    if(excludedSources.getHiTypes().length>0){
                                        excludedSources.setPurpose(requestModel.getSubscription().getPurpose());
                                        if (hips.get(i).getId().equals("0"))
                                            excludedSources.setHip(null);
                                        else
                                            excludedSources.setHip(hips.get(i));
                                        excludedSources.setPeriod(requestModel.getSubscription().getPeriod());

                                        AppUtils.logMessage("LockerRequestDetailActivity", "Subscription: excludedSources.getPurpose().getText(): "+excludedSources.getPurpose().getText());

                                        excludedSourcesArrayList.add(excludedSources);

                                    }
                                }

                            }
                        }
                    }
                }else{
                    // Reached only when some provider is disallowed and the first entry is not
                    // "0". Disallowed providers are left out, and each allowed one is sent with
                    // its hip and the subscription's categories.
                    for (int i = 0; i < hips.size(); i++) {

                        if(hips.get(i).isAllow()){
                            LockerApprovalIncludedSources includedSources= buildIncludedSources(hips.get(i).getId(), mapHiType);
                            includedSources.setPurpose(requestModel.getSubscription().getPurpose());
                            includedSources.setHip(hips.get(i));
                            includedSources.setCategories(requestModel.getSubscription().getCategories());
                            includedSources.setPeriod(requestModel.getSubscription().getPeriod());
                            includedSourcesArrayList.add(includedSources);
                        }
                    }

                }
            }
        }catch (Exception ex){
            AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
        }

        // This is built outside the try, so a null request model throws here to the approve
        // handler's catch.
        LockerApprovalSubscriptionRequest subscriptionRequest= new LockerApprovalSubscriptionRequest();
        subscriptionRequest.setRequestId(requestModel.getSubscription().getId());
        // Reports the flag after the "0" override, not the raw result of the allow scan.
        subscriptionRequest.setApplicableForAllHIPs(isApplicableForAllHIPs);
        subscriptionRequest.setIncludedSources(includedSourcesArrayList);
        subscriptionRequest.setExcludedSources(excludedSourcesArrayList);

        return subscriptionRequest;

    }
    /**
     * Follows the same decision tree as buildSubscriptionRequest and returns the requester's hiu
     * instead of a request id. The "0" override differs: it applies whenever the first entry is
     * "0", even when every provider is already allowed, and it does not turn on that entry's
     * types. Because this runs after buildSubscriptionRequest, it still sees the types that
     * builder turned on.
     */
    public LockerConsentAutoApprovalRequest buildConsentAutoApprovalRequest(LockerSetupRequestModel requestModel){

        // Read before the try, so a null request model or subscription throws straight to the
        // caller.
        HiuId hiuIdObj = requestModel.getSubscription().getHiu();

        ArrayList<LockerApprovalIncludedSources> includedSourcesArrayList= new ArrayList<>();
        ArrayList<LockerApprovalIncludedSources> excludedSourcesArrayList= new ArrayList<>();
        boolean isApplicableForAllHIPs=true;
        boolean isAnythingExcluded=false;

        try {
            if (adapter != null){

                ArrayList<HipId> hips = adapter.getHipList();
                HashMap<String, HiTypeModel> mapHiType = adapter.getHiTypeMap();
                for (int i = 0; i < hips.size(); i++) {
                    if(!hips.get(i).isAllow())
                        isApplicableForAllHIPs=false;

                }

                // When a leading "0" entry exists, this makes the request provider-wide whatever
                // the other providers' allow states are.
                if(hips.size() > 0 && hips.get(0).getId().equals("0")){
                    hips.get(0).setAllow(true);
                    isApplicableForAllHIPs=true;
                }

                if (isApplicableForAllHIPs){
                    for (int i = 0; i < hips.size(); i++) {

                        LockerApprovalIncludedSources excludedSources= buildExcludedSources(hips.get(i).getId(), mapHiType);
                        AppUtils.logMessage("LockerRequestDetailActivity","HIPName: "+hips.get(i).getName()+" | excludedSources.getHiTypes().length: "+excludedSources.getHiTypes().length);

                        if(excludedSources.getHiTypes().length>0 || excludedSources.getCategories().length>0){
                            isAnythingExcluded = true;
                            break;
                        }

                    }

                }
                AppUtils.logMessage("LockerRequestDetailActivity","isApplicableForAllHIPs: "+isApplicableForAllHIPs+" | isAnythingExcluded: "+isAnythingExcluded);

                if(isApplicableForAllHIPs){
                    if(!isAnythingExcluded){

                        LockerApprovalIncludedSources includedSources;

                        if (hips.size() == 0)
                            includedSources = buildIncludedSources("", mapHiType);
                        else if (hips.get(0).getId().equals("0"))
                            includedSources = buildIncludedSources("", mapHiType);
                        else
                            includedSources = buildIncludedSources(hips.get(0).getId(), mapHiType);

                        includedSources.setPurpose(requestModel.getSubscription().getPurpose());
                        includedSources.setHip(null);
                        includedSources.setCategories(requestModel.getSubscription().getCategories());
                        includedSources.setPeriod(requestModel.getSubscription().getPeriod());

                        includedSourcesArrayList.add(includedSources);

                        // As in the subscription request, a null excluded list marks the case
                        // where nothing is excluded.
                        excludedSourcesArrayList=null;

                    }
                    else{
                        for (int i = 0; i < hips.size(); i++) {
                            if(hips.get(i).isAllow()){
                                LockerApprovalIncludedSources includedSources= buildIncludedSources(hips.get(i).getId(), mapHiType);
                                includedSources.setPurpose(requestModel.getSubscription().getPurpose());
                                if (hips.get(i).getId().equals("0"))
                                    includedSources.setHip(null);
                                else
                                    includedSources.setHip(hips.get(i));
                                includedSources.setPeriod(requestModel.getSubscription().getPeriod());
                                includedSourcesArrayList.add(includedSources);

                                // The same seven-type check as the subscription builder, so both
                                // requests carry matching per-provider exclusions for the same
                                // adapter state.
                                if(includedSources.getHiTypes().length != 7){
                                    LockerApprovalIncludedSources excludedSources= buildExcludedSources(hips.get(i).getId(), mapHiType);
                                    if(excludedSources.getHiTypes().length>0){
                                        excludedSources.setPurpose(requestModel.getSubscription().getPurpose());
                                        if (hips.get(i).getId().equals("0"))
                                            excludedSources.setHip(null);
                                        else
                                            excludedSources.setHip(hips.get(i));
                                        excludedSources.setPeriod(requestModel.getSubscription().getPeriod());
                                        excludedSourcesArrayList.add(excludedSources);

                                    }
                                }

                            }
                        }
                    }
                }else{
                    // Reached only without a leading "0" entry and with at least one disallowed
                    // provider, and only the allowed providers are sent.
                    for (int i = 0; i < hips.size(); i++) {

                        if(hips.get(i).isAllow()){
                            LockerApprovalIncludedSources includedSources= buildIncludedSources(hips.get(i).getId(), mapHiType);
                            includedSources.setPurpose(requestModel.getSubscription().getPurpose());
                            includedSources.setHip(hips.get(i));
                            includedSources.setCategories(requestModel.getSubscription().getCategories());
                            includedSources.setPeriod(requestModel.getSubscription().getPeriod());
                            includedSourcesArrayList.add(includedSources);
                        }
                    }

                }
            }
        }catch (Exception ex){
            AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
        }

        LockerConsentAutoApprovalRequest consentAutoApprovalRequest= new LockerConsentAutoApprovalRequest();

        consentAutoApprovalRequest.setApplicableForAllHIPs(isApplicableForAllHIPs);
        consentAutoApprovalRequest.setHiu(hiuIdObj);
        consentAutoApprovalRequest.setIncludedSources(includedSourcesArrayList);
        consentAutoApprovalRequest.setExcludedSources(excludedSourcesArrayList);
        return consentAutoApprovalRequest;

    }

    /**
     * Lists the checked types and categories for one provider. An empty id, or an id with no map
     * entry, gives all seven types and both categories. Callers pass an empty id for the
     * provider-wide case.
     */
    public LockerApprovalIncludedSources buildIncludedSources(String hipId, HashMap<String,HiTypeModel> mapHiType) {
        String[] hiTypes = null;
        String[] catg = null;

        // The empty-id test comes first, so the provider-wide calls never look up an empty key in
        // the map.
        if (!hipId.isEmpty() && mapHiType.get(hipId) != null) {

            HiTypeModel hiTypeModel = mapHiType.get(hipId);

            ArrayList<String> hiArry = new ArrayList<>();
            if(hiTypeModel.isDiagnosticReport()){
                hiArry.add("DiagnosticReport");
            }
            if(hiTypeModel.isPrescription()){
                hiArry.add("Prescription");
            }
            if(hiTypeModel.isImmunizationRecord()){
                hiArry.add("ImmunizationRecord");
            }
            if(hiTypeModel.isDischargeSummery()){
                hiArry.add("DischargeSummary");
            }
            if(hiTypeModel.isOpConsultation()){
                hiArry.add("OPConsultation");
            }
            if(hiTypeModel.isHealthDocumentRecord()){
                hiArry.add("HealthDocumentRecord");
            }
            if(hiTypeModel.isWellnessRecord()){
                hiArry.add("WellnessRecord");
            }
            hiTypes= new String [hiArry.size()];
            for (int i=0; i<hiArry.size(); i++){
                hiTypes[i]=hiArry.get(i);
            }

            ArrayList<String> categoriesArry = new ArrayList<>();
            // A checked existing box adds "LINK" and a checked new-record box adds "DATA". With
            // both checked the order is LINK then DATA, while the default branch lists DATA first.
            if (hiTypeModel.isExisting()) {
                categoriesArry.add("LINK");
            }
            if (hiTypeModel.isNewRecord()) {
                categoriesArry.add("DATA");
            }

            catg = new String[categoriesArry.size()];
            for (int i = 0; i < categoriesArry.size(); i++) {
                catg[i] = categoriesArry.get(i);
            }

        } else {

            // Without a matching entry every type and category is included
            hiTypes = new String[]{"DiagnosticReport", "Prescription", "ImmunizationRecord", "DischargeSummary",
                    "OPConsultation", "HealthDocumentRecord", "WellnessRecord"};

            // The default categories are always both values, whatever any model holds.
            catg = new String[]{"DATA", "LINK"};

        }

        // The returned source carries only types and categories. Callers set purpose, hip and
        // period themselves.
        LockerApprovalIncludedSources includedSources= new LockerApprovalIncludedSources();
        includedSources.setHiTypes(hiTypes);
        includedSources.setCategories(catg);

        return includedSources;
    }
    /**
     * Sets all seven record-type flags to one value. The existing and new-record categories and
     * the dates are left untouched.
     */
    public void setAllHiTypes(boolean isAllAllowed,HiTypeModel hiTypeModel){

        hiTypeModel.setDiagnosticReport(isAllAllowed);
        hiTypeModel.setDischargeSummery(isAllAllowed);
        hiTypeModel.setPrescription(isAllAllowed);
        hiTypeModel.setOpConsultation(isAllAllowed);
        hiTypeModel.setImmunizationRecord(isAllAllowed);
        hiTypeModel.setWellnessRecord(isAllAllowed);
        hiTypeModel.setHealthDocumentRecord(isAllAllowed);

    }

}

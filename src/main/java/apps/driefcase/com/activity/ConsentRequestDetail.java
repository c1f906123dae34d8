/*
 * Shows one incoming health-data consent request, lets the user narrow its dates, record types and
 * providers, and then approves or denies it through the ConsentActions presenter. onCreate takes
 * the request from AbhaDetailsFragment.getSelectedConsent(), fills the screen and, after a token
 * refresh, asks the presenter for the patient's links; these arrive in showProviders and fill
 * hipIds, careContextsByHip and patientRefsByHip. Approve checks those providers and calls
 * presenter.onRetryConsentPinExists(). The path then runs through ConsentView callbacks:
 * handlePatientInfo opens the PIN dialog or goes straight to submitApproval, and onPinVerified
 * also calls submitApproval. submitApproval builds the approval from the edited request, the HIP
 * allow flags and the care-context selections, then sends it after another token refresh. Deny
 * confirms, refreshes the token and calls denyConsentRequest, and both outcomes close the screen
 * with result code 7777.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CareContextModel;
import apps.driefcase.com.model.ConsentApprovalDetail;
import apps.driefcase.com.model.ConsentApprovalRequest;
import apps.driefcase.com.model.ConsentApprovalResponse;
import apps.driefcase.com.model.HipId;
import apps.driefcase.com.model.PatientCareContextsModel;
import apps.driefcase.com.model.PatientInfoResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AbhaDetailsFragment;
import unnamed.AuthTokenManager;
import unnamed.CareContextAdapter;
import unnamed.ConfirmDialog;
import unnamed.ConsentActions;
import unnamed.ConsentItem;
import unnamed.ConsentRequestRepository;
import unnamed.ConsentView;
import unnamed.DatePickerDialogHelper;
import unnamed.DatePickerListener;
import unnamed.DateUtils;
import unnamed.DialogCallback;
import com.google.gson.Gson;
import unnamed.PermissionDialog;
import adapters.ProviderAdapter;
import unnamed.ToastHelper;

/**
 * Acts as both the Activity and the ConsentView. It passes itself twice to
 * ConsentRequestRepository, and results come back through the overridden methods further down.
 */
public class ConsentRequestDetail extends AppBaseAppCompatActivity implements ConsentView {
    /**
     * Always the activity itself. It is kept for listeners and dialogs that need a Context, and
     * for the (Activity) casts used by ToastHelper.
     */
    Context context;
    /**
     * The request being answered. submitApproval writes the edited dates and the frequency repeats
     * back into its permission object, so after an approval attempt it holds those edits rather
     * than the received values.
     */
    ConsentItem consentRequest;
    TextView tvFromDate, tvToDate, tvExpiry;
    RelativeLayout rlFromDate, rlToDate, rlExpiry;
    LinearLayout llProvider;
    CheckBox chkAll, chkDiagnosticReport, chkDischargeSummary, chkHealthDocumentRecord, chkOPConsultation, chkPrescription, chkImmunizationRecord, chkWellnessRecord;
    RecyclerView rvProvider;
    ProviderAdapter providerAdapter;
    ConsentActions presenter;
    /**
     * Holds HipId elements and stays null until showProviders runs. The Approve handler and
     * onAllCheckChanged use null to tell that providers have not loaded yet.
     */
    ArrayList hipIds;
    /**
     * Maps a HIP id to an ArrayList of PatientCareContextsModel. A HIP may have no entry, and the
     * loops below skip it.
     */
    HashMap careContextsByHip;
    /**
     * Maps a HIP id to the patient reference string that submitApproval copies into every selected
     * CareContextModel of that HIP.
     */
    HashMap patientRefsByHip;
    /**
     * Only the PIN dialog is stored here, so that onPinVerified and onPinFailed can dismiss it.
     * showCareContextList uses its own local dialog and leaves this field untouched.
     */
    Dialog dialog;
    private boolean suppressListener = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.consent_request_detail_layout);
        DriefCaseApplication.setHostContext(this);
        // This runs after setContentView because findViewById(R.id.parent) needs the inflated
        // layout.
        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));
        context=this;
        TextView tvPatientName =findViewById(R.id.tvPatientName);
        TextView tvRequester=findViewById(R.id.tvRequester);
        TextView tvPurpose=findViewById(R.id.tvPurpose);
        TextView tvDeny=findViewById(R.id.tvDeny);
        TextView tvApprove=findViewById(R.id.tvApprove);

        ImageButton img_back_btn=findViewById(R.id.backBtn);
        LinearLayout llAutoApprovalPolicy=findViewById(R.id.llAutoApprovalPolicy);
        // The toolbar back arrow only finishes the activity. The hardware back key in onKeyDown
        // also navigates to the requests list.
        img_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        rvProvider=findViewById(R.id.providerList) ;
        tvFromDate=findViewById(R.id.tvFromDate);
        tvToDate=findViewById(R.id.tvToDate);
        tvExpiry=findViewById(R.id.tvExpiry);


        rlFromDate=findViewById(R.id.rlFromDate);
        rlToDate=findViewById(R.id.rlToDate);
        rlExpiry=findViewById(R.id.rlExpiry);

        chkAll=findViewById(R.id.chkAll);
        // chkAll is checked before its listener is attached further down, so this default triggers
        // no propagation; hipIds is still null at this point anyway.
        chkAll.setChecked(true);

        chkDiagnosticReport=findViewById(R.id.chkDiagnosticReport);
        chkDischargeSummary=findViewById(R.id.chkDischargeSummary);
        chkHealthDocumentRecord=findViewById(R.id.chkHealthDocumentRecord);
        chkOPConsultation=findViewById(R.id.chkOPConsultation);
        chkPrescription=findViewById(R.id.chkPrescription);
        chkImmunizationRecord=findViewById(R.id.chkImmunizationRecord);
        chkWellnessRecord=findViewById(R.id.chkWellnessRecord);


        llProvider =findViewById(R.id.llProvider);
        presenter = new ConsentRequestRepository(this,this);
        consentRequest=AbhaDetailsFragment.getSelectedConsent();
        // Without a selected request nothing is filled and no providers are fetched. hipIds then
        // stays null, and Approve only shows the select-provider toast.
        if(consentRequest!=null){
            AppUtils.logMessage("ConsentRequestDetail","userConsentRequest: "+new Gson().toJson(consentRequest));
            // The refreshed token goes to fetchConsentDetails, which forwards only the token and
            // the API endpoint to presenter.requestPatientLinks.
            new  AuthTokenManager(context, (token, statusCode, message) -> {
                fetchConsentDetails(token,statusCode,message);
            }).refreshToken();
            tvPatientName.setText(consentRequest.getConsentRequest().getRequester().getName());
            // A missing HIU name leaves the requester label empty rather than showing null.
            if(consentRequest.getConsentRequest().getHiu().getName()!=null){
                tvRequester.setText(consentRequest.getConsentRequest().getHiu().getName());

            }else{
                tvRequester.setText("");
            }



            tvPurpose.setText(consentRequest.getConsentRequest().getPurpose().getText());
            String fromDate= consentRequest.getConsentRequest().getPermission().getDateRange().getFrom();
            String toDate= consentRequest.getConsentRequest().getPermission().getDateRange().getTo();

            String dataEraseAt= consentRequest.getConsentRequest().getPermission().getDataEraseAt();
            // The raw strings are shown first, so if any reformat below throws, the unconverted
            // values stay visible. If a later reformat fails, the earlier ones have already
            // replaced their raw text.
            tvFromDate.setText(fromDate);
            tvToDate.setText(toDate);
            tvExpiry.setText(dataEraseAt);

            try{

                // The pattern is chosen from the from-date alone and reused for the to and expiry
                // dates. For example, a from value whose time part is 10:30:00.00 contains "." and
                // selects the .SS pattern for all three.
                String fromDateFormat = "yyyy-MM-dd'T'HH:mm:ss";
                if(fromDate.indexOf(".")!=-1){
                    fromDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SS";
                }
                String formattedFromDate = DateUtils.reformatDate(fromDate, fromDateFormat, "dd-MMM-yyyy");
                tvFromDate.setText(formattedFromDate);

                String formattedToDate = DateUtils.reformatDate(toDate, fromDateFormat, "dd-MMM-yyyy");
                tvToDate.setText(formattedToDate);

                String formattedExpiryDate = DateUtils.reformatDate(dataEraseAt, fromDateFormat, "dd-MMM-yyyy");
                tvExpiry.setText(formattedExpiryDate);

            } catch (Exception e) {
                AppUtils.logMessage("Exception","Exception: "+e.getMessage());
            }

            // Each known type name, after trimming, ticks its checkbox, and unknown names are
            // ignored. Boxes are only ever checked here, so types absent from the request keep the
            // layout's initial state.
            String[] strHiTypes= consentRequest.getConsentRequest().getHiTypes();

            for(int i=0;i<strHiTypes.length;i++){
                if(strHiTypes[i].trim().equals("Prescription")){
                    chkPrescription.setChecked(true);
                }else  if(strHiTypes[i].trim().equals("DischargeSummary")){
                    chkDischargeSummary.setChecked(true);
                }else  if(strHiTypes[i].trim().equals("OPConsultation")){
                    chkOPConsultation.setChecked(true);
                }else  if(strHiTypes[i].trim().equals("DiagnosticReport")){
                    chkDiagnosticReport.setChecked(true);
                }else  if(strHiTypes[i].trim().equals("ImmunizationRecord")){
                    chkImmunizationRecord.setChecked(true);
                }else  if(strHiTypes[i].trim().equals("WellnessRecord")){
                    chkWellnessRecord.setChecked(true);
                }else  if(strHiTypes[i].trim().equals("HealthDocumentRecord")){
                    chkHealthDocumentRecord.setChecked(true);
                }
            }
            
            // A user tap clears suppressListener, so a flag that is still set cannot block the
            // propagation that onAllCheckChanged does for that tap.
            chkAll.setOnClickListener(view -> suppressListener = false);
            chkAll.setOnCheckedChangeListener((compoundButton, b) -> onAllCheckChanged(compoundButton, b));

            tvFromDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The picker starts on today's date. It switches to the date stored in the
                        // request, not the text the user may already have changed, whenever that
                        // value parses.
                        final Calendar calendar = Calendar.getInstance();

                        String stringDate= consentRequest.getConsentRequest().getPermission().getDateRange().getFrom();
                        String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
                        if(stringDate.indexOf(".")!=-1){
                            dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SS";
                        }

                        try{
                            Date completeDate = DateUtils.parseDate(stringDate, dateFormat);
                            calendar.setTime(completeDate);
                        } catch (Exception e) {
                        }

                        DatePickerDialogHelper datePicker = new DatePickerDialogHelper(
                                context,
                                new DatePickerListener() {
                                    @Override
                                    public void onDateSet(DatePicker datePicker) {
                                        // Only year, month and day are replaced. The label gets
                                        // dd-MMM-yyyy in Locale.US, the same form that
                                        // convertDateFormat later parses back, with the time taken
                                        // from the original value.
                                        calendar.set(Calendar.YEAR, datePicker.getYear());
                                        calendar.set(Calendar.MONTH, datePicker.getMonth());
                                        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                                        DateFormat displayFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                                        tvFromDate.setText(displayFormat.format(calendar.getTime()));
                                    }
                                },
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH),
                                false
                        );
                        datePicker.show();

                    }
                });

           tvToDate.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {

                   // Works the same way as the from-date picker, but reads and updates the
                   // to-date.
                   final Calendar calendar = Calendar.getInstance();
                   String stringDate= consentRequest.getConsentRequest().getPermission().getDateRange().getTo();
                   String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
                   if(stringDate.indexOf(".")!=-1){
                       dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SS";
                   }

                   try{
                       Date completeDate = DateUtils.parseDate(stringDate, dateFormat);
                       calendar.setTime(completeDate);
                   } catch (Exception e) {
                   }

                   DatePickerDialogHelper datePicker = new DatePickerDialogHelper(
                           context,
                           new DatePickerListener() {
                               @Override
                               public void onDateSet(DatePicker datePicker) {
                                   calendar.set(Calendar.YEAR, datePicker.getYear());
                                   calendar.set(Calendar.MONTH, datePicker.getMonth());
                                   calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                                   DateFormat displayFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                                   tvToDate.setText(displayFormat.format(calendar.getTime()));
                               }
                           },
                           calendar.get(Calendar.YEAR),
                           calendar.get(Calendar.MONTH),
                           calendar.get(Calendar.DAY_OF_MONTH),
                           false
                   );

                   datePicker.show();
               }
           });

            tvExpiry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Calendar calendar = Calendar.getInstance();

                        // The expiry picker starts from dataEraseAt. Unlike the other two pickers,
                        // it also has a minimum date.
                        String stringDate= consentRequest.getConsentRequest().getPermission().getDataEraseAt();
                        String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
                        if(stringDate.contains(".")){
                            dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SS";
                        }

                        try{
                            Date completeDate = DateUtils.parseDate(stringDate, dateFormat);
                            calendar.setTime(completeDate);
                        } catch (Exception e) {
                        }

                        DatePickerDialogHelper datePicker = new DatePickerDialogHelper(
                                context,
                                new DatePickerListener() {
                                    @Override
                                    public void onDateSet(DatePicker datePicker) {
                                            calendar.set(Calendar.YEAR, datePicker.getYear());
                                            calendar.set(Calendar.MONTH, datePicker.getMonth());
                                            calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                                            DateFormat displayFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                                            tvExpiry.setText(displayFormat.format(calendar.getTime()));

                                    }
                                },
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH),
                                false
                        );
                        // Today plus one day becomes the earliest selectable date, so the expiry
                        // can never be set to today or to the past.
                        Calendar currentDate=Calendar.getInstance();
                        currentDate.add(Calendar.DAY_OF_MONTH,1);
                        datePicker.setMinDate(currentDate.getTimeInMillis());
                        datePicker.show();
                    }
                });

              // The auto-approval row has a click listener whose body does nothing.
              llAutoApprovalPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        tvApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    // A null hipIds means showProviders has not run yet, so no provider can have
                    // been chosen.
                    if(hipIds==null){
                        ToastHelper.getInstance().show((Activity)context, getString(R.string.Please_select_provider));
                    }else if (!chkAll.isChecked() && !providerAdapter.hasSelection()) {
                        ToastHelper.getInstance().show((Activity)context, getString(R.string.Please_select_provider));
                    }else if(chkAll.isChecked() && hipIds.isEmpty()){

                        String msg=getString(R.string.provider_not_found_please_link_record_first);
                        PermissionDialog permissionDialog=new PermissionDialog(context, new DialogCallback() {
                            @Override
                            public void onConfirm() {
                                Fragment fragment = new AbhaDetailsFragment();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("openProviders", true);
                                fragment.setArguments(bundle);
                                AppNavigationActivity.getInstance().replaceFragment(fragment);
                                finish();
                            }

                            @Override
                            public void onCancel() {

                            }
                        },getString(R.string.add_providers),msg,getString(R.string.add_providers),getString(R.string.cancel));

                        permissionDialog.setTitle(getString(R.string.add_providers));
                        permissionDialog.show();




                    }else{

                        // The PIN step is left to the presenter. The flow continues in
                        // handlePatientInfo and, from there, in the PIN dialog or submitApproval.
                        presenter.onRetryConsentPinExists();
                    }
                }catch (Exception ex){
                    // Any exception in the checks above is only logged, and the tap then has no
                    // visible effect.
                    AppUtils.logMessage("Exception","Exception: "+ex.getMessage());
                }
            }

        });
        tvDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDenyDialog();
            }
        });

    }

    /**
     * statusCode and message from the token refresh are not used; only the token reaches
     * approveConsentRequest.
     */
    private void submitConsentRequest(ConsentApprovalRequest consentApprovalReq, String consentRequestId, String consentPin, String authToken, int statusCode, String message) {
        presenter.approveConsentRequest(consentApprovalReq, consentRequestId, consentPin, authToken);
    }

    private void fetchConsentDetails(String token, int statusCode, String message) {
        presenter.requestPatientLinks(token, DriefCaseApplication.getApiEndpoint());
    }

    private void onAllCheckChanged(CompoundButton compoundButton, boolean isChecked) {
        if (hipIds == null) return;
        // resetAllCheck sets this flag right before unchecking chkAll, so that uncheck does not
        // clear every provider and care context. resetAllCheck clears the flag again right
        // after, so changes the user makes still propagate.
        if (suppressListener) return; 
        // Every HIP gets the new checked state as its allow flag. Each of its care contexts gets
        // the same state as its selected flag, so one tap selects or clears everything.
        for (int i = 0; i < hipIds.size(); i++) {
            ((HipId)hipIds.get(i)).setAllow(isChecked);

            String hipId = ((HipId)hipIds.get(i)).getId();

            // A HIP with no care-context entry still has its allow flag set above, and only its
            // inner loop is skipped.
            if (this.careContextsByHip == null || this.careContextsByHip.get(hipId) == null) continue;
            ArrayList careContextList = (ArrayList) this.careContextsByHip.get(hipId);

            for (int j = 0; j < careContextList.size(); j++) {
                ((PatientCareContextsModel) careContextList.get(j)).setCareContextSelected(isChecked);
            }
        }
        // The adapter was built on these same hipIds and careContextsByHip references, so a redraw
        // shows the flags changed in place.
        this.providerAdapter.notifyDataSetChanged();
    }

    /**
     * Denial takes two steps: the user confirms in the dialog, then a token refresh supplies the
     * token for presenter.denyConsentRequest.
     */
    private void showDenyDialog() {
        DialogCallback callback = new DialogCallback() {
            @Override
            public void onConfirm() {
                new  AuthTokenManager(context, (token, statusCode, message) -> denyWithToken(token,statusCode,message)).refreshToken();

            }

            private void denyWithToken(String token, int statusCode, String message) {

                // The request id is read when the token arrives, not when the dialog opens.
                String consentRequestId = consentRequest.getConsentRequest().getId();
                presenter.denyConsentRequest(token, consentRequestId);
            }

            @Override
            public void onCancel() {

            }
        };

        ConfirmDialog dialog = new ConfirmDialog(context, callback, getString(R.string.do_you_want_to_deny_request));
        dialog.setPositiveLabel("Deny");
        dialog.show();
    }

    @Override
    public void onConsentDenied() {
        closeWithResult();
    }




    /**
     * Approval and denial both end here. The activity sets result code 7777 and finishes, so the
     * caller's result handler sees the same code for both.
     */
    public void closeWithResult() {

        setResult(7777);
        finish();
    }

    @Override
    public void onConsentApproved(ConsentApprovalResponse response) {
        closeWithResult();
    }

    @Override
    public void resetAllCheck() {
        suppressListener = true;
        chkAll.setChecked(false);
        suppressListener = false;
    }

    @Override
    public void showCareContextList(String providerId, String providerName) {

            String hipId =providerId;
            // The lookup uses the trimmed provider id, so a key stored without spaces still
            // matches an id that has leading or trailing spaces.
            ArrayList careContextList = (ArrayList) this.careContextsByHip.get(hipId.trim());


            // This is a local dialog that shadows the field, so onPinVerified and onPinFailed
            // never dismiss this care-context list.
            Dialog dialog=new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_care_context_list);
            dialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);
            Button btnClose=dialog.findViewById(R.id.btnClose);
            Button btnSave=dialog.findViewById(R.id.btnSave);

            ViewGroup viewGroup = dialog.findViewById(R.id.parent);
            AppConstants.applyFontRecursively(viewGroup);

            TextView tvProviderTxt =dialog.findViewById(R.id.tvProviderName);
            tvProviderTxt.setText(providerName);

            RecyclerView recyclerView=dialog.findViewById(R.id.rvCareContextList);
            final LinearLayoutManager mLayoutManager =
                    new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);

            CareContextAdapter careContextAdapter = new CareContextAdapter(context, careContextList);

            recyclerView.setAdapter(careContextAdapter);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Save and Close both only dismiss the dialog; this method stores nothing itself.
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            //This makes the dialog take up the full width and height
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            dialog.show();
        }

    @Override
    public void onPinFailed(String consentPin) {

        // The PIN dialog is closed first. The same PIN is then passed to
        // presenter.onRetryVerifyConsentPin, which is the call the dialog's submit uses in verify
        // mode.
        if(dialog!=null){
            dialog.dismiss();
        }

        presenter.onRetryVerifyConsentPin(consentPin);

    }

    @Override
    public void showProviders(ArrayList listHipIds, HashMap careContexts, HashMap patientRef) {

        // An empty list only hides the provider section. hipIds still becomes a non-null empty
        // list, which the Approve handler turns into the add-providers dialog when chkAll is
        // checked.
        if(listHipIds.isEmpty()){
            if(llProvider!=null){
                llProvider.setVisibility(View.GONE);
            }
        }
        hipIds = listHipIds;

        careContextsByHip = careContexts;
        patientRefsByHip = patientRef;

        // Create adapter for the providers
        providerAdapter = new ProviderAdapter(ConsentRequestDetail.this, hipIds, careContextsByHip, this);

        // Set layout manager to position the items
        rvProvider.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Attach the adapter to the recyclerview to populate items
        rvProvider.setAdapter(providerAdapter);

    }


    /**
     * Turns the display text back into request form. dd-MMM-yyyy becomes yyyy-MM-dd, followed by
     * "T" and the part of strOrgDate after its first T. For example, an original time part of
     * 10:30:00.00 gives yyyy-MM-ddT10:30:00.00. If strOrgDate has no T, index 1 does not exist;
     * the exception is caught and "" is returned, and unparseable display text does the same.
     */
    public String convertDateFormat(String strDate,String strOrgDate){
        String responseDate="";
        // strDate is dd-MMM-yyyy; the time part is taken from strOrgDate
        AppUtils.logMessage("ConsentRequestDetail","date: "+strDate+" | orgDate: "+strOrgDate);
        try{
            String followUpDate = DateUtils.reformatDate(strDate, "dd-MMM-yyyy", "yyyy-MM-dd");
            // "[T]" is a regex character class, so split cuts at every T, and index 1 is the piece
            // between the first and second T.
            String pattern = Pattern.compile("[T]").split(strOrgDate)[1];

            responseDate=followUpDate+"T"+pattern;
        } catch (Exception e) {
            AppUtils.logMessage("Exception","Exception: "+e.getMessage());
            responseDate="";
        }

        AppUtils.logMessage("ConsentRequestDetail","finalDate: "+responseDate);
        return responseDate;
    }


    @Override
    public void onPinVerified(String consentPin) {
        // The PIN dialog is closed before submitting, so it does not stay on screen while the
        // approval is sent.
        if(dialog!=null){
            dialog.dismiss();
        }
        submitApproval(consentPin);
    }

    public void submitApproval(String consentPin) {

        // An empty provider list ends here with a toast, and no request is built or sent.
        if(hipIds.isEmpty()){

            ToastHelper.getInstance().show((Activity)context, "Not found any provider.\nPlease Link your Health record first");
        }else {

            // The from, to and expiry dates are each converted from the visible label, which may
            // have been edited in a picker, with the time kept from the original request value.
            String strDate= tvFromDate.getText().toString();
            String strOrgDate= consentRequest.getConsentRequest().getPermission().getDateRange().getFrom();
            String finalFromDate= convertDateFormat(strDate,strOrgDate);


            strDate= tvToDate.getText().toString();
            strOrgDate= consentRequest.getConsentRequest().getPermission().getDateRange().getTo();
            String finalToDate= convertDateFormat(strDate,strOrgDate);

            strDate= tvExpiry.getText().toString();
            strOrgDate= consentRequest.getConsentRequest().getPermission().getDataEraseAt();
            String finalExpiryDate= convertDateFormat(strDate,strOrgDate);

            AppUtils.logMessage("ConsentRequestDetail","fromDate: "+finalFromDate+" | toDate: "+finalToDate+" | expiryDate: "+finalExpiryDate);

            // The converted dates are written into the request's own permission object, which each
            // ConsentApprovalDetail below references as its permission.
            consentRequest.getConsentRequest().getPermission().getDateRange().setFrom(finalFromDate);
            consentRequest.getConsentRequest().getPermission().getDateRange().setTo(finalToDate);
            consentRequest.getConsentRequest().getPermission().setDataEraseAt(finalExpiryDate);

            ArrayList<ConsentApprovalDetail> consentList=new ArrayList<>();

            String[] strHiTypes= consentRequest.getConsentRequest().getHiTypes();

            // Counting the checked boxes gives an upper bound for the array size. A box can be
            // checked for a type the request does not list, and that slot is then left empty.
            int selectedHiTypesCount = chkPrescription.isChecked()?1:0;
            if (chkDischargeSummary.isChecked())
            {
                selectedHiTypesCount++;
            }

            if (chkOPConsultation.isChecked())
            {
                selectedHiTypesCount++;
            }

            if (chkDiagnosticReport.isChecked())
            {
                selectedHiTypesCount++;
            }

            if (chkImmunizationRecord.isChecked())
            {
                selectedHiTypesCount++;
            }

            if (chkWellnessRecord.isChecked())
            {
                selectedHiTypesCount++;
            }

            if (chkHealthDocumentRecord.isChecked())
            {
                selectedHiTypesCount++;
            }
            // The array is cut to the types actually filled. The loop below fills it in the
            // order the types appear in the request's hiTypes, not in checkbox order.
            String[] selectedHiTypes = new String[selectedHiTypesCount];

            int i = 0;
            for(String hiType: strHiTypes){
                // Duplicates are dropped, so each type is stored at most once. Each stored type
                // needs its box checked, so i never exceeds the count. For example, with hiTypes
                // Prescription, " Prescription" and OPConsultation, and the Prescription,
                // OPConsultation and WellnessRecord boxes checked, the count is 3, the array fills
                // to Prescription, OPConsultation, null, and i ends at 2.
                if(Arrays.asList(selectedHiTypes).contains(hiType.trim())) continue;
                if(hiType.trim().equals("Prescription") && chkPrescription.isChecked()){
                    selectedHiTypes[i] = hiType.trim();
                    i++;
                }else  if(hiType.trim().equals("DischargeSummary") && chkDischargeSummary.isChecked()){
                    selectedHiTypes[i] = hiType.trim();
                    i++;
                }else  if(hiType.trim().equals("OPConsultation") && chkOPConsultation.isChecked()){
                    selectedHiTypes[i] = hiType.trim();
                    i++;
                }else  if(hiType.trim().equals("DiagnosticReport") && chkDiagnosticReport.isChecked()){
                    selectedHiTypes[i] = hiType.trim();
                    i++;
                }else  if(hiType.trim().equals("ImmunizationRecord") && chkImmunizationRecord.isChecked()){
                    selectedHiTypes[i] = hiType.trim();
                    i++;
                }else  if(hiType.trim().equals("WellnessRecord") && chkWellnessRecord.isChecked()){
                    selectedHiTypes[i] = hiType.trim();
                    i++;
                }else  if(hiType.trim().equals("HealthDocumentRecord") && chkHealthDocumentRecord.isChecked()){
                    selectedHiTypes[i] = hiType.trim();
                    i++;
                }
            }
            // Cuts off the empty slots, so in the example above only the two filled types are
            // sent.
            selectedHiTypes = Arrays.copyOf(selectedHiTypes, i);

            // Only HIPs whose allow flag is set produce a detail. An allowed HIP with no
            // care-context entry is still sent, with an empty care-context list.
            for(int j=0;j<hipIds.size();j++){

                if( ((HipId)hipIds.get(j)).isAllow()){
                    ConsentApprovalDetail consentApprovalDetail=new ConsentApprovalDetail();
                    consentApprovalDetail.setHiTypes(selectedHiTypes);
                    consentApprovalDetail.setHip((HipId)hipIds.get(j));

                    ArrayList<CareContextModel> careContextModels=new ArrayList<>();
                    ArrayList<PatientCareContextsModel> patientCareContexts;
                    if( careContextsByHip.get(((HipId)hipIds.get(j)).getId())!=null){
                        patientCareContexts=
                                (ArrayList<PatientCareContextsModel>) careContextsByHip.get(((HipId)hipIds.get(j)).getId());

                        for(int k=0;k<patientCareContexts.size();k++){
                            if( patientCareContexts.get(k).isCareContextSelected()){
                                CareContextModel careContextModel=new CareContextModel();
                                careContextModel.setCareContextReference(patientCareContexts.get(k).getReferenceNumber());
                                // The patient reference comes from the HIP's entry in
                                // patientRefsByHip, so every care context of one HIP gets the same
                                // reference.
                                careContextModel.setPatientReference((String) patientRefsByHip.get(((HipId)hipIds.get(j)).getId()));
                                careContextModels.add(careContextModel);
                            }
                        }
                    }
                    // This sets the shared permission on every pass, so the value stays the same
                    // however many HIPs are allowed. Each detail gets the same permission object
                    // and the same selectedHiTypes array.
                    consentRequest.getConsentRequest().getPermission().getFrequency().setRepeats("0");
                    consentApprovalDetail.setCareContexts(careContextModels);
                    consentApprovalDetail.setPermission(consentRequest.getConsentRequest().getPermission());
                    consentList.add(consentApprovalDetail);
                }
            }

            String consentRequestId = consentRequest.getConsentRequest().getId();
            ConsentApprovalRequest consentApprovalReq = new ConsentApprovalRequest();
            consentApprovalReq.setConsents(consentList);
            // The request is built before the token refresh, and the callback only adds the token
            // and sends it.
            new  AuthTokenManager(context, (token, statusCode, message) -> submitConsentRequest(consentApprovalReq, consentRequestId, consentPin, token,statusCode,message)).refreshToken();

        }
    }

    /**
     * With isPinExists true, the dialog asks for the existing PIN and verifies it. Otherwise it
     * asks for a new PIN plus a confirmation and creates it.
     */
    public void showConsentPinDialog(boolean isPinExists) {
       try{
           // The dialog is stored in the field so the PIN callbacks can dismiss it later.
           dialog = new Dialog(context);
           dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

           dialog.setContentView(R.layout.consent_pin_layout);
           dialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);

           ViewGroup viewGroup = dialog.findViewById(R.id.parent);
           AppConstants.applyFontRecursively(viewGroup);

           TextView tvCreatePin=dialog.findViewById(R.id.tvCreatePin);
           TextView tvConfirmPin=dialog.findViewById(R.id.tvConfirmPin);
           TextView tvCancel=dialog.findViewById(R.id.tvCancel);
           TextView tvSubmit=dialog.findViewById(R.id.tvSubmit);
           EditText etCreateConsentPin=dialog.findViewById(R.id.etCreateConsentPin);
           EditText etConfirmConsentPin=dialog.findViewById(R.id.etConfirmConsentPin);

           if(isPinExists){
               tvCreatePin.setText(getString(R.string.consent_pin));
               tvConfirmPin.setVisibility(View.GONE);
               etConfirmConsentPin.setVisibility(View.GONE);
           }

           tvCancel.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   dialog.dismiss();
               }
           });


           tvSubmit.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {

                   // The first field is checked in both modes, so an empty field shows the
                   // create-pin message even when the user is verifying.
                   if(etCreateConsentPin.getText().toString().trim().isEmpty()){

                       ToastHelper.getInstance().show((Activity)context, getString(R.string.Please_enter_create_pin));
                   }else if(!isPinExists && etConfirmConsentPin.getText().toString().trim().isEmpty()){
                       ToastHelper.getInstance().show((Activity)context, getString(R.string.Please_enter_confirm_pin));
                   }else if(isPinExists){
                       AppUtils.logMessage("ConsentRequestDetail","verifyConsentPin: isPinExists: "+isPinExists);

                       // The raw text must be exactly 4 characters long. The trimmed text is what
                       // goes to presenter.onRetryVerifyConsentPin.
                       if(etCreateConsentPin.getText().toString().length()!=4){

                           ToastHelper.getInstance().show((Activity)context, getString(R.string.Please_enter_valid_4_digit_consent_pin));
                       }else {
                           String sPassword= etCreateConsentPin.getText().toString().trim();
                           AppUtils.logMessage("ConsentRequestDetail","verifyConsentPin: pin entered");
                           presenter.onRetryVerifyConsentPin(sPassword);

                       }
                   }else {
                       AppUtils.logMessage("ConsentRequestDetail","verifyConsentPin: isPinExists: "+isPinExists);

                       // In create mode, both fields must be 4 characters long and match after
                       // trimming before presenter.onRetryCreateConsentPin is called, and each
                       // failure gets its own toast.
                       if(etCreateConsentPin.getText().toString().length()!=4){

                           ToastHelper.getInstance().show((Activity)context, getString(R.string.Please_enter_valid_4_digit_create_pin));
                       }else if(etConfirmConsentPin.getText().toString().length()!=4){

                           ToastHelper.getInstance().show((Activity)context, getString(R.string.Please_enter_valid_4_digit_confirm_pin));
                       }else   if(!etCreateConsentPin.getText().toString().trim().equals(etConfirmConsentPin.getText().toString().trim())){
                           ToastHelper.getInstance().show((Activity)context, "Create pin and Confirm pin not match");
                       }else{
                           String sPassword= etCreateConsentPin.getText().toString().trim();
                           AppUtils.logMessage("ConsentRequestDetail","verifyConsentPin: pin created");
                           presenter.onRetryCreateConsentPin(sPassword);
                       }
                   }

               }
           });

           WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
           Window window = dialog.getWindow();
           lp.copyFrom(window.getAttributes());
           //This makes the dialog take up the full width and height
           lp.width = WindowManager.LayoutParams.MATCH_PARENT;
           lp.height = WindowManager.LayoutParams.MATCH_PARENT;
           window.setAttributes(lp);
           dialog.show();
       } catch (Exception e) {
           // Any failure while building the dialog is only logged, and the dialog may then never
           // be shown.
           AppUtils.logMessage("Exception","Exception: "+e.getMessage());
       }


    }

    @Override
    public void handlePatientInfo(PatientInfoResponse patientInfoResponse,String token) {
        // The document-upload switch decides whether a PIN is asked at all. When it is on,
        // isHasTransactionPin picks verify or create mode; when it is off, submitApproval is
        // called directly with the token string.
        if(DriefCaseApplication.isDocumentUploadEnabled()) {
            showConsentPinDialog(patientInfoResponse.isHasTransactionPin());
        }else{
            submitApproval(token);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key opens AbhaDetailsFragment with openRequests=true and then finishes this
        // screen. super.onKeyDown is still called for every key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = new AbhaDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("openRequests", true);
            fragment.setArguments(bundle);

            AppNavigationActivity.getInstance().replaceFragment(fragment);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}

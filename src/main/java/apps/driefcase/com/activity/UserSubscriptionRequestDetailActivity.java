/*
 * Shows one pending subscription request and lets the user approve or deny it, turning
 * per-provider checkbox choices into an approval payload. onCreate reads the selected consent into
 * subscriptionSession, fills in requester and purpose, refreshes an auth token and passes it to
 * the presenter to load health data providers. Results come back through the overridden
 * LockerRequestView callbacks: showProviders installs the provider list and only then wires the
 * approve button, and onRequestSubmitted closes the screen. Deny goes through a confirm dialog to
 * presenter.deny, while approve builds included and excluded hi type and category lists from each
 * provider's HiTypeModel flags and sends them to presenter.approve.
 */
package apps.driefcase.com.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.HiTypeModel;
import apps.driefcase.com.model.HipId;
import apps.driefcase.com.model.LockerApprovalIncludedSources;
import apps.driefcase.com.model.LockerApprovalSubscriptionRequest;
import apps.driefcase.com.model.SubscriptionsRequest;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AbhaDetailsFragment;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthCallback;
import unnamed.AuthTokenManager;
import unnamed.ConfirmDialog;
import unnamed.ConsentItem;
import unnamed.DialogCallback;
import unnamed.LockerRequestView;
import adapters.ProviderAdapter;
import unnamed.SubscriptionPresenter;
import unnamed.SubscriptionPresenterImpl;
import unnamed.ToastHelper;

/**
 * Acts both as the screen and as the LockerRequestView handed to the presenter, so presenter
 * results arrive through the overridden methods below.
 */
public class UserSubscriptionRequestDetailActivity extends AppBaseAppCompatActivity implements LockerRequestView {

    RecyclerView providerList;
    private TextView approveView, denyView;
    SubscriptionPresenter presenter;
    Context context;
    /**
     * Assigned only in showProviders; approveRequest reads the hip list and hi type map back from
     * it instead of keeping its own copies.
     */
    ProviderAdapter providerAdapter;
    /**
     * Read once in onCreate from a static accessor; a null value makes onResume show an error
     * toast and close the activity.
     */
    ConsentItem subscriptionSession;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.subscription_request_activity);

        DriefCaseApplication.setHostContext(this);
        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));
        context = this;

        TextView tvRequester = findViewById(R.id.tvRequester);
        TextView tvPurpose = findViewById(R.id.tvPurpose);
        providerList = findViewById(R.id.providerList);
        approveView = findViewById(R.id.tvApprove);
        denyView = findViewById(R.id.tvDeny);
        ImageButton back = findViewById(R.id.backBtn);

        // Passing this as the view is what routes showProviders, showHiTypeDialog and
        // onRequestSubmitted back to this activity.
        presenter = new SubscriptionPresenterImpl(context, this);

        subscriptionSession = AbhaDetailsFragment.getSelectedConsent();

        // The token refresh and provider load happen only when a request is present, so with no
        // request the provider list stays empty and approve is never wired.
        if (subscriptionSession != null && subscriptionSession.getSubscriptionRequest() != null) {
            tvRequester.setText(subscriptionSession.getSubscriptionRequest().getHiu().getName());
            tvPurpose.setText(subscriptionSession.getSubscriptionRequest().getPurpose().getText());

            AuthTokenManager authTokenManager = new AuthTokenManager(context, new AuthCallback() {
                @Override
                public void onTokenReceived(String token, int status, String message) {
                    // The token is passed on whatever status and message come with it; nothing
                    // here checks them.
                    presenter.loadHealthDataProviders(token);
                }
            });
            authTokenManager.refreshToken();
        }

        // Back finishes without setting a result, unlike onRequestSubmitted.
        back.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Deny is wired here on every resume, but approve is wired only after providers arrive in
        // showProviders.
        if (subscriptionSession != null) {
            denyView.setOnClickListener(v -> {
                denyRequest();
            });

        } else {
            ToastHelper.getInstance().showToast(this, context.getString(R.string.something_went_wrong_please_try_again));
            finish();
        }
    }

    /**
     * Asks for confirmation first; the request is denied only from onConfirm, and cancelling
     * leaves everything unchanged.
     */
    private void denyRequest() {
        DialogCallback denyDialogCallback = new DialogCallback() {
            @Override
            public void onConfirm() {
                // The session can be non-null while its request is null, because the onCreate
                // guard only skipped loading, so the id is checked again before use.
                if (subscriptionSession.getSubscriptionRequest() == null) {
                    ToastHelper.getInstance().showToast(UserSubscriptionRequestDetailActivity.this, getString(R.string.something_went_wrong_please_try_again));
                    return;
                }
                String request_id = subscriptionSession.getSubscriptionRequest().getId();
                presenter.deny(request_id);
            }

            @Override
            public void onCancel() {
                //DO NOTHING
            }
        };
        ConfirmDialog confirmDialog = new ConfirmDialog(context, denyDialogCallback, getString(R.string.do_you_want_to_deny_request));
        confirmDialog.setButtonText("Deny");
        confirmDialog.show();
    }

    /**
     * Edits one provider's hi type and category flags in a dialog, writing them back into the
     * given model only when OK is pressed.
     */
    @Override
    public void showHiTypeDialog(HiTypeModel data, String hipName) {

        final Dialog hipDialog = new Dialog(this);
        hipDialog.setContentView(R.layout.hip_group_child_layout);
        AppConstants.applyFontRecursively((ViewGroup) hipDialog.findViewById(R.id.parent));

        CheckBox chkDiagnosticReport = hipDialog.findViewById(R.id.chkDiagnosticReport);
        CheckBox chkDischargeSummary = hipDialog.findViewById(R.id.chkDischargeSummary);
        CheckBox chkHealthDocumentRecord = hipDialog.findViewById(R.id.chkHealthDocumentRecord);
        CheckBox chkOPConsultation = hipDialog.findViewById(R.id.chkOPConsultation);
        CheckBox chkPrescription = hipDialog.findViewById(R.id.chkPrescription);
        CheckBox chkImmunizationRecord = hipDialog.findViewById(R.id.chkImmunizationRecord);
        CheckBox chkWellnessRecord = hipDialog.findViewById(R.id.chkWellnessRecord);
        CheckBox chkNewRecord = hipDialog.findViewById(R.id.chkNewRecord);

        CheckBox chkExisting = hipDialog.findViewById(R.id.chkExisting);


        LinearLayout ll_careContext = hipDialog.findViewById(R.id.ll_careContextLayout);
        ll_careContext.setVisibility(View.VISIBLE);

        TextView tvTitle = hipDialog.findViewById(R.id.modulename);
        tvTitle.setText(hipName);
        TextView btnOk = hipDialog.findViewById(R.id.btnOk);
        TextView btnCancel = hipDialog.findViewById(R.id.btnCancel);
        ImageButton btnBack = hipDialog.findViewById(R.id.backBtn);

        // With a null model the checkboxes keep their layout defaults and OK writes nothing back.
        if (data != null) {
            chkDiagnosticReport.setChecked(data.isDiagnosticReport());
            chkDischargeSummary.setChecked(data.isDischargeSummery());
            chkHealthDocumentRecord.setChecked(data.isHealthDocumentRecord());
            chkOPConsultation.setChecked(data.isOpConsultation());
            chkPrescription.setChecked(data.isPrescription());
            chkImmunizationRecord.setChecked(data.isImmunizationRecord());
            chkWellnessRecord.setChecked(data.isWellnessRecord());

            chkNewRecord.setChecked(data.isNewRecord());
            chkExisting.setChecked(data.isExisting());
        }

        // Back and Cancel both dismiss without copying checkbox state, so unconfirmed edits are
        // discarded.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hipDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hipDialog.dismiss();
            }
        });

        // All nine flags are written into the same model object; if that object is the one held in
        // the adapter's hi type map, approveRequest later builds its lists from these edits.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null) {
                    data.setDiagnosticReport(chkDiagnosticReport.isChecked());
                    data.setDischargeSummery(chkDischargeSummary.isChecked());
                    data.setHealthDocumentRecord(chkHealthDocumentRecord.isChecked());
                    data.setOpConsultation(chkOPConsultation.isChecked());
                    data.setPrescription(chkPrescription.isChecked());
                    data.setImmunizationRecord(chkImmunizationRecord.isChecked());
                    data.setWellnessRecord(chkWellnessRecord.isChecked());

                    data.setNewRecord(chkNewRecord.isChecked());
                    data.setExisting(chkExisting.isChecked());
                }

                hipDialog.dismiss();
            }
        });

        hipDialog.show();
    }

    @Override
    public void onRequestSubmitted(String status, String id, String message) {
        // Reports result code 7777 to the caller before closing; the status, id and message
        // arguments are not used.
        setResult(7777);
        finish();
    }

    @Override
    public void showProviders(ArrayList hipList, HashMap hiTypeMap) {
        providerAdapter = new ProviderAdapter(this, hipList, hiTypeMap, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        providerList.setLayoutManager(layoutManager);

        providerList.setAdapter(providerAdapter);

        // Approve becomes clickable only once the adapter exists, because approveRequest reads
        // providerAdapter without a null check.
        approveView.setOnClickListener(v -> {
            approveRequest(v);
        });
    }

    /**
     * Picks one of three payload shapes: all providers allowed with nothing excluded, all allowed
     * with some exclusions, or only some allowed.
     */
    private void approveRequest(View v) {
        ArrayList<LockerApprovalIncludedSources> includedLockerApprovalList = new ArrayList<LockerApprovalIncludedSources>();
        ArrayList<LockerApprovalIncludedSources> excludedLockerApprovalList = new ArrayList<LockerApprovalIncludedSources>();
        ArrayList _hipList = providerAdapter.getHipList();
        HashMap _hipHitypeMap = providerAdapter.getHiTypeMap();

        SubscriptionsRequest _request = subscriptionSession.getSubscriptionRequest();

        boolean isApplicableForAllHIPs = true;
        boolean isAnythingExcluded = false;

        // Stops at the first disallowed provider; for three providers with the second disallowed,
        // the loop sets the flag to false and breaks at index 1.
        for (int i = 0; i < _hipList.size(); i++) {
            if (((HipId) _hipList.get(i)).isAllow() == false) {
                isApplicableForAllHIPs = false;
                break;
            }
        }

        //Check if any hi types or categories are excluded for any HIP
        if (isApplicableForAllHIPs == true) {
            // Runs only when every provider is allowed, and stops at the first one with any
            // unchecked hi type or category.
            for (int i = 0; i < _hipList.size(); i++) {
                LockerApprovalIncludedSources excludedHiSource = buildExcludedSources(((HipId) _hipList.get(i)).getId(), _hipHitypeMap);
                AppUtils.logMessage("UserSubscriptionRequestDetailActivity", "HIPName: " + ((HipId) _hipList.get(i)).getName() + " | excludedSources.getHiTypes().length: " + excludedHiSource.getHiTypes().length);
                if (excludedHiSource.getHiTypes().length > 0 || excludedHiSource.getCategories().length > 0) {
                    isAnythingExcluded = true;
                    break;
                }
            }
        }

        AppUtils.logMessage("UserSubscriptionRequestDetailActivity", "isApplicableForAllHIPs: " + isApplicableForAllHIPs + " | isAnythingExcluded: " + isAnythingExcluded);

        if (isApplicableForAllHIPs == true) {
            // Case 1 sends one source built from the first provider's flags with no hip set, and
            // its categories are replaced with the request's own; with an empty provider list this
            // branch is skipped.
            if (isAnythingExcluded == false && _hipList.size() > 0) { //Case 1: applicable for all HIPs, nothing excluded
                LockerApprovalIncludedSources includedHiSource = buildIncludedSources(((HipId) _hipList.get(0)).getId(), _hipHitypeMap);
                includedHiSource.setPurpose(_request.getPurpose());
                includedHiSource.setHip(null);
                includedHiSource.setCategories(_request.getCategories());
                includedHiSource.setPeriod(_request.getPeriod());

                includedLockerApprovalList.add(includedHiSource);
                // In Case 1 the excluded sources are sent as null, not as an empty list.
                excludedLockerApprovalList = null;
            } else { //Case 2: applicable for all HIPs, some hi types excluded
                // An empty provider list also lands here, since no provider was disallowed; the
                // loop then adds nothing and both lists are sent empty.
                for (int i = 0; i < _hipList.size(); i++) {
                    if (((HipId) _hipList.get(i)).isAllow()) {
                        LockerApprovalIncludedSources includedHiSource = buildIncludedSources(((HipId) _hipList.get(i)).getId(), _hipHitypeMap);
                        includedHiSource.setPurpose(_request.getPurpose());
                        includedHiSource.setHip(((HipId) _hipList.get(i)));
                        // Unlike the other two branches, categories are not overwritten here, so
                        // each source keeps the categories built from its own flags.
                        includedHiSource.setPeriod(_request.getPeriod());

                        includedLockerApprovalList.add(includedHiSource);

                        if (includedHiSource.getHiTypes().length != 7) { //7 hi types in total - if not all are included, the remaining ones are added as excluded
                            LockerApprovalIncludedSources excludedHiSource = buildExcludedSources(((HipId) _hipList.get(i)).getId(), _hipHitypeMap);
                            // Only excluded hi types decide whether an excluded source is added; a
                            // provider with all seven types checked but an unchecked category gets
                            // no excluded entry here. For example, five checked types give five
                            // included and two excluded.
                            if (excludedHiSource.getHiTypes().length > 0) {
                                excludedHiSource.setPurpose(_request.getPurpose());
                                excludedHiSource.setHip(((HipId) _hipList.get(i)));
                                excludedHiSource.setPeriod(_request.getPeriod());

                                excludedLockerApprovalList.add(excludedHiSource);
                            }
                        }
                    }
                }
            }
        } else {
            // When at least one provider is disallowed, only allowed ones are included, each with
            // the request's categories, and the excluded list stays empty.
            for (int i = 0; i < _hipList.size(); i++) {
                if (((HipId) _hipList.get(i)).isAllow()) {
                    LockerApprovalIncludedSources includedHiSource = buildIncludedSources(((HipId) _hipList.get(i)).getId(), _hipHitypeMap);
                    includedHiSource.setPurpose(_request.getPurpose());
                    includedHiSource.setHip(((HipId) _hipList.get(i)));
                    includedHiSource.setCategories(_request.getCategories());
                    includedHiSource.setPeriod(_request.getPeriod());

                    includedLockerApprovalList.add(includedHiSource);
                }
            }
        }

        LockerApprovalSubscriptionRequest approveRequest = new LockerApprovalSubscriptionRequest();

        // The request id travels as the second argument to approve rather than in this body field.
        approveRequest.setRequestId("");
        approveRequest.setApplicableForAllHIPs(isApplicableForAllHIPs);
        approveRequest.setIncludedSources(includedLockerApprovalList);
        approveRequest.setExcludedSources(excludedLockerApprovalList);

        String request_id = subscriptionSession.getSubscriptionRequest().getId();
        presenter.approve(approveRequest, request_id);
    }

    /**
     * Returns the complement of a provider's flags: each unchecked hi type, plus LINK for an
     * unchecked existing flag and DATA for an unchecked new-record flag. With no map entry for the
     * id, both arrays stay null.
     */
    public LockerApprovalIncludedSources buildExcludedSources(String hipId, HashMap hipHitypeMap) {
        String[] hiTypes = null;
        String[] categories = null;
        if (hipHitypeMap.get(hipId) != null) {
            HiTypeModel hipHiTypes = (HiTypeModel) hipHitypeMap.get(hipId);
            ArrayList hiTypeList = new ArrayList();
            // Types are always added in this fixed order, so exclusions for different providers
            // list shared types in the same sequence.
            if (hipHiTypes.isDiagnosticReport() == false)
                hiTypeList.add("DiagnosticReport");
            if (hipHiTypes.isPrescription() == false)
                hiTypeList.add("Prescription");
            if (hipHiTypes.isImmunizationRecord() == false)
                hiTypeList.add("ImmunizationRecord");
            if (hipHiTypes.isDischargeSummery() == false)
                hiTypeList.add("DischargeSummary");
            if (hipHiTypes.isOpConsultation() == false)
                hiTypeList.add("OPConsultation");
            if (hipHiTypes.isHealthDocumentRecord() == false)
                hiTypeList.add("HealthDocumentRecord");
            if (hipHiTypes.isWellnessRecord() == false)
                hiTypeList.add("WellnessRecord");
            hiTypes = new String[hiTypeList.size()];
            for (int i = 0; i < hiTypeList.size(); i++) {
                hiTypes[i] = (String) hiTypeList.get(i);
            }
            ArrayList categoryList = new ArrayList<>();
            // Existing maps to LINK and new record maps to DATA, the same pairing used in
            // buildIncludedSources.
            if (hipHiTypes.isExisting() == false)
                categoryList.add("LINK");
            if (hipHiTypes.isNewRecord() == false)
                categoryList.add("DATA");
            categories = new String[categoryList.size()];
            for (int i = 0; i < categoryList.size(); i++) {
                categories[i] = (String) categoryList.get(i);
            }
        }
        LockerApprovalIncludedSources excludedSources = new LockerApprovalIncludedSources();
        excludedSources.setHiTypes(hiTypes);
        excludedSources.setCategories(categories);

        return excludedSources;
    }

    /**
     * Mirror of buildExcludedSources that keeps checked flags instead. For example, with only
     * Prescription, WellnessRecord and existing checked, this returns hi types [Prescription,
     * WellnessRecord] and categories [LINK], and the excluded builder returns the other five types
     * and [DATA].
     */
    public LockerApprovalIncludedSources buildIncludedSources(String hipId, HashMap hipHitypeMap) {
        String[] hiTypes = null;
        String[] categories = null;
        // As in buildExcludedSources, a missing map entry leaves both arrays null.
        if (hipHitypeMap.get(hipId) != null) {
            HiTypeModel hipHiTypes = (HiTypeModel) hipHitypeMap.get(hipId);
            ArrayList hiTypeList = new ArrayList();
            if (hipHiTypes.isDiagnosticReport())
                hiTypeList.add("DiagnosticReport");
            if (hipHiTypes.isPrescription())
                hiTypeList.add("Prescription");
            if (hipHiTypes.isImmunizationRecord())
                hiTypeList.add("ImmunizationRecord");
            if (hipHiTypes.isDischargeSummery())
                hiTypeList.add("DischargeSummary");
            if (hipHiTypes.isOpConsultation())
                hiTypeList.add("OPConsultation");
            if (hipHiTypes.isHealthDocumentRecord())
                hiTypeList.add("HealthDocumentRecord");
            if (hipHiTypes.isWellnessRecord())
                hiTypeList.add("WellnessRecord");
            hiTypes = new String[hiTypeList.size()];
            for (int i = 0; i < hiTypeList.size(); i++) {
                hiTypes[i] = (String) hiTypeList.get(i);
            }
            ArrayList categoryList = new ArrayList<>();
            if (hipHiTypes.isExisting())
                categoryList.add("LINK");
            if (hipHiTypes.isNewRecord())
                categoryList.add("DATA");
            categories = new String[categoryList.size()];
            for (int i = 0; i < categoryList.size(); i++) {
                categories[i] = (String) categoryList.get(i);
            }
        }
        LockerApprovalIncludedSources includedSources = new LockerApprovalIncludedSources();
        includedSources.setHiTypes(hiTypes);
        includedSources.setCategories(categories);

        return includedSources;
    }
}

/*
 * Lets the user set up an auto-approval policy for one requester, named by the hiuId and hiuName
 * intent extras, across the health information providers (HIPs) shown in an expandable list. On
 * start it checks the stored access token and refreshes it, asking the user to authenticate first
 * when ensureValidToken's time check fails. When the provider list arrives, each provider gets a
 * HiTypeModel holding per-type flags and a date period copied from the locker's first
 * auto-approval policy. The adapter and the select-all toggle receive those same models and the
 * HipId allow flags. Approving turns the models into included and excluded source entries and
 * keeps the request in approvalRequest. A four-box PIN dialog then verifies or creates a PIN, and
 * once onPinEntered fires the stored request is posted with that PIN.
 */
package apps.driefcase.com.activity;

import unnamed.AppConstants;
import unnamed.AppLogger;
import unnamed.DateUtils;
import unnamed.NetworkUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.HIRequestDateRange;
import apps.driefcase.com.model.HiTypeModel;
import apps.driefcase.com.model.HipId;
import apps.driefcase.com.model.HiuId;
import apps.driefcase.com.model.LockerApprovalIncludedSources;
import apps.driefcase.com.model.PatientCareContextsModel;
import apps.driefcase.com.model.PatientInfoResponse;
import apps.driefcase.com.model.PurposeModel;
import apps.driefcase.com.model.SetupAutoApprovalPolicyRequest;
import apps.driefcase.com.model.SetupAutoApprovalResponse;
import apps.driefcase.com.model.UserLockerDetailResponse;

import com.google.gson.Gson;

import unnamed.ApiClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import adapters.HipListAdapter;

import unnamed.AlertHelper;
import unnamed.LoaderManager;
import unnamed.MessageDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.DialogActionListener;

/**
 * Implements the patient-info, HIP-list and PIN listener interfaces, so results from the
 * presenters built in onCreate arrive on setPatientInfo, onHipListLoaded and onPinEntered rather
 * than as return values.
 */
public class SetupAutoApprovalPolicyActivity extends AppCompatActivity implements PatientInfoCallback, HipListCallback, ConsentPinListener {
    Context context;
    /**
     * Stays null until onHipListLoaded builds it, which is why the select-all handler checks for
     * null before refreshing.
     */
    HipListAdapter hipAdapter;
    /**
     * Replaced wholesale by onHipListLoaded; while it is still the initial empty list,
     * submitAutoApprovalRequest returns without doing anything.
     */
    ArrayList<HipId> hipIds = new ArrayList<HipId>();
    /**
     * Keyed by HipId.getId() and rebuilt in onHipListLoaded with one entry per HIP; the select-all
     * handler and the request builders look models up by that same id.
     */
    HashMap<String, HiTypeModel> hiTypeModels = new HashMap<String, HiTypeModel>();

    TokenRefreshPresenter authPresenter;
    ExpandableListView providerList;
    /**
     * Mirrors the select-all checkbox image; it starts true to match the checkmark_selected
     * drawable set in onCreate, and each tap flips both together.
     */
    boolean allSelected = true;
    /**
     * Read once in onCreate from the application; it supplies the date period copied into each
     * HiTypeModel and the purpose taken from its first subscription.
     */
    UserLockerDetailResponse userLockerDetail;
    /**
     * Built by submitAutoApprovalRequest and only sent later from onPinEntered, so a PIN entry
     * before any approve tap would send null.
     */
    SetupAutoApprovalPolicyRequest approvalRequest;

    /**
     * Replaced on every setPatientInfo call; the cancel button dismisses whichever dialog this
     * field holds at that moment.
     */
    Dialog pinDialog;
    ConsentPresenter consentPresenter;

    /**
     * Both fall back to the empty string when the matching intent extra is absent, so the
     * request's HiuId is never built from null.
     */
    String hiuId = "", hiuName = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever it configures is already in place when the
        // layout is inflated.
        AppConstants.applyAppLocale(SetupAutoApprovalPolicyActivity.this);
        setContentView(R.layout.auto_approval_policy_activity);
        context = SetupAutoApprovalPolicyActivity.this;
        // Registered before any presenter below is constructed.
        DriefCaseApplication.setHostContext(SetupAutoApprovalPolicyActivity.this);

        ViewGroup viewGroup = findViewById(R.id.parent);

        // Walks the whole inflated tree from the root view, so it must run after setContentView
        // and before any view is shown.
        AppConstants.applyFontRecursively(viewGroup);


        TextView tvHiuName = findViewById(R.id.tvHiuName);
        ImageView chkAll = findViewById(R.id.chkAll);
        TextView tvCancel = findViewById(R.id.tvCancel);
        TextView tvApprove = findViewById(R.id.tvApprove);

        ImageButton backBtn = findViewById(R.id.backBtn);
        providerList = findViewById(R.id.providerList);

        // The instance is not stored; anything it reports reaches this activity only through the
        // callback object passed as the second argument.
        new PatientPresenter(context, SetupAutoApprovalPolicyActivity.this);
        authPresenter = new TokenRefreshPresenterImpl(context, this);


        // Each extra is read twice, once for the null check and once for the value; a missing
        // extra leaves the field as the empty string.
        if (getIntent().getStringExtra("hiuName") != null) {
            hiuName = getIntent().getStringExtra("hiuName");
        } else {
            hiuName = "";
        }

        if (getIntent().getStringExtra("hiuId") != null) {
            hiuId = getIntent().getStringExtra("hiuId");
        } else {
            hiuId = "";
        }

        // For example, with hiuName "City Lab" the label reads the requester_colon string, a
        // space, then "City Lab".
        tvHiuName.setText(getString(R.string.requester_colon) + " " + hiuName);

        // Shows the checked state to match allSelected's initial value of true.
        chkAll.setImageDrawable(context.getResources().getDrawable(R.drawable.checkmark_selected));

        consentPresenter = new ConsentPresenterImpl(context, SetupAutoApprovalPolicyActivity.this);

        // May be null; onHipListLoaded skips copying dates when it is.
        userLockerDetail = DriefCaseApplication.getUserLockerDetail();


        // Back and cancel both just close the screen, discarding any unsent selections.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Toggles the select-all state and pushes it onto every HIP. For example, tapping once
        // from the initial state sets allSelected to false and clears the allow flag and all nine
        // flags on every model.
        chkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allSelected) {
                    allSelected = false;
                    chkAll.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_checkbox_inactive));
                } else {
                    allSelected = true;
                    chkAll.setImageDrawable(context.getResources().getDrawable(R.drawable.checkmark_selected));
                }

                // Sets the allow flag and all seven HI-type flags plus the new-record and existing
                // flags on each HIP's model. The lookup expects a model under every HIP id, which
                // onHipListLoaded guarantees.
                for (int i = 0; i < hipIds.size(); i++) {
                    hipIds.get(i).setAllow(allSelected);
                    hiTypeModels.get(hipIds.get(i).getId()).setDiagnosticReport(allSelected);
                    hiTypeModels.get(hipIds.get(i).getId()).setDischargeSummery(allSelected);
                    hiTypeModels.get(hipIds.get(i).getId()).setImmunizationRecord(allSelected);
                    hiTypeModels.get(hipIds.get(i).getId()).setPrescription(allSelected);
                    hiTypeModels.get(hipIds.get(i).getId()).setHealthDocumentRecord(allSelected);
                    hiTypeModels.get(hipIds.get(i).getId()).setWellnessRecord(allSelected);
                    hiTypeModels.get(hipIds.get(i).getId()).setOpConsultation(allSelected);

                    hiTypeModels.get(hipIds.get(i).getId()).setNewRecord(allSelected);
                    hiTypeModels.get(hipIds.get(i).getId()).setExisting(allSelected);

                }
                // The adapter holds the same list and map objects, so a data-changed notification
                // is enough to redraw the new values.
                if (hipAdapter != null)
                    hipAdapter.notifyDataSetChanged();


            }
        });

        // Only builds the request; sending waits for the PIN flow that follows.
        tvApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAutoApprovalRequest();
            }
        });

        // Called last in onCreate, after authPresenter exists, because both branches end in
        // authPresenter.updateToken.
        ensureValidToken();


    }

    /**
     * Reads the stored access-token timestamp for the current user, using the pattern "dd-MM-yyyy
     * HH:mm". If the parsed time is at most 28 minutes ago, a token is fetched straight away.
     * Otherwise the user is asked to authenticate first. A parse failure is printed and nothing is refreshed.
     */
    public void ensureValidToken() {
        // The API endpoint doubles as the key into the pending-request map and is the user key
        // handed to updateToken.
        final String userKey = DriefCaseApplication.getApiEndpoint();
        // The map entry for this key is cast to CheckUserLoginStatusResponse; its access-token
        // time is the value that gets parsed below.
        CheckUserLoginStatusResponse loginStatus = (CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(userKey);
        String tokenExpire = loginStatus.getAccessTokenDtm();
        try {
            Date tempStartDate = DateUtils
                    .parseDate(tokenExpire, "dd-MM-yyyy HH:mm");
            boolean shouldRefreshAuthentication = DateUtils
                    .isWithinTwentyEightMinutes(tempStartDate);

            if (shouldRefreshAuthentication) {

                new TokenRefresher(context, new AuthTokenCallback() {
                    @Override
                    public void setAuthenticationToken(String token, int errorCode, String message) {
                        // The refreshed token is stored under the same endpoint key that was used
                        // for the lookup.
                        authPresenter.updateToken(token, userKey);
                    }
                }).refreshToken();


            } else {
                // Hands off to the authentication dialog; its success path refreshes the token in
                // the same way as the branch above.
                refreshAuthentication(userKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an authentication dialog for the given key. On success it ignores the token the dialog
     * supplies and fetches a new one through TokenRefresher, which is then stored with
     * updateToken. On failure nothing happens.
     */
    public void refreshAuthentication(String userKey) {
        AuthenticationDialog dialog = new AuthenticationDialog(context, "", userKey, new AuthenticationCallback() {
            @Override
            public void onAuthenticated(String token) {
                // Re-reads the endpoint rather than using the method parameter; both come from
                // getApiEndpoint.
                final String userKey = DriefCaseApplication.getApiEndpoint();

                TokenRefresher tokenRefresher = new TokenRefresher(context, new AuthTokenCallback() {
                    @Override
                    public void setAuthenticationToken(String token, int errorCode, String message) {
                        authPresenter.updateToken(token, userKey);
                    }
                });
                tokenRefresher.refreshToken();

            }

            @Override
            public void onAuthenticationFailed(String error) {

            }
        });
        dialog.show();
    }


    /**
     * Takes the provider list and gives each HIP a fresh HiTypeModel keyed by its id. Every model
     * gets the same from/to dates, taken from the first included source of the locker's first
     * auto-approval policy. Then a new adapter is bound over the list and map. hipContexts and
     * hipNames are not used here.
     */
    @Override
    public void onHipListLoaded(ArrayList<HipId> hipIds, HashMap<String, ArrayList<PatientCareContextsModel>> hipContexts, HashMap<String, String> hipNames) {
        this.hipIds = hipIds;
        // Built as a new map instead of cleared, so an adapter from an earlier call keeps its own
        // map.
        hiTypeModels = new HashMap<String, HiTypeModel>();

        for (int hip = 0; hip < this.hipIds.size(); hip++) {

            HiTypeModel hiTypeModel = new HiTypeModel();
            // Without locker details the models keep whatever dates a new HiTypeModel has.
            if (userLockerDetail != null) {
                hiTypeModel.setFromDate(userLockerDetail.getAutoApprovals().get(0).getPolicy().getIncludedSources().get(0).getPeriod().getFrom());
                hiTypeModel.setToDate(userLockerDetail.getAutoApprovals().get(0).getPolicy().getIncludedSources().get(0).getPeriod().getTo());
            }
            hiTypeModels.put(this.hipIds.get(hip).getId(), hiTypeModel);
        }
        // The adapter receives these exact objects, so flags it changes are the ones read by the
        // request builders.
        hipAdapter = new HipListAdapter(context, this.hipIds, hiTypeModels);
        providerList.setAdapter(hipAdapter);
    }


    /**
     * Per-HIP care contexts are not used on this screen.
     */
    @Override
    public void onHipContextsLoaded(HipId hipId, ArrayList<PatientCareContextsModel> patientHip) {

    }


    /**
     * Chooses which PIN dialog to show from the patient's transaction-PIN flag: true shows the
     * verify-only layout, false shows the create-and-confirm layout.
     */
    @Override
    public void setPatientInfo(PatientInfoResponse response) {

        if (response.isHasTransactionPin()) {
            showConsentPinDialog(true);
        } else {
            showConsentPinDialog(false);
        }
    }

    /**
     * Sends the request stored by submitAutoApprovalRequest together with the entered PIN, so
     * submit must have run first.
     */
    @Override
    public void onPinEntered(String pin) {
        sendAutoApprovalRequest(approvalRequest, pin);
    }

    /**
     * Both dialog buttons close the activity, so after a successful setup the screen always ends.
     */
    public void showSuccessDialog() {
        MessageDialog dialog = new MessageDialog(context, "Auto approval policy setup successfully", new DialogActionListener() {
            @Override
            public void onNegative() {
                finish();

            }

            @Override
            public void onPositive() {
                finish();

            }
        });
        dialog.show();
    }

    /**
     * Builds a full-screen dialog with four single-character PIN boxes and a second row for
     * confirmation. When showSetPin is true the confirmation row and titles are hidden and submit
     * calls verifyConsentPin. When it is false the confirm row must match and submit calls
     * createConsentPin.
     */
    public void showConsentPinDialog(boolean showSetPin) {
        pinDialog = new Dialog(context);
        pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pinDialog.setContentView(R.layout.consent_pin_layout);
        pinDialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);
        ViewGroup viewGroup = pinDialog.findViewById(R.id.parent);

        AppConstants.applyFontRecursively(viewGroup);

        final TextView tvTitle = pinDialog.findViewById(R.id.tvTitle);
        TextView tvTitle2 = pinDialog.findViewById(R.id.tvTitle2);
        TextView tvCancel = pinDialog.findViewById(R.id.tvCancel);
        TextView tvSubmit = pinDialog.findViewById(R.id.tvSubmit);
        final LinearLayout llConfiemPwd = pinDialog.findViewById(R.id.llConfiemPwd);

        final EditText etText1 = pinDialog.findViewById(R.id.etText1);
        final EditText etText2 = pinDialog.findViewById(R.id.etText2);
        final EditText etText3 = pinDialog.findViewById(R.id.etText3);
        final EditText etText4 = pinDialog.findViewById(R.id.etText4);
        final EditText etConfirmText1 = pinDialog.findViewById(R.id.etConfirmText1);
        final EditText etConfirmText2 = pinDialog.findViewById(R.id.etConfirmText2);
        final EditText etConfirmText3 = pinDialog.findViewById(R.id.etConfirmText3);
        final EditText etConfirmText4 = pinDialog.findViewById(R.id.etConfirmText4);

        // true means an existing PIN is being checked, so only the first row of boxes is shown.
        if (showSetPin) {
            llConfiemPwd.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);
            tvTitle2.setVisibility(View.GONE);
        } else {
            llConfiemPwd.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle2.setVisibility(View.VISIBLE);
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinDialog.dismiss();
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any blank first-row box blocks submission; the else-if chain stops at the first
                // blank one.
                boolean isEmptyView = false;


                if (etText1.getText().toString().trim().equals(""))
                    isEmptyView = true;
                else if (etText2.getText().toString().trim().equals(""))
                    isEmptyView = true;
                else if (etText3.getText().toString().trim().equals(""))
                    isEmptyView = true;
                else if (etText4.getText().toString().trim().equals(""))
                    isEmptyView = true;


                if (isEmptyView) {
                    AlertHelper.getInstance().showAlert((Activity) context, getString(R.string.Please_complete_password));
                } else {
                    // Trimmed box values are joined in order. For example, boxes "1", "2", "3",
                    // "4" give "1234".
                    String sPssword = etText1.getText().toString().trim() + etText2.getText().toString().trim()
                            + etText3.getText().toString().trim() + etText4.getText().toString().trim();


                    // This branch sends the PIN for verification without reading the confirmation
                    // boxes, which are hidden in this mode.
                    if (showSetPin) {

                        AppLogger.log("ConsentRequestDetail", "verifyConsentPin");
                        consentPresenter.verifyConsentPin(sPssword);
                    } else {

                        // The final else resets isEmptyView, so the confirm row is judged only on
                        // its own four boxes.
                        String sConfirmPassword = "";
                        if (etConfirmText1.getText().toString().trim().equals(""))
                            isEmptyView = true;
                        else if (etConfirmText2.getText().toString().trim().equals(""))
                            isEmptyView = true;
                        else if (etConfirmText3.getText().toString().trim().equals(""))
                            isEmptyView = true;
                        else if (etConfirmText4.getText().toString().trim().equals(""))
                            isEmptyView = true;
                        else
                            isEmptyView = false;

                        if (isEmptyView) {
                            AlertHelper.getInstance().showAlert((Activity) context, getString(R.string.Please_complete_password));
                        } else {
                            sConfirmPassword = etConfirmText1.getText().toString().trim() + etConfirmText2.getText().toString().trim()
                                    + etConfirmText3.getText().toString().trim() + etConfirmText4.getText().toString().trim();

                            AppLogger.log("ConsentRequestDetail", "sPassword and sConfirmPassword entered");

                            // A mismatch, such as "1234" against "1243", shows an alert and keeps
                            // the dialog open for correction.
                            if (!sPssword.equals(sConfirmPassword)) {

                                AlertHelper.getInstance().showAlert((Activity) context, getString(R.string.Pin_not_match_with_Confirm_pin));
                            } else {

                                consentPresenter.createConsentPin(sPssword);
                            }

                        }

                    }


                }

            }
        });


        // Delete in boxes 2 to 4 moves focus back one box and clears that box. Returning false
        // lets the key also act on the current box.
        etText2.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent ke) {

                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    etText1.requestFocus();
                    etText1.setText("");
                }
                return false;
            }
        });
        etText3.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent ke) {

                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    etText2.requestFocus();
                    etText2.setText("");
                }
                return false;
            }
        });
        etText4.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent ke) {

                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    etText3.requestFocus();
                    etText3.setText("");
                }


                return false;
            }
        });

        // Each text watcher moves focus forward once its box holds non-blank text, so typing one
        // character per box walks through all four.
        etText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lenghtBefore, int lengthAfter) {

                if (!text.toString().trim().equals("")) {
                    etText2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {


            }

        });
        etText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lenghtBefore, int lengthAfter) {


                if (!text.toString().trim().equals("")) {
                    etText3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });
        etText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lenghtBefore, int lengthAfter) {


                if (!text.toString().trim().equals("")) {
                    etText4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });
        etConfirmText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lenghtBefore, int lengthAfter) {

                if (!text.toString().trim().equals("")) {
                    etConfirmText2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {


            }

        });
        etConfirmText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lenghtBefore, int lengthAfter) {


                // Unlike the other boxes, confirm boxes 2 and 3 test the untrimmed text, so a
                // single space also moves focus on.
                if (!text.toString().equals("")) {
                    etConfirmText3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });
        etConfirmText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lenghtBefore, int lengthAfter) {


                if (!text.toString().equals("")) {
                    etConfirmText4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });
        // Box 4 is the last in its row, so its watcher moves focus nowhere.
        etConfirmText4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lenghtBefore, int lengthAfter) {


            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });


        // Set up the form window
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window dialogWindow = pinDialog.getWindow();
        lp.copyFrom(dialogWindow.getAttributes());
        // Attributes are copied first so only width and height change; both set to match the
        // parent make the translucent background cover the screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);


        // Not dismissed on submit here; the dialog stays up until cancel is tapped.
        pinDialog.show();

    }


    /**
     * Lists what a HIP's model leaves out: each of the seven HI-type flags that is false adds its
     * type name, and a false existing or new-record flag adds LINK or DATA. For example, with only
     * DiagnosticReport and Prescription true and only existing true, it returns the other five
     * types and [DATA]. With no model for the id, both arrays stay null.
     */
    public LockerApprovalIncludedSources buildExcludedSources(String hipId, HashMap<String, HiTypeModel> hiTypeModels) {
        HiTypeModel hiTypeModel;
        String[] hiTypes = null;
        String[] categories = null;

        // Both arrays stay null rather than empty when the id has no model, so callers reading
        // their lengths rely on every HIP having a model.
        if (hiTypeModels.get(hipId) != null) {

            hiTypeModel = hiTypeModels.get(hipId);

            ArrayList<String> hipTypes = new ArrayList<String>();
            if (!hiTypeModel.isDiagnosticReport())
                hipTypes.add("DiagnosticReport");
            if (!hiTypeModel.isPrescription())
                hipTypes.add("Prescription");
            if (!hiTypeModel.isImmunizationRecord())
                hipTypes.add("ImmunizationRecord");
            if (!hiTypeModel.isDischargeSummery())
                hipTypes.add("DischargeSummary");
            if (!hiTypeModel.isOpConsultation())
                hipTypes.add("OPConsultation");
            if (!hiTypeModel.isHealthDocumentRecord())
                hipTypes.add("HealthDocumentRecord");
            if (!hiTypeModel.isWellnessRecord())
                hipTypes.add("WellnessRecord");
            hiTypes = new String[hipTypes.size()];
            for (int hiType = 0; hiType < hipTypes.size(); hiType++) {
                hiTypes[hiType] = hipTypes.get(hiType);
            }
            ArrayList<String> temCategory = new ArrayList<String>();
            // The existing flag maps to the LINK category and the new-record flag to DATA;
            // buildIncludedSources uses the same mapping.
            if (!hiTypeModel.isExisting())
                temCategory.add("LINK");
            if (!hiTypeModel.isNewRecord())
                temCategory.add("DATA");

            categories = new String[temCategory.size()];
            for (int category = 0; category < temCategory.size(); category++) {
                categories[category] = temCategory.get(category);
            }


        }
        // Only types and categories are filled here; callers add purpose, hip and period
        // themselves when needed.
        LockerApprovalIncludedSources includedSources = new LockerApprovalIncludedSources();
        includedSources.setHiTypes(hiTypes);
        includedSources.setCategories(categories);

        return includedSources;
    }

    /**
     * Mirror of buildExcludedSources: each true flag adds its type name or category. For the same
     * example model it returns [DiagnosticReport, Prescription] and [LINK], so for any model the
     * two results split all seven types and both categories between them.
     */
    public LockerApprovalIncludedSources buildIncludedSources(String hipId, HashMap<String, HiTypeModel> hiTypeModels) {
        HiTypeModel hiTypeModel;

        String[] hiTypes = null;
        String[] categories = null;


        if (hiTypeModels.get(hipId) != null) {

            hiTypeModel = hiTypeModels.get(hipId);

            ArrayList<String> hipTypes = new ArrayList<String>();

            if (hiTypeModel.isDiagnosticReport())
                hipTypes.add("DiagnosticReport");
            if (hiTypeModel.isPrescription())
                hipTypes.add("Prescription");
            if (hiTypeModel.isImmunizationRecord())
                hipTypes.add("ImmunizationRecord");
            if (hiTypeModel.isDischargeSummery())
                hipTypes.add("DischargeSummary");
            if (hiTypeModel.isOpConsultation())
                hipTypes.add("OPConsultation");
            if (hiTypeModel.isHealthDocumentRecord())
                hipTypes.add("HealthDocumentRecord");
            if (hiTypeModel.isWellnessRecord())
                hipTypes.add("WellnessRecord");

            hiTypes = new String[hipTypes.size()];
            for (int hiType = 0; hiType < hipTypes.size(); hiType++) {
                hiTypes[hiType] = hipTypes.get(hiType);
            }


            ArrayList<String> temCategory = new ArrayList<String>();
            if (hiTypeModel.isExisting())
                temCategory.add("LINK");
            if (hiTypeModel.isNewRecord())
                temCategory.add("DATA");


            categories = new String[temCategory.size()];
            for (int category = 0; category < temCategory.size(); category++) {
                categories[category] = temCategory.get(category);
            }


        }
        LockerApprovalIncludedSources includedSources = new LockerApprovalIncludedSources();
        includedSources.setHiTypes(hiTypes);
        includedSources.setCategories(categories);

        return includedSources;
    }

    /**
     * Builds the policy request in one of three shapes. All HIPs allowed and nothing excluded
     * gives one included entry with a null hip and null excluded sources. All allowed with some
     * exclusion gives per-HIP included entries plus excluded entries. Otherwise only allowed HIPs
     * get included entries. The result is stored in approvalRequest, and fetchPatientInfo starts
     * the PIN step.
     */
    public void submitAutoApprovalRequest() {
        // Nothing is built before a provider list has arrived.
        if (hipIds.isEmpty())
            return;
        ArrayList<LockerApprovalIncludedSources> includedSources = new ArrayList<LockerApprovalIncludedSources>();
        ArrayList<LockerApprovalIncludedSources> excludedSources = new ArrayList<LockerApprovalIncludedSources>();

        // True only if every HIP's allow flag is set; the loop stops at the first one that is
        // cleared.
        boolean isApplicableForAllHIPs = true;
        for (int i = 0; i < hipIds.size(); i++) {
            if (!hipIds.get(i).isAllow()) {
                isApplicableForAllHIPs = false;
                break;
            }
        }


        boolean isAnythingExcluded = false;

        // Stops at the first HIP with any excluded HI type or excluded category.
        if (isApplicableForAllHIPs) {

            for (int i = 0; i < hipIds.size(); i++) {
                LockerApprovalIncludedSources hipExcludedSources = buildExcludedSources(hipIds.get(i).getId(), hiTypeModels);
                AppLogger.log("UserSubscriptionRequestDetailActivity", "HIPName: " + hipIds.get(i).getName() + " | excludedSources.getHiTypes().length: " + hipExcludedSources.getHiTypes().length);

                // A HIP counts as excluding something if it leaves out any HI type or any
                // category.
                if (hipExcludedSources.getHiTypes().length > 0 || hipExcludedSources.getCategories().length > 0) {
                    isAnythingExcluded = true;
                    break;
                }
            }
        }

        AppLogger.log("UserSubscriptionRequestDetailActivity", "isApplicableForAllHIPs: " + isApplicableForAllHIPs + " | isAnythingExcluded: " + isAnythingExcluded);

        // Chooses one of the three request shapes described on this method.
        if (isApplicableForAllHIPs) {
            if (!isAnythingExcluded) {


                // The dates are the locker policy's own timestamps (yyyy-MM-ddTHH:mm:ss.SS), sent as they are.
                HIRequestDateRange period = new HIRequestDateRange();
                // The period always comes from the first HIP's model; onHipListLoaded gives every
                // model the same dates from the locker policy.
                period.setFrom(hiTypeModels.get(hipIds.get(0).getId()).getFromDate());
                period.setTo(hiTypeModels.get(hipIds.get(0).getId()).getToDate());

                LockerApprovalIncludedSources builtHipProviderIncludedSources = buildIncludedSources(hipIds.get(0).getId(), hiTypeModels);
                LockerApprovalIncludedSources providerIncludedSources = new LockerApprovalIncludedSources();
                providerIncludedSources.setHiTypes(builtHipProviderIncludedSources.getHiTypes());
                providerIncludedSources.setCategories(builtHipProviderIncludedSources.getCategories());
                providerIncludedSources.setPurpose(userLockerDetail.getSubscriptions().get(0).getPurpose());
                // A null hip makes this single entry cover every provider, matching
                // applicableForAllHIPs being true.
                providerIncludedSources.setHip(null);
                providerIncludedSources.setPeriod(period);

                includedSources.add(providerIncludedSources);
                // Null rather than an empty list, so the serialized request carries no excluded
                // entries in this case.
                excludedSources = null;

            } else {

                // The allow check always passes here because this branch is reached only when
                // every HIP is allowed.
                for (int i = 0; i < hipIds.size(); i++) {
                    if (hipIds.get(i).isAllow()) {

                        PurposeModel purpose = userLockerDetail.getSubscriptions().get(0).getPurpose();
                        HIRequestDateRange period = new HIRequestDateRange();
                        // Every entry shares the first HIP's period; there are seven HI type names
                        // in the builders, which is why the check below compares against 7.
                        period.setFrom(hiTypeModels.get(hipIds.get(0).getId()).getFromDate());
                        period.setTo(hiTypeModels.get(hipIds.get(0).getId()).getToDate());

                        LockerApprovalIncludedSources builtHipProviderIncludedSources = buildIncludedSources(hipIds.get(i).getId(), hiTypeModels);
                        LockerApprovalIncludedSources providerIncludedSources = new LockerApprovalIncludedSources();
                        providerIncludedSources.setHiTypes(builtHipProviderIncludedSources.getHiTypes());
                        providerIncludedSources.setCategories(builtHipProviderIncludedSources.getCategories());
                        providerIncludedSources.setPurpose(purpose);
                        providerIncludedSources.setHip(hipIds.get(i));
                        providerIncludedSources.setPeriod(period);
                        includedSources.add(providerIncludedSources);

                        // Fewer than all seven HI types included means some are excluded for this HIP
                        if (providerIncludedSources.getHiTypes().length != 7) {
                            LockerApprovalIncludedSources providerExcludedSources = buildExcludedSources(hipIds.get(i).getId(), hiTypeModels);
                            // An excluded entry is added only when HI types are left out. A HIP
                            // that excludes only a category, for example [DATA], gets none here.
                            if (providerExcludedSources.getHiTypes().length > 0) {
                                providerExcludedSources.setPurpose(purpose);
                                providerExcludedSources.setHip(hipIds.get(i));
                                providerExcludedSources.setPeriod(period);
                                excludedSources.add(providerExcludedSources);
                            }

                        }
                    }
                }

            }
        } else {

            // Not all HIPs are allowed: only allowed ones get included entries, and
            // excludedSources is sent as the empty list created above.
            for (int i = 0; i < hipIds.size(); i++) {
                if (hipIds.get(i).isAllow()) {


                    HIRequestDateRange period = new HIRequestDateRange();
                    // As in the other branches, the period comes from the first HIP in the list
                    // even when that HIP is not allowed.
                    period.setFrom(hiTypeModels.get(hipIds.get(0).getId()).getFromDate());
                    period.setTo(hiTypeModels.get(hipIds.get(0).getId()).getToDate());

                    LockerApprovalIncludedSources builtProviderIncludedSources = buildIncludedSources(hipIds.get(i).getId(), hiTypeModels);

                    LockerApprovalIncludedSources includedSource = new LockerApprovalIncludedSources();
                    includedSource.setHiTypes(builtProviderIncludedSources.getHiTypes());
                    includedSource.setCategories(builtProviderIncludedSources.getCategories());
                    includedSource.setPurpose(userLockerDetail.getSubscriptions().get(0).getPurpose());
                    includedSource.setHip(hipIds.get(i));
                    includedSource.setPeriod(period);
                    includedSources.add(includedSource);
                }
            }
        }
        HiuId hiuId = new HiuId();
        hiuId.setId(this.hiuId);
        hiuId.setName(hiuName);

        // Stored in a field rather than sent now, because the PIN needed for sending arrives later
        // through onPinEntered.
        approvalRequest = new SetupAutoApprovalPolicyRequest();
        approvalRequest.setApplicableForAllHIPs(isApplicableForAllHIPs);
        approvalRequest.setHiu(hiuId);
        approvalRequest.setIncludedSources(includedSources);
        approvalRequest.setExcludedSources(excludedSources);

        // Serialized only to log the request body.
        String data = new Gson().toJson(approvalRequest);

        AppLogger.log("SetupAutoApprovalPolicyActivity", "autoApprovalRequest: " + data);

        // Starts the patient-info lookup; its result reaches setPatientInfo, which opens the PIN
        // dialog.
        consentPresenter.fetchPatientInfo();

    }

    /**
     * Posts the request with the PIN and shows the loader until a reply or failure arrives. Codes
     * 401, 403 and 404 get their own alerts, and any other non-200 code shows its number. A 200
     * body is parsed as SetupAutoApprovalResponse, and its error message or the success dialog is
     * shown.
     */
    public void sendAutoApprovalRequest(SetupAutoApprovalPolicyRequest request, String pin) {
        // With no network nothing is sent and only the network alert appears.
        boolean isNetworkAvail = NetworkUtils.isNetworkAvailable();
        if (isNetworkAvail) {
            try {
                LoaderManager.getInstance().show();

                // The PIN is passed alongside the request object to the same API call.
                ApiClient.getClient("https://live.abdm.gov.in/cm/").getApiInterface("")
                        .setupAutoApprovalPolicy("https://live.abdm.gov.in/cm/consents/auto-approve", pin, request).enqueue(new Callback<String>() {
                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                LoaderManager.getInstance().hide();
                            }

                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                LoaderManager.getInstance().hide();

                                AppLogger.log("SetupAutoApprovalPolicyActivity", "requestSetupAutoApproval response.errorBody(): " + response.errorBody());
                                AppLogger.log("SetupAutoApprovalPolicyActivity", "requestSetupAutoApproval response.code(): " + response.code());
                                AppLogger.log("SetupAutoApprovalPolicyActivity", "requestSetupAutoApproval response.body(): " + response.body());


                                // For example, a 500 reply reaches the final else and shows "Error
                                // Code: 500".
                                if (response.code() == 401) {
                                    AlertHelper.getInstance().showAlert((Activity) context,
                                            context.getString(R.string.Unauthorized_access));
                                } else if (response.code() == 403) {
                                    AlertHelper.getInstance().showAlert((Activity) context,
                                            context.getString(R.string.Forbidden));
                                } else if (response.code() == 404) {
                                    AlertHelper.getInstance().showAlert((Activity) context,
                                            context.getString(R.string.Not_found));
                                } else if (response.code() == 200) {

                                    SetupAutoApprovalResponse responseData = new SetupAutoApprovalResponse();


                                    // The raw string body is parsed with Gson; the instance
                                    // created on the line above is simply replaced.
                                    responseData = new Gson().fromJson(response.body(), SetupAutoApprovalResponse.class);

                                    String json = new Gson().toJson(responseData);

                                    AppLogger.log("SetupAutoApprovalPolicyActivity", "requestSetupAutoApproval Resp: " + json);

                                    // A 200 reply can still carry an error object, whose message
                                    // is shown instead of the success dialog.
                                    if (responseData.getError() != null) {
                                        AlertHelper.getInstance().showAlert((Activity) context,
                                                responseData.getError().getMessage());
                                    } else {
                                        showSuccessDialog();

                                    }

                                } else {
                                    AlertHelper.getInstance().showAlert((Activity) context,
                                            "Error Code: " + response.code());
                                }


                            }


                        }

                );

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AlertHelper.getInstance().showAlert((Activity) context,
                    context.getResources().getString(R.string.alert_network_error));
        }
    }
}

/*
 * Lists a patient's care contexts found at one health provider and links the chosen ones after OTP
 * confirmation. onCreate asks the presenter to discover contexts for the hipID extra, using the
 * provider list shared by LinkProviderActivity. The presenter reports back through the
 * LinkCareContextView callbacks. onDiscoverSuccess fills the list and stores the transaction id.
 * The link button gathers the selected reference numbers, starts SMS user consent and calls
 * initLink, and onOtpRequired opens the OTP dialog. A six-character OTP, typed or taken from a
 * consented SMS, goes to confirmLink, and onLinkSuccess returns result 5555 and finishes.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.DiscoverCareContextReponse;
import apps.driefcase.com.model.LinkCareContext;
import apps.driefcase.com.model.PatientCareContextsModel;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.LinkCareContextView;
import unnamed.AppUtils;
import unnamed.ToastHelper;
import unnamed.CareContextAdapter;
import unnamed.SmsBroadcastReceiver;
import unnamed.LinkCareContextContract;
import unnamed.AbhaDetailsFragment;
import unnamed.AppConstants;
import unnamed.LinkCareContextPresenter;

public class LinkCareContextActivity extends AppBaseAppCompatActivity implements LinkCareContextView {
    Context context;
    TextView patientIdView;
    TextView patientLabelView;
    RecyclerView careContextRecycler;
    Button linkButton;
    LinkCareContextContract presenter;
    /**
     * Raw list of PatientCareContextsModel from the discovery response. The selection flags live
     * on its items, and the adapter receives this same list reference.
     */
    ArrayList careContexts = new ArrayList();
    DiscoverCareContextReponse discoverResponse;
    Dialog otpDialog;
    RelativeLayout contentLayout;
    /**
     * Count from the last updateSelectedCount run; the link button proceeds only when it is above
     * 0.
     */
    int selectedCount = 0;
    /**
     * Discovery transaction id, passed to initLink.
     */
    String transactionId = "";
    private String hipName = "";
    private FirebaseAnalytics firebaseAnalytics;
    private CleverTapAPI clevertapInstance;
    private EditText otpInput;
    private SmsBroadcastReceiver smsReceiver;
    /**
     * Request code shared by the consent intent launch and onActivityResult.
     */
    private final int smsRequestCode = 1005;

    /**
     * Unregisters any previous instance first, so only one receiver is registered at a time;
     * onDestroy unregisters the last one. A received consent intent is started for result, and the
     * user's answer arrives in onActivityResult.
     */
    private void registerSmsReceiver() {
        if (smsReceiver != null) unregisterReceiver(smsReceiver);
        smsReceiver = new SmsBroadcastReceiver();
        smsReceiver.smsListener = new SmsBroadcastReceiver.SmsListener() {
            @Override
            public void onSmsReceived(Intent intent) {
                startActivityForResult(intent, smsRequestCode);
            }

            @Override
            public void onTimeout() {
            }
        };
        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The permission argument restricts delivery to senders holding the Play services SEND
            // permission. The export flag exists only from API 33.
            registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, RECEIVER_EXPORTED);
        } else {
            registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
        }
    }

    private void startSmsRetriever() {
        // A null sender lets a consent prompt appear for an SMS from any sender.
        Task retrievePhoneNumberTask = SmsRetriever.getClient(this).startSmsUserConsent(null);
        retrievePhoneNumberTask.addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
            }
        });
        retrievePhoneNumberTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception ex) {
            }
        });
        // Each call replaces the receiver of the previous press with a new instance.
        registerSmsReceiver();
    }

    @Override
    public void onOtpRequired(String transactionId) {
        showOtpDialog(transactionId);
    }

    @Override
    public void onDiscoverSuccess(DiscoverCareContextReponse discoverResponse) {
        // Kept for the link button, which reads the patient reference number from it.
        this.discoverResponse = discoverResponse;
        transactionId = discoverResponse.getTransactionId();
        careContexts = discoverResponse.getPatient().getCareContexts();
        CareContextAdapter careContextAdapter = new CareContextAdapter(context, careContexts, this);
        careContextRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        careContextRecycler.setAdapter(careContextAdapter);
        patientIdView.setVisibility(View.VISIBLE);
        patientLabelView.setVisibility(View.VISIBLE);
        // The hip label comes from a provider map keyed by the hipID extra. A missing key sets
        // empty text. A lookup or cast that throws hides the id but keeps the label, and a null
        // map hides both.
        if (AbhaDetailsFragment.getProviderMap() != null) {
            String linkedWith;
            try {
                String hipId = getIntent().getStringExtra("hipID");
                linkedWith = (String) AbhaDetailsFragment.getProviderMap().get(hipId);
                patientIdView.setText(linkedWith);
            } catch (Exception ex) {
                patientIdView.setVisibility(View.GONE);
                patientLabelView.setVisibility(View.VISIBLE);
                AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
            }
        } else {
            patientIdView.setVisibility(View.GONE);
            patientLabelView.setVisibility(View.GONE);
        }
        contentLayout.setVisibility(View.VISIBLE);
        // Sets the button caption for any contexts already marked selected in the response.
        updateSelectedCount();
    }

    @Override
    public void onLinkSuccess() {
        if (otpDialog != null) {
            otpDialog.dismiss();
        }
        AppUtils.logMessage("LinkCareContextActivity", "<=== sendResult ===>");
        setResult(5555, new Intent());
        finish();
    }

    @Override
    public void onDialogDismissed() {
        if (otpDialog != null) {
            otpDialog.dismiss();
        }
    }

    @Override
    public int updateSelectedCount() {
        // Recounts from the current flags on every call. For example, 3 contexts with 2 selected
        // give the caption link_selected followed by (2); none selected gives the bare string.
        selectedCount = 0;
        int i = 0;
        while (i < careContexts.size()) {
            if (((PatientCareContextsModel) careContexts.get(i)).isCareContextSelected()) {
                selectedCount++;
            }
            i++;
        }
        if (selectedCount > 0) {
            StringBuilder sb = new StringBuilder();
            String updatedText = getString(R.string.link_selected) + "(";
            sb.append(updatedText);
            sb.append(selectedCount);
            sb.append(")");
            String finalText = sb.toString();
            linkButton.setText(finalText);
        } else {
            String emptyText = getString(R.string.link_selected);
            linkButton.setText(emptyText);
        }
        return selectedCount;
    }

    public void fillOtpFromSms(String message) {
        // The empty alternative in the group means this matches the first six consecutive digits
        // anywhere, so group(0) is those six digits; in 1234567 it yields 123456.
        Pattern regex = Pattern.compile("(|^)\\d{6}");

        Matcher matcher = regex.matcher(message);

        if (matcher.find()) {
            String otp = matcher.group(0);
            // Filling the field triggers the dialog's watcher, which submits at six characters;
            // nothing is filled if no dialog has been opened.
            if (otp.length() == 6 && otpDialog != null && otpInput != null) {
                otpInput.setText(otp);
            }
        }
    }

    public void showOtpDialog(String transactionId) {
        // A new dialog and watcher are created on each call, and otpDialog and otpInput then refer
        // to the newest.
        otpDialog = new Dialog(context);
        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otpDialog.setContentView(R.layout.otp_dialog);
        otpDialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);
        ViewGroup otpRoot = otpDialog.findViewById(R.id.parentlayout);
        AppConstants.applyFontRecursively(otpRoot);
        otpInput = otpDialog.findViewById(R.id.etOTP);
        otpInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Submits automatically when the text reaches exactly six characters, whether
                // typed or filled from SMS. Any later edit that lands back on six characters
                // submits again.
                if (s.toString().length() == 6) {
                    presenter.confirmLink(transactionId, otpInput.getText().toString().trim());
                }

            }
        });
        TextView btnOkay = otpDialog.findViewById(R.id.tv_ok);
        TextView btnCancel = otpDialog.findViewById(R.id.tv_Cancel);
        TextView tvTitle = otpDialog.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(DriefCaseApplication.getRegularTypeface());
        btnOkay.setTypeface(DriefCaseApplication.getRegularTypeface());
        btnCancel.setTypeface(DriefCaseApplication.getRegularTypeface());
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpDialog.dismiss();
            }
        });
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK submits the entered text at any length, as long as the trimmed text is not
                // empty.
                if (otpInput.getText().toString().trim().isEmpty()) {
                    ToastHelper.getInstance().showMessage((Activity) LinkCareContextActivity.this.context, LinkCareContextActivity.this.getString(R.string.Please_enter_OTP));
                } else {
                    presenter.confirmLink(transactionId, otpInput.getText().toString().trim());
                }
            }
        });
        WindowManager.LayoutParams lPram = new WindowManager.LayoutParams();
        Window mWindow = otpDialog.getWindow();
        lPram.copyFrom(mWindow.getAttributes());
        // -1 is MATCH_PARENT, so the dialog window fills the screen.
        lPram.width = -1;
        lPram.height = -1;
        mWindow.setAttributes(lPram);
        otpDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the latest receiver is unregistered here; earlier ones were unregistered in
        // registerSmsReceiver.
        if (smsReceiver != null) unregisterReceiver(smsReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the consent launch returning RESULT_OK carries the SMS text; a denied prompt
        // returns another code and is ignored.
        if (requestCode == smsRequestCode && resultCode == RESULT_OK && intent != null) {
            String message = intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
            fillOtpFromSms(message);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.link_care_context_activity);

        context = this;
        DriefCaseApplication.setHostContext(this);
        ViewGroup root = findViewById(R.id.parent);
        AppConstants.applyFontRecursively(root);

        patientLabelView = findViewById(R.id.tvPatientLable);
        patientIdView = findViewById(R.id.tvPatientId);

        careContextRecycler = findViewById(R.id.rvCareContext);
        linkButton = findViewById(R.id.btnLinkCareContext);
        contentLayout = findViewById(R.id.rlContentLayout);
        // Hidden until discovery succeeds.
        contentLayout.setVisibility(View.GONE);

        ImageButton backBtn = findViewById(R.id.backBtn);

        presenter = new LinkCareContextPresenter(context, this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        clevertapInstance = CleverTapAPI.getDefaultInstance(context);

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        linkButton.setOnClickListener(view -> {
            firebaseAnalytics.logEvent("link_selected_after_fetch_records_click", new Bundle());
            clevertapInstance.pushEvent("Link Selected After Fetch Records Click");
            // The analytics events fire on every press, but linking needs a positive
            // selectedCount. The list below is rebuilt from the current flags, so the empty check
            // still guards against a stale count.
            if (selectedCount > 0) {
                String patientReference = discoverResponse.getPatient().getReferenceNumber();
                ArrayList<LinkCareContext> patientCareContextSelected = new ArrayList();
                AppUtils.logMessage("LinkCareContext", "patientCareContextList.size(): " + careContexts.size());
                for (int i = 0; i < careContexts.size(); i++) {
                    if (((PatientCareContextsModel) careContexts.get(i)).isCareContextSelected()) {
                        LinkCareContext patientCareContext = new LinkCareContext();
                        patientCareContext.setReferenceNumber(((PatientCareContextsModel) careContexts.get(i)).getReferenceNumber());
                        patientCareContextSelected.add(patientCareContext);
                    }
                }
                AppUtils.logMessage("LinkCareContext", "careContexts.size(): " + patientCareContextSelected.size());
                if (patientCareContextSelected.isEmpty()) {
                    ToastHelper.getInstance().showMessage((Activity) context, getString(R.string.Please_select_care_context));
                } else {
                    // Consent listening starts first, so it is already active when the OTP request
                    // goes out.
                    startSmsRetriever();
                    presenter.initLink(patientReference, transactionId, patientCareContextSelected);
                }
            }
        });

        AppUtils.logMessage("LinkCareContextActivity", "LinkProviderActivity.getUnverifiedIdentifiersList(): " + LinkProviderActivity.getSharedProviders());
        ArrayList providers = new ArrayList();

        // Falls back to an empty list when LinkProviderActivity has none shared.
        if (LinkProviderActivity.getSharedProviders() != null) {
            providers = LinkProviderActivity.getSharedProviders();
        }
        try {
            // A missing hipID or hipName extra is passed on as null; only exceptions thrown by the
            // presenter call are caught and logged.
            String hipId = getIntent().getStringExtra("hipID");
            hipName = getIntent().getStringExtra("hipName");
            presenter.discoverCareContext(hipId, providers, hipName);
        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
        }
    }
}

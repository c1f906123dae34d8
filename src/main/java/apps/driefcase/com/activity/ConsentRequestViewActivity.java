/*
 * Shows one consent request, with its requester, purpose, date range, erase date, health
 * information types and care contexts. For an active request, it first obtains the tokens needed
 * to fetch the patient's linked records. Expired or denied requests are drawn straight from the
 * selected consent, with no network call. Other requests go through a token chain: a cached ABHA
 * token is reused, or one is fetched, checked and, if expired, regenerated from its refresh token.
 * A token step that fails inside its response callback falls back to an OTP dialog, whose code can
 * be filled from an SMS through the Play services user-consent flow. The chain ends in
 * fetchPatientLinks, which filters the links to the consent's HIP before bindConsentDetails fills
 * the screen, and the cached token lives in the application's pending request map under the API
 * endpoint value.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ConsentDetailInfo;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.PatientCareContextsModel;
import apps.driefcase.com.model.PatientLinkRequest;
import apps.driefcase.com.model.PatientLinkResponse;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AbhaDetailsFragment;
import unnamed.AbhaLoadListener;
import unnamed.AbhaTokenApi;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.CmApiFactory;
import unnamed.ConsentItem;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.NetworkUtils;
import unnamed.OtpDialog;
import unnamed.SmsBroadcastReceiver;
import unnamed.ToastHelper;
import apps.driefcase.com.model.ErrorModel;

/**
 * Network callbacks run back into this instance, so the fields below are state shared by onCreate,
 * the token chain and the static RegenerateTokenCallback, which reaches them through its activity
 * reference.
 */
public class ConsentRequestViewActivity extends AppBaseAppCompatActivity {

    //OtpDialog variables

    private OtpDialog otpDialog;
    /**
     * Only one receiver is kept: registerSmsReceiver unregisters the previous one before replacing
     * it, and onDestroy unregisters whichever is current.
     */
    private SmsBroadcastReceiver receiver;

    /**
     * Comes from AbhaDetailsFragment's selected consent and is used only for the expired or denied
     * view.
     */
    ConsentItem consentData;
    /**
     * The consent shown for active requests; fetchPatientLinks and bindConsentDetails both read
     * it, and its HIP id decides which patient links count.
     */
    ConsentDetailInfo consentDetailInfo;
    Context context;
    /**
     * Request code for the SMS consent activity; onActivityResult compares against the literal
     * 1002, so the two must change together.
     */
    private final int requestCode = 1002;
    /**
     * Written only by RegenerateTokenCallback and read in its onTokenRegenerated; the token found
     * in fetchAbhaToken lives in a local of the same name and never reaches this field.
     */
    String accessToken = "";

    /**
     * bindConsentDetails appends care context rows here, and nothing in this class removes them.
     */
    LinearLayout careContextLayout;


    /**
     * One row per known health information type; all start hidden, and only the types a consent
     * lists are shown.
     */
    RelativeLayout rlDiagnosticReport, rlPrescription, rlImmunizationRecord, rlDischargeSummary, rlOpConsultation,
            rlHealthDocumentRecord, rlWellnessRecord, contentLayout;
    /**
     * Detail texts filled from either consent source; the title, HIP and patient texts are hidden
     * for expired or denied consents.
     */
    TextView hipNameText, patientText, consentExpiryText,
            titleText, descriptionText, toDateText, fromDateText, purposeText, requesterText, lockerNameText;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConstants.applyAppLocale(this);
        setContentView(R.layout.consent_request_view_layout);
        DriefCaseApplication.setHostContext(this);
        //Apply Font Family
        AppConstants.applyFontRecursively(findViewById(R.id.parent));


        context = this;
        careContextLayout = findViewById(R.id.ll_CareContext);
        patientText = findViewById(R.id.tvPatient);
        hipNameText = findViewById(R.id.tvHipName);
        consentExpiryText = findViewById(R.id.tvConsentExpiry);
        titleText = findViewById(R.id.tvTitle);
        descriptionText = findViewById(R.id.tvDescription);
        // The description and divider stay hidden unless the expired branch shows them.
        descriptionText.setVisibility(View.GONE);
        View vDevider = findViewById(R.id.vDevider);
        vDevider.setVisibility(View.GONE);

        rlDiagnosticReport = findViewById(R.id.rlDiagnosticReport);
        rlDiagnosticReport.setVisibility(View.GONE);
        rlPrescription = findViewById(R.id.rlPrescription);
        rlPrescription.setVisibility(View.GONE);
        rlImmunizationRecord = findViewById(R.id.rlImmunizationRecord);
        rlImmunizationRecord.setVisibility(View.GONE);
        rlDischargeSummary = findViewById(R.id.rlDischargeSummary);
        rlDischargeSummary.setVisibility(View.GONE);
        rlOpConsultation = findViewById(R.id.rlOP_Consultation);
        rlOpConsultation.setVisibility(View.GONE);
        rlHealthDocumentRecord = findViewById(R.id.rlHealthDocumentRecord);
        rlHealthDocumentRecord.setVisibility(View.GONE);
        rlWellnessRecord = findViewById(R.id.rlWellnessRecord);
        rlWellnessRecord.setVisibility(View.GONE);
        // The whole content block stays hidden until a branch has data to show, so a failed link
        // fetch leaves it empty.
        contentLayout = findViewById(R.id.rl_ContentLayout);
        contentLayout.setVisibility(View.GONE);

        toDateText = findViewById(R.id.tvTodate);
        fromDateText = findViewById(R.id.tvFromDate);
        purposeText = findViewById(R.id.tvPurpose);
        requesterText = findViewById(R.id.tvRequester);
        lockerNameText = findViewById(R.id.tvLockerName);

        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Two sources: the application's consent detail serves active requests and the fragment's
        // selected consent serves past ones; the intent's status picks between them.
        consentDetailInfo = DriefCaseApplication.getConsentDetail();
        consentData = AbhaDetailsFragment.getSelectedConsent();
        String consentStatus = "";
        // A missing extra leaves the status empty, which matches neither EXPIRED nor DENIED and
        // sends the flow to the token branch.
        if (null != getIntent().getStringExtra("consentStatus")) {
            consentStatus = getIntent().getStringExtra("consentStatus");
        }

        // Past consents are drawn at once from consentData; both statuses first show the
        // description, and DENIED then hides it again along with its divider.
        if ((consentStatus.equals("EXPIRED") || consentStatus.equals("DENIED")) && consentData != null) {
            String description = "";
            contentLayout.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            hipNameText.setVisibility(View.GONE);
            patientText.setVisibility(View.GONE);
            careContextLayout.setVisibility(View.GONE);
            descriptionText.setVisibility(View.VISIBLE);
            vDevider.setVisibility(View.VISIBLE);
            if (consentStatus.equals("DENIED")) {
                descriptionText.setVisibility(View.GONE);
                vDevider.setVisibility(View.GONE);
            }
            String lockerName = consentData.getConsentRequest().getRequester().getName();
            String purpose = consentData.getConsentRequest().getPurpose().getText();
            lockerNameText.setText(lockerName);
            requesterText.setText(lockerName);
            purposeText.setText(purpose);
            description = "By Granting this consent,you also agree to let " + lockerName + " view your health information from all the linked account";
            descriptionText.setText(description);

            try {
                String fromDate = consentData.getConsentRequest().getPermission().getDateRange().getFrom();
                String toDate = consentData.getConsentRequest().getPermission().getDateRange().getTo();
                String dataEraseAt = consentData.getConsentRequest().getPermission().getDataEraseAt();

                // The pattern is chosen from fromDate alone: a '.' selects the fractional-seconds
                // pattern for all three values, otherwise the plain one is used. If reformatDate
                // throws, the catch skips the date texts not yet set.
                String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.SS";
                if (fromDate.indexOf(".") == -1) {
                    dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss";
                } else {
                    dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.SS";
                }

                fromDate = DateUtils.reformatDate(fromDate, dateTimeFormat, "dd-MMM-yyyy");
                fromDateText.setText(fromDate);
                toDate = DateUtils.reformatDate(toDate, dateTimeFormat, "dd-MMM-yyyy");
                toDateText.setText(toDate);
                dataEraseAt = DateUtils.reformatDate(dataEraseAt, dateTimeFormat, "dd-MMM-yyyy");
                consentExpiryText.setText(dataEraseAt);
            } catch (Exception ex) {
                AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
            }

            // getHiTypes is spread into a list only so contains can be used; names must match
            // exactly, and types not listed here are ignored.
            List<String> hiTypesList = new ArrayList<>();
            Collections.addAll(hiTypesList, consentData.getConsentRequest().getHiTypes());
            if (hiTypesList.contains("Prescription")) {
                rlPrescription.setVisibility(View.VISIBLE);
            }
            if (hiTypesList.contains("DischargeSummary")) {
                rlDischargeSummary.setVisibility(View.VISIBLE);
            }
            if (hiTypesList.contains("OPConsultation")) {
                rlOpConsultation.setVisibility(View.VISIBLE);
            }
            if (hiTypesList.contains("DiagnosticReport")) {
                rlDiagnosticReport.setVisibility(View.VISIBLE);
            }
            if (hiTypesList.contains("ImmunizationRecord")) {
                rlImmunizationRecord.setVisibility(View.VISIBLE);
            }
            if (hiTypesList.contains("WellnessRecord")) {
                rlWellnessRecord.setVisibility(View.VISIBLE);
            }
            if (hiTypesList.contains("HealthDocumentRecord")) {
                rlHealthDocumentRecord.setVisibility(View.VISIBLE);
            }

        } else if (consentDetailInfo != null) {
            try {
                // The cached token is looked up under the API endpoint value. If no entry exists,
                // accToken is null and the catch fetches a token as for an outdated one.
                Hashtable htb = DriefCaseApplication.getPendingRequestMap();
                CheckUserLoginStatusResponse accToken = (CheckUserLoginStatusResponse) htb.get(DriefCaseApplication.getApiEndpoint());

                // A cached token is reused only when its stored time passes the 28-minute check;
                // fetchAbhaToken or RegenerateTokenCallback sets that time.
                String accessTokenDtm = accToken.getAccessTokenDtm();
                if (DateUtils.isWithinTwentyEightMinutes(DateUtils.parseDate(accessTokenDtm, "dd-MM-yyyy HH:mm"))) {
                    String token = accToken.getAccessToken();
                    // The cached ABHA token travels through the lambda to retryWithToken, which
                    // pairs it with the token AuthTokenManager delivers.
                    new AuthTokenManager(context, (authToken, responseCode, responseMsg) -> retryWithToken(token, authToken, responseCode, responseMsg)).refreshToken();
                } else {
                    // A stale entry is not removed; fetchAbhaToken overwrites it under the same
                    // key when it stores a new token.
                    fetchAbhaToken(DriefCaseApplication.getApiEndpoint());
                }

            } catch (Exception ex) {
                AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
                fetchAbhaToken(DriefCaseApplication.getApiEndpoint());
            }

        } else {
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts listening for the OTP SMS before showing the dialog, so a code that arrives while the
     * dialog is open can reach it through onActivityResult. Each caller here passes the API
     * endpoint value.
     */
    private void startAbhaAuth(String mobile) {
        startSmsRetriever();
        otpDialog = new OtpDialog(context, mobile, new AbhaLoadListener() {
            @Override
            public void onAuthTokenReceived(String apiEndpoint) {
                // Whatever string the dialog hands back is passed to retryWithToken in the ABHA
                // token position, paired with the token AuthTokenManager delivers.
                new AuthTokenManager(context, (authToken, responseCode, responseMsg) ->
                        retryWithToken(apiEndpoint, authToken, responseCode, responseMsg)).refreshToken();
            }

            // Cancelling does nothing, so the content block stays hidden and no step is retried.
            @Override
            public void onOtpCancelled(String error) {

            }
        });
        otpDialog.show();

    }

    /**
     * The parameter receives the API endpoint value from each caller; it is sent as the ABHA
     * address and later used as the cache key, matching the key onCreate reads.
     */
    private void fetchAbhaToken(String mobile) {
        LoaderManager.getInstance(context).show();

        GetAbhaTokenRequest abhaTokenRequest = new GetAbhaTokenRequest();
        abhaTokenRequest.setABHAAddress(mobile);


        // UID ties this request's log lines together, fileName names a per-day log from the mobile
        // number plus day and month, and timeStamp records when the request was sent.
        String UID = UUID.randomUUID().toString();
        String fileName = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        String timeStamp = DateUtils.formatNow("HH:mm:ss");

        try {
            Call<String> call = AbhaTokenApi.create("").withAuth("").getAbhaToken(abhaTokenRequest);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String strTime = DateUtils.formatNow("HH:mm:ss");
                    // The response body carries the ABHA and refresh tokens, so it is not written to the log
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", UID, "lambda/AbhaToken/Get",
                            new Gson().toJson(abhaTokenRequest), timeStamp, String.valueOf(response.code()), "[redacted]", strTime), fileName);

                    // The loader is hidden before any branch runs, so the OTP fallback starts with
                    // no loader; the follow-up calls show their own.
                    LoaderManager.getInstance(context).hide();

                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // A successful body without "ABHAToken" falls back to OTP auth.
                                if (jsonObject.has("ABHAToken")) {
                                    // decodeBase64Url relies on java.util.Base64, which exists
                                    // only from API 26, so older devices skip the token check and
                                    // go to OTP.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        String accessToken = jsonObject.getString("ABHAToken");
                                        // The token is read as a JWT, with segment 1 of the
                                        // dot-separated string as its payload; a token without a
                                        // dot throws ArrayIndexOutOfBoundsException, which the
                                        // catch turns into the OTP fallback.
                                        String payload = accessToken.split("\\.")[1];

                                        JSONObject jwData = new JSONObject(decodeBase64Url(payload));
                                        // Only a payload whose system claim is ABHA-A, ignoring
                                        // letter case, is accepted; a missing claim makes
                                        // getString throw into the catch.
                                        String roleOfJwt = jwData.getString("system");
                                        if (!isAbhaSystem(roleOfJwt)) {
                                            startAuthFlow(mobile);
                                            return;
                                        }
                                        // exp is in seconds since the epoch and is compared with
                                        // the clock converted to seconds.
                                        Long exp = jwData.getLong("exp");

                                        long currTimeInSeconds = System.currentTimeMillis() / 1000;

                                        // An expired token is not used; its refresh token is tried
                                        // instead.
                                        if (currTimeInSeconds > exp) {
                                            refreshAbhaTokenOrFail(jsonObject, mobile);
                                            return;
                                        }
                                        // The stored time is the earlier of now and 29 minutes
                                        // before expiry, cut to minutes. With exp an hour away,
                                        // now is stored. With exp 10 minutes away, the stored time
                                        // is 19 minutes in the past, so 28 minutes after the
                                        // stored time falls at least one minute before exp.
                                        String formattedDateTime = DateUtils.formatDate(new Date(Math.min(System.currentTimeMillis(), (exp - 29 * 60) * 1000)), "dd-MM-yyyy HH:mm");

                                        Hashtable htb = DriefCaseApplication.getPendingRequestMap();
                                        CheckUserLoginStatusResponse accToken = new CheckUserLoginStatusResponse();
                                        accToken.setAccessTokenDtm(formattedDateTime);
                                        accToken.setAccessToken(accessToken);
                                        // Keyed by the endpoint value passed in, the same key
                                        // onCreate looks up.
                                        htb.put(mobile,accToken);
                                        // The fresh ABHA token goes on to retryWithToken together
                                        // with the token AuthTokenManager supplies.
                                        new AuthTokenManager(context, (authToken, responseCode, responseMsg) ->
                                                retryWithToken(accessToken, authToken, responseCode, responseMsg)).refreshToken();

                                    } else {
                                        startAuthFlow(mobile);
                                    }
                                } else {
                                    startAuthFlow(mobile);
                                }
                            } catch (Exception ex) {
                                // Any JSON, decoding or claim error ends in the OTP fallback.
                                AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
                                startAuthFlow(mobile);
                            }
                        } else {
                            startAuthFlow(mobile);
                        }
                    } else {
                        startAuthFlow(mobile);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Only timeouts are logged; other failures go straight to OTP.
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", UID, "lambda/AbhaToken/Get",
                                new Gson().toJson(abhaTokenRequest), timeStamp, "", "", ""), fileName);
                    }

                    LoaderManager.getInstance(context).hide();
                    startAuthFlow(mobile);
                }
            });

        } catch (Exception e) {
            // If creating or enqueuing the call throws, only a log line is written and no OTP
            // fallback runs from here.
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * The single entry to the OTP flow, package-visible so RegenerateTokenCallback can call it.
     */
    void startAuthFlow(String phone) {
        startAbhaAuth(phone);
    }

    /**
     * Uses the URL-safe alphabet that JWT segments use and accepts input without '=' padding; the
     * bytes become text with the platform default charset.
     */
    private String decodeBase64Url(String base64Data) {
        return new String(Base64.getUrlDecoder().decode(base64Data));
    }

    /**
     * Compares against ABHA-A ignoring case; a null system throws inside the try and yields false.
     */
    private boolean isAbhaSystem(String system) {
        try {
            if (system.equalsIgnoreCase("ABHA-A")) {
                return true;
            }
        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
        }
        return false;
    }

    /**
     * The order swaps here: the second argument becomes fetchPatientLinks' access_token and the
     * ABHA token becomes its provider token. errorCode and message are ignored.
     */
    private void retryWithToken(String abhaToken, String authToken, int errorCode, String message) {
        fetchPatientLinks(authToken, abhaToken);
    }

    /**
     * errorCode and message from AuthTokenManager are not used; the response goes to
     * RegenerateTokenCallback along with the log details and the endpoint value its fallbacks
     * need.
     */
    private void regenerateAbhaToken(String fileName,
                                     RegenerateAbhaTokenRequest tokenRequest,
                                     String UID, String timeStamp, String mobile, String authToken, int errorCode, String message) {
        // authToken here is whatever value the AuthTokenManager callback supplied, not the expired
        // token.
        Call<String> call = CmApiFactory.create("").withAuth("").regenerateAbhaToken(authToken, fileName, tokenRequest);

        call.enqueue(new RegenerateTokenCallback(this, UID, tokenRequest, timeStamp, fileName, mobile));
    }

    /**
     * Regenerates an expired ABHA token from its refresh token. If "ABHARefreshToken" is missing,
     * getString throws before the loader is shown, and the flow falls back to OTP auth.
     */
    private void refreshAbhaTokenOrFail(JSONObject data, String phone) {
        try {
            String refToken = data.getString("ABHARefreshToken");

            RegenerateAbhaTokenRequest regenAbhaTokenRequest = new RegenerateAbhaTokenRequest();
            regenAbhaTokenRequest.setRefreshToken(refToken);
            // RegenerateTokenCallback hides this loader when the regenerate call completes,
            // whichever way it ends.
            LoaderManager.getInstance().show();

            String UID = UUID.randomUUID().toString();
            String fileName = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            String timeStamp = DateUtils.formatNow("HH:mm:ss");

            // The regenerate call needs the token AuthTokenManager supplies, so it is made from
            // that callback.
            new AuthTokenManager(context, (authToken, responseCode, responseMsg) ->
                    regenerateAbhaToken(fileName, regenAbhaTokenRequest, UID, timeStamp, phone, authToken, responseCode, responseMsg)).refreshToken();

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            startAuthFlow(phone);
        }
    }


    /**
     * SEND_PERMISSION limits senders to holders of the Play services permission. The broadcast
     * comes from another process, so the receiver must be exported. The overload that takes the
     * flag exists from API 33. A receiver from an earlier OTP auth is unregistered first.
     */
    private void registerSmsReceiver() {
        if (receiver != null) unregisterReceiver(receiver);
        receiver = new SmsBroadcastReceiver();

        // The intent handed over is launched for a result, and onActivityResult reads the SMS text
        // from that result under requestCode.
        receiver.listener = new SmsBroadcastReceiver.SmsListener() {
            @Override
            public void onSmsReceived(Intent intent) {
                ConsentRequestViewActivity.this.startActivityForResult(
                        intent,
                        requestCode
                );
            }

            @Override
            public void onTimeout() {
            }
        };

        IntentFilter filter = new IntentFilter(
                SmsRetriever.SMS_RETRIEVED_ACTION
        );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                    receiver,
                    filter,
                    SmsRetriever.SEND_PERMISSION,
                    null,
                    Context.RECEIVER_EXPORTED
            );
        } else {
            registerReceiver(
                    receiver,
                    filter,
                    SmsRetriever.SEND_PERMISSION,
                    null
            );
        }
    }

    private void startSmsRetriever() {

        SmsRetrieverClient client = SmsRetriever.getClient(this);

        Task<Void> task = client.startSmsUserConsent(null); // null = no number filter

        // Success and failure of the start are both ignored, and the receiver is registered either
        // way.
        task.addOnSuccessListener(unused -> {

        });

        task.addOnFailureListener(e -> {

        });

        registerSmsReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver left from the last OTP auth so it does not outlive the
        // activity.
        if (receiver != null) unregisterReceiver(receiver);
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches the SMS consent launch; resultCode is not checked, and only a non-null data
        // intent is read.
        if (requestCode == 1002 && data != null) {
            String smsMessage = data.getStringExtra(
                    SmsRetriever.EXTRA_SMS_MESSAGE
            );

            // Only the dialog created by the latest startAbhaAuth receives the text.
            if (otpDialog != null) {
                otpDialog.onOtpReceived(smsMessage);

            }
        }
    }

    /**
     * access_token is the token from AuthTokenManager and providerAccessToken is the ABHA token.
     * Both are passed to the call, and the second is also placed in the request object with a
     * Bearer prefix.
     */
    public void fetchPatientLinks(String access_token, String providerAccessToken) {

        // Offline, only a toast is shown, and the content block stays hidden.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.getInstance().showToast((Activity) context, context.getResources().getString(R.string.alert_network_error));
            return;
        }

        LoaderManager.getInstance().show();
        Hashtable htb = DriefCaseApplication.getPendingRequestMap();

        try {
            PatientLinkRequest patientLinkRequest = new PatientLinkRequest();
            patientLinkRequest.setXAUTHTOKEN("Bearer " + providerAccessToken);
            // The request only carries the bearer token, so its body is not logged
            AppUtils.logMessage("ConsentRequestViewActivity", "getHealthDataProviders Req: /patients/links");

            String fileName = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            String strTime = DateUtils.formatNow("HH:mm:ss");

            // consentDetailInfo is serialized to JSON for withAuth, and fileName is passed along
            // with both tokens.
            Call<String> call = CmApiFactory.create("").withAuth(new Gson().toJson(consentDetailInfo))
                    .createPatientLink(access_token, fileName, providerAccessToken, patientLinkRequest);

            call.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A failed call only hides the loader, which leaves the content hidden.
                    LoaderManager.getInstance().hide();
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String strTime = DateUtils.formatNow("HH:mm:ss");

                    try {
                        AppUtils.logMessage("ConsentRequestViewActivity", "getHealthDataProviders Reps: response.code(): " + response.code());
                        AppUtils.logMessage("ConsentRequestViewActivity", "getHealthDataProviders Reps: response.body(): " + response.body());

                        LoaderManager.getInstance().hide();
                        // A non-successful status shows nothing further.
                        if (response.isSuccessful()) {

                            PatientLinkResponse patientLinkResponse = new PatientLinkResponse();
                            patientLinkResponse = new Gson().fromJson(response.body(), PatientLinkResponse.class);
                            AppUtils.logMessage("ConsentRequestViewActivity", "getHealthDataProviders Resp: " + new Gson().toJson(patientLinkResponse));

                            // An error object inside a successful body is shown as a toast and
                            // stops the binding.
                            if (patientLinkResponse.getError() != null) {

                                ToastHelper.getInstance().showToast((Activity) context, patientLinkResponse.getError().getMessage());
                                return;
                            }

                            // Links are compared by trimmed HIP id, but the map key is the link's
                            // id as received. A second link for the same HIP replaces the first
                            // one's care contexts.
                            String strHipId = consentDetailInfo.getHip().getId().trim();
                            HashMap<String, ArrayList<PatientCareContextsModel>> objPatientCareContextsModel = new HashMap<>();
                            for (int i = 0; i < patientLinkResponse.getPatient().getLinks().size(); i++) {
                                if (strHipId.equals(patientLinkResponse.getPatient().getLinks().get(i).getHip().getId().trim())) {
                                    objPatientCareContextsModel.put(patientLinkResponse.getPatient().getLinks().get(i).getHip().getId(),
                                            patientLinkResponse.getPatient().getLinks().get(i).getCareContexts());
                                }
                            }
                            // Binding runs even when no link matched, and bindConsentDetails then
                            // lists the consent's own care contexts.
                            bindConsentDetails(objPatientCareContextsModel);

                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Shows the blocks for an active consent. It runs once per successful link fetch, and its rows
     * are appended to careContextLayout rather than replaced.
     */
    public void bindConsentDetails(HashMap<String, ArrayList<PatientCareContextsModel>> objPatientCareContextsModel) {
        contentLayout.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        hipNameText.setVisibility(View.VISIBLE);
        patientText.setVisibility(View.VISIBLE);
        String lockerName = consentDetailInfo.getRequester().getName();
        String purpose = consentDetailInfo.getPurpose().getText();
        lockerNameText.setText(lockerName);
        requesterText.setText(lockerName);
        purposeText.setText(purpose);
        try {
            String fromDate = consentDetailInfo.getDateRange().getFrom();
            String toDate = consentDetailInfo.getDateRange().getTo();
            String dataEraseAt = consentDetailInfo.getDataEraseAt();

            // Same pattern choice as the expired branch: fromDate decides the format for all three
            // values.
            String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.SS";
            if (!fromDate.contains(".")) {
                dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss";
            } else {
                dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.SS";
            }

            fromDate = DateUtils.reformatDate(fromDate, dateTimeFormat, "dd-MMM-yyyy");
            fromDateText.setText(fromDate);
            toDate = DateUtils.reformatDate(toDate, dateTimeFormat, "dd-MMM-yyyy");
            toDateText.setText(toDate);
            dataEraseAt = DateUtils.reformatDate(dataEraseAt, dateTimeFormat, "dd-MMM-yyyy");
            consentExpiryText.setText(dataEraseAt);
        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
        }

        // Same type-to-row mapping as the expired branch in onCreate.
        List<String> hiTypesList = new ArrayList<>();
        Collections.addAll(hiTypesList, consentDetailInfo.getHiTypes());
        if (hiTypesList.contains("Prescription")) {
            rlPrescription.setVisibility(View.VISIBLE);
        }
        if (hiTypesList.contains("DischargeSummary")) {
            rlDischargeSummary.setVisibility(View.VISIBLE);
        }
        if (hiTypesList.contains("OPConsultation")) {
            rlOpConsultation.setVisibility(View.VISIBLE);
        }
        if (hiTypesList.contains("DiagnosticReport")) {
            rlDiagnosticReport.setVisibility(View.VISIBLE);
        }
        if (hiTypesList.contains("ImmunizationRecord")) {
            rlImmunizationRecord.setVisibility(View.VISIBLE);
        }
        if (hiTypesList.contains("WellnessRecord")) {
            rlWellnessRecord.setVisibility(View.VISIBLE);
        }
        if (hiTypesList.contains("HealthDocumentRecord")) {
            rlHealthDocumentRecord.setVisibility(View.VISIBLE);
        }

        hipNameText.setText(consentDetailInfo.getHip().getName());
        patientText.setText(consentDetailInfo.getPatient().getId());
        try {



            String hipId = consentDetailInfo.getHip().getId();
            // Looked up by the trimmed consent HIP id, so a link id stored with surrounding spaces
            // is not found and the fallback list is used.
            if (objPatientCareContextsModel.size() > 0 && objPatientCareContextsModel.get(hipId.trim()) != null) {
                ArrayList<PatientCareContextsModel> partCaContextList = objPatientCareContextsModel.get(hipId.trim());
                // For each linked care context, the first consent care context with the same
                // trimmed reference yields one row showing the consent's reference and the link's
                // display name. Linked contexts absent from the consent get no row. For example,
                // links A and B against a consent listing B and C give one row, B.
                for (int i = 0; i < partCaContextList.size(); i++) {
                    String ref = partCaContextList.get(i).getReferenceNumber().trim();
                    String display = partCaContextList.get(i).getDisplay().trim();
                    for (int j = 0; j < consentDetailInfo.getCareContexts().size(); j++) {
                        if (!consentDetailInfo.getCareContexts().get(j).getCareContextReference().trim().equals(ref)) {
                            continue;
                        }
                        // Inflated without a parent, so the row layout's root layout attributes
                        // are ignored and addView applies default params.
                        View careContext = LayoutInflater.from(context).inflate(R.layout.care_context_layout, null);
                        //Apply Font Family
                        AppConstants.applyFontRecursively(careContext.findViewById(R.id.parent));

                        TextView careRef = careContext.findViewById(R.id.tvCareContextRef);
                        TextView careName = careContext.findViewById(R.id.tvCareContextName);
                        careRef.setText(consentDetailInfo.getCareContexts().get(j).getCareContextReference());
                        careName.setText(display);
                        careContextLayout.addView(careContext);
                        break;
                    }
                }
            } else {
                // Without link data, every consent care context gets a row, with the patient
                // reference in the name slot.
                for (int i = 0; i < consentDetailInfo.getCareContexts().size(); i++) {
                    View careContext = LayoutInflater.from(context).inflate(R.layout.care_context_layout, null);
                    //Apply Font Family
                    AppConstants.applyFontRecursively(careContext.findViewById(R.id.parent));

                    TextView careRef = careContext.findViewById(R.id.tvCareContextRef);
                    TextView careName = careContext.findViewById(R.id.tvCareContextName);
                    careRef.setText(consentDetailInfo.getCareContexts().get(i).getCareContextReference());
                    careName.setText(consentDetailInfo.getCareContexts().get(i).getPatientReference());
                    careContextLayout.addView(careContext);
                }
            }

        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
        }
    }

    /**
     * Handles the regenerate-token response. It is static, reaches the activity only through the
     * stored reference, and uses the raw Callback type, so the body is cast to String.
     */
    static class RegenerateTokenCallback implements Callback {
        private final ConsentRequestViewActivity activity;
        private final String UID, fileName, mobile;
        private final String timeStamp;
        private final RegenerateAbhaTokenRequest tokenRequest;


        RegenerateTokenCallback(ConsentRequestViewActivity activity,
                                String UID,
                                RegenerateAbhaTokenRequest tokenRequest,
                                String timeStamp, String fileName, String mobile) {

            this.activity = activity;

            this.UID = UID;
            this.fileName = fileName;
            this.mobile = mobile;

            this.timeStamp = timeStamp;
            this.tokenRequest = tokenRequest;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                // The request carries the refresh token, so it is not written to the log
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", UID, "cm/v3/phr/profile/regenerateToken",
                        "[redacted]", timeStamp, "", "", ""), fileName);
            }

            LoaderManager.getInstance().hide();
            activity.startAuthFlow(mobile);
        }

        @Override
        public void onResponse(Call call, Response response) {
            String strTime = DateUtils.formatNow("HH:mm:ss");
            // Request and response both carry tokens, so neither is written to the log
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", UID, "cm/v3/phr/profile/regenerateToken",
                    "[redacted]", timeStamp, String.valueOf(response.code()), "[redacted]", strTime), fileName);

            LoaderManager.getInstance().hide();
            if (response.isSuccessful()) {
                AppUtils.logMessage("ProviderListFragment", "Regenerate abha token response code: " + response.code());

                if (response.body() != null) {
                    // The body is an ErrorModel envelope: error code 0 means success, and
                    // responseData holds a JSON string carrying the token.
                    ErrorModel error = new ErrorModel();

                    try {
                        error = new Gson().fromJson((String) response.body(), ErrorModel.class);
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                        activity.startAuthFlow(mobile);
                        return;
                    }
                    if (error.getErrorCode() == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(error.getResponseData());
                            // Without a "token" key, the OTP fallback starts.
                            if (jsonObject.has("token")) {

                                // Stored on the activity so that onTokenRegenerated can pass it on
                                // after AuthTokenManager responds.
                                activity.accessToken = jsonObject.getString("token");

                                // Unlike fetchAbhaToken, the stored time is now rather than a time
                                // derived from the token's expiry.
                                String formattedDateTime = DateUtils.formatNow("dd-MM-yyyy HH:mm");

                                Hashtable htb = DriefCaseApplication.getPendingRequestMap();
                                CheckUserLoginStatusResponse accToken = new CheckUserLoginStatusResponse();
                                accToken.setAccessTokenDtm(formattedDateTime);
                                accToken.setAccessToken(activity.accessToken);
                                // Same key, the endpoint value, that onCreate reads.
                                htb.put(mobile, accToken);

                                new AuthTokenManager(activity.context, (authToken, responseCode, responseMsg) ->
                                        onTokenRegenerated(authToken, responseCode, responseMsg)).refreshToken();

                            } else {
                                activity.startAuthFlow(mobile);
                            }

                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                            activity.startAuthFlow(mobile);
                        }

                    } else {
                        activity.startAuthFlow(mobile);
                    }

                } else {
                    activity.startAuthFlow(mobile);
                }
            } else {
                activity.startAuthFlow(mobile);
            }
        }

        /**
         * Argument order matches retryWithToken: AuthTokenManager's token first and the
         * regenerated ABHA token second; errorCode and message are unused.
         */
        private void onTokenRegenerated(String authToken, int errorCode, String message) {
            activity.fetchPatientLinks(authToken, activity.accessToken);
        }
    }
}

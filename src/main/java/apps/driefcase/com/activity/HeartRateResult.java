/*
 * Shows one heart-rate reading passed in through the "heartRateValue" extra and asks, in a bottom
 * sheet that cannot be cancelled, whether the user was resting, exercising or stressed. The chosen
 * activity sets the healthy range, colours the low, healthy or high indicator and, for a member
 * with a tracking id, schedules an upload of the reading five seconds later. Each onStart loads
 * the saved ABHA-link setting and the activity display names, and their callbacks update the
 * switches and sheet labels through the static accessors at the end. Toggling the link switch
 * saves the new setting, and the create-ABHA button fetches member details so
 * MemberDetailsCallback can open the ABHA creation flow.
 */
package apps.driefcase.com.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.heartrate.HeartRateMonitor;
import apps.driefcase.com.model.GetLinkHeartRateAbhaSettingRequest;
import apps.driefcase.com.model.HeartBeatActivityRequest;
import apps.driefcase.com.model.HeartBeatInsertRequest;
import apps.driefcase.com.model.LinkHeartRateAbhaSettingRequest;
import apps.driefcase.com.requestmodels.GetMemberDetailsRequestModel;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;

import unnamed.ApiClient;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.CmApiFactory;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.RsaUtility;
import unnamed.ValueRegistry;

/**
 * Every server call here first refreshes the auth token through AuthTokenManager and builds and
 * sends the request only inside its callback, which receives the fresh token.
 */
public class HeartRateResult extends AppBaseAppCompatActivity {

    private TextView reportMessage;
    /**
     * Three indicator bars, only one of which updateResultView colours at a time, plus the texts
     * that show the bounds of the healthy range.
     */
    private TextView lowIndicator, healthyIndicator, highIndicator, minHealthyText, maxHealthyText;

    private BottomSheetDialog activityTypeSheet;
    private RadioButton restingRadio, exercisingRadio, stressedRadio;
    /**
     * Beats per minute from the launching intent; it is 0 when the extra is missing, and 0
     * classifies as low for every activity.
     */
    private int heartRate = 0;
    /**
     * Set by updateResultView to "Resting", "Exercising" or "Stressed" and sent unchanged in the
     * insert request; it stays null until a row in the sheet is tapped.
     */
    private String activityType;
    private FirebaseAnalytics analytics;
    private CleverTapAPI cleverTap;

    /**
     * Two switches stand for one setting: the "on" switch is shown when heart rate is linked to
     * ABHA and the "off" switch otherwise, and insertHeartRate reads which one is visible.
     */
    private SwitchCompat abhaLinkSwitchOn, abhaLinkSwitchOff;

    /**
     * These labels belong to the bottom sheet, not the main layout; ActivityNamesCallback replaces
     * their text.
     */
    private TextView restingLabel, exercisingLabel, stressedLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hr_measurement_complete);
        ViewGroup rootParent = findViewById(R.id.parent);
        AppConstants.applyFontRecursively(rootParent);
        DriefCaseApplication.setHostContext(HeartRateResult.this);
        analytics = FirebaseAnalytics.getInstance(this);
        cleverTap = CleverTapAPI.getDefaultInstance(this);

        lowIndicator = findViewById(R.id.tvLow);
        healthyIndicator = findViewById(R.id.tvHealthy);
        highIndicator = findViewById(R.id.tvHigh);
        TextView heartRateValue = findViewById(R.id.tvHeartRateValue);
        minHealthyText=findViewById(R.id.tvMinHealthy);
        maxHealthyText=findViewById(R.id.tvMaxHealthy);
        reportMessage = findViewById(R.id.heartBeatReportMsg);

        TextView betaNote = findViewById(R.id.tvBetaNote);

        TextView tvBetaNoteTitle = findViewById(R.id.tvBetaNoteTitle);
        TextView tvBetaNoteSubTitle = findViewById(R.id.tvBetaNoteSubtitle);


       // The beta note is HTML text held by the application, and the feedback link is also cut out
       // of this same text below.
       String beatNote = DriefCaseApplication.getHeartRateResultBetaNote();

        if(DriefCaseApplication.isHeartRateBetaNoteHidden()) {
            tvBetaNoteTitle.setVisibility(View.GONE);
            tvBetaNoteSubTitle.setVisibility(View.GONE);
            betaNote.setVisibility(View.GONE);
        }
        else {

            betaNote.setText(Html.fromHtml(beatNote), TextView.BufferType.SPANNABLE);

        }

        // The configured form URL is the fallback and is replaced only when a link can be cut out
        // of the note.
        String feedbackUrl = DriefCaseApplication.getHeartRateFeedbackFormUrl();
        int start,end;

        try {
            // The link starts at the first "http" and ends one character before the first ">",
            // which drops the closing quote of an attribute written as href="URL">. If either
            // marker is missing, or a ">" comes before the link as in a leading <b> tag, substring
            // throws and the configured URL is kept.
            start = beatNote.indexOf("http");
            end=beatNote.indexOf(">")-1;
            feedbackUrl = beatNote.substring(start,end);
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: "+e.getMessage());
        }

        AppUtils.logMessage("HeartRateResult", "Feedback url: " + feedbackUrl);
        // The lambda needs an effectively final copy because feedbackUrl is reassigned above.
        String finalFeedbackUrl = feedbackUrl;
        betaNote.setOnClickListener(v -> {
            openFeedbackPage(finalFeedbackUrl, v);
        });

        CardView cvLinkHrWithAbha = findViewById(R.id.cvLinkHrWithAbha);

        Button btnCreateAbhaAddress = findViewById(R.id.btnCreateAbhaLinkHeartRate);

        // A member with no health id gets the create-ABHA button in place of the link card;
        // otherwise both keep the visibility the layout gives them.
        if(DriefCaseApplication.getHealthIdOnDashboard().isEmpty()){

            cvLinkHrWithAbha.setVisibility(View.GONE);
            btnCreateAbhaAddress.setVisibility(View.VISIBLE);
        }

        btnCreateAbhaAddress.setOnClickListener(v -> {

            Bundle bundle = new Bundle();
            analytics.logEvent("hr_rslt_btn_create_abha_link_hr_clicked", bundle);
            cleverTap.pushEvent("Heart Rate Result Button Create ABHA & Link Heart Rate Clicked");

            fetchMemberDetails();

        });

        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(v -> {
            closeActivity(v);
        });
        ImageView reelsBtn = findViewById(R.id.ivClose);
        reelsBtn.setOnClickListener(v -> {
            openReels(v);
        });
        Button viewInsights = findViewById(R.id.btnViewInsights);
        viewInsights.setOnClickListener(v -> {
            openInsights(v);
        });
        Button measureAgain = findViewById(R.id.measureHrAgain);
        measureAgain.setOnClickListener(v -> {
            measureAgain(v);
        });

        abhaLinkSwitchOn = findViewById(R.id.linkHrToAbhaSwitchOn);
        abhaLinkSwitchOff = findViewById(R.id.linkHrToAbhaSwitchOff);

        // The sheet cannot be cancelled, so it stays open until one of the three rows is tapped,
        // and that tap is what starts classification and upload.
        activityTypeSheet = new BottomSheetDialog(HeartRateResult.this);
        activityTypeSheet.setContentView(R.layout.heart_rate_activity_type);

        activityTypeSheet.setCancelable(false);

        LinearLayout restingLayout = activityTypeSheet.findViewById(R.id.restingLayout);
        LinearLayout exercisingLayout = activityTypeSheet.findViewById(R.id.exercisingLayout);
        LinearLayout stressedLayout = activityTypeSheet.findViewById(R.id.stressedLayout);

        restingRadio = activityTypeSheet.findViewById(R.id.restingRadio);
        exercisingRadio = activityTypeSheet.findViewById(R.id.exercisingRadio);
        stressedRadio = activityTypeSheet.findViewById(R.id.stressedRadio);

        // The labels are read from the sheet before it appears, so ActivityNamesCallback can still
        // change their text while it is showing.
        restingLabel = activityTypeSheet.findViewById(R.id.tvResting);
        exercisingLabel = activityTypeSheet.findViewById(R.id.tvExercising);
        stressedLabel = activityTypeSheet.findViewById(R.id.tvStressed);

        Intent intent = getIntent();
        heartRate = intent.getIntExtra("heartRateValue", 0);

        // The number goes above "BPM" on a second line, e.g. "72\nBPM".
        heartRateValue.setText(heartRate + "\nBPM");

        AppUtils.logMessage("HeartRateResult", "Heart rate value: " + heartRate);

        restingLayout.setOnClickListener(v -> {
            selectResting(v);
        });
        exercisingLayout.setOnClickListener(v -> {
            selectExercising(v);
        });
        stressedLayout.setOnClickListener(v -> {
            selectStressed(v);
        });

        activityTypeSheet.show();
    }

    /**
     * Builds the member-details request and sends it after a token refresh; MemberDetailsCallback
     * hides the loader shown here on success and on failure.
     */
    private void fetchMemberDetails() {

        GetMemberDetailsRequestModel requestModel = new GetMemberDetailsRequestModel();

        // UserId is the parent id for a family-member login and the app user id otherwise, while
        // MemberId is the tracking id in both cases.
        if (DriefCaseApplication.isFamilyMemberLogin())
            requestModel.UserId = DriefCaseApplication.getParentId();
        else
            requestModel.UserId = DriefCaseApplication.getAppUserId();

        requestModel.MemberId = DriefCaseApplication.getTrackingId();

        Gson jsonMapper = ValueRegistry.getInstance();
        AppUtils.logMessage("HeartRateResult", "Get Member Details Req:" + jsonMapper.toJson(requestModel));

        LoaderManager.getInstance().show();

        // requestMemberDetails runs only from the token callback, with the refreshed token and any
        // error code and message the manager reports.
        AuthTokenManager atm = new AuthTokenManager(this, (authToken, errorCode, errorMessage) -> requestMemberDetails(requestModel, authToken, errorCode, errorMessage));
        atm.refreshToken();

    }

    /**
     * Picks one of three body forms. By default it sends the RSA output of the request JSON with
     * an empty marker. If encryption returns null, API 26 and later send the JSON in Base64 with
     * the "basedfc" marker, and older devices fall back to the plain JSON endpoint.
     */
    private void requestMemberDetails(GetMemberDetailsRequestModel requestModel, String authToken, int errorCode, String errorMessage) {
        Call<String> memberDetailsRequest;
        int postSeq = 1;
        String memberDetailsRequestBody = "";
        String pe = RsaUtility.encryptRsa(new Gson().toJson(requestModel), DriefCaseApplication.getCertificateKey());
        if (pe == null) {
            // Without an RSA result, send a Base64 body on API 26+, otherwise the plain request
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // java.util.Base64 exists only from API 26, which is why this branch is
                // version-gated.
                pe = Base64.getEncoder().encodeToString(new Gson().toJson(requestModel).getBytes());
                // Padding characters become the text EQUAL, so a body ending in "==" is sent
                // ending in "EQUALEQUAL".
                pe = pe.replaceAll("=", "EQUAL");
                memberDetailsRequestBody = "basedfc";
            } else {
                postSeq = 0;
            }
        }
        String logStreamName = AppUtils.buildLogStreamName();

        // Creating a Retrofit call sends nothing; only the call chosen below is enqueued.
        Call<String> stringCall = ApiClient.getInstance("").getService("").getMemberDetailsEncrypted(authToken, logStreamName, memberDetailsRequestBody, pe);

        if (postSeq == 0) {
            memberDetailsRequest = ApiClient.getInstance("").getService("").getMemberDetails(authToken, logStreamName, requestModel);
        } else
            memberDetailsRequest = stringCall;

        memberDetailsRequest.enqueue(new MemberDetailsCallback(this));

    }

    /**
     * Opens the feedback URL in AppNavigationActivity's web page mode and finishes this screen, so
     * going back does not return to the result.
     */
    private void openFeedbackPage(String feedbackUrl, View v) {

        Bundle bundle = new Bundle();
        analytics.logEvent("hr_result_beta_note_clicked", bundle);
        cleverTap.pushEvent("Heart Rate Result Beta Note Clicked");

        Intent intent = new Intent(HeartRateResult.this, AppNavigationActivity.class)
                .putExtra("DontShowReview", true);

        intent.putExtra("OpenWebPage", true);
        intent.putExtra("webViewUrl", feedbackUrl);
        intent.putExtra("webPageTitle", "Heart Rate Feedback");
        intent.putExtra("DontShowReview", true);
        intent.putExtra("heartRateFeedback", true);
        startActivity(intent);

        HeartRateResult.this.finish();

    }

    private void closeActivity(View v) {

        HeartRateResult.this.finish();

    }

    /**
     * Unlike the feedback and measure-again paths, this and openInsights leave the result screen
     * open underneath.
     */
    private void openReels(View v) {


        Intent intent = new Intent(HeartRateResult.this, ReelsVideoPlayback.class);
        startActivity(intent);

    }

    private void openInsights(View v) {

        Bundle bundle = new Bundle();
        analytics.logEvent("hr_result_btn_view_insights_clicked", bundle);
        cleverTap.pushEvent("Heart Rate Result Button View Insights Clicked");

        Intent intent = new Intent(HeartRateResult.this, HeartRateInsights.class);

        startActivity(intent);

    }

    /**
     * Starts a new measurement and finishes this screen so it does not stay under the new one.
     */
    private void measureAgain(View v) {

        Bundle bundle = new Bundle();
        analytics.logEvent("hr_result_btn_measure_again_clicked", bundle);
        cleverTap.pushEvent("Heart Rate Result Button Measure Again Clicked");

        Intent intent = new Intent(HeartRateResult.this, HeartRateMonitor.class);

        startActivity(intent);

        HeartRateResult.this.finish();

    }

    /**
     * Each select method logs the choice, checks its own radio and unchecks the other two, so
     * updateResultView always finds exactly one checked.
     */
    private void selectResting(View v) {

        logActivityType("resting");

        stressedRadio.setChecked(false);
        exercisingRadio.setChecked(false);
        restingRadio.setChecked(true);

        updateResultView();

    }

    private void selectExercising(View v) {

        logActivityType("exercising");

        stressedRadio.setChecked(false);
        restingRadio.setChecked(false);
        exercisingRadio.setChecked(true);

        updateResultView();

    }

    private void selectStressed(View v) {

        logActivityType("stressed");

        exercisingRadio.setChecked(false);
        restingRadio.setChecked(false);
        stressedRadio.setChecked(true);

        updateResultView();

    }

    /**
     * Classifies heartRate for the checked activity, updates the indicators and message, schedules
     * the upload, closes the sheet and deletes two cached files.
     */
    private void updateResultView() {

        // Stressed is tested first, but only one radio is checked at this point, so the order does
        // not change the result.
        if (stressedRadio.isChecked()) {
            activityType = "Stressed";
        } else if (exercisingRadio.isChecked())
            activityType = "Exercising";
        else if (restingRadio.isChecked())
            activityType = "Resting";

        // Resting and stressed share the 50 to 90 BPM band: 49 is low, 50 and 90 are healthy, 91
        // is high. The range texts keep their layout values in this branch.
        if (activityType.equalsIgnoreCase("Resting") || activityType.equalsIgnoreCase("Stressed")) {
            if (heartRate < 50) {
                lowIndicator.setBackgroundColor(getResources().getColor(R.color.orange));
                healthyIndicator.setBackgroundColor(getResources().getColor(R.color.light_gray));
                highIndicator.setBackgroundColor(getResources().getColor(R.color.light_gray));
                String report = "Your Heartbeat is Low for " + activityType;
                reportMessage.setText(report);
            } else if (heartRate <= 90) {
                lowIndicator.setBackgroundColor(getResources().getColor(R.color.light_gray));
                healthyIndicator.setBackgroundColor(getResources().getColor(R.color.theme_green));
                highIndicator.setBackgroundColor(getResources().getColor(R.color.light_gray));
                String report = "Your Heartbeat is Healthy for " + activityType;
                reportMessage.setText(report);
            } else {
                lowIndicator.setBackgroundColor(getResources().getColor(R.color.light_gray));
                healthyIndicator.setBackgroundColor(getResources().getColor(R.color.light_gray));
                highIndicator.setBackgroundColor(getResources().getColor(R.color.red));
                String report = "Your Heartbeat is High for " + activityType;
                reportMessage.setText(report);

            }
        }
        else {
            // Exercising uses a healthy range of 100 to 173 BPM
            minHealthyText.setText("100");
            maxHealthyText.setText("173");
            // Both bounds are inclusive: 99 is low, 100 and 173 are healthy, 174 is high.
            if (heartRate < 100) {
                lowIndicator.setBackgroundColor(getResources().getColor(R.color.orange));
                healthyIndicator.setBackgroundColor(getResources().getColor(R.color.light_gray));
                highIndicator.setBackgroundColor(getResources().getColor(R.color.light_gray));
                String report = "Your Heartbeat is Low for " + activityType;
                reportMessage.setText(report);
            } else if (heartRate <= 173) {
                lowIndicator.setBackgroundColor(getResources().getColor(R.color.light_gray));
                healthyIndicator.setBackgroundColor(getResources().getColor(R.color.theme_green));
                highIndicator.setBackgroundColor(getResources().getColor(R.color.light_gray));
                String report = "Your Heartbeat is Healthy for " + activityType;
                reportMessage.setText(report);
            } else {
                lowIndicator.setBackgroundColor(getResources().getColor(R.color.light_gray));
                healthyIndicator.setBackgroundColor(getResources().getColor(R.color.light_gray));
                highIndicator.setBackgroundColor(getResources().getColor(R.color.red));
                String report = "Your Heartbeat is High for " + activityType;
                reportMessage.setText(report);

            }
        }

        // Local time without zone or milliseconds, taken when the row is tapped rather than when
        // the delayed upload runs.
        String readingTime = DateUtils.formatNow("yyyy-MM-dd'T'HH:mm:ss");

        // Without a tracking id the reading is shown but never uploaded.
        if (DriefCaseApplication.getTrackingId() != null && !DriefCaseApplication.getTrackingId().isEmpty()) {

            scheduleInsert(readingTime);

        }

        // The sheet is shown only in onCreate and is dismissed here, so only the first row tap
        // reaches this method.
        activityTypeSheet.dismiss();

        // Both names are a prefix plus the tracking id plus ".txt", and both files are deleted
        // even when no upload was scheduled.
        AppUtils.deleteFile(HeartRateResult.this, AppConstants.heartRateWeekPrefix + DriefCaseApplication.getTrackingId() + ".txt");
        AppUtils.deleteFile(HeartRateResult.this, AppConstants.lastHeartRatePrefix+DriefCaseApplication.getTrackingId()+".txt");

    }

    /**
     * The listeners are set here because the switch fields are assigned in onCreate, which runs
     * before onStart.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Tapping the visible "on" switch turns linking off and tapping the "off" switch turns it
        // on; each handler then swaps which switch is shown.
        abhaLinkSwitchOn.setOnClickListener(v -> {
            onAbhaLinkOff(v);
        });

        abhaLinkSwitchOff.setOnClickListener(v -> {
            onAbhaLinkOn(v);
        });


        // Each load runs on its own single-use executor, and shutdown lets the thread end after
        // its one task without cancelling it. Both loads run again every time the screen comes
        // back to the foreground.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            loadAbhaLinkStatus();
        });
        executor.shutdown();

        ExecutorService heartRateBeatActivityExecutor = Executors.newSingleThreadExecutor();
        heartRateBeatActivityExecutor.execute(() -> {
            loadActivityNames();
        });
        heartRateBeatActivityExecutor.shutdown();
    }

    /**
     * Saves false in the background and changes the switches at once, without waiting for the
     * server's reply.
     */
    private void onAbhaLinkOff(View v) {

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            saveAbhaLinkSetting(false);
        });
        executorService.shutdown();

        Bundle bundle = new Bundle();
        analytics.logEvent("hr_result_link_hr_to_abha_off", bundle);
        cleverTap.pushEvent("Heart Rate Result Link Heart Rate to ABHA Switched Off");

        abhaLinkSwitchOff.setChecked(false);
        abhaLinkSwitchOn.setVisibility(View.GONE);
        abhaLinkSwitchOff.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors onAbhaLinkOff with true, except that the analytics events are sent before the save
     * is submitted.
     */
    private void onAbhaLinkOn(View v) {

        Bundle bundle = new Bundle();
        analytics.logEvent("hr_result_link_hr_to_abha_on", bundle);
        cleverTap.pushEvent("Heart Rate Result Link Heart Rate to ABHA Switched On");

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            saveAbhaLinkSetting(true);
        });
        executorService.shutdown();

        abhaLinkSwitchOn.setChecked(true);
        abhaLinkSwitchOff.setVisibility(View.GONE);
        abhaLinkSwitchOn.setVisibility(View.VISIBLE);

    }

    /**
     * Requests the stored link setting for the tracking id, and AbhaLinkStatusCallback applies the
     * answer to the switches.
     */
    private void loadAbhaLinkStatus() {

        GetLinkHeartRateAbhaSettingRequest heartRateAbhaSettingRequest = new GetLinkHeartRateAbhaSettingRequest();
        heartRateAbhaSettingRequest.setId(DriefCaseApplication.getTrackingId());

        // The key sent with the call is the mobile number, an underscore, then the day and month
        // as four digits.
        String newKey = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        String timeVal = DateUtils.formatNow("HH:mm:ss");
        GetLinkHeartRateAbhaSettingRequest finalRequest = heartRateAbhaSettingRequest;
        Gson jsonMapper = new Gson();
        AppUtils.logMessage("HeartRateResult", "Get heart rate link with abha setting request: " + jsonMapper.toJson(finalRequest));

        AuthTokenManager atm = new AuthTokenManager(this, (authToken, errorCode, errorMessage) -> {

            Call<String> getHeartRateLinkWithAbhaSetting = CmApiFactory.getInstance("").getService("").getHeartRateSetting(authToken, newKey, finalRequest);
            getHeartRateLinkWithAbhaSetting.enqueue(new AbhaLinkStatusCallback(this));

        });

        atm.refreshToken();

    }

    /**
     * The catch covers only building the request and starting the token refresh; problems in the
     * reply are handled in ActivityNamesCallback.
     */
    private void loadActivityNames() {

        try {

            HeartBeatActivityRequest heartBeatActivityRequest = new HeartBeatActivityRequest();

            AuthTokenManager atm = new AuthTokenManager(this, (authToken, errorCode, errorMessage) -> {

                String logStreamName = AppUtils.buildLogStreamName();

                Call<String> heartRateActivityList = ApiClient.getInstance("").getService("").getHeartBeatActivity(authToken, logStreamName, heartBeatActivityRequest);
                heartRateActivityList.enqueue(new ActivityNamesCallback(this));

            });

            atm.refreshToken();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Each upload gets a new random transaction id, which HeartBeatInsertCallback writes into its
     * log line with the request time and the per-day key.
     */
    private void insertHeartRate(String heartRateReadingTime) {

        String transactionId = UUID.randomUUID().toString();

        HeartBeatInsertRequest heartBeatInsertRequest = new HeartBeatInsertRequest();
        heartBeatInsertRequest.setHeartbeatValue(heartRate);
        heartBeatInsertRequest.setActivity(activityType);
        heartBeatInsertRequest.setReadingDtm(heartRateReadingTime);
        heartBeatInsertRequest.setUserID(DriefCaseApplication.getTrackingId());
        // Linking is read from which switch is visible when the upload runs, five seconds after
        // the tap, so a toggle or a status load in that window decides what is sent.
        heartBeatInsertRequest.setLinkDocument(abhaLinkSwitchOn.getVisibility() == View.VISIBLE);

        Gson jsonMapper = new Gson();
        AppUtils.logMessage("HeartRateResult", "Heart rate insert request: " + jsonMapper.toJson(heartBeatInsertRequest));

        String newKey = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        String timeVal = DateUtils.formatNow("HH:mm:ss");
        HeartBeatInsertRequest finalBeatInsertRequest = heartBeatInsertRequest;

        AuthTokenManager atm = new AuthTokenManager(this, (authToken, errorCode, errorMessage) -> {

            String logStreamName = AppUtils.buildLogStreamName();
            Call<String> insertHeartRate = ApiClient.getInstance("").getService("").insertHeartBeat(authToken, logStreamName, finalBeatInsertRequest);
            insertHeartRate.enqueue(new HeartBeatInsertCallback(this, transactionId, finalBeatInsertRequest, timeVal, newKey));

        });

        atm.refreshToken();

    }

    /**
     * Moves the upload off the thread the Handler posted to, onto a single-use executor.
     */
    private void insertHeartRateAsync(String heartRateReadingTime) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            insertHeartRate(heartRateReadingTime);
        });
        executorService.shutdown();
    }

    /**
     * Sends the new link flag for the tracking id after a token refresh; AbhaLinkSaveCallback only
     * shows the server's message and leaves the switches alone.
     */
    private void saveAbhaLinkSetting(boolean status) {
        LinkHeartRateAbhaSettingRequest heartRateAbhaSettingRequest = new LinkHeartRateAbhaSettingRequest();
        heartRateAbhaSettingRequest.setUserId(DriefCaseApplication.getTrackingId());
        heartRateAbhaSettingRequest.setHeartRateLinkWithAbha(status);

        LinkHeartRateAbhaSettingRequest finalRequest = heartRateAbhaSettingRequest;
        Gson jsonMapper = new Gson();
        AppUtils.logMessage("HeartRateResult", "Set heart rate link with abha setting request: " + jsonMapper.toJson(finalRequest));

        String newKey = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        String timeVal = DateUtils.formatNow("HH:mm:ss");

        AuthTokenManager atm = new AuthTokenManager(this, (authToken, errorCode, errorMessage) -> {

            Call<String> setHeartRateLinkWithAbhaSetting = CmApiFactory.getInstance("").getService("").setHeartRateSetting(authToken, newKey, finalRequest);
            setHeartRateLinkWithAbhaSetting.enqueue(new AbhaLinkSaveCallback(this));

        });

        atm.refreshToken();

    }

    /**
     * The no-argument Handler posts to the looper of the calling thread, here the thread that runs
     * the row's click listener.
     */
    private void scheduleInsert(String readingTime) {

        Handler handler = new Handler();

        // Finishing the activity does not remove this post, so the upload still runs if the user
        // leaves within the five seconds.
        handler.postDelayed(() -> {

            insertHeartRateAsync(readingTime);

        }, 5000);

    }

    /**
     * Sends the choice and the reading to both analytics services. The event name embeds the
     * lowercase type, giving e.g. hr_result_resting_clicked, and any type other than resting or
     * exercising is reported as the stressed event.
     */
    private void logActivityType(String activityType) {

        Bundle bundle = new Bundle();
        bundle.putString("Activity_Type", activityType);
        bundle.putString("Heart_Rate", String.valueOf(heartRate));

        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("Activity Type", activityType);
        eventProperties.put("Heart Rate", heartRate);

        analytics.logEvent("hr_result_" + activityType + "_clicked", bundle);

        if(activityType.equalsIgnoreCase("resting"))
            cleverTap.pushEvent("Heart Rate Result Resting Clicked", eventProperties);
        else if(activityType.equalsIgnoreCase("exercising"))
            cleverTap.pushEvent("Heart Rate Result Exercising Clicked", eventProperties);
        else
            cleverTap.pushEvent("Heart Rate Result Stressed Clicked", eventProperties);

    }

    // Accessors used by the response callbacks
    static SwitchCompat getAbhaSwitchOff(HeartRateResult result) {
        return result.abhaLinkSwitchOff;
    }

    static SwitchCompat getAbhaSwitchOn(HeartRateResult result) {
        return result.abhaLinkSwitchOn;
    }

    static TextView getExercisingLabel(HeartRateResult result) {
        return result.exercisingLabel;
    }

    static TextView getRestingLabel(HeartRateResult result) {
        return result.restingLabel;
    }

    static TextView getStressedLabel(HeartRateResult result) {
        return result.stressedLabel;
    }

}

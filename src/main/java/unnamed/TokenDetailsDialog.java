/*
 * Shows a patient's queue token in a dialog. Depending on app flags, it also fetches the
 * hospital's current running token and offers to save the token as a wallet pass. Both features
 * start in checkAbhaToken, which requests the ABHA token and regenerates it when expired, then
 * calls requestRunningToken (whose callbacks poll through handler, pollRunnable, pollScheduled and
 * requestId) or fetchAbhaProfile, which builds the pass JSON and checks wallet support. A
 * countdown locks the refresh button, and RefreshCooldownHelper keeps that lock across openings.
 * The feedback button fetches token history and opens a survey page.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetAbhaProfileRequest;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.GetCurrentRunningTokenRequest;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;
import apps.driefcase.com.model.ScanAndShareTokenHistoryRequest;
import apps.driefcase.com.model.V3PhrProfileResponse;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.pay.Pay;
import com.google.android.gms.pay.PayClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.SocketTimeoutException;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenDetailsDialog extends DialogFragment {

    private FirebaseAnalytics analytics;
    private CleverTapAPI clevertapInstance;
    /**
     * Set in onCreateDialog and cast to Activity for toasts and savePasses, so the host must be an
     * Activity.
     */
    Context context;
    /**
     * Pass JSON built by buildWalletJwt inside fetchAbhaProfile and handed to the Pay client by
     * onAddToWalletClick.
     */
    String jwt;
    private ImageView closeButton, addToWalletButton;
    private LinearLayout refreshLayout;
    /**
     * Created only when the wallet flag is on and the device is not a tablet.
     */
    private PayClient payClient;
    /**
     * Holds the most recently started countdown, which onDestroyView cancels.
     */
    private CountDownTimer refreshTimer;
    private TextView timerText;
    /**
     * Filled from the profile reply just before buildWalletJwt reads it for the user_name module.
     */
    private String patientName="";
    /**
     * Starts from app state in onCreateDialog and goes into running-token and status requests;
     * ScanHistoryCallback may overwrite it and hospitalName from the token history.
     */
    String hipId="";
    String counterId="", hospitalName="";

    /**
     * Shared with the running-token callbacks, which write the token and the "Last updated" text
     * into these views.
     */
    TextView currentTokenText, lastUpdatedText;
    /**
     * Created in onCreateDialog on the main thread's looper, so every posted poll runs there and
     * may touch views.
     */
    Handler handler;
    /**
     * Written by RunningTokenCallback from the first reply and sent with every status poll.
     */
    String requestId;
    ProgressBar progressBar;
    /**
     * Set to true by RunningTokenStatusCallback when it posts a retry; while it is true, a further
     * miss ends polling instead of retrying.
     */
    boolean pollScheduled = false;

    /**
     * A single instance per dialog, so handler.removeCallbacks(pollRunnable) matches every post of
     * it.
     */
    Runnable pollRunnable = new RunningTokenPoller(this);


    /**
     * Builds the dialog view, fills the static token fields and starts whichever fetches the app
     * flags allow. It then wraps the view in an AlertDialog sized almost to screen width. Each
     * feature block sits in its own try, so a failure in one still leaves the dialog usable.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because AlertDialog.Builder.setView attaches it below.
        View dialogView = inflater.inflate(R.layout.token_view_details, null);

        context = requireContext();
        hipId = DriefCaseApplication.getHipId();
        counterId = DriefCaseApplication.getCounterId();
        // The handler must exist before any request starts, because the running-token callbacks
        // post to it.
        handler = new Handler();
        analytics = FirebaseAnalytics.getInstance(context);
        clevertapInstance = CleverTapAPI.getDefaultInstance(context);
        currentTokenText = dialogView.findViewById(R.id.tvCurrentTokenNumberValue);
        lastUpdatedText = dialogView.findViewById(R.id.tvLastUpdated);
        timerText = dialogView.findViewById(R.id.tvTimerText);
        closeButton = dialogView.findViewById(R.id.ivClose);
        TextView tokenNumber = dialogView.findViewById(R.id.tvTokenNumberValue);
        TextView abhaAddress = dialogView.findViewById(R.id.tvAbhaAddress);
        TextView date = dialogView.findViewById(R.id.tvDate);
        // The text is set before the null check, and the size rule applies only to a non-null
        // token: more than 4 characters, such as "A-1234", gives 15sp, otherwise 20sp.
        tokenNumber.setText(DriefCaseApplication.getQueueTokenNumber());
        if(DriefCaseApplication.getQueueTokenNumber() != null){
            if(DriefCaseApplication.getQueueTokenNumber().length() > 4){
                tokenNumber.setTextSize(15);
            }else{
                tokenNumber.setTextSize(20);
            }
        }
        abhaAddress.setText(DriefCaseApplication.getHealthIdOnDashboard());
        date.setText(DateUtils.formatNow("dd-MM-yyyy"));
        Button feedbackButton = dialogView.findViewById(R.id.btnProvideFeedback);
        addToWalletButton = dialogView.findViewById(R.id.addToGoogleWalletButton);
        refreshLayout = dialogView.findViewById(R.id.refreshCurrentToken);
        progressBar = dialogView.findViewById(R.id.progressBar);
        LinearLayout adViewParent = dialogView.findViewById(R.id.adViewParent);

        // InterstitialAdLoader.release() in onDestroyView pairs with this load.
        InterstitialAdLoader.load(adViewParent, () -> adViewParent.setVisibility(View.GONE));

        feedbackButton.setOnClickListener(this::onFeedbackClick);

        try {
            // The running-token section and its refresh button are only wired up when
            // isCurrentRunningTokenEnabled() is true.
            if (DriefCaseApplication.isCurrentRunningTokenEnabled()) {

                // With both cached values empty there is nothing to show yet, so a fetch starts
                // and the refresh button locks; otherwise the cached pair is shown and no request
                // is made.
                if(DriefCaseApplication.getRunningTokenUpdatedAt().isEmpty() && DriefCaseApplication.getRunningTokenNumber().isEmpty()){
                    lastUpdatedText.setText(context.getString(R.string.loading));
                    progressBar.setVisibility(View.VISIBLE);
                    checkAbhaToken(DriefCaseApplication.getHealthIdOnDashboard(), true);
                    // getRunningTokenRefreshDisableInterval() is in seconds, so 30 becomes a 30000 ms countdown.
                    startRefreshCountdown(DriefCaseApplication.getRunningTokenRefreshDisableInterval() * 1000L);
                }else{
                    currentTokenText.setText(DriefCaseApplication.getRunningTokenNumber());
                    lastUpdatedText.setText("Last updated " + DriefCaseApplication.getRunningTokenUpdatedAt());
                    progressBar.setVisibility(View.GONE);
                }

                // The cooldown saved by RefreshCooldownHelper outlives the dialog, so reopening
                // during it locks the button only for the rest, for example 12000 ms when 12 s
                // remain.
                if (RefreshCooldownHelper.isCooldownActive(context)) {
                    refreshLayout.setEnabled(false);
                    refreshLayout.setBackground(context.getDrawable(R.drawable.grey_background_rounded_corners));
                    long remaining = RefreshCooldownHelper.getRemainingMillis(context);
                    startRefreshCountdown(remaining);
                }

                // The layout stays disabled while a countdown runs, so clicks do nothing until
                // onFinish enables it again.
                refreshLayout.setOnClickListener(this::onRefreshClick);
            }
        }catch (Exception e){
            // An exception here skips only the rest of the running-token setup; the dialog is
            // still built.
            e.printStackTrace();
        }

        try {
            boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
            // With both features on, two separate getAbhaToken requests run: this one ends in
            // fetchAbhaProfile, the earlier one in requestRunningToken.
            if(DriefCaseApplication.isGoogleWalletTokenNumberEnabled() && !isTablet) {
                payClient = Pay.getClient(context);
                checkAbhaToken(DriefCaseApplication.getHealthIdOnDashboard(), false);

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The listener is always attached, but only fetchAbhaProfile and
        // onWalletAvailabilityResult make the button visible, and only after jwt has been built.
        addToWalletButton.setOnClickListener(this::onAddToWalletClick);

        AlertDialog alertDialog = new AlertDialog.Builder(requireContext())
                .setView(dialogView)
                .create();

        // Maximize dialog width with some margins
        Window window = alertDialog.getWindow();
        if (window != null) {
            int widthInDp = 10; // horizontal margin per side in dp
            // Converts the 10 dp margin to pixels with rounding: at density 2.0 this gives
            // 10*2+0.5 = 20.5, truncated to 20 px, so the window is widthPixels minus 40 wide.
            int widthInPx = (int) (widthInDp * context.getResources().getDisplayMetrics().density + 0.5f);
            window.setLayout(context.getResources().getDisplayMetrics().widthPixels - widthInPx * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        closeButton.setOnClickListener(this::onCloseClick);
        return alertDialog;
    }

    /**
     * Logs the click with the ABHA address and number to both analytics services, then hands the
     * pass JSON to the Pay client; request code 999 tags the result the activity receives.
     */
    private void onAddToWalletClick(View view) {
        Bundle params = new Bundle();
        params.putString("ABHAAddress", DriefCaseApplication.getHealthIdOnDashboard());
        params.putString("ABHANumber", DriefCaseApplication.getReferenceNumber());

        java.util.Map<String, Object> eventProperties = new java.util.HashMap<>();
        eventProperties.put("ABHAAddress", DriefCaseApplication.getHealthIdOnDashboard());
        eventProperties.put("ABHANumber", DriefCaseApplication.getReferenceNumber());
        analytics.logEvent("token_details_add_to_gw_button_clicked",params);
        clevertapInstance.pushEvent("Token Details Add to Google Wallet Button Clicked", eventProperties);

        payClient.savePasses(jwt, (Activity) context,999);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * Cancelling the timer stops onTick and onFinish from writing to views after they are torn
     * down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        InterstitialAdLoader.release(); // cleanup
    }

    /**
     * Shows the global loader before the history request. ScanHistoryCallback hides it on failure
     * and on response, then opens the survey.
     */
    private void onFeedbackClick(View v) {
        ScanAndShareTokenHistoryRequest request = new ScanAndShareTokenHistoryRequest();
        request.setAbhaAddress(DriefCaseApplication.getHealthIdOnDashboard());
        request.setMemberId(DriefCaseApplication.getTrackingId());

        LoaderManager.getInstance().show();
        try {
            AbhaTokenApi.withBaseUrl("")
                    .withToken("").getScanAndShareTokenHistory(DriefCaseApplication.getSessionToken(), request)
                    .enqueue(new ScanHistoryCallback(this));
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Logs the click, switches to the loading state, then records the cooldown and locks the
     * button before the request starts, so further taps do nothing while the fetch runs.
     */
    private void onRefreshClick(View view) {
        Bundle params = new Bundle();
        params.putString("hospital", DriefCaseApplication.getReferenceId());
        java.util.Map<String, Object> eventProperties = new java.util.HashMap<>();
        eventProperties.put("hospital", DriefCaseApplication.getReferenceId());
        analytics.logEvent("hospital_token_detail_run_refresh_click", params);
        clevertapInstance.pushEvent("Hospital Run Token Refresh Clicked", eventProperties);

        lastUpdatedText.setText(context.getString(R.string.loading));
        progressBar.setVisibility(View.VISIBLE);
        // startCooldown saves the start so that a reopened dialog can restore the lock through
        // isCooldownActive and getRemainingMillis.
        RefreshCooldownHelper.startCooldown(context);
        startRefreshCountdown(DriefCaseApplication.getRunningTokenRefreshDisableInterval() * 1000L);

        checkAbhaToken(DriefCaseApplication.getHealthIdOnDashboard(), true);
    }

    /**
     * Loads url in a WebViewFragment with JavaScript on and the hospital id and name as arguments.
     * It logs a display event, swaps the fragment into the navigation activity and closes this
     * dialog. An exception, including one from replaceFragment, is printed and skips dismiss, so
     * the dialog stays open.
     */
    void openSurveyForm(String url, String hipId, String hipName) {
        try {
            Bundle arguments = new Bundle();
            arguments.putString("webViewUrl", url);
            arguments.putString("webPageTitle", "Records Survey");
            arguments.putBoolean("enableJavaScript", true);
            arguments.putString("hipId", hipId);
            arguments.putString("hipName", hipName);
            Fragment fragment = new WebViewFragment();
            fragment.setArguments(arguments);

            Bundle params = new Bundle();
            analytics.logEvent("survey_form_page_displayed",params);
            clevertapInstance.pushEvent("Survey Form Page Displayed");
            AppNavigationActivity.getInstance()
                    .replaceFragment(fragment);

            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Locks and greys out the refresh layout at once, then ticks every second; onFinish hides the
     * text and restores the green, enabled layout.
     */
    private void startRefreshCountdown(long durationMs) {
        refreshLayout.setEnabled(false);
        refreshLayout.setBackground(context.getDrawable(R.drawable.grey_background_rounded_corners));

        refreshTimer = new CountDownTimer(durationMs, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 29400 ms left shows "29 sec".
                long secondsLeft = millisUntilFinished / 1000;
                timerText.setText("Please wait for " + secondsLeft + " sec to refresh.");
                timerText.setVisibility(View.VISIBLE);
            }

            public void onFinish() {
                timerText.setVisibility(View.GONE);
                refreshLayout.setEnabled(true);
                refreshLayout.setBackground(context.getDrawable(R.drawable.green_background_rounded_corners));
            }
        }.start();
    }

    /**
     * Requests the stored ABHA token for abhaAddress and routes on it. An expired token goes to
     * regenerateAbhaToken. A valid one is cached in the pending-request map, then feeds
     * requestRunningToken when fetchRunningToken is true, or fetchAbhaProfile otherwise. Timeouts
     * and every response are written through AppUtils.logIfEnabled under keys built from the
     * mobile number.
     */
    private void checkAbhaToken(String abhaAddress, boolean fetchRunningToken) {
        GetAbhaTokenRequest abhaTokenRequest = new GetAbhaTokenRequest();
        abhaTokenRequest.setABHAAddress(abhaAddress);

        // memberKey joins the mobile number and the address; logHeader joins the mobile number and
        // the ddMM day. Both only label log lines.
        String memberKey = DriefCaseApplication.mobileNumber + "_" + abhaAddress;
        AppUtils.logMessage("DashboardFragment", "check token on lambda request: " + new Gson().toJson(abhaTokenRequest));

        // Taken before the call, so each log line holds the request time next to the response
        // time.
        String currentTime = DateUtils.formatNow("HH:mm:ss");
        String logHeader = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        try {
            AbhaTokenApi.withBaseUrl("")
                    .withToken("").getAbhaToken( abhaTokenRequest)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable throwable) {
                            // Only timeouts are logged; any other failure leaves the dialog
                            // exactly as it was.
                            if (throwable instanceof SocketTimeoutException) {
                                String timeoutLog = AppConstants.buildLogLine("Timeout", memberKey, "lambda/AbhaToken/Get", new Gson().toJson(abhaTokenRequest), currentTime, "", "", "");
                                AppUtils.logIfEnabled(timeoutLog, logHeader);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            String responseTime = DateUtils.formatNow("HH:mm:ss");
                            String responseLog = AppConstants.buildLogLine("Success", memberKey, "lambda/AbhaToken/Get", new Gson().toJson(abhaTokenRequest), currentTime, String.valueOf(response.code()), "", responseTime);
                            AppUtils.logIfEnabled(responseLog, logHeader);

                            if (response.isSuccessful()) {
                                AppUtils.logMessage("DashboardFragment", "check token on lambda response received");
                                if (response.body() != null) {
                                    try {
                                        // The body is turned into text and parsed as a JSON object
                                        // holding ABHAToken or ABHARefreshToken.
                                        JSONObject object = new JSONObject(response.body().toString());
                                        // java.util.Base64 needs API 26, so older devices skip
                                        // decoding and regenerate whenever a refresh token is
                                        // present.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            if (object.has("ABHAToken")) {
                                                String token = object.getString("ABHAToken");
                                                // A token with fewer than two dot-separated parts
                                                // throws on chunks[1]; the catch below prints it and
                                                // the flow stops.
                                                String[] chunks = token.split("\\."); //Split the token into 3 parts => header.payload.signature.
                                                String payload = decodeBase64(chunks[1]);
                                                JSONObject decodedPayload = new JSONObject(payload);
                                                String system = decodedPayload.getString("system");
                                                // Only payloads whose system is ABHA-A go on; any
                                                // other system ends the flow without a message.
                                                if(isAbhaAddressSystem(system)){
                                                    long expTime = decodedPayload.getLong("exp");
                                                    // Dividing by 1000 puts both sides in epoch seconds,
                                                    // and the strict > keeps a token usable through its
                                                    // exp second itself.
                                                    long currentTimeStamp = System.currentTimeMillis() / 1000L;
                                                    if (currentTimeStamp > expTime) {
                                                        regenerateAbhaToken(object, abhaAddress, fetchRunningToken);
                                                    } else {
                                                        // Later callers reuse the token while this
                                                        // stamp is at most 28 whole minutes old, so a
                                                        // token with less than 29 minutes left is
                                                        // stamped 29 minutes before its exp instead.
                                                        String expTimeStr = DateUtils.formatDate(new Date(Math.min(System.currentTimeMillis(), (expTime - 29 * 60) * 1000)), "dd-MM-yyyy HH:mm");
                                                        // The address-keyed entry holds the ABHA token with
                                                        // the stamp computed above and replaces any earlier
                                                        // entry for that address.
                                                        Hashtable hashTable = DriefCaseApplication.getPendingRequestMap();
                                                        CheckUserLoginStatusResponse response1 = new CheckUserLoginStatusResponse();
                                                        response1.setAccessTokenDtm(expTimeStr);
                                                        response1.setAccessToken(token);
                                                        hashTable.put(abhaAddress, response1);
                                                        // The wallet path first gets a fresh auth token,
                                                        // then passes the ABHA token as fetchAbhaProfile's
                                                        // first argument and the auth token as its second.
                                                        if(!fetchRunningToken) {
                                                            new AuthTokenManager(context, (accessToken, code, message) -> fetchAbhaProfile(token, accessToken)).refreshToken();
                                                        }else{
                                                            requestRunningToken(token);
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // Without decoding, expiry cannot be read, so the
                                            // refresh token is always used when present; without
                                            // one nothing happens.
                                            if (object.has("ABHARefreshToken")) {
                                                regenerateAbhaToken(object, abhaAddress, fetchRunningToken);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trades the ABHARefreshToken from the same reply for a new ABHA token. getString throws on a
     * missing key before the loader is shown, so that case leaves no loader up. With a fresh auth
     * token it enqueues the regenerate call, and RegenerateTokenCallback logs it, hides the loader
     * and continues with the same fetchRunningToken choice.
     */
    private void regenerateAbhaToken(JSONObject object, String abhaAddress, boolean fetchRunningToken) {
        try {
            String refreshToken = object.getString("ABHARefreshToken");
            RegenerateAbhaTokenRequest request = new RegenerateAbhaTokenRequest();
            request.setRefreshToken(refreshToken);
            LoaderManager.getInstance().show();
            String memberKey = DriefCaseApplication.mobileNumber + "_" + abhaAddress;
            String logHeader = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            String currentTime = DateUtils.formatNow("HH:mm:ss");

            new AuthTokenManager(context, (accessToken, code, message) ->
                    CmApiFactory.withBaseUrl("")
                            .withToken("").regenerateAbhaToken(accessToken, logHeader, request)
                            .enqueue(new RegenerateTokenCallback(this, memberKey, request, currentTime, logHeader, accessToken, abhaAddress, fetchRunningToken))
            ).refreshToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the first running-token request from hipId and counterId. Once AuthTokenManager
     * yields an auth token, it sends the request with that token, the ABHA token and a log stream
     * name. RunningTokenCallback then decides whether polling starts.
     */
    void requestRunningToken(String abhaToken) {
        GetCurrentRunningTokenRequest request = new GetCurrentRunningTokenRequest();
        request.setHipId(hipId);
        request.setCounterId(counterId);

        AppUtils.logMessage("CurrentRunningTokenDialog","Get running token request: "+new Gson().toJson(request));

        new AuthTokenManager(context, (token, code, message) -> {

            CmApiFactory.withBaseUrl("").withToken("")
                    .getRunningToken(token, abhaToken, AppUtils.buildLogStreamName(), request)
                    .enqueue(new RunningTokenCallback(this));

        }).refreshToken();
    }

    /**
     * Fetches the profile for the token pair; on success it builds the pass JSON and shows the
     * wallet button or checks wallet support. The first argument gets a "Bearer " prefix if it
     * lacks one and becomes the request's x-token.
     */
    public void fetchAbhaProfile(String accessToken, String abhaToken) {

        if (!accessToken.startsWith("Bearer")) {
            accessToken = "Bearer " + accessToken;
        }

        GetAbhaProfileRequest request = new GetAbhaProfileRequest();
        request.setXToken(accessToken);
        String requestTime = DateUtils.formatNow("ddMM");
        String memberId = DriefCaseApplication.mobileNumber + "_" + requestTime;

        // The default call sends memberId, the mobile number plus the ddMM day, as its second
        // argument; below, it is rebuilt for tokens whose system is not ABHA-A.
        Call call = CmApiFactory.withBaseUrl("https://cm.records.example/").withToken("")
                .getAbhaProfile(abhaToken, memberId, request);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                String token = accessToken;
                // The "Bearer " prefix lands in the first dot-separated chunk, so chunks[1] is
                // still the payload. Any decode error keeps the default call.
                String[] chunks = token.split("\\."); //Split the token into 3 parts => header.payload.signature.
                String payload = decodeBase64(chunks[1]);
                JSONObject decodedPayload = new JSONObject(payload);
                String system = decodedPayload.getString("system");
                if(!isAbhaAddressSystem(system)){
                    call = CmApiFactory.withBaseUrl("").withToken("")
                            .getAbhaProfile(abhaToken, AppUtils.buildLogStreamName(), request);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {

                // Only timeouts reach the user, as a toast; other failures are silent.
                if (throwable instanceof SocketTimeoutException) {
                    String message = context.getResources().getString(R.string.reading_time_out_error);
                    ToastHelper.getInstance().show((Activity) context, message);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {

                AppUtils.logMessage("ABDMUserProfileImpl", "getABDMUserProfile Reps: response.body(): " + response.body());

                if (response.isSuccessful()) {
                    try {

                        ErrorModel errorModel = new ErrorModel();
                        errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);

                        // A positive errorCode inside an HTTP success is treated as an error: its
                        // message is toasted and no pass is built.
                        if (errorModel != null && errorModel.getErrorCode() > 0) {
                            ToastHelper.getInstance().show((Activity) context, errorModel.getErrorMessage());
                        } else {
                            try {

                                V3PhrProfileResponse profileResponse = new V3PhrProfileResponse();
                                // responseData carries the profile as JSON text, which is parsed a
                                // second time into V3PhrProfileResponse.
                                profileResponse = new Gson().fromJson(errorModel.getResponseData(), V3PhrProfileResponse.class);

                                String yob = profileResponse.getYearOfBirth();
                                String dob = profileResponse.getDayOfBirth();
                                String mob = profileResponse.getMonthOfBirth();

                                // Single-digit day and month are zero-padded, so 7 becomes "07";
                                // the literal text "null" counts as no day.
                                if (dob != null && !dob.isEmpty() && !dob.equalsIgnoreCase("null")) {
                                    if (dob.length() == 1) {
                                        dob = "0" + dob;
                                    }
                                    if (mob.length() == 1) {
                                        mob = "0" + mob;
                                    }
                                    yob = profileResponse.getYearOfBirth();
                                }

                                patientName = profileResponse.getName();
                                // patientName is set first because buildWalletJwt reads it for the
                                // user_name module.
                                jwt = buildWalletJwt();

                                // An empty string is buildWalletJwt's failure value, so the button
                                // is hidden and a toast explains why.
                                if (!jwt.isEmpty()) {
                                    AppUtils.logMessage("AbhaDetailsFragment", "ABHACardUnsignedJwt: " + jwt);
                                    // A cached true skips the availability check and shows the
                                    // button; false or missing runs the check again.
                                    if(!DriefCaseApplication.getSecurePrefs().getBoolean("AddToGoogleWalletSupported", false)) {
                                        checkWalletAvailability();
                                    }else{
                                        addToWalletButton.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    ToastHelper.getInstance().show((Activity) context, "Failed to collect data for Google Wallet");
                                    addToWalletButton.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Assembles a wallet save request as JSON. It holds one generic class whose card template lays
     * out three rows of two text fields, and one generic object with those fields, images, a
     * validity interval and an app link. These are wrapped in iss, aud, typ, iat and an empty
     * origins list. The JSON text itself is returned and stored as jwt; any exception returns an
     * empty string.
     */
    private String buildWalletJwt(){

        try {
            String abhaAddress = DriefCaseApplication.getHealthIdOnDashboard();
            String issuerId = DriefCaseApplication.getGoogleWalletIssuerId();
            // Brackets and spaces become underscores so the token can sit inside the object id: "A
            // [12]" becomes "A__12_". A null queue token throws here, so the method returns empty.
            String userTokenNumber = DriefCaseApplication.getQueueTokenNumber()
                    .trim()
                    .replaceAll("\\[", "_")
                    .replaceAll("]", "_")
                    .replaceAll(" ", "_");
            // Joins the issuer id, today's ddMMyyyy, the cleaned token and the part of the ABHA
            // address before "@". An address without "@" makes indexOf return -1 and substring
            // throw, so the method returns empty.
            String objectId = issuerId + "." + DateUtils.formatNow("ddMMyyyy") + "_token_" + userTokenNumber + "_" + abhaAddress.substring(0, abhaAddress.indexOf("@"));

            JSONObject rootObject = new JSONObject();

            JSONObject genericClass = new JSONObject();
            // The same class id string is set as the object's classId below, which is how the
            // object refers to this class.
            genericClass.put("id", issuerId + ".HospitalPatientAppointmentDetails");

            JSONObject classTemplateInfo = new JSONObject();

            JSONObject cardTemplateOverride = new JSONObject();

            JSONArray cardRowTemplateInfos = new JSONArray();

            // Each row's fieldPath names a textModulesData id set further down, so abha_address,
            // abha_number, user_name, token_number, appointment_date and expiry must match those
            // ids.
            JSONObject cardRowTemplate1 = new JSONObject();
            JSONObject twoItems_1 = new JSONObject();
            JSONObject startItem_1 = new JSONObject();
            JSONObject firstValue_1 = new JSONObject();
            JSONArray fields_1 = new JSONArray();
            fields_1.put(new JSONObject().put("fieldPath", "object.textModulesData['abha_address']"));
            firstValue_1.put("fields", fields_1);
            startItem_1.put("firstValue", firstValue_1);

            JSONObject endItem_1 = new JSONObject();
            JSONObject firstValue_2 = new JSONObject();
            JSONArray fields_2 = new JSONArray();
            fields_2.put(new JSONObject().put("fieldPath", "object.textModulesData['abha_number']"));
            firstValue_2.put("fields", fields_2);
            endItem_1.put("firstValue", firstValue_2);

            twoItems_1.put("startItem", startItem_1);
            twoItems_1.put("endItem", endItem_1);
            cardRowTemplate1.put("twoItems", twoItems_1);

            JSONObject cardRowTemplate2 = new JSONObject();
            JSONObject twoItems_2 = new JSONObject();
            JSONObject startItem_2 = new JSONObject();
            JSONObject firstValue_3 = new JSONObject();
            JSONArray fields_3 = new JSONArray();
            fields_3.put(new JSONObject().put("fieldPath", "object.textModulesData['user_name']"));
            firstValue_3.put("fields", fields_3);
            startItem_2.put("firstValue", firstValue_3);

            JSONObject endItem_2 = new JSONObject();
            JSONObject firstValue_4 = new JSONObject();
            JSONArray fields_4 = new JSONArray();
            fields_4.put(new JSONObject().put("fieldPath", "object.textModulesData['token_number']"));
            firstValue_4.put("fields", fields_4);
            endItem_2.put("firstValue", firstValue_4);

            twoItems_2.put("startItem", startItem_2);
            twoItems_2.put("endItem", endItem_2);
            cardRowTemplate2.put("twoItems", twoItems_2);

            JSONObject cardRowTemplate3 = new JSONObject();
            JSONObject twoItems_3 = new JSONObject();
            JSONObject startItem_3 = new JSONObject();
            JSONObject firstValue_5 = new JSONObject();
            JSONArray fields_5 = new JSONArray();
            fields_5.put(new JSONObject().put("fieldPath", "object.textModulesData['appointment_date']"));
            firstValue_5.put("fields", fields_5);
            startItem_3.put("firstValue", firstValue_5);

            JSONObject endItem_3 = new JSONObject();
            JSONObject firstValue_6 = new JSONObject();
            JSONArray fields_6 = new JSONArray();
            fields_6.put(new JSONObject().put("fieldPath", "object.textModulesData['expiry']"));
            firstValue_6.put("fields", fields_6);
            endItem_3.put("firstValue", firstValue_6);

            twoItems_3.put("startItem", startItem_3);
            twoItems_3.put("endItem", endItem_3);
            cardRowTemplate3.put("twoItems", twoItems_3);

            // Rows appear in the order they are added: address and number, then name and token,
            // then date and expiry.
            cardRowTemplateInfos.put(cardRowTemplate1);
            cardRowTemplateInfos.put(cardRowTemplate2);
            cardRowTemplateInfos.put(cardRowTemplate3);

            cardTemplateOverride.put("cardRowTemplateInfos", cardRowTemplateInfos);

            classTemplateInfo.put("cardTemplateOverride", cardTemplateOverride);
            genericClass.put("classTemplateInfo", classTemplateInfo);

            JSONObject genericObject = new JSONObject();

            genericObject.put("id", objectId);
            genericObject.put("classId", issuerId + ".HospitalPatientAppointmentDetails");

            JSONObject logo = new JSONObject();
            JSONObject logoSourceUri = new JSONObject();
            logoSourceUri.put("uri", DriefCaseApplication.getProgramIconUrl());
            logo.put("sourceUri", logoSourceUri);
            genericObject.put("logo", logo);

            JSONObject historyName = new JSONObject();
            JSONObject defaultValue = new JSONObject();
            defaultValue.put("language", "en-US");
            defaultValue.put("value", DriefCaseApplication.getProgramName());
            historyName.put("defaultValue", defaultValue);
            genericObject.put("cardTitle", historyName);

            JSONObject subheader = new JSONObject()
                    .put("defaultValue", new JSONObject()
                            .put("language", "en-US")
                            .put("value", "Appointment Details"));               // appointment details
            genericObject.put("subheader", subheader);

            JSONObject header = new JSONObject()
                    .put("defaultValue", new JSONObject()
                            .put("language", "en-US")
                            .put("value", DriefCaseApplication.getReferenceId()));
            genericObject.put("header", header);

            JSONArray textModulesData = new JSONArray();

            JSONObject textModuleData_1 = new JSONObject();
            textModuleData_1.put("id", "abha_address");
            textModuleData_1.put("header", "");
            textModuleData_1.put("body", "ABHA\nAddress\n" + abhaAddress);

            // A null or empty reference number is shown as "--".
            String abhaNumber = DriefCaseApplication.getReferenceNumber();
            if (abhaNumber == null) abhaNumber = "";
            abhaNumber = abhaNumber.isEmpty() ? "--" : abhaNumber;

            JSONObject textModuleData_2 = new JSONObject();
            textModuleData_2.put("id", "abha_number");
            textModuleData_2.put("header", "");
            textModuleData_2.put("body", "ABHA\nNumber\n" + abhaNumber);

            JSONObject textModuleData_3 = new JSONObject();
            textModuleData_3.put("id", "user_name");
            textModuleData_3.put("header", "");
            textModuleData_3.put("body", "Patient Name\n" + patientName);

            JSONObject textModuleData_4 = new JSONObject();
            textModuleData_4.put("id", "token_number");
            textModuleData_4.put("header", "");
            textModuleData_4.put("body", "Token No.\n" + userTokenNumber);

            // Validity starts at midnight today in +05:30. The end is now plus the token validity minutes,
            // formatted "yyyy-MM-dd HH:mm" plus ":00+05:30", which is 25 characters long.
            String cDate = DateUtils.formatNow("yyyy-MM-dd") + "T00:00:00+05:30";  // validity start
            String sDate = DateUtils.formatAfterMinutes("yyyy-MM-dd HH:mm", DriefCaseApplication.getTokenValidityMinutes()) + ":00+05:30"; // validity end

            // If adding the validity minutes crosses midnight, the date parts differ and the end
            // is held at 23:59:59 today. Otherwise the space at index 10 becomes "T": at 10:15
            // with 120 minutes, the end is "T12:15:00+05:30".
            if (!cDate.substring(0, 10).equals(sDate.substring(0, 10))) {
                sDate = DateUtils.formatNow("yyyy-MM-dd") + "T23:59:59+05:30";
            } else {
                sDate = sDate.substring(0, 10) + "T" + sDate.substring(11, 25);
            }

            JSONObject textModuleData_5 = new JSONObject();
            textModuleData_5.put("id", "appointment_date");
            textModuleData_5.put("header", "");
            textModuleData_5.put("body", "Date\n" + DateUtils.formatNow("dd-MM-yyyy"));

            JSONObject textModuleData_6 = new JSONObject();
            textModuleData_6.put("id", "expiry");
            textModuleData_6.put("header", "");
            // Reformats the same end value for display, so "T12:15:00+05:30" appears as 12:15 PM.
            textModuleData_6.put("body", "Expiry Time\n" + DateUtils.reformatDate(sDate, "yyyy-MM-dd'T'HH:mm:ssZZZ", "dd-MM-yyyy hh:mm aa"));

            // No card row fieldPath refers to this module.
            JSONObject stubs = new JSONObject();
            stubs.put("id", "test");
            stubs.put("header", "");
            stubs.put("body", " ");

            textModulesData.put(textModuleData_1);
            textModulesData.put(textModuleData_2);
            textModulesData.put(textModuleData_3);
            textModulesData.put(textModuleData_4);
            textModulesData.put(textModuleData_5);
            textModulesData.put(textModuleData_6);
            textModulesData.put(stubs);

            genericObject.put("textModulesData", textModulesData);

            JSONObject heroImage = new JSONObject();
            JSONObject heronUri = new JSONObject();
            heronUri.put("uri", DriefCaseApplication.getNhaThemeIconUrl());
            heroImage.put("sourceUri", heronUri);
            genericObject.put("heroImage", heroImage);

            JSONObject validTimeInterval =  new JSONObject();
            // The interval uses cDate and sDate exactly as built above, so the expiry text and the
            // pass validity agree.
            validTimeInterval.put("start", new JSONObject().put("date", cDate));
            validTimeInterval.put("end", new JSONObject().put("date", sDate));
            genericObject.put("validTimeInterval", validTimeInterval);

            JSONObject promoImageUri = new JSONObject();
            promoImageUri.put("uri", "https://assets.records.example/images/google-wallet/ic_poweredby.png");
            promoImageUri.put("description", "Promo Image");
            JSONObject promoImage = new JSONObject();
            promoImage.put("sourceUri", promoImageUri);
            JSONObject imageModule = new JSONObject();
            imageModule.put("mainImage", promoImage);
            new JSONArray().put(imageModule);

            genericObject.put("hexBackgroundColor", "#ffffff");
            genericObject.put("genericType", "GENERIC_TYPE_UNSPECIFIED");

            JSONObject appLinkData = new JSONObject();

            JSONObject androidAppLinkInfo = new JSONObject();

            JSONObject web = new JSONObject();
            JSONObject webTargetUri = new JSONObject();
            webTargetUri.put("uri", "https://records.example/route-action/view-dashboard");
            webTargetUri.put("description", "Web link to view appointment token");
            web.put("targetUri", webTargetUri);
            androidAppLinkInfo.put("appTarget", web);

            JSONObject iOSAppLinkInfo = new JSONObject();
            JSONObject iOSTargetUri = new JSONObject();
            iOSTargetUri.put("packageName", "apps.driefcase.com");
            iOSAppLinkInfo.put("appTarget", iOSTargetUri);

            // The object named androidAppLinkInfo is stored under webAppLinkInfo and carries the
            // web target.
            appLinkData.put("webAppLinkInfo", androidAppLinkInfo);

            JSONObject displayText = new JSONObject();
            JSONObject displayTextValue = new JSONObject();
            displayTextValue.put("value", "View Token Details");
            displayTextValue.put("language", "en");
            displayText.put("defaultValue", displayTextValue);

            appLinkData.put("displayText", displayText);

            genericObject.put("appLinkData", appLinkData);

            // Class and object are sent together in one payload.
            JSONObject payload = new JSONObject();
            payload.put("genericClasses", new JSONArray().put(genericClass));
            payload.put("genericObjects", new JSONArray().put(genericObject));

            rootObject.put("iss", "wallet-issuer@records.example");
            rootObject.put("aud", "google");
            rootObject.put("typ", "savetowallet");
            // iat is in epoch seconds.
            rootObject.put("iat", System.currentTimeMillis()/1000L);
            rootObject.put("origins", new JSONArray());
            rootObject.put("payload", payload);

            AppUtils.logMessage("AbhaDetailsFragment","Final JSON: "+ rootObject);

            return rootObject.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Decodes one JWT segment with the URL-safe alphabet, where padding is optional, and turns the
     * bytes into a String with the platform default charset.
     */
    private String decodeBase64(String encodedStr) {
        return new String(Base64.getUrlDecoder().decode(encodedStr));
    }

    /**
     * The outcome goes to onWalletAvailabilityResult on success or to onWalletAvailabilityFailure
     * when the task fails.
     */
    private void checkWalletAvailability(){
        payClient.getPayApiAvailabilityStatus(2)
                .addOnSuccessListener(this::onWalletAvailabilityResult)
                .addOnFailureListener(this::onWalletAvailabilityFailure);
    }

    /**
     * Compares without regard to case; a null name throws inside the try and yields false.
     */
    private boolean isAbhaAddressSystem(String systemName){
        try{
            if(systemName.equalsIgnoreCase("ABHA-A")){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Caches the outcome in secure prefs, which fetchAbhaProfile reads next time. True shows the
     * button and skips later checks; any other status hides the button, shows an error toast and
     * leaves the check to run again.
     */
    private void onWalletAvailabilityResult(Integer status){
        // 0 means the Pay API is available on this device
        if (status == 0) {
            try {
                SharedPreferences.Editor editor = DriefCaseApplication.getSecurePrefs().edit();
                editor.putBoolean("AddToGoogleWalletSupported", true).apply();
                addToWalletButton.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        }else {
            try {
                SharedPreferences.Editor editor = DriefCaseApplication.getSecurePrefs().edit();
                editor.putBoolean("AddToGoogleWalletSupported",false).apply();
                addToWalletButton.setVisibility(View.GONE);
                ToastHelper.getInstance().show((Activity) context, context.getString(R.string.google_wallet_device_unsupported_error));
            } catch (Exception e){
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        }
    }

    /**
     * Only hides the button and shows a toast; the prefs flag is left unchanged, so the check runs
     * again next time.
     */
    private void onWalletAvailabilityFailure(Exception exception) {
        try{
            addToWalletButton.setVisibility(View.GONE);
            // An error has occurred, the client may not be available. Try again or notify the
            // user.
            ToastHelper.getInstance().show((Activity) context, context.getString(R.string.google_wallet_play_services_error));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Continues checkAbhaToken after a regeneration. It logs the call with the keys captured at
     * request time and hides the loader whatever the outcome. On errorCode 0 with a token in
     * responseData, it caches an entry, then requests the running token or fetches the profile.
     */
    static class RegenerateTokenCallback implements Callback {
        final TokenDetailsDialog owner;
        /**
         * memberKey from regenerateAbhaToken, used only in log lines.
         */
        final String cacheKey;
        final RegenerateAbhaTokenRequest request;
        final String requestTime;
        /**
         * logHeader from regenerateAbhaToken, passed to logIfEnabled as the log key.
         */
        final String dateKey;
        /**
         * Auth token the regenerate call used; this token, stamped with the current time, is what
         * gets cached under address.
         */
        final String accessToken;
        final String address;
        /**
         * Carries checkAbhaToken's fetchRunningToken: true requests the running token, false
         * fetches the profile.
         */
        final boolean fetchProfile;

        /**
         * Only timeouts are logged, but every failure hides the loader.
         */
        public void onFailure(Call call, Throwable throwable) {
            if (throwable instanceof SocketTimeoutException) {
                String timeoutLog = AppConstants.buildLogLine("Timeout", this.cacheKey, "cm/v3/phr/profile/regenerateToken", new Gson().toJson(this.request), this.requestTime, "", "", "");
                AppUtils.logIfEnabled(timeoutLog, this.dateKey);
            }
            LoaderManager.getInstance().hide();
        }

        public void onResponse(Call call, Response response) {
            String responseTime = DateUtils.formatNow("HH:mm:ss");
            String responseLog = AppConstants.buildLogLine("Success", this.cacheKey, "cm/v3/phr/profile/regenerateToken", new Gson().toJson(this.request), this.requestTime, String.valueOf(response.code()), "", responseTime);
            AppUtils.logIfEnabled(responseLog, this.dateKey);
            LoaderManager.getInstance().hide();
            if (response.isSuccessful()) {
                AppUtils.logMessage("DashboardFragment", "Regenerate abha token response received");
                if (response.body() != null) {
                    ErrorModel errorModel = new ErrorModel();
                    errorModel = new Gson().fromJson((String)response.body(), ErrorModel.class);
                    // Only errorCode 0 goes on, and responseData must then be JSON text with a
                    // token field.
                    if (errorModel.getErrorCode() == 0) {
                        try {
                            JSONObject responseObj = new JSONObject(errorModel.getResponseData());
                            if (responseObj.has("token")) {
                                String token = responseObj.getString("token");
                                // The stamp uses the same dd-MM-yyyy HH:mm form that
                                // checkAbhaToken writes, but here it is simply the current time.
                                String expTime = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                                Hashtable hashTable = DriefCaseApplication.getPendingRequestMap();
                                CheckUserLoginStatusResponse loginResponse = new CheckUserLoginStatusResponse();
                                loginResponse.setAccessTokenDtm(expTime);
                                loginResponse.setAccessToken(this.accessToken);
                                hashTable.put(this.address, loginResponse);
                                if (!this.fetchProfile) {
                                    new AuthTokenManager(this.owner.context, (refreshedToken, errorCode, errorMessage) -> {
                                        // The new ABHA token goes first and the refreshed auth
                                        // token second, the same order checkAbhaToken uses.
                                        this.owner.fetchAbhaProfile(token, refreshedToken);
                                    }).refreshToken();
                                } else {
                                    this.owner.requestRunningToken(token);
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        RegenerateTokenCallback(TokenDetailsDialog owner, String cacheKey, RegenerateAbhaTokenRequest request, String requestTime, String dateKey, String accessToken, String address, boolean fetchProfile) {
            this.owner = owner;
            this.cacheKey = cacheKey;
            this.request = request;
            this.requestTime = requestTime;
            this.dateKey = dateKey;
            this.accessToken = accessToken;
            this.address = address;
            this.fetchProfile = fetchProfile;
        }
    }
}

/*
 * Screen where the user enters a 14-digit ABHA number to get a login OTP. Input is checked on the
 * button tap, or auto-submitted once when it reaches 14 characters. requestOtp then throttles
 * repeats and starts a background countdown that posts button and warning updates to the UI
 * thread. It also formats the number as 2-4-4-4 digits, refreshes the auth token and enqueues the
 * OTP request with GenerateOtpCallback. That callback reads this screen's package-private fields
 * and can lead back into reactivateAbha, whose request is handled by ReactivateOtpCallback.
 */
package apps.driefcase.com.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.LoginWithAbhaNumberRequestModel;
import apps.driefcase.com.model.ReActivateAbhaGenerateOtpRequest;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.CmApiFactory;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.ProgressDialogManager;

public class LoginWithAbha extends AppBaseAppCompatActivity {

    private Button getOtpButton;
    private EditText abhaNumberInput;
    /**
     * The package-private fields below are read directly by the callback classes in this package.
     */
    Context context;
    String deeplinkUrl = "";
    boolean isWhatsAppOptIn;
    private boolean autoSubmitted = false;
    /**
     * Minimum gap between accepted OTP requests, in seconds. It starts at 30 and is replaced by
     * getApiTimeoutInterval() on each accepted request. The countdown sets it to 0 when it ends,
     * which lifts the throttle.
     */
    private int resendIntervalSeconds = 30;
    /**
     * elapsedRealtime of the last accepted request; it starts at 0, so the first check compares
     * against time since boot.
     */
    private long lastRequestTime = 0;
    private TextView warningText;
    TextView errorText;
    /**
     * Thread running runCountdown; GenerateOtpCallback interrupts it once a reply arrives.
     */
    Thread timerThread;
    private FirebaseAnalytics analytics;
    private CleverTapAPI clevertapInstance;

    private void onForgotAbhaClicked(View v) {
        Bundle logParams = new Bundle();
        analytics.logEvent("forgot_abha_num_btn_clicked", logParams);
        clevertapInstance.pushEvent("Forgot ABHA Number Button Clicked");
        startActivity(new Intent(this, ForgotAbhaNumberActivity.class));
        return;
    }

    /**
     * Enqueues the re-activation OTP call; transactionId goes both to the service call and to
     * ReactivateOtpCallback as its log key.
     */
    private void requestReactivateOtp(
            final String transactionId,
            ReActivateAbhaGenerateOtpRequest requestModel,
            String healthId,
            String time,
            String bearerToken,
            int responseCode,
            String errorMessage
    ) {
        CmApiFactory.getClient("")
                .getService("")
                .generateReactivateAbhaOtp(
                        bearerToken,
                        transactionId,
                        requestModel
                )
                .enqueue(
                        new ReactivateOtpCallback(
                                this,
                                healthId,
                                requestModel,
                                time,
                                transactionId
                        )
                );
    }

    /**
     * Shows the progress dialog, logs the request and, once a token has been obtained,
     * requests an OTP to re-activate the given ABHA number.
     *
     * @param healthId The ABHA number of the user to be re-activated.
     */
    void reactivateAbha(String healthId) {
        // The dialog stays up until ReactivateOtpCallback dismisses it on a reply or a failure.
        ProgressDialogManager.getInstance().show();
        // The transaction id is the ABHA number plus a ddMM day-and-month suffix, e.g.
        // 12-3456-7890-1234_ddMM.
        String transectionId = healthId + "_" + DateUtils.formatNow("ddMM");
        ReActivateAbhaGenerateOtpRequest request = new ReActivateAbhaGenerateOtpRequest();
        request.setABHANumber(healthId);
        AppUtils.logMessage("VerifyOtpImpl", "Generate OTP to re-activate ABHA request: " + new Gson().toJson(request));
        // Captured before the token refresh, so the logged start time includes the token round
        // trip.
        String midTime = DateUtils.formatNow("HH:mm:ss");

        // The request goes out only from the token callback, after refreshToken reports back.
        new AuthTokenManager(
                this.context,
                (bearerToken, responseCode, errorMessage) ->
                        requestReactivateOtp(
                                transectionId,
                                request,
                                healthId,
                                midTime,
                                bearerToken,
                                responseCode,
                                errorMessage
                        )
        ).refreshToken();
    }

    /**
     * Resets the signed-in user held in DriefCaseApplication; onResume calls it when the stored
     * session flag is false.
     */
    private void clearSession() {
        DriefCaseApplication.setMobileNumber(null);

        DriefCaseApplication.setMainUserPin("");
        DriefCaseApplication.setUserId(null);
        DriefCaseApplication.setFamilyMemberLogin(false);
        DriefCaseApplication.setParentId(null);
        DriefCaseApplication.setFamilyMemberId(null);
        DriefCaseApplication.setLoginEmail(null);
        DriefCaseApplication.setFirstName(null);
        DriefCaseApplication.setLastName(null);
        DriefCaseApplication.savePrefPair(AppConstants.dfcMailIdKey, "");
        DriefCaseApplication.setWalletReady(true);
    }

    private void requestOtp() {

        // Ignore repeated requests while the resend interval is still running
        long passedTime = SystemClock.elapsedRealtime() - lastRequestTime;
        // Example: with the interval at 30, a second call 12 s later gives 12000 < 30000 and
        // returns. Once the countdown sets the interval to 0, any later call passes.
        if (passedTime < (resendIntervalSeconds * 1000L)) {
            return;
        }

        // Stamped before any other work, so a quick second tap is throttled even if a later step
        // throws.
        lastRequestTime = SystemClock.elapsedRealtime();

        String pleaseWaitStr = getString(R.string.please_wait_for);
        String secDotsStr = getString(R.string.sec_3_dots);

        // The throttle window now matches the countdown length, which runCountdown reads from the
        // same setting.
        resendIntervalSeconds = DriefCaseApplication.getApiTimeoutInterval();

        // The two strings are resolved here and captured for the worker's UI updates.
        timerThread = new Thread(() -> runCountdown(pleaseWaitStr, secDotsStr));
        timerThread.start();

        // Hides any earlier error before the new attempt.
        errorText.setVisibility(View.GONE);
        try {
            String rawAbhaNumber = abhaNumberInput.getText().toString().trim();

            // Both callers check a trimmed length of 14 first, so the four pieces cover the whole
            // input: 12345678901234 becomes 12-3456-7890-1234.
            String finalAbhaNumber =
                    rawAbhaNumber.substring(0, 2) + "-"
                            + rawAbhaNumber.substring(2, 6) + "-"
                            + rawAbhaNumber.substring(6, 10) + "-"
                            + rawAbhaNumber.substring(10, 14);

            // The login OTP request waits for the token callback, which then calls onAbhaVerified.
            new AuthTokenManager(
                    this.context,
                    (bearerToken, responseCode, errorMessage) ->
                            onAbhaVerified(
                                    finalAbhaNumber,
                                    bearerToken,
                                    responseCode,
                                    errorMessage
                            )
            ).refreshToken();

        } catch (Exception exception) {
            AppUtils.logMessage("Exception", "Exception: " + exception.getMessage());
        }
    }

    private void requestLoginOtp(
            String abhaNo,
            String bearerToken,
            String authMode
    ) {
        try {
            LoginWithAbhaNumberRequestModel requestModel = new LoginWithAbhaNumberRequestModel();
            requestModel.setABHANumber(abhaNo);
            // GenerateOtpCallback dismisses this dialog on both a reply and a failure.
            ProgressDialogManager.getInstance().show();

            // Built the same way as in reactivateAbha (number plus ddMM); the callback also uses
            // it as its log key.
            String transactionId = abhaNo + "_" + DateUtils.formatNow("ddMM");

            String timeStart = DateUtils.formatNow("HH:mm:ss");

            CmApiFactory.getClient("https://cm.records.example/")
                    .getService("")
                    .generateAbhaNumberRegistrationOtp(
                            bearerToken,
                            transactionId,
                            requestModel
                    )
                    .enqueue(
                            new GenerateOtpCallback(
                                    this,
                                    abhaNo,
                                    requestModel,
                                    timeStart,
                                    transactionId,
                                    abhaNo,
                                    authMode
                            )
                    );
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Runs on the UI thread. A value below 1 ends the countdown: it hides the warning, restores
     * the button and zeroes resendIntervalSeconds so requestOtp stops throttling. Otherwise, e.g.
     * 7, the button is locked and the warning shows pleaseWaitStr, 7 and secDotsStr joined by
     * spaces.
     */
    private void updateResendTimer(int seconds, String pleaseWaitStr, String secDotsStr) {
        if (seconds < 1) {
            warningText.setVisibility(View.GONE);
            getOtpButton.setClickable(true);
            getOtpButton.setBackground(getResources().getDrawable(R.drawable.appointment_box));
            resendIntervalSeconds = 0;
        } else {
                getOtpButton.setClickable(false);
                getOtpButton.setBackground(getResources().getDrawable(R.drawable.appointment_box_light));
                String warningTimer = pleaseWaitStr + " " + seconds + " " + secDotsStr;
                warningText.setText(warningTimer);
                warningText.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Runs on timerThread. Views may only be touched on the UI thread, so every tick is posted
     * there through runOnUiThread.
     */
    private void runCountdown(
            String pleaseWaitStr,
            String secDotsStr
    ) {
        try {
            int seconds;
            // Counts from getApiTimeoutInterval() down to 0 inclusive, one tick per second, so a start
            // value of N posts N+1 updates. An interrupt sets seconds to 0, so that pass posts 0
            // (which re-enables the button) and the loop ends.
            for (seconds = DriefCaseApplication.getApiTimeoutInterval(); seconds >= 0; seconds--) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException exception) {
                    AppUtils.logMessage("Exception", "Exception: " + exception.getMessage());
                    seconds = 0;
                }
                // This copy stays fixed for the lambda while seconds keeps changing.
                int remaining = seconds;
                runOnUiThread(() -> updateResendTimer(remaining, pleaseWaitStr, secDotsStr));
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Always asks for auth mode MOBILE; GenerateOtpCallback forwards that mode to
     * VerificationCodeSent.
     */
    private void onAbhaVerified(
            String abhaNumber,
            String bearerToken,
            int responseCode,
            String errorMessage
    ) {
        requestLoginOtp(abhaNumber, bearerToken, "MOBILE");
    }

    /**
     * Button path: logs analytics, then validates the trimmed input; requestOtp still applies its
     * own throttle.
     */
    private void onGetOtpClicked(View v) {
        Bundle logParams = new Bundle();
        analytics.logEvent("proceed_abha_num_get_otp_btn_clicked", logParams);
        clevertapInstance.pushEvent("Proceed with ABHA Number Get OTP Button Clicked ");

        if (abhaNumberInput.getText().toString().trim().isEmpty()) {
            errorText.setText(getResources().getString(R.string.Please_enter_ABHA_number));
            errorText.setVisibility(View.VISIBLE);
            return;
        }

        // Empty input gets its own message first; e.g. 13 characters shows the 14-digit message.
        if (abhaNumberInput.getText().toString().trim().length() != 14) {
            errorText.setText(getResources().getString(R.string.Please_enter_valid_14_digit_ABHA_number));
            errorText.setVisibility(View.VISIBLE);
            return;
        }

        requestOtp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.login_with_abha);
        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));
        // context is the activity itself; the callbacks use it for strings, dialogs and starting
        // screens.
        context = this;
        DriefCaseApplication.setHostContext(this);
        analytics = FirebaseAnalytics.getInstance(context);
        clevertapInstance = CleverTapAPI.getDefaultInstance(context);
        Bundle logParams = new Bundle();
        analytics.logEvent("lv2_loginabha_screen_displayed", logParams);
        clevertapInstance.pushEvent("LV2 Proceed With ABHA Screen Displayed");
        abhaNumberInput = findViewById(R.id.etAbhaNumber);
        getOtpButton = findViewById(R.id.btnGetOtp);
        Button createAccountButton = findViewById(R.id.btnLoginCreateAccount);

        // Finishing this screen means Back from the other login screen does not return here.
        createAccountButton.setOnClickListener(v -> {
            startActivity(new Intent(this, Login.class));
            finish();
            return;
        });

        errorText = findViewById(R.id.errorAbhaNumber);
        warningText = findViewById(R.id.warningPleaseWait);

        abhaNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts input longer than 14 characters back to 14 and moves the cursor to the end.
                // The setText call re-enters this watcher, so afterTextChanged then sees length
                // 14.
                if (abhaNumberInput.getText().toString().trim().length() > 14) {
                    abhaNumberInput.setText(abhaNumberInput.getText().toString().trim().substring(0, 14));
                    abhaNumberInput.setSelection(abhaNumberInput.getText().toString().length());
                    errorText.setVisibility(View.VISIBLE);
                }

                // Length 13 hides the error, e.g. after one digit is deleted from a full number.
                if (abhaNumberInput.getText().toString().trim().length() == 13) {
                    errorText.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Auto-submits only once per activity instance. autoSubmitted is only ever set to
                // true, so later edits need the button. The check is on trimmed length and skips
                // onGetOtpClicked, so no analytics event is logged and no empty or length error is
                // shown.
                if (s.toString().trim().length() == 14) {
                    if (!autoSubmitted) {
                        autoSubmitted = true;
                        requestOtp();
                    }
                }
            }
        });

        TextView forgotAbhaLink = findViewById(R.id.tvForgotAbhaNumber);
        ImageView backButton = findViewById(R.id.backBtnAbhaLogin);

        // Each extra is optional; a missing one keeps the field's default.
        Intent intent = getIntent();
        if (intent.hasExtra("isWhatsAppOptIn")) {
            isWhatsAppOptIn = getIntent().getBooleanExtra("isWhatsAppOptIn", false);
        }

        backButton.setOnClickListener(v -> onBackPressed());

        if (intent.hasExtra("deeplinkUrl")) {
            deeplinkUrl = intent.getStringExtra("deeplinkUrl");
        }
        // Prefilling a 14-character number fires the text watcher and, since autoSubmitted is
        // still false, submits at once.
        if (intent.hasExtra("abhaNumber")) {
            abhaNumberInput.setText(intent.getStringExtra("abhaNumber"));
        }

        getOtpButton.setOnClickListener((v) -> onGetOtpClicked(v));
        forgotAbhaLink.setOnClickListener((v) -> onForgotAbhaClicked(v));
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A missing flag defaults to true, so the session is kept unless the flag was stored
            // as false.
            boolean keepSession = DriefCaseApplication.getSecurePrefs().getBoolean(AppConstants.loginSessionKey, true);

            if (!keepSession) {
                clearSession();
            }
            DriefCaseApplication.setCtSignUpType("");
            DriefCaseApplication.setCurrentLocation("");
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }
}

/*
 * Lets a user start creating an ABHA number from a 12-digit Aadhaar number, either by asking for
 * an Aadhaar OTP or by face authentication in the separately installed ABHA app. On the OTP route
 * the input is checked, a countdown thread that blocks repeat requests starts, the auth token is
 * refreshed and the generate-OTP call is sent; its callback opens VerifyOtp with this screen's
 * flow extras. On the face route a transaction id is fetched and the ABHA app is launched; back in
 * onResume, isPhrEnabled is polled every five seconds, then a bottom sheet asks for a mobile
 * number, which is registered before VerifyOtp opens. The static callback classes read and write
 * the activity's fields directly, so faceAuthPending, faceAuthTxnId and the flow flags are shared
 * state between them.
 */
package apps.driefcase.com.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.RegisterAadhaarGenerateOtpRequest;
import apps.driefcase.com.model.RegisterFaceAuthRequest;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.CmApiFactory;
import unnamed.DateUtils;
import unnamed.DialogCallback;
import unnamed.LoaderManager;
import unnamed.PermissionDialog;
import unnamed.ToastHelper;

/**
 * Screen for the Aadhaar-based ABHA creation flows; the flow flags read from the intent decide
 * whether the "proceed with ABHA number" choice or a banner ad is shown, and every flag is
 * forwarded to VerifyOtp.
 */
public class CreateAbhaNumberUsingAadhaar extends AppBaseAppCompatActivity {

    private String deeplinkUrl = "";
    private boolean aadhaarValid = false;
    private boolean addFamilyMemberFlow = false;
    private boolean kycVerificationFlow = false;
    private String abhaAddress = "";
    /**
     * Elapsed-realtime stamp of the last accepted OTP request; 0 lets the first request through.
     */
    private long lastOtpRequestTime = 0;
    /**
     * Length in seconds of the window in which requestOtp ignores repeat calls. It is set to the
     * API timeout interval when a request starts and reset to 0 when the countdown ends, so the
     * throttle lasts exactly as long as the visible wait.
     */
    private long otpResendSeconds = 30;
    private boolean hideProceedWithAbha = false;
    /**
     * Aadhaar number kept for the face-auth route, captured when face auth is clicked and sent in
     * the face-auth registration request.
     */
    private String aadhaarForFaceAuth = "";
    /**
     * True from the face-auth click until the transaction call fails or the mobile registration
     * succeeds; while true, onResume either shows the mobile sheet or starts polling.
     */
    private boolean faceAuthPending = false;
    /**
     * Transaction id from the face-auth transaction call, passed to the ABHA app and used in the
     * mobile registration request.
     */
    private String faceAuthTxnId;
    private EditText aadhaarInput;
    private Button getOtpButton;
    private TextView aadhaarErrorText;
    private CheckBox termsCheckBox;
    private TextView termsText;
    private LinearLayout adViewParent;
    private AdView adView;
    /**
     * Set on the first loadBannerAd call so that later onResume passes never build or load a
     * second ad.
     */
    private boolean adLoaded;
    private LinearLayout partitionLine;
    private Button proceedWithAbhaButton;
    private TextView alreadyHaveAbhaText;
    private FirebaseAnalytics firebaseAnalytics;
    private CleverTapAPI clevertapInstance;
    private boolean whatsAppOptIn;
    private String userIdKyc;
    private String xTokenKyc;
    private TextView warningPleaseWaitText;
    private BottomSheetDialog bottomSheetDialog;
    private Handler handler;
    /**
     * Kept as a field so GenerateOtpCallback can interrupt it and end the wait once the server
     * answers.
     */
    private Thread otpCountdownThread;

    private void requestOtp(String aadhaarNumber) {
        long now = SystemClock.elapsedRealtime();
        // Throttle: with otpResendSeconds at 30, a second call within 30000 ms of the last
        // accepted one returns silently with no request and no message.
        if (now - lastOtpRequestTime < otpResendSeconds * 1000) return;
        lastOtpRequestTime = SystemClock.elapsedRealtime();

        String waitText = getString(R.string.please_wait_for);
        String secText = getString(R.string.sec_3_dots);
        aadhaarErrorText.setVisibility(View.GONE);
        firebaseAnalytics.logEvent("create_using_adhr_get_otp_clicked", new Bundle());
        clevertapInstance.pushEvent("Create Using Aadhaar Get OTP Clicked");

        // The countdown is sized from the API timeout interval, so the button stays locked roughly
        // as long as the request may take.
        otpResendSeconds = DriefCaseApplication.getApiTimeoutInterval();
        otpCountdownThread = new Thread(() -> runCountdown(waitText, secText));
        otpCountdownThread.start();

        var request = new RegisterAadhaarGenerateOtpRequest();
        request.setAadhaar(aadhaarNumber);
        DriefCaseApplication.setReportDownloadUrl(aadhaarNumber);
        LoaderManager.getInstance().showLoader();

        // Safe only because onGetOtpClicked passes exactly 12 characters; for "111122223333" this
        // gives "23333", and the logged JSON becomes {"aadhaar":"xxxxxxx23333"}, so the full
        // number never reaches the log.
        String last5 = aadhaarNumber.substring(7, 12);
        String aadhaarJson = "{\"aadhaar\":\"xxxxxxx" + last5 + "\"}";
        // Log key made of the last five digits, an underscore and the current day and month
        // digits; it is passed down to the callback as its log key.
        String dateKey = last5 + "_" + DateUtils.formatNow("ddMM");
        String requestTime = DateUtils.formatNow("HH:mm:ss");

        // The token is refreshed first. The OTP call is made only inside the callback, with the
        // token, code and message passed on.
        new AuthTokenManager(this, (token, code, message) ->
                sendOtpRequest(aadhaarJson, dateKey, request, last5, requestTime, aadhaarNumber, last5, token, code, message))
                .refreshToken();
    }

    /**
     * Runs on the UI thread and renders one countdown tick. Any value below 1 ends the wait: the
     * warning hides, the button is clickable again with its normal background, and
     * otpResendSeconds drops to 0 so the next requestOtp is not throttled.
     */
    private void updateCountdown(int secondsLeft, String waitText, String secText) {
        if (secondsLeft < 1) {
            warningPleaseWaitText.setVisibility(View.GONE);
            getOtpButton.setClickable(true);
            getOtpButton.setBackground(getResources().getDrawable(R.drawable.appointment_box));
            otpResendSeconds = 0;
            return;
        }
        getOtpButton.setClickable(false);
        getOtpButton.setBackground(getResources().getDrawable(R.drawable.appointment_box_light));
        String warning = waitText + " " + secondsLeft + " " + secText;
        warningPleaseWaitText.setText(warning);
        warningPleaseWaitText.setVisibility(View.VISIBLE);
    }

    // Counts down the OTP resend wait once per second on a background thread
    private void runCountdown(String waitText, String secText) {
        try {
            for (int secondsLeft = DriefCaseApplication.getApiTimeoutInterval(); secondsLeft >= 0; secondsLeft--) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException exception) {
                    AppUtils.logMessage("Exception", "Exception: " + exception.getMessage());
                    // An interrupt from GenerateOtpCallback forces this value to 0, so the next
                    // update unlocks the button and the loop then ends. An interrupt that arrives
                    // outside sleep leaves the thread's interrupt flag set, so the next sleep
                    // throws at once.
                    secondsLeft = 0;
                }
                // The lambda needs an effectively final copy, since the loop variable changes.
                int remaining = secondsLeft;
                runOnUiThread(() -> updateCountdown(remaining, waitText, secText));
            }
        } catch (Exception exception) {
            AppUtils.logMessage("Exception", "Exception: " + exception.getMessage());
        }
    }

    /**
     * Sends the generate-OTP call with the refreshed token and hands every logging value to
     * GenerateOtpCallback: last5 becomes its log id, aadhaarJson the logged request body, now the
     * start time, and dateKey the log key.
     */
    private void sendOtpRequest(String aadhaarJson, String dateKey, RegisterAadhaarGenerateOtpRequest request,
                                String last5, String now, String aadhaarNumber, String aadhaarLast5,
                                String token, int code, String msg) {
        AppUtils.logMessage("CreateAbhaNumberUsingAadhaar",
                "generateOtpForCreateAbhaNumber request: " + aadhaarJson);
        var api = CmApiFactory.getClient("https://cm.healthdocs.example/");
        api.getApiService("").generateAadhaarRegistrationOtp(token, dateKey, request).enqueue(new GenerateOtpCallback(this, last5, aadhaarJson, now, dateKey, aadhaarNumber, aadhaarLast5));
    }

    /**
     * Shows, once per activity, the sheet asking for the mobile number used with face auth. It is
     * reached from onResume or from the poll when isPhrEnabled holds, and it stops that poll and
     * hides the loader first. When the sheet already exists, nothing is rebuilt or shown again.
     */
    private void showMobileNumberSheet(String txnId) {
        // Falls back to the current input only if the face-auth click did not already store a
        // number.
        if (aadhaarForFaceAuth.isEmpty())
            aadhaarForFaceAuth = aadhaarInput.getText().toString().trim();
        if (handler != null) handler.removeCallbacks(pollRunnable);
        LoaderManager.getInstance().hideLoader();

        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(this);
            bottomSheetDialog.setContentView(R.layout.face_auth_aadhaar_mobile_number_layout);
            if (bottomSheetDialog.getWindow() != null)
                bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            EditText mobileField = bottomSheetDialog.findViewById(R.id.etFaceAuthMobileNumber);
            TextView mobileError = bottomSheetDialog.findViewById(R.id.errorFaceAuthMobileNumber);
            Button btnContinue = bottomSheetDialog.findViewById(R.id.btnContinue);
            bottomSheetDialog.show();

            // txnId is captured when the sheet is built, so later calls with another id reuse the
            // first one.
            btnContinue.setOnClickListener(v -> validateMobileAndContinue(mobileField, mobileError, txnId, v));
        }
    }

    /**
     * Second half of the mobile step: runs inside the token refresh callback and posts the
     * face-auth registration with the fresh token. FaceAuthRegisterCallback gets last5 as its log
     * id, now as the start time and dateKey as the log key.
     */
    private void submitFaceAuthMobile(RegisterFaceAuthRequest request, String last5, String now,
                                      String dateKey, String token, int code, String msg) {
        CmApiFactory.getClient("").getApiService("").registerFaceAuth(token, request).enqueue(new FaceAuthRegisterCallback(this, last5, request, now, dateKey));
    }

    /**
     * An empty mobile number only shows the inline error. Otherwise the loader is shown, the
     * request is built from the transaction id, the stored Aadhaar number and the trimmed mobile,
     * and it is sent after a token refresh.
     */
    private void validateMobileAndContinue(EditText mobileField, TextView errorView, String txnId, View view) {
        if (mobileField.getText().toString().trim().isEmpty()) {
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        LoaderManager.getInstance().showLoader();
        errorView.setVisibility(View.GONE);

        var request = new RegisterFaceAuthRequest();
        request.setTxnId(txnId);
        request.setAadhaar(aadhaarForFaceAuth);
        request.setMobile(mobileField.getText().toString().trim());

        // This takes the last five characters of the stored number as in requestOtp, or the whole
        // number when it is shorter.
        String last5 = aadhaarForFaceAuth.substring(Math.max(0, aadhaarForFaceAuth.length() - 5));
        String dateKey = last5 + "_" + DateUtils.formatNow("ddMM");
        String now = DateUtils.formatNow("HH:mm:ss");
        new AuthTokenManager(getApplicationContext(), (token, code, message) -> submitFaceAuthMobile(request, last5, now, dateKey, token, code, message)).refreshToken();
    }

    // Checks every 5 seconds until isPhrEnabled() holds, then asks for the mobile number
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes any other queued copy first, so at most one poll is pending even if onResume
            // posted one too.
            handler.removeCallbacks(pollRunnable);
            if (DriefCaseApplication.isPhrEnabled()) {
                showMobileNumberSheet(faceAuthTxnId);
            } else {
                handler.postDelayed(pollRunnable, 5000);
            }
        }
    };

    /**
     * Fetches a face-auth transaction id with the refreshed token; the action string is only used
     * as the log prefix in FaceAuthTxnCallback.
     */
    private void fetchFaceAuthTxn(String now, String action, String token, int code, String msg) {
        var api = CmApiFactory.getClient("");
        api.getApiService("").generateFaceAuthTxn(token).enqueue(new FaceAuthTxnCallback(this, now, action));
    }

    /**
     * With the ABHA app present, stores the Aadhaar number, marks face auth pending and fetches a
     * transaction id after a token refresh; marking it pending before leaving the screen is what
     * lets onResume continue the flow when the user comes back. Without the app, a dialog offers
     * to install it or to stay on the OTP route.
     */
    private void onFaceAuthClicked(View view) {
        if (isPackageInstalled(this, AppConstants.abhaAppId)) {
            aadhaarForFaceAuth = aadhaarInput.getText().toString().trim();
            LoaderManager.getInstance().showLoader();
            faceAuthPending = true;
            String now = DateUtils.formatNow("HH:mm:ss");
            new AuthTokenManager(this, (token, code, message) -> fetchFaceAuthTxn(now, "GetFaceAuthTxn", token, code, message)).refreshToken();
        } else {
            var dialog = new PermissionDialog(this, new AbhaAppInstallDialogListener(this),
                    "Confirmation",
                    "ABHA App not installed, Do you want to install ABHA app OR continue with OTP",
                    "Install ABHA app",
                    "Continue with OTP");
            dialog.show();
            dialog.setCancelable(true);
        }
    }

    /**
     * Asks the package manager for the package; a NameNotFoundException is the only signal of
     * absence, so any other outcome counts as installed.
     */
    public static boolean isPackageInstalled(Context ctx, String pkg) {
        PackageManager pm = ctx.getPackageManager();
        try {
            pm.getPackageInfo(pkg, 1);
            return true;
        } catch (PackageManager.NameNotFoundException exception) {
            return false;
        }
    }

    /**
     * Leaves this flow for login with an existing ABHA number, forwarding the deep link and
     * WhatsApp opt-in extras.
     */
    private void onProceedWithAbhaClicked(View view) {
        firebaseAnalytics.logEvent("proceed_with_abha_num_btn_clicked", new Bundle());
        clevertapInstance.pushEvent("Proceed with ABHA Number Button Clicked");
        var intent = new Intent(this, LoginWithAbha.class);
        intent.putExtra("deeplinkUrl", deeplinkUrl);
        intent.putExtra("isWhatsAppOptIn", whatsAppOptIn);
        startActivity(intent);
    }

    /**
     * Checks run in order: empty input, then exactly 12 characters with no "+", then the terms
     * checkbox. For example, 11 digits fall through to the "valid 12 digit" message, and 12 digits
     * with the box unchecked ask for consent; only a fully valid input reaches requestOtp, which
     * relies on the length.
     */
    private void onGetOtpClicked(View view) {
        if (aadhaarInput.getText().toString().trim().isEmpty()) {
            aadhaarErrorText.setText(getString(R.string.Please_enter_aadhar_number));
            aadhaarErrorText.setVisibility(View.VISIBLE);
        } else if (aadhaarInput.getText().toString().trim().length() == 12
                && !aadhaarInput.getText().toString().trim().contains("+")) {
            if (!termsCheckBox.isChecked()) {
                aadhaarErrorText.setText(getString(R.string.Please_agree_by_clicking_checkbox_to_continue));
                aadhaarErrorText.setVisibility(View.VISIBLE);
            } else {
                requestOtp(aadhaarInput.getText().toString().trim());
            }
        } else {
            aadhaarErrorText.setText(getString(R.string.Please_enter_valid_12_digit_aadhaar_number));
            aadhaarErrorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the medium-rectangle ad view at most once and loads it into adViewParent. The
     * container becomes visible only in onAdLoaded, so a failed load leaves no empty box.
     */
    private void loadBannerAd(String adUnitId) {
        if (!adLoaded) {
            adLoaded = true;
            if (adView == null) {
                adView = new AdView(this);
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdUnitId(adUnitId);
            }
            // A view can have only one parent, and adding one that still has a parent throws, so
            // it is detached first.
            if (adView.getParent() != null)
                ((ViewGroup) adView.getParent()).removeView(adView);

            adViewParent.removeAllViews();
            adViewParent.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AppUtils.logMessage("DashboardFragment", "onAdFailedToLoad: " + loadAdError.getMessage());
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AppUtils.logMessage("DashboardFragment", "onAdLoaded");
                    adViewParent.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Called on every onResume. In the family-member, KYC or hidden-proceed flows it hides the
     * existing-ABHA option and loads the first enabled ad config of the matching banner type;
     * otherwise it shows the option and hides the ad container.
     */
    private void updateAdVisibility() {
        if (addFamilyMemberFlow || kycVerificationFlow || hideProceedWithAbha) {
            partitionLine.setVisibility(View.GONE);
            proceedWithAbhaButton.setVisibility(View.GONE);
            alreadyHaveAbhaText.setVisibility(View.GONE);
            try {
                if (DriefCaseApplication.getInAppAdConfigs() != null) {
                    JSONArray adUnits = DriefCaseApplication.getInAppAdConfigs();
                    for (int i = 0; i < adUnits.length(); i++) {
                        JSONObject unit = adUnits.getJSONObject(i);
                        String type = unit.getString("ad_banner_unit_type");
                        // Only the first entry with this type and is_enabled true is used; the
                        // loop stops there.
                        if (type.equalsIgnoreCase("adbanner.add.member.using.aadhaar.banner.size250")
                                && unit.getBoolean("is_enabled")) {
                            String adUnitId = unit.getString("ad_unit_id");
                            loadBannerAd(adUnitId);
                            break;
                        }
                    }
                }
            } catch (Exception error) {
                AppUtils.logMessage("Exception", "Error: " + error.getMessage());
            }
        } else {
            partitionLine.setVisibility(View.VISIBLE);
            proceedWithAbhaButton.setVisibility(View.VISIBLE);
            alreadyHaveAbhaText.setVisibility(View.VISIBLE);
            adViewParent.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the consent text in a dialog stretched to fill the screen: the window's current
     * attributes are copied and only width and height are set to MATCH_PARENT. Both the cancel and
     * back buttons just dismiss it.
     */
    public void showTermsAndConditions() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.terms_and_condition_diallog);
        dialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);
        AppConstants.applyFontRecursively((ViewGroup) dialog.findViewById(R.id.parent));
        ImageButton backButton = dialog.findViewById(R.id.backBtn);
        ((TextView) dialog.findViewById(R.id.tvMsg))
                .setText(Html.fromHtml("<div style='text-align:justify'>I am voluntarily sharing my Aadhaar Number / Virtual ID issued by the Unique Identification Authority of India (\u201cUIDAI\u201d), and my demographic information for the purpose of creating an Ayushman Bharat Health Account number (\u201cABHA number\u201d) and Ayushman Bharat Health Account address (\u201cABHA Address\u201d). I authorize NHA to use my Aadhaar number / Virtual ID for performing Aadhaar based authentication with UIDAI as per the provisions of the Aadhaar (Targeted Delivery of Financial and other Subsidies, Benefits and Services) Act, 2016 for the aforesaid purpose. I understand that UIDAI will share my e-KYC details, or response of \u201cYes\u201d with NHA upon successful authentication.<br/><br/>\nI consent to usage of my ABHA address and ABHA number for linking of my legacy (past) health records and those which will be generated during this encounter.<br/><br/>\nI authorize the sharing of all my health records with healthcare provider(s) for the purpose of providing healthcare services to me during this encounter.<br/><br/>\nI consent to the anonymization and subsequent use of my health records for public health purposes.</div>"));
        ((Button) dialog.findViewById(R.id.btnCancel)).setOnClickListener(v -> dialog.dismiss());
        backButton.setOnClickListener(v -> dialog.dismiss());
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The session flag defaults to true when absent, so stored session data is cleared
            // only when the flag is explicitly false.
            if (!DriefCaseApplication.getSecurePrefs().getBoolean(AppConstants.loginSessionKey, true))
                clearSessionData();
        } catch (Exception exception) {
            AppUtils.logMessage("Exception", "Exception: " + exception.getMessage());
        }

        updateAdVisibility();

        // Continues face auth after returning from the ABHA app: the mobile sheet opens at once if
        // isPhrEnabled holds, otherwise the loader stays up and pollRunnable checks again every
        // five seconds.
        if (faceAuthPending) {
            if (DriefCaseApplication.isPhrEnabled()) {
                showMobileNumberSheet(faceAuthTxnId);
            } else {
                LoaderManager.getInstance().showLoader();
                // The handler is made lazily here and reused, so pollRunnable and onPause see the
                // same instance.
                if (handler == null) handler = new Handler();
                handler.postDelayed(pollRunnable, 5000);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume posts the poll again while face auth is still pending.
        if (handler != null) handler.removeCallbacks(pollRunnable);
    }

    /**
     * Resets the user identity and session values held in DriefCaseApplication, including the
     * stored mail id pair; run from onResume when the login session flag is false.
     */
    private void clearSessionData() {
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
        DriefCaseApplication.setCtSignUpType("");
        DriefCaseApplication.setCurrentLocation("");
        DriefCaseApplication.setWalletReady(true);
        DriefCaseApplication.setItemList(null);
        DriefCaseApplication.setMigrated(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.activity_create_abha_using_aadhaar);
        AppConstants.applyFontRecursively(findViewById(R.id.parent));
        DriefCaseApplication.setHostContext(this);
        // Kept for the listener below so the face-auth handler is called on this activity.
        var self = this;
        ((ImageView) findViewById(R.id.backBtnCreateAbhaAadhaar)).setOnClickListener(v -> onBackPressed());

        aadhaarInput = findViewById(R.id.etAadhaarNumber);
        adViewParent = findViewById(R.id.adViewParent);
        getOtpButton = findViewById(R.id.btnGetOtp);
        termsCheckBox = findViewById(R.id.chkTermsCondition);
        termsText = findViewById(R.id.tvTC);
        proceedWithAbhaButton = findViewById(R.id.proceed_with_abha_number);
        partitionLine = findViewById(R.id.partitionLine);
        alreadyHaveAbhaText = findViewById(R.id.tvAlreadyHaveAbhaNumber);
        warningPleaseWaitText = findViewById(R.id.warningPleaseWait);
        aadhaarErrorText = findViewById(R.id.errorAadhaarNumber);
        termsText.setOnClickListener(v -> showTermsAndConditions());
        var faceAuthButton = findViewById(R.id.btnFaceAuth);
        faceAuthButton.setOnClickListener(v -> self.onFaceAuthClicked(v));

        // Keeps the field at 12 characters and drives the inline error while typing.
        aadhaarInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Becomes true once 12 characters without "+" are typed with the terms box
                // checked; nothing shown here sets it back to false.
                if (s.toString().trim().length() == 12 && !aadhaarValid
                        && !aadhaarInput.getText().toString().trim().contains("+")
                        && termsCheckBox.isChecked()) {
                    aadhaarValid = true;
                }
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Over-long input, such as a paste, is cut to its first 12 characters with the
                // cursor moved to the end; setText re-enters this watcher, which then sees 12
                // characters and stops.
                if (aadhaarInput.getText().toString().trim().length() > 12) {
                    aadhaarInput.setText(aadhaarInput.getText().toString().trim().substring(0, 12));
                    aadhaarInput.setSelection(aadhaarInput.getText().toString().length());
                    aadhaarErrorText.setVisibility(View.VISIBLE);
                }
                if (aadhaarInput.getText().toString().trim().contains("+"))
                    aadhaarErrorText.setVisibility(View.VISIBLE);
                // At 11 characters without "+" the error is hidden, so deleting one character from
                // an over-long or rejected input clears it.
                if (aadhaarInput.getText().toString().trim().length() == 11
                        && !aadhaarInput.getText().toString().trim().contains("+"))
                    aadhaarErrorText.setVisibility(View.GONE);
            }
        });

        // Each extra is read only when present, so missing ones keep the field defaults.
        if (getIntent().hasExtra("userIdKyc"))
            userIdKyc = getIntent().getStringExtra("userIdKyc");
        if (getIntent().hasExtra("isWhatsAppOptIn"))
            whatsAppOptIn = getIntent().getBooleanExtra("isWhatsAppOptIn", false);
        if (getIntent().hasExtra("deeplinkUrl"))
            deeplinkUrl = getIntent().getStringExtra("deeplinkUrl");
        if (getIntent().hasExtra("isAddFamilyMemberDashboard"))
            addFamilyMemberFlow = getIntent().getBooleanExtra("isAddFamilyMemberDashboard", false);
        if (getIntent().hasExtra("isKycVerification"))
            kycVerificationFlow = getIntent().getBooleanExtra("isKycVerification", false);
        if (getIntent().hasExtra("abhaAddress"))
            abhaAddress = getIntent().getStringExtra("abhaAddress");
        if (getIntent().hasExtra("x_token_kyc"))
            xTokenKyc = getIntent().getStringExtra("x_token_kyc");
        // Only the extra's presence counts; its value is ignored.
        if (getIntent().hasExtra("hideProceedWithAbhaNumber"))
            hideProceedWithAbha = true;

        // Same condition as updateAdVisibility, which repeats this hiding in onResume and also
        // handles the ad.
        if (addFamilyMemberFlow || kycVerificationFlow || hideProceedWithAbha) {
            partitionLine.setVisibility(View.GONE);
            alreadyHaveAbhaText.setVisibility(View.GONE);
            proceedWithAbhaButton.setVisibility(View.GONE);
        }

        proceedWithAbhaButton.setOnClickListener(v -> onProceedWithAbhaClicked(v));
        // Both analytics instances are assigned before onCreate returns, so they are ready before
        // any click can reach requestOtp or onProceedWithAbhaClicked.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        clevertapInstance = CleverTapAPI.getDefaultInstance(this);
        getOtpButton.setOnClickListener(v -> onGetOtpClicked(v));
    }

    /**
     * Answers the Aadhaar generate-OTP call. A transaction id opens VerifyOtp for the Aadhaar OTP
     * with this screen's flow extras; a positive error code shows the server message.
     */
    static class GenerateOtpCallback implements Callback<String> {
        /**
         * Activity whose fields supply the flow extras and whose countdown thread and error text
         * are reached directly.
         */
        final CreateAbhaNumberUsingAadhaar activity;
        final String logId;
        final String request;
        final String startTime;
        final String logKey;
        final String aadhaarNumber;
        final String lastFiveDigits;

        GenerateOtpCallback(CreateAbhaNumberUsingAadhaar activity, String logId, String request, String startTime,
                            String logKey, String aadhaarNumber, String lastFiveDigits) {
            this.activity = activity;
            this.logId = logId;
            this.request = request;
            this.startTime = startTime;
            this.logKey = logKey;
            this.aadhaarNumber = aadhaarNumber;
            this.lastFiveDigits = lastFiveDigits;
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // Only timeouts are logged; every failure hides the loader and shows the generic error
            // toast.
            if (t instanceof SocketTimeoutException) {
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", logId, "cm/v3/register/aadhaar/generateOTP", "", "", "", "", ""), logKey);
            }
            LoaderManager.getInstance().hideLoader();
            ToastHelper.getInstance().show(activity, activity.getString(R.string.unable_to_get_the_data_from_server));
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", logId, "cm/v3/register/aadhaar/generateOTP", request, startTime,
                    String.valueOf(response.code()), response.body(), DateUtils.formatNow("HH:mm:ss")), logKey);
            LoaderManager.getInstance().hideLoader();
            // Interrupting ends the countdown early, so the Get OTP button unlocks as soon as the
            // server answers.
            if (activity.otpCountdownThread != null) {
                activity.otpCountdownThread.interrupt();
            }
            if (!response.isSuccessful()) {
                ToastHelper.getInstance().show(activity, activity.getString(R.string.unable_to_get_the_data_from_server));
                return;
            }
            ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
            // A positive error code is shown inline under the Aadhaar field instead of in a toast,
            // and nothing is opened.
            if (errorModel.getErrorCode() > 0) {
                activity.aadhaarErrorText.setText(errorModel.getErrorMessage());
                activity.aadhaarErrorText.setVisibility(View.VISIBLE);
                return;
            }
            try {
                // responseData holds a JSON string; a missing txnId becomes "", and the "message"
                // value is passed on as the linked mobile number.
                JSONObject data = new JSONObject(errorModel.getResponseData());
                String transactionId = data.has("txnId") ? data.getString("txnId") : "";
                String mobile = data.has("message") ? data.getString("message") : "";
                Intent intent = new Intent(activity, VerifyOtp.class);
                intent.putExtra("isCreateAbhaUsingAadhaar", true);
                intent.putExtra("createAbhaTransactionId", transactionId);
                intent.putExtra("aadharNumber", aadhaarNumber);
                intent.putExtra("aadhaarLinkedMobileNumber", mobile);
                intent.putExtra("mobileNumber", mobile);
                intent.putExtra("lastFiveDigitsOfAadhaar", lastFiveDigits);
                intent.putExtra("isAddFamilyMemberDashboard", activity.addFamilyMemberFlow);
                intent.putExtra("isKycVerification", activity.kycVerificationFlow);
                intent.putExtra("abhaAddress", activity.abhaAddress);
                intent.putExtra("x_token_kyc", activity.xTokenKyc);
                intent.putExtra("userIdKyc", activity.userIdKyc);
                intent.putExtra("deeplinkUrl", activity.deeplinkUrl);
                intent.putExtra("isWhatsAppOptIn", activity.whatsAppOptIn);
                activity.startActivity(intent);
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Answers the face-auth transaction call: keeps the transaction id and opens the ABHA app,
     * where the face is checked; onResume takes over when the user comes back.
     */
    static class FaceAuthTxnCallback implements Callback<String> {
        final CreateAbhaNumberUsingAadhaar activity;
        final String startTime;
        final String action;

        FaceAuthTxnCallback(CreateAbhaNumberUsingAadhaar activity, String startTime, String action) {
            this.activity = activity;
            this.startTime = startTime;
            this.action = action;
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            LoaderManager.getInstance().hideLoader();
            // Clearing the flag stops onResume from polling for a transaction that never started.
            activity.faceAuthPending = false;
            ToastHelper.getInstance().show(activity, activity.getString(R.string.unable_to_get_the_data_from_server));
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            AppUtils.logMessage("CreateAbhaNumberUsingAadhaar", action + " Resp: " + response.body());
            LoaderManager.getInstance().hideLoader();
            ErrorModel errorModel = response.isSuccessful() ? new Gson().fromJson(response.body(), ErrorModel.class) : null;
            // A non-successful HTTP status gives a null model and the generic toast; a positive
            // error code shows the server message. Both cancel the pending face auth.
            if (errorModel == null || errorModel.getErrorCode() > 0) {
                activity.faceAuthPending = false;
                ToastHelper.getInstance().show(activity, errorModel == null
                        ? activity.getString(R.string.unable_to_get_the_data_from_server) : errorModel.getErrorMessage());
                return;
            }
            try {
                JSONObject data = new JSONObject(errorModel.getResponseData());
                activity.faceAuthTxnId = data.has("txnId") ? data.getString("txnId") : "";
                // The ABHA app is started with the transaction id; when no launch intent exists,
                // nothing opens and the flag stays set.
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(AppConstants.abhaAppId);
                if (intent != null) {
                    intent.putExtra("txnId", activity.faceAuthTxnId);
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Answers the face-auth registration with the mobile number: the OTP sent to that number is
     * verified on VerifyOtp, as in the Aadhaar OTP route.
     */
    static class FaceAuthRegisterCallback implements Callback<String> {
        final CreateAbhaNumberUsingAadhaar activity;
        final String lastFiveDigits;
        final RegisterFaceAuthRequest request;
        final String startTime;
        final String logKey;

        FaceAuthRegisterCallback(CreateAbhaNumberUsingAadhaar activity, String lastFiveDigits, RegisterFaceAuthRequest request,
                                 String startTime, String logKey) {
            this.activity = activity;
            this.lastFiveDigits = lastFiveDigits;
            this.request = request;
            this.startTime = startTime;
            this.logKey = logKey;
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            LoaderManager.getInstance().hideLoader();
            ToastHelper.getInstance().show(activity, activity.getString(R.string.unable_to_get_the_data_from_server));
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", lastFiveDigits, "cm/v3/register/aadhaar/faceauth", "", startTime,
                    String.valueOf(response.code()), response.body(), DateUtils.formatNow("HH:mm:ss")), logKey);
            LoaderManager.getInstance().hideLoader();
            // On any error the flag stays set and the sheet stays open, so the user can correct
            // the number and press continue again.
            ErrorModel errorModel = response.isSuccessful() ? new Gson().fromJson(response.body(), ErrorModel.class) : null;
            if (errorModel == null || errorModel.getErrorCode() > 0) {
                ToastHelper.getInstance().show(activity, errorModel == null
                        ? activity.getString(R.string.unable_to_get_the_data_from_server) : errorModel.getErrorMessage());
                return;
            }
            // Success ends the face-auth flow, so the next onResume neither polls nor reopens the
            // sheet.
            activity.faceAuthPending = false;
            if (activity.bottomSheetDialog != null) {
                activity.bottomSheetDialog.dismiss();
            }
            try {
                JSONObject data = new JSONObject(errorModel.getResponseData());
                Intent intent = new Intent(activity, VerifyOtp.class);
                intent.putExtra("isCreateAbhaUsingAadhaar", true);
                // Prefers a transaction id from this response and falls back to the one from the
                // face-auth transaction call.
                intent.putExtra("createAbhaTransactionId", data.has("txnId") ? data.getString("txnId") : activity.faceAuthTxnId);
                intent.putExtra("aadharNumber", activity.aadhaarForFaceAuth);
                intent.putExtra("mobileNumber", data.has("message") ? data.getString("message") : "");
                intent.putExtra("lastFiveDigitsOfAadhaar", lastFiveDigits);
                intent.putExtra("isAddFamilyMemberDashboard", activity.addFamilyMemberFlow);
                intent.putExtra("isKycVerification", activity.kycVerificationFlow);
                intent.putExtra("deeplinkUrl", activity.deeplinkUrl);
                intent.putExtra("isWhatsAppOptIn", activity.whatsAppOptIn);
                activity.startActivity(intent);
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * "ABHA app not installed": install opens the app's store page, the other choice stays on
     * the Aadhaar OTP route.
     */
    static class AbhaAppInstallDialogListener implements DialogCallback {
        final CreateAbhaNumberUsingAadhaar activity;

        AbhaAppInstallDialogListener(CreateAbhaNumberUsingAadhaar activity) {
            this.activity = activity;
        }

        @Override
        public void onConfirm() {
            // A market URI opens the ABHA app's listing in the store app.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + AppConstants.abhaAppId)));
        }

        @Override
        public void onCancel() {
            // Choosing OTP just moves focus to the Get OTP button; the entered number stays as it
            // is.
            activity.getOtpButton.requestFocus();
        }
    }
}

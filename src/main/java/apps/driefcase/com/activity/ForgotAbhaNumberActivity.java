/*
 * Collects a ten-digit mobile number and asks the server to send an OTP to it, then leaves the
 * next step to OtpResponseCallback. A request starts in one of two ways: the text watcher fires
 * once the trimmed input reaches exactly ten characters, or the proceed button passes validation.
 * Both paths go through generateOtp, which refreshes the auth token before sendOtpRequest builds
 * and enqueues the call. The KYC values read from the launching intent are held in fields and read
 * back through the package-private getters when the callback opens the verification screen.
 */
package apps.driefcase.com.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.ForgotAbhaNumberRequest;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import retrofit2.Call;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.CmApiFactory;
import unnamed.DateUtils;
import unnamed.LoaderManager;
import unnamed.ToastHelper;

public class ForgotAbhaNumberActivity extends AppBaseAppCompatActivity {

    /**
     * Holds the elapsed-realtime timestamp of the last accepted proceed tap; it starts at 0, so
     * the first tap is measured against device boot time.
     */
    private long lastClickTime = 0;
    /**
     * requestPending guards only the text-watcher path, and the proceed button never reads it;
     * kycVerification stays false unless the intent carries the flag.
     */
    private boolean requestPending = false, kycVerification = false;
    /**
     * Each value stays an empty string unless the matching intent extra is present.
     */
    private String kycToken = "", abhaAddress = "", userIdKyc = "";

    private FirebaseAnalytics analytics;
    private CleverTapAPI clevertapInstance;

    /**
     * Package-private getters let OtpResponseCallback copy these values into the intent for the
     * verification screen.
     */
    boolean isKycVerification()
    {
        return kycVerification;
    }

    String getKycToken()
    {
        return kycToken;
    }

    String getAbhaAddress()
    {
        return abhaAddress;
    }

    String getUserIdKyc()
    {
        return userIdKyc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.activity_forgot_abha_number);
        DriefCaseApplication.setHostContext(this);
        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));

        EditText etMobileNumber = findViewById(R.id.etMobileNumber);
        Button btnProceed = findViewById(R.id.btnProceed);

        analytics = FirebaseAnalytics.getInstance(this);
        clevertapInstance = CleverTapAPI.getDefaultInstance(this);

        ImageView backBtn = findViewById(R.id.backBtnForgotAbha);

        // Each extra is read only when its key exists, so a missing key keeps the default set on
        // the field.
        if (getIntent().hasExtra("isKycVerification"))
            kycVerification = getIntent().getBooleanExtra("isKycVerification", false);
        if (getIntent().hasExtra("x_token_kyc"))
            kycToken = getIntent().getStringExtra("x_token_kyc");
        if (getIntent().hasExtra("abhaAddress"))
            abhaAddress = getIntent().getStringExtra("abhaAddress");
        if (getIntent().hasExtra("userIdKyc"))
            userIdKyc = getIntent().getStringExtra("userIdKyc");

        backBtn.setOnClickListener(view -> onBackPressed());

        btnProceed.setOnClickListener(view -> onProceedClicked(etMobileNumber, view));

        etMobileNumber.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                try
                {
                    // Trimmed input longer than ten characters keeps only its last ten, so pasting
                    // "+919876543210" (13 characters) gives substring(3) = "9876543210". The
                    // cursor then moves to the end, and the setText call re-enters the watcher
                    // with exactly ten characters.
                    if (etMobileNumber.getText().toString().trim().length() > 10)
                    {
                        etMobileNumber.setText(etMobileNumber.getText().toString().trim().substring(etMobileNumber.getText().toString().trim().length() - 10));
                        etMobileNumber.setSelection(etMobileNumber.getText().toString().trim().length());
                    }
                }
                catch (Exception e) { e.printStackTrace(); }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs after every edit, so typing or trimming to exactly ten characters starts a
                // request without a button tap, but only while no earlier auto request has set the
                // flag.
                if (s.toString().trim().length() == 10)
                {
                    // Check if a request is already in progress
                    if (!requestPending)
                    {
                        // Set the flag to indicate a pending request
                        requestPending = true;

                        generateOtp(s.toString().trim());
                    }
                }
            }
        });
    }

    /**
     * Both analytics events are logged before the debounce check, so taps rejected as too quick
     * are still counted.
     */
    private void onProceedClicked(EditText etMobileNumber, View view)
    {
        analytics.logEvent("forgot_abha_num_proceed_btn_clicked", new Bundle());
        clevertapInstance.pushEvent("Forgot ABHA Number Proceed Button Clicked");

        // Prevent multiple clicks within 1.5 seconds
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500)
            return;

        lastClickTime = SystemClock.elapsedRealtime(); // Update the last click time

        // An empty field and a wrong length get separate messages, and only a trimmed length of
        // exactly ten reaches generateOtp.
        if (etMobileNumber.getText().toString().trim().isEmpty())
            ToastHelper.getInstance().showMessage(this, getResources().getString(R.string.Please_enter_mobile_number));
        else if(etMobileNumber.getText().toString().trim().length() != 10)
            ToastHelper.getInstance().showMessage(this, getString(R.string.Please_enter_valid_10_digit_mobile_number));
        else
            generateOtp(etMobileNumber.getText().toString().trim());
    }

    /**
     * Resets the app-wide user identity and profile state held by DriefCaseApplication and empties
     * the stored mail id preference.
     */
    private void clearSession()
    {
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
        DriefCaseApplication.setItemList(null);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try {
            // The default is true, so the session is cleared only when the stored flag is
            // explicitly false and not when the key is absent.
            if (!DriefCaseApplication.getSecurePrefs().getBoolean(AppConstants.loginSessionKey, true)) {
                clearSession();
            }

            DriefCaseApplication.setCtSignUpType("");
            DriefCaseApplication.setCurrentLocation("");
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * The token refresh runs first, and its callback hands the token plus any error code and
     * message to sendOtpRequest, which builds the call from the token alone.
     */
    private void generateOtp(String mobileNumber)
    {
        new AuthTokenManager(this, (authToken, errorCode, errorMessage) -> {
            sendOtpRequest(mobileNumber, authToken, errorCode, errorMessage);
        }).refreshToken();
    }

    private void sendOtpRequest(String mobileNumber, String authToken, int errorCode, String errorMessage)
    {
        ForgotAbhaNumberRequest forgotAbhaNumberRequest = new ForgotAbhaNumberRequest();
        forgotAbhaNumberRequest.setMobilenumber(mobileNumber);

        // The loader shown here is hidden by OtpResponseCallback in both its success and failure
        // handlers.
        LoaderManager.getInstance().showLoader();

        // The key is the mobile number, an underscore, and the current day and month as four
        // digits, so it changes from one day to the next.
        String encryptionKey = mobileNumber + "_" + DateUtils.formatNow("ddMM");

        Call<String> call = CmApiFactory.getClient("https://cm.service.example/").createApi("").generateMobileLoginOtp(authToken, encryptionKey, forgotAbhaNumberRequest);

        // Runs asynchronously; the callback keeps this activity and the number so it can start the
        // verification screen.
        call.enqueue(new OtpResponseCallback(this, mobileNumber));
    }
}

/*
 * Collects a ten-digit mobile number, validates it, requests a registration OTP for an ABHA
 * address and then opens VerifyOtp. Personal details arrive as intent extras in onStart and sit in
 * fields until they are passed on to VerifyOtp. A submit click validates the input and refreshes
 * an auth token. The token callback runs proceedWithOtp, which calls generateOtp. Its response
 * leads to a toast, a direct VerifyOtp launch, or (on error code 101) a second token refresh and a
 * login OTP request that also ends in VerifyOtp. Tapping the terms text opens a full-screen
 * dialog.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.LoginWithMobileRequestModel;
import apps.driefcase.com.model.RegisterMobileEmailGenerateOTPRequest;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.LoaderManager;
import unnamed.AppUtils;
import unnamed.ToastHelper;
import unnamed.AuthTokenManager;
import com.google.gson.Gson;
import unnamed.DateUtils;
import unnamed.AppConstants;
import unnamed.AuthCallback;
import unnamed.CmApiFactory;

public class CreateAbhaAddressEnterMobNumActivity extends AppBaseAppCompatActivity {
    /**
     * Holds this activity; it is cast back to Activity for toasts and used as the Intent and
     * Dialog context inside callbacks.
     */
    private Context context;
    private CheckBox termsCheckBox;
    private Button submitButton;
    private TextView termsTextView;
    private EditText mobileNumberEditText;
    /**
     * These details are read from the incoming intent with null turned into an empty string, and
     * are only passed on as VerifyOtp extras.
     */
    private String firstName;
    private String middleName;
    private String lastName;
    private String birthDate;
    private String gender;
    private String memberId;
    /**
     * Starts as the intent's number for prefilling and is overwritten with the trimmed field text
     * on a valid submit; generateOtp reads it from here.
     */
    private String mobileNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so whatever it changes is already in effect when the layout
        // is inflated.
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.activity_create_abha_address_enter_mobile);
        context = this;

        DriefCaseApplication.setHostContext(this);

        termsCheckBox=(CheckBox) findViewById(R.id.chkTermsCondition);
        submitButton=(Button)findViewById(R.id.btnSubmit);
        termsTextView=(TextView) findViewById(R.id.tvTC);
        mobileNumberEditText=(EditText)findViewById(R.id.etMobileNumber);
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // The back key opens the navigation screen with DontShowReview set to true and finishes
        // this one; all other keys go straight to the default handling below.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                startActivity(new Intent(CreateAbhaAddressEnterMobNumActivity.this, AppNavigationActivity.class).putExtra("DontShowReview", true));
                finish();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Extras are read in onStart, not onCreate, so they are read again each time the activity
        // becomes visible; a missing extra becomes "" so the isEmpty and equals checks below
        // cannot hit null.
        this.firstName = getIntent().getStringExtra("firstName") != null ? getIntent().getStringExtra("firstName") : "";
        this.middleName = getIntent().getStringExtra("middleName") != null ? getIntent().getStringExtra("middleName") : "";
        this.lastName = getIntent().getStringExtra("lastName") != null ? getIntent().getStringExtra("lastName") : "";
        this.birthDate = getIntent().getStringExtra("birthDate") != null ? getIntent().getStringExtra("birthDate") : "";
        this.gender = getIntent().getStringExtra("gender") != null ? getIntent().getStringExtra("gender") : "";
        this.memberId = getIntent().getStringExtra("memberId") != null ? getIntent().getStringExtra("memberId") : "";
        this.mobileNumber = getIntent().getStringExtra("mobileNumber") != null ? getIntent().getStringExtra("mobileNumber") : "";

        // Prefills only when a number was passed; an empty extra leaves the field as the layout
        // defines it.
        if(!this.mobileNumber.isEmpty()){
            mobileNumberEditText.setText(this.mobileNumber);
        }

        mobileNumberEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Calling setText here fires this listener again, but the second pass sees exactly 10
            // characters and stops, so the truncation never loops.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Keep only the last 10 digits
                    if (mobileNumberEditText.getText().toString().trim().length() > 10) {
                        // Keeps the trailing 10 characters, e.g. "+919876543210" (13 chars)
                        // becomes "9876543210", which drops a leading country code or extra
                        // digits.
                        mobileNumberEditText.setText(mobileNumberEditText.getText().toString().trim().substring(mobileNumberEditText.getText().toString().trim().length() - 10));
                        // Moves the cursor to the end, because setText would otherwise leave it at
                        // the start of the shortened text.
                        mobileNumberEditText.setSelection(mobileNumberEditText.getText().toString().trim().length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // When the member is the signed-in user, the field is locked so only the prefilled number
        // can be submitted.
        if(this.memberId.equals(DriefCaseApplication.getAppUserId())){
            mobileNumberEditText.setEnabled(false);
        }

        submitButton.setOnClickListener(v ->
        {
            // Checks run in order and each failure shows one toast and returns: empty, then length
            // other than exactly 10 (e.g. 9 digits), then terms not accepted.
            if(mobileNumberEditText.getText().toString().trim().isEmpty())
            {
                ToastHelper.getInstance().showToast((Activity) context, getResources().getString(R.string.Please_enter_mobile_number));
                return;
            }else if(mobileNumberEditText.getText().toString().trim().length() < 10 || mobileNumberEditText.getText().toString().trim().length() > 10){
                ToastHelper.getInstance().showToast((Activity) context, getString(R.string.Please_enter_valid_mobile_number));

                return;
            }else if(!termsCheckBox.isChecked())
            {
                ToastHelper.getInstance().showToast((Activity) context, getString(R.string.Please_agree_with_terms_and_conditions));

                return;
            }

            // Stored before the token refresh because generateOtp builds its request from this
            // field, not from the view.
            this.mobileNumber = mobileNumberEditText.getText().toString().trim();

            // The OTP request starts only once a token arrives; the callback's status and message
            // are passed along but proceedWithOtp ignores them.
            new AuthTokenManager(context, (token, status, message) ->
                    proceedWithOtp(token, status, message)).refreshToken();
        });

        termsTextView.setOnClickListener(v -> showTermsDialog());
    }

    /**
     * Adapter from the token callback shape to generateOtp, using only the token.
     */
    private void proceedWithOtp(String token, int status, String message) {
        generateOtp(token);
    }

    /**
     * Sends the registration OTP request with the given token and routes the result by the parsed
     * ErrorModel error code; the loader is shown here and hidden in whichever callback runs.
     */
    public void generateOtp(String token) {
        try {
            RegisterMobileEmailGenerateOTPRequest generateOTPRequest = new RegisterMobileEmailGenerateOTPRequest();
            generateOTPRequest.setMobile(mobileNumber);

            LoaderManager.getInstance().showLoader();
            AppUtils.logMessage("VerifyOtpImpl", "generateOtpToCreateAbha Req: " + new Gson().toJson(generateOTPRequest));
            // Request details are copied into locals so both async callbacks log the values that
            // were current when the call was made, even if the field changes later.
            String requestMobile = mobileNumber;
            String methodUrl = "cm/v3/register/mobile/generateOTP";
            // Per-day key: the number, an underscore and the two-digit day then month, e.g.
            // "9876543210_" plus four digits; it goes to the API call and to logIfEnabled.
            String key = mobileNumber + "_" + DateUtils.formatNow("ddMM");
            String reqTime = DateUtils.formatNow("HH:mm:ss");
            CmApiFactory.create("https://cm.app.example/")
                    .withHeader("")
                    .generateMobileRegistrationOtp(token, key, generateOTPRequest)
                    .enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            // Each reply, successful or not, is logged as a "Success" line with
                            // the request time, HTTP code, body and finish time.
                            String finishTs = DateUtils.formatNow("HH:mm:ss");
                            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", requestMobile, methodUrl,
                                    new Gson().toJson(generateOTPRequest), reqTime, String.valueOf(response.code()), (String) response.body(), finishTs), key);
                            LoaderManager.getInstance().hideLoader();
                            AppUtils.logMessage("VerifyOtpImpl", "generateOtpToCreateAbha Resp Code: " + response.code());
                            AppUtils.logMessage("VerifyOtpImpl", "generateOtpToCreateAbha Resp: " + response.body());
                            // Non-2xx replies stop here after logging and hiding the loader, with
                            // no message shown to the user.
                            if (response.isSuccessful()) {
                                // The body is treated as a JSON string and mapped onto ErrorModel;
                                // the error code then picks one of three branches.
                                ErrorModel errorModel = new Gson()
                                        .fromJson((String) response.body(), ErrorModel.class);
                                // Code 101 does not end the flow: a fresh token is fetched and an
                                // OTP is requested from the login endpoint instead, then VerifyOtp
                                // is opened with extra warning flags.
                                if (errorModel.getErrorCode() == 101) {
                                    new AuthTokenManager(context, new AuthCallback() {
                                        @Override
                                        public void onTokenReceived(String refreshedToken, int status, String statusMessage) {
                                            LoginWithMobileRequestModel loginWithMobileRequestModel = new LoginWithMobileRequestModel();
                                            loginWithMobileRequestModel.setMobilenumber(mobileNumber);
                                            LoaderManager.getInstance().showLoader();
                                            AppUtils.logMessage("VerifyOtpImpl", "generateOtpToCreateAbha Req: " + new Gson().toJson(loginWithMobileRequestModel));
                                            // Login request details are again copied into locals
                                            // for the timeout log line, with the key computed the
                                            // same way as the registration key.
                                            String cmMobile = mobileNumber;
                                            String methodUrlLogin = "cm/v3/phr/login/mobile/generateOTP";
                                            String keyLogin = mobileNumber + "_" + DateUtils.formatNow("ddMM");
                                            String reqTimeLogin = DateUtils.formatNow("HH:mm:ss");
                                            CmApiFactory.create("https://cm.app.example/")
                                                    .withHeader("")
                                                    .generatePhrMobileLoginOtp(refreshedToken, keyLogin, loginWithMobileRequestModel)
                                                    .enqueue(new Callback() {
                                                        @Override
                                                        public void onResponse(Call call, Response loginResponse) {
                                                            String loginFinishTs = DateUtils.formatNow("HH:mm:ss");
                                                            LoaderManager.getInstance().hideLoader();
                                                            // A non-2xx reply or a null body ends the login path
                                                            // silently after the loader is hidden.
                                                            if (loginResponse.isSuccessful()) {
                                                                if (loginResponse.body() != null) {
                                                                    ErrorModel loginErrorModel = new Gson()
                                                                            .fromJson((String) loginResponse.body(), ErrorModel.class);
                                                                    // Any positive code shows the server message and
                                                                    // stops; zero or negative counts as success.
                                                                    if (loginErrorModel.getErrorCode() > 0) {
                                                                        ToastHelper.getInstance().showToast((Activity) context, loginErrorModel.getErrorMessage());
                                                                        return;
                                                                    }
                                                                    String txnId = "";
                                                                    String message = "";
                                                                    // If responseData is not valid JSON, the catch
                                                                    // leaves txnId and message as "" and VerifyOtp is
                                                                    // still opened with those empty values.
                                                                    try {
                                                                        JSONObject jsonObject = new JSONObject(loginErrorModel.getResponseData());
                                                                        if (jsonObject.has("txnId")) {
                                                                            txnId = jsonObject.getString("txnId");
                                                                        } else {
                                                                            txnId = "";
                                                                        }
                                                                        if (jsonObject.has("message")) {
                                                                            message = jsonObject.getString("message");
                                                                        }
                                                                    } catch (Exception e) {
                                                                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                                                                    }

                                                                    // Same extras as the direct path below, plus
                                                                    // isABHARegistrationError and isSixAbhaWarning set
                                                                    // to true so VerifyOtp can tell it came through the
                                                                    // 101 login path.
                                                                    Intent intent = new Intent(context, VerifyOtp.class);
                                                                    intent.putExtra("mobileNumber", mobileNumberEditText.getText().toString().trim());
                                                                    intent.putExtra("isCreateAbhaAddressAfterLogin", true);
                                                                    intent.putExtra("isABHARegistrationError", true);
                                                                    intent.putExtra("firstName", firstName);
                                                                    intent.putExtra("middleName", middleName);
                                                                    intent.putExtra("lastName", lastName);
                                                                    intent.putExtra("birthDate", birthDate);
                                                                    intent.putExtra("gender", gender);
                                                                    intent.putExtra("memberId", memberId);
                                                                    intent.putExtra("transactionId", txnId);
                                                                    intent.putExtra("message", message);
                                                                    intent.putExtra("isSixAbhaWarning", true);
                                                                    startActivity(intent);
                                                                    // Finishing removes this screen, so back from
                                                                    // VerifyOtp does not return to number entry.
                                                                    finish();
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Call call, Throwable throwable) {
                                                            // Only timeouts are written to the log, with empty
                                                            // code, body and finish time; every failure hides
                                                            // the loader and shows no toast.
                                                            if (throwable instanceof SocketTimeoutException) {
                                                                AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", cmMobile, methodUrlLogin,
                                                                        new Gson().toJson(loginWithMobileRequestModel), reqTimeLogin, "", "", ""), keyLogin);
                                                            }
                                                            LoaderManager.getInstance().hideLoader();

                                                        }
                                                    });
                                        }
                                    }).refreshToken();
                                } else if (errorModel.getErrorCode() > 0) {
                                    ToastHelper.getInstance().showToast((Activity) context, errorModel.getErrorMessage());
                                } else {
                                    // Zero or negative code: the OTP was sent, so the transaction
                                    // id and optional message are pulled from responseData for
                                    // VerifyOtp.
                                    String txnId = "";
                                    String message = "";
                                    try {
                                        JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                                        if (jsonObject.has("txnId")) {
                                            txnId = jsonObject.getString("txnId");
                                        } else {
                                            txnId = "";
                                        }
                                        if (jsonObject.has("message")) {
                                            message = jsonObject.getString("message");
                                        }
                                    } catch (Exception e) {
                                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                                    }
                                    // Without the two warning flags, VerifyOtp receives the plain
                                    // registration path with the same personal details and
                                    // transaction id.
                                    Intent intent = new Intent(context, VerifyOtp.class);
                                    intent.putExtra("mobileNumber", mobileNumberEditText.getText().toString().trim());
                                    intent.putExtra("isCreateAbhaAddressAfterLogin", true);
                                    intent.putExtra("firstName", firstName);
                                    intent.putExtra("middleName", middleName);
                                    intent.putExtra("lastName", lastName);
                                    intent.putExtra("birthDate", birthDate);
                                    intent.putExtra("gender", gender);
                                    intent.putExtra("memberId", memberId);
                                    intent.putExtra("transactionId", txnId);
                                    intent.putExtra("message", message);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable throwable) {
                            // Mirrors the login-path failure handling: a timeout is logged under
                            // the registration key, and the loader is hidden in every case.
                            if (throwable instanceof SocketTimeoutException) {
                                AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", requestMobile, methodUrl,
                                        new Gson().toJson(generateOTPRequest), reqTime, "", "", ""), key);
                            }
                            LoaderManager.getInstance().hideLoader();
                        }
                    });
        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
        }
    }

    /**
     * Builds the dialog on every call, so each tap opens a new instance with its own close
     * handlers.
     */
    public void showTermsDialog()
    {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.terms_and_condition_diallog);
        dialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);
        ViewGroup viewGroup=(ViewGroup)dialog.findViewById(R.id.parent);
        // Applied after setContentView on the dialog, since the views must already exist for their
        // fonts to be set.
        AppConstants.applyFontRecursively(viewGroup);
        ImageButton backBtn=(ImageButton)dialog.findViewById(R.id.backBtn);
        TextView textView = dialog.findViewById(R.id.tvMsg);
        // The consent text is wrapped in a div with justified alignment and rendered through
        // Html.fromHtml into the TextView.
        textView.setText(Html.fromHtml("<div style='text-align:justify'>" + "I, hereby declare that I am voluntarily sharing my identity information with National Health Authority (NHA) for the sole purpose of creation of ABHA Address. I understand that my ABHA Address can be used and shared for purposes as may be notified by ABDM from time to time including provision of healthcare services. Further, I am aware that my personal identifiable information (Name, Address, Age, Date of Birth, Gender and Photograph) may be made available to the entities working in the National Digital Health Ecosystem (NDHE) which inter alia includes stakeholders and entities such as healthcare professionals (e.g. doctors), facilities (e.g. hospitals, laboratories) and data fiduciaries (e.g. health programmes), which are registered with or linked to the Ayushman Bharat Digital Mission (ABDM), and various processes there under." + "I am aware that my personal identifiable information can be used and shared for purposes as mentioned above. I reserve the right to revoke the given consent at any point of time." + "</div>"));
        Button closeButton=(Button)dialog.findViewById(R.id.btnCancel);

        // The close button and the back image button both just dismiss; neither one ticks the
        // terms checkbox.
        closeButton.setOnClickListener(v -> dialog.dismiss());
        backBtn.setOnClickListener(v -> dialog.dismiss());

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copies the window's current attributes first so only width and height are changed,
        // making the dialog fill the screen while its other settings stay as they are.
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        dialog.show();
    }
}

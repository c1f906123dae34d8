/*
 * Collects a 14-character ABHA number on a KYC screen, requests a link OTP for it, and then opens
 * the OTP verification screen. Typing the 14th character or pressing the button both lead to
 * initiateLinkRequest. It throttles repeat requests, starts a background countdown that disables
 * the button, formats the number with dashes and refreshes the auth token. The token callback
 * feeds sendGenerateOtpRequest. Its Retrofit response either shows an error or, when responseData
 * carries txnId, forwards the token, auth mode, dashed number and address to VerifyOtp. The
 * mobile/Aadhaar choice, the incoming token and the user id are fields shared by these steps and
 * by the two links to other screens.
 */
package apps.driefcase.com.activity;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.LinkAbhaNumberInitRequest;

import java.net.SocketTimeoutException;
import java.util.UUID;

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
import unnamed.CmApiFactory;

public class KycAbhaNumberActivity extends AppBaseAppCompatActivity {
    /**
     * Set by the two radio rows: true sends auth mode MOBILE and false sends AADHAAR.
     */
    boolean mobileAuthMode = true;
    private EditText abhaNumberInput;
    private TextView errorView;
    private TextView warningView;
    private Button getOtpButton;
    private String abhaAddress = "";
    /**
     * Throttle window in seconds for initiateLinkRequest. It starts at 30 and is replaced by the
     * API timeout interval on each accepted request. It is set to 0 when the countdown ends, so
     * the next request is accepted at once.
     */
    private int countdownSeconds = 30;
    /**
     * elapsedRealtime of the last accepted request; 0 means no request has been accepted yet.
     */
    private long lastRequestTime = 0L;
    private Thread countdownThread;
    private String transactionId = "";
    /**
     * Holds the raw number when it comes from the abhaNumber extra. It holds the dashed form, such
     * as 12-3456-7890-1234, once a full number has been entered.
     */
    private String abhaNumber = "";
    /**
     * Token from the x_token_kyc extra. It is sent in the request body and as a call argument, and
     * is passed to every screen opened from here.
     */
    private String xToken = "";
    private String userIdKyc = "";

    /**
     * The flag is read only when initiateLinkRequest builds a request, so switching mode affects
     * only the next request. The caller passes the icon to clear first and the icon to check
     * second.
     */
    private void selectMobileMode(ImageView otherIcon, ImageView selectedIcon, View view) {
        mobileAuthMode = true;
        otherIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_unchecked));
        selectedIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_checked));
    }

    /**
     * Mirror of selectMobileMode: the next request built will use AADHAAR.
     */
    private void selectAadhaarMode(ImageView otherIcon, ImageView selectedIcon, View view) {
        mobileAuthMode = false;
        otherIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_unchecked));
        selectedIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_checked));
    }

    /**
     * Checks the trimmed input. An empty field and any length other than 14 each show their own
     * message. Exactly 14 characters reach initiateLinkRequest, which may still drop the call
     * inside its throttle window.
     */
    private void validateAndRequestOtp(View view) {

        if (abhaNumberInput.getText().toString().trim().isEmpty()) {
            errorView.setText(getResources().getString(R.string.Please_enter_ABHA_number));
            errorView.setVisibility(View.VISIBLE);
        } else if (abhaNumberInput.getText().toString().trim().length() != 14) {
            errorView.setText(getResources().getString(R.string.Please_enter_valid_14_digit_ABHA_number));
            errorView.setVisibility(View.VISIBLE);
        } else {
            initiateLinkRequest();
        }
    }

    /**
     * Hands the KYC context (address, token and user id) to the Aadhaar-based creation screen with
     * isKycVerification true; this screen stays on the back stack.
     */
    private void openCreateAbhaNumber(View view) {
        Intent intent = new Intent(KycAbhaNumberActivity.this, CreateAbhaNumberUsingAadhaar.class);
        intent.putExtra("abhaAddress",abhaAddress);
        intent.putExtra("isKycVerification",true);
        intent.putExtra("x_token_kyc",xToken);
        intent.putExtra("userIdKyc",userIdKyc);
        startActivity(intent); //go next screen
    }

    /**
     * Same extras as openCreateAbhaNumber, sent to the forgot-number screen.
     */
    private void openForgotAbhaNumber(View view) {
        Intent intent = new Intent(KycAbhaNumberActivity.this, ForgotAbhaNumberActivity.class);
        intent.putExtra("abhaAddress",abhaAddress);
        intent.putExtra("isKycVerification",true);
        intent.putExtra("x_token_kyc",xToken);
        intent.putExtra("userIdKyc",userIdKyc);
        startActivity(intent); //go next screen
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc_abha_number);
        ViewGroup parentLayout = findViewById(R.id.parent);
        AppConstants.applyFontRecursively(parentLayout);
        DriefCaseApplication.setHostContext(this);

        LinearLayout llAbhaLinkedMobile = findViewById(R.id.abhaLinkedMobileLayout);
        LinearLayout llAadhaarLinkedMobile = findViewById(R.id.aadhaarLinkedMobileLayout);
        ImageView ivAbhaLinkedMobile = findViewById(R.id.ivAbhaLinkedMobile);
        ImageView ivAadhaarLinkedMobile = findViewById(R.id.ivAadhaarLinkedMobile);
        getOtpButton = findViewById(R.id.btnGetOtp);
        TextView tvDontHaveAbhaNumber = findViewById(R.id.tvDontHaveAbhaNumber);
        TextView tvForgotAbhaNumber = findViewById(R.id.tvForgotAbhaNumber);
        abhaNumberInput = findViewById(R.id.etAbhaNumber);
        ImageView ivBack = findViewById(R.id.ivBack);
        errorView = findViewById(R.id.errorAbhaNumber);
        warningView = findViewById(R.id.warningPleaseWait);

        ivBack.setOnClickListener(view -> finish());

        // Any of these extras may be absent, and then the field is null. Only userIdKyc is checked
        // before use; when non-empty it becomes the application's client secret.
        xToken = getIntent().getStringExtra("x_token_kyc");
        abhaAddress = getIntent().getStringExtra("abhaAddress");
        userIdKyc = getIntent().getStringExtra("userIdKyc");
        if (userIdKyc != null && !userIdKyc.isEmpty()) {
            DriefCaseApplication.setClientSecret(userIdKyc);
        }

        // The prefill runs before the TextWatcher below is attached. A prefilled 14-character
        // number therefore sends no request by itself; the user must press the button or edit the
        // field.
        if (getIntent().hasExtra("abhaNumber")) {
            abhaNumber = getIntent().getStringExtra("abhaNumber");
            abhaNumberInput.setText(abhaNumber);
        }


        abhaNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Setting the truncated text re-enters this watcher with 14 characters, and
                // afterTextChanged on that pass sends the request. The cursor is moved to the end
                // because setText resets it. For example, pasting 15 digits keeps the first 14.
                if (abhaNumberInput.getText().toString().trim().length() > 14) {
                    abhaNumberInput.setText(abhaNumberInput.getText().toString().trim().substring(0, 14));
                    abhaNumberInput.setSelection(abhaNumberInput.getText().toString().length());
                    errorView.setVisibility(View.VISIBLE);
                }
                // Deleting back to 13 characters clears any length error shown earlier.
                if (abhaNumberInput.getText().toString().trim().length() == 13) {
                    errorView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reaching exactly 14 characters sends the request without a button press. For
                // example, 12345678901234 is stored as 12-3456-7890-1234; initiateLinkRequest
                // rebuilds the same dashed form from the field.
                if (editable.toString().trim().length() == 14) {
                    abhaNumber = editable.toString().trim();
                    abhaNumber = abhaNumber.substring(0, 2)
                            + "-" + abhaNumber.substring(2, 6)
                            + "-" + abhaNumber.substring(6, 10)
                            + "-" + abhaNumber.substring(10, 14);
                    initiateLinkRequest();
                }
            }
        });


        llAbhaLinkedMobile.setOnClickListener(v -> {
            selectMobileMode(ivAadhaarLinkedMobile, ivAbhaLinkedMobile, v);
        });

        llAadhaarLinkedMobile.setOnClickListener(v -> {
            selectAadhaarMode(ivAbhaLinkedMobile, ivAadhaarLinkedMobile, v);
        });

        // The button and the 14th typed character share the throttle in initiateLinkRequest, so
        // together they still send at most one request per countdown window.
        getOtpButton.setOnClickListener(v -> {
            validateAndRequestOtp(v);
        });

        tvDontHaveAbhaNumber.setOnClickListener(v -> {
            openCreateAbhaNumber(v);
        });
        tvForgotAbhaNumber.setOnClickListener(v -> {
            openForgotAbhaNumber(v);
        });

    }

    private void initiateLinkRequest() {
        // Drops the call while the previous window is open. For example, with an interval of 60, a
        // second call 20 s after the first is ignored. Once runCountdown posts 0, countdownSeconds
        // becomes 0 and the next call passes.
        if (SystemClock.elapsedRealtime() - lastRequestTime < countdownSeconds * 1000L) {
            return;
        }
        lastRequestTime = SystemClock.elapsedRealtime();
        String waitPrefix = getString(R.string.please_wait_for);
        String secondsSuffix = getString(R.string.sec_3_dots);
        // The window length is read from the application after the check above, so it governs
        // calls from this request onward.
        countdownSeconds = DriefCaseApplication.getApiTimeoutInterval();
        // The countdown runs on its own thread and posts each tick to the UI thread. It starts
        // before the input is parsed, so it runs even when the substring calls below throw.
        countdownThread = new Thread(() -> runCountdown(waitPrefix, secondsSuffix));
        countdownThread.start();
        errorView.setVisibility(View.GONE);
        try {
            // The field is re-read and dashed here. Fewer than 14 characters makes substring
            // throw; the catch below logs it, and no token refresh or request follows.
            String formattedAbhaNumber = abhaNumberInput.getText().toString().trim();
            formattedAbhaNumber = formattedAbhaNumber.substring(0, 2)
                    + "-" + formattedAbhaNumber.substring(2, 6)
                    + "-" + formattedAbhaNumber.substring(6, 10)
                    + "-" + formattedAbhaNumber.substring(10, 14);
            abhaNumber = formattedAbhaNumber;
            LinkAbhaNumberInitRequest request = new LinkAbhaNumberInitRequest();
            request.setXToken(xToken);
            request.setABHANumber(formattedAbhaNumber);
            if (mobileAuthMode) {
                request.setAuthMode("MOBILE");
            } else {
                request.setAuthMode("AADHAAR");
            }
            // The request is sent only from this token callback, so it always carries the freshly
            // refreshed token.
            AuthTokenManager authTokenManager = new AuthTokenManager(this,
                    (token, status, errorMessage) -> onLinkInitResult(request, token, status, errorMessage));
            authTokenManager.refreshToken();
        } catch (Exception Ex) {
            AppUtils.logMessage("Exception", "Exception: " + Ex.getMessage());
        }
    }

    // Updates countdown UI before resend is allowed.
    private void updateCountdown(int remainingSeconds, String prefix, String suffix) {
        // At 0 the button is re-enabled and countdownSeconds is set to 0, which lifts the throttle
        // in initiateLinkRequest. Above 0 the button stays unclickable and the warning reads the
        // prefix, the number and the suffix.
        if (remainingSeconds < 1) {
            warningView.setVisibility(View.GONE);
            getOtpButton.setClickable(true);
            getOtpButton.setBackground(getResources().getDrawable(R.drawable.appointment_box));
            countdownSeconds = 0;
            return;
        }
        getOtpButton.setClickable(false);
        getOtpButton.setBackground(getResources().getDrawable(R.drawable.appointment_box_light));
        String message=prefix + " " + remainingSeconds + " " + suffix;
        warningView.setText(message);
        warningView.setVisibility(View.VISIBLE);
    }

    // Counts down until resend is allowed.
    private void runCountdown(String prefix, String suffix) {
        try {
            // The count is read from the application, not from countdownSeconds. The loop posts N
            // down to 0, sleeping before each post. With N = 3 it shows 3, 2 and 1 at 1 s, 2 s and
            // 3 s, and re-enables the button at 4 s.
            int remainingSeconds = DriefCaseApplication.getApiTimeoutInterval();
            while (remainingSeconds >= 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                    remainingSeconds = 0;
                }
                // Copied into an effectively final local so the lambda captures this tick's value
                // rather than the decremented one.
                int shownSeconds = remainingSeconds;
                runOnUiThread(() -> updateCountdown(shownSeconds, prefix, suffix));
                remainingSeconds--;
            }
        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
        }
    }

    // Sends the OTP request once AuthTokenManager reports back.
    private void onLinkInitResult(LinkAbhaNumberInitRequest request, String refreshedToken, int status, String errorMessage) {
        // Bridges the token refresh to the OTP call, pairing the new token with the request built
        // in initiateLinkRequest.
        sendGenerateOtpRequest(refreshedToken, request);
    }

    private void sendGenerateOtpRequest(String token, LinkAbhaNumberInitRequest request) {
        try {
            // The loader shown here is hidden in both onResponse and onFailure.
            LoaderManager.getInstance().showLoader();
            // The start time and a random id let the success or timeout log line be matched to
            // this request.
            String logCurrentTime = DateUtils.formatNow("HH:mm:ss");
            String logRequestId = UUID.randomUUID().toString();
            retrofit2.Call call = CmApiFactory.forBaseUrl("https://cm.records.example/").getApiService("")
                    .generateAbhaNumberLinkOtp(token, AppUtils.buildLogStreamName(), request, xToken);

            // Retrofit on Android delivers these callbacks on the main thread, so they update
            // views directly.
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    String endLogCurrentTime = DateUtils.formatNow("HH:mm:ss");
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", logRequestId, "cm/v3/phr/profile/linkdelink/generateOTP", new Gson().toJson(request), logCurrentTime, response.code() + "", (String) response.body(), endLogCurrentTime), AppUtils.buildLogStreamName());
                    LoaderManager.getInstance().hideLoader();
                    AppUtils.logMessage("KycAbhaNumberActivity", "linkAbhaNumberInit Resp: " + response.body());
                    // HTTP success alone does not mean the operation succeeded. The body is a JSON
                    // string parsed into ErrorModel. An errorCode above 0 shows the server's
                    // message under the field; 0 or below moves on to responseData.
                    if (response.isSuccessful()) {
                        ErrorModel errorModel = new ErrorModel();
                        Gson gson = new Gson();
                        errorModel = gson.fromJson((String) response.body(), ErrorModel.class);
                        int errorCode = errorModel.getErrorCode();
                        if (errorCode > 0) {
                            String errorMessage = errorModel.getErrorMessage();
                            errorView.setText(errorMessage);
                            errorView.setVisibility(View.VISIBLE);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                                // Navigation happens only when responseData has txnId. A
                                // missing "message" key leaves the message extra empty.
                                if (jsonObject.has("txnId")) {
                                    transactionId = jsonObject.getString("txnId");

                                    Intent intent = new Intent(KycAbhaNumberActivity.this, VerifyOtp.class);
                                    intent.putExtra("transactionIdForKyc", transactionId);
                                    intent.putExtra("x_token_kyc", xToken);
                                    intent.putExtra("authMode", request.getAuthMode());
                                    intent.putExtra("linkAbhaNumberForKyc", true);
                                    // abhaNumber holds the dashed form built in initiateLinkRequest,
                                    // not the raw input.
                                    intent.putExtra("abhaNumber", abhaNumber);
                                    intent.putExtra("abhaAddress", abhaAddress);
                                    intent.putExtra("message", jsonObject.optString("message"));
                                    intent.putExtra("kycAuthMode", request.getAuthMode());
                                    KycAbhaNumberActivity.this.startActivity(intent);
                                }
                            } catch (Exception Ex) {
                                AppUtils.logMessage("VerifyOtp", "Exception: " + Ex.getMessage());
                                ToastHelper.getInstance().showMessage(KycAbhaNumberActivity.this, getString(R.string.unable_to_get_the_data_from_server));
                            }
                        }
                    } else {
                        // Any non-2xx status gets a generic service-unavailable toast instead of
                        // the server body.
                        String serviceError = getString(R.string.ABHA_services_unavailable_error);
                        ToastHelper.getInstance().showMessage(KycAbhaNumberActivity.this, serviceError);
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // Only timeouts get a log line, with empty status, body and end time. Every
                    // failure hides the loader and shows the same toast.
                    if (t instanceof java.net.SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", logRequestId, "cm/v3/phr/profile/linkdelink/generateOTP", new Gson().toJson(request), logCurrentTime, "", "", ""), AppUtils.buildLogStreamName());
                    }
                    LoaderManager.getInstance().hideLoader();
                    ToastHelper.getInstance().showMessage(KycAbhaNumberActivity.this, getString(R.string.unable_to_get_the_data_from_server));
                }
            });
        } catch (Exception Ex) {
            AppUtils.logMessage("Exception", "Exception: " + Ex.getMessage());
        }
    }
}

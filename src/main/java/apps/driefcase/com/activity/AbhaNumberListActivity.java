/*
 * Shows the ABHA numbers found for the user and starts the next step for the one they pick, in one
 * of two modes set by the isKycVerification extra. In plain mode the login button gets an access
 * token through ApiCallHelper, asks the backend to send a login OTP, and opens
 * VerificationCodeSent with the returned txnId. In KYC mode the screen needs an ABHA token in
 * xToken before it opens KycAbhaNumberActivity. That token comes from the intent, from a lookup
 * checked for system and expiry, from a refresh handled by RegenerateTokenCallback, or from an
 * OtpDialog login. Each of these paths leaves the token in xToken; the lookup and refresh paths
 * also cache it in the application's pending-request map under the ABHA address.
 */
package apps.driefcase.com.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.LoginWithAbhaNumberRequestModel;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AbhaAddressEntry;
import unnamed.AbhaApiClient;
import unnamed.AbhaLoadListener;
import unnamed.AbhaNumberAdapter;
import unnamed.OtpDialog;
import unnamed.AlertHelper;
import unnamed.ApiCallHelper;
import unnamed.ApiClient2;
import unnamed.AppConstants;
import unnamed.AppLogger;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.ProgressDialogManager;

/**
 * All network callbacks run back into this instance, and RegenerateTokenCallback reaches its
 * private state only through the static accessors at the bottom.
 */
public class AbhaNumberListActivity extends AppBaseAppCompatActivity {

    private Context context;
    /**
     * Stays empty unless the intent carries the list; with an empty list no layout is made visible
     * and no click listener is attached.
     */
    private ArrayList<AbhaAddressEntry> mHealthIdNumberList = new ArrayList<>();
    private RecyclerView rvAbhaNumbersList;
    private AbhaNumberAdapter adapter;
    /**
     * Set in onCreate only when the list has exactly one entry; with several entries it is filled
     * from the adapter at click time.
     */
    private String selectedAbhaNumber = "";
    private FirebaseAnalytics firebaseAnalytics;
    private CleverTapAPI clevertapDefaultInstance;
    /**
     * A null or empty value means the KYC path must look a token up (or log in) before it can open
     * the KYC screen.
     */
    private String xToken = "";
    private boolean isKycVerification = false;
    private String abhaAddress = "";
    private String userIdKyc = "";
    private boolean isNewAbhaNumberCreated;
    /**
     * Read once when the instance is built and used as the prefix of the tracking and log-stream
     * ids for the token lookup.
     */
    private final String mobileNumber = DriefCaseApplication.getMobileNumber();
    /**
     * When non-empty, this replaces the default prefix of the log-stream id used for the token
     * calls.
     */
    private String lastFiveDigitsOfAadhaar = "";
    /**
     * Holds the last OTP dialog shown by startLoginTask.
     */
    private OtpDialog abhaLoginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.activity_abha_number_list);
        context = AbhaNumberListActivity.this;
        View parent = findViewById(R.id.parent);
        AppConstants.applyFontRecursively((ViewGroup) parent);
        DriefCaseApplication.setHostContext(context);
        if (getIntent().hasExtra("healthIdNumberList")) {
            // Replaces the empty default list; the sender has to put an ArrayList of
            // AbhaAddressEntry as a Serializable extra.
            mHealthIdNumberList = (ArrayList<AbhaAddressEntry>) getIntent().getSerializableExtra("healthIdNumberList");
        }
        if (getIntent().hasExtra("lastFiveDigitsOfAadhaar")) {
            lastFiveDigitsOfAadhaar = getIntent().getStringExtra("lastFiveDigitsOfAadhaar");
        }
        if (getIntent().hasExtra("x_token_kyc")) {
            xToken = getIntent().getStringExtra("x_token_kyc");
        }
        if (getIntent().hasExtra("isKycVerification")) {
            isKycVerification = getIntent().getBooleanExtra("isKycVerification", false);
        }
        if (getIntent().hasExtra("abhaAddress")) {
            abhaAddress = getIntent().getStringExtra("abhaAddress");
        }
        if (getIntent().hasExtra("userIdKyc")) {
            userIdKyc = getIntent().getStringExtra("userIdKyc");
        }
        if (getIntent().hasExtra("isNewAbhaNumberCreated")) {
            isNewAbhaNumberCreated = getIntent().getBooleanExtra("isNewAbhaNumberCreated", false);
        }
        TextView tvAbhaAddress = findViewById(R.id.abhaNumber);
        TextView tvName = findViewById(R.id.tvName);
        TextView tvNote = findViewById(R.id.tvNote);
        TextView tvAbhaAddressList = findViewById(R.id.tvAbhaAddress);


        RelativeLayout lytSingleAbhaNumber = findViewById(R.id.singleAbhaNumberLayout);
        RelativeLayout lytAbhaNumbersList = findViewById(R.id.multipleAbhaNumberLayout);
        RelativeLayout lytSingleAbhaNumberKyc = findViewById(R.id.singleAbhaNumberLayoutKyc);
        TextView tvNoteKyc = findViewById(R.id.tvNoteKyc);
        TextView tvAbhaNumberKyc = findViewById(R.id.tvNoteWithAbhaKyc);
        TextView tvAbhaAddressKyc = findViewById(R.id.abhaNumberKyc);
        Button btnLogin = findViewById(R.id.btnLogin);
        Button btnGetOTP = findViewById(R.id.btnGetOtp);
        ImageView btnback = findViewById(R.id.backBtn);
        btnback.setOnClickListener(view -> onBackPressed());
        rvAbhaNumbersList = findViewById(R.id.rvAbhaNumberList);
        // Plain mode: one entry fills the single card with its number and name and preselects it;
        // two or more show the selectable RecyclerView. Zero entries matches neither branch.
        if (!isKycVerification) {
            lytSingleAbhaNumberKyc.setVisibility(View.GONE);
            if (mHealthIdNumberList.size() == 1) {
                tvNote.setText(getResources().getString(R.string.we_have_found_the_following_abha_number));
                tvAbhaAddressList.setText(mHealthIdNumberList.get(0).getAbhaNumber());
                tvAbhaAddress.setText(mHealthIdNumberList.get(0).getAbhaNumber());
                tvName.setText(mHealthIdNumberList.get(0).getName());
                selectedAbhaNumber = mHealthIdNumberList.get(0).getAbhaNumber();
                lytSingleAbhaNumber.setVisibility(View.VISIBLE);
                lytAbhaNumbersList.setVisibility(View.GONE);
            } else if (mHealthIdNumberList.size() > 1) {
                if (adapter == null) {
                    adapter = new AbhaNumberAdapter(mHealthIdNumberList, this);
                }
                rvAbhaNumbersList.setLayoutManager(new LinearLayoutManager(context));
                rvAbhaNumbersList.setAdapter(adapter);
                lytSingleAbhaNumber.setVisibility(View.GONE);
                lytAbhaNumbersList.setVisibility(View.VISIBLE);
            }
        } else {
            // KYC mode with one entry hides the login button, so the user goes on through
            // btnGetOTP. With several entries the list is shown and the login button is relabelled
            // as Get OTP.
            if (mHealthIdNumberList.size() == 1) {
                if (isNewAbhaNumberCreated) {
                    tvNoteKyc.setText(getString(R.string.abha_number_successfully_created_using_aadhaar));
                }
                tvAbhaNumberKyc.setText(getString(R.string.verify_using_otp_to_link_abha_number_with) + " " + abhaAddress);
                tvAbhaAddressKyc.setText(mHealthIdNumberList.get(0).getAbhaNumber());
                selectedAbhaNumber = mHealthIdNumberList.get(0).getAbhaNumber();
                lytSingleAbhaNumber.setVisibility(View.GONE);
                lytAbhaNumbersList.setVisibility(View.GONE);
                btnLogin.setVisibility(View.GONE);
                lytSingleAbhaNumberKyc.setVisibility(View.VISIBLE);
            } else if (mHealthIdNumberList.size() > 1) {
                tvNoteKyc.setText(getResources().getString(R.string.we_have_found_the_following_abha_number));
                if (adapter == null) {
                    adapter = new AbhaNumberAdapter(mHealthIdNumberList, this);
                }
                rvAbhaNumbersList.setLayoutManager(new LinearLayoutManager(context));
                rvAbhaNumbersList.setAdapter(adapter);
                lytSingleAbhaNumberKyc.setVisibility(View.GONE);
                lytSingleAbhaNumber.setVisibility(View.GONE);
                lytAbhaNumbersList.setVisibility(View.VISIBLE);
                btnLogin.setText(getString(R.string.get_otp));
                btnLogin.setVisibility(View.VISIBLE);
            }
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        clevertapDefaultInstance = CleverTapAPI.getDefaultInstance(context);
        // Listeners are attached only when there is at least one entry, so the size checks inside
        // them can assume a non-empty list.
        if (!mHealthIdNumberList.isEmpty()) {

            btnLogin.setOnClickListener(view -> {
                // Analytics events are sent here only in plain mode; the KYC button logs its own
                // events in onGetOtpClicked.
                if (!isKycVerification) {
                    firebaseAnalytics.logEvent("forgot_abha_num_sel_abha_num_for_login", new Bundle());
                    clevertapDefaultInstance.pushEvent("Forgot ABHA Number User Selected ABHA Number for Login");
                }
                // With several entries the choice is read from the adapter at click time. A null
                // or empty choice shows an alert and goes no further.
                if (mHealthIdNumberList.size() > 1) {
                    if (adapter.getSelectedAbhaNumber() != null && !adapter.getSelectedAbhaNumber().isEmpty()) {
                        selectedAbhaNumber = adapter.getSelectedAbhaNumber();
                        continueLogin(selectedAbhaNumber);
                    } else {
                        AlertHelper.getInstance().showAlert(this, getResources().getString(R.string.Please_select_ABHA_number));
                    }
                } else {
                    continueLogin(selectedAbhaNumber);
                }
            });
            btnGetOTP.setOnClickListener(this::onGetOtpClicked);
        }
    }

    /**
     * Uses the preselected number, which onCreate sets only for a one-entry list, after logging
     * the KYC click events.
     */
    private void onGetOtpClicked(View view) {
        Bundle param = new Bundle();
        firebaseAnalytics.logEvent("kyc_btn_get_otp_clicked", param);
        clevertapDefaultInstance.pushEvent("KYC Button Get OTP Clicked");
        continueLogin(selectedAbhaNumber);
    }

    /**
     * In plain mode the argument is the number sent to the OTP request. In KYC mode the fields
     * abhaAddress and selectedAbhaNumber are used instead; the several-entry click handler sets
     * selectedAbhaNumber just before calling.
     */
    public void continueLogin(String abhaNumber) {
        if (!isKycVerification) {
            // ApiCallHelper supplies an access token asynchronously; only the token is used here,
            // and errCode and errReason are ignored.
            ApiCallHelper apiCallHelper = new ApiCallHelper(context, (accessToken, errCode, errReason) -> searchAndLoginWithAbha(abhaNumber, accessToken));
            apiCallHelper.execute();
        } else {
            // A non-empty token, from the intent or an earlier lookup, goes straight to the KYC
            // screen. Null or empty needs the lookup first.
            if (xToken != null) {
                if (!xToken.isEmpty()) {
                    openKycActivity(abhaAddress, selectedAbhaNumber);
                } else {
                    checkTokenOnLambda(abhaAddress, selectedAbhaNumber);
                }
            } else {
                checkTokenOnLambda(abhaAddress, selectedAbhaNumber);
            }
        }
    }

    /**
     * Sends the chosen number to the OTP-generation endpoint under the given access token and
     * reacts to the JSON text body. The progress dialog shown here is dismissed in both callbacks.
     */
    private void searchAndLoginWithAbha(String abhaNumber, String accessToken) {
        try {
            LoginWithAbhaNumberRequestModel data = new LoginWithAbhaNumberRequestModel();
            data.setABHANumber(abhaNumber);
            ProgressDialogManager.getInstance().show();

            // ===== LOG ID =====
            String logid = abhaNumber + "_" + DateUtils.formatNow("ddMM");
            ApiClient2.createClient("https://cm.backend.example/").withAuth("").generateAbhaNumberLoginOtp(accessToken, logid, data).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    String endTime = DateUtils.formatNow("HH:mm:ss");
                    ProgressDialogManager.getInstance().dismiss();
                    AppLogger.logMessage("AbhaNumberListActivity", "searchAndLoginWithAbha Resp Code: " + response.code());
                    AppLogger.logMessage("AbhaNumberListActivity", "searchAndLoginWithAbha Resp: " + response.body());
                    if (response.isSuccessful()) {
                        // The body is JSON text wrapped in ErrorModel. An errorCode above zero
                        // carries a message for the user; otherwise responseData is JSON text that
                        // has to hold txnId.
                        ErrorModel errorModel = new Gson().fromJson(((String) response.body()), ErrorModel.class);
                        if (errorModel.getErrorCode() > 0) {
                            String errMsg = errorModel.getErrorMessage();
                            // Adds a hint to log in with a mobile number when the server message
                            // says to try a different ABHA number.
                            if (errMsg.contains("Please try with different ABHA")) {
                                errMsg += " " + "OR you can try login with mobile number.";
                            }
                            AlertHelper.getInstance().showAlert(AbhaNumberListActivity.this, errMsg);
                        } else {
                            // If responseData is not JSON or has no txnId, the exception is only
                            // logged and the screen stays as it is.
                            try {
                                JSONObject object = new JSONObject(errorModel.getResponseData());
                                String txnID = object.getString("txnId");
                                // The next screen verifies the OTP sent for this number in the
                                // given transaction; authMode is fixed to MOBILE.
                                Intent in = new Intent(AbhaNumberListActivity.this, VerificationCodeSent.class);
                                in.putExtra("isLoginWithAbha", true);
                                in.putExtra("healthIdNumber", abhaNumber);
                                in.putExtra("transactionId", txnID);
                                in.putExtra("authMode", "MOBILE");
                                startActivity(in);
                            } catch (Exception e) {
                                AppLogger.logMessage("Exception", "Error: " + e.getMessage());
                            }
                        }

                    } else {
                        // A non-2xx response shows the same generic unavailable message as a
                        // network failure.
                        String message = getString(R.string.ABHA_services_unavailable_error);
                        AlertHelper.getInstance().showAlert(AbhaNumberListActivity.this, message);
                    }


                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    ProgressDialogManager.getInstance().dismiss();
                    String message = getString(R.string.ABHA_services_unavailable_error);
                    AlertHelper.getInstance().showAlert(AbhaNumberListActivity.this, message);

                }
            });
        } catch (Exception e) {
            // Catches errors thrown while building or enqueueing the request; they are logged
            // only.
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * The user id sent is the application's tracking id, not the userIdKyc extra. finish() removes
     * this screen so going back from KYC does not return to it.
     */
    private void openKycActivity(String abhaAddress, String selectedAbhaNumber) {
        Intent in = new Intent(this, KycAbhaNumberActivity.class);
        in.putExtra("abhaAddress", abhaAddress);
        in.putExtra("isKycVerification", true);
        in.putExtra("userIdKyc", DriefCaseApplication.getTrackingId());
        in.putExtra("x_token_kyc", xToken);
        // Hyphens are stripped from the number, so for example "12-34-56" is sent as "123456".
        in.putExtra("abhaNumber", selectedAbhaNumber.replaceAll("-", ""));
        startActivity(in);
        finish();
    }

    /**
     * Fetches the stored ABHA token for the address and picks the next step. A valid ABHA-A token
     * opens KYC, an expired one is refreshed, and any failure, missing field or other system falls
     * back to the OTP login in startLoginTask.
     */
    private void checkTokenOnLambda(String abhaAddress, String selectedAbhaNumber) {

        GetAbhaTokenRequest data = new GetAbhaTokenRequest();
        data.setABHAAddress(abhaAddress);

        // trackingId ties the log lines to this user and address; it is written into both the
        // success line and the timeout line.
        String trackingId = mobileNumber + "_" + abhaAddress;
        AppLogger.logMessage("UserDashBoardFragment", "check token on lambda request: " + new Gson().toJson(data));
        String defaultLogStream = mobileNumber + "_" + DateUtils.formatNow("ddMM");
        String startTime = DateUtils.formatNow("HH:mm:ss");
        // The log stream is the last five Aadhaar digits plus "_" and the day and month when those
        // digits are known, otherwise the mobile number plus the same suffix.
        String lambdaTrackingId = !lastFiveDigitsOfAadhaar.isEmpty() ? lastFiveDigitsOfAadhaar + "_" + DateUtils.formatNow("ddMM") : defaultLogStream;
        try {

            AbhaApiClient.createClient("").withAuth("").getAbhaToken(data).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    String endTime = DateUtils.formatNow("HH:mm:ss");
                    AppLogger.logIfEnabled(AppConstants.buildLogLine("Success", trackingId, "lambda/AbhaToken/Get", new Gson().toJson(data), startTime, String.valueOf(response.code()), (String) response.body(), endTime), lambdaTrackingId);
                    if (response.isSuccessful()) {
                        AppLogger.logMessage("UserDashBoardFragment", "check token on lambda response received");
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject((String) response.body());
                                // java.util.Base64 needs API 26, so only there is the token
                                // decoded and checked. On older versions any refresh token present
                                // is used without checking expiry.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (object.has("ABHAToken")) {
                                        String token = object.getString("ABHAToken");
                                        // The token is split as header.payload.signature and
                                        // parts[1] is the payload. A token without a dot throws an
                                        // index error, which the catch below turns into the OTP
                                        // login.
                                        String[] parts = token.split("\\.");  // escape . as regex
                                        String payload = parts[1];

                                        String payloadStr = decodeUrlBase64(payload);

                                        JSONObject json = new JSONObject(payloadStr);
                                        String systemStr = json.getString("system");

                                        if (!isAbhaSystem(systemStr)) {
                                            startLoginTask(abhaAddress, selectedAbhaNumber);
                                            return;
                                        }

                                        // exp is in seconds since the epoch and is compared with
                                        // the current time in whole seconds; a token whose exp
                                        // equals the current second still counts as valid.
                                        long tokenExpiryTimestamp = json.getLong("exp");
                                        long currentTimeStamp = System.currentTimeMillis() / 1000;
                                        if (currentTimeStamp > tokenExpiryTimestamp) {
                                            regenerateAbhaToken(object, abhaAddress, selectedAbhaNumber);
                                        } else {
                                            // With exp 1800 s away, exp minus 1740 s lies 60 s in
                                            // the future, so min keeps the current time. With exp
                                            // 600 s away, the stamp becomes 1140 s, or 19 minutes,
                                            // in the past.
                                            String accessTokenDtm = DateUtils.formatDate(new Date(Math.min(System.currentTimeMillis(), (tokenExpiryTimestamp - 29 * 60) * 1000)), "dd-MM-yyyy HH:mm");
                                            // Caches the still-valid token keyed by ABHA address,
                                            // with the time it was stored, or 29 minutes before
                                            // its exp when that is earlier, as screens reuse it
                                            // while the stamp is at most 28 whole minutes old.
                                            // Keeping it in xToken lets a later continueLogin skip
                                            // this lookup.
                                            Hashtable<String, CheckUserLoginStatusResponse> pendingRequestMap = DriefCaseApplication.getPendingRequestMap();
                                            CheckUserLoginStatusResponse accessTokenResponse = new CheckUserLoginStatusResponse();
                                            accessTokenResponse.setAccessTokenDtm(accessTokenDtm);
                                            accessTokenResponse.setAccessToken(token);
                                            pendingRequestMap.put(abhaAddress, accessTokenResponse);
                                            xToken = token;
                                            openKycActivity(abhaAddress, selectedAbhaNumber);
                                        }
                                    } else {
                                        startLoginTask(abhaAddress, selectedAbhaNumber);
                                    }
                                } else {
                                    // Below API 26 the payload cannot be decoded here, so a
                                    // present refresh token is always spent on a new token.
                                    if (object.has("ABHARefreshToken")) {
                                        regenerateAbhaToken(object, abhaAddress, selectedAbhaNumber);
                                    } else {
                                        startLoginTask(abhaAddress, selectedAbhaNumber);
                                    }
                                }
                            } catch (Exception e) {
                                // JSON, Base64 or missing-field errors anywhere in the body
                                // handling fall back to the OTP login.
                                AppLogger.logMessage("Exception", "Error: " + e.getMessage());
                                startLoginTask(abhaAddress, selectedAbhaNumber);
                            }

                        } else {
                            startLoginTask(abhaAddress, selectedAbhaNumber);

                        }

                    } else {
                        startLoginTask(abhaAddress, selectedAbhaNumber);
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // Only timeouts get a log line, with empty response fields, but every failure
                    // falls back to the OTP login.
                    if (t instanceof SocketTimeoutException) {
                        AppLogger.logIfEnabled(
                                AppConstants.buildLogLine("Timeout", trackingId, "lambda/AbhaToken/Get", new Gson().toJson(data), startTime, "", "", ""), lambdaTrackingId);


                    }
                    startLoginTask(abhaAddress, selectedAbhaNumber);
                }
            });
        } catch (Exception e) {
            // Catches errors thrown while the request is set up, before any callback can run.
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
            startLoginTask(abhaAddress, selectedAbhaNumber);
        }

    }

    /**
     * Asks the user to log in to the ABHA address through an OTP dialog. A received token is
     * stored and opens KYC; cancelling does nothing, so the user stays on this list.
     */
    private void startLoginTask(String abhaAddress, String selectedAbhaNumber) {
        abhaLoginHelper = new OtpDialog(AbhaNumberListActivity.this, abhaAddress,
                new AbhaLoadListener() {
                    @Override public void onAuthTokenReceived(String token) {
                        xToken = token;
                        openKycActivity(abhaAddress, selectedAbhaNumber);
                    }
                    @Override public void onOtpCancelled(String error) {}
                });
        abhaLoginHelper.show();
    }

    private String decodeUrlBase64(String encoded) {
        // The URL-safe alphabet handles the '-' and '_' characters of token segments. The bytes
        // are turned into text with the platform default charset.
        byte[] decoded = Base64.getUrlDecoder().decode(encoded);
        return new String(decoded);
    }

    /**
     * The comparison ignores case. A null argument throws inside the try and yields false.
     */
    private boolean isAbhaSystem(String systemStr) {
        try {
            if (systemStr.equalsIgnoreCase("ABHA-A")) {
                return true;
            }
        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
        }
        return false;
    }

    /**
     * A missing ABHARefreshToken throws at getString and ends in the OTP login. The progress
     * dialog shown here is dismissed by RegenerateTokenCallback.
     */
    private void regenerateAbhaToken(JSONObject object, String abhaAddress, String selectedAbhaNumber) {
        try {
            String refreshToken = object.getString("ABHARefreshToken");
            RegenerateAbhaTokenRequest data = new RegenerateAbhaTokenRequest();
            data.setRefreshToken(refreshToken);
            ProgressDialogManager.getInstance().show();

            String trackingId = mobileNumber + "_" + abhaAddress;
            String defaultLogStream = AppLogger.getLogStreamName();
            // Same prefix rule as the lookup, but without known Aadhaar digits the default comes
            // from AppLogger instead of the mobile number.
            String lambdaTrackingId = !lastFiveDigitsOfAadhaar.isEmpty() ? lastFiveDigitsOfAadhaar + "_" + DateUtils.formatNow("ddMM") : defaultLogStream;
            String startTime = DateUtils.formatNow("HH:mm:ss");
            // lambdaTrackingId is passed twice: once as the request's log id and once as the
            // stream the callback writes its log lines to.
            ApiCallHelper apiCallHelper = new ApiCallHelper(context, (accessToken, errCode, errReason) -> enqueueRegenerateToken(lambdaTrackingId, data, trackingId, startTime, lambdaTrackingId, abhaAddress, selectedAbhaNumber, accessToken, errCode, errReason));
            apiCallHelper.execute();

        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Error: " + e.getMessage());
            startLoginTask(abhaAddress, selectedAbhaNumber);
        }

    }

    private void enqueueRegenerateToken(String lambdaTrackingId, RegenerateAbhaTokenRequest data, String trackingId, String startTime, String callbackLogStream, String abhaAddress, String abhaNumber, String accessToken, int errCode, String errReason) {
        // errCode and errReason from ApiCallHelper are not checked; the access token is passed to
        // the request as given, and the callback decides what happens next.
        ApiClient2.createClient("").withAuth("").regenerateAbhaToken(accessToken, lambdaTrackingId, data).enqueue(new RegenerateTokenCallback(this, trackingId, data, startTime, callbackLogStream, abhaAddress, abhaNumber));
    }

    // Accessors used by RegenerateTokenCallback
    static void setXToken(AbhaNumberListActivity activity, String token) {
        // Writing the field means a later continueLogin on this instance skips the lookup.
        activity.xToken = token;
    }

    static void retryWithLogin(AbhaNumberListActivity activity, String abhaAddress, String selectedAbhaNumber) {
        // Lets the callback fall back to the OTP dialog, which is private to the activity.
        activity.startLoginTask(abhaAddress, selectedAbhaNumber);
    }

    static void launchKyc(AbhaNumberListActivity activity, String abhaAddress, String selectedAbhaNumber) {
        // The callback calls setXToken before this, because openKycActivity puts xToken into the
        // intent.
        activity.openKycActivity(abhaAddress, selectedAbhaNumber);
    }

}

/*
 * Shows the consent requests for one consentRequestId and lets the user revoke them behind a
 * 4-digit consent PIN, but first needs an ABHA access token to submit that request with. onCreate
 * reuses a token cached in DriefCaseApplication's pending-request map under the address from
 * getApiEndpoint. Otherwise requestAbhaToken fetches a stored token, checks its JWT "system" and
 * "exp" claims, and then uses it, refreshes it through regenerateAbhaToken and
 * RegenerateTokenCallback, or falls back to the OTP dialog in startLoginFlow. Each path that
 * obtains a token writes it back to the map with a timestamp and calls presenter.submitConsent.
 * The OTP path also starts the SMS User Consent listener, whose intent comes back through
 * onActivityResult with request code 1002 and goes on to the open OtpDialog.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ConsentDetailInfo;
import apps.driefcase.com.model.ConsentRequestDetailResponse;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AbhaTokenApi;
import unnamed.AbhaLoadListener;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.CmApiFactory;
import unnamed.ConfirmDialog;
import unnamed.ConsentAdapter;
import unnamed.ConsentPresenter;
import unnamed.ConsentPresenterImpl;
import unnamed.ConsentRequestView;
import unnamed.DateUtils;
import unnamed.DialogCallback;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.OtpDialog;
import unnamed.SmsBroadcastReceiver;
import unnamed.ToastHelper;
import unnamed.AbhaDetailsFragment;
import apps.driefcase.com.model.ErrorModel;

public class ConsentRequestEditActivity extends AppBaseAppCompatActivity implements ConsentRequestView {

    /**
     * Set to this activity in onCreate before the presenter is built; the dialogs, the SMS
     * receiver registration and the toasts all use it.
     */
    Context context;
    RecyclerView rvConsentList;
    Dialog pinDialog;
    /**
     * Starts empty, is replaced in onCreate by getApiEndpoint, and is lowercased after an OTP
     * login; it is the key for every read and write of the pending-request map.
     */
    String abhaAddress = "";
    /**
     * Set by the OTP and regenerate paths only; the direct stored-token path in requestAbhaToken
     * submits without assigning it.
     */
    String abhaToken;
    ConsentPresenter presenter;
    /**
     * Defaults to "" when the launching intent has no "consentRequestId" extra.
     */
    String consentRequestId = "";
    /**
     * Raw list whose items are cast to ConsentRequestDetailResponse; it stays null until
     * showConsentRequests runs.
     */
    ArrayList consentRequests;
    ConsentAdapter adapter;
    /**
     * Kept as a field so onActivityResult can hand the retrieved SMS to the dialog that is
     * currently open.
     */
    private OtpDialog otpDialog;
    /**
     * At most one receiver is registered at a time, because registerSmsReceiver unregisters any
     * earlier one first.
     */
    private SmsBroadcastReceiver smsReceiver;
    private Button btnRevoke;


    /**
     * Last-resort login reached from every failure branch, including the nested callback. The SMS
     * listener is started before the dialog opens so an OTP message that arrives while it is
     * showing can be caught. Each call builds a new OtpDialog.
     */
    void startLoginFlow() {
        requestSmsConsent();

        otpDialog = new OtpDialog(context, abhaAddress,
                new AbhaLoadListener() {
                    @Override
                    public void onAuthTokenReceived(String token) {
                        abhaToken = token;
                        // Minute-precision stamp in the same "dd-MM-yyyy HH:mm" pattern that
                        // onCreate parses when deciding whether a cached token is still fresh.
                        String formattedDate = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                        Hashtable<String, CheckUserLoginStatusResponse> hash = DriefCaseApplication.getPendingRequestMap();
                        CheckUserLoginStatusResponse loginStatus = new CheckUserLoginStatusResponse();
                        loginStatus.setAccessTokenDtm(formattedDate);
                        loginStatus.setAccessToken(token);
                        // The map key keeps the form onCreate looks up; abhaAddress itself is then
                        // replaced with its lowercase form for every later use in this instance.
                        hash.put(abhaAddress, loginStatus);
                        abhaAddress = abhaAddress.toLowerCase();
                        presenter.submitConsent(token, consentRequestId);

                    }

                    // Cancelling leaves the screen without a token, and consent is not submitted.
                    @Override
                    public void onOtpCancelled(String error) {

                    }
                });

        otpDialog.show();


    }

    private void requestAbhaToken() {


        GetAbhaTokenRequest tokenRequest = new GetAbhaTokenRequest();
        tokenRequest.setABHAAddress(abhaAddress);
        // One id per request, so the log line written on failure or response can be matched to
        // this call.
        String unique_id = UUID.randomUUID().toString();
        // Log file name is the mobile number plus day and month, so all calls on one day share a
        // file.
        String fileName = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        String timeNow = DateUtils.formatNow("HH:mm:ss");

        try {
            final Call<String> tokenCall = AbhaTokenApi
                    .client("")
                    .authorization("")
                    .getAbhaToken(tokenRequest);

            tokenCall.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Only timeouts get a log line; every failure, logged or not, falls through to
                    // the OTP login.
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", unique_id, "lambda/AbhaToken/Get", new Gson().toJson(tokenRequest), timeNow, "", "",
                                ""), fileName);

                    }

                    startLoginFlow();
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String endTime = DateUtils.formatNow("HH:mm:ss");
                    // Logged before the success check, so error responses are also recorded with
                    // their status code and body.
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", unique_id, "lambda/AbhaToken/Get", new Gson().toJson(tokenRequest), timeNow, String.valueOf(response.code()), response.body(),
                            endTime), fileName);
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                JSONObject tokenJson = new JSONObject(response.body());
                                // java.util.Base64 exists only from API 26 (O). Below that the JWT
                                // is not inspected, and any refresh token is used directly.
                                int sdkVersion = android.os.Build.VERSION.SDK_INT;
                                if (sdkVersion >= android.os.Build.VERSION_CODES.O) {

                                    if (tokenJson.has("ABHAToken")) {
                                        String accessToken = tokenJson.getString("ABHAToken");
                                        // A JWT is header.payload.signature, so parts[1] is the
                                        // payload; a token with no dot throws
                                        // ArrayIndexOutOfBoundsException, which the catch turns
                                        // into the OTP login.
                                        String[] parts = accessToken.split("\\.");
                                        String payload = parts[1];
                                        String decodedPayload = decodeBase64Url(payload);
                                        JSONObject jsonPayload = new JSONObject(decodedPayload);

                                        String system = jsonPayload.getString("system");

                                        // Tokens whose system claim is not "ABHA-A"
                                        // (case-insensitive) are not reused.
                                        if (!isAbhaSystem(system)) {
                                            startLoginFlow();
                                            return;
                                        }
                                        // exp is in epoch seconds, so the current time is divided
                                        // down from milliseconds to compare like with like.
                                        long exp = jsonPayload.getLong("exp");
                                        long currentTime = System.currentTimeMillis() / 1000;

                                        // An exp equal to the current second still counts as
                                        // valid; only a later current time triggers a refresh.
                                        if (currentTime > exp) {

                                            regenerateAbhaToken(tokenJson);
                                        } else {
                                            // The cache stamp is backdated when expiry is near.
                                            // With exp at now+3600 s, exp-1740 lies in the future
                                            // and the stamp is now; with exp at now+600 s,
                                            // exp-1740 is now-1140 s, so the stamp is 19 minutes
                                            // old and ages out of onCreate's freshness check
                                            // sooner.
                                            String formattedDate = DateUtils.formatDate(new Date(Math.min(System.currentTimeMillis(), (exp - 29 * 60) * 1000)), "dd-MM-yyyy HH:mm");
                                            Hashtable<String, CheckUserLoginStatusResponse> hash = DriefCaseApplication.getPendingRequestMap();
                                            CheckUserLoginStatusResponse loginStatus = new CheckUserLoginStatusResponse();
                                            loginStatus.setAccessTokenDtm(formattedDate);
                                            loginStatus.setAccessToken(accessToken);
                                            // Uses abhaAddress as it stands at response time,
                                            // which is lowercase if an OTP login already ran in
                                            // this instance.
                                            String key = abhaAddress;
                                            hash.put(key, loginStatus);
                                            presenter.submitConsent(accessToken, consentRequestId);

                                        }
                                    } else {
                                        startLoginFlow();
                                    }
                                } else {
                                    if (tokenJson.has("ABHARefreshToken")) {
                                        regenerateAbhaToken(tokenJson);
                                    } else {
                                        startLoginFlow();
                                    }
                                }

                            } catch (Exception e) {
                                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                                startLoginFlow();
                            }
                        } else {
                            startLoginFlow();
                        }
                    } else {
                        startLoginFlow();
                    }

                }
            });
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            startLoginFlow();
        }


    }

    /**
     * Decodes with the URL-safe alphabet ('-' and '_'); the java.util.Base64 decoder does not
     * require '=' padding, and the bytes become a String in the platform default charset.
     */
    private String decodeBase64Url(String input) {
        return new String(Base64.getUrlDecoder().decode(input));
    }

    /**
     * A null system would raise NullPointerException, which is caught and gives false, so only an
     * exact case-insensitive "ABHA-A" passes.
     */
    private boolean isAbhaSystem(String system) {
        try {
            if (system.equalsIgnoreCase("ABHA-A")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
        return false;
    }

    /**
     * Dismisses only; unlike hideProgressDialog it keeps the pinDialog reference.
     */
    private void dismissPinDialog(View view) {
        if (pinDialog != null) pinDialog.dismiss();
    }

    /**
     * Reads the single etCreateConsentPin field, not the four digit boxes, and passes the trimmed
     * text with the consent ids to presenter.verifyPin.
     */
    private void submitConsentPin(EditText confirmPassword, boolean isPinExists, String[] consentIds, View view) {
        if (confirmPassword.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().showMessage((Activity) context, getString(R.string.Please_enter_consent_pin));
            return;
        }
        AppUtils.logMessage("ConsentRequestDetail", "verifyConsentPin: isPinExists: " + isPinExists);
        if (isPinExists) {

            // Exactly four characters are required; "123" and "12345" are both rejected with a
            // toast.
            if (confirmPassword.getText().toString().length() != 4) {
                ToastHelper.getInstance().showMessage((Activity) context, getString(R.string.Please_enter_valid_4_digit_consent_pin));
                return;
            }
            String sPassword = confirmPassword.getText().toString().trim();
            AppUtils.logMessage("ConsentRequestDetail", "verifyConsentPin: sPassword entered");

            presenter.verifyPin(sPassword, consentIds);


        }
    }

    /**
     * errorCode and errorMessage from AuthTokenManager are not used here. Only its token is
     * passed to the regenerate call. RegenerateTokenCallback hides the loader and handles every
     * fallback.
     */
    private void requestRegeneratedToken(String fileName, RegenerateAbhaTokenRequest regenerateRequest, String unique_id, String timeNow, String token, int errorCode, String errorMessage) {
        // The callback gets the same unique_id, timeNow and fileName, so its log line pairs with
        // this request.
        CmApiFactory
                .client("")
                .authorization("")
                .regenerateAbhaToken(token, fileName, regenerateRequest)
                .enqueue(new RegenerateTokenCallback(this, unique_id, regenerateRequest, timeNow, fileName));
    }

    /**
     * getString throws if "ABHARefreshToken" is absent. It runs before the loader is shown, so
     * that failure leaves no loader on screen and falls back to the OTP login. The loader shown here is hidden
     * by RegenerateTokenCallback.
     */
    private void regenerateAbhaToken(JSONObject tokenJson) {
        try {

            String refreshToken = tokenJson.getString("ABHARefreshToken");


            RegenerateAbhaTokenRequest regenerateRequest = new RegenerateAbhaTokenRequest();
            regenerateRequest.setRefreshToken(refreshToken);
            LoaderManager.getInstance().show();
            String unique_id = UUID.randomUUID().toString();
            String fileName = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            String timeNow = DateUtils.formatNow("HH:mm:ss");


            new AuthTokenManager(context, (token, errorCode, errorMessage) -> {

                requestRegeneratedToken(fileName, regenerateRequest, unique_id, timeNow, token, errorCode, errorMessage);
            }).refreshToken();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            startLoginFlow();
        }


    }

    /**
     * Called from requestSmsConsent on every OTP login, so the old receiver is released first to
     * avoid stacking registrations.
     */
    private void registerSmsReceiver() {
        unregisterSmsReceiver();
        smsReceiver = new SmsBroadcastReceiver();
        smsReceiver.listener = new SmsBroadcastReceiver.SmsListener() {
            @Override
            public void onSmsReceived(Intent intent) {
                // The received intent is the system consent prompt; request code 1002 is the value
                // onActivityResult matches to read the SMS text.
                try {
                    ((Activity) context).startActivityForResult(intent, 1002);
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onTimeout() {
            }
        };

        // SEND_PERMISSION limits the broadcasts this receiver accepts to senders holding that
        // permission.
        IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);

        // The overload with an exported flag exists only from API 33; the receiver is exported
        // because the broadcast comes from outside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(smsReceiver, filter,
                    SmsRetriever.SEND_PERMISSION,
                    null, Context.RECEIVER_EXPORTED);
        } else {

            context.registerReceiver(smsReceiver, filter,
                    SmsRetriever.SEND_PERMISSION,
                    null);
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * that is logged, and the field is cleared either way.
     */
    private void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            try {
                context.unregisterReceiver(smsReceiver);
            } catch (IllegalArgumentException e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
            smsReceiver = null;
        }
    }

    /**
     * Starts the SMS User Consent listener and registers the receiver for the retrieved message.
     */
    private void requestSmsConsent() {
        try {
            // A null sender lets the consent prompt match an SMS from any number.
            SmsRetriever.getClient(context)
                    .startSmsUserConsent(null)
                    .addOnSuccessListener(unused -> {
                        // SMS listener started successfully
                    }).addOnFailureListener(e -> {
                        // Failed to start SMS listener
                    });
            // The receiver is registered without waiting for the task result, because both
            // listeners are empty.
            registerSmsReceiver();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Closes the PIN dialog if it is open and drops the reference; a later showConsentPinDialog
     * builds a new one.
     */
    @Override
    public void hideProgressDialog() {

        if (pinDialog != null) {
            if (pinDialog.isShowing()) {
                pinDialog.dismiss();
            }
            pinDialog = null;
        }

    }

    /**
     * Replaces the adapter and layout manager on every call, passing this activity to the adapter.
     */
    @Override
    public void showConsentRequests(ArrayList arrList) {
        consentRequests = arrList;

        adapter = new ConsentAdapter(context, arrList, this);
        rvConsentList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvConsentList.setAdapter(adapter);

        // The revoke-all button is shown unless any request is already revoked. For statuses
        // [Granted, Revoked] the loop hides it and stops at the second item; a null status would
        // throw here.
        btnRevoke.setVisibility(View.VISIBLE);
        for (int x = 0; x < consentRequests.size(); x++) {
            ConsentRequestDetailResponse consent = (ConsentRequestDetailResponse) consentRequests.get(x);
            if (consent.getStatus().equalsIgnoreCase("Revoked")) {
                btnRevoke.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Only request code 1002 with non-null data is handled; the whole SMS body goes to the
     * OtpDialog, if one exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002 && data != null) {
            String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
            if (otpDialog != null) {
                otpDialog.onOtpReceived(message);
            }
        }
    }


    /**
     * The receiver is registered on this activity's context, so it is unregistered before
     * destruction.
     */
    @Override
    protected void onDestroy() {
        unregisterSmsReceiver();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView, ahead of inflating the layout.
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.consent_request_edit_activity);
        btnRevoke = findViewById(R.id.btnRevoke);


        // Registers this activity with the application before the rest of setup runs.
        DriefCaseApplication.setHostContext(this);
        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));

        context = this;
        consentRequestId = (getIntent().getStringExtra("consentRequestId") != null) ? getIntent().getStringExtra("consentRequestId") : "";
        rvConsentList = findViewById(R.id.rvConsentList);

        presenter = new ConsentPresenterImpl(context, this);


        ImageButton backbtn = findViewById(R.id.backBtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Collects the id of every listed consent; with three requests the PIN dialog receives
        // three ids and revokes them together. The click relies on showConsentRequests having
        // filled consentRequests.
        btnRevoke.setOnClickListener(v -> {
            String[] consentArr = new String[consentRequests.size()];
            for (int x = 0; x < consentRequests.size(); x++) {
                ConsentRequestDetailResponse consent = (ConsentRequestDetailResponse) consentRequests.get(x);
                consentArr[x] = consent.getConsentDetail().getConsentId();
            }
            showConsentPinDialog(true, consentArr);
        });
        abhaAddress = DriefCaseApplication.getApiEndpoint();
        try {
            // A missing map entry makes get return null and throws here, which the catch turns
            // into requestAbhaToken.
            String accessTokenDtm = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(abhaAddress)).getAccessTokenDtm();
            // A stamp that passes this check is reused without a network call; a stale or
            // unparsable one leads to fetching a token.
            if (DateUtils.isWithinTwentyEightMinutes(DateUtils.parseDate(accessTokenDtm, "dd-MM-yyyy HH:mm"))) {
                String accessToken = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(abhaAddress)).getAccessToken();
                presenter.submitConsent(accessToken, consentRequestId);
            } else {
                requestAbhaToken();
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            requestAbhaToken();
        }
    }

    /**
     * Builds a new full-screen dialog on each call. With isPinExists true the confirm-PIN rows and
     * titles are hidden; with false the confirm row and titles are shown.
     */
    public void showConsentPinDialog(boolean isPinExists, String[] consentIds) {

        pinDialog = new Dialog(context);
        pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pinDialog.setContentView(R.layout.consent_pin_layout);
        pinDialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);


        AppConstants.applyFontRecursively((ViewGroup) pinDialog.findViewById(R.id.parent));


        TextView tvTitle = pinDialog.findViewById(R.id.tvTitle);
        TextView tvTitle2 = pinDialog.findViewById(R.id.tvTitle2);
        TextView tvCancel = pinDialog.findViewById(R.id.tvCancel);
        TextView tvSubmit = pinDialog.findViewById(R.id.tvSubmit);
        TextView tvCreatePin = pinDialog.findViewById(R.id.tvCreatePin);
        EditText confirmPassword = pinDialog.findViewById(R.id.etCreateConsentPin);


        LinearLayout confirmPinLayout = pinDialog.findViewById(R.id.confirmPinLayout);
        LinearLayout llConfiemPwd = pinDialog.findViewById(R.id.llConfiemPwd);


        EditText etText1 = pinDialog.findViewById(R.id.etText1);
        EditText etText2 = pinDialog.findViewById(R.id.etText2);
        EditText etText3 = pinDialog.findViewById(R.id.etText3);
        EditText etText4 = pinDialog.findViewById(R.id.etText4);
        EditText etConfirmText1 = pinDialog.findViewById(R.id.etConfirmText1);
        EditText etConfirmText2 = pinDialog.findViewById(R.id.etConfirmText2);
        EditText etConfirmText3 = pinDialog.findViewById(R.id.etConfirmText3);
        EditText etConfirmText4 = pinDialog.findViewById(R.id.etConfirmText4);
        if (isPinExists) {
            tvCreatePin.setText(getString(R.string.consent_pin));
            confirmPinLayout.setVisibility(View.GONE);
            llConfiemPwd.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);
            tvTitle2.setVisibility(View.GONE);

        } else {
            llConfiemPwd.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle2.setVisibility(View.VISIBLE);
        }


        tvCancel.setOnClickListener(view -> {
            dismissPinDialog(view);
        });

        // Submit reads the values captured when this dialog was built; each dialog has its own
        // consentIds.
        tvSubmit.setOnClickListener(view -> {
            submitConsentPin(confirmPassword, isPinExists, consentIds, view);
        });
        // Delete in boxes 2 to 4 moves focus back one box and clears it. onKey fires for both key
        // down and key up, and returning false lets the focused box handle the delete as well.
        etText2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    etText1.requestFocus();
                    etText1.setText("");
                }
                return false;
            }
        });
        etText3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    etText2.requestFocus();
                    etText2.setText("");
                }
                return false;
            }
        });
        etText4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    etText3.requestFocus();
                    etText3.setText("");
                }
                return false;
            }
        });
        // Typing into boxes 1 to 3 moves focus forward one box; whitespace-only text does not move
        // it.
        etText1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().trim().isEmpty()) {
                    etText2.requestFocus();
                }
            }
        });
        etText2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().trim().isEmpty()) {
                    etText3.requestFocus();
                }
            }
        });
        etText3.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().trim().isEmpty()) {
                    etText4.requestFocus();
                }
            }
        });

        etConfirmText1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().trim().isEmpty()) {
                    etConfirmText2.requestFocus();
                }
            }
        });
        // Confirm boxes 2 and 3 test the untrimmed text, so any character, including a space,
        // moves focus on, whereas box 1 trims first.
        etConfirmText2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().isEmpty()) {
                    etConfirmText3.requestFocus();

                }
            }
        });
        etConfirmText3.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().isEmpty()) {
                    etConfirmText4.requestFocus();
                }
            }
        });

        // The last confirm box has nowhere further to move focus, so its watcher is empty.
        etConfirmText4.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = pinDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is also set to MATCH_PARENT, so with the translucent background the dialog covers
        // the whole screen.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        pinDialog.show();
    }

    /**
     * Asks AbhaDetailsFragment to open its requests view through the "openRequests" argument,
     * swaps it in on the AppNavigationActivity instance, and then closes this screen.
     */
    @Override
    public void openRequestsScreen() {
        Fragment fragment = new AbhaDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("openRequests", true);
        fragment.setArguments(bundle);
        AppNavigationActivity.getInstance().replaceFragment(fragment);
        finish();
    }

    @Override
    public void confirmRevokeConsent(ConsentDetailInfo consentDetail) {
        // The warning names the HIU that would lose access.
        String message = getString(R.string.deleting_consent_revoke_access_from) + " " + consentDetail.getHiu().getName() + "";
        DialogCallback dialogCallback = new DialogCallback() {
            @Override
            public void onConfirm() {
                // Revoking this one consent goes through the same PIN step as revoking them all.
                showConsentPinDialog(true, new String[]{consentDetail.getConsentId()});
            }

            @Override
            public void onCancel() {

            }
        };

        ConfirmDialog confirmDialog = new ConfirmDialog(context, dialogCallback, message);
        confirmDialog.setPositiveLabel(getString(R.string.delete));
        confirmDialog.show();
    }

    /**
     * Handles the callback for an ABHA token regeneration API call.
     * <p>
     * This class implements the Retrofit {@link Callback} interface to process
     * the response or failure of a token regeneration request. It logs the result,
     * hides the loading indicator, and either updates the login state or triggers
     * the login flow as needed.
     */
    static class RegenerateTokenCallback implements Callback<String> {


        /**
         * A direct reference to the activity, so the callback can read abhaAddress and
         * consentRequestId and call startLoginFlow when the response arrives.
         */
        final ConsentRequestEditActivity activity;
        /**
         * The unique_id from regenerateAbhaToken, used to match this callback's log line to the
         * request.
         */
        final String requestId;
        final RegenerateAbhaTokenRequest request;
        final String timeNow;
        /**
         * Log file name in the mobile-number plus day-month form used by requestAbhaToken.
         */
        final String logName;

        RegenerateTokenCallback(
                ConsentRequestEditActivity activity,
                String requestId,
                RegenerateAbhaTokenRequest request,
                String timeNow,
                String logName
        ) {
            this.activity = activity;
            this.requestId = requestId;
            this.request = request;
            this.timeNow = timeNow;
            this.logName = logName;
        }


        /**
         * Called when the network request fails or never completes.
         *
         * @param call the original Retrofit call
         * @param t    the throwable describing the failure
         */
        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                AppUtils.logIfEnabled(
                        AppConstants.buildLogLine("Timeout", requestId, "cm/v3/phr/profile/regenerateToken", new Gson().toJson(request), timeNow, "", "", ""),
                        logName
                );
            }
            // The loader shown in regenerateAbhaToken is hidden before the fallback, so the OTP
            // dialog does not open under it.
            LoaderManager.getInstance().hide();
            activity.startLoginFlow();
        }


        /**
         * Called when the server responds.
         *
         * @param call     the original Retrofit call
         * @param response the HTTP response
         */
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            String endTime = DateUtils.formatNow("HH:mm:ss");
            // Unlike the token fetch, this log line leaves the response body empty.
            AppUtils.logIfEnabled(
                    AppConstants.buildLogLine("Success", requestId, "cm/v3/phr/profile/regenerateToken", new Gson().toJson(request), timeNow, String.valueOf(response.code()), "", endTime),
                    logName
            );
            // Hidden before any branching, so every outcome below leaves the loader off.
            LoaderManager.getInstance().hide();
            if (response.isSuccessful()) {
                AppUtils.logMessage("ProviderListFragment", "Regenerate abha token response code: " + response.code());

                if (response.body() != null) {
                    ErrorModel errorModel = new ErrorModel();
                    try {
                        // The body is read as an ErrorModel envelope; a body that does not parse
                        // goes to the OTP login.
                        errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                        activity.startLoginFlow();
                        return;
                    }


                    // Only errorCode 0 counts as success; a null model or any other code goes to
                    // the OTP login.
                    if (errorModel != null && errorModel.getErrorCode() == 0) {

                        try {

                            // responseData holds a JSON string; the new token sits under its
                            // "token" key.
                            JSONObject responseData = new JSONObject(errorModel.getResponseData());
                            // Without a "token" key, the login flow starts.
                            if (responseData.has("token")) {
                                String token = responseData.getString("token");
                                // Stamped with the current time, not backdated from an expiry as
                                // the stored-token path does.
                                String formattedDate = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                                Hashtable<String, CheckUserLoginStatusResponse> hash = DriefCaseApplication.getPendingRequestMap();
                                CheckUserLoginStatusResponse loginObj = new CheckUserLoginStatusResponse();
                                loginObj.setAccessTokenDtm(formattedDate);
                                loginObj.setAccessToken(token);
                                // Written under the activity's current abhaAddress, so onCreate on
                                // a later visit can reuse it while it stays fresh.
                                hash.put(activity.abhaAddress, loginObj);
                                activity.abhaToken = token;
                                activity.presenter.submitConsent(token, activity.consentRequestId);


                            } else {
                                activity.startLoginFlow();
                            }

                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                            activity.startLoginFlow();
                        }


                    } else {
                        activity.startLoginFlow();
                    }
                } else {
                    activity.startLoginFlow();
                }

            } else {
                activity.startLoginFlow();
            }

        }
    }
}

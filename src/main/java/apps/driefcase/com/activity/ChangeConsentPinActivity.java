/*
 * Runs a screen for changing or resetting the consent PIN of one ABHA address chosen from a
 * spinner. In the change path, the old PIN is verified, which yields a transaction id, and a new
 * PIN is then set against that id. In the forgot-PIN path, the screen gets an ABHA access token by
 * several routes and asks for a PIN-reset OTP. It validates that OTP into a consent token and then
 * resets the PIN with it. Tokens are cached in the application's pending request map under
 * healthId, together with a "dd-MM-yyyy HH:mm" timestamp. Every failure while getting a token
 * falls back to the OtpDialog helper, which asks for the PIN-reset OTP itself once it has a token.
 * OTP SMS messages are read through the SMS User Consent API and the result is routed back through
 * onActivityResult.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.ForgotConsentPinGenerateOtpResponse;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;

import java.net.SocketTimeoutException;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AbhaLoadListener;
import unnamed.AbhaTokenApi;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.ChangeConsentPinCallback;
import unnamed.ChangeConsentPinContract;
import unnamed.ChangeConsentPinPresenter;
import unnamed.CmApiFactory;
import unnamed.DateUtils;
import unnamed.DialogCallback;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.MessageDialog;
import unnamed.OtpDialog;
import unnamed.SmsBroadcastReceiver;
import unnamed.ToastHelper;

/**
 * Network work is delegated to ChangeConsentPinPresenter, which reports back through the
 * ChangeConsentPinCallback methods implemented at the end of this class; those callbacks drive
 * which layout or dialog is shown next.
 */
public class ChangeConsentPinActivity extends AppBaseAppCompatActivity implements ChangeConsentPinCallback {
    LinearLayout layoutChangePin;
    LinearLayout layoutNewChangePin;

    EditText oldPinField;
    TextView submitButton;
    TextView forgotPinButton;

    EditText newPinField;
    TextView submitNewPinButton;

    Context context;
    ChangeConsentPinContract presenter;

    Dialog otpDialog;
    Dialog consentPinDialog;
    /**
     * Not read anywhere in this class; the ABHA address in use is kept in healthId instead.
     */
    String selectedAbhaAddress = "";
    /**
     * ABHA address that every token lookup, cache write and OTP request uses; it starts from the
     * "healthId" intent extra and is overwritten by each spinner selection.
     */
    String healthId = "";
    /**
     * Set by onConsentPinVerified and then sent with the new PIN, so the new-PIN step depends on a
     * successful old-PIN verification first.
     */
    String transactionId = "";
    /**
     * Consent token from onOtpValidated, which resetConsentPin needs; it is empty until an OTP has
     * been validated.
     */
    String consentToken = "";
    /**
     * Kept so that results under request code 1002 can be forwarded to the OTP dialog helper
     * created by startOtpHelper.
     */
    private OtpDialog smsOtpHelper;
    /**
     * Points at the OTP box of the dialog last built by showOtpDialog, so that an OTP read from
     * SMS can be written into it.
     */
    private EditText otpField;
    /**
     * At most one receiver is registered at a time; registerSmsReceiver and onDestroy unregister
     * the current one.
     */
    private SmsBroadcastReceiver smsReceiver;

    /**
     * Request code for the SMS consent screen; onActivityResult matches on it to send the message
     * text to extractOtpFromSms.
     */
    private final int smsRequestCode = 1001; // Unique request code for SMS

    /**
     * Applies the app locale before inflating the layout so that resource strings resolve in that
     * locale, and registers this activity as the host context before any views or the presenter
     * are used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.applyAppLocale(ChangeConsentPinActivity.this);
        setContentView(R.layout.change_consent_pin_activity);
        DriefCaseApplication.setHostContext(ChangeConsentPinActivity.this);

        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));
        context = ChangeConsentPinActivity.this;
        layoutChangePin= findViewById(R.id.llChangePin);
        layoutNewChangePin= findViewById(R.id.llNewChangePin);
        oldPinField = findViewById(R.id.etOldConsentPin);
        submitButton= findViewById(R.id.tvSubmit);
        forgotPinButton= findViewById(R.id.tvForgotPin);
        newPinField= findViewById(R.id.etNewConsentPin);
        submitNewPinButton= findViewById(R.id.tvSubmitNewPin);
        ImageView backButton = findViewById(R.id.backBtn);
        presenter = new ChangeConsentPinPresenter(context,this);

        // The intent extra is only the initial address; the spinner listener below replaces it on
        // each selection.
        Intent intent = getIntent();
        healthId = intent.getStringExtra("healthId");
        // The spinner lists the cached ABHA addresses kept by the application; the same array is
        // indexed by position in onItemSelected.
        final String[] abhaAddresses = DriefCaseApplication.getCachedKeys();
        Spinner spinner = findViewById(R.id.abhaAddressSpinner);
        try {
            // Both overrides apply the medium typeface, so the closed spinner and its drop-down
            // rows look the same.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,  android.R.layout.simple_spinner_item, abhaAddresses) {
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    TextView v = (TextView) super.getDropDownView(position, convertView, parent);
                    v.setTypeface(DriefCaseApplication.getMediumTypeface());
                    return v;
                }

                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTypeface(DriefCaseApplication.getMediumTypeface());
                    return v;
                }
            };
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // Preselects the entry equal to the intent's healthId by case-sensitive comparison; if
            // none matches, the spinner keeps its first entry.
            for (int i = 0; i < spinner.getCount(); i++) {
                if (spinner.getItemAtPosition(i).equals(healthId)) {
                    spinner.setSelection(i);
                    break;
                }
            }
        } catch (Exception e) {
            // If building the adapter throws, for example because the cached array is null, the
            // spinner stays empty and healthId keeps the intent value.
            e.printStackTrace();
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The selected address is stored lowercased, so later map lookups and cache writes
                // all use the lowercase form.
                healthId = abhaAddresses[position].toLowerCase();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // Do nothing
            }
        });
        backButton.setOnClickListener(v -> finish());

        // Starts SMS listening first so that an OTP SMS sent during the token fetch can still be
        // caught.
        forgotPinButton.setOnClickListener(v -> {
            try{
                startSmsRetriever();
                // Reuses the cached token only when its stored time passes the DateUtils recency
                // check; otherwise a fresh token is fetched.
                if(DateUtils.isWithinTwentyEightMinutes(DateUtils.parseDate(((CheckUserLoginStatusResponse)DriefCaseApplication.getPendingRequestMap().get(healthId)).getAccessTokenDtm(),"dd-MM-yyyy HH:mm"))){
                    String accessToken = ((CheckUserLoginStatusResponse)DriefCaseApplication.getPendingRequestMap().get(healthId)).getAccessToken();
                    presenter.requestPinOtp(accessToken);
                }
                else {
                    fetchAbhaToken();
                }
            }
            catch (Exception e)
            {
                // A missing map entry makes getAccessTokenDtm throw, and an unparsable time throws
                // as well; both land here and fall back to fetching a new token.
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                fetchAbhaToken();
            }
        });
        submitButton.setOnClickListener(v -> submitOldPin(v));
        submitNewPinButton.setOnClickListener(v -> submitNewPin(v));
    }

    /**
     * Asks the token endpoint for a stored ABHA token for healthId. A token that is still valid is
     * cached and used at once, an expired one is refreshed through regenerateAbhaToken, and every
     * other outcome opens the OTP dialog helper.
     */
    private void fetchAbhaToken(){
        final GetAbhaTokenRequest requestModel = new GetAbhaTokenRequest();
        requestModel.setABHAAddress(healthId);
        // Account key written into each log line, for example "9876543210_user@abdm" for that
        // mobile number and address.
        String accNum = DriefCaseApplication.mobileNumber + "_" + healthId;
        AppUtils.logMessage("DashboardFragment", "check token on lambda request: " + new Gson().toJson(requestModel));
        // Log entries go to one file per mobile number per day, named by day and month, e.g.
        // "9876543210_0703".
        String fileName = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        final String startTime = DateUtils.formatNow("HH:mm:ss");
        try {
            AbhaTokenApi.getInstance("").getService("").getAbhaToken(requestModel).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    // Only timeouts are logged here; every kind of failure still falls through to
                    // the OTP dialog helper.
                    if(t instanceof SocketTimeoutException)
                    {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout",accNum, "lambda/AbhaToken/Get", new Gson().toJson(requestModel), startTime, "", "", ""),fileName);
                    }
                    startOtpHelper();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String endTime = DateUtils.formatNow("HH:mm:ss");
                    // Every response that arrives is logged with the "Success" label and its HTTP
                    // code, so non-2xx replies show up only through that code.
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success",accNum, "lambda/AbhaToken/Get", new Gson().toJson(requestModel), startTime, String.valueOf(response.code()), "", endTime),fileName);
                    if (response.isSuccessful()) {
                        AppUtils.logMessage("DashboardFragment", "check token on lambda response: " + response.code());
                        if(response.body()!=null)
                        {
                            try
                            {
                                // The body is expected as a raw JSON string holding "ABHAToken"
                                // and/or "ABHARefreshToken"; a JSON error or cast error is caught
                                // below and leads to the OTP dialog helper.
                                JSONObject tokenResponse = new JSONObject((String) response.body());
                                // java.util.Base64, used to read the token payload, exists only
                                // from API 26, so older devices skip local inspection and always
                                // refresh through the refresh token.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                    if(tokenResponse.has("ABHAToken"))
                                    {
                                        String accessToken = tokenResponse.getString("ABHAToken");
                                        // The token is treated as a JWT: the text between the
                                        // first and second dots is the base64url payload holding
                                        // the "system" and "exp" claims.
                                        String[] chunks = accessToken.split("\\.");
                                        JSONObject tokenObject = new JSONObject(decodeUrlBase64(chunks[1]));
                                        String system=tokenObject.getString("system");
                                        // Only tokens whose system claim is "ABHA-A" are used; any
                                        // other system goes to the OTP dialog helper instead of
                                        // being cached.
                                        if(!isAbhaAddressSystem(system)){
                                            startOtpHelper();
                                            return;
                                        }
                                        // exp is in epoch seconds, so the current time is
                                        // converted to seconds before comparing; an exp even one
                                        // second in the past triggers a refresh.
                                        long exp = tokenObject.getLong("exp");
                                        long currentTimeInSeconds = System.currentTimeMillis() / 1000L;
                                        if (currentTimeInSeconds > exp) {
                                            regenerateAbhaToken(tokenResponse);
                                        }
                                        else
                                        {
                                            // The cached time is the earlier of now and 29 minutes
                                            // before expiry; a token expiring in 10 minutes is
                                            // stamped 19 minutes ago, while one with more than 29
                                            // minutes left is stamped with the current time.
                                            String tokenGenerationTime= DateUtils.formatDate(new Date(Math.min(System.currentTimeMillis(), (exp - 29 * 60) * 1000)), "dd-MM-yyyy HH:mm");
                                            Hashtable hashtable=DriefCaseApplication.getPendingRequestMap();
                                            CheckUserLoginStatusResponse responseModel = new CheckUserLoginStatusResponse();
                                            responseModel.setAccessTokenDtm(tokenGenerationTime);
                                            responseModel.setAccessToken(accessToken);
                                            // Caching under healthId lets the next forgot-PIN tap,
                                            // the old-PIN submit and the OTP verify step reuse
                                            // this token without another fetch.
                                            hashtable.put(healthId,responseModel);
                                            presenter.requestPinOtp(accessToken);
                                        }
                                    }
                                    else
                                        startOtpHelper();
                                }
                                else
                                {
                                    // Below API 26 the payload is not inspected, so a refresh
                                    // token is always exchanged for a new access token when one is
                                    // present.
                                    if(tokenResponse.has("ABHARefreshToken"))
                                    {
                                        regenerateAbhaToken(tokenResponse);
                                    }
                                    else
                                        startOtpHelper();
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                startOtpHelper();
                            }
                        }
                        else {
                            startOtpHelper();
                        }
                    }
                    else
                        startOtpHelper();
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
            startOtpHelper();
        }
    }

    /**
     * Fallback for every token failure: the OtpDialog obtains a token for healthId by itself and
     * hands it on to requestPinOtp, while a cancel does nothing.
     */
    private void startOtpHelper(){
        smsOtpHelper = new OtpDialog(context,  healthId, new AbhaLoadListener() {
            @Override
            public void onAuthTokenReceived(String token)
            {
                presenter.requestPinOtp(token);
            }

            @Override
            public void onOtpCancelled(String message)
            {

            }
        });
        smsOtpHelper.show();
    }

    /**
     * Reads the refresh token and shows the loader, then gets an app auth token from
     * AuthTokenManager; its callback carries out the actual regeneration call.
     */
    private void regenerateAbhaToken(JSONObject tokenResponse){
        try{
            // Throws when "ABHARefreshToken" is absent; the catch below then opens the OTP dialog
            // helper.
            final String refreshToken = tokenResponse.getString("ABHARefreshToken");
            final RegenerateAbhaTokenRequest requestModel = new RegenerateAbhaTokenRequest();
            requestModel.setRefreshToken(refreshToken);
            // The loader stays visible until requestConsentPinChange hides it in either its
            // failure or response callback.
            LoaderManager.getInstance().showLoader();
            final String accNum = DriefCaseApplication.mobileNumber + "_" + healthId;
            final String fileName = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            final String startTime = DateUtils.formatNow("HH:mm:ss");
            new AuthTokenManager(this, (accessToken, code, errorMessage) -> {
                requestConsentPinChange(fileName, requestModel, accNum, startTime, accessToken, code, errorMessage);
            }).refreshToken();
        }
        catch (Exception e){
            e.printStackTrace();
            startOtpHelper();
        }
    }

    /**
     * Exchanges the refresh token for a new ABHA access token through the regenerateToken
     * endpoint, using the auth token from AuthTokenManager. On success the token is cached for
     * healthId and the PIN-reset OTP is requested; every other outcome opens the OTP dialog
     * helper.
     */
    private void requestConsentPinChange(
            String fileName,
            RegenerateAbhaTokenRequest requestModel,
            String accNum,
            String startTime,
            String authToken,
            int code,
            String errorMessage
    ) {
        // The per-day log file name is also passed to the service call, next to the auth token and
        // the request body.
        CmApiFactory.getInstance("").getService("").regenerateAbhaToken(authToken, fileName, requestModel).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                if(t instanceof SocketTimeoutException) {
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout",accNum, "cm/v3/phr/profile/regenerateToken", "", startTime,"", "", ""),fileName);
                }
                // The loader is hidden on each exit path, failure and response alike, before any
                // fallback dialog appears.
                LoaderManager.getInstance().hideLoader();
                startOtpHelper();
            }

            @Override
            public void onResponse(Call call, Response response) {
                String endTime = DateUtils.formatNow("HH:mm:ss");
                // Unlike the token fetch, the request body is left out of this log line, so the
                // refresh token is not written to the log file.
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Success",accNum, "cm/v3/phr/profile/regenerateToken", "", startTime, String.valueOf(response.code()), "", endTime),fileName);
                LoaderManager.getInstance().hideLoader();
                if (response.isSuccessful()) {
                    AppUtils.logMessage("DashboardFragment", "Regenerate abha token response: " + response.code());
                    if(response.body()!=null)
                    {
                        ErrorModel errorModel=new ErrorModel();
                        try {
                            // The body is a JSON string wrapping an error code and a nested
                            // responseData string; a parse failure ends in the OTP dialog helper.
                            errorModel =new Gson().fromJson((String) response.body(), ErrorModel.class);
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                            startOtpHelper();
                            return;
                        }
                        // Error code 0 marks success; any other code, or responseData without a
                        // "token" key, falls back to the OTP dialog helper.
                        if (errorModel.getErrorCode()==0)
                        {
                            try
                            {
                                JSONObject abhaResponse = new JSONObject(errorModel.getResponseData());
                                if(abhaResponse.has("token"))
                                {
                                    String accessToken = abhaResponse.getString("token");
                                    // A regenerated token is stamped with the current time, unlike
                                    // the back-dated stamp used for tokens read from the token
                                    // endpoint.
                                    String tokenGenerationTime= DateUtils.formatNow("dd-MM-yyyy HH:mm");
                                    Hashtable hashtable=DriefCaseApplication.getPendingRequestMap();
                                    CheckUserLoginStatusResponse responseModel = new CheckUserLoginStatusResponse();
                                    responseModel.setAccessTokenDtm(tokenGenerationTime);
                                    responseModel.setAccessToken(accessToken);
                                    hashtable.put(healthId,responseModel);
                                    presenter.requestPinOtp(accessToken);
                                }
                                else {
                                    startOtpHelper();
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                startOtpHelper();
                            }
                        }
                        else {
                            startOtpHelper();
                        }
                    }
                    else {
                        startOtpHelper();
                    }


                }
                else {
                    startOtpHelper();
                }
            }
        });
    }
    /**
     * Decodes base64url text, with '-' and '_' in place of '+' and '/'; invalid input throws
     * IllegalArgumentException, which the caller's catch turns into the OTP dialog fallback.
     */
    private String decodeUrlBase64(String input) {
        return new String(Base64.getUrlDecoder().decode(input));
    }

    /**
     * The comparison ignores case; a null system code throws inside the try and yields false.
     */
    private boolean isAbhaAddressSystem(String systemCode) {
        try {
            return systemCode.equalsIgnoreCase("ABHA-A");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Verifies the typed old PIN with the cached token for healthId; a successful check arrives as
     * onConsentPinVerified with a transaction id.
     */
    private void submitOldPin(View view){
        if (oldPinField.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().show((Activity) context, getString(R.string.Please_enter_pin));
            return;
        }
        else {
            try {
                // With no cached entry for healthId this throws and the tap only logs, showing
                // nothing to the user.
                String accessToken = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(healthId)).getAccessToken();
                presenter.verifyConsentPin(oldPinField.getText().toString().trim(),accessToken , "");
            }
            catch (Exception e)
            {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        }
    }
    /**
     * Sends the new PIN with the transaction id from the old-PIN check; onNewConsentPinSet reports
     * success.
     */
    private void submitNewPin(View view){
        if (newPinField.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().show((Activity) context, getString(R.string.Please_enter_pin));
            return;
        }
        else {

            presenter.setNewConsentPin(newPinField.getText().toString().trim(),transactionId , "");
        }
    }

    /**
     * Starts SMS User Consent listening and registers the receiver that forwards the consent
     * intent.
     */
    private void startSmsRetriever() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);

        // A null sender lets the consent prompt be offered for an SMS from any number; start
        // success and failure are both ignored.
        client.startSmsUserConsent(null)
                .addOnSuccessListener(aVoid -> {
                    // SMS retrieval started
                })
                .addOnFailureListener(e -> {
                    // Failed to start SMS retrieval
                });
        // Each tap of "forgot PIN" replaces the receiver registered by the previous one.
        registerSmsReceiver();
    }

    /**
     * Builds a receiver whose consent intent opens the system screen under smsRequestCode, so that
     * the chosen SMS comes back through onActivityResult.
     */
    private void registerSmsReceiver() {
        // Unregistering the earlier receiver keeps registrations from piling up across repeated
        // taps.
        if (smsReceiver != null) unregisterReceiver(smsReceiver);
        smsReceiver = new SmsBroadcastReceiver();
        smsReceiver.listener = new SmsBroadcastReceiver.SmsListener() {
            @Override
            public void onConsentIntent(Intent intent) {
                // Launch the consent dialog to let the user select OTP
                startActivityForResult(intent, smsRequestCode);
            }

            @Override
            public void onTimeout() {
                // Handle the case when SMS timeout occurs
            }
        };

        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // SEND_PERMISSION limits senders to holders of the SMS Retriever permission, and from
            // API 33 the receiver is marked exported so that Google Play services, running in
            // another process, can deliver to it.
            registerReceiver(smsReceiver, intentFilter,SmsRetriever.SEND_PERMISSION,null,RECEIVER_EXPORTED);
        } else {
            registerReceiver(smsReceiver, intentFilter,SmsRetriever.SEND_PERMISSION,null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver still registered at teardown; without this the activity would leak
        // its registration.
        if (smsReceiver != null) unregisterReceiver(smsReceiver);
    }

    /**
     * Routes SMS results by request code: 1002 forwards the raw message to the OtpDialog helper,
     * and smsRequestCode sends it through the six-digit extraction that fills this class's own OTP
     * box.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1002) {
            if (data != null) {
                String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                if (smsOtpHelper != null) {
                    smsOtpHelper.onOtpReceived(message); // Pass the message to the OTP dialog
                }
            }
        }
        else if (requestCode == smsRequestCode) {
            // Extract OTP from the consent dialog
            if (data != null) {
                // EXTRA_SMS_MESSAGE holds the full SMS text the user approved on the consent
                // screen.
                String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                extractOtpFromSms(message);
            }
        }
    }

    /**
     * Takes the first six-digit run in the SMS, e.g. "Your OTP is 482913" gives "482913"; a longer
     * digit run gives its first six digits.
     */
    private void extractOtpFromSms(String message) {
        // The empty alternative lets a match start anywhere in the text, not only at its start.
        Pattern pattern = Pattern.compile("(|^)\\d{6}");
        Matcher matcher = pattern.matcher(message);
        if (matcher.find()) {
            String otp = matcher.group(0);
            if(otp.length() == 6) {
                // Set OTP in the dialog if it has been created
                if (otpDialog != null && otpField != null) {
                    // If the OTP dialog is already shown, the code is filled in at once; otherwise
                    // one retry runs after 2000 ms, and the OTP is dropped if the dialog still
                    // does not exist then.
                    setOtpText(otp);  // OTP dialog is created and otpField is initialized
                } else {
                    // Delay setting the OTP if the dialog is not yet created
                    new Handler().postDelayed(() -> setOtpTextOnUiThread(otp), 2000);
                }
            }
        }
    }

    /**
     * Repeats the null check because the delayed retry can run before any OTP dialog has been
     * built.
     */
    private void setOtpText(String otp) {
        if (otpDialog != null && otpField != null) {
            otpField.setText(otp); // Set the extracted OTP to the EditText
        }
    }

    /**
     * Posts the text update to the main thread, where view changes must happen.
     */
    private void setOtpTextOnUiThread(String otp) {
        runOnUiThread(() -> setOtpText(otp));
    }

    /**
     * Entry point after the presenter has sent the PIN-reset OTP; the response supplies the
     * session id that validation needs.
     */
    @Override
    public void onOtpGenerated(ForgotConsentPinGenerateOtpResponse value) {
        showOtpDialog(value);
    }
    /**
     * Builds a full-screen OTP dialog with the timer and resend views hidden. Verify sends the
     * cached token, the session id and the typed OTP to validateOtp, which reports back through
     * onOtpValidated.
     */
    public void showOtpDialog(ForgotConsentPinGenerateOtpResponse sessionIdResponse) {
        otpDialog = new Dialog(this);
        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otpDialog.setContentView(R.layout.otp_dialog);
        otpDialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);

        AppConstants.applyFontRecursively((ViewGroup) otpDialog.findViewById(R.id.parentlayout));

        TextView title = otpDialog.findViewById(R.id.tvTitle);
        title.setText(getString(R.string.otp));
        TextView tvResendOtp = otpDialog.findViewById(R.id.tvResendOtp);
        // Stored in the field so that extractOtpFromSms can fill in a code read from SMS.
        otpField = otpDialog.findViewById(R.id.etOTP);
        TextView verifyOtpButton = otpDialog.findViewById(R.id.tv_ok);
        TextView cancelButton = otpDialog.findViewById(R.id.tv_Cancel);
        TextView tvTimer = otpDialog.findViewById(R.id.tvTimer);
        tvTimer.setVisibility(View.GONE);
        tvResendOtp.setVisibility(View.GONE);
        title.setTypeface(DriefCaseApplication.getMediumTypeface());
        verifyOtpButton.setTypeface(DriefCaseApplication.getMediumTypeface());
        cancelButton.setTypeface(DriefCaseApplication.getMediumTypeface());
        tvResendOtp.setTypeface(DriefCaseApplication.getMediumTypeface());
        tvTimer.setTypeface(DriefCaseApplication.getMediumTypeface());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpDialog.dismiss();
            }
        });

        verifyOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otpField.getText().toString().trim().isEmpty()) {
                    ToastHelper.getInstance().show((Activity) context, getString(R.string.Please_enter_OTP));
                    return;
                }
                else {
                    try {
                        // Needs the token cached earlier for healthId; a missing entry, or an OTP
                        // that is not a number for parseInt, is caught and only logged.
                        String accessToken = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(healthId)).getAccessToken();
                        presenter.validateOtp(accessToken, sessionIdResponse.getSessionId(), Integer.parseInt(otpField.getText().toString().trim()));
                    }
                    catch (Exception e)
                    {
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                    }
                }
            }
        });

        // Copies the window attributes and widens both sides to MATCH_PARENT, so the translucent
        // background covers the whole screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = otpDialog.getWindow();
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        otpDialog.show();
    }
    /**
     * Hides the old-PIN layout and shows the new-PIN one, so the new PIN can only be entered after
     * verification supplies the transaction id.
     */
    @Override
    public void onConsentPinVerified(String transactionId) {
        this.transactionId = transactionId;
        layoutChangePin.setVisibility(View.GONE);
        layoutNewChangePin.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the activity only when the success dialog is confirmed; cancelling leaves the screen
     * open.
     */
    @Override
    public void onNewConsentPinSet() {
        String message=getString(R.string.pin_updated_successfully);
        MessageDialog messageDialog = new MessageDialog(context, message, new DialogCallback() {
            @Override
            public void onConfirm() {
                finish();
            }
            @Override
            public void onCancel() {
            }

        });
        messageDialog.show();
    }
    /**
     * Dismisses the OTP dialog and saves the consent token before opening the single-field PIN
     * dialog that resetConsentPin needs.
     */
    @Override
    public void onOtpValidated(String token) {
        if (otpDialog != null)
            otpDialog.dismiss();
        this.consentToken = token;
        showConsentPinDialog(true);
    }
    /**
     * Builds a full-screen PIN dialog; with isPinExists true it shows one field and resets the PIN
     * with the consent token, while false shows a create field and a confirm field.
     */
    public void showConsentPinDialog(boolean isPinExists) {
        consentPinDialog = new Dialog(context);
        consentPinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        consentPinDialog.setContentView(R.layout.consent_pin_layout);
        consentPinDialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);

        AppConstants.applyFontRecursively((ViewGroup) consentPinDialog.findViewById(R.id.parent));
        TextView createPin = consentPinDialog.findViewById(R.id.tvCreatePin);
        TextView confirmPin = consentPinDialog.findViewById(R.id.tvConfirmPin);
        TextView btnCancel = consentPinDialog.findViewById(R.id.tvCancel);
        TextView btnSubmit = consentPinDialog.findViewById(R.id.tvSubmit);
        EditText etCreatePin = consentPinDialog.findViewById(R.id.etCreateConsentPin);
        EditText etConfirmPin = consentPinDialog.findViewById(R.id.etConfirmConsentPin);
        // The single-field mode relabels the first field and hides the confirm label and input, so
        // only etCreatePin is checked.
        if (isPinExists) {
            createPin.setText(getString(R.string.create_pin));
            confirmPin.setVisibility(View.GONE);
            etConfirmPin.setVisibility(View.GONE);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consentPinDialog.dismiss();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etCreatePin.getText().toString().trim().isEmpty()) {
                    ToastHelper.getInstance().show((Activity) context, getString(R.string.Please_enter_create_pin));
                    return;
                } else if (!isPinExists && etConfirmPin.getText().toString().trim().isEmpty()) {
                    ToastHelper.getInstance().show((Activity) context, getString(R.string.Please_enter_confirm_pin));
                    return;
                } else {
                    AppUtils.logMessage("ChangeConsentPinActivity", "openConsentPinDialog: isPinExists: " + isPinExists);
                    if (isPinExists) {
                        // The length check counts raw characters before trimming, so "1234"
                        // passes, while "123" or "12345" get the four-digit message.
                        if (etCreatePin.getText().toString().length() != 4) {
                            ToastHelper.getInstance().show((Activity) context, getString(R.string.Please_enter_valid_4_digit_consent_pin));
                            return;
                        } else {
                            String sPassword = etCreatePin.getText().toString().trim();
                            AppUtils.logMessage("ChangeConsentPinActivity", "openConsentPinDialog: sPassword entered");
                            // Sends the trimmed PIN with the consent token from onOtpValidated;
                            // success arrives as onConsentPinReset.
                            presenter.resetConsentPin(consentToken,sPassword);
                        }
                    } else {
                        // In two-field mode both entries must be exactly four characters and equal
                        // after trimming; "1234" and "1243" get the mismatch message.
                        if (etCreatePin.getText().toString().length() != 4) {
                            ToastHelper.getInstance().show((Activity) context, getString(R.string.Please_enter_valid_4_digit_create_pin));
                            return;
                        } else if (etConfirmPin.getText().toString().length() != 4) {
                            ToastHelper.getInstance().show((Activity) context, getString(R.string.Please_enter_valid_4_digit_confirm_pin));
                            return;
                        } else if (!etCreatePin.getText().toString().trim().equals(etConfirmPin.getText().toString().trim())) {
                            ToastHelper.getInstance().show((Activity) context, "Create pin and Confirm pin not match");
                            return;
                        } else {
                            AppUtils.logMessage("ChangeConsentPinActivity", "openConsentPinDialog: sPassword entered");

                        }
                    }
                }
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = consentPinDialog.getWindow();
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        consentPinDialog.show();
    }
    /**
     * Closes the PIN dialog and shows a toast but keeps the activity open, unlike the change path,
     * which finishes after its success dialog.
     */
    @Override
    public void onConsentPinReset() {
        if (consentPinDialog != null) {
            consentPinDialog.dismiss();
        }
        ToastHelper.getInstance().show((Activity) context, "Consent Pin updated successfully");
    }

}

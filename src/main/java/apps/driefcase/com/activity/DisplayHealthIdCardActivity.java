/*
 * Shows the signed-in user's ABHA cards. One expandable header is built per matching ABHA address
 * entry in the application's item list. When a header asks for its card, the screen finds a usable
 * ABHA token, fetching or regenerating one or falling back to an SMS OTP, then downloads the card
 * image and attaches it under that header. Tokens are shared through two application-wide tables
 * keyed by address: getPendingRequestMap, which is read first, and getResponseCache. Every route
 * ends with AuthTokenManager.refreshToken, whose callback calls fetchHealthCard, and
 * onActivityResult passes a received SMS to the open OTP dialog.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.AbhaAddressDetails;
import apps.driefcase.com.model.AbhaAddressListModel;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.GetPhrAbhaCardRequest;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;

import com.mindorks.placeholderview.ExpandablePlaceHolderView;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import apps.driefcase.com.activity.AbhaAddressHeaderView.AbhaCardListener;
import unnamed.ToastHelper;
import unnamed.CommonUtils;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.AbhaTokenApi;
import unnamed.AppUtils;
import unnamed.NetworkUtils;
import unnamed.RetrofitClient;
import unnamed.ProgressLoader;
import unnamed.AuthTokenManager;
import unnamed.AbhaLoadListener;
import unnamed.OtpDialog;

/**
 * Implements AbhaCardListener so each AbhaAddressHeaderView it creates can call back into
 * loadAbhaCard and onAbhaCardAdded.
 */
public class DisplayHealthIdCardActivity extends AppBaseAppCompatActivity implements AbhaCardListener {

    /**
     * Holds this activity; the callbacks cast it to Activity for toasts, and AuthTokenManager and
     * OtpDialog receive it.
     */
    Context context;

    private ExpandablePlaceHolderView abhaCardList;
    /**
     * Filled from intent extras; the memberId field is handed to every card child view next to the
     * per-call memberId argument of the same name.
     */
    String healthId = "", memberId = "";
    /**
     * Keeps the most recent OtpDialog so onActivityResult can give it the SMS text; each
     * startSmsVerification call replaces it.
     */
    private OtpDialog smsVerifier;
    /**
     * Stays false unless the intent carries the shortcut extra; when true, other users' entries
     * may also get headers.
     */
    private boolean viewFromShortcuts = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setupActivity(this);
        setContentView(R.layout.display_health_card_layout);
        context = this;

        // Registers this screen as the application's host context before any view or network work
        // starts.
        DriefCaseApplication.setHostContext(this);

        ViewGroup vg = findViewById(R.id.parent);
        CommonUtils.setupLayout(vg);

        healthId = getIntent().getStringExtra("healthId");
        memberId = getIntent().getStringExtra("memberId");

        // Each entry becomes one AbhaAddressListModel in the same order, and the same list object
        // is passed to every header view created below.
        String[] healthIdList = getIntent().getStringArrayExtra("healthIdList");

        if(getIntent().hasExtra("isViewAbhaCardFromAppShortcuts")){
            viewFromShortcuts = getIntent().getBooleanExtra("isViewAbhaCardFromAppShortcuts", false );
        }

        // The raw address array is also stored application-wide through setCachedKeys.
        DriefCaseApplication.setCachedKeys(healthIdList);

        abhaCardList = findViewById(R.id.rvAbhaCardList);

        ArrayList<AbhaAddressListModel> abhaAddressDetailsList = new ArrayList<>();
        for (String s : healthIdList) {
            AbhaAddressListModel abhaAddressListModel = new AbhaAddressListModel();
            abhaAddressListModel.setAbhaAddress(s);
            abhaAddressDetailsList.add(abhaAddressListModel);
        }

        // A null item list means the address details have not been loaded yet, so the screen shows
        // a toast and closes without headers; finish only schedules closing, so the back button
        // listener below is still set.
        if (DriefCaseApplication.getItemList() == null) {
            ToastHelper.getInstance().showMessage(this, getString(R.string.please_wait_for_getting_abha_address_list));
            finish();
        } else {
            try{
                // An entry gets a header when its userId equals the app user id ignoring case.
                // When opened from a shortcut, entries of other users also get one, but only if
                // the app user is the parent, so a parent account sees every entry while a member
                // account sees only its own.
                for (int j = 0; j < DriefCaseApplication.getItemList().size(); j++) {
                    if(((AbhaAddressDetails) DriefCaseApplication.getItemList().get(j)).getUserId().equalsIgnoreCase(DriefCaseApplication.getAppUserId())){
                        abhaCardList.addView(new AbhaAddressHeaderView(context, ((AbhaAddressDetails) DriefCaseApplication.getItemList().get(j)).getAbhaAddress(), ((AbhaAddressDetails) DriefCaseApplication.getItemList().get(j)).getHealthIDNumber(), DisplayHealthIdCardActivity.this, abhaAddressDetailsList));
                    }else if(viewFromShortcuts){
                        if (DriefCaseApplication.getAppUserId().equalsIgnoreCase(DriefCaseApplication.getParentId())) {
                            abhaCardList.addView(new AbhaAddressHeaderView(context, ((AbhaAddressDetails) DriefCaseApplication.getItemList().get(j)).getAbhaAddress(), ((AbhaAddressDetails) DriefCaseApplication.getItemList().get(j)).getHealthIDNumber(), DisplayHealthIdCardActivity.this, abhaAddressDetailsList));
                        }
                    }
                }
            }catch (Exception e){
                AppUtils.logMessage("Exception","Error: "+e.getMessage());
            }
        }
        ((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(v -> {
            closeOnBackClick(v);
        });
    }

    private void closeOnBackClick(View view) {
        finish();
    }

    @Override
    public void onBackPress() {
        finish();
    }

    @Override
    public void loadAbhaCard(ArrayList<AbhaAddressListModel> healthIdArrayList, String abhaAddress, String memberId, AbhaAddressHeaderView currentView) {
        try {
            boolean isTokenValid = false;
            if (DriefCaseApplication.getPendingRequestMap().get(abhaAddress) != null) {
                Date expTime = DateUtils.parseDate(((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(abhaAddress)).getAccessTokenDtm(), "dd-MM-yyyy HH:mm");
                isTokenValid = DateUtils.isWithinTwentyEightMinutes(expTime);
                if (isTokenValid) {
                    new AuthTokenManager(context, (authToken, errorCode, errorMessage) -> {
                        //  Call fetchHealthCard
                        fetchHealthCard(healthIdArrayList.size(), authToken, abhaAddress,memberId, currentView);
                    }).refreshToken();
                }

            } else if (DriefCaseApplication.getResponseCache().get(abhaAddress) != null) {
                Date expTime = DateUtils.parseDate(((CheckUserLoginStatusResponse) DriefCaseApplication.getResponseCache().get(abhaAddress)).getAccessTokenDtm(), "dd-MM-yyyy HH:mm");
                isTokenValid = DateUtils.isWithinTwentyEightMinutes(expTime);
                if (isTokenValid) {
                    new AuthTokenManager(context, (authToken, errorCode, errorMessage) -> {
                        //  Call fetchHealthCard
                        fetchHealthCard(healthIdArrayList.size(), authToken, abhaAddress,memberId, currentView);
                    }).refreshToken();
                }
            }

            // Without an entry, or with a stamp that was rejected, a new ABHA token is requested
            // from the server.
            if (!isTokenValid) {
                fetchAbhaToken(healthIdArrayList.size(), abhaAddress,memberId, currentView);
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    @Override
    public void onAbhaCardAdded(String abhaAddress, AbhaAddressHeaderView currentView) {
        // Expands the header so the card just attached under it becomes visible.
        abhaCardList.expand(currentView);
    }

    /**
     * It is used to Fetch the Health card Image and add it under the header view
     * */
    public void fetchHealthCard(int size, String authToken, String abhaAddress, String memberId, AbhaAddressHeaderView currentView) {
        // Offline, only a network error toast is shown and no token lookup or request happens.
        if (NetworkUtils.isConnected()) {
            String accessToken = "";
            // The loader shown here is hidden in both onResponse and onFailure.
            ProgressLoader.getInstance().show();
            try {
                // Token lookup mirrors loadAbhaCard: pending map first, response cache otherwise.
                // A missing entry throws inside this try and leaves accessToken empty, so the
                // check below sends no request.
                if (DriefCaseApplication.getPendingRequestMap() != null) {
                    if (DriefCaseApplication.getPendingRequestMap().get(abhaAddress) != null) {
                        accessToken = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(abhaAddress)).getAccessToken();
                    } else {
                        accessToken = ((CheckUserLoginStatusResponse) DriefCaseApplication.getResponseCache().get(abhaAddress)).getAccessToken();
                    }
                } else {
                    accessToken = ((CheckUserLoginStatusResponse) DriefCaseApplication.getResponseCache().get(abhaAddress)).getAccessToken();
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
            if (accessToken != null && !accessToken.isEmpty()) {
                // unId pairs the request and response log entries; requestString joins address and
                // token with "***" only for these log details.
                String unId = UUID.randomUUID().toString();
                String url = "cm/v3/phr/profile/phrcard";
                String requestString = abhaAddress + "***" + accessToken;
                String encryptedRequestDetails = CommonUtils.buildApiLogDetails(unId, url, requestString, "", "", "Request");
                // The same key is logged against and sent as the corelationid header of the card
                // request.
                String key = AppUtils.buildLogStreamName();
                AppUtils.logIfEnabled(encryptedRequestDetails, key);
                GetPhrAbhaCardRequest req = new GetPhrAbhaCardRequest();
                // The ABHA token travels in the body as XToken, the app auth token in the
                // Authorization header and the address in the PHRID header.
                req.setXToken(accessToken);
                // The anonymous callback needs an effectively final copy; it is later given to the
                // card child view.
                String finalAccessToken = accessToken;
                PhrApiClient.getClient("").getApi("").getPhrCard(authToken, key, req, abhaAddress).enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        String encryptedResponseDetails = CommonUtils.buildApiLogDetails(unId, url, requestString, String.valueOf(response.code()), (String) response.body(), "Response");
                        AppUtils.logIfEnabled(encryptedResponseDetails, key);
                        ProgressLoader.getInstance().hide();
                        AppUtils.logMessage("AbhaCardAdapter", "getHealthIdCard Reps: " + "response.code(): " + response.code());
                        AppUtils.logMessage("AbhaCardAdapter", "getHealthIdCard Reps: " + "response.body(): " + (String) response.body());

                        // 401, 403 and 404 get their own toasts. Retrofit leaves body null for
                        // other non-2xx codes, so those reach the service-unavailable toast at the
                        // end.
                        if (response.code() == 401) {
                            ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.Unauthorized_access));
                        } else if (response.code() == 403) {
                            ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.Forbidden));
                        } else if (response.code() == 404) {
                            ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.Not_found));
                        } else if (response.body() != null) {
                            ErrorModel errorModel = new ErrorModel();
                            errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
                            // Error code 0 marks success, and then responseData carries the card
                            // image as base64 text, decoded with the DEFAULT flags, which tolerate
                            // line breaks.
                            if (errorModel.getErrorCode() == 0) {
                                try {
                                    if (errorModel.getResponseData() != null) {
                                        if (!errorModel.getResponseData().isEmpty()) {
                                            String base64String = errorModel.getResponseData();
                                            byte[] decodedString = android.util.Base64.decode(base64String, android.util.Base64.DEFAULT);
                                            // decodeByteArray returns null for bytes that are not
                                            // an image; then nothing is attached and no message is
                                            // shown.
                                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                            if (decodedByte != null) {
                                                abhaCardList.addChildView(currentView, new AbhaCardChildView(context, decodedByte, abhaAddress,memberId, false, DisplayHealthIdCardActivity.this.memberId, size, DisplayHealthIdCardActivity.this, finalAccessToken));
                                                onAbhaCardAdded(abhaAddress, currentView);
                                                // Marks the first entry with this address as
                                                // downloaded and writes the list back to the header;
                                                // the loop stops at that match.
                                                ArrayList<AbhaAddressListModel> healthIdArrayList = currentView.getHealthIdArrayList();
                                                for (int k = 0; k < healthIdArrayList.size(); k++) {
                                                    if (healthIdArrayList.get(k).getAbhaAddress().equals(abhaAddress)) {
                                                        AbhaAddressListModel abhaAddressListModel = currentView.getHealthIdArrayList().get(k);
                                                        abhaAddressListModel.setAbhaCardDownloaded(true);
                                                        healthIdArrayList.set(k, abhaAddressListModel);
                                                        currentView.setHealthIdArrayList(healthIdArrayList);
                                                        break;
                                                    }
                                                }
                                            }
                                        } else {
                                            ToastHelper.getInstance().showMessage((Activity) context, getString(R.string.ABHA_services_unavailable_error));
                                        }
                                    } else {
                                        ToastHelper.getInstance().showMessage((Activity) context, getString(R.string.ABHA_services_unavailable_error));
                                    }

                                } catch (Exception e) {
                                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                                }
                            } else {
                                // A non-zero error code shows the server's own message.
                                ToastHelper.getInstance().showMessage((Activity) context, errorModel.getErrorMessage());
                            }
                        } else {
                            ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.ABHA_services_unavailable_error));
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // A transport failure is logged and the loader hidden, with no message to
                        // the user.
                        String encryptedResponseDetails = CommonUtils.buildApiLogDetails(unId, url, requestString, "", "", "Failure");
                        AppUtils.logIfEnabled(encryptedResponseDetails, key);
                        ProgressLoader.getInstance().hide();
                    }
                });
            }
        } else {
            ToastHelper.getInstance().showMessage((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * It is used to Fetch the Abha Token for the ABHA Address
     *
     * @param size        = healthIdArrayList.size()
     * @param abhaAddress = It is the AbhaAddress
     * @param memberId    = It is the member id
     * @param currentView = It is the current View from adapter
     * */
    private void fetchAbhaToken(int size, String abhaAddress,String memberId, AbhaAddressHeaderView currentView) {
        // The request carries only the address; its JSON form is logged under a fresh unId and log
        // key.
        GetAbhaTokenRequest req = new GetAbhaTokenRequest();
        req.setABHAAddress(abhaAddress);
        String unId = UUID.randomUUID().toString();
        String url = "lambda/AbhaToken/Get";
        String encryptedRequestDetails = CommonUtils.buildApiLogDetails(unId, url, new Gson().toJson(req), "", "", "Request");
        String key = AppUtils.buildLogStreamName();
        AppUtils.logIfEnabled(encryptedRequestDetails, key);
        try {
            AbhaTokenApi.create("").getService("").getAbhaToken(req).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    String encryptedResponseDetails = CommonUtils.buildApiLogDetails(unId, url, "", String.valueOf(response.code()), (String) response.body(), "Response");
                    AppUtils.logIfEnabled(encryptedResponseDetails, key);
                    // A non-2xx code, an empty body, a parse exception or a transport failure all
                    // lead to SMS verification.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                JSONObject tokenJson = new JSONObject((String) response.body());
                                // On API 26 and above the stored token is checked here, using
                                // java.util.Base64. Below 26 the token is not inspected: only a
                                // present ABHARefreshToken leads to regeneration, and otherwise
                                // nothing more happens.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // With no "ABHAToken" in the body, SMS verification starts.
                                    if (tokenJson.has("ABHAToken")) {
                                        String abhaToken = tokenJson.getString("ABHAToken");
                                        // The token is split as a three-part JWT and its middle
                                        // part is decoded as the payload; split takes a regex, so
                                        // the dot is escaped. A token without a dot throws here
                                        // and falls into the catch, which starts SMS verification.
                                        String[] split = abhaToken.split("\\.");
                                        JSONObject payload = new JSONObject(base64UrlDecode(split[1]));

                                        // A missing system claim also throws into the catch; a
                                        // claim other than ABHA-A falls back to the OTP.
                                        String system = payload.getString("system");
                                        if (!isAbhaSystem(system)) {
                                            //  return if token is not for abha address
                                            startSmsVerification(abhaAddress,size,memberId,currentView);
                                            return;
                                        }

                                        // exp is in seconds since the epoch, so the current time
                                        // is divided by 1000 before comparing; with exp 1000 and
                                        // now 1001 the token is regenerated.
                                        long expTime = payload.getLong("exp");
                                        long currentTime = System.currentTimeMillis() / 1000;

                                        if (currentTime > expTime) {
                                            // token expired, regenerate it
                                            regenerateAbhaToken(tokenJson,abhaAddress,size,memberId,currentView);
                                        } else {
                                            // The stamp records when the token was stored.
                                            // loadAbhaCard later reuses the token while this
                                            // time is at most 28 whole minutes old, so a token
                                            // with less than 29 minutes left is stamped 29 minutes
                                            // before its exp instead, and is not reused past it.
                                            String accessTokenDtm = DateUtils.formatDate(new Date(Math.min(System.currentTimeMillis(), (expTime - 29 * 60) * 1000)), "dd-MM-yyyy HH:mm");
                                            // Example of the stamp: at 10:00 with exp at 10:40,
                                            // exp minus 29 minutes is 10:11, so the stamp stays
                                            // 10:00; with exp at 10:20 it becomes 09:51. The entry
                                            // then goes into the response cache.
                                            Hashtable<String, CheckUserLoginStatusResponse> availableTokens = DriefCaseApplication.getResponseCache();
                                            CheckUserLoginStatusResponse checkUserLoginStatusResponse = new CheckUserLoginStatusResponse();
                                            checkUserLoginStatusResponse.setAccessTokenDtm(accessTokenDtm);
                                            checkUserLoginStatusResponse.setAccessToken(abhaToken);
                                            availableTokens.put(abhaAddress, checkUserLoginStatusResponse);
                                            // Removing the pending entry matters because
                                            // loadAbhaCard and fetchHealthCard read the pending
                                            // map first and would otherwise keep using the older
                                            // token.
                                            if (DriefCaseApplication.getPendingRequestMap() != null) {
                                                DriefCaseApplication.getPendingRequestMap().remove(abhaAddress);
                                            }

                                            // fetch and display the card
                                            new AuthTokenManager(context, (authToken, errorCode, errorMessage) -> {
                                                //  Call fetchHealthCard
                                                fetchHealthCard(size, authToken, abhaAddress,memberId, currentView);
                                            }).refreshToken();
                                        }
                                    } else {
                                        startSmsVerification(abhaAddress,size,memberId,currentView);
                                    }
                                } else {
                                    // Without that field nothing further happens on this path.
                                    if (tokenJson.has("ABHARefreshToken")) {
                                        // regenerate the token
                                        regenerateAbhaToken(tokenJson,abhaAddress,size,memberId,currentView);
                                    }
                                }

                            } catch (Exception e) {
                                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                                startSmsVerification(abhaAddress,size,memberId,currentView);
                            }
                        } else {
                            startSmsVerification(abhaAddress,size,memberId,currentView);
                        }
                    } else {
                        startSmsVerification(abhaAddress,size,memberId,currentView);
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    String encryptedResponseDetails = CommonUtils.buildApiLogDetails(unId, url, "", "", "", "Failure");
                    AppUtils.logIfEnabled(encryptedResponseDetails, key);
                    // A transport failure goes to the OTP path after logging.
                    startSmsVerification(abhaAddress,size,memberId,currentView);
                }
            });
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * It is used to Start SMS verification and fetch the card once verified
     *
     * @param abhaAddress = It is the AbhaAddress
     * @param size        = healthIdArrayList.size()
     * @param memberId    = It is the member id
     * @param currentView = It is the current View from adapter
     * */
    void startSmsVerification(String abhaAddress, int size, String memberId, AbhaAddressHeaderView currentView) {
        // Cancelling the dialog does nothing. Once the dialog reports a token, the card is
        // fetched, and fetchHealthCard reads the ABHA token from the shared tables, not from the
        // address the callback receives.
        smsVerifier = new OtpDialog(context, abhaAddress, new AbhaLoadListener() {
            @Override
            public void onOtpCancelled(String message) {}

            @Override
            public void onAuthTokenReceived(String address) {
                new AuthTokenManager(context, (authToken, errorCode, errorMessage) -> {
                    //  Call fetchHealthCard
                    fetchHealthCard(size, authToken, abhaAddress,memberId, currentView);
                }).refreshToken();
            }
        });
        smsVerifier.show();
    }

    /**
     * It is used to Decode a Base64 URL encoded part of the ABHA Token
     *
     * @param regeneratedAbhaTokenString = It is the encoded token part
     * @return the decoded string value
     * */
    private String base64UrlDecode(String regeneratedAbhaTokenString) {
        // JWT parts use the URL-safe alphabet, often without padding, which getUrlDecoder accepts;
        // the bytes become text in the platform default charset.
        return new String(Base64.getUrlDecoder().decode(regeneratedAbhaTokenString));
    }

    /**
     * Method to check whether the token was issued for an ABHA address
     *
     * @param system = system claim of the token
     * */
    private boolean isAbhaSystem(String system) {
        // Matches ABHA-A ignoring case; an exception such as a null argument is logged and counts
        // as not ABHA.
        try {
            if (system.equalsIgnoreCase("ABHA-A")) {
                return true;
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * It is used to Regenerate New Abha Token when the Access Token Expired
     *
     * @param abhaJson    = It is the abhaJson
     * @param abhaAddress = It is the AbhaAddress
     * @param size        = healthIdArrayList.size()
     * @param memberId    = It is the member id
     * @param currentView = It is the current View from adapter
     * */
    private void regenerateAbhaToken(JSONObject abhaJson, String abhaAddress, int size, String memberId, AbhaAddressHeaderView currentView) {
        // A missing ABHARefreshToken throws a JSONException, which sends the flow to SMS
        // verification.
        try {
            String abhaRefrshToken = abhaJson.getString("ABHARefreshToken");
            RegenerateAbhaTokenRequest req = new RegenerateAbhaTokenRequest();
            req.setRefreshToken(abhaRefrshToken);
            // The loader shown here is hidden by RegenerateTokenCallback in both outcomes.
            ProgressLoader.getInstance().show();
            String unId = UUID.randomUUID().toString();
            String url = "cm/v3/phr/profile/regenerateToken";
            String encryptedRequestDetails = CommonUtils.buildApiLogDetails(unId, url, new Gson().toJson(req), "", "", "Request");

            // The log key is the mobile number, an underscore and today's day and month as ddMM;
            // it is also sent as the corelationid header.
            String baseFilePath = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            AppUtils.logIfEnabled(encryptedRequestDetails, baseFilePath);
            // The request is sent only from the refresh callback, because the Authorization header
            // needs the app auth token it returns.
            new AuthTokenManager(context, (authToken, errorCode, errorMessage) -> {
                PhrApiClient.getClient("").getApi("").regenerateToken(authToken, baseFilePath, req).enqueue(new RegenerateTokenCallback(DisplayHealthIdCardActivity.this, unId, baseFilePath, abhaAddress, size, memberId, currentView));
            }).refreshToken();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            startSmsVerification(abhaAddress, size, memberId, currentView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 1002 and data carries the SMS text under
        // SmsRetriever.EXTRA_SMS_MESSAGE; resultCode is not checked, and the text is passed on
        // only while a dialog exists.
        if (requestCode == 1002 && data != null) {
            String message = data.getStringExtra(com.google.android.gms.auth.api.phone.SmsRetriever.EXTRA_SMS_MESSAGE);
            if (smsVerifier != null) {
                smsVerifier.onOtpReceived(message);
            }
        }
    }

    /**
     * Answers the token regeneration for one card: the new token is kept for the address (stamped
     * "dd-MM-yyyy HH:mm", as fetchAbhaToken does) and the card is fetched; any failure falls back
     * to the SMS OTP.
     */
    static class RegenerateTokenCallback implements Callback<String> {
        /**
         * All fields are captured at construction because the response arrives after
         * regenerateAbhaToken has returned; the activity reference reaches startSmsVerification,
         * fetchHealthCard and its context.
         */
        final DisplayHealthIdCardActivity activity;
        final String requestId;
        final String logKey;
        final String abhaAddress;
        final int size;
        final String memberId;
        final AbhaAddressHeaderView currentView;

        RegenerateTokenCallback(DisplayHealthIdCardActivity activity, String requestId, String logKey, String abhaAddress,
                                int size, String memberId, AbhaAddressHeaderView currentView) {
            this.activity = activity;
            this.requestId = requestId;
            this.logKey = logKey;
            this.abhaAddress = abhaAddress;
            this.size = size;
            this.memberId = memberId;
            this.currentView = currentView;
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A transport failure hides the loader and moves to the OTP path.
            ProgressLoader.getInstance().hide();
            activity.startSmsVerification(abhaAddress, size, memberId, currentView);
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            ProgressLoader.getInstance().hide();
            AppUtils.logIfEnabled(CommonUtils.buildApiLogDetails(requestId, "cm/v3/phr/profile/regenerateToken", "",
                    String.valueOf(response.code()), response.body(), "Response"), logKey);
            try {
                // The chain of nulls folds every failure into one check: an unsuccessful or empty
                // response, a non-zero error code or a payload without "token" all start SMS
                // verification. responseData must itself be a JSON object; other text throws into
                // the catch.
                ErrorModel errorModel = response.isSuccessful() && response.body() != null
                        ? new Gson().fromJson(response.body(), ErrorModel.class) : null;
                JSONObject data = errorModel == null || errorModel.getErrorCode() != 0 ? null : new JSONObject(errorModel.getResponseData());
                if (data == null || !data.has("token")) {
                    activity.startSmsVerification(abhaAddress, size, memberId, currentView);
                    return;
                }
                CheckUserLoginStatusResponse tokenEntry = new CheckUserLoginStatusResponse();
                // The new token is stamped with the current time and stored in the pending map,
                // which both token readers consult first. If that map is null, put throws, and the
                // catch falls back to the OTP.
                tokenEntry.setAccessTokenDtm(DateUtils.formatNow("dd-MM-yyyy HH:mm"));
                tokenEntry.setAccessToken(data.getString("token"));
                DriefCaseApplication.getPendingRequestMap().put(abhaAddress, tokenEntry);
                new AuthTokenManager(activity.context, (authToken, code, message) ->
                        activity.fetchHealthCard(size, authToken, abhaAddress, memberId, currentView)).refreshToken();
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                activity.startSmsVerification(abhaAddress, size, memberId, currentView);
            }
        }
    }

    /**
     * Retrofit service for this screen's PHR calls: the full ABHA card of an address and the token
     * regeneration. Requests go where RetrofitClient.serverUrl sends the consent manager's host.
     */
    static class PhrApiClient {

        /**
         * Both paths start with a slash, so Retrofit resolves them from the host root and drops
         * any path in the base URL.
         */
        interface PhrApi {
            @POST("/v3/phr/profile/phrcard")
            Call<String> getPhrCard(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body GetPhrAbhaCardRequest request, @Header("PHRID") String phrId);

            @POST("/v3/phr/profile/regenerateToken")
            Call<String> regenerateToken(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body RegenerateAbhaTokenRequest request);
        }

        private final String baseUrl;

        private PhrApiClient(String baseUrl) {
            // A null or empty argument selects the built-in default; both callers pass an empty
            // string.
            this.baseUrl = baseUrl == null || baseUrl.isEmpty() ? "https://cm.service.example/" : baseUrl;
        }

        static PhrApiClient getClient(String baseUrl) {
            return new PhrApiClient(baseUrl);
        }

        /**
         * Builds a new Retrofit on each call. Callbacks are posted to the main looper so they can
         * touch views and show toasts. Scalars comes first so String response bodies stay raw
         * text, while Gson, which accepts every type, serializes the request models.
         */
        PhrApi getApi(String unused) {
            return new Retrofit.Builder()
                    .baseUrl(RetrofitClient.serverUrl(baseUrl))
                    .callbackExecutor(command -> new android.os.Handler(android.os.Looper.getMainLooper()).post(command))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(PhrApi.class);
        }
    }
}

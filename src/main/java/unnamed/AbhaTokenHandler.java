/*
 * Runs the ABHA linking flow for a chosen address. A recent cached ABHA token is reused; otherwise
 * the stored token is fetched, its JWT system and expiry are checked, an expired one is
 * regenerated from its refresh token, and an OTP dialog opens when a usable token cannot be
 * obtained. Usable tokens are cached per address in DriefCaseApplication's pending request map
 * with the time they were stored, and selectUser reads that time back to choose between reuse and
 * refetch. Address-list and regenerate calls, and link calls after a new token, first get an auth
 * token from AuthTokenManager, whose callback continues the chain. Results reach the
 * ConsentListener as health data links, address arrays or a consent confirmation, and
 * requestPatientLinks relies on selectUser having stored the address its 1401 retry uses.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ConsentRequestModel;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.GetUserAbhaAddressListRequest;
import apps.driefcase.com.model.PatientHealthDataProviderModel;
import apps.driefcase.com.model.PatientLinkRequest;
import apps.driefcase.com.model.PatientLinkResponse;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import apps.driefcase.com.model.ErrorModel;

/**
 * The context given to the constructor is cast to Activity for every toast and for finish, so it
 * must be an Activity even though the parameter is named applicationContext.
 */
public class AbhaTokenHandler implements LinkingCallbacks, AbhaLoadListener {

    Context context;
    ConsentListener listener;
    /**
     * Address from the latest selectUser call; the 1401 retry and its fallback login use it
     * instead of requestPatientLinks' first argument.
     */
    private String currentUserId = "";
    /**
     * True once a 1401 link error has triggered a token refetch; cleared by selectUser and by a
     * second 1401, but a successful link response leaves it set.
     */
    private boolean linkTokenRetried = false;

    public AbhaTokenHandler(Context applicationContext, ConsentListener consentCallback) {
        context = applicationContext;
        listener = consentCallback;
    }

    @Override
    public void selectUser(String serialNumber, String userId) {

        // Each new selection records its address and gets its own single 1401 retry.
        currentUserId = userId;
        linkTokenRetried = false;
        if (NetworkUtils.isConnected()) {
            LoaderManager.getInstance().show();
            try {

                String tokenTimestamp = "";

                // Entries are written by requestAbhaToken and RegenerateTokenCallback; with no
                // entry the timestamp stays empty and a fresh token is requested.
                if (DriefCaseApplication.getPendingRequestMap().get(userId) != null) {
                    tokenTimestamp = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(userId))
                            .getAccessTokenDtm();
                }

                // Reuse the cached token only while its timestamp is still recent enough
                boolean tokenValid = false;
                if (!tokenTimestamp.isEmpty()) {
                    // Both cache writers format with this same dd-MM-yyyy HH:mm pattern, so the
                    // writers and this parse must keep one pattern.
                    tokenValid = DateUtils.isWithinTwentyEightMinutes(
                            DateUtils.parseDate(tokenTimestamp, "dd-MM-yyyy HH:mm"));
                }

                if (tokenValid) {
                    String cachedToken = ((CheckUserLoginStatusResponse) DriefCaseApplication
                            .getPendingRequestMap().get(userId)).getAccessToken();
                    // A reused token goes straight to the link call without an AuthTokenManager
                    // round trip, with serialNumber as the first argument.
                    requestPatientLinks(serialNumber, cachedToken);
                } else {
                    requestAbhaToken(userId);
                }
            } catch (Exception e) {
                // Any exception from the lookup or the date check is only logged, and neither
                // request is sent.
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        } else {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Shows the loader, then waits for AuthTokenManager; its callback sends the address-list
     * request, and HealthIdListCallback hides the loader and passes the addresses to the listener.
     */
    @Override
    public void fetchHealthIdList() {
        if (NetworkUtils.isConnected()) {
            LoaderManager.getInstance(context).show();
            GetUserAbhaAddressListRequest request = new GetUserAbhaAddressListRequest();
            AppUtils.logMessage("ConsentRequestImpl", "getHealthIdList Req: " + new Gson().toJson(request));
            new AuthTokenManager(context, (token, errorCode, errorMessage) -> fetchAbhaAddressList(request, token, errorCode, errorMessage)).refreshToken();
        } else {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Only 200 and 202 count as created, so another 2xx such as 201 gets the generic toast; a
     * non-2xx status or a transport failure only hides the loader.
     */
    @Override
    public void createConsentRequest(ConsentRequestModel payload, String dateKey) {

        if (NetworkUtils.isConnected()) {
            LoaderManager.getInstance().show();
            AppUtils.logMessage("ConsentRequestImpl", "createConsentRequest Req: " + new Gson().toJson(payload));

            AbhaAddressApiFactory.withBaseUrl("").withBody(new Gson().toJson(payload))
                    .createConsentRequest(dateKey, payload).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable t) {
                            LoaderManager.getInstance().hide();
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            DateUtils.formatNow("HH:mm:ss");
                            LoaderManager.getInstance().hide();
                            AppUtils.logMessage("ConsentRequestImpl", "createConsentRequest response==> " + ((String) response.body()));

                            if (response.isSuccessful()) {
                                AppUtils.logMessage("ConsentRequestImpl", "createConsentRequest response.code(): " + response.code());
                                AppUtils.logMessage("ConsentRequestImpl", "createConsentRequest response: " + response);
                                LoaderManager.getInstance().hide();
                                if (response.code() == 202 || response.code() == 200) {
                                    listener.onConsentCreated();
                                } else {
                                    ToastHelper.getInstance().show((Activity) context, "Something went wrong!");
                                }
                            }
                        }
                    });
        } else {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Fetches the stored ABHA token for this address. A network error, non-2xx status, empty body,
     * malformed token or non-ABHA-A system ends in the OTP login. On API 26+, so does a successful
     * body without "ABHAToken".
     */
    public void requestAbhaToken(String userId) {
        GetAbhaTokenRequest tokenRequest = new GetAbhaTokenRequest();
        tokenRequest.setABHAAddress(userId);

        // Generated once per call so the timeout and response log lines of this request share the
        // same id, start time and log key.
        final String requestId = UUID.randomUUID().toString();
        final String requestTime = DateUtils.formatNow("HH:mm:ss");
        final String logKey = AppUtils.buildLogStreamName();

        try {
            AbhaTokenApi.withBaseUrl("").withAuthHeader("").getAbhaToken(tokenRequest).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, Throwable t) {
                    // Only timeouts are logged, but every failure opens the OTP login.
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", requestId,
                                "lambda/AbhaToken/Get", new Gson().toJson(tokenRequest), requestTime, "", "", ""), logKey);
                    }
                    startAbhaLogin(userId);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String responseTime = DateUtils.formatNow("HH:mm:ss");
                    // Every HTTP response is logged with the "Success" label, including non-2xx
                    // ones; the status code field tells them apart.
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", requestId, "lambda/AbhaToken/Get",
                            new Gson().toJson(tokenRequest), requestTime, String.valueOf(response.code()), ((String) response.body()), responseTime), logKey);

                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                JSONObject responseBody = new JSONObject((String) response.body());
                                // Decoding uses java.util.Base64, which Android provides only from
                                // API 26; older versions never read the access token and go
                                // straight to the refresh token.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (responseBody.has("ABHAToken")) {
                                        String token = responseBody.getString("ABHAToken");
                                        // The token is a JWT; its middle segment holds the "system" and "exp" claims
                                        String[] tokenParts = token.split("\\.");
                                        String encodedPayload = tokenParts[1];
                                        String decodedPayload = decodeBase64Url(encodedPayload);
                                        JSONObject payloadJson = new JSONObject(decodedPayload);
                                        String systemType = payloadJson.getString("system");
                                        if (!isAbhaAddressType(systemType)) {
                                            startAbhaLogin(userId);
                                            return;
                                        }
                                        long exp = payloadJson.getLong("exp");
                                        // exp is in epoch seconds, so milliseconds are divided by
                                        // 1000; with exp 1700, a current time of 1700 still counts
                                        // as valid while 1701 goes to refreshAbhaToken.
                                        long currentTime = System.currentTimeMillis() / 1000;
                                        if (currentTime <= exp) {
                                            // The cache time is when the token passed this check,
                                            // not its exp claim, so selectUser's reuse window runs
                                            // from this moment.
                                            String timestamp = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                                            Hashtable<String, CheckUserLoginStatusResponse> pendingRequestMap = DriefCaseApplication.getPendingRequestMap();
                                            CheckUserLoginStatusResponse tokenResponse = new CheckUserLoginStatusResponse();
                                            tokenResponse.setAccessTokenDtm(timestamp);
                                            tokenResponse.setAccessToken(token);
                                            pendingRequestMap.put(userId, tokenResponse);
                                            // fetchLinksAfterRefresh receives the ABHA token and
                                            // the fresh auth token and forwards both to
                                            // requestPatientLinks.
                                            new AuthTokenManager(context, (authToken, errorCode, errorMessage) -> fetchLinksAfterRefresh(token, authToken, errorCode, errorMessage)).refreshToken();
                                        } else {
                                            // refreshAbhaToken starts the login when
                                            // "ABHARefreshToken" is missing.
                                            refreshAbhaToken(responseBody, userId);
                                        }
                                    } else {
                                        startAbhaLogin(userId);
                                    }
                                } else {
                                    if (responseBody.has("ABHARefreshToken")) {
                                        refreshAbhaToken(responseBody, userId);
                                    } else {
                                        startAbhaLogin(userId);
                                    }
                                }
                            } catch (Exception e) {
                                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                                startAbhaLogin(userId);
                            }
                        } else {
                            startAbhaLogin(userId);
                        }
                    } else {
                        startAbhaLogin(userId);
                    }
                }
            });
        } catch (Exception e) {
            // Only errors thrown while building or enqueuing the call reach here; they are logged
            // and no login opens.
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Sends the token with a "Bearer " prefix in the body and unprefixed as a call argument. Error
     * code 1401 restarts the token flow once; a second 1401 in a row opens the OTP login. Other
     * error messages are shown as received.
     */
    void requestPatientLinks(String userId, String accessToken) {
        PatientLinkRequest linkRequest = new PatientLinkRequest();
        linkRequest.setXAUTHTOKEN("Bearer " + accessToken);
        String logKey = AppUtils.buildLogStreamName();

        AppUtils.logMessage("ConsentRequestDetailApiImpl", "getHealthDataProviders Req: /patients/links: Req: "
                + new Gson().toJson(linkRequest));

        CmApiFactory.withBaseUrl("").withBody(new Gson().toJson(linkRequest))
                .createPatientLink(userId, logKey, accessToken, linkRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // A transport failure only hides the loader, with no toast or retry.
                        LoaderManager.getInstance().hide();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        DateUtils.formatNow("HH:mm:ss");
                        AppUtils.logMessage("ConsentRequestDetailApiImpl", "getHealthDataProviders Reps: response.code(): " + response.code());
                        AppUtils.logMessage("ConsentRequestDetailApiImpl", "getHealthDataProviders Reps: response.body(): " + ((String) response.body()));
                        LoaderManager.getInstance().hide();

                        if (response.isSuccessful()) {
                            // Gson returns null for an empty body, which skips every branch below
                            // and leaves the listener uncalled.
                            PatientLinkResponse linkResponse = new Gson().fromJson((String) response.body(), PatientLinkResponse.class);
                            AppUtils.logMessage("ConsentRequestDetailApiImpl", "getHealthDataProviders Resp: " + new Gson().toJson(linkResponse));
                            if (linkResponse != null) {
                                if (linkResponse.getError() != null) {
                                    if (linkResponse.getError().getCode().equals("1401")) {
                                        if (!linkTokenRetried) {
                                            linkTokenRetried = true;
                                            requestAbhaToken(currentUserId);
                                        } else {
                                            linkTokenRetried = false;
                                            startAbhaLogin(currentUserId);
                                        }
                                    } else {
                                        ToastHelper.getInstance().show((Activity) context, linkResponse.getError().getMessage());
                                    }
                                } else {
                                    try {
                                        // hipNames keeps every link's hip in order, while both
                                        // maps are keyed by hip id: two links to the same hip put
                                        // that hip in the list twice but keep only the later
                                        // link's care contexts and reference number.
                                        ArrayList hipNames = new ArrayList<>();
                                        HashMap careContextMap = new HashMap<>();
                                        HashMap referenceMap = new HashMap<>();
                                        for (int i = 0; i < linkResponse.getPatient().getLinks().size(); i++) {
                                            hipNames.add(((PatientHealthDataProviderModel) linkResponse.getPatient().getLinks().get(i)).getHip());
                                            careContextMap.put(((PatientHealthDataProviderModel) linkResponse.getPatient().getLinks().get(i)).getHip().getId(),
                                                    ((PatientHealthDataProviderModel) linkResponse.getPatient().getLinks().get(i)).getCareContexts());
                                            referenceMap.put(((PatientHealthDataProviderModel) linkResponse.getPatient().getLinks().get(i)).getHip().getId(),
                                                    ((PatientHealthDataProviderModel) linkResponse.getPatient().getLinks().get(i)).getReferenceNumber());
                                        }
                                        listener.onHealthDataLinks(hipNames, careContextMap, referenceMap);
                                    } catch (Exception ex) {
                                        // A missing patient or links list throws inside the loop;
                                        // the trace is printed and the listener is not called.
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            // A non-2xx status closes the screen after the toast.
                            ToastHelper.getInstance().show((Activity) context, context.getString(R.string.ABHA_services_unavailable_error));
                            ((Activity) context).finish();
                        }
                    }
                });
    }

    /**
     * Case-insensitive, so "abha-a" also matches; a null systemType throws inside the try and
     * yields false.
     */
    private boolean isAbhaAddressType(String systemType) {
        try {
            if (systemType.equalsIgnoreCase("ABHA-A")) {
                return true;
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * Passes the auth token from AuthTokenManager as the first argument of the list call, with a
     * fresh log stream name.
     */
    private void fetchAbhaAddressList(GetUserAbhaAddressListRequest request, String accessToken, int errorCode, String errorMessage) {
        String logKey = AppUtils.buildLogStreamName();
        AbhaAddressApiFactory.withBaseUrl("").withBody(new Gson().toJson(request))
                .getAbhaAddressList(accessToken, logKey, request).enqueue(new HealthIdListCallback(this));
    }

    /**
     * Runs once AuthTokenManager supplies an auth token; the callback receives the transaction id,
     * request, start time and log key so its log lines match this request, plus the address it
     * caches the new token under.
     */
    private void regenerateAbhaToken(String logKey, RegenerateAbhaTokenRequest refreshRequest,
                                     String transactionId, String requestTime, String userId, String authToken,
                                     int errorCode, String errorMessage) {
        CmApiFactory.withBaseUrl("").withBody("").regenerateAbhaToken(authToken, logKey, refreshRequest)
                .enqueue(new RegenerateTokenCallback(this, transactionId, refreshRequest, requestTime, logKey, userId));
    }

    /**
     * Continues the chain started by onAuthTokenReceived.
     */
    private void fetchLinksWithToken(String userId, String authToken, int errorCode, String errorMessage) {
        requestPatientLinks(authToken, userId);
    }

    /**
     * Builds the log key as the mobile number, an underscore and day+month, e.g. 5 March
     * gives the suffix "_0503". The loader shown here is hidden by RegenerateTokenCallback.
     */
    private void refreshAbhaToken(JSONObject tokenJson, String userId) {
        try {
            String refreshToken = tokenJson.getString("ABHARefreshToken");
            RegenerateAbhaTokenRequest refreshRequest = new RegenerateAbhaTokenRequest();
            refreshRequest.setRefreshToken(refreshToken);
            LoaderManager.getInstance().show();
            final String requestId = UUID.randomUUID().toString();
            String logKey = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            final String requestTime = DateUtils.formatNow("HH:mm:ss");
            // requestId becomes the transaction id of the regenerate log lines; the call itself
            // waits for AuthTokenManager to supply an auth token.
            new AuthTokenManager(context, (authToken, errorCode, errorMessage) -> regenerateAbhaToken(logKey, refreshRequest, requestId, requestTime, userId, authToken, errorCode, errorMessage)).refreshToken();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            LoaderManager.getInstance().hide();
            startAbhaLogin(userId);
        }
    }

    /**
     * Fallback for each failed token step; every call creates and shows a new OtpDialog, passing
     * this handler to it.
     */
    void startAbhaLogin(String userId) {
        OtpDialog otpDialog = new OtpDialog(context, userId, this);
        otpDialog.show();
    }

    /**
     * JWT segments use the URL-safe alphabet; this decoder accepts them without '=' padding and
     * throws on characters outside it, which requestAbhaToken treats as a bad token. The bytes are
     * read with the platform default charset.
     */
    private String decodeBase64Url(String encoded) {
        return new String(Base64.getUrlDecoder().decode(encoded));
    }

    /**
     * Cancelling the OTP takes no action in this class.
     */
    @Override
    public void onOtpCancelled(String serialNumber) {
    }

    /**
     * Fetches a fresh auth token and continues to the link call through fetchLinksWithToken with
     * this address.
     */
    @Override
    public void onAuthTokenReceived(String userId) {
        new AuthTokenManager(context, (authToken, errorCode, errorMessage) -> fetchLinksWithToken(userId, authToken, errorCode, errorMessage)).refreshToken();
    }

    /**
     * The auth token fills requestPatientLinks' first parameter and the ABHA token becomes its
     * bearer token.
     */
    private void fetchLinksAfterRefresh(String abhaToken, String authToken, int errorCode, String errorMessage) {
        requestPatientLinks(authToken, abhaToken);
    }

    /**
     * Static, so it holds its handler explicitly instead of through an implicit outer reference;
     * it logs the regenerate call and either caches the new token and fetches links or falls back
     * to the login.
     */
    static class RegenerateTokenCallback implements Callback{
        final AbhaTokenHandler handler;
        final String transactionId;
        final RegenerateAbhaTokenRequest request;
        final String startTime;
        final String logKey;
        final String userId;

        RegenerateTokenCallback(AbhaTokenHandler handler_, final String transactionId_, RegenerateAbhaTokenRequest refreshRequest_, final String requestTime_, final String logKey_, final String userId_) {
            handler = handler_;
            transactionId = transactionId_;
            request = refreshRequest_;
            startTime = requestTime_;
            logKey = logKey_;
            userId = userId_;
        }

        /**
         * Uses the same argument order as the handler's own fetchLinksAfterRefresh.
         */
        private void fetchLinksAfterRefresh(String abhaToken, String authToken, int errorCode, String errorMessage) {
            handler.requestPatientLinks(authToken, abhaToken);
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            // Every failure hides the loader and opens the login; only timeouts are logged.
            if (t instanceof SocketTimeoutException) {
                AppUtils.logIfEnabled(AppConstants.buildLogLine(
                        "Timeout", transactionId,
                        "cm/v3/phr/profile/regenerateToken",
                        new Gson().toJson(request),
                        startTime, "", "", ""), logKey);
            }
            LoaderManager.getInstance().hide();
            handler.startAbhaLogin(userId);
        }

        @Override
        public void onResponse(Call call, Response response) {
            String responseTime = DateUtils.formatNow("HH:mm:ss");
            AppUtils.logIfEnabled(AppConstants.buildLogLine(
                    "Success", transactionId,
                    "cm/v3/phr/profile/regenerateToken",
                    new Gson().toJson(request),
                    startTime, String.valueOf(response.code()),
                    ((String) response.body()), responseTime), logKey);

            LoaderManager.getInstance().hide();
            if (response.isSuccessful()) {
                AppUtils.logMessage("ConsentRequestImpl",
                        "Regenerate abha token response: " + ((String) response.body()));

                if (response.body() != null) {
                    // The body is an envelope: errorCode 0 marks success and responseData holds a
                    // JSON string whose "token" is the new ABHA token.
                    ErrorModel error = new Gson().fromJson((String) response.body(),
                            ErrorModel.class);

                    // Any nonzero errorCode opens the login.
                    if (error.getErrorCode() == 0) {
                        try {
                            JSONObject responseObj = new JSONObject(error.getResponseData());
                            // Without a "token" key the ABHA login opens.
                            if (responseObj.has("token")) {
                                String jsonToken = responseObj.getString("token");

                                // Cache the regenerated token with the time it was issued
                                String bothDate = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                                // Same map and time pattern as requestAbhaToken, so selectUser can
                                // reuse this token within its window.
                                Hashtable<String, CheckUserLoginStatusResponse> hash =
                                        DriefCaseApplication.getPendingRequestMap();
                                CheckUserLoginStatusResponse tokenEntry =
                                        new CheckUserLoginStatusResponse();
                                tokenEntry.setAccessTokenDtm(bothDate);
                                tokenEntry.setAccessToken(jsonToken);
                                hash.put(userId, tokenEntry);
                                // As after a direct token fetch, a fresh auth token is obtained
                                // before the link call.
                                new AuthTokenManager(this.handler.context, (authToken, errorCode, errorMessage) -> fetchLinksAfterRefresh(jsonToken, authToken, errorCode, errorMessage)).refreshToken();
                            } else {
                                this.handler.startAbhaLogin(userId);
                            }
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                            this.handler.startAbhaLogin(userId);
                        }

                    } else {
                        this.handler.startAbhaLogin(userId);
                    }
                } else {
                    this.handler.startAbhaLogin(userId);
                }
            } else {
                this.handler.startAbhaLogin(userId);
            }
        }
    }
}

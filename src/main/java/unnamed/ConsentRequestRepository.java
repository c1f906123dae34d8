/*
 * Runs the consent-related network calls for a screen and reports their outcomes to a ConsentView:
 * it fetches the providers linked to an ABHA address, approves or denies consent requests, and
 * creates, verifies or checks a consent PIN. Access tokens are cached in the application's
 * pending-request map as CheckUserLoginStatusResponse entries that hold a token and a "dd-MM-yyyy
 * HH:mm" stamp. The links path reuses the cached token for a health ID while its stamp is recent.
 * Otherwise fetchAbhaToken reads the stored ABHA token and, depending on its payload, caches it,
 * regenerates it through RegenerateTokenCallback, or falls back to the OTP login dialog. Most
 * calls first refresh the app token through AuthTokenManager and continue in its callback, and
 * each Retrofit response either reaches the view or shows a toast.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ConsentApprovalRequest;
import apps.driefcase.com.model.ConsentApprovalResponse;
import apps.driefcase.com.model.CreateConsentPinRequest;
import apps.driefcase.com.model.CreateConsentPinResponse;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.PatientInfoResponse;
import apps.driefcase.com.model.PatientLinkRequest;
import apps.driefcase.com.model.PatientLinkResponse;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;
import apps.driefcase.com.model.VerifyConsentPinRequest;
import apps.driefcase.com.model.VerifyConsentPinResponse;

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
 * Every toast path casts context to Activity, so a context that is not an Activity throws
 * ClassCastException once any of those paths runs.
 */
public class ConsentRequestRepository implements ConsentActions, AbhaLoadListener {
    /**
     * Receives every result: showProviders, onConsentApproved, onConsentDenied, onPinVerified and
     * handlePatientInfo.
     */
    ConsentView view;
    /**
     * Used for resources, dialogs, toasts and AuthTokenManager; RegenerateTokenCallback reads this
     * field directly through package access.
     */
    Context context;

    public ConsentRequestRepository(Context context, ConsentView view) {
        this.context = context;
        this.view = view;
    }


    /**
     * The code and errorMessage from the token refresh are ignored. ABHAno becomes the patient id
     * and token becomes the access token of fetchPatientLinks.
     */
    private void retryFetchPatientLinks(String token, String ABHAno, int code, String errorMessage) {
        fetchPatientLinks(ABHAno, token);
    }

    /**
     * Forwards the refreshed token as createConsentPin's first argument, which that method sends
     * in its ABHA number position, and forwards the PIN second. Refresh code and message are
     * dropped.
     */
    private void retryCreateConsentPin(String pin, String token, int code, String errorMessage) {
        createConsentPin(token, pin);
    }

    /**
     * Same argument order as retryCreateConsentPin: the token goes first, into verifyConsentPin's
     * ABHA number position, and the PIN goes second.
     */
    private void retryVerifyConsentPin(String pin, String token, int code, String errorMessage) {
        verifyConsentPin(token, pin);
    }

    /**
     * The refreshed token is the only value passed on, into checkConsentPinExists's ABHA number
     * parameter.
     */
    private void retryConsentPinExists(String token, int code, String errorMessage) {
        checkConsentPinExists(token);
    }

    /**
     * Compares the JWT "system" claim with "ABHA-A", ignoring case. A null value throws inside the
     * try, is logged and yields false, which sends fetchAbhaToken to the OTP login.
     */
    private boolean isAbhaSystem(String systemValue) {
        try {
            if (systemValue.equalsIgnoreCase("ABHA-A")) {
                return true;
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        return false;
    }
    /**
     * java.util.Base64 exists from API 26 on, which matches the Build.VERSION_CODES.O check around
     * its use in fetchAbhaToken. The bytes become a String in the platform default charset.
     * Invalid input throws IllegalArgumentException to the caller.
     */
    private String decodeUrlBase64(String part) {
        return new String(Base64.getUrlDecoder().decode(part));
    }

    /**
     * This is the fallback used by every failed token path. This repository is passed to the
     * dialog as its listener.
     */
    void startAbhaLogin(String healthID) {
        OtpDialog abhaDialog = new OtpDialog(context, healthID, this);
        abhaDialog.show();
    }

    /**
     * Throws JSONException into the catch when the response has no ABHARefreshToken, and the catch
     * opens the OTP login instead. The loader shown here is dismissed in RegenerateTokenCallback.
     */
    private void refreshAbhaToken(org.json.JSONObject tokenJson, String healthID) {
        try {
            String ABHARefreshToken = tokenJson.getString("ABHARefreshToken");
            RegenerateAbhaTokenRequest refreshTokenRequest = new RegenerateAbhaTokenRequest();
            refreshTokenRequest.setRefreshToken(ABHARefreshToken);
            LoaderManager.getInstance().show();
            // A fresh UUID that serves only as the transaction field in the regenerate log lines.
            String X_REQUEST_ID = UUID.randomUUID().toString();
            // Mobile number, an underscore and the day and month: on 7 March this ends in "_0703".
            // It is sent with the regenerate call and is also the log stream name
            // RegenerateTokenCallback writes to.
            String TransactionID = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            String requestedTime = DateUtils.formatNow("HH:mm:ss");
            // The regenerate call waits until AuthTokenManager delivers a new app token, because
            // it must carry that token. The lambda captures the request values built above so they
            // survive until then.
            AuthTokenManager authTokenManager = new AuthTokenManager(context, (newToken, code, errorMessage) -> {
                requestRegeneratedToken(TransactionID, refreshTokenRequest, X_REQUEST_ID, requestedTime, healthID, newToken, code, errorMessage);
            });
            authTokenManager.refreshToken();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            startAbhaLogin(healthID);
        }
    }

    /**
     * Sends the refresh token with the new app token and hands the logging values and health ID to
     * the callback. The refresh code and message are not checked before the call.
     */
    private void requestRegeneratedToken(String TransactionID, RegenerateAbhaTokenRequest refreshTokenRequest, String X_REQUEST_ID, String requestedTime, String healthID, String token, int code, String errorMessage) {
        Call<String> regenerateCall = CmApiFactory.create("").getService("").regenerateAbhaToken(token, TransactionID, refreshTokenRequest);
        regenerateCall.enqueue(new RegenerateTokenCallback(this, X_REQUEST_ID, refreshTokenRequest, requestedTime, TransactionID, healthID));
    }

    /**
     * Refreshes the app token first. The received token then goes into retryFetchPatientLinks'
     * token slot and newToken into its ABHAno slot, so fetchPatientLinks gets newToken as patient
     * id and token as access token.
     */
    public void onAuthTokenReceived(String token) {
        AuthTokenManager authTokenManager = new AuthTokenManager(context, (newToken, code, errorMessage) -> {
                    retryFetchPatientLinks(token, newToken, code, errorMessage);
                }
        );
        authTokenManager.refreshToken();
    }

    /**
     * Refreshes the app token, then retries PIN creation with the captured PIN.
     */
    @Override
    public void onRetryCreateConsentPin(String pinNumber) {
        AuthTokenManager authTokenManager = new AuthTokenManager(context, (newToken, code, errorMessage) -> {
                    retryCreateConsentPin(pinNumber, newToken, code, errorMessage);
                }
        );
        authTokenManager.refreshToken();
    }

    /**
     * Refreshes the app token, then retries PIN verification with the captured PIN.
     */
    @Override
    public void onRetryVerifyConsentPin(String pinNumber) {
        AuthTokenManager authTokenManager = new AuthTokenManager(context, (newToken, code, errorMessage) -> {
                    retryVerifyConsentPin(pinNumber, newToken, code, errorMessage);
                }
        );
        authTokenManager.refreshToken();
    }

    /**
     * Refreshes the app token, then repeats the patient-info check.
     */
    @Override
    public void onRetryConsentPinExists() {
        AuthTokenManager authTokenManager = new AuthTokenManager(context, (newToken, code, errorMessage) -> {
                    retryConsentPinExists(newToken, code, errorMessage);
                }
        );
        authTokenManager.refreshToken();
    }

    /**
     * Cancelling the OTP dialog triggers nothing here.
     */
    public void onOtpCancelled(String pinNumber) {
    }
    /**
     * Decides between the cached token for healthID and a new ABHA token lookup. With no network
     * it only shows a toast.
     */
    @Override
    public void requestPatientLinks(String patientId, String healthID) {
        boolean isWithin28Min;
        if (NetworkUtils.isNetworkAvailable()) {
            // Dismissed in fetchPatientLinks's callbacks or in RegenerateTokenCallback, depending
            // on which path runs.
            LoaderManager.getInstance().show();
            try {
                // An empty stamp means nothing is cached for this health ID, so isWithin28Min
                // becomes false and the token is fetched again.
                String accessTokenDtm = "";
                // Entries are cast to CheckUserLoginStatusResponse. Any other stored type throws
                // ClassCastException, which the outer catch only logs.
                if (DriefCaseApplication.getPendingRequestMap().get(healthID) != null)
                    accessTokenDtm = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(healthID)).getAccessTokenDtm();
                if (!accessTokenDtm.isEmpty()) {
                    // Uses the same pattern that fetchAbhaToken and RegenerateTokenCallback write
                    // with. A parse failure is caught below and only logged, so neither fetch
                    // runs.
                    java.util.Date givenMinDt = DateUtils.parseDate(accessTokenDtm, "dd-MM-yyyy HH:mm");
                    isWithin28Min = DateUtils.isWithinTwentyEightMinutes(givenMinDt);
                } else isWithin28Min = false;
                // A recent stamp lets the cached token be reused without another round trip.
                // Otherwise fetchAbhaToken decides between caching, regeneration and OTP login.
                if (isWithin28Min) {
                    // patientId is the path identifier and the cached token is the access token.
                    fetchPatientLinks(patientId, ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(healthID)).getAccessToken());
                } else {
                    fetchAbhaToken(healthID);
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        } else {
            // When offline, no loader is shown and no call is made.
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * The access token is sent twice: with a "Bearer " prefix inside the request model, and
     * unprefixed as a separate call argument. logFileName names the log stream for this call.
     */
    void fetchPatientLinks(String PATIENT_ID, String ACCESS_TOKEN) {
        PatientLinkRequest patientLinkRequest = new PatientLinkRequest();
        patientLinkRequest.setXAUTHTOKEN("Bearer " + ACCESS_TOKEN);
        String logFileName = AppUtils.buildLogStreamName();
        AppUtils.logMessage("ConsentRequestDetailApiImpl", "getHealthDataProviders Req: /patients/links: Req: ");
        Call<String> call = CmApiFactory.create("").getService(new Gson().toJson(patientLinkRequest)).createPatientLink(PATIENT_ID, logFileName, ACCESS_TOKEN, patientLinkRequest);
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.logMessage("ConsentRequestDetailApiImpl", "getHealthDataProviders Reps: response.code(): " + response.code());
                AppUtils.logMessage("ConsentRequestDetailApiImpl", "getHealthDataProviders Reps: response.body(): " + response.body());
                // Dismissed before any parsing so the loader clears on every HTTP result. A
                // non-2xx response does nothing more.
                LoaderManager.getInstance().dismiss();
                if (response.isSuccessful()) {
                    PatientLinkResponse healthDataProviders = new PatientLinkResponse();
                    healthDataProviders = new Gson().fromJson(response.body(), PatientLinkResponse.class);
                    AppUtils.logMessage("ConsentRequestDetailApiImpl", "getHealthDataProviders Resp: " + new Gson().toJson(healthDataProviders));
                    // A server-reported error shows its message and stops, so the view gets no
                    // providers.
                    if (healthDataProviders.getError() != null) {
                        ToastHelper.getInstance().show((Activity) context, healthDataProviders.getError().getMessage());
                        return;
                    }
                    // Builds three structures from the links: the HIP objects in order, HIP id to
                    // care contexts, and HIP id to reference number. With links A, B and a second
                    // A, the list holds three entries while both maps hold two keys carrying the
                    // later A's values.
                    ArrayList hipModelList = new ArrayList<>();
                    HashMap referenceNumbers = new HashMap<>();
                    HashMap hipHashMap = new HashMap<>();
                    for (int i = 0; i < healthDataProviders.getPatient().getLinks().size(); i++) {
                        hipModelList.add(healthDataProviders.getPatient().getLinks().get(i).getHip());
                        hipHashMap.put(healthDataProviders.getPatient().getLinks().get(i).getHip().getId(), healthDataProviders.getPatient().getLinks().get(i).getCareContexts());
                        referenceNumbers.put(healthDataProviders.getPatient().getLinks().get(i).getHip().getId(), healthDataProviders.getPatient().getLinks().get(i).getReferenceNumber());
                    }
                    // The view receives all three structures together.
                    view.showProviders(hipModelList, hipHashMap,referenceNumbers);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure only clears the loader. No toast is shown.
                LoaderManager.getInstance().dismiss();
            }
        });
    }


    /**
     * Approves with the app user id, the API endpoint, the request and transaction ids and the
     * patient id. A log line is written for success and for timeout. formattedDate is both a call
     * argument and the log stream name.
     */
    @Override
    public void approveConsentRequest(ConsentApprovalRequest requestModel, String requestID, String transactionId, String patientId) {
        if (NetworkUtils.isNetworkAvailable()) {
            LoaderManager.getInstance().show();
            String vid = DriefCaseApplication.getAppUserId();
            String apiEndpoint = DriefCaseApplication.getApiEndpoint();
            // The transaction field of the log lines: mobile number, an underscore, then the
            // endpoint.
            String transactionLogLine = DriefCaseApplication.getMobileNumber() + "_" + apiEndpoint;
            String formattedDate = AppUtils.buildLogStreamName();
            // The request time, paired later with the response time in the log line.
            String curreDate = DateUtils.formatNow("HH:mm:ss");
            AppUtils.logMessage("ConsentRequestDetailApiImpl", "approveConsentRequest Req: " + new Gson().toJson(requestModel));
            Call<String> call = CmApiFactory.create("").getService(new Gson().toJson(requestModel)).approveConsentRequest(patientId, formattedDate, transactionId, requestID, vid, apiEndpoint, requestModel);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String buildDate = DateUtils.formatNow("HH:mm:ss");
                    // Logs the request JSON, request time, HTTP code, body and response time
                    // before the loader is dismissed.
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", transactionLogLine, "cm/consentRequest/approve", new Gson().toJson(requestModel), curreDate, String.valueOf(response.code()), response.body(), buildDate), formattedDate);
                    LoaderManager.getInstance().dismiss();
                    AppUtils.logMessage("ConsentRequestDetailApiImpl", "approveConsentRequest Resp: response.code(): " + response.code());
                    AppUtils.logMessage("ConsentRequestDetailApiImpl", "approveConsentRequest Resp: response.body(): " + response.body());
                    if (response.isSuccessful()) {
                        ConsentApprovalResponse parsedResponse = new Gson().fromJson(response.body(), ConsentApprovalResponse.class);
                        // An empty body parses to null and is replaced by an empty response, so
                        // the getters below run on an object. The original null is still checked
                        // on the next line.
                        ConsentApprovalResponse consentRequestsResponse = parsedResponse != null ? parsedResponse : new ConsentApprovalResponse();
                        AppUtils.logMessage("ConsentRequestDetailApiImpl", "approveConsentRequest Resp: " + new Gson().toJson(consentRequestsResponse));
                        // Success means the body parsed to null or its own code field is 200, 204
                        // or 202; the HTTP code was already checked by isSuccessful. A body code
                        // of 400 with a message shows that message instead.
                        if (parsedResponse == null || consentRequestsResponse.getCode() == 200 || consentRequestsResponse.getCode() == 204 || consentRequestsResponse.getCode() == 202) {
                            String message = context.getString(R.string.consent_approved_successfully);
                            // Both buttons report the same response, so closing the dialog either
                            // way completes the approval.
                            new MessageDialog(context, message, new DialogCallback() {
                                @Override
                                public void onNegativeClick() {
                                    view.onConsentApproved(consentRequestsResponse);
                                }

                                @Override
                                public void onPositiveClick() {
                                    view.onConsentApproved(consentRequestsResponse);
                                }

                            }).show();
                        } else {
                            // Shows the server message when present, otherwise the generic ABHA
                            // services error.
                            if (consentRequestsResponse.getMessage() != null) {
                                ToastHelper.getInstance().show((Activity) context, consentRequestsResponse.getMessage());
                            } else {
                                ToastHelper.getInstance().show((Activity) context, context.getString(R.string.ABHA_services_unavailable_error));
                            }
                        }
                    } else {
                        // A non-2xx HTTP status gets the generic error without reading the body.
                        ToastHelper.getInstance().show((Activity) context, context.getString(R.string.ABHA_services_unavailable_error));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Only timeouts are logged, with empty code, body and response time. Every
                    // failure then dismisses the loader and shows the generic error.
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", transactionLogLine, "cm/consentRequest/approve", new Gson().toJson(requestModel), curreDate, "", "", ""), formattedDate);
                    }
                    LoaderManager.getInstance().dismiss();
                    ToastHelper.getInstance().show((Activity) context, context.getString(R.string.ABHA_services_unavailable_error));
                }
            });
        } else {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Denies a consent with no request body. The access token comes from the cache entry keyed by
     * the trimmed API endpoint, or is empty when none exists.
     */
    @Override
    public void denyConsentRequest(String consentId, String requestId) {
        if (NetworkUtils.isNetworkAvailable()) {
            LoaderManager.getInstance().show();
            String apiEndpoint = DriefCaseApplication.getApiEndpoint();
            Hashtable pendingReqsMap = DriefCaseApplication.getPendingRequestMap();
            String accessToken = "";
            // This entry is keyed by endpoint, while requestPatientLinks, fetchAbhaToken and
            // RegenerateTokenCallback read or write under the health ID. They reach the same entry
            // only when the two strings are equal.
            if (pendingReqsMap.get(apiEndpoint.trim()) != null) {
                CheckUserLoginStatusResponse userLoginStatus = (CheckUserLoginStatusResponse) pendingReqsMap.get(apiEndpoint.trim());
                accessToken = userLoginStatus.getAccessToken();
            }
            AppUtils.logMessage("ConsentRequestDetailApiImpl", "denyConsentRequest Req: ");
            String formattedDate = AppUtils.buildLogStreamName();
            // Sends the consent id, log stream name, access token and request id.
            Call<String> call = CmApiFactory.create("").getService("").denyConsentRequest(consentId, formattedDate, accessToken, requestId);
            call.enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    LoaderManager.getInstance().dismiss();
                    AppUtils.logMessage("ConsentRequestDetailApiImpl", "denyConsentRequest Resp: response.code(): " + response.code());
                    AppUtils.logMessage("ConsentRequestDetailApiImpl", "denyConsentRequest Resp: response.body(): " + response.body());
                    if (response.isSuccessful()) {
                        try {
                            int code = response.code();
                            ConsentApprovalResponse consentRequestsResponse = new ConsentApprovalResponse();
                            consentRequestsResponse = new Gson().fromJson(response.body(), ConsentApprovalResponse.class);
                            AppUtils.logMessage("ConsentRequestDetailApiImpl", "denyConsentRequest Resp: " + new Gson().toJson(consentRequestsResponse));
                            // The view is told only when both checks pass: the body is null or has
                            // code 200, 204 or 202, and the HTTP code is 200, 204 or 202. For
                            // example, HTTP 201 with an empty body passes isSuccessful but reports
                            // nothing.
                            if (consentRequestsResponse == null || consentRequestsResponse.getCode() == 200 || consentRequestsResponse.getCode() == 204 || consentRequestsResponse.getCode() == 202) {
                                if (code == 204 || code == 200 || code == 202) {
                                    view.onConsentDenied();
                                }
                            } else {
                                // A body code outside the accepted set shows the body's message.
                                ToastHelper.getInstance().show((Activity) context, consentRequestsResponse.getMessage());
                            }
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A transport failure only clears the loader.
                    LoaderManager.getInstance().dismiss();
                }
            });
        } else {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Looks up the stored ABHA token for healthID and ends in one of three outcomes: cache it and
     * fetch links, regenerate it, or open the OTP login. No network check or loader happens here;
     * requestPatientLinks has already shown the loader.
     */
    public void fetchAbhaToken(String healthID) {
        GetAbhaTokenRequest abhaTokenRequest = new GetAbhaTokenRequest();
        abhaTokenRequest.setABHAAddress(healthID);
        // A fresh UUID that serves only as the transaction field of this call's log lines.
        String requestId = UUID.randomUUID().toString();
        String formattedDate = AppUtils.buildLogStreamName();
        String curreDate = DateUtils.formatNow("HH:mm:ss");
        try {
            Call<String> call = AbhaTokenApi.create("").getService("").getAbhaToken(abhaTokenRequest);
            call.enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String buildDate = DateUtils.formatNow("HH:mm:ss");
                    // Every response is logged before it is inspected, including failures.
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", requestId, "lambda/AbhaToken/Get", new Gson().toJson(abhaTokenRequest), curreDate, String.valueOf(response.code()), response.body(), buildDate), formattedDate);
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                JSONObject respjson = new JSONObject(response.body());
                                // Only API 26 and later can decode the JWT here. Below that, the
                                // code cannot check expiry and regenerates whenever a refresh
                                // token exists.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (respjson.has("ABHAToken")) {
                                        String jwt = respjson.getString("ABHAToken");
                                        // Splits on a literal dot and decodes the middle segment,
                                        // the JWT payload. A token with fewer than two segments
                                        // throws, which is caught below and leads to OTP login.
                                        String[] parts = jwt.split("\\.");
                                        String payload = decodeUrlBase64(parts[1]);
                                        JSONObject payloadJson = new JSONObject(payload);
                                        // A missing "system" claim throws JSONException into the
                                        // catch, and a value other than ABHA-A goes straight to
                                        // OTP login. Either way the token is never cached.
                                        String systemValue = payloadJson.getString("system");
                                        if (!isAbhaSystem(systemValue)) {
                                            startAbhaLogin(healthID);
                                            return;
                                        }
                                        // exp is in epoch seconds, so the current time is divided
                                        // by 1000 to compare in the same unit.
                                        long exp = payloadJson.getLong("exp");
                                        long currentTime = (System.currentTimeMillis()) / 1000;
                                        // An expired token is regenerated from the
                                        // ABHARefreshToken in this same response. A missing
                                        // refresh token makes refreshAbhaToken fall back to OTP
                                        // login.
                                        if (currentTime > exp) { //Expiry time
                                            // API CALL TO GET REFRESH TOKEN
                                            refreshAbhaToken(respjson, healthID);
                                        } else {
                                            // requestPatientLinks reuses the token while this stamp
                                            // is at most 28 whole minutes old, so a token with less
                                            // than 29 minutes left is stamped 29 minutes before its exp.
                                            String accessTokenDtm = DateUtils.formatDate(new java.util.Date(Math.min(System.currentTimeMillis(), (exp - 29 * 60) * 1000)), "dd-MM-yyyy HH:mm");
                                            // With exp 20 minutes away, the stamp is 9 minutes in
                                            // the past, so the cache stays reusable for roughly 19
                                            // more minutes. With exp an hour away, min picks the
                                            // current time.
                                            Hashtable pendingReqsMap = DriefCaseApplication.getPendingRequestMap();
                                            CheckUserLoginStatusResponse loginStatus = new CheckUserLoginStatusResponse();
                                            loginStatus.setAccessTokenDtm(accessTokenDtm);
                                            loginStatus.setAccessToken(jwt);
                                            // Replaces any earlier entry for this health ID.
                                            pendingReqsMap.put(healthID, loginStatus);
                                            // After the app token refresh, newToken is passed
                                            // first and the ABHA JWT second, as
                                            // fetchPatientLinks's access token. That call's
                                            // response dismisses the loader.
                                            AuthTokenManager authTokenManager = new AuthTokenManager(context, (newToken, code, errorMessage) -> {
                                                                                                                                   fetchPatientLinks(newToken, jwt);
                                                                                                                               }
                                            );
                                            authTokenManager.refreshToken();
                                        }
                                    } else {
                                        // A response without an ABHAToken key sends the user to
                                        // OTP login.
                                        startAbhaLogin(healthID);
                                    }
                                } else {
                                    // Below API 26, the refresh token's presence alone decides
                                    // regeneration.
                                    if (respjson.has("ABHARefreshToken")) {
                                        // API CALL TO GET REFRESH TOKEN
                                        refreshAbhaToken(respjson, healthID);
                                    } else {
                                        startAbhaLogin(healthID);
                                    }
                                }
                            } catch (Exception e) {
                                // Any JSON, decoding or index error in the parsing above ends in
                                // OTP login.
                                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                                startAbhaLogin(healthID);
                            }
                        } else {
                            // An empty body means no stored token exists to use.
                            startAbhaLogin(healthID);
                        }
                    } else {
                        // A non-2xx lookup also sends the user to OTP login.
                        startAbhaLogin(healthID);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Only timeouts are logged, but every transport failure opens the OTP login.
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", requestId, "lambda/AbhaToken/Get", new Gson().toJson(abhaTokenRequest), curreDate, "", "", ""), formattedDate);
                    }
                    startAbhaLogin(healthID);
                }
            });
        } catch (Exception e) {
            // Only a failure while creating the call lands here. It is logged, and no login dialog
            // follows.
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Sends the new PIN in the body. The access token comes from the cache entry keyed by the
     * trimmed API endpoint, or is empty.
     */
    public void createConsentPin(String ABHAno, String pinNumber) {
        if (NetworkUtils.isNetworkAvailable()) {
            LoaderManager.getInstance().show();
            CreateConsentPinRequest requestModel = new CreateConsentPinRequest();
            requestModel.setPin(pinNumber);
            String apiEndpoint = DriefCaseApplication.getApiEndpoint();
            Hashtable pendingReqsMap = DriefCaseApplication.getPendingRequestMap();
            String accessToken = "";
            if (pendingReqsMap.get(apiEndpoint.trim()) != null) {
                CheckUserLoginStatusResponse userLoginStatus = (CheckUserLoginStatusResponse) pendingReqsMap.get(apiEndpoint.trim());
                accessToken = userLoginStatus.getAccessToken();
            }
            AppUtils.logMessage("ConsentRequestDetailApiImpl", "createConsentPin Req: ");
            String formattedDate = AppUtils.buildLogStreamName();
            Call<String> call = CmApiFactory.create("").getService(new Gson().toJson(requestModel)).createConsentPin(ABHAno, formattedDate, accessToken, requestModel);
            call.enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    LoaderManager.getInstance().dismiss();
                    try {
                        AppUtils.logMessage("ConsentRequestDetailApiImpl", "createConsentPin Reps: response.code(): " + response.code());
                        AppUtils.logMessage("ConsentRequestDetailApiImpl", "createConsentPin Reps: response.body(): " + response.body());
                        if (response.isSuccessful()) {
                            CreateConsentPinResponse createConsentPinResponse = new CreateConsentPinResponse();
                            createConsentPinResponse = new Gson().fromJson(response.body(), CreateConsentPinResponse.class);
                            AppUtils.logMessage("ConsentRequestDetailApiImpl", "createConsentPin Resp: " + new Gson().toJson(createConsentPinResponse));
                            // Only HTTP 204 reaches the view, and it passes the PIN itself to
                            // onPinVerified. HTTP 200 whose body has no error does nothing. HTTP
                            // 200 whose body carries an error shows that error's message.
                            if (response.code() == 204 || createConsentPinResponse == null || createConsentPinResponse.getError() == null) {
                                if (response.code() == 204) {
                                    view.onPinVerified(pinNumber);
                                }
                            } else {
                                ToastHelper.getInstance().show((Activity) context, createConsentPinResponse.getError().getMessage());
                            }
                        }
                    } catch (Exception e) {
                        // Parsing and view errors are only logged. The loader was dismissed first.
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.getInstance().dismiss();
                }
            });
        } else {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Verifies the PIN under a fresh request id with scope "consentrequest.approve". This call
     * gives CmApiFactory.create an explicit base URL where the other calls pass an empty string,
     * and no loader is shown first.
     */
    public void verifyConsentPin(String ABHAno, String pinNumber) {
        try {
            if (NetworkUtils.isNetworkAvailable()) {
                String request_id = UUID.randomUUID().toString();
                VerifyConsentPinRequest verifyConsentPinRequest = new VerifyConsentPinRequest();
                verifyConsentPinRequest.setPin(pinNumber);
                verifyConsentPinRequest.setRequestId(request_id);
                verifyConsentPinRequest.setScope("consentrequest.approve");
                String API_NAME = DriefCaseApplication.getApiEndpoint();
                // The transaction field of the log lines: mobile number, an underscore, then the
                // endpoint.
                String transactionLogLine = DriefCaseApplication.getMobileNumber() + "_" + API_NAME;
                String logFile =AppUtils.buildLogStreamName();
                String curreDate = DateUtils.formatNow("HH:mm:ss");
                String ACCESS_TOKEN = "";
                Hashtable pendingReqsMap = DriefCaseApplication.getPendingRequestMap();
                if (pendingReqsMap.get(API_NAME.trim()) != null) {
                    CheckUserLoginStatusResponse userLoginStatus = (CheckUserLoginStatusResponse) pendingReqsMap.get(API_NAME.trim());
                    ACCESS_TOKEN = userLoginStatus.getAccessToken();
                }
                AppUtils.logMessage("ConsentRequestDetailApiImpl", "verifyPatientConsentPin Req: ");
                try {
                    Call<String> call = CmApiFactory.create("https://cm.health-consent.example/").getService("").verifyConsentPin(ABHAno, logFile, ACCESS_TOKEN, verifyConsentPinRequest);
                    call.enqueue(new Callback<String>()
                    {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            String buildDate = DateUtils.formatNow("HH:mm:ss");
                            // The logged request and response bodies are empty strings, so neither
                            // the PIN nor the temporary token appears in the log line.
                            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", transactionLogLine, "cm/verify/consentPin", "", curreDate, String.valueOf(response.code()), "", buildDate), logFile);
                            AppUtils.logMessage("ConsentRequestDetailApiImpl", "verifyPatientConsentPin Reps: response.code(): " + response.code());
                            AppUtils.logMessage("ConsentRequestDetailApiImpl", "verifyPatientConsentPin Reps: response.body(): " + response.body());
                            if (response.isSuccessful()) {
                                VerifyConsentPinResponse verifyConsentPinResponse = new VerifyConsentPinResponse();
                                verifyConsentPinResponse = new Gson().fromJson(response.body(), VerifyConsentPinResponse.class);
                                AppUtils.logMessage("ConsentRequestDetailApiImpl", "verifyPatientConsentPin Resp: " + new Gson().toJson(verifyConsentPinResponse));
                                // Without an error, the view gets the temporary token through the
                                // same onPinVerified callback that createConsentPin uses with the
                                // PIN.
                                if (verifyConsentPinResponse.getError() != null) {
                                    ToastHelper.getInstance().show((Activity) context, verifyConsentPinResponse.getError().getMessage());
                                } else {
                                    view.onPinVerified(verifyConsentPinResponse.getTemporaryToken());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            // Failures are logged with the same label as responses, with empty
                            // code, body and response time.
                            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", transactionLogLine, "cm/verify/consentPin", "", curreDate, "", "", ""), logFile);
                            LoaderManager.getInstance().dismiss();
                        }
                    });
                } catch (Exception e) {
                    // The inner catch covers call construction. The outer catch covers the earlier
                    // steps, and the two log texts tell them apart.
                    AppUtils.logMessage("ConsentRequestDetailApiImpl", "here 1 Error Msg : " + e.getMessage());
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            } else {
                ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
            }
        } catch (Exception e) {
            AppUtils.logMessage("ConsentRequestDetailApiImpl", "here 2 Error Msg : " + e.getMessage());
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Fetches patient info for the ABHA number and hands it, together with the access token used,
     * to the view. The token comes from the cache entry keyed by endpoint.
     */
    public void checkConsentPinExists(String ABHAno) {
        if (NetworkUtils.isNetworkAvailable()) {
            LoaderManager.getInstance().show();
            String API_NAME = DriefCaseApplication.getApiEndpoint();
            Hashtable pendingReqsMap = DriefCaseApplication.getPendingRequestMap();
            String ACCESS_TOKEN = "";
            if (pendingReqsMap.get(API_NAME.trim()) != null) {
                CheckUserLoginStatusResponse userLoginStatus = (CheckUserLoginStatusResponse) pendingReqsMap.get(API_NAME.trim());
                ACCESS_TOKEN = userLoginStatus.getAccessToken();
            }
            AppUtils.logMessage("ConsentRequestDetailApiImpl", "isConsentPinExists Req: ");
            String formattedDate = AppUtils.buildLogStreamName();
            // ACCESS_TOKEN is reassigned above, so the anonymous callback needs this effectively
            // final copy to capture it.
            String finalACCESS_TOKEN = ACCESS_TOKEN;
            Call<String> call = CmApiFactory.create("").getService("").getPatientInfo(ABHAno, formattedDate, ACCESS_TOKEN);
            call.enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    LoaderManager.getInstance().dismiss();
                    AppUtils.logMessage("ConsentRequestDetailApiImpl", "isConsentPinExists Reps: response.code(): " + response.code());
                    AppUtils.logMessage("ConsentRequestDetailApiImpl", "isConsentPinExists Reps: response.body(): " + response.body());
                    try {
                        if (response.isSuccessful()) {
                            PatientInfoResponse patientInfoResponse = new PatientInfoResponse();
                            patientInfoResponse = new Gson().fromJson(response.body(), PatientInfoResponse.class);
                            AppUtils.logMessage("ConsentRequestDetailApiImpl", "isConsentPinExists Resp: " + new Gson().toJson(patientInfoResponse));
                            // A null parse, such as from an empty body, shows the not-received
                            // message. A body with an error shows that message. Otherwise the view
                            // gets the info and the token.
                            if (patientInfoResponse != null) {
                                if (patientInfoResponse.getError() != null) {
                                    ToastHelper.getInstance().show((Activity) context, patientInfoResponse.getError().getMessage());
                                } else {
                                    view.handlePatientInfo(patientInfoResponse, finalACCESS_TOKEN);
                                }
                            } else {
                                ToastHelper.getInstance().show((Activity) context, context.getString(R.string.Patient_information_not_received_from_ABHA_server));
                            }
                        }
                    } catch (Exception e) {
                        // Malformed JSON or a failure inside the view lands here and shows a
                        // generic response error.
                        ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong_in_response));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A transport failure only clears the loader.
                    LoaderManager.getInstance().dismiss();
                }
            });
        } else {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Handles the regenerate-token response. Success needs an ErrorModel with errorCode 0 whose
     * responseData holds "token". That token is cached under the health ID, the app token is
     * refreshed, and then links are fetched. Every other outcome opens the OTP login. Being
     * static, the class holds the repository through an explicit field.
     */
    static class RegenerateTokenCallback implements Callback<String> {
        private final ConsentRequestRepository repository;
        private final String requestId;
        private final RegenerateAbhaTokenRequest request;
        private final String requestedTime;
        private final String transactionId;
        private final String healthID;

        RegenerateTokenCallback(ConsentRequestRepository repository, String requestId, RegenerateAbhaTokenRequest request, String requestedTime, String transactionId, String healthID) {
            this.repository = repository;
            this.requestId = requestId;
            this.request = request;
            this.requestedTime = requestedTime;
            this.transactionId = transactionId;
            this.healthID = healthID;
        }

        /**
         * Same argument order as fetchAbhaToken's success path: newToken goes first and the
         * regenerated ABHA token serves as the access token.
         */
        private void onTokenRefreshed(String abhaToken, String newToken, int code, String errorMessage) {
            this.repository.fetchPatientLinks(newToken, abhaToken);
        }

        public void onFailure(Call<String> call, Throwable throwable) {
            // Only timeouts are logged, with transactionId as the log stream. Every failure
            // dismisses the loader and opens OTP login.
            if (throwable instanceof SocketTimeoutException) {
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", this.requestId, "cm/v3/phr/profile/regenerateToken", (new Gson()).toJson(this.request), this.requestedTime, "", "", ""), this.transactionId);
            }

            // Clears the loader that refreshAbhaToken showed before the dialog opens.
            LoaderManager.getInstance().dismiss();
            this.repository.startAbhaLogin(this.healthID);
        }

        public void onResponse(Call<String> call, Response<String> response) {
            String responseTime = DateUtils.formatNow("HH:mm:ss");
            // The response log omits the body, so the regenerated token is not written there.
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.requestId, "cm/v3/phr/profile/regenerateToken", (new Gson()).toJson(this.request), this.requestedTime, String.valueOf(response.code()), "", responseTime), this.transactionId);
            // Dismissed before any branching, so each path below starts with the loader hidden.
            LoaderManager.getInstance().dismiss();
            if (response.isSuccessful()) {
                AppUtils.logMessage("ABDMUserProfileFragment", "Regenerate abha token response: " + response.body());
                if (response.body() != null) {
                    String body = response.body();
                    ErrorModel errorModel = new ErrorModel();
                    try {
                        // A body that Gson cannot parse ends in OTP login.
                        errorModel = (ErrorModel)(new Gson()).fromJson(body, ErrorModel.class);
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                        this.repository.startAbhaLogin(this.healthID);
                        return;
                    }
                    String token;
                    // errorCode 0 marks success. A null model, such as from an empty body, or any
                    // other code ends in OTP login.
                    if (errorModel != null && errorModel.getErrorCode() == 0) {
                        try {
                            // responseData is itself a JSON string. Any JSON error here is caught
                            // below and ends in OTP login.
                            JSONObject responseData = new JSONObject(errorModel.getResponseData());
                            if (responseData.has("token")) {
                                token = responseData.getString("token");
                                // Stamped with the current time rather than derived from an
                                // expiry, so requestPatientLinks treats the regenerated token as
                                // fresh for its full reuse window.
                                final String accessTokenDtm = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                                Hashtable pendingReqsMap = DriefCaseApplication.getPendingRequestMap();
                                CheckUserLoginStatusResponse loginStatus = new CheckUserLoginStatusResponse();
                                loginStatus.setAccessTokenDtm(accessTokenDtm);
                                loginStatus.setAccessToken(token);
                                // Replaces any cached entry for this health ID.
                                pendingReqsMap.put(this.healthID, loginStatus);
                                AuthTokenManager authTokenManager = new AuthTokenManager(this.repository.context, (newToken, code, errorMessage) -> {
                                    onTokenRefreshed(token, newToken, code, errorMessage);
                                });
                                authTokenManager.refreshToken();
                            } else {
                                this.repository.startAbhaLogin(this.healthID);
                            }
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                            this.repository.startAbhaLogin(this.healthID);
                        }
                    } else {
                        this.repository.startAbhaLogin(this.healthID);
                    }

                } else {
                    this.repository.startAbhaLogin(this.healthID);
                }
            } else {
                this.repository.startAbhaLogin(this.healthID);
            }
        }
    }
}

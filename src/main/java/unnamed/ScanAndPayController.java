/*
 * Drives the scan-and-pay screen. It gets an ABHA access token from the server's stored copy, by
 * regenerating it from a refresh token, or by OTP login, and then either loads the paid history or
 * opens a scan-and-pay order and polls it until its procedures arrive. Choosing an order starts a
 * selected-order call and, 5 s later, a payment-detail call whose reply fills resultIntent; the
 * progress dialog then runs, and finishAndNavigate starts that intent. The package's callback and
 * runnable classes reach this controller's private state through the static accessors. Every call
 * except the ABHA token fetch in authenticate is sent from an AuthTokenManager refresh callback.
 * The steps share state in a fixed order: polling needs detailsRequest, the payment-detail call
 * needs selectedOrderRequest, and navigation needs resultIntent.
 */
package unnamed;

import com.google.gson.Gson;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.widget.ProgressBar;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.GetScanAndPayDetailsRequest;
import apps.driefcase.com.model.GetScanAndPayPaymentDetailsRequest;
import apps.driefcase.com.model.GetScanAndPayRequest;
import apps.driefcase.com.model.GetScanAndPayV3PaidRequest;
import apps.driefcase.com.model.GetSelectedOrderPaymentDetailsRequest;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.net.SocketTimeoutException;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import android.app.Activity;
import apps.driefcase.com.model.OrderDescription;
import apps.driefcase.com.model.OrderDescriptionProcedures;
import apps.driefcase.com.model.OrderDescriptionProceduresServices;
import apps.driefcase.com.model.ScanAndPayPaymentHistoryDetails;
import java.util.ArrayList;
import org.json.JSONArray;
import apps.driefcase.com.model.ErrorModel;

/**
 * One controller serves one screen. The view given here receives results and failure messages, and
 * context is used for the OTP and progress dialogs, toasts, string lookups and starting the
 * payment page.
 */
public class ScanAndPayController implements ScanAndPayFlow {
    private final Context context;
    private final ScanAndPayView callback;
    /**
     * Read once when the controller is built, and it may be null. startAbhaLogin reads it again
     * and closes the screen if it is still null. It keys the token cache, forms part of each log
     * tag, and goes into the ABHA token and selected-order requests.
     */
    private String abhaAddress = DriefCaseApplication.getHealthIdOnDashboard();
    /**
     * Holds the ABHA access token for this session. It stays empty until authenticate, token
     * regeneration or OTP login sets it, and requestScanAndPay replaces it with xToken.
     * fetchHistory treats null or empty as not logged in. It is sent next to the AuthTokenManager
     * token on the history, selected-order and poll calls, and copied into the payment intent.
     */
    private String authToken = "";
    /**
     * Holds the hipName last given to authenticate. It is passed back to startScanAndPay as
     * hipName and ends up as the facility name of the scan-and-pay request.
     */
    private String sessionId = "";
    /**
     * Counts poll replies. PollResponseCallback increments it before deciding whether to poll
     * again and compares it with 3.
     */
    private int retryCount = 0;
    /**
     * Open-order id taken from the scan-and-pay reply. startScanAndPay reuses linked records only
     * when this is non-empty. The selected-order request, every unpaid item and the payment intent
     * all carry it.
     */
    private String requestId = "";
    /**
     * Taken from the application's poll interval when the controller is built. showLoadingDialog
     * derives the dialog's tick delay, step size and bar length from it.
     */
    private final int maxProgress = (int) DriefCaseApplication.getPollIntervalSeconds();
    /**
     * These are recomputed by showLoadingDialog before timeoutRunnable first runs. progress keeps
     * growing across ticks until it reaches maxProgress * stepDelay.
     */
    private int stepDelay = 10;
    private int progress = 0;
    private int progressIncrement = 1;
    /**
     * This is the OTP dialog from the last startAbhaLogin. submitCode can forward codes only after
     * one has been created.
     */
    private OtpDialog loginHelper;
    private GetScanAndPayDetailsRequest detailsRequest;
    private GetSelectedOrderPaymentDetailsRequest selectedOrderRequest;
    private BottomSheetDialog loadingDialog;
    private ProgressBar progressBar;
    /**
     * Created on demand by whichever step first posts a delayed task, then shared by the poll, the
     * payment-detail delay and the dialog ticks.
     */
    private Handler handler;
    /**
     * Built by PaymentDetailsCallback just before showLoading. finishAndNavigate starts it, so it
     * has to be set before the dialog can complete.
     */
    private Intent resultIntent;

    public ScanAndPayController(Context context, ScanAndPayView callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * These static accessors give the package's callback and runnable classes read and write
     * access to the private fields. They do no checking, so a getter returns null or empty if the
     * step that sets its field has not run yet.
     */
    static String getAbhaAddress(ScanAndPayController controller) {
        return controller.abhaAddress;
    }

    static String getSessionId(ScanAndPayController controller) {
        return controller.sessionId;
    }

    static GetScanAndPayDetailsRequest getDetailsRequest(ScanAndPayController controller) {
        return controller.detailsRequest;
    }

    static GetSelectedOrderPaymentDetailsRequest getSelectedOrderRequest(ScanAndPayController controller) {
        return controller.selectedOrderRequest;
    }

    static Intent getResultIntent(ScanAndPayController controller) {
        return controller.resultIntent;
    }

    static Context getContext(ScanAndPayController controller) {
        return controller.context;
    }

    static Handler getHandler(ScanAndPayController controller) {
        return controller.handler;
    }

    static ScanAndPayView getCallback(ScanAndPayController controller) {
        return controller.callback;
    }

    static int getRetryCount(ScanAndPayController controller) {
        return controller.retryCount;
    }

    static String getRequestId(ScanAndPayController controller) {
        return controller.requestId;
    }

    static String getAuthToken(ScanAndPayController controller) {
        return controller.authToken;
    }

    static void setDetailsRequest(ScanAndPayController controller, GetScanAndPayDetailsRequest detailsRequest) {
        controller.detailsRequest = detailsRequest;
    }

    static void setResultIntent(ScanAndPayController controller, Intent resultIntent) {
        controller.resultIntent = resultIntent;
    }

    static void setHandler(ScanAndPayController controller, Handler handler) {
        controller.handler = handler;
    }

    static void setRetryCount(ScanAndPayController controller, int retryCount) {
        controller.retryCount = retryCount;
    }

    static void setRequestId(ScanAndPayController controller, String requestId) {
        controller.requestId = requestId;
    }

    static void setAuthToken(ScanAndPayController controller, String authToken) {
        controller.authToken = authToken;
    }

    /**
     * Lets RegenerateTokenCallback fall back to OTP login with the hipId and counterId it was
     * built with.
     */
    static void login(ScanAndPayController controller, String hipId, String counterId) {
        controller.startAbhaLogin(hipId, counterId);
    }

    /**
     * Opens the payment progress dialog. PaymentDetailsCallback calls it once resultIntent is
     * filled.
     */
    static void showLoading(ScanAndPayController controller) {
        controller.showLoadingDialog();
    }

    /**
     * OTP login fallback. A token from the dialog is stored in authToken and resumes the same
     * branch as authenticate: empty hipId and counterId mean the history view, and anything else
     * starts scan and pay with sessionId as the hip name. Cancelling the OTP dialog triggers
     * nothing here.
     */
    private void startAbhaLogin(String hipId, String counterId) {
        if (abhaAddress == null) {
            abhaAddress = DriefCaseApplication.getHealthIdOnDashboard();
        }
        if (abhaAddress != null) {
            loginHelper = new OtpDialog(context, abhaAddress, new AbhaLoadListener() {
                @Override
                public void onAuthTokenReceived(String accessToken) {
                    authToken = accessToken;
                    if (hipId.isEmpty() && counterId.isEmpty()) {
                        fetchHistory();
                    } else {
                        startScanAndPay(hipId, counterId, sessionId, authToken);
                    }
                }

                @Override
                public void onOtpCancelled(String message) {
                }
            });
            loginHelper.show();
        } else {
            // With no ABHA address there is nothing to log in with, so the view is asked to close.
            callback.closeScreen();
        }
    }

    /**
     * Uses the URL-safe alphabet that JWT parts are written in, and padding is not required.
     * Invalid characters throw IllegalArgumentException, which authenticate's catch turns into OTP
     * login. The bytes become a String in the platform default charset.
     */
    private String decodeBase64Url(String value) {
        final Base64.Decoder decoder = Base64.getUrlDecoder();
        return new String(decoder.decode(value));
    }

    /**
     * Starts a fresh scan-and-pay request. xToken becomes authToken, and each call carries a new
     * random request id. ScanAndPayResponseCallback hides the loader shown here and starts polling
     * if the reply has a requestId.
     */
    private void requestScanAndPay(String hipId, String counterId, String hipName, String xToken) {
        authToken = xToken;
        GetScanAndPayRequest request = new GetScanAndPayRequest();
        request.setCounterId(counterId);
        request.setHipId(hipId);
        request.setUserId(DriefCaseApplication.getTrackingId());
        request.setRequestId(UUID.randomUUID().toString());
        request.setFacilityName(hipName);
        AppUtils.logMessage("ScanAndPayDetailsV3Impl", "Get scan & pay history request: " + new Gson().toJson(request));
        // tag keys log lines by user. logStream is a per-day log stream, e.g. on the 7th of March it
        // ends in "_0703".
        final String tag = DriefCaseApplication.mobileNumber + "_" + abhaAddress;
        final String logStream = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        final String time = DateUtils.formatNow("HH:mm:ss");
        LoaderManager.getInstance().showLoader();
        // AuthTokenManager hands the token on with the error code and message of its reply.
        new AuthTokenManager(context, (token, errorCode, errorMessage) ->
                fetchScanAndPayDetails(xToken, request, tag, time, logStream, token, errorCode, errorMessage)).refreshToken();
    }

    /**
     * Matches the JWT's system claim without regard to case. Any exception inside yields false,
     * which sends authenticate to OTP login.
     */
    private boolean isAbhaSystem(String system) {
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
     * Ends the payment hand-off. It cancels any pending dialog tick so that tick cannot call here
     * again, dismisses the dialog, starts resultIntent and asks the view to close. It is reached
     * from the dialog ticks, from showLoadingDialog's catch, and as a public method.
     */
    public void finishAndNavigate() {
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        context.startActivity(resultIntent);
        callback.closeScreen();
    }

    /**
     * Requests payments of every status from the date DateUtils.getPreviousMonthDate gives up to
     * now, at most 100 entries, sending the AuthTokenManager token together with authToken. If the
     * start date cannot be built, fromDate stays unset and the call still goes out.
     * PaidHistoryCallback handles the reply and hides the loader that fetchHistory showed.
     */
    private void fetchPaidHistory(String token, int errorCode, String errorMessage) {
        GetScanAndPayV3PaidRequest request = new GetScanAndPayV3PaidRequest();
        request.setStatus("all");
        try {
            String date = DateUtils.getPreviousMonthDate(new Date());
            String start = DateUtils.reformatDate(date, "dd-MM-yyyy", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            // The first 17 characters run through the minute and its colon, so a time part of
            // 10:15:42.987Z becomes 10:15:00.123Z. toDate below is cut the same way.
            request.setFromDate(start.substring(0, 17) + "00.123Z");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String date = DateUtils.formatNow("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        request.setToDate(date.substring(0, 17) + "00.123Z");
        request.setLimit(100);

        final String tag = DriefCaseApplication.mobileNumber + "_" + abhaAddress;
        final String logStream = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        final String time = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logMessage("ScanAndPayDetailsV3Impl", "Get scan and pay paid history request: " + new Gson().toJson(request));
        AbhaAddressApiFactory.forTag("").withToken("").getPaidHistory(token, authToken, request, "v3").enqueue(new PaidHistoryCallback(this, tag, request, time, logStream));
    }

    /**
     * Sends the scan-and-pay request with the refreshed app token and the ABHA token xToken. The
     * tag, time and log stream captured before the refresh go to the callback, so its log line
     * shows when the request was started.
     */
    private void fetchScanAndPayDetails(String xToken, GetScanAndPayRequest request, String tag, String time, String logStream, String token, int errorCode, String errorMessage) {
        AbhaAddressApiFactory.forTag("").withToken("").getScanAndPayDetails(token, xToken, request, "v3")
                .enqueue(new ScanAndPayResponseCallback(this, tag, request, time, logStream));
    }

    /**
     * The log stream name in logStream goes out as the second argument and is also used as the log tag.
     */
    private void requestRegeneratedToken(String logStream, RegenerateAbhaTokenRequest request, String tag, String time, String hipId, String counterId, String token, int errorCode, String errorMessage) {
        CmApiFactory.forTag("").withToken("").regenerateAbhaToken(token, logStream, request).enqueue(new RegenerateTokenCallback(this, tag, request, time, logStream, hipId, counterId));
    }

    /**
     * Sends the view's selected-order request with both tokens and a fresh log stream name.
     * SelectedOrderCallback then schedules the payment-detail call.
     */
    private void fetchPaymentDetails(GetScanAndPayPaymentDetailsRequest request, String tag, String time, String logStream, String token, int errorCode, String errorMessage) {
        AbhaAddressApiFactory.forTag("").withToken("").getPaymentDetails(token, authToken, AppUtils.buildLogStreamName(), request, "v3")
                .enqueue(new SelectedOrderCallback(this, tag, request, time, logStream));
    }

    /**
     * Shows the payment progress sheet and starts the tick loop. With maxProgress 5, stepDelay is
     * 20, progressIncrement is 2 and the bar max is 100; a tick every 100 ms adds 2, so the bar is
     * full after 50 ticks, about 5 s, and the next tick navigates. Any failure here, such as
     * maxProgress 0 dividing by zero, navigates at once through the catch.
     */
    private void showLoadingDialog() {
        try {
            loadingDialog = new BottomSheetDialog(context);
            loadingDialog.setContentView(R.layout.loading_payment_details_loader);
            progressBar = loadingDialog.findViewById(R.id.progressBar);
            stepDelay = 100 / maxProgress;
            progressIncrement = stepDelay / 10;
            progressBar.setMax(maxProgress * stepDelay);
            // A handler left from the poll or the payment-detail delay is reused.
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(timeoutRunnable, (long) maxProgress * stepDelay);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            finishAndNavigate();
        }
    }

    /**
     * A missing ABHARefreshToken throws before the loader is shown. The exception is logged, and
     * OTP login follows.
     */
    private void regenerateAbhaToken(JSONObject data, String hipId, String counterId) {
        try {
            String refreshToken = data.getString("ABHARefreshToken");
            RegenerateAbhaTokenRequest request = new RegenerateAbhaTokenRequest();
            request.setRefreshToken(refreshToken);
            LoaderManager.getInstance().showLoader();
            final String tag = DriefCaseApplication.mobileNumber + "_" + abhaAddress;
            final String logStream = AppUtils.buildLogStreamName();
            final String time = DateUtils.formatNow("HH:mm:ss");
            new AuthTokenManager(context, (token, errorCode, errorMessage) -> requestRegeneratedToken(logStream, request, tag, time, hipId, counterId, token, errorCode, errorMessage)).refreshToken();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            startAbhaLogin(hipId, counterId);
        }
    }

    /**
     * The single poll task is reused for every attempt, so PollResponseCallback can remove a
     * pending run before posting the next one.
     */
    Runnable pollRunnable = new PollRunnable(this);
    /**
     * Posted by SelectedOrderCallback 5 s after the selected-order call succeeds.
     */
    Runnable paymentRunnable = new PaymentDetailsRunnable(this);
    // Advances the loader's progress bar and navigates once it is full or the dialog is gone
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        // Removing pending copies before re-posting keeps only one tick queued.
                        // The wait between ticks is maxProgress * stepDelay ms, the same as the
                        // first delay set in showLoadingDialog.
                        if (progress < (maxProgress * stepDelay)) {
                            progressBar.setProgress(progress += progressIncrement);
                            handler.removeCallbacks(timeoutRunnable);
                            handler.postDelayed(this, (long) maxProgress * stepDelay);
                        } else {
                            finishAndNavigate();
                        }
                    } else {
                        finishAndNavigate();
                    }
                } else {
                    finishAndNavigate();
                }
            } catch (Exception e) {
                // Any error during a tick, such as a missing progress bar, also goes straight to
                // navigation.
                finishAndNavigate();
            }
        }
    };

    /**
     * Passes a code from the view to the current OTP dialog. If no dialog has been created yet,
     * the code is dropped.
     */
    @Override
    public void submitCode(String code) {
        if (loginHelper != null) {
            loginHelper.onOtpReceived(code);
        }
    }

    /**
     * First of the two payment calls. It stores a selected-order request built from the chosen
     * order's open-order id, this controller's requestId and the ABHA address, which
     * PaymentDetailsRunnable sends later. It then sends the view's own request to the
     * selected-order endpoint. The loader shown here stays up through the 5 s delay until
     * PaymentDetailsCallback hides it. Exceptions are only printed.
     */
    @Override
    public void fetchSelectedOrder(GetScanAndPayPaymentDetailsRequest selectedOrderRequest) {
        try {
            LoaderManager.getInstance().showLoader();
            final GetSelectedOrderPaymentDetailsRequest request = new GetSelectedOrderPaymentDetailsRequest();
            request.setOpenOrderRequestId(selectedOrderRequest.getOpenOrderRequestId());
            request.setRequestId(requestId);
            request.setAbhaAddress(abhaAddress);
            // From here on the field holds the new request, while the parameter with the same name
            // still refers to the view's request, which the log line and fetchPaymentDetails use.
            this.selectedOrderRequest = request;
            AppUtils.logMessage("ScanAndPayDetailsV3Impl", "Get scan & pay selected order first request: " + new Gson().toJson(selectedOrderRequest));
            final String tag = DriefCaseApplication.mobileNumber + "_" + abhaAddress;
            final String logStream = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            final String time = DateUtils.formatNow("HH:mm:ss");
            new AuthTokenManager(context, (token, errorCode, errorMessage) -> fetchPaymentDetails(selectedOrderRequest, tag, time, logStream, token, errorCode, errorMessage)).refreshToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the paid history when an ABHA token is held. Otherwise authenticate runs with empty
     * ids, and its success path comes back here with authToken set. A null token is first turned
     * into an empty string so isEmpty cannot throw.
     */
    @Override
    public void fetchHistory() {
        if (authToken == null) {
            authToken = "";
        }
        if (!authToken.isEmpty()) {
            LoaderManager.getInstance().showLoader();
            new AuthTokenManager(context, (token, errorCode, errorMessage) -> fetchPaidHistory(token, errorCode, errorMessage)).refreshToken();
        } else {
            authenticate("", "", "");
        }
    }

    /**
     * hipName is stored as sessionId first and is later passed as hipName to startScanAndPay, also
     * after a token refresh or OTP login. Every failure path falls back to OTP login.
     */
    @Override
    public void authenticate(String hipId, String counterId, String hipName) {
        sessionId = hipName;
        LoaderManager.getInstance().showLoader();
        final GetAbhaTokenRequest request = new GetAbhaTokenRequest();
        request.setABHAAddress(abhaAddress);
        final String tag = DriefCaseApplication.mobileNumber + "_" + abhaAddress;
        final String logStream = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        final String time = DateUtils.formatNow("HH:mm:ss");
        AbhaTokenApi.forTag("").withToken("").getAbhaToken(request).enqueue(new Callback() {
            // Any transport failure ends in OTP login. Only timeouts are logged, because there is
            // no response to record.
            @Override
            public void onFailure(Call call, Throwable t) {
                if (t instanceof SocketTimeoutException) {
                    final String responseLog = AppConstants.buildLogLine("Timeout", tag, "lambda/AbhaToken/Get", new Gson().toJson(request), time, "", "", "");
                    AppUtils.logIfEnabled(responseLog, logStream);
                }
                LoaderManager.getInstance().hideLoader();
                startAbhaLogin(hipId, counterId);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String responseTime = DateUtils.formatNow("HH:mm:ss");
                // The response body carries the ABHA tokens and is kept out of the log
                final String responseLog = AppConstants.buildLogLine("Success", tag, "lambda/AbhaToken/Get", new Gson().toJson(request), time, String.valueOf(response.code()), "", responseTime);
                AppUtils.logIfEnabled(responseLog, logStream);
                LoaderManager.getInstance().hideLoader();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // Any parse or decode failure from here on, including a token without
                            // a payload part, lands in the catch and OTP login.
                            final JSONObject jsonObject = new JSONObject((String) response.body());
                            // java.util.Base64 exists only from API 26. Older devices skip
                            // decoding and always regenerate from the refresh token. If the needed
                            // key is absent, API 26+ goes to OTP login and older devices do nothing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (jsonObject.has("ABHAToken")) {
                                    final String token = jsonObject.getString("ABHAToken");
                                    // Payload part of the JWT
                                    final String[] token2 = token.split("\\.");
                                    final String token3Decoded = decodeBase64Url(token2[1]);
                                    JSONObject jsonToken = new JSONObject(token3Decoded);
                                    final String system = jsonToken.getString("system");
                                    if (isAbhaSystem(system)) {
                                        long exp = jsonToken.getLong("exp");
                                        final long currentTimestamp = System.currentTimeMillis() / 1000;
                                        // Fewer than 5 minutes left counts as expired. With exp
                                        // 240 s ahead, now > exp - 300 holds and the token is
                                        // regenerated from the refresh token. With 10 minutes left
                                        // it is used as it is.
                                        if (currentTimestamp > (exp - 5 * 60)) {
                                            regenerateAbhaToken(jsonObject, hipId, counterId);
                                        } else {
                                            // With 20 minutes left, exp minus 29 minutes lies 9
                                            // minutes in the past, so the stamp is 9 minutes old.
                                            // With 40 minutes left, that point is in the future,
                                            // and the stamp is now.
                                            String tokenSaveTime = DateUtils.formatDate(new Date(Math.min(System.currentTimeMillis(), (exp - 29 * 60) * 1000)), "dd-MM-yyyy HH:mm");
                                            // Caches the token under the ABHA address with a save
                                            // time formatted as "dd-MM-yyyy HH:mm". Other screens
                                            // reuse it while that time is at most 28 whole minutes
                                            // old, so a token with less than 29 minutes left is
                                            // stamped 29 minutes before its exp instead of now.
                                            final Hashtable abhas = DriefCaseApplication.getPendingRequestMap();
                                            final CheckUserLoginStatusResponse response1 = new CheckUserLoginStatusResponse();
                                            response1.setAccessTokenDtm(tokenSaveTime);
                                            response1.setAccessToken(token);
                                            // Hashtable rejects a null key. A null abhaAddress
                                            // therefore throws here, and the catch sends the user
                                            // to OTP login, which closes the screen if the address
                                            // is still null.
                                            abhas.put(abhaAddress, response1);
                                            authToken = token;
                                            sessionId = hipName;
                                            if (hipId.isEmpty() && counterId.isEmpty()) {
                                                fetchHistory();
                                            } else {
                                                startScanAndPay(hipId, counterId, sessionId, authToken);
                                            }
                                        }
                                    } else {
                                        startAbhaLogin(hipId, counterId);
                                    }
                                } else {
                                    startAbhaLogin(hipId, counterId);
                                }
                            } else {
                                if (jsonObject.has("ABHARefreshToken")) {
                                    regenerateAbhaToken(jsonObject, hipId, counterId);
                                }
                            }
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                            startAbhaLogin(hipId, counterId);
                        }
                    } else {
                        startAbhaLogin(hipId, counterId);
                    }
                } else {
                    startAbhaLogin(hipId, counterId);
                }
            }
        });
    }

    /**
     * Reuses the application's linked records only when they are non-empty and this controller
     * already holds a details request and requestId from an earlier scan-and-pay reply. A null or
     * empty list, or a controller that has not yet received a reply, sends a new request with
     * token as xToken.
     */
    @Override
    public void startScanAndPay(String hipId, String counterId, String hipName, String token) {
        if (DriefCaseApplication.getLinkedRecords() == null) {
            requestScanAndPay(hipId, counterId, hipName, token);
        } else if (!DriefCaseApplication.getLinkedRecords().isEmpty() &&
                detailsRequest != null && !requestId.isEmpty()) {
            callback.showUnpaidDetails(DriefCaseApplication.getLinkedRecords());
        } else {
            requestScanAndPay(hipId, counterId, hipName, token);
        }
    }

    /**
     * Turns the history reply, a JSON array, into ScanAndPayPaymentHistoryDetails for the view.
     * Entries are grouped by paymentStatus, compared without regard to case: Success first, then
     * Processing, then all others, and each group keeps the server's order. An empty array calls
     * showMessage(true, ""). A failed status or a null body only hides the loader.
     */
    static class PaidHistoryCallback implements Callback {
        final ScanAndPayController controller;
        final String userKey;
        final GetScanAndPayV3PaidRequest request;
        final String requestTime;
        final String requestDate;

        PaidHistoryCallback(ScanAndPayController controller, String userKey, GetScanAndPayV3PaidRequest request, String requestTime, String requestDate) {
            this.controller = controller;
            this.userKey = userKey;
            this.request = request;
            this.requestTime = requestTime;
            this.requestDate = requestDate;
        }

        /**
         * Timeouts are only logged, and other failures show a try-again toast. In both cases the
         * loader is hidden.
         */
        public void onFailure(Call call, Throwable throwable) {
            if (throwable instanceof SocketTimeoutException) {
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", this.userKey, "ndhm/v3/patient/scan-pay/history", new Gson().toJson(this.request), this.requestTime, "", "", ""), this.requestDate);
            } else {
                AppUtils.logMessage("ScanAndPayDetailsV3Impl", "Get scan and pay paid history failed: " + throwable.getMessage());
                ToastHelper.getInstance().showToast((Activity) ScanAndPayController.getContext(this.controller), ScanAndPayController.getContext(this.controller).getString(R.string.something_went_wrong_please_try_again));
            }
            LoaderManager.getInstance().hideLoader();
        }

        public void onResponse(Call call, Response response) {
            String requestTime = DateUtils.formatNow("HH:mm:ss");
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.userKey, "ndhm/v3/patient/scan-pay/history", new Gson().toJson(this.request), this.requestTime, String.valueOf(response.code()), ((String) response.body()), requestTime), this.requestDate);
            LoaderManager.getInstance().hideLoader();
            if (response.isSuccessful()) {
                AppUtils.logMessage("ScanAndPayDetailsV3Impl", "Get scan and pay paid history response: " + ((String) response.body()));
                if (response.body() != null) {
                    try {
                        JSONArray array = new JSONArray((String) response.body());
                        if (array.length() > 0) {
                            final ArrayList<ScanAndPayPaymentHistoryDetails> paymentHistoryDetailsList = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                final JSONObject object = array.getJSONObject(i);
                                // optString gives an empty string for a missing paymentStatus, so
                                // such entries fall into the third group.
                                if (object.optString("paymentStatus").equalsIgnoreCase("Success")) {
                                    final ScanAndPayPaymentHistoryDetails paymentHistoryDetails = new ScanAndPayPaymentHistoryDetails();
                                    paymentHistoryDetails.setOpenOrderRequestId(object.optString("openOrderRequestId"));
                                    paymentHistoryDetails.setHipId(object.optString("hipId"));
                                    paymentHistoryDetails.setHipName(object.optString("hipName"));
                                    paymentHistoryDetails.setCounterId(object.optString("counterId"));
                                    paymentHistoryDetails.setPatientUid(object.optString("patientUid"));
                                    paymentHistoryDetails.setStatus(object.optString("status"));
                                    paymentHistoryDetails.setPaymentStatus(object.optString("paymentStatus"));
                                    paymentHistoryDetails.setOrderNumber(object.optString("orderNumber"));
                                    paymentHistoryDetails.setPaymentAmount(object.optString("paymentAmount"));
                                    String date = object.optString("dateCreated");
                                    // If dateCreated does not match the ISO pattern, the raw
                                    // string is kept and shown as it is.
                                    try {
                                        date = DateUtils.reformatDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd-MM-yyyy hh:mm aa");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    paymentHistoryDetails.setDateCreated(date);
                                    paymentHistoryDetails.setDateModified(object.optString("dateModified"));
                                    final ArrayList<OrderDescriptionProcedures> proceduresList = new ArrayList<>();
                                    // A missing orderDesc or procedures still produces an
                                    // OrderDescription, with an empty procedure list.
                                    if (object.has("orderDesc")) {
                                        final JSONObject orderDescObj = object.getJSONObject("orderDesc");
                                        if (orderDescObj.has("procedures")) {
                                            final JSONArray procArray = orderDescObj.getJSONArray("procedures");
                                            for (int j = 0; j < procArray.length(); j++) {
                                                final JSONObject procObject = procArray.getJSONObject(j);
                                                final OrderDescriptionProcedures procedures = new OrderDescriptionProcedures();
                                                procedures.setCategory(procObject.optString("category"));
                                                // optJSONArray returns null when services is missing
                                                // or not an array. length() then throws, and the
                                                // outer catch shows a toast instead of any history.
                                                final JSONArray servicesArray = procObject.optJSONArray("services");
                                                final ArrayList<OrderDescriptionProceduresServices> servicesList = new ArrayList<>();
                                                for (int k = 0; k < servicesArray.length(); k++) {
                                                    final JSONObject serviceObject = servicesArray.getJSONObject(k);
                                                    final OrderDescriptionProceduresServices services = new OrderDescriptionProceduresServices();
                                                    services.setServiceId(serviceObject.optString("serviceId"));
                                                    services.setName(serviceObject.optString("name"));
                                                    services.setDescription(serviceObject.optString("description"));
                                                    // optDouble gives NaN for a missing or non-numeric
                                                    // amount, and the float cast keeps it NaN.
                                                    services.setAmount((float) serviceObject.optDouble("amount"));
                                                    servicesList.add(services);
                                                }
                                                procedures.setServices(servicesList);
                                                proceduresList.add(procedures);
                                            }
                                        }
                                    }
                                    final OrderDescription orderDescription = new OrderDescription();
                                    orderDescription.setProcedures(proceduresList);
                                    paymentHistoryDetails.setOrderDesc(orderDescription);
                                    paymentHistoryDetailsList.add(paymentHistoryDetails);
                                }
                            }
                            // This second pass over the same array collects Processing entries
                            // with the same field mapping.
                            for (int i = 0; i < array.length(); i++) {
                                final JSONObject object = array.getJSONObject(i);
                                if (object.optString("paymentStatus").equalsIgnoreCase("Processing")) {
                                    final ScanAndPayPaymentHistoryDetails paymentHistoryDetails = new ScanAndPayPaymentHistoryDetails();
                                    paymentHistoryDetails.setOpenOrderRequestId(object.optString("openOrderRequestId"));
                                    paymentHistoryDetails.setHipId(object.optString("hipId"));
                                    paymentHistoryDetails.setHipName(object.optString("hipName"));
                                    paymentHistoryDetails.setCounterId(object.optString("counterId"));
                                    paymentHistoryDetails.setPatientUid(object.optString("patientUid"));
                                    paymentHistoryDetails.setStatus(object.optString("status"));
                                    paymentHistoryDetails.setPaymentStatus(object.optString("paymentStatus"));
                                    paymentHistoryDetails.setOrderNumber(object.optString("orderNumber"));
                                    paymentHistoryDetails.setPaymentAmount(object.optString("paymentAmount"));
                                    String date = object.optString("dateCreated");
                                    try {
                                        date = DateUtils.reformatDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd-MM-yyyy hh:mm aa");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    paymentHistoryDetails.setDateCreated(date);
                                    paymentHistoryDetails.setDateModified(object.optString("dateModified"));
                                    final ArrayList<OrderDescriptionProcedures> proceduresList = new ArrayList<>();
                                    if (object.has("orderDesc")) {
                                        final JSONObject orderDescObj = object.getJSONObject("orderDesc");
                                        if (orderDescObj.has("procedures")) {
                                            final JSONArray procArray = orderDescObj.getJSONArray("procedures");
                                            for (int j = 0; j < procArray.length(); j++) {
                                                final JSONObject procObject = procArray.getJSONObject(j);
                                                final OrderDescriptionProcedures procedures = new OrderDescriptionProcedures();
                                                procedures.setCategory(procObject.optString("category"));
                                                final JSONArray servicesArray = procObject.optJSONArray("services");
                                                final ArrayList<OrderDescriptionProceduresServices> servicesList = new ArrayList<>();
                                                for (int k = 0; k < servicesArray.length(); k++) {
                                                    final JSONObject serviceObject = servicesArray.getJSONObject(k);
                                                    final OrderDescriptionProceduresServices services = new OrderDescriptionProceduresServices();
                                                    services.setServiceId(serviceObject.optString("serviceId"));
                                                    services.setName(serviceObject.optString("name"));
                                                    services.setDescription(serviceObject.optString("description"));
                                                    services.setAmount((float) serviceObject.optDouble("amount"));
                                                    servicesList.add(services);
                                                }
                                                procedures.setServices(servicesList);
                                                proceduresList.add(procedures);
                                            }
                                        }
                                    }
                                    final OrderDescription orderDescription = new OrderDescription();
                                    orderDescription.setProcedures(proceduresList);
                                    paymentHistoryDetails.setOrderDesc(orderDescription);
                                    paymentHistoryDetailsList.add(paymentHistoryDetails);
                                }
                            }
                            // This third pass takes every other status, including a missing one.
                            for (int i = 0; i < array.length(); i++) {
                                final JSONObject object = array.getJSONObject(i);
                                if (!object.optString("paymentStatus").equalsIgnoreCase("Success") && !object.optString("paymentStatus").equalsIgnoreCase("Processing")) {
                                    final ScanAndPayPaymentHistoryDetails paymentHistoryDetails = new ScanAndPayPaymentHistoryDetails();
                                    paymentHistoryDetails.setOpenOrderRequestId(object.optString("openOrderRequestId"));
                                    paymentHistoryDetails.setHipId(object.optString("hipId"));
                                    paymentHistoryDetails.setHipName(object.optString("hipName"));
                                    paymentHistoryDetails.setCounterId(object.optString("counterId"));
                                    paymentHistoryDetails.setPatientUid(object.optString("patientUid"));
                                    paymentHistoryDetails.setStatus(object.optString("status"));
                                    paymentHistoryDetails.setPaymentStatus(object.optString("paymentStatus"));
                                    paymentHistoryDetails.setOrderNumber(object.optString("orderNumber"));
                                    paymentHistoryDetails.setPaymentAmount(object.optString("paymentAmount"));
                                    String date = object.optString("dateCreated");
                                    try {
                                        date = DateUtils.reformatDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd-MM-yyyy hh:mm aa");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    paymentHistoryDetails.setDateCreated(date);
                                    paymentHistoryDetails.setDateModified(object.optString("dateModified"));
                                    final ArrayList<OrderDescriptionProcedures> proceduresList = new ArrayList<>();
                                    if (object.has("orderDesc")) {
                                        final JSONObject orderDescObj = object.getJSONObject("orderDesc");
                                        if (orderDescObj.has("procedures")) {
                                            final JSONArray procArray = orderDescObj.getJSONArray("procedures");
                                            for (int j = 0; j < procArray.length(); j++) {
                                                final JSONObject procObject = procArray.getJSONObject(j);
                                                final OrderDescriptionProcedures procedures = new OrderDescriptionProcedures();
                                                procedures.setCategory(procObject.optString("category"));
                                                final JSONArray servicesArray = procObject.optJSONArray("services");
                                                final ArrayList<OrderDescriptionProceduresServices> servicesList = new ArrayList<>();
                                                for (int k = 0; k < servicesArray.length(); k++) {
                                                    final JSONObject serviceObject = servicesArray.getJSONObject(k);
                                                    final OrderDescriptionProceduresServices services = new OrderDescriptionProceduresServices();
                                                    services.setServiceId(serviceObject.optString("serviceId"));
                                                    services.setName(serviceObject.optString("name"));
                                                    services.setDescription(serviceObject.optString("description"));
                                                    services.setAmount((float) serviceObject.optDouble("amount"));
                                                    servicesList.add(services);
                                                }
                                                procedures.setServices(servicesList);
                                                proceduresList.add(procedures);
                                            }
                                        }
                                    }
                                    final OrderDescription orderDescription = new OrderDescription();
                                    orderDescription.setProcedures(proceduresList);
                                    paymentHistoryDetails.setOrderDesc(orderDescription);
                                    paymentHistoryDetailsList.add(paymentHistoryDetails);
                                }
                            }
                            ScanAndPayController.getCallback(this.controller).showPaidDetails(paymentHistoryDetailsList);
                        } else {
                            ScanAndPayController.getCallback(this.controller).showMessage(true, "");
                        }
                    } catch (Exception e) {
                        // A body that is not a JSON array, or any entry that fails to map,
                        // discards every entry built so far, and only the toast is shown.
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        ToastHelper.getInstance().showToast((Activity) ScanAndPayController.getContext(this.controller), ScanAndPayController.getContext(this.controller).getString(R.string.something_went_wrong_please_try_again));
                    }
                }
            }
        }
    }

    /**
     * Each run refreshes the app token and then asks for the open order's response using
     * detailsRequest and authToken. PollResponseCallback decides whether to post this same
     * runnable again.
     */
    static class PollRunnable implements Runnable {
        final ScanAndPayController controller;

        PollRunnable(ScanAndPayController controller) {
            this.controller = controller;
        }

        private void requestPaymentDetails(String token, int errorCode, String errorMessage) {
            // The log fields are captured on every attempt, so each poll's log line carries its
            // own start time.
            final String tag = DriefCaseApplication.mobileNumber + "_" + ScanAndPayController.getAbhaAddress(this.controller);
            final String logStream = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            final String time = DateUtils.formatNow("HH:mm:ss");
            AbhaAddressApiFactory.forTag("").withToken("").getOpenOrderResponse(token, ScanAndPayController.getAuthToken(this.controller), ScanAndPayController.getDetailsRequest(this.controller), "v3")
                    .enqueue(new PollResponseCallback(this, tag, time, logStream));
        }

        public void run() {
            new AuthTokenManager(ScanAndPayController.getContext(this.controller), (token, errorCode, errorMessage) -> requestPaymentDetails(token, errorCode, errorMessage)).refreshToken();
        }
    }

    /**
     * Handles ABHA token regeneration. On success it caches the token and resumes the same branch as
     * authenticate. Every failure path, a body without "token" too, falls back to OTP login.
     */
    static class RegenerateTokenCallback implements Callback {
        final ScanAndPayController controller;
        final String userKey;
        final RegenerateAbhaTokenRequest request;
        final String requestTime;
        final String logTag;
        final String hipId;
        final String counterId;

        RegenerateTokenCallback(ScanAndPayController controller, String userKey, final RegenerateAbhaTokenRequest request, String requestTime, String logTag, String hipId, String counterId) {
            this.controller = controller;
            this.userKey = userKey;
            this.request = request;
            this.requestTime = requestTime;
            this.logTag = logTag;
            this.hipId = hipId;
            this.counterId = counterId;
        }

        public void onFailure(Call call, Throwable throwable) {
            if (throwable instanceof SocketTimeoutException) {
                // The request holds the refresh token and is kept out of the log
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", this.userKey, "cm/v3/phr/profile/regenerateToken", "", this.requestTime, "", "", ""), this.logTag);
            }
            LoaderManager.getInstance().hideLoader();
            ScanAndPayController.login(this.controller, this.hipId, this.counterId);
        }

        public void onResponse(Call call, Response response) {
            String requestTime = DateUtils.formatNow("HH:mm:ss");
            // Request and response hold tokens and are kept out of the log
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.userKey, "cm/v3/phr/profile/regenerateToken", "", this.requestTime, String.valueOf(response.code()), "", requestTime), this.logTag);
            LoaderManager.getInstance().hideLoader();
            if (response.isSuccessful()) {
                AppUtils.logMessage("QRScannerActivity", "Regenerate abha token response: " + response.code());
                if (response.body() != null) {
                    ErrorModel model = new ErrorModel();
                    // The body is read as an ErrorModel envelope. errorCode 0 means success, and
                    // responseData is a JSON string that holds the new token.
                    model = new Gson().fromJson((String) response.body(), ErrorModel.class);
                    if (model.getErrorCode() == 0) {
                        try {
                            final JSONObject regenerateTokenObj = new JSONObject(model.getResponseData());
                            // Without "token" it falls back to OTP login.
                            if (regenerateTokenObj.has("token")) {
                                final String accessToken = regenerateTokenObj.getString("token");
                                // Unlike authenticate, this path does not read the token's exp, so
                                // the cache save time is always the current time.
                                final String accessTokenDtm = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                                final Hashtable abhas = DriefCaseApplication.getPendingRequestMap();
                                final CheckUserLoginStatusResponse response1 = new CheckUserLoginStatusResponse();
                                response1.setAccessTokenDtm(accessTokenDtm);
                                response1.setAccessToken(accessToken);
                                // Hashtable rejects a null key. A null ABHA address therefore
                                // throws here, and the catch falls back to OTP login.
                                abhas.put(ScanAndPayController.getAbhaAddress(this.controller), response1);
                                ScanAndPayController.setAuthToken(this.controller, accessToken);
                                if (this.hipId.isEmpty() && this.counterId.isEmpty()) {
                                    this.controller.fetchHistory();
                                } else {
                                    // sessionId still holds the hipName given to authenticate, so
                                    // it goes on as the hip name.
                                    this.controller.startScanAndPay(this.hipId, this.counterId, ScanAndPayController.getSessionId(this.controller), ScanAndPayController.getAuthToken(this.controller));
                                }
                            } else {
                                ScanAndPayController.login(this.controller, this.hipId, this.counterId);
                            }
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                            ScanAndPayController.login(this.controller, this.hipId, this.counterId);
                        }
                    } else {
                        ScanAndPayController.login(this.controller, this.hipId, this.counterId);
                    }
                } else {
                    ScanAndPayController.login(this.controller, this.hipId, this.counterId);
                }
            } else {
                ScanAndPayController.login(this.controller, this.hipId, this.counterId);
            }
        }
    }
}

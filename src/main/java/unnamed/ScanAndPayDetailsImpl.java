/*
 * Drives the scan-and-pay flow and the paid-history fetch for the current ABHA address.
 * authenticate fetches a stored ABHA token, checks its JWT payload and then uses it, regenerates
 * it through RegenerateTokenCallback, or falls back to an OTP login. Each of these success paths
 * ends in startScanAndPay, whose reply ScanAndPayCallback turns into polling by PollRunnable and
 * PollDetailsCallback. Those callbacks read and write this object's package-private fields,
 * notably detailsRequest, handler, pollCount and pollRunnable, so these fields are the state the
 * whole flow shares. fetchHistory runs separately through PaidHistoryCallback, and submitCode
 * forwards an OTP to the dialog opened by startLoginFlow.
 */
package unnamed;

import com.google.gson.Gson;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.GetScanAndPayDetailsRequest;
import apps.driefcase.com.model.GetScanAndPayPaidRequest;
import apps.driefcase.com.model.GetScanAndPayPaymentDetailsRequest;
import apps.driefcase.com.model.GetScanAndPayRequest;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;

import java.net.SocketTimeoutException;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import apps.driefcase.com.model.ErrorModel;

public class ScanAndPayDetailsImpl implements ScanAndPayFlow {
    /**
     * The callbacks cast this to Activity for their toasts, so it must be an Activity.
     */
    final Context context;
    final ScanAndPayDetailsView view;
    /**
     * ScanAndPayCallback sets this before the first poll. PollRunnable sends it, and
     * PollDetailsCallback copies its request id into each result.
     */
    GetScanAndPayDetailsRequest detailsRequest;
    /**
     * Kept so submitCode can pass a code to the dialog that is open.
     */
    private OtpDialog otpDialog;
    /**
     * Read once at construction and may be null, so startLoginFlow reads it again before giving
     * up.
     */
    String abhaAddress = DriefCaseApplication.getHealthIdOnDashboard();
    /**
     * Holds the latest ABHA access token, whether taken from the stored token, a regeneration or
     * an OTP login.
     */
    String accessToken = "";
    /**
     * authenticate stores this so the OTP and regeneration paths can restart startScanAndPay with
     * the same facility.
     */
    String facilityName = "";
    /**
     * Stays null until the first scan reply with a requestId creates it.
     */
    Handler handler;
    /**
     * Counts poll responses delivered to PollDetailsCallback, and polling stops once the count
     * reaches three.
     */
    int pollCount = 0;
    /**
     * One instance is shared, so removeCallbacks can find what postDelayed queued.
     */
    Runnable pollRunnable = new PollRunnable(this);

    public ScanAndPayDetailsImpl(Context context, ScanAndPayDetailsView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * JWT segments use the URL-safe alphabet and are often unpadded, which this decoder accepts.
     * The bytes become a String in the platform default charset. java.util.Base64 needs API 26,
     * hence the SDK_INT check in authenticate.
     */
    private String decodeBase64Url(String encoded) {
        return new String(Base64.getUrlDecoder().decode(encoded));
    }

    /**
     * Matches ABHA-A without regard to case, and a null input throws inside the try and returns
     * false.
     */
    private boolean isAbhaAddressA(String encoded) {
        try {
            if (encoded.equalsIgnoreCase("ABHA-A")) {
                return true;
            }
        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Called with the app token from AuthTokenManager. The request carries both that token and the
     * ABHA accessToken, and the log values are passed on to ScanAndPayCallback.
     */
    private void postScanAndPayRequest(String accessToken,
                                       GetScanAndPayRequest request,
                                       String requestId,
                                       String requestTime,
                                       String sessionId,
                                       String token,
                                       int errorCode,
                                       String errorMessage) {
        HealthApi api = AbhaAddressApiFactory.create("")
                .withSession("");

        Call<String> requestCall = api.getScanAndPayDetails(token, accessToken, request, "V2");
        requestCall.enqueue(new ScanAndPayCallback(this, requestId, request, requestTime, sessionId));
    }

    /**
     * Called with the app token from the refresh that fetchHistory starts. It asks only for
     * entries with status Success for the current ABHA address.
     */
    private void fetchPaidHistory(String token, int errorCode, String errorMessage) {
        GetScanAndPayPaidRequest request = new GetScanAndPayPaidRequest();
        request.setStatus("Success");
        request.setAbha_address(abhaAddress);
        // requestId joins the mobile number and ABHA address, and sessionId joins the mobile
        // number with day and month, so log sessions are split per day.
        String requestId = DriefCaseApplication.mobileNumber + "_" + abhaAddress;
        String sessionId = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        String requestTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logMessage("ScanAndPayDetailsImpl", "Get scan and pay paid history request: " + new Gson().toJson(request));
        HealthApi api = AbhaAddressApiFactory.create("")
                .withSession("");
        Call<String> requestCall = api.getPaidHistory(token, request);
        requestCall.enqueue(new PaidHistoryCallback(this, requestId, request, requestTime, sessionId));
    }

    /**
     * Called with the app token and sends the refresh token to the regenerate endpoint. The reply
     * goes to RegenerateTokenCallback, which also receives the log values.
     */
    private void requestRegeneratedToken(String accessToken,
                                         RegenerateAbhaTokenRequest tokenRequest,
                                         String requestId,
                                         String requestTime,
                                         String abhaAddressType,
                                         String userId,
                                         String token,
                                         int errorCode,
                                         String errorMessage) {
        HealthApi authApi = CmApiFactory.create("")
                .withSession("");

        Call<String> requestCall = authApi.regenerateAbhaToken(token, accessToken, tokenRequest);
        requestCall.enqueue(new RegenerateTokenCallback(this,
            requestId, tokenRequest, requestTime, accessToken, abhaAddressType, userId));
    }

    /**
     * Needs an ABHARefreshToken key. If it is missing, getString throws before the loader is
     * shown, and OTP login follows. Once shown, the loader is hidden by
     * RegenerateTokenCallback.
     */
    private void refreshAbhaToken(JSONObject object,
                                  String abhaAddressType,
                                  String userId) {
        try {
            String refreshToken = object.getString("ABHARefreshToken");
            RegenerateAbhaTokenRequest tokenRequest = new RegenerateAbhaTokenRequest();
            tokenRequest.setRefreshToken(refreshToken);
            LoaderManager.getInstance().showLoader();
            final String requestId = DriefCaseApplication.mobileNumber + "_" + abhaAddress;
            final String sessionId = AppUtils.buildLogStreamName();
            final String requestTime = DateUtils.formatNow("HH:mm:ss");
            // The lambda holds the prepared request and log keys until the app token arrives.
            AuthTokenManager authTokenManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> this.requestRegeneratedToken(sessionId, tokenRequest, requestId, requestTime, abhaAddressType, userId, token, errorCode, errorMessage));
            authTokenManager.refreshToken();
        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
            startLoginFlow(abhaAddressType, userId);
        }
    }

    /**
     * Every failed token path falls back to this. If an address is found, an OTP dialog opens, and
     * a received token restarts startScanAndPay with the stored facilityName. Cancelling leaves
     * the screen as it is, and with no address the view closes the screen.
     */
    void startLoginFlow(String abhaAddressType, String userId) {
        // The address is read again in case it was null at construction.
        if (abhaAddress == null) {
            abhaAddress = DriefCaseApplication.getHealthIdOnDashboard();
        }

        if (abhaAddress != null) {
            otpDialog = new OtpDialog(context, abhaAddress, new AbhaLoadListener() {
                @Override
                public void onAuthTokenReceived(String token) {
                    accessToken = token;
                    startScanAndPay(abhaAddressType, userId, facilityName, accessToken);
                }

                @Override
                public void onOtpCancelled(String message) {
                }
            });
            otpDialog.show();
        } else {
            view.closeScreen();
        }
    }

    @Override
    public void fetchSelectedOrder(GetScanAndPayPaymentDetailsRequest request) {

    }

    @Override
    public void submitCode(String code) {
        // The code is ignored when no OTP dialog has been opened yet.
        if (otpDialog != null) {
            otpDialog.onOtpReceived(code);
        }
    }

    @Override
    public void fetchHistory() {
        // PaidHistoryCallback hides this loader when the request completes or fails.
        LoaderManager.getInstance().showLoader();
        AuthTokenManager authTokenManager = new AuthTokenManager(context, this::fetchPaidHistory);
        authTokenManager.refreshToken();
    }

    /**
     * Fetches the stored ABHA token for abhaAddress and picks the next step. A failed call, an
     * unreadable body, a missing ABHAToken or a wrong token system each end in startLoginFlow.
     */
    @Override
    public void authenticate(String abhaAddressType, String userId, String facilityName) {
        this.facilityName = facilityName;
        LoaderManager.getInstance().showLoader();
        final GetAbhaTokenRequest request = new GetAbhaTokenRequest();
        request.setABHAAddress(abhaAddress);
        final String finalAbhaNum = DriefCaseApplication.mobileNumber;
        final String logHeader = finalAbhaNum + "_" + abhaAddress;
        final String sessionId = finalAbhaNum + "_" + DateUtils.formatNow("ddMM");
        final String startTime = DateUtils.formatNow("HH:mm:ss");
        RegisterApi authApi = AbhaTokenApi.create("")
                .withToken("");
        Call<String> requestCall = authApi.getAbhaToken(request);
        requestCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                final String endTime = DateUtils.formatNow("HH:mm:ss");
                AppUtils.logIfEnabled(AppConstants.buildLogLine(
                    "Success",
                    logHeader,
                    "lambda/AbhaToken/Get",
                    new Gson().toJson(request),
                    startTime,
                    String.valueOf(response.code()),
                    response.body(),
                    endTime), sessionId);
                // The loader is hidden before parsing, and the paths below that go on show it
                // again themselves.
                LoaderManager.getInstance().hideLoader();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject object = new JSONObject(response.body());
                            // Below API 26 the JWT is not decoded, and a regeneration is tried
                            // only when ABHARefreshToken is present. Without it, nothing further
                            // happens.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (object.has("ABHAToken")) {
                                    String token = object.getString("ABHAToken");
                                    String jwtToken = token;
                                    // The JWT payload carries the issuing system and the expiry time
                                    String[] parts = jwtToken.split("\\.");
                                    // A token with no second segment throws here and falls back to
                                    // OTP login through the catch.
                                    String payload = decodeBase64Url(parts[1]);
                                    JSONObject jsonObject = new JSONObject(payload);
                                    String system = jsonObject.getString("system");
                                    // Only tokens whose system claim is ABHA-A are used, and any
                                    // other goes straight to OTP login.
                                    if (!isAbhaAddressA(system)) {
                                        startLoginFlow(abhaAddressType, userId);
                                        return;
                                    }

                                    // exp is in seconds, so the current time is also brought to
                                    // seconds before comparing, and a token expiring in the
                                    // current second still counts as valid.
                                    long expiry = jsonObject.getLong("exp");
                                    long expiryDateTime = (System.currentTimeMillis() / 1000L);

                                    // Expired tokens go to regeneration, and refreshAbhaToken
                                    // itself falls back to OTP login when the body has no
                                    // ABHARefreshToken.
                                    if (expiryDateTime > expiry) {
                                        refreshAbhaToken(object, abhaAddressType, userId);
                                        return;
                                    }

                                    // With 60 minutes left, exp minus 29 minutes is still 31
                                    // minutes ahead, so min picks now. With 10 minutes left, it is
                                    // 19 minutes in the past, and that earlier time is stored.
                                    String accessTokenDtm = DateUtils.formatDate(new Date(Math.min(System.currentTimeMillis(), (expiry - 29 * 60) * 1000)), "dd-MM-yyyy HH:mm");
                                    // Caches the token by ABHA address with a minute-resolution
                                    // timestamp, the same shape RegenerateTokenCallback writes.
                                    // Callers reuse it while that time is at most 28 whole
                                    // minutes old, so a token with less than 29 minutes left is
                                    // stamped 29 minutes before its exp instead of now.
                                    Hashtable<String, CheckUserLoginStatusResponse> pendingRequestMap = DriefCaseApplication.getPendingRequestMap();
                                    CheckUserLoginStatusResponse model = new CheckUserLoginStatusResponse();
                                    model.setAccessTokenDtm(accessTokenDtm);
                                    model.setAccessToken(token);
                                    // The entry is cached under the current ABHA address before
                                    // the flow goes on, and it replaces any earlier entry for that
                                    // address.
                                    pendingRequestMap.put(abhaAddress, model);
                                    accessToken = token;
                                    ScanAndPayDetailsImpl.this.facilityName = facilityName;
                                    startScanAndPay(abhaAddressType, userId, ScanAndPayDetailsImpl.this.facilityName, accessToken);
                                } else {
                                    startLoginFlow(abhaAddressType, userId);
                                }
                            } else {
                                if (object.has("ABHARefreshToken")) {
                                    refreshAbhaToken(object, abhaAddressType, userId);
                                }
                            }
                        } catch (Exception ex) {
                            AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                            startLoginFlow(abhaAddressType, userId);
                        }
                    } else {
                        startLoginFlow(abhaAddressType, userId);
                    }
                } else {
                    startLoginFlow(abhaAddressType, userId);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A timeout is logged with empty fields. Any failure then falls back to OTP login
                // before the loader is hidden.
                if (t instanceof SocketTimeoutException) {
                    AppUtils.logIfEnabled(AppConstants.buildLogLine(
                        "Timeout",
                        logHeader,
                        "lambda/AbhaToken/Get", "",
                        "",
                        "",
                        "",
                        ""), sessionId);
                }
                startLoginFlow(abhaAddressType, userId);
                LoaderManager.getInstance().hideLoader();
            }
        });
    }

    /**
     * Builds a new request with a fresh random UUID on every call, so a restart after OTP or
     * regeneration never reuses an earlier request id. userId goes in as the counter id and
     * abhaAddressType as the hip id.
     */
    @Override
    public void startScanAndPay(String abhaAddressType, String userId, String facilityName, String accessToken) {
        final GetScanAndPayRequest request = new GetScanAndPayRequest();
        request.setCounterId(userId);
        request.setHipId(abhaAddressType);
        request.setUserId(DriefCaseApplication.getTrackingId());
        request.setRequestId(UUID.randomUUID().toString());
        request.setFacilityName(facilityName);
        AppUtils.logMessage("ScanAndPayDetailsImpl", "Get scan & pay history request: " + new Gson().toJson(request));
        final String finalAbhaNum = DriefCaseApplication.mobileNumber;
        final String logHeader = finalAbhaNum + "_" + abhaAddress;
        final String sessionId = finalAbhaNum + "_" + DateUtils.formatNow("ddMM");
        final String startTime = DateUtils.formatNow("HH:mm:ss");
        // ScanAndPayCallback hides this loader when the reply or failure arrives.
        LoaderManager.getInstance().showLoader();
        // The lambda uses the accessToken parameter, which shadows the field of the same name.
        AuthTokenManager authTokenManager = new AuthTokenManager(context, (token, errorCode, errorMessage) -> this.postScanAndPayRequest(accessToken, request, logHeader, startTime, sessionId, token, errorCode, errorMessage));
        authTokenManager.refreshToken();
    }

    /**
     * Handles the regenerate reply. A body with errorCode 0 whose responseData holds a token is
     * cached and restarts startScanAndPay, and every other outcome opens the OTP login. The class
     * is static, so it reaches the flow only through owner.
     */
    static class RegenerateTokenCallback implements Callback<String> {
        final ScanAndPayDetailsImpl owner;

        final String requestId;
        final RegenerateAbhaTokenRequest tokenRequest;
        final String requestTime;
        final String sessionId;
        final String abhaAddressType;
        final String userId;

        RegenerateTokenCallback(ScanAndPayDetailsImpl owner,
                                String requestId, RegenerateAbhaTokenRequest tokenRequest,
                                String requestTime, String sessionId,
                                String abhaAddressType, String userId) {
            this.owner = owner;
            this.requestId = requestId;
            this.tokenRequest = tokenRequest;
            this.requestTime = requestTime;
            this.sessionId = sessionId;
            this.abhaAddressType = abhaAddressType;
            this.userId = userId;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            final String endTime = DateUtils.formatNow("HH:mm:ss");
            AppUtils.logIfEnabled(AppConstants.buildLogLine(
                "Success",
                requestId, "cm/v3/phr/profile/regenerateToken",
                new Gson().toJson(tokenRequest),
                requestTime,
                String.valueOf(response.code()),
                response.body(),
                endTime), sessionId);
            LoaderManager.getInstance().hideLoader();
            if (response.isSuccessful()) {
                AppUtils.logMessage("QRScannerActivity", "Regenerate abha token response: " + response.code());
                if (response.body() != null) {
                    ErrorModel model = new ErrorModel();
                    model = new Gson().fromJson(response.body(), ErrorModel.class);
                    // errorCode 0 marks success, and responseData is itself a JSON string that is
                    // parsed again.
                    if (model.getErrorCode() == 0) {
                        try {
                            JSONObject object = new JSONObject(model.getResponseData());
                            // A successful envelope without a token key falls back to OTP login.
                            if (object.has("token")) {
                                String token = object.getString("token");
                                // Unlike in authenticate, the new token is stamped with the
                                // current time, with no adjustment for its expiry.
                                String accessTokenDtm = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                                Hashtable<String, CheckUserLoginStatusResponse> pendingRequestMap = DriefCaseApplication.getPendingRequestMap();
                                CheckUserLoginStatusResponse responseModel = new CheckUserLoginStatusResponse();
                                responseModel.setAccessTokenDtm(accessTokenDtm);
                                responseModel.setAccessToken(token);
                                pendingRequestMap.put(owner.abhaAddress, responseModel);
                                owner.accessToken = token;
                                owner.startScanAndPay(abhaAddressType, userId, owner.facilityName, owner.accessToken);
                            } else {
                                owner.startLoginFlow(abhaAddressType, userId);
                            }
                        } catch (Exception ex) {
                            AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                            owner.startLoginFlow(abhaAddressType, userId);
                        }
                    } else {
                        owner.startLoginFlow(abhaAddressType, userId);
                    }
                } else {
                    owner.startLoginFlow(abhaAddressType, userId);
                }
            } else {
                owner.startLoginFlow(abhaAddressType, userId);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                AppUtils.logIfEnabled(AppConstants.buildLogLine(
                    "Timeout",
                    requestId, "cm/v3/phr/profile/regenerateToken",
                    new Gson().toJson(tokenRequest),
                    requestTime, "", "", ""), sessionId);
            }
            // The loader is hidden before the OTP dialog opens, the reverse of the order in
            // authenticate's failure path.
            LoaderManager.getInstance().hideLoader();
            owner.startLoginFlow(abhaAddressType, userId);
        }
    }
}

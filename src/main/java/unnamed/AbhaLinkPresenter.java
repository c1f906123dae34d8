/*
 * Links an ABHA address to the signed-in account through a chain of asynchronous network calls.
 * checkAbhaLinkStatus validates the address, checks that it exists, and opens an OTP dialog. After
 * the OTP step it fetches the PHR profile and hands it to the ProfileStore. generateLongTermToken
 * follows a separate path: it requests a long-term token, and LongTermTokenCallback then starts
 * locker setup and assigns the address to the user. AssignHealthIdCallback and its prompt
 * listeners then either update the health ID number or open the main screen. Every network step
 * first calls AuthTokenManager.refreshToken and continues inside its callback. The static get*,
 * set* and run* methods let those callback classes reach this presenter's private state and
 * methods.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AbhaAddressListActivity;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.AddHealthIdRequest;
import apps.driefcase.com.model.CheckHealthIdExists;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GenerateTokenRequest;
import apps.driefcase.com.model.GetAbhaProfileRequest;
import apps.driefcase.com.model.LockerApproveReponse;
import apps.driefcase.com.model.UpdateHealthIdNumberRequest;
import apps.driefcase.com.model.UserRegisterWithHealthIdErrorResponse;
import apps.driefcase.com.model.V3PhrProfileResponse;
import apps.driefcase.com.model.ValidateHealthIdDetailRequest;
import apps.driefcase.com.model.ValidateHealthIdDetailResponse;

import java.net.SocketTimeoutException;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AbhaLinkPresenter implements AbhaLinkView {
    private final Context context;
    /**
     * Only read by ProceedListener, where it chooses between openAppNavigation and a direct
     * navigation intent when the success prompt is confirmed.
     */
    private boolean isReturning = false;
    /**
     * Title-less dialog with a transparent background, built once in the constructor by
     * initSpinnerDialog.
     */
    private Dialog spinnerDialog;
    /**
     * OTP dialog for the current link attempt. It stays null until checkHealthIdExists creates it,
     * which is why onOtpReceived checks for null before forwarding.
     */
    private OtpDialog abhaLinkHelper;
    private ProfileStore profileStore;
    /**
     * Set by generateLongTermToken to the linked user id, then overwritten in the OTP dialog
     * callback with the value the dialog delivers. getAbhaUserProfile sends it as the request's
     * XToken, ProfileStore.onProfileLoaded receives it, and LongTermTokenCallback reads it for
     * locker setup.
     */
    private String userId;
    /**
     * Set only by the second constructor and passed to the OTP dialog through setAuthToken. It
     * stays null when the first constructor is used.
     */
    private String healthId;
    /**
     * Package-visible so other code can assign it; every use here checks for null before calling
     * dismiss.
     */
    ProgressIndicator progressIndicator;

    /**
     * Used when the flow must end with a loaded profile: getAbhaUserProfile hands its result to
     * profileStore. healthId stays null with this constructor.
     */
    public AbhaLinkPresenter(Context context, ProfileStore profileStore) {
        this.context = context;
        this.profileStore = profileStore;
        
        initSpinnerDialog();
    }
    /**
     * Keeps the address list screen as the context and the address that is later handed to the OTP
     * dialog; profileStore is left null with this constructor.
     */
    public AbhaLinkPresenter(AbhaAddressListActivity context, String healthId) {
        this.context = context;
        this.healthId = healthId;
        
        initSpinnerDialog();
    }

    /**
     * The static accessors and run* trampolines below each forward to the matching member of the
     * given presenter. They let the package-level callback classes, which hold a presenter
     * reference, read state and start the next step.
     */
    static ProfileStore getProfileStore(AbhaLinkPresenter presenter) {
        return presenter.profileStore;
    }

    static boolean isReturning(AbhaLinkPresenter presenter) {
        return presenter.isReturning;
    }

    static Context getContext(AbhaLinkPresenter presenter) {
        return presenter.context;
    }

    static String getHealthId(AbhaLinkPresenter presenter) {
        return presenter.healthId;
    }

    static String getUserId(AbhaLinkPresenter presenter) {
        return presenter.userId;
    }

    static OtpDialog getOtpDialog(AbhaLinkPresenter presenter) {
        return presenter.abhaLinkHelper;
    }

    static void setUserId(AbhaLinkPresenter presenter, String userId) {
        presenter.userId = userId;
    }

    static void setOtpDialog(AbhaLinkPresenter presenter, OtpDialog otpDialog) {
        presenter.abhaLinkHelper = otpDialog;
    }

    static void runAssignHealthIdToUser(AbhaLinkPresenter presenter, String tokenKey, String userId, boolean forceUpdate, String healthIdNumber) {
        presenter.assignHealthIdToUser(tokenKey, userId, forceUpdate, healthIdNumber);
    }

    static void runCheckHealthIdExists(AbhaLinkPresenter presenter, String abhaAddress, String token) {
        presenter.checkHealthIdExists(abhaAddress, token);
    }

    static void runGetAbhaUserProfile(AbhaLinkPresenter presenter, String authToken, String xToken, String xAuthToken) {
        presenter.getAbhaUserProfile(authToken, xToken, xAuthToken);
    }

    static void runOpenAppNavigation(AbhaLinkPresenter presenter) {
        presenter.openAppNavigation();
    }

    static void runSetupLocker(AbhaLinkPresenter presenter, String healthID, String transactionId, String processId, String userId) {
        presenter.setupLocker(healthID, transactionId, processId, userId);
    }

    static void runUpdateHealthIdNumber(AbhaLinkPresenter presenter, UpdateHealthIdNumberRequest request) {
        presenter.updateHealthIdNumber(request);
    }

    @Override
    public void checkAbhaLinkStatus(String abhaAddress, String emailId) {
        // Refreshes the auth token first and validates inside the callback with whatever token
        // arrives. The callback's responseCode and responseMessage are not inspected.
        new AuthTokenManager(context, (token, responseCode, responseMessage) -> onAbhaStatusToken(abhaAddress, emailId, token, responseCode, responseMessage)).refreshToken();
    }

    private void onAbhaStatusToken(String abhaAddress, String emailId, String token, int responseCode, String responseMessage) {
        checkAbhaStatus(token, abhaAddress, emailId);
    }

    @Override
    public void onOtpReceived(String otp) {
        if (abhaLinkHelper != null) {
            abhaLinkHelper.onOtpReceived(otp);
        }
    }

    private void checkAbhaStatus(String token, String abhaAddress, String emailId) {
        // When offline, no request is made and the network-error toast at the end of the method is
        // shown instead.
        if (NetworkUtils.isConnected()) {
            // The loader shown here is hidden in onResponse, in onFailure, or later in
            // checkHealthIdExists.
            LoaderManager.getInstance().show();

            ValidateHealthIdDetailRequest request = new ValidateHealthIdDetailRequest();

            
            request.setEmailId(emailId);
            request.setHealthId(abhaAddress);

            // Each request gets its own log stream name, which is handed to the API call.
            String logStreamName = AppUtils.buildLogStreamName();

            
            AppUtils.logMessage("AbhaLinkedStatusImpl", "abhaStatus Req: " + new Gson().toJson(request));
            // Asks the server whether the address can be linked. The body is read as a raw String
            // and parsed with Gson in onResponse.
            Call responseCall = CmApiFactory.getClient("https://cm.records.example/").getApi("").validateHealthIdDetail(token, logStreamName, request);
            try {
                responseCall.enqueue(new Callback() {
                    // Second hop: once validation passes and a fresh token arrives, the existence
                    // check runs with that token.
                    private void onTokenReceived(String address, String authToken, int responseCode, String responseMessage) {
                        AbhaLinkPresenter.runCheckHealthIdExists(AbhaLinkPresenter.this, address, authToken);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        DateUtils.formatNow("HH:mm:ss");
                        try {
                            LoaderManager.getInstance().hide();

                            AppUtils.logMessage("AbhaLinkedStatusImpl", "abhaStatus Resp: response.body(): " + (String) response.body());
                            AppUtils.logMessage("AbhaLinkedStatusImpl", "abhaStatus Resp: response.code(): " + response.code());

                            // Gson returns null for a null or empty body. In that case the method
                            // stops silently with the loader already hidden.
                            ValidateHealthIdDetailResponse validateResponse = new Gson().fromJson((String) response.body(), ValidateHealthIdDetailResponse.class);
                            if (validateResponse == null) {
                                return;
                            }

                            // Three outcomes: a server error shows its message, an address already
                            // assigned elsewhere shows a fixed message, and otherwise a token
                            // refresh leads to checkHealthIdExists.
                            if (validateResponse.getError() != null) {
                                ToastHelper.getInstance().show((Activity) AbhaLinkPresenter.getContext(AbhaLinkPresenter.this), validateResponse.getError().getMessage());
                                return;
                            }

                            if (validateResponse.isHealthIdAlreadyAssign()) {
                                ToastHelper.getInstance().show((Activity) AbhaLinkPresenter.getContext(AbhaLinkPresenter.this), AbhaLinkPresenter.getContext(AbhaLinkPresenter.this).getResources().getString(R.string.ABHA_Address_already_linked_to_other_account));
                                return;
                            }
                            // abhaAddress is captured from the enclosing method, so the same
                            // address flows into the existence check.
                            new AuthTokenManager(AbhaLinkPresenter.getContext(AbhaLinkPresenter.this), (authToken, responseCode, responseMessage) -> onTokenReceived(abhaAddress, authToken, responseCode, responseMessage)).refreshToken();
                        } catch (Exception e) {
                            // A parse failure is only logged, so the user sees the loader
                            // disappear with no message.
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable th) {
                        // A transport failure hides the loader and shows the generic network
                        // error.
                        LoaderManager.getInstance().hide();
                        ToastHelper.getInstance().show((Activity) AbhaLinkPresenter.getContext(AbhaLinkPresenter.this), AbhaLinkPresenter.getContext(AbhaLinkPresenter.this).getResources().getString(R.string.alert_network_error));
                    }
                });
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
            return;
        }
        ToastHelper toastHelper = ToastHelper.getInstance();
        toastHelper.show((Activity) this.context, this.context.getResources().getString(R.string.alert_network_error));
    }

    /**
     * Asks the server whether the address exists. If the answer is true, it opens the OTP dialog
     * that carries the flow on to the profile fetch. The loader left visible by checkAbhaStatus is
     * hidden in both callbacks here.
     */
    private void checkHealthIdExists(String abhaAddress, String token) {
        CheckHealthIdExists checkHealthIdExists = new CheckHealthIdExists();
        checkHealthIdExists.setAbhaAddress(abhaAddress);
        AppUtils.logMessage("AbhaLinkedStatusImpl", "isHealthIdExists Req: " + new Gson().toJson(checkHealthIdExists));
        // The mobile number, log stream and request time are captured before the call, so the log
        // line pairs the request time with the response time.
        String mobileNumber = DriefCaseApplication.mobileNumber;
        String logStreamName = AppUtils.buildLogStreamName();
        String timestamp = DateUtils.formatNow("HH:mm:ss");
        Call<String> call = CmApiFactory.getClient("https://cm.records.example/").getApi(new Gson().toJson(checkHealthIdExists)).checkMobileHealthIdExists(token, logStreamName, checkHealthIdExists);
        try {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String responseTimestamp = DateUtils.formatNow("HH:mm:ss");
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", mobileNumber, "cm/v3/register/mobile/isexists", new Gson().toJson(checkHealthIdExists), timestamp, String.valueOf(response.code()), response.body(), responseTimestamp), logStreamName);
                    AppUtils.logMessage("AbhaLinkedStatusImpl", "isHealthIdExists Reps: response.body(): " + response.body());
                    AppUtils.logMessage("AbhaLinkedStatusImpl", "isHealthIdExists Reps: response.code(): " + response.code());
                    LoaderManager.getInstance().hide();
                    // Non-2xx responses only hide the loader and log; no message is shown.
                    if (response.isSuccessful()) {
                        ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                        AppUtils.logMessage("AbhaLinkedStatusImpl", "isHealthIdExists Resp: " + new Gson().toJson(errorModel));
                        if (errorModel != null) {
                            // The body is an envelope: an errorCode above zero is a server error
                            // whose message is shown. Otherwise responseData is compared with the
                            // literal string "true".
                            if (errorModel.getErrorCode() > 0) {
                                ToastHelper.getInstance().show((Activity) AbhaLinkPresenter.getContext(AbhaLinkPresenter.this), errorModel.getErrorMessage());
                            } else if (errorModel.getResponseData().equals("true")) {
                                try {
                                    // The premium flag is held true while the OTP dialog is open
                                    // and cleared again in onAuthTokenReceived.
                                    DriefCaseApplication.setPremium(true);
                                    AbhaLinkPresenter.this.abhaLinkHelper = new OtpDialog(AbhaLinkPresenter.getContext(AbhaLinkPresenter.this), abhaAddress, new AbhaLoadListener() {
                                        // Runs after the post-OTP token refresh. The address goes
                                        // to getAbhaUserProfile as xToken and the stored userId as
                                        // xAuthToken, so the value the dialog delivered ends up as
                                        // the profile request's XToken.
                                        private void onProfileToken(String address, String authToken, int responseCode, String responseMessage) {
                                            AbhaLinkPresenter presenter = AbhaLinkPresenter.this;
                                            AbhaLinkPresenter.runGetAbhaUserProfile(presenter, authToken, address, AbhaLinkPresenter.getUserId(presenter));
                                        }

                                        @Override
                                        public void onAuthTokenReceived(String xToken) {
                                            if (AbhaLinkPresenter.this.progressIndicator != null) {
                                                AbhaLinkPresenter.this.progressIndicator.dismiss();
                                            }
                                            AbhaLinkPresenter.this.userId = xToken;
                                            DriefCaseApplication.setPremium(false);
                                            new AuthTokenManager(AbhaLinkPresenter.getContext(AbhaLinkPresenter.this), (authToken, responseCode, responseMessage) -> onProfileToken(abhaAddress, authToken, responseCode, responseMessage)).refreshToken();
                                        }

                                        @Override
                                        public void onOtpCancelled(String message) {
                                        }
                                    });
                                    // The dialog is configured before show(). The healthId from
                                    // the second constructor is passed after show() and is null
                                    // with the first constructor.
                                    AbhaLinkPresenter.this.abhaLinkHelper.setSmsConsent(true);
                                    AbhaLinkPresenter.this.abhaLinkHelper.setAutoRead(false);
                                    AbhaLinkPresenter.this.abhaLinkHelper.show();
                                    AbhaLinkPresenter.this.abhaLinkHelper.setAuthToken(AbhaLinkPresenter.getHealthId(AbhaLinkPresenter.this));
                                } catch (Exception e) {
                                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                                }
                            } else {
                                ToastHelper.getInstance().show((Activity) AbhaLinkPresenter.getContext(AbhaLinkPresenter.this), AbhaLinkPresenter.getContext(AbhaLinkPresenter.this).getString(R.string.abha_address_not_found));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Only timeouts are logged. Any failure hides the loader without telling the
                    // user.
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", mobileNumber, "cm/v3/register/mobile/isexists", new Gson().toJson(checkHealthIdExists), timestamp, "", "", ""), logStreamName);
                    }
                    LoaderManager.getInstance().hide();
                }
            });
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Fetches the PHR profile with authToken for the call and xAuthToken in the request body. On
     * HTTP 200 with no envelope error, it dismisses the progress indicator and passes the profile
     * and userId to profileStore.
     */
    private void getAbhaUserProfile(String authToken, String xToken, String xAuthToken) {
        if (NetworkUtils.isConnected()) {
            LoaderManager.getInstance().show();
            String logStreamName = AppUtils.buildLogStreamName();
            GetAbhaProfileRequest request = new GetAbhaProfileRequest();
            request.setXToken(xAuthToken);
            CmApiFactory.getClient("").getApi("").getPhrProfile(authToken, logStreamName, "", "", request).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    DateUtils.formatNow("HH:mm:ss");
                    LoaderManager.getInstance().hide();
                    AppUtils.logMessage("AbhaLinkedStatusImpl", "getAbhaUserProfile Reps: response.code(): " + response.code());
                    AppUtils.logMessage("AbhaLinkedStatusImpl", "getAbhaUserProfile Reps: response.body(): " + response.body());
                    // This stays null unless the response is 2xx. It is parsed in two stages:
                    // first the envelope, then the JSON string inside responseData.
                    V3PhrProfileResponse v3PhrProfileResponse = null;
                    if (response.isSuccessful()) {
                        ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                        // An errorCode above zero shows the server message and stops before the
                        // status-code dispatch below.
                        if (errorModel.getErrorCode() > 0) {
                            ToastHelper.getInstance().show((Activity) AbhaLinkPresenter.getContext(AbhaLinkPresenter.this), errorModel.getErrorMessage());
                            return;
                        }
                        v3PhrProfileResponse = new Gson().fromJson(errorModel.getResponseData(), V3PhrProfileResponse.class);
                    }
                    // Status dispatch: 400, 422 and 500 read the error body; 401, 403 and 404 show
                    // fixed messages; 200 delivers the profile. Any other code is shown as text,
                    // for example 502 gives "Error Code: 502".
                    if (response.code() == 400 || response.code() == 422 || response.code() == 500) {
                        try {
                            UserRegisterWithHealthIdErrorResponse errorResponse = new Gson().fromJson(response.errorBody().charStream(), UserRegisterWithHealthIdErrorResponse.class);
                            AppUtils.logMessage("AbhaLinkedStatusImpl", "getAbhaUserProfile Error Reps: response.errorBody(): " + new Gson().toJson(errorResponse));
                            // Each detail becomes one line of the form "key: message", so two
                            // details give two lines in a single toast. A non-empty details list
                            // always yields non-empty text, so the top-level message is then not
                            // shown.
                            if (!errorResponse.getDetails().isEmpty()) {
                                String detailsMessage = "";
                                for (int i = 0; i < errorResponse.getDetails().size(); i++) {
                                    detailsMessage = detailsMessage + errorResponse.getDetails().get(i).getAttribute().getKey() + ": " + errorResponse.getDetails().get(i).getMessage() + "\n";
                                }
                                if (!detailsMessage.isEmpty()) {
                                    ToastHelper.getInstance().show((Activity) AbhaLinkPresenter.getContext(AbhaLinkPresenter.this), detailsMessage);
                                    return;
                                }
                                return;
                            }
                            // The top-level message is shown only when the details list is present
                            // but empty.
                            ToastHelper.getInstance().show((Activity) AbhaLinkPresenter.getContext(AbhaLinkPresenter.this), errorResponse.getMessage());
                        } catch (Exception e) {
                            // An empty error body, or one without this shape, shows the status code.
                            ToastHelper.getInstance().show((Activity) AbhaLinkPresenter.getContext(AbhaLinkPresenter.this), "Error Code: " + response.code());
                        }
                    } else if (response.code() == 401) {
                        ToastHelper.getInstance().show((Activity) AbhaLinkPresenter.getContext(AbhaLinkPresenter.this), AbhaLinkPresenter.getContext(AbhaLinkPresenter.this).getString(R.string.Unauthorized_access));
                    } else if (response.code() == 403) {
                        ToastHelper.getInstance().show((Activity) AbhaLinkPresenter.getContext(AbhaLinkPresenter.this), AbhaLinkPresenter.getContext(AbhaLinkPresenter.this).getString(R.string.Forbidden));
                    } else if (response.code() == 404) {
                        ToastHelper.getInstance().show((Activity) AbhaLinkPresenter.getContext(AbhaLinkPresenter.this), AbhaLinkPresenter.getContext(AbhaLinkPresenter.this).getString(R.string.Not_found));
                    } else if (response.code() == 200) {
                        // Reached only for 200, where the isSuccessful branch above has already
                        // parsed the profile.
                        if (AbhaLinkPresenter.this.progressIndicator != null) {
                            AbhaLinkPresenter.this.progressIndicator.dismiss();
                        }
                        v3PhrProfileResponse.getMobile();
                        AbhaLinkPresenter.getProfileStore(AbhaLinkPresenter.this).onProfileLoaded(v3PhrProfileResponse, AbhaLinkPresenter.this.userId);
                    } else {
                        ToastHelper.getInstance().show((Activity) AbhaLinkPresenter.getContext(AbhaLinkPresenter.this), "Error Code: " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A transport failure hides the loader and shows the network-error toast.
                    LoaderManager.getInstance().hide();
                    ToastHelper.getInstance().show((Activity) AbhaLinkPresenter.getContext(AbhaLinkPresenter.this), AbhaLinkPresenter.getContext(AbhaLinkPresenter.this).getResources().getString(R.string.alert_network_error));
                }
            });
            return;
        }
        // Offline: no request is made and the loader is never shown.
        ToastHelper toastHelper = ToastHelper.getInstance();
        toastHelper.show((Activity) context, context.getResources().getString(R.string.alert_network_error));
    }

    /**
     * Any failure while building the dialog is only logged, which can leave spinnerDialog null or
     * partly configured.
     */
    private void initSpinnerDialog() {
        try {
            spinnerDialog = new Dialog(context);
            spinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            spinnerDialog.setContentView(R.layout.custom_spinnerdialog);
            spinnerDialog.getWindow().clearFlags(2);
            spinnerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    @Override
    public void generateLongTermToken(String phrId, String linkedUserId, String accountUserId, boolean skipAssign, boolean forceUpdate, String healthIdNumber) {
        try {
            // Stored before any network call, because LongTermTokenCallback reads it through
            // getUserId when it sets up the locker.
            this.userId = linkedUserId;
            GenerateTokenRequest generateTokenRequest = new GenerateTokenRequest();
            // the PHR id is always sent with the @abdm suffix
            if (phrId != null && !phrId.endsWith("@abdm")) {
                phrId = phrId + "@abdm";
            }
            // fullPhrId is an effectively final copy that the lambda can capture. For example,
            // "abc" has become "abc@abdm", "abc@abdm" is kept as is, and null stays null.
            String fullPhrId = phrId;
            generateTokenRequest.setPHRID(fullPhrId);
            AppUtils.logMessage("AbhaLinkedStatusImpl", "generateLongTermToken Req: " + new Gson().toJson(generateTokenRequest));
            String mobileNumber = DriefCaseApplication.mobileNumber;
            String logStreamName = AppUtils.buildLogStreamName();
            String connectTimestamp = DateUtils.formatNow("HH:mm:ss");
            // The token callback carries every request value on to requestLongTermToken, including
            // the flags that decide assignment.
            new AuthTokenManager(context, (token, responseCode, responseMessage) -> requestLongTermToken(logStreamName, fullPhrId, generateTokenRequest, mobileNumber, connectTimestamp, accountUserId, skipAssign, forceUpdate, healthIdNumber, token, responseCode, responseMessage)).refreshToken();
        } catch (Exception e) {
            e.printStackTrace();
            // If setup throws before the request is sent, the address is still assigned unless
            // skipAssign is set.
            if (!skipAssign) {
                assignHealthIdToUser(phrId, accountUserId, forceUpdate, healthIdNumber);
            }
        }
    }

    /**
     * Sends the token request with phrId both in the call and in the body. LongTermTokenCallback
     * then starts locker setup and the assignment. If enqueue throws, only the assignment is
     * attempted.
     */
    private void requestLongTermToken(String logStreamName, String phrId, GenerateTokenRequest request, String mobileNumber, String timestamp, String userId, boolean skipAssign, boolean forceUpdate, String healthIdNumber, String token, int responseCode, String responseMessage) {
        try {
            CmApiFactory.getClient("").getApi("").generateLongTermToken(token, logStreamName, phrId, request).enqueue(new LongTermTokenCallback(this, mobileNumber, request, timestamp, logStreamName, phrId, userId, skipAssign, forceUpdate, healthIdNumber));
        } catch (Exception e) {
            e.printStackTrace();
            if (!skipAssign) {
                assignHealthIdToUser(phrId, userId, forceUpdate, healthIdNumber);
            }
        }
    }

    /**
     * Posts locker setup to a fixed URL, passing the four values through fetchByUrlWithTokens in
     * this order. The result is only logged: there is no loader, no toast and no next step.
     */
    private void setupLocker(String healthID, String transactionId, String processId, String userId) {
        AppUtils.logMessage("AbhaLinkedStatusImpl", "setupLocker Req: apiUrl: " + "https://cm.records.example/locker/setup/request");
        AppUtils.logMessage("AbhaLinkedStatusImpl", "setupLocker Req : UserID: " + userId + " | healthID: " + transactionId);
        String apiUrl = "https://cm.records.example/locker/setup/request";
        final String mobileNumber = DriefCaseApplication.mobileNumber;
        final String logStreamName = AppUtils.buildLogStreamName();
        final String connectTimestamp = DateUtils.formatNow("HH:mm:ss");
        CmApiFactory.getClient("").getApi("").fetchByUrlWithTokens(apiUrl, healthID, logStreamName, processId, userId, transactionId).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Only timeouts are logged; other failures end silently.
                if (t instanceof SocketTimeoutException) {
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", mobileNumber, "cm/locker/setup/request", transactionId + "***" + processId, connectTimestamp, "", "", ""), logStreamName);
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String responseTimestamp = DateUtils.formatNow("HH:mm:ss");
                try {
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", mobileNumber, "cm/locker/setup/request", transactionId + "***" + processId, connectTimestamp, String.valueOf(response.code()), response.body(), responseTimestamp), logStreamName);
                    AppUtils.logMessage("AbhaLinkedStatusImpl", "setupLocker Reps: response.body(): " + response.body());
                    AppUtils.logMessage("AbhaLinkedStatusImpl", "setupLocker Reps: response.code(): " + response.code());
                    // A non-2xx response or an unparsable body is only recorded by the log lines
                    // above.
                    if (response.isSuccessful()) {
                        LockerApproveReponse lockerApproveReponse = new Gson().fromJson(response.body(), LockerApproveReponse.class);
                        AppUtils.logMessage("AbhaLinkedStatusImpl", "setupLocker Reps: " + new Gson().toJson(lockerApproveReponse));
                        if (lockerApproveReponse != null) {
                            if (lockerApproveReponse.getError() != null) {
                                AppUtils.logMessage("AbhaLinkedStatusImpl", "setupLocker Reps : Error: " + lockerApproveReponse.getError().getMessage());
                                return;
                            }
                            AppUtils.logMessage("AbhaLinkedStatusImpl", "setupLocker Reps : Locker setup successfully");
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Shows the loader, which UpdateHealthIdCallback hides on failure and on every response, then
     * refreshes the token before sending.
     */
    private void updateHealthIdNumber(UpdateHealthIdNumberRequest request) {
        LoaderManager.getInstance().show();
        AppUtils.logMessage("VerifyOtpImpl", "updateHealthIdNumber Req: " + new Gson().toJson(request));
        String timestamp = DateUtils.formatNow("HH:mm:ss");
        new AuthTokenManager(context, (token, responseCode, responseMessage) -> sendUpdateHealthIdNumber(request, timestamp, token, responseCode, responseMessage)).refreshToken();
    }

    private void sendUpdateHealthIdNumber(UpdateHealthIdNumberRequest request, String timestamp, String token, int responseCode, String responseMessage) {
        // The request id is the mobile number followed by a 36-character random UUID. It is used
        // as the identifier in this request's log lines.
        String requestId = DriefCaseApplication.getMobileNumber() + UUID.randomUUID().toString();
        String logStreamName = AppUtils.buildLogStreamName();
        CmApiFactory.getClient("https://cm.records.example/").getApi("").updateHealthIdNumber(token, logStreamName, request).enqueue(new UpdateHealthIdCallback(this, requestId, request, timestamp, logStreamName));
    }

    /**
     * Clears the cached item list, then, for a non-empty tokenKey holding the address, builds the
     * assignment request and posts it after a token refresh. An empty tokenKey stops after the
     * clear, and a null one throws at isEmpty.
     */
    private void assignHealthIdToUser(String tokenKey, String userId, boolean forceUpdate, String healthIdNumber) {
        DriefCaseApplication.setItemList(null);
        if (!tokenKey.isEmpty()) {
            AddHealthIdRequest request = new AddHealthIdRequest();
            request.setRequestId("");
            request.setHealthId(tokenKey);
            request.setHealthIdNumber(healthIdNumber);
            request.setUserId(userId);
            request.setHealthIdCreatedVia("Android");
            request.setHealthIdCreated(false);
            // The "created via" fields for the number are set only when a number is given. For
            // example, null or "" leaves them unset, while the number itself was still set above.
            if (healthIdNumber != null && !healthIdNumber.isEmpty()) {
                request.setHealthIDNumberCreatedVia("Android");
                request.setHealthIDNumberCreated(DriefCaseApplication.isMigrated());
            }
            AppUtils.logMessage("AbhaLinkedStatusImpl", "assignHealthIdToUser Req: " + new Gson().toJson(request));
            String logStreamName = AppUtils.buildLogStreamName();
            String mobileNumber = DriefCaseApplication.mobileNumber;
            String connectTimestamp = DateUtils.formatNow("HH:mm:ss");
            new AuthTokenManager(context, (token, responseCode, responseMessage) -> postAssignHealthId(request, logStreamName, mobileNumber, connectTimestamp, forceUpdate, tokenKey, token, responseCode, responseMessage)).refreshToken();
        }
    }

    /**
     * abhaAddress travels to AssignHealthIdCallback, which reuses it as the address for
     * updateHealthIdNumber when forceUpdate is set. Enqueue errors are only printed.
     */
    private void postAssignHealthId(AddHealthIdRequest request, String logStreamName, String mobileNumber, String timestamp, boolean forceUpdate, String abhaAddress, String token, int responseCode, String responseMessage) {
        try {
            CmApiFactory.getClient("").getApi(new Gson().toJson(request)).assignHealthId(token, logStreamName, request).enqueue(new AssignHealthIdCallback(this, mobileNumber, request, timestamp, logStreamName, forceUpdate, abhaAddress));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the login-session flag to secure preferences and opens the main navigation screen
     * with DontShowReview set to true.
     */
    private void openAppNavigation() {
        try {
            DriefCaseApplication.setDocumentDisabled(true);
            DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, true).apply();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        // This is a separate try block, so a failure while writing preferences does not stop
        // navigation.
        try {
            DriefCaseApplication.setItemList(null);
            Intent intent = new Intent(context, AppNavigationActivity.class).putExtra("DontShowReview", true);
            context.startActivity(intent);
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }
}

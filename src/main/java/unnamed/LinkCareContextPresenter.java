/*
 * Drives the three steps of linking care contexts: discovery, link initiation and link
 * confirmation. Each public entry point asks an AuthTokenManager to refresh a token. Its callback
 * forwards the new token to a send method, which reads the stored access token from the
 * application's pending request map, builds a request with a random UUID id, logs it and enqueues
 * a Retrofit call. Response handlers hide the loader the send method showed, then either report to
 * the LinkCareContextView or show a toast. Discovery goes through a second token refresh inside
 * discoverCareContextWithCheck before its request is sent.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.DiscoverCareContextReponse;
import apps.driefcase.com.model.DiscoverCareContextRequest;
import apps.driefcase.com.model.HipId;
import apps.driefcase.com.model.PatientLinkConfirm;
import apps.driefcase.com.model.PatientLinkConfirmResponse;
import apps.driefcase.com.model.PatientLinkInit;
import apps.driefcase.com.model.PatientLinkInitResponse;
import apps.driefcase.com.model.PatientSelectedCareContext;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the view that receives successful results and the context used for strings and toasts.
 * Every toast casts the context to Activity, so the presenter needs an Activity context on any
 * path that can show one.
 */
public class LinkCareContextPresenter implements LinkCareContextContract {
    LinkCareContextView view;
    Context context;

    //Constructor
    public LinkCareContextPresenter(Context context,LinkCareContextView view){
        this.context = context;
        this.view = view;
    }
    
    /**
     * Starts link initiation. The token delivered to the refresh callback reaches sendInitRequest
     * through startInitLink.
     */
    @Override
    public void initLink(String referenceNumber, String transactionId, ArrayList careContexts) {
        AuthTokenManager authTokenManager = new AuthTokenManager(context, (getToken, errorCode, errorMessage) -> startInitLink(referenceNumber,transactionId,careContexts,getToken, errorCode, errorMessage));
        authTokenManager.refreshToken();
    }
    
    /**
     * Passes only the refreshed token on. The errorCode and errorMessage arguments are not looked
     * at.
     */
    private void startInitLink(String referenceNumber, String transactionId, ArrayList careContexts,String getToken, int errorCode, String errorMessage){
        sendInitRequest(referenceNumber,transactionId,careContexts,getToken);
    }

    /**
     * Starts discovery. The refreshed token reaches discoverCareContextWithCheck, which refreshes
     * again before sending, so the token placed on the discovery call comes from that second
     * refresh.
     */
    @Override
    public void discoverCareContext(String hipId, ArrayList unverifiedIdentifiers,String patientReferenceNumber) {

        AuthTokenManager authTokenManager = new AuthTokenManager(context, (getToken, errorCode, errorMessage) -> startDiscover(hipId,unverifiedIdentifiers,patientReferenceNumber,getToken, errorCode, errorMessage));
        authTokenManager.refreshToken();
    }

    /**
     * Reorders the arguments for discoverCareContextWithCheck, where the token comes before the
     * patient reference number; errorCode and errorMessage are not passed on.
     */
    private void startDiscover(String hipId, ArrayList unverifiedIdentifiers,String patientReferenceNumber, String accesstoken, int errorCode, String errorMessage){
        discoverCareContextWithCheck(hipId,unverifiedIdentifiers,accesstoken,patientReferenceNumber);
    }
    
    /**
     * Starts link confirmation. token goes into the request body, while the refreshed token from
     * the callback becomes the first argument of the confirm call.
     */
    @Override
    public void confirmLink(String linkRefNumber, String token) {
        AuthTokenManager authTokenManager = new AuthTokenManager(context, (getToken, errorCode, errorMessage) -> startConfirm(linkRefNumber,token,getToken, errorCode, errorMessage));
        authTokenManager.refreshToken();
    }

    private void startConfirm(String linkRefNumber,String token, String accesstoken, int errorCode, String errorMessage) {
        sendConfirmRequest(linkRefNumber,token,accesstoken);
    }

    /**
     * Shows the loader and starts the token refresh only when online; offline, it shows a
     * network-error toast and sends nothing. DiscoverCareContextCallback hides the loader later.
     */
    public void discoverCareContextWithCheck(String hipId, ArrayList unverifiedIdentifiers,String getToken,String patientReferenceNumber) {
        if (NetworkUtils.isOnline()) {
            try {
                LoaderManager.getInstance().showLoader();

                // A fresh token is requested before the discovery request is sent
                AuthTokenManager authTokenManager = new AuthTokenManager(context, (newToken, errorCode, errorMessage) -> sendDiscoverRequest(hipId,unverifiedIdentifiers,patientReferenceNumber,newToken, errorCode, errorMessage));
                authTokenManager.refreshToken();
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        } else
            ToastHelper.getInstance().showMessage((Activity) context, context.getResources().getString(R.string.alert_network_error));
    }

    /**
     * errorCode and errorMessage are ignored. genuineToken stays empty when the pending request
     * map has no entry for the current endpoint.
     */
    private void sendDiscoverRequest(String hipId, ArrayList unverifiedIdentifiers,String patientReferenceNumber,String getToken, int errorCode, String errorMessage) {
        String apiEndpoint = DriefCaseApplication.getApiEndpoint();
        Hashtable hashtable = DriefCaseApplication.getPendingRequestMap();
        String genuineToken = "";
        
        // The map is keyed by the trimmed endpoint, and a stored value must be a
        // CheckUserLoginStatusResponse for the cast below to succeed.
        if (hashtable.get(apiEndpoint.trim()) != null) {
            CheckUserLoginStatusResponse userData = (CheckUserLoginStatusResponse) hashtable.get(apiEndpoint.trim());
            genuineToken = userData.getAccessToken();
        }

        HipId hip = new HipId();
        hip.setId(hipId);

        DiscoverCareContextRequest request = new DiscoverCareContextRequest();
        // Each call builds a fresh random request id.
        String RequestId = UUID.randomUUID().toString();

        request.setRequestId(RequestId);
        request.setHip(hip);
        request.setUnverifiedIdentifiers(unverifiedIdentifiers);
        // The discovery body carries an empty XAUTHTOKEN; the stored access token is passed as the
        // third call argument instead.
        request.setXAUTHTOKEN("");
        AppUtils.logMessage("LinkCareContextImpl", "discoverCareContext Req: " + new Gson().toJson(request));
        // The buildLogStreamName result is the second call argument in all three requests.
        String closestOneHourTime = AppUtils.buildLogStreamName();

        HealthApi apiService = CmApiFactory.forBaseUrl(""
        ).withBody("");

        // Argument order: refreshed token, log stream name, stored access token, request body.
        Call<String> call = apiService.discoverCareContexts(getToken, closestOneHourTime, genuineToken, request);
        // The callback keeps the patient reference number so the user-not-found case can name it
        // in its toast.
        call.enqueue(new DiscoverCareContextCallback(this,patientReferenceNumber));
    }

    /**
     * Works only when online. It shows the loader and builds a PatientLinkInit holding the
     * reference number and selected care contexts. On a successful response whose body has no
     * error, it hands the link reference number to view.onOtpRequired.
     */
    public void sendInitRequest(String referenceNumber, String transactionId, ArrayList careContexts,String getToken) {
        if (NetworkUtils.isOnline()) {
            LoaderManager.getInstance().showLoader();

            String apiEndpoint = DriefCaseApplication.getApiEndpoint();
            Hashtable hashtable = DriefCaseApplication.getPendingRequestMap();
            String accesstoken = "";
            // Same lookup as discovery: accesstoken keeps its initial value when the map has no
            // entry for the trimmed endpoint.
            if (hashtable.get(apiEndpoint.trim()) != null) {
                CheckUserLoginStatusResponse userData = (CheckUserLoginStatusResponse) hashtable.get(apiEndpoint.trim());
                accesstoken = userData.getAccessToken();
            }

            PatientSelectedCareContext patientSelectedCareContext = new PatientSelectedCareContext();
            patientSelectedCareContext.setReferenceNumber(referenceNumber);
            patientSelectedCareContext.setCareContexts(careContexts);

            PatientLinkInit request = new PatientLinkInit();
            String RequestId = UUID.randomUUID().toString();

            request.setRequestId(RequestId);
            request.setTransactionId(transactionId);
            request.setPatient(patientSelectedCareContext);
            // Logged before the bearer token is set so the token never reaches the log
            AppUtils.logMessage("LinkCareContextImpl", "careContextLinkInit Req: " + new Gson().toJson(request));
            // Unlike discovery and confirmation, the init body carries the stored token with a
            // Bearer prefix.
            request.setXAUTHTOKEN("Bearer " + accesstoken);
            String closestOneHourTime = AppUtils.buildLogStreamName();

            HealthApi apiService = CmApiFactory.forBaseUrl(""
            ).withBody(new Gson().toJson(request));

            Call<String> call = apiService.initPatientLink(getToken, closestOneHourTime, accesstoken, request);
            // The loader is hidden on both response and failure. Any failure shows the
            // read-timeout message, whatever the throwable was.
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {

                    DateUtils.formatNow("HH:mm:ss");
                    LoaderManager.getInstance().hideLoader();

                    AppUtils.logMessage("LinkCareContextImpl", "careContextLinkInit Reps: response.code(): " + response.code());
                    AppUtils.logMessage("LinkCareContextImpl", "careContextLinkInit Reps: response.body(): " + (String) response.body());
                    // An unsuccessful HTTP code ends here with only the two log entries: no toast
                    // and no view callback.
                    if (response.isSuccessful()) {
                        PatientLinkInitResponse response_data = new PatientLinkInitResponse();
                        // A null body makes fromJson return null, so the getError call below
                        // throws a NullPointerException out of onResponse.
                        response_data = new Gson().fromJson((String) response.body(), PatientLinkInitResponse.class);

                        AppUtils.logMessage("LinkCareContextImpl", "careContextLinkInit Resp: " + new Gson().toJson(response_data));
                        // An error object inside a successful body is shown as a toast instead of
                        // moving on to OTP entry.
                        if (response_data.getError() == null) {
                            view.onOtpRequired(response_data.getLink().getReferenceNumber());
                        } else {
                            ToastHelper.getInstance().showMessage((Activity) context, response_data.getError().getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    LoaderManager.getInstance().hideLoader();
                    ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.reading_time_out_error));
                }
            });
        } else
            ToastHelper.getInstance().showMessage((Activity) context, context.getResources().getString(R.string.alert_network_error));
    }

    /**
     * Works only when online and sends the link reference number and token as a
     * PatientLinkConfirm. Success calls view.onLinkSuccess. An error in the body shows its message
     * and then calls view.onDialogDismissed.
     */
    public void sendConfirmRequest(String linkRefNumber,String token,String getToken) {
        if (NetworkUtils.isOnline()) {
            LoaderManager.getInstance().showLoader();

            String apiEndpoint = DriefCaseApplication.getApiEndpoint();
            Hashtable hashtable = DriefCaseApplication.getPendingRequestMap();
            String accesstoken = "";
            if (hashtable.get(apiEndpoint.trim()) != null) {
                CheckUserLoginStatusResponse userData = (CheckUserLoginStatusResponse) hashtable.get(apiEndpoint.trim());
                accesstoken = userData.getAccessToken();
            }

            PatientLinkConfirm request = new PatientLinkConfirm();

            request.setToken(token);
            request.setLinkRefNumber(linkRefNumber);
            // As in discovery, the body's XAUTHTOKEN is empty and the stored access token goes as
            // the third call argument.
            request.setXAUTHTOKEN("");
            AppUtils.logMessage("LinkCareContextImpl", "linkConfirm Req: " + new Gson().toJson(request));
            String closestOneHourTime = AppUtils.buildLogStreamName();

            HealthApi apiService = CmApiFactory.forBaseUrl("https://cm.records.example/"
            ).withBody(new Gson().toJson(request));

            Call<String> call = apiService.confirmPatientLink(getToken, closestOneHourTime, accesstoken, request);
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {

                    DateUtils.formatNow("HH:mm:ss");
                    LoaderManager.getInstance().hideLoader();

                    AppUtils.logMessage("LinkCareContextImpl", "linkConfirm Reps: response.code(): " + response.code());
                    AppUtils.logMessage("LinkCareContextImpl", "linkConfirm Reps: response.body(): " + (String) response.body());
                    // As with init, an unsuccessful HTTP code only logs and hides the loader.
                    if (response.isSuccessful()) {
                        PatientLinkConfirmResponse response_data = new PatientLinkConfirmResponse();
                        response_data = new Gson().fromJson((String) response.body(), PatientLinkConfirmResponse.class);

                        AppUtils.logMessage("LinkCareContextImpl", "careContextLinkInit Resp: " + new Gson().toJson(response_data));
                        if (response_data.getError() == null) {
                            view.onLinkSuccess();
                        } else {
                            if (response_data.getError() != null) {
                                ToastHelper.getInstance().showMessage((Activity) context, response_data.getError().getMessage());
                                // The dialog is dismissed only when the body reports an error;
                                // onFailure does not call this.
                                view.onDialogDismissed();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    LoaderManager.getInstance().hideLoader();
                    ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.reading_time_out_error));
                }
            });
        } else
            ToastHelper.getInstance().showMessage((Activity) context, context.getResources().getString(R.string.alert_network_error));
    }

// ================= Callback class =================

    class DiscoverCareContextCallback implements Callback {

        /**
         * Gives the callback the view and context of the presenter that sent the request.
         */
        private final LinkCareContextPresenter presenter;
        private final String patientReferenceNumber;

        DiscoverCareContextCallback(
                LinkCareContextPresenter presenter,
                String patientReferenceNumber
        ) {
            this.presenter = presenter;
            this.patientReferenceNumber = patientReferenceNumber;
        }

        /**
         * hideLoader runs first, and everything after the time formatting sits inside the outer
         * try. A null body, a null error message or a Gson parse failure is therefore logged
         * instead of escaping onResponse.
         */
        @Override
        public void onResponse(Call call, Response response) {
            DateUtils.formatNow("HH:mm:ss");
            try {
                LoaderManager.getInstance().hideLoader();

                AppUtils.logMessage(
                        "LinkCareContextImpl",
                        "discoverCareContext Reps: response.code(): "
                                + response.code()
                );

                AppUtils.logMessage(
                        "LinkCareContextImpl",
                        "discoverCareContext Reps: response.body(): "
                                + (String) response.body()
                );

                if (response.isSuccessful()) {

                    DiscoverCareContextReponse discoverCareContextResponse =
                            new DiscoverCareContextReponse();

                    discoverCareContextResponse =
                            new Gson().fromJson(
                                    (String) response.body(),
                                    DiscoverCareContextReponse.class
                            );

                    AppUtils.logMessage(
                            "LinkCareContextImpl",
                            "discoverCareContext Resp: "
                                    + new Gson().toJson(
                                    discoverCareContextResponse
                            )
                    );

                    if (discoverCareContextResponse.getError() == null) {

                        presenter.view.onDiscoverSuccess(
                                discoverCareContextResponse
                        );

                    } else if (
                            discoverCareContextResponse.getError() != null
                    ) {

                        // A server message containing "find the user" is replaced by one naming
                        // the patient; for reference ABC the toast reads "No documents are
                        // available from ABC".
                        if (
                                discoverCareContextResponse
                                        .getError()
                                        .getMessage()
                                        .contains("find the user")
                        ) {

                            ToastHelper.getInstance().showMessage(
                                    (Activity) presenter.context,
                                    "No documents are available from "
                                            + patientReferenceNumber
                            );

                        } else {

                            ToastHelper.getInstance().showMessage(
                                    (Activity) presenter.context,
                                    discoverCareContextResponse
                                            .getError()
                                            .getMessage()
                            );
                        }
                    }

                } else {

                    try {

                        // Among unsuccessful codes only 401 produces a message; any other code
                        // leaves just the log entries.
                        if (response.code() == 401) {

                            ToastHelper.getInstance().showMessage(
                                    (Activity) presenter.context,
                                    presenter.context.getString(
                                            R.string.Unauthorized_access
                                    )
                            );

                        }

                    } catch (Exception e) {

                        AppUtils.logMessage(
                                "Exception",
                                "Exception: " + e.getMessage()
                        );
                    }
                }

            } catch (Exception e) {

                AppUtils.logMessage(
                        "Exception",
                        "Exception: " + e.getMessage()
                );
            }
        }

        /**
         * A transport failure hides the loader and always shows the read-timeout string.
         */
        @Override
        public void onFailure(Call call, Throwable t) {

            LoaderManager.getInstance().hideLoader();

            ToastHelper.getInstance().showMessage(
                    (Activity) presenter.context,
                    presenter.context.getString(
                            R.string.reading_time_out_error
                    )
            );
        }
    }
}

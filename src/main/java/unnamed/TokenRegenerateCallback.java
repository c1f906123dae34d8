/*
 * Handles the result of the call that exchanges an ABHA refresh token for a new token. A token
 * that arrives is cached with the current minute as its stamp and passed to the fragment's
 * saveAccessToken, which keeps that stamp because the token matches. Every other outcome calls the
 * fragment's startAuthFlow. The fields only label the log lines.
 */
package unnamed;

import apps.driefcase.com.model.PatientInfoResponse;
import apps.driefcase.com.model.V3PhrProfileResponse;

import com.google.gson.Gson;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;

import java.net.SocketTimeoutException;
import java.util.Hashtable;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Completes the regenerate-token call for an AbhaProfileFragment. Both callbacks hide the progress
 * indicator shown by requestRegenerateToken. A failed call, an unsuccessful response, a null body,
 * a nonzero errorCode, response data without a token or unparsable response data all open the OTP
 * login.
 */
class TokenRegenerateCallback implements Callback {
    /**
     * The fragment whose healthIdAddress keys the cache entry and whose methods continue the flow.
     */
    final AbhaProfileFragment fragment;

    final String messageId;

    final RegenerateAbhaTokenRequest request;

    final String requestTime;

    final String transactionId;

    /**
     * The arguments are the values requestRegenerateToken created, so both log lines share one
     * message id and transaction id.
     */
    TokenRegenerateCallback(AbhaProfileFragment abhaProfileFragment, String messageId, RegenerateAbhaTokenRequest regenerateAbhaTokenRequest, String requestTime, String transactionId) {
        this.fragment = abhaProfileFragment;
        this.messageId = messageId;
        this.request = regenerateAbhaTokenRequest;
        this.requestTime = requestTime;
        this.transactionId = transactionId;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Only timeouts are logged, but every failure hides the indicator and opens the OTP login.
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout",this.messageId,"cm/v3/phr/profile/regenerateToken",new Gson().toJson(this.request),this.requestTime,"","",""),this.transactionId);
        }
        LoaderManager.getInstance().hideProgress();
        this.fragment.startAuthFlow();
    }

    @Override
    public void onResponse(Call call, Response response) {
        String responseTime = DateUtils.formatNow("HH:mm:ss");
        // The log records the status code but not the body, so the new token never appears in the
        // log.
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success",this.messageId,"cm/v3/phr/profile/regenerateToken",new Gson().toJson(this.request),this.requestTime,String.valueOf(response.code()),"",responseTime),this.transactionId);
        LoaderManager.getInstance().hideProgress();
        if (response.isSuccessful()) {
            AppUtils.logMessage("ABDMUserProfileFragment", "Regenerate abha token response received");
            if (response.body() != null) {
                ErrorModel errorModel = new ErrorModel();
                // The body is an ErrorModel envelope: errorCode 0 means success, and responseData
                // is a JSON string carrying "token".
                ErrorModel responseModel = (ErrorModel) new Gson().fromJson((String) response.body(), errorModel.getClass());
                if (responseModel != null && responseModel.getErrorCode() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseModel.getResponseData());
                        if (jsonObject.has("token")) {
                            String token = jsonObject.getString("token");
                            // The token is cached here and then saved again by saveAccessToken.
                            // That call sees the same token in the cache and keeps this stamp,
                            // then either loads the profile or continues a waiting PIN request.
                            String currentDate = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                            Hashtable pendingRequestMap = DriefCaseApplication.getPendingRequestMap();
                            CheckUserLoginStatusResponse checkUserLoginStatusResponse = new CheckUserLoginStatusResponse();
                            checkUserLoginStatusResponse.setAccessTokenDtm(currentDate);
                            checkUserLoginStatusResponse.setAccessToken(token);
                            pendingRequestMap.put(this.fragment.healthIdAddress, checkUserLoginStatusResponse);
                            this.fragment.saveAccessToken(token);
                        } else {
                            this.fragment.startAuthFlow();
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        this.fragment.startAuthFlow();
                    }
                } else {
                    this.fragment.startAuthFlow();
                }
                return;
            }
            this.fragment.startAuthFlow();
            return;
        }
        this.fragment.startAuthFlow();
    }

    /**
     * The "My ABHA profile" screen (AbhaProfileFragment) as ProfilePresenterImpl reports to it.
     */
    interface AbhaProfileListener {

        /**
         * The success flag is passed as true by ProfilePresenterImpl and by the fragment's
         * onResume.
         */
        void onProfileLoaded(V3PhrProfileResponse v3PhrProfileResponse, boolean success);

        void onPatientInfoLoaded(PatientInfoResponse patientInfoResponse);

        void onConsentPinCreated(boolean success);

        void onConsentStateChanged(boolean isConsentGiven);
    }
}

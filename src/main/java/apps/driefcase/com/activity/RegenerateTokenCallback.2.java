package apps.driefcase.com.activity;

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

import unnamed.LoaderManager;
import unnamed.AppUtils;
import com.google.gson.Gson;
import unnamed.DateUtils;
import unnamed.AppConstants;

/**
 * Handles the token-regeneration response started by refreshAbhaToken. A new token is cached and
 * continues the load. Unsuccessful responses, empty bodies, a non-zero error code or unparsable
 * data open the owner's OTP dialog.
 */
class RegenerateTokenCallback implements Callback<String> {
    private final ActiveSubscriptionRequestEditActivity owner;
    private final String strMobileNumber;
    private final RegenerateAbhaTokenRequest request;
    private final String strSendReqTime;
    private final String strSendReqDate;

    RegenerateTokenCallback(ActiveSubscriptionRequestEditActivity owner,
                            String mobile, RegenerateAbhaTokenRequest request,
                            String sendTime, String sendDate) {
        this.owner = owner;
        this.strMobileNumber = mobile;
        this.request = request;
        this.strSendReqTime = sendTime;
        this.strSendReqDate = sendDate;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        final String strResponseTime = DateUtils.formatNow("HH:mm:ss");

        String strResponse = response.body();
        int intResponseCode = response.code();
        // "Success" only marks that a response arrived; the code is logged beside it.
        String strStatus = "Success";
        String logCode = AppConstants.buildLogLine(strStatus, strMobileNumber,"cm/v3/phr/profile/regenerateToken", new Gson().toJson(request), strSendReqTime, String.valueOf(intResponseCode), strResponse, strResponseTime);
        AppUtils.logIfEnabled(logCode, strSendReqDate);
        // Hides the loader shown by refreshAbhaToken before any dialog opens.
        LoaderManager.getInstance().hide();

        if (response.isSuccessful()) {
            AppUtils.logMessage("QRScannerActivity", "Regenerate abha token response: " + response.code());

            if (response.body() != null) {

                ErrorModel refreshedToken = new ErrorModel();
                refreshedToken = new Gson().fromJson(response.body(), ErrorModel.class);

                // 0 means success; the token sits in responseData as a JSON string.
                if (refreshedToken.getErrorCode() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(refreshedToken.getResponseData());
                        // With error code 0 but no "token" key nothing further happens: no cache
                        // update, no dialog.
                        if (jsonObject.has("token")) {

                            String token = jsonObject.getString("token");
                            String strAccessTokenDtm = DateUtils.formatNow("dd-MM-yyyy HH:mm");

                            Hashtable pendingList = DriefCaseApplication.getPendingRequestMap();
                            CheckUserLoginStatusResponse checkUserLoginStatusResponse = new CheckUserLoginStatusResponse();
                            checkUserLoginStatusResponse.setAccessTokenDtm(strAccessTokenDtm);
                            checkUserLoginStatusResponse.setAccessToken(token);
                            // Same cache key and stamp format as fetchAbhaToken, so
                            // loadStoredToken finds it later.
                            pendingList.put(owner.abhaAddress, checkUserLoginStatusResponse);

                            owner.accessToken = token;

                            // Cleared first so the load starts only once.
                            if (owner.awaitingToken) {
                                owner.awaitingToken = false;
                                owner.fetchWithBearerToken(owner.accessToken);
                            }
                        }

                    } catch (Exception ex) {
                        AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                        owner.startSmsRetriever();
                    }
                } else {
                    owner.startSmsRetriever();
                }
                return;
            }

            //server response was empty, we must show dialog
            owner.startSmsRetriever();
            return;
        }

        owner.startSmsRetriever();
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // Every failure falls back to the OTP dialog; only timeouts are logged.
        if (t instanceof SocketTimeoutException) {
            String strStatus = "Timeout";
            String logCode = AppConstants.buildLogLine(strStatus, strMobileNumber,"cm/v3/phr/profile/regenerateToken", new Gson().toJson(request), strSendReqTime, "", "", "");
            AppUtils.logIfEnabled(logCode, strSendReqDate);
        }


        LoaderManager.getInstance().hide();

        owner.startSmsRetriever();
    }
}

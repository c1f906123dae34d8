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

import unnamed.AppUtils;
import com.google.gson.Gson;
import unnamed.DateUtils;
import unnamed.AppConstants;
import unnamed.LoaderManager;

/**
 * Handles the callback for an ABHA token regeneration API call.
 * <p>
 * This class implements the Retrofit {@link Callback} interface to process
 * the response or failure of a token regeneration request. It logs the result,
 * hides the loading indicator, and either updates the login state or triggers
 * the login flow as needed.
 */
class RegenerateTokenCallback implements Callback<String> {


    /**
     * Writes the activity's package-private fields (abhaAddress, abhaToken, presenter,
     * consentRequestId) directly, so both classes must stay in the same package.
     */
    final ConsentRequestEditActivity activity;
    final String requestId;
    final RegenerateAbhaTokenRequest request;
    final String timeNow;
    final String logName;

    RegenerateTokenCallback(
            ConsentRequestEditActivity activity,
            String requestId,
            RegenerateAbhaTokenRequest request,
            String timeNow,
            String logName
    ) {
        this.activity = activity;
        this.requestId = requestId;
        this.request = request;
        this.timeNow = timeNow;
        this.logName = logName;
    }


    /**
     * Called when the network request fails or never completes.
     *
     * @param call the original Retrofit call
     * @param t    the throwable describing the failure
     */
    @Override
    public void onFailure(Call<String> call, Throwable t) {
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(
                    AppConstants.buildLogLine("Timeout", requestId, "cm/v3/phr/profile/regenerateToken", new Gson().toJson(request), timeNow, "", "", ""),
                    logName
            );
        }
        // Hides the loader shown by regenerateAbhaToken before falling back to the OTP login.
        LoaderManager.getInstance().hide();
        activity.startLoginFlow();
    }


    /**
     * Called when the server responds.
     *
     * @param call     the original Retrofit call
     * @param response the HTTP response
     */
    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        String endTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(
                AppConstants.buildLogLine("Success", requestId, "cm/v3/phr/profile/regenerateToken", new Gson().toJson(request), timeNow, String.valueOf(response.code()), response.body(), endTime),
                logName
        );
        // Hidden before any branch, so every outcome below leaves the loader off.
        LoaderManager.getInstance().hide();
        if (response.isSuccessful()) {
            AppUtils.logMessage("ProviderListFragment", "Regenerate abha token response code: " + response.code());

            if (response.body() != null) {
                ErrorModel obj = new ErrorModel();
                // The body is an envelope. errorCode 0 means success, and responseData is itself a
                // JSON string that has to be parsed a second time.
                obj = new Gson().fromJson(response.body(), ErrorModel.class);


                if (obj.getErrorCode() == 0) {

                    try {

                        JSONObject myjsonArray = new JSONObject(obj.getResponseData());
                        // Without a "token" key, nothing further happens and no login flow starts.
                        if (myjsonArray.has("token")) {
                            String token = myjsonArray.getString("token");
                            // Same pattern the activity's onCreate parses. The key is the
                            // activity's abhaAddress as it stands at this moment.
                            String formattedDate = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                            Hashtable<String, CheckUserLoginStatusResponse> hash = DriefCaseApplication.getPendingRequestMap();
                            CheckUserLoginStatusResponse loginObj = new CheckUserLoginStatusResponse();
                            loginObj.setAccessTokenDtm(formattedDate);
                            loginObj.setAccessToken(token);
                            hash.put(activity.abhaAddress, loginObj);
                            activity.abhaToken = token;
                            activity.presenter.submitConsent(token, activity.consentRequestId);


                        }

                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                        activity.startLoginFlow();
                    }


                } else {
                    activity.startLoginFlow();
                }
            } else {
                activity.startLoginFlow();
            }

        } else {
            activity.startLoginFlow();
        }

    }
}

/*
 * Handles the reply to verifying an ABHA address during mobile login. Both outcomes are logged and
 * the loader is dismissed. A successful body is read as an ErrorModel. Error code 2001 opens a
 * dialog that lets the user continue with the same address through LoginSuccessListener, and other
 * positive codes toast the message and go home. Code zero stores the returned token and refreshes
 * the auth token, after which applyAddress fetches the ABHA profile.
 */
package apps.driefcase.com.activity;

import android.app.Activity;

import apps.driefcase.com.model.AbhaLoginMobileEmailAuthConfirmRequest;
import apps.driefcase.com.model.ErrorModel;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.DateUtils;
import unnamed.LoaderManager;
import unnamed.MessageDialog;
import unnamed.ToastHelper;
import com.google.gson.Gson;

class VerifyAbhaCallback implements Callback<String> {
    final AbhaAddressListActivity activity;
    final String transactionId;
    final AbhaLoginMobileEmailAuthConfirmRequest request;
    final String userIdentifier;
    final String logStreamName;
    final String abhaAddress;

    VerifyAbhaCallback(AbhaAddressListActivity activity, String transactionId,
                       AbhaLoginMobileEmailAuthConfirmRequest request, String userIdentifier,
                       String logStreamName, String abhaAddress) {
        this.activity = activity;
        this.transactionId = transactionId;
        this.request = request;
        this.userIdentifier = userIdentifier;
        this.logStreamName = logStreamName;
        this.abhaAddress = abhaAddress;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", transactionId, "cm/v3/phr/login/mobile/verifyABHA", new Gson().toJson(request), userIdentifier, "", "", ""), logStreamName);
        }
        LoaderManager.getInstance().dismiss();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        String logTime = DateUtils.formatNow("HH:mm:ss");
        // The success line carries an empty body field; only the body's length is logged, below.
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", transactionId, "cm/v3/phr/login/mobile/verifyABHA", new Gson().toJson(request), userIdentifier, String.valueOf(response.code()), "", logTime), logStreamName);
        LoaderManager.getInstance().dismiss();
        AppUtils.logMessage("VerifyOtpImpl", "generateTokenForAbhaAddress Resp: response.body() length: " + (response.body() == null ? 0 : response.body().length()));
        AppUtils.logMessage("VerifyOtpImpl", "generateTokenForAbhaAddress Resp: response.code(): " + response.code());
        // An unsuccessful status produces only the logs above, and the loader is already
        // dismissed.
        if (response.isSuccessful()) {
            ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
            if (errorModel.getErrorCode() > 0) {
                // 2001: the address cannot be linked now; offer to continue with it anyway
                if (errorModel.getErrorCode() == 2001) {
                    // Unlike the other error path, this branch stops the activity's countdowns and
                    // stays on screen until the dialog is answered: confirm continues login, and
                    // cancel does nothing.
                    AbhaAddressListActivity.stopCountdownsFor(activity);
                    String message = "We cannot link ABHA address " + abhaAddress + " at the moment. Please continue to link the same abha address.";
                    new MessageDialog(AbhaAddressListActivity.getContext(activity), message, new LoginSuccessListener(this)).show();
                } else {
                    ToastHelper.getInstance().show((Activity) AbhaAddressListActivity.getContext(activity), errorModel.getErrorMessage());
                    AbhaAddressListActivity.navigateToHomeFor(activity);
                }
            } else {
                try {
                    // The response data must be a JSON object string. If it has no token key, the
                    // activity's previous x-token is kept and applyAddress still uses it later.
                    JSONObject responseObj = new JSONObject(errorModel.getResponseData());
                    if (responseObj.has("token")) {
                        AbhaAddressListActivity.setXToken(activity, responseObj.getString("token"));
                        // The same token is stored both as the x-token and as the OTP token.
                        AbhaAddressListActivity.setOtpToken(activity, AbhaAddressListActivity.getXToken(activity));
                    }
                    AuthTokenManager authTokenManager = new AuthTokenManager(AbhaAddressListActivity.getContext(activity), (token, code, message) -> {
                        VerifyAbhaCallback callback = VerifyAbhaCallback.this;
                        callback.applyAddress(token, code, message);
                    });
                    // The profile fetch happens only when AuthTokenManager calls the lambda;
                    // exceptions thrown up to this call are caught below and only logged.
                    authTokenManager.refreshToken();
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * The code and message from the token refresh are ignored; the profile is fetched with the
     * stored x-token and the new token.
     */
    private void applyAddress(String token, int code, String message) {
        AbhaAddressListActivity.fetchAbhaProfileFor(activity, AbhaAddressListActivity.getXToken(activity), token);
    }
}

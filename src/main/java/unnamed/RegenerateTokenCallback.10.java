package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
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
 * Exchanges an ABHA refresh token for a new token. The new token is cached under the health id.
 * With showResult false it goes on to updatePhrProfile and returns. With showResult true the
 * health id text file is deleted and the screen closes. skipRefresh and isRetry carry the caller's
 * refreshToken and skipPrompt.
 */
class RegenerateTokenCallback implements Callback {
    final AbdmProfileFragment fragment;
    final String userKey;
    final RegenerateAbhaTokenRequest request;
    final String timestamp;
    final String logFileName;
    final boolean showResult;
    final boolean skipRefresh;
    final boolean isRetry;

    RegenerateTokenCallback(AbdmProfileFragment fragment, String userKey, RegenerateAbhaTokenRequest request,
                            String timestamp, String logFileName, boolean showResult, boolean skipRefresh,
                            boolean isRetry) {
        this.fragment = fragment;
        this.userKey = userKey;
        this.request = request;
        this.timestamp = timestamp;
        this.logFileName = logFileName;
        this.showResult = showResult;
        this.skipRefresh = skipRefresh;
        this.isRetry = isRetry;
    }

    private void onTokenReady(String token, boolean skipRefreshFlag, boolean retryFlag,
                              String authToken, int statusCode, String error) {
        fragment.updatePhrProfile(authToken, token, skipRefreshFlag, retryFlag);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildApiLog("Timeout", userKey,
                    "cm/v3/phr/profile/regenerateToken", new Gson().toJson(request), timestamp, "", "", ""), logFileName);
        }
        // A failed call still ends the flow: the file is removed and the screen closes with the
        // success message.
        AppUtils.deleteFile(fragment.context, AbdmProfileFragment.getHealthId(fragment) + ".txt");
        LoaderManager.getInstance().hideLoader();
        ToastHelper.getInstance().showToast((Activity) fragment.context,
                fragment.context.getString(R.string.abha_profile_updated_successfully));
        AppNavigationActivity.getInstance().replaceFragment(new AbhaDetailsFragment());
    }

    @Override
    public void onResponse(Call call, Response response) {
        String responseTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(AppConstants.buildApiLog("Success", userKey,
                "cm/v3/phr/profile/regenerateToken", new Gson().toJson(request), timestamp,
                String.valueOf(response.code()), (String) response.body(), responseTime), logFileName);

        LoaderManager.getInstance().hideLoader();
        if (response.isSuccessful()) {
            AppUtils.logMessage("QRScannerActivity", "Regenerate abha token response: " + response.body());
            if (response.body() != null) {
                ErrorModel errorModel = new ErrorModel();
                errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
                if (errorModel.getErrorCode() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                        if (jsonObject.has("token")) {
                            String token = jsonObject.getString("token");
                            String currentDate = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                            Hashtable<String, CheckUserLoginStatusResponse> map = DriefCaseApplication.getPendingRequestMap();
                            CheckUserLoginStatusResponse checkUserLoginStatusResponse = new CheckUserLoginStatusResponse();
                            checkUserLoginStatusResponse.setAccessTokenDtm(currentDate);
                            checkUserLoginStatusResponse.setAccessToken(token);
                            map.put(AbdmProfileFragment.getHealthId(fragment), checkUserLoginStatusResponse);
                            // This is the only path that returns before the closing block below.
                            if (!showResult) {
                                new AuthTokenManager(fragment.context, (authToken, statusCode, error) ->
                                        onTokenReady(token, skipRefresh, isRetry, authToken, statusCode, error))
                                        .refreshToken();
                                return;
                            }
                        } else {
                            // A response without "token" falls back to a full ABHA login. With
                            // showResult true the closing block below still runs as well.
                            AbdmProfileFragment.retryAbhaLogin(fragment, showResult, skipRefresh, isRetry);
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        AbdmProfileFragment.retryAbhaLogin(fragment, showResult, skipRefresh, isRetry);
                    }
                }
            }
        }

        // Also reached after an error code or a non-successful response. The toast shows only when
        // isRetry is set.
        if (showResult) {
            if (isRetry) {
                ToastHelper.getInstance().showToast((Activity) fragment.context,
                        fragment.context.getString(R.string.abha_profile_updated_successfully));
            }
            AppUtils.deleteFile(fragment.context, AbdmProfileFragment.getHealthId(fragment) + ".txt");
            AppNavigationActivity.getInstance().replaceFragment(new AbhaDetailsFragment());
        }
    }
}

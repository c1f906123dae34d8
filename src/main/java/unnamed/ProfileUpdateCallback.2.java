package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.UpdatePHRProfileRequest;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the app user profile update that follows a successful PHR update. skipRefresh carries
 * the caller's showResultOnly and isRetry its restartLoginProcess.
 */
class ProfileUpdateCallback implements Callback {
    final AbdmProfileFragment fragment;
    final String userKey;
    final UpdatePHRProfileRequest request;
    final String timestamp;
    final String logFileName;
    final boolean skipRefresh;
    final boolean isRetry;

    ProfileUpdateCallback(AbdmProfileFragment fragment, String userKey, UpdatePHRProfileRequest request,
                          String timestamp, String logFileName, boolean skipRefresh, boolean isRetry) {
        this.fragment = fragment;
        this.userKey = userKey;
        this.request = request;
        this.timestamp = timestamp;
        this.logFileName = logFileName;
        this.skipRefresh = skipRefresh;
        this.isRetry = isRetry;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildApiLog("Timeout", userKey,
                    "cm/v3/phr/profile/update", new Gson().toJson(request), timestamp, "", "", ""), logFileName);
        }
        LoaderManager.getInstance().hideLoader();
    }

    @Override
    public void onResponse(Call call, Response response) {
        String responseTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(AppConstants.buildApiLog("Success", userKey,
                "cm/update/user/profile", new Gson().toJson(request), timestamp,
                String.valueOf(response.code()), (String) response.body(), responseTime), logFileName);

        LoaderManager.getInstance().hideLoader();
        // On success the pending ABHA number is reset and the text files deleted. The main user
        // pin changes only when the account's own profile was edited. The flow then ends through
        // fetchAbhaToken(true, ...). A non-successful response only hides the loader.
        if (response.isSuccessful()) {
            DriefCaseApplication.setPendingAbhaNumber("");
            AppUtils.deleteTextFiles(fragment.context);
            if (fragment.getArguments().getString("memberId")
                    .equalsIgnoreCase(DriefCaseApplication.getUserId())) {
                DriefCaseApplication.setMainUserPin(request.getPinCode());
            }
            fragment.fetchAbhaToken(true, skipRefresh, isRetry);
        }

    }
}

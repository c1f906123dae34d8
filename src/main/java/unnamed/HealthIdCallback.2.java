package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.model.MainUserIdRequest;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Callback for fetching all health IDs linked to the current user. */
class HealthIdCallback implements Callback {
    /**
     * Raw Callback, so the response body is cast to String before use.
     */
    final MemberListFragment fragment;
    final String mobileNumber;
    final MainUserIdRequest request;
    final String requestTime;
    final String logStreamName;

    HealthIdCallback(MemberListFragment fragment, String mobileNumber,
                     MainUserIdRequest request, String requestTime, String logStreamName) {
        this.fragment = fragment;
        this.mobileNumber = mobileNumber;
        this.request = request;
        this.requestTime = requestTime;
        this.logStreamName = logStreamName;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Only timeouts are logged; other failures are ignored.
        if (t instanceof SocketTimeoutException) {
            final String logContent = AppConstants.buildLogLine(
                    "Timeout", mobileNumber, "ndhm/get/user/family/abha-list",
                    new Gson().toJson(request), requestTime, "", "", "");
            AppUtils.logIfEnabled(logContent, logStreamName);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        String rTime = DateUtils.formatNow("HH:mm:ss");
        String requestLog = AppConstants.buildLogLine(
                "Success", mobileNumber, "ndhm/get/user/family/abha-list",
                new Gson().toJson(request), requestTime,
                String.valueOf(response.code()), (String) response.body(), rTime);
        AppUtils.logIfEnabled(requestLog, logStreamName);
        // Dismisses the loader shown by fetchHealthIdList on every response, successful or not.
        LoaderManager.getInstance().dismiss();
        try {
            if (response.isSuccessful()) {
                AppUtils.logMessage("LinkAbhaImpl", "getHealthIdList Resp: " + (String) response.body());
                if (response.body() != null) {
                    // This format is 19 characters long, matching the prefix loadMemberCache cuts
                    // off.
                    String formatNow = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
                    // The cache is written before parsing, so even a response that fails to parse
                    // is stored and will be tried again from cache.
                    fragment.writeCacheFile(formatNow + (String) response.body(), AppConstants.liveAllMemberAbhaListFile);
                    fragment.parseAbhaList((String) response.body(), false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package apps.driefcase.com.activity;

import apps.driefcase.com.model.UpdateHealthIdNumberRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;

/**
 * Only logs the update-health-ID-number request and hides the loader. The response body is never
 * read, so an error reply looks the same as success to the user.
 */
class UpdateHealthIdNumberCallback implements Callback {
    final FamilyMemberListActivity owner;
    final String sessionId;
    final UpdateHealthIdNumberRequest request;
    final String userId;
    final String tag;

    UpdateHealthIdNumberCallback(FamilyMemberListActivity owner, String sessionId,
                                    UpdateHealthIdNumberRequest request, String userId, String tag) {
        this.owner = owner;
        this.sessionId = sessionId;
        this.request = request;
        this.userId = userId;
        this.tag = tag;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Failures other than a socket timeout are not logged.
        if (t instanceof java.net.SocketTimeoutException) {
            String line = AppConstants.buildLogLine("Timeout", sessionId,
                    "cm/v3/phr/profile/updatehealthidnumber",
                    new Gson().toJson(request), userId, "", "", "");
            AppUtils.logIfEnabled(line, tag);
        }
        LoaderManager.getInstance().hide();
    }

    @Override
    public void onResponse(Call call, Response response) {
        String timeStamp = DateUtils.formatNow("HH:mm:ss");
        // This is labelled "Success" whatever the status code, which is logged in its own field.
        String line = AppConstants.buildLogLine("Success", sessionId,
                "cm/v3/phr/profile/updatehealthidnumber",
                new Gson().toJson(request), userId, String.valueOf(response.code()),
                (String) response.body(), timeStamp);
        AppUtils.logIfEnabled(line, tag);
        LoaderManager.getInstance().hide();
    }
}

package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Intent;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.AddHealthIdRequest;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.ToastHelper;

/**
 * Handles the reply to assigning a health ID to a user. A failure, and a successful reply with a
 * body, both end by leaving for AppNavigationActivity.
 */
class AssignHealthIdCallback implements Callback {
    final FamilyMemberListActivity owner;
    final String sessionId;
    final AddHealthIdRequest request;
    final String userId;
    final String tag;

    AssignHealthIdCallback(FamilyMemberListActivity owner, String sessionId,
                              AddHealthIdRequest request, String userId, String tag) {
        this.owner = owner;
        this.sessionId = sessionId;
        this.request = request;
        this.userId = userId;
        this.tag = tag;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Only a socket timeout is written to the request log. Other failures are not logged but
        // still take the same exit path below.
        if (t instanceof java.net.SocketTimeoutException) {
            String line = AppConstants.buildLogLine("Timeout", sessionId,
                    "ndhm/assign/healtId/toUser",
                    new Gson().toJson(request), userId, "", "", "");
            AppUtils.logIfEnabled(line, tag);
        }
        LoaderManager.getInstance().hide();
        // The timeout message is shown for every kind of failure, not only timeouts.
        ToastHelper.getInstance().show((Activity) FamilyMemberListActivity.getContext(owner),
                FamilyMemberListActivity.getContext(owner).getString(R.string.reading_time_out_error));
        // An error while writing the flag is logged and swallowed, so the navigation below still
        // runs.
        try {
            DriefCaseApplication.setDocumentDisabled(true);
            DriefCaseApplication.getSecurePrefs().edit()
                    .putBoolean(AppConstants.loginSessionKey, true).apply();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        DriefCaseApplication.setItemList(null);
        owner.startActivity(new Intent(FamilyMemberListActivity.getContext(owner), AppNavigationActivity.class)
                .putExtra("DontShowReview", true));
    }

    @Override
    public void onResponse(Call call, Response response) {
        String timeStamp = DateUtils.formatNow("HH:mm:ss");
        String line = AppConstants.buildLogLine("Success", sessionId,
                "ndhm/assign/healtId/toUser",
                new Gson().toJson(request), userId, String.valueOf(response.code()),
                (String) response.body(), timeStamp);
        AppUtils.logIfEnabled(line, tag);

        LoaderManager.getInstance().hide();
        AppUtils.logMessage("LinkAbhaImpl", "assignHealthIdToUser Resp Code: " + response.code());
        AppUtils.logMessage("LinkAbhaImpl", "assignHealthIdToUser Resp: " + (String) response.body());

        // A non-2xx status or a null body only hides the loader, and the user stays on this
        // screen.
        if (response.isSuccessful()) {
            if (response.body() != null) {
                try {
                    JSONObject jsonObject = new JSONObject((String) response.body());
                    if (jsonObject.getBoolean("IsError")) {
                        // An error whose message contains "already linked" is not shown, and the
                        // flow continues as if the call had succeeded.
                        if (jsonObject.has("Message") && !jsonObject.getString("Message").contains("already linked")) {
                            ToastHelper.getInstance().show((Activity) FamilyMemberListActivity.getContext(owner), jsonObject.getString("Message"));
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                } finally {
                    try {
                        DriefCaseApplication.setDocumentDisabled(true);
                        DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, true).apply();
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }
                    DriefCaseApplication.setItemList(null);
                    owner.startActivity(new Intent(FamilyMemberListActivity.getContext(owner), AppNavigationActivity.class).putExtra("DontShowReview", true));
                }
            }
        }
    }
}

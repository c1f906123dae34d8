package unnamed;

import android.app.Activity;

import apps.driefcase.com.DriefCaseApplication;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Both a clean success and an "already linked" error end in the success dialog.
 */
class AssignHealthIdCallback implements Callback {
    final AbhaLinkImpl outer;
    final String healthId;
    AssignHealthIdCallback(AbhaLinkImpl outer, String healthId) {
        this.outer = outer;
        this.healthId = healthId;
    }

    public void onResponse(Call call, Response response) {
        DateUtils.formatNow("HH:mm:ss");
        LoaderManager.getInstance().hide();
        AppUtils.logMessage("LinkAbhaImpl", "assignHealthIdToUser Resp Code: " + response.code());
        AppUtils.logMessage("LinkAbhaImpl", "assignHealthIdToUser Resp: " + ((String) response.body()));

        if (response.isSuccessful()) {

            if (response.body() != null) {
                try {
                    String string = ((String) response.body());
                    JSONObject responseBody = new JSONObject(string);
                    // This endpoint uses capitalised "IsError" and "Message", unlike the add and
                    // delete responses.
                    if (responseBody.getBoolean("IsError")) {

                        String message = responseBody.getString("Message");
                        // An address that is already linked counts as linked, so the user sees the
                        // success dialog.
                        if (message.contains("already linked")) {
                            outer.showLinkSuccess(healthId);
                        } else {
                            ToastHelper.getInstance().show((Activity) outer.context, responseBody.getString("Message"));
                        }
                    } else {
                        // The stored item list is cleared only on a clean success.
                        DriefCaseApplication.setItemList(null);
                        outer.showLinkSuccess(healthId);
                    }

                    // Runs after either branch, but not when parsing fails before this point.
                    AppUtils.deleteTextFilesExcept(outer.context);
                } catch (Exception ex) {
                    AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
                }
            }
        }
    }

    public void onFailure(Call call, Throwable throwable) {
    }
}

/*
 * Handles the delete reply. An error shows the service message, with already linked replaced by a
 * local string. Success shows the service message and reloads the list through loadHealthIdList,
 * whose result arrives in AbhaListCallback.
 */
package unnamed;

import android.app.Activity;

import apps.driefcase.com.R;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeleteHealthIdCallback implements Callback {
    final AbhaLinkImpl linkImpl;
    DeleteHealthIdCallback(AbhaLinkImpl linkImpl) {
        this.linkImpl = linkImpl;
    }

    public void onResponse(Call call, Response response) {
        DateUtils.formatNow("HH:mm:ss");
        LoaderManager.getInstance().hide();
        AppUtils.logMessage("LinkAbhaImpl", "deleteHealthId Resp: " + response.body());

        // An unsuccessful status ends silently after the loader is hidden, and parse errors are
        // only logged.
        if (response.isSuccessful()) {
            try {
                JSONObject responseBody = new JSONObject((String) response.body());
                if (responseBody.getBoolean("isError")) {
                    String message = responseBody.getString("message");
                    if (message.contains("already linked")) {
                        message = linkImpl.context.getString(R.string.ABHA_Address_already_linked_to_other_account);
                    }

                    ToastHelper.getInstance().show((Activity) linkImpl.context, message);
                } else {
                    ToastHelper.getInstance().show((Activity) linkImpl.context, responseBody.getString("message"));
                    linkImpl.loadHealthIdList();
                }
            } catch (Exception ex) {
                AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
            }
        }
    }

    public void onFailure(Call call, Throwable throwable) {
        ToastHelper.getInstance().show((Activity) linkImpl.context, linkImpl.context.getResources().getString(R.string.alert_network_error));
    }
}

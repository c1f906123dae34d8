/*
 * Reports the outcome of assigning an ABHA address to the user as a toast on the activity. Both
 * callbacks first dismiss the shared loader. A failure picks a timeout or network message. A
 * successful HTTP response is parsed as JSON, and its IsError flag chooses between the server's
 * message and a success string.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.R;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.DateUtils;
import unnamed.LoaderManager;
import unnamed.ToastHelper;

class AppNavigationAssignHealthIdCallback implements Callback {
    final AppNavigationActivity activity;

    AppNavigationAssignHealthIdCallback(AppNavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().dismiss();
        // A SocketTimeoutException gets its own read time-out text; every other throwable falls
        // back to the generic network error string.
        if (t instanceof SocketTimeoutException) {
            ToastHelper.getInstance().showToast(activity, activity.getResources().getString(R.string.reading_time_out_error));
        } else {
            ToastHelper.getInstance().showToast(activity, activity.getResources().getString(R.string.alert_network_error));
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        LoaderManager.getInstance().dismiss();
        String responseTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logMessage("DashBoardFragment", "assignHealthIdToUser Resp: response.code() " + response.code());
        AppUtils.logMessage("DashBoardFragment", "assignHealthIdToUser Resp: " + (String) response.body());
        try {
            // Non-2xx responses produce no toast, only the two log lines above.
            if (response.isSuccessful()) {
                JSONObject json = new JSONObject((String) response.body());
                if (json.getBoolean("IsError")) {
                    String message = json.getString("Message");
                    // A server message containing "already linked" is replaced with the localized
                    // string; any other error message is shown exactly as the server sent it.
                    if (message.contains("already linked")) {
                        message = activity.getString(R.string.ABHA_Address_already_linked_to_other_account);
                    }
                    ToastHelper.getInstance().showToast(activity, message);
                } else {
                    ToastHelper.getInstance().showToast(activity, activity.getString(R.string.abha_address_saved_successfully));
                }
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }
}

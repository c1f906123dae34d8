/*
 * Handles the response to linking a health ID to the saved member, the last step of the add-member
 * chain. Every response is logged to the stream with start and end times; a failure is logged only
 * when it is a socket timeout, and the loader is hidden either way. A 2xx body without an error,
 * or with an error whose Message contains "already linked", shows the saved message in a
 * MessageDialog whose confirm returns to the navigation screen. Any other error message appears as
 * a toast.
 */
package apps.driefcase.com.activity;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.AddHealthIdRequest;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.LoaderManager;
import unnamed.AppUtils;
import unnamed.ToastHelper;
import com.google.gson.Gson;
import unnamed.DateUtils;
import unnamed.AppConstants;
import unnamed.MessageDialog;

/** Handles the assign-health-ID API result and shows success or already-linked dialogs. */
class AssignHealthIdCallback implements Callback {

    /**
     * Activity whose context field hosts the toast and the dialogs.
     */
    final AddFamilyMember activity;
    final String mobileNumber;
    final AddHealthIdRequest request;
    final String startTime;
    final String logStreamName;

    AssignHealthIdCallback(AddFamilyMember activity, String mobileNumber,
                           AddHealthIdRequest request, String startTime, String logStreamName) {
        this.activity = activity;
        this.mobileNumber = mobileNumber;
        this.request = request;
        this.startTime = startTime;
        this.logStreamName = logStreamName;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", mobileNumber, "ndhm/assign/healtId/toUser",
                    new Gson().toJson(request), startTime, "", "", ""), logStreamName);
        }
        LoaderManager.getInstance().hide();
    }

    @Override
    public void onResponse(Call call, Response response) {
        String endTime = DateUtils.formatNow("HH:mm:ss");
        try {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", mobileNumber, "ndhm/assign/healtId/toUser",
                    new Gson().toJson(request), startTime,
                    String.valueOf(response.code()), (String) response.body(), endTime), logStreamName);

            LoaderManager.getInstance().hide();
            AppUtils.logMessage("AddFamilyMember", "assignHealthIdToUser Resp: response.code() " + response.code());
            AppUtils.logMessage("AddFamilyMember", "assignHealthIdToUser Resp: " + (String) response.body());

            if (response.isSuccessful()) {
                JSONObject jsonObject = new JSONObject((String) response.body());
                // getBoolean throws when IsError is absent; that case is caught and logged with no
                // message to the user. A non-2xx response shows nothing.
                if (jsonObject.getBoolean("IsError")) {
                    if (jsonObject.has("Message")) {
                        // An "already linked" error gets the same success text, with its own
                        // listener that likewise opens navigation.
                        if (!jsonObject.getString("Message").contains("already linked")) {
                            ToastHelper.getInstance().showToast((Activity) activity.context,
                                    jsonObject.getString("Message"));
                        } else {
                            String msg = activity.context.getString(R.string.abha_address_saved_success_records_linked_to_your_abha_address);
                            new MessageDialog(activity.context, msg, new AlreadyLinkedDialogListener(this)).show();
                        }
                    }
                } else {
                    String msg = activity.context.getString(R.string.abha_address_saved_success_records_linked_to_your_abha_address);
                    new MessageDialog(activity.context, msg, new AssignSuccessDialogListener(this)).show();
                }
            }
        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
        }
    }
}

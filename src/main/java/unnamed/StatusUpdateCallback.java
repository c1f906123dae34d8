/*
 * Handles the response to a blood request status update sent by the adapter. Only a successful
 * response with a non-null body is acted on: its JSON Message is shown as a toast and the
 * adapter's listener is asked to refresh.
 */
package unnamed;

import android.app.Activity;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class StatusUpdateCallback implements Callback {
    final BloodRequestsAdapter adapter;

    StatusUpdateCallback(BloodRequestsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull Throwable t) {

    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        DateUtils.formatNow("HH:mm:ss");
        if (response.isSuccessful()) {
            AppUtils.logMessage("BloodRequestsAdapter", "Update blood request status response: " + response.body());

            if (response.body() != null) {
                try {
                    // The adapter's context must be an Activity for the toast, and the body must
                    // hold a Message key; if either fails, the catch logs it and onRefresh is not
                    // called.
                    JSONObject jsonObject = new JSONObject((String) response.body());
                    ToastHelper.getInstance().showToast((Activity) BloodRequestsAdapter.getContext(adapter), jsonObject.getString("Message"));
                    BloodRequestsAdapter.getListener(adapter).onRefresh();
                } catch (final Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            }
        }
    }
}

/*
 * Handles the reply to the request that saves whether heart-rate readings are linked to ABHA, and
 * shows the server's "message" text as a toast on the result screen when the reply has one.
 */
package apps.driefcase.com.activity;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.DateUtils;
import unnamed.ToastHelper;

class AbhaLinkSaveCallback implements Callback {
    final HeartRateResult activity;

    AbhaLinkSaveCallback(HeartRateResult heartRateResult) {
        this.activity = heartRateResult;
    }

    @Override
    public void onFailure(Call call, Throwable th) {

    }

    @Override
    public void onResponse(Call call, Response response) {
        DateUtils.formatNow("HH:mm:ss");
        // Non-2xx replies end here and transport failures do nothing, so the switch state the
        // screen already set stays as the user left it.
        if (!response.isSuccessful()) return;
        AppUtils.logMessage("HeartRateResult", "Save heart rate link with abha setting response: " + ((String) response.body()));
        try {
            if (response.body() != null) {
                JSONObject jsonObject = new JSONObject((String) response.body());
                // An absent or empty "message" shows no toast, and malformed JSON is caught below
                // and only logged.
                if (jsonObject.has("message") && !jsonObject.getString("message").isEmpty()) {
                    ToastHelper.getInstance().show(this.activity, jsonObject.getString("message"));
                }
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }
}

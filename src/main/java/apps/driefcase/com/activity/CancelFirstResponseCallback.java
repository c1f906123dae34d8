/*
 * First step of appointment cancellation: reads the message and transaction ids from the server's
 * reply to the cancel request, then asks the activity to send the status request for the result.
 * An unsuccessful response, a null body or a network failure dismisses the loader shown by
 * onCancelClicked and ends there. On success the loader stays up for sendCancelSecondRequest to
 * dismiss.
 */
package apps.driefcase.com.activity;

import android.os.Handler;

import apps.driefcase.com.model.EuaSearchResponse;
import apps.driefcase.com.model.EuaSearchResultSecondRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ProgressLoader;
import unnamed.AppUtils;
import com.google.gson.Gson;
import unnamed.DateTimeUtils;

class CancelFirstResponseCallback implements Callback<String> {
    final AppointmentDetailViewActivity activity;
    CancelFirstResponseCallback(AppointmentDetailViewActivity activity) { this.activity = activity; }
    private void retrySecondRequest(EuaSearchResultSecondRequest request) { activity.sendCancelSecondRequest(request); }
    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        DateTimeUtils.formatNow("HH:mm:ss");
        if (!response.isSuccessful()) {
            ProgressLoader.getInstance().dismiss();
        } else if (response.body() == null) {
            ProgressLoader.getInstance().dismiss();
        } else {
            AppUtils.logMessage("AppointmentDetailViewActivity", "Cancel appointment first response: " + response.body());
            EuaSearchResponse cancelResponse = new Gson().fromJson(response.body(), EuaSearchResponse.class);
            String messageId = cancelResponse.getMessageId();
            String transactionId = cancelResponse.getTransactionId();
            EuaSearchResultSecondRequest requestModel = new EuaSearchResultSecondRequest();
            requestModel.setMessageId(messageId);
            requestModel.setTransactionId(transactionId);
            // Ask for the cancellation result after a short delay
            new Handler().postDelayed(() -> { retrySecondRequest(requestModel); }, 5000);
        }
    }
    @Override
    public void onFailure(Call<String> call, Throwable t) { ProgressLoader.getInstance().dismiss(); }
}

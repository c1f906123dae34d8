/*
 * Handles the reply to the request that starts scan-and-pay. A body carrying a requestId becomes
 * the owner's detailsRequest and starts polling, with the loader shown again and the first
 * PollRunnable run posted 5000 ms later. Without a requestId the flow stops quietly once the
 * loader is hidden. Non-2xx replies and parse errors show a generic toast, and a timeout is only
 * logged.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.os.Handler;

import apps.driefcase.com.R;
import apps.driefcase.com.model.GetScanAndPayDetailsRequest;
import apps.driefcase.com.model.GetScanAndPayRequest;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ScanAndPayCallback implements Callback<String> {
    final ScanAndPayDetailsImpl owner;

    /**
     * These log keys are fixed when the request is sent.
     */
    final String requestId;
    final GetScanAndPayRequest request;
    final String requestTime;
    final String sessionId;

    ScanAndPayCallback(ScanAndPayDetailsImpl owner, String requestId,
                       GetScanAndPayRequest request, String requestTime, String sessionId) {
        this.owner = owner;
        this.requestId = requestId;
        this.request = request;
        this.requestTime = requestTime;
        this.sessionId = sessionId;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        final String endTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(AppConstants.buildLogLine(
            "Success",
            requestId, "ndhm/v2/patient/scanandpay",
            new Gson().toJson(request),
            requestTime,
            String.valueOf(response.code()),
            response.body(),
            endTime), sessionId);
        // The loader is hidden for every response and shown again below once polling starts.
        LoaderManager.getInstance().hideLoader();
        if (response.isSuccessful()) {
            AppUtils.logMessage("ScanAndPayDetailsImpl", "Get scan & pay history response: " + response.body());
            if (response.body() != null) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.has("requestId")) {
                        // This local requestId is the id returned by the server, and it shadows
                        // the log-key field of the same name.
                        String requestId = object.getString("requestId");
                        owner.detailsRequest = new GetScanAndPayDetailsRequest();
                        owner.detailsRequest.setRequestId(requestId);
                        AppUtils.logMessage("ScanAndPayDetailsImpl", "Get scan & pay details request: " + new Gson().toJson(owner.detailsRequest));
                        // The handler is created once and reused, so removeCallbacks in
                        // PollDetailsCallback works on the same queue. new Handler() binds to the
                        // looper of the thread running this callback.
                        if (owner.handler == null) {
                            owner.handler = new Handler();
                        }
                        LoaderManager.getInstance().showLoader();
                        // The first poll waits 5000 ms, and later retries wait 3000 ms.
                        owner.handler.postDelayed(owner.pollRunnable, 5000);
                    }
                } catch (Exception ex) {
                    AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                    ToastHelper.getInstance().showToast((Activity) owner.context, owner.context.getString(R.string.something_went_wrong));
                }
            }
        } else {
            ToastHelper.getInstance().showToast((Activity) owner.context, owner.context.getString(R.string.something_went_wrong));
            AppUtils.logMessage("ScanAndPayDetailsImpl", "Response is not valid: " + response.code());
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine(
                "Timeout",
                requestId, "ndhm/v2/patient/scanandpay",
                new Gson().toJson(request),
                requestTime, "", "", ""), sessionId);
        } else {
            AppUtils.logMessage("ScanAndPayDetailsImpl", "Request failed: " + t.getMessage());
            ToastHelper.getInstance().showToast((Activity) owner.context, owner.context.getString(R.string.something_went_wrong));
        }
        LoaderManager.getInstance().hideLoader();
    }
}

/*
 * Handles the scan-and-pay reply that opens an order. When the body has a requestId, it stores
 * that id, builds the details request the poll sends, tells the view the open-order id, and
 * schedules the first poll 5 s later with the loader shown. A body without requestId or a null
 * body leaves polling unstarted without a message. A body that is not JSON and a non-successful
 * status show a toast, and timeouts are only logged.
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

class ScanAndPayResponseCallback implements Callback {
    final ScanAndPayController controller;
    /**
     * userKey is the log tag, requestTime is when the request started, and requestDate is the log
     * stream. The scan-and-pay request is serialised into every log line this callback writes.
     */
    final String userKey;
    final GetScanAndPayRequest request;
    final String requestTime;
    final String requestDate;

    ScanAndPayResponseCallback(ScanAndPayController controller, String userKey, GetScanAndPayRequest request, String requestTime, String requestDate) {
        this.controller = controller;
        this.userKey = userKey;
        this.request = request;
        this.requestTime = requestTime;
        this.requestDate = requestDate;
    }

    public void onFailure(Call call, Throwable throwable) {
        if (throwable instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", this.userKey, "ndhm/v2/patient/scanandpay", new Gson().toJson(this.request), this.requestTime, "", "", ""), this.requestDate);
        } else {
            AppUtils.logMessage("ScanAndPayDetailsV3Impl", "Request failed: " + throwable.getMessage());
            ToastHelper.getInstance().showToast((Activity) ScanAndPayController.getContext(this.controller), ScanAndPayController.getContext(this.controller).getString(R.string.something_went_wrong));
        }
        LoaderManager.getInstance().hideLoader();
    }

    public void onResponse(Call call, Response response) {
        String requestTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.userKey, "ndhm/v2/patient/scanandpay", new Gson().toJson(this.request), this.requestTime, String.valueOf(response.code()), (String) response.body(), requestTime), this.requestDate);
        // The loader is hidden on every reply and shown again only if polling starts, so that it
        // covers the 5 s wait and the polls.
        LoaderManager.getInstance().hideLoader();
        if (response.isSuccessful()) {
            AppUtils.logMessage("ScanAndPayDetailsV3Impl", "Get scan & pay history response: " + ((String) response.body()));
            if (response.body() != null) {
                try {
                    JSONObject data = new JSONObject((String) response.body());
                    if (data.has("requestId")) {
                        ScanAndPayController.setRequestId(this.controller, data.getString("requestId"));
                        // A fresh details request replaces any earlier one, so the poll always
                        // asks about the latest requestId.
                        ScanAndPayController.setDetailsRequest(this.controller, new GetScanAndPayDetailsRequest());
                        ScanAndPayController.getDetailsRequest(this.controller).setRequestId(ScanAndPayController.getRequestId(this.controller));
                        ScanAndPayController.getCallback(this.controller).setOpenOrderRequestId(ScanAndPayController.getRequestId(this.controller));
                        AppUtils.logMessage("ScanAndPayDetailsV3Impl", "Get scan & pay details request: " + new Gson().toJson(ScanAndPayController.getDetailsRequest(this.controller)));
                        // The handler made here is later reused by the poll, the payment-detail
                        // delay and the progress dialog.
                        if (ScanAndPayController.getHandler(this.controller) == null) {
                            ScanAndPayController.setHandler(this.controller, new Handler());
                        }
                        LoaderManager.getInstance().showLoader();
                        ScanAndPayController.getHandler(this.controller).postDelayed(controller.pollRunnable, 5000);
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    ToastHelper.getInstance().showToast((Activity) ScanAndPayController.getContext(this.controller), ScanAndPayController.getContext(this.controller).getString(R.string.something_went_wrong));
                }
            }
        } else {
            ToastHelper.getInstance().showToast((Activity) ScanAndPayController.getContext(this.controller), ScanAndPayController.getContext(this.controller).getString(R.string.something_went_wrong));
            AppUtils.logMessage("ScanAndPayDetailsV3Impl", "Response is not valid: " + response.code());
        }
    }
}

/*
 * Handles the reply to the first payment call, the selected-order request. A success only
 * schedules the controller's payment-detail runnable 5 s later and leaves the loader up for it;
 * the body is logged but not read. A non-successful status or a failure other than a timeout hides
 * the loader and shows a toast. A timeout hides the loader and is only logged.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.os.Handler;

import apps.driefcase.com.R;
import apps.driefcase.com.model.GetScanAndPayPaymentDetailsRequest;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SelectedOrderCallback implements Callback {
    final ScanAndPayController controller;
    /**
     * userKey is the log tag, requestTime is when the call started, and requestDate is the log
     * stream the line is written to.
     */
    final String userKey;
    final GetScanAndPayPaymentDetailsRequest request;
    final String requestTime;
    final String requestDate;

    SelectedOrderCallback(ScanAndPayController controller, String userKey, GetScanAndPayPaymentDetailsRequest request, String requestTime, String requestDate) {
        this.controller = controller;
        this.userKey = userKey;
        this.request = request;
        this.requestTime = requestTime;
        this.requestDate = requestDate;
    }

    public void onFailure(Call call, Throwable throwable) {
        LoaderManager.getInstance().hideLoader();
        if (throwable instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", this.userKey, "ndhm/v3/patient/scan-pay/selected/order", new Gson().toJson(this.request), this.requestTime, "", "", ""), this.requestDate);
        } else {
            AppUtils.logMessage("ScanAndPayDetailsV3Impl", "Get scan & pay selected order first call failed: " + throwable);
            ToastHelper.getInstance().showToast((Activity) ScanAndPayController.getContext(this.controller), ScanAndPayController.getContext(this.controller).getString(R.string.something_went_wrong));
        }
    }

    public void onResponse(Call call, Response response) {
        String requestTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logMessage("ScanAndPayDetailsV3Impl", "Get scan & pay selected order first response: " + ((String) response.body()));
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.userKey, "ndhm/v3/patient/scan-pay/selected/order", new Gson().toJson(this.request), this.requestTime, String.valueOf(response.code()), (String) response.body(), requestTime), this.requestDate);
        if (response.isSuccessful()) {
            // A handler left from polling is reused; otherwise one is created here.
            if (ScanAndPayController.getHandler(this.controller) == null) {
                ScanAndPayController.setHandler(this.controller, new Handler());
            }
            // The loader stays shown through this delay. PaymentDetailsRunnable shows it again,
            // and PaymentDetailsCallback hides it.
            ScanAndPayController.getHandler(this.controller).postDelayed(this.controller.paymentRunnable, 5000);
        } else {
            LoaderManager.getInstance().hideLoader();
            ToastHelper.getInstance().showToast((Activity) ScanAndPayController.getContext(this.controller), ScanAndPayController.getContext(this.controller).getString(R.string.something_went_wrong));
        }
    }
}

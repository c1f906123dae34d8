/*
 * Handles the reply to the second payment call, the selected-order payment detail, and turns a
 * successful reply into the intent that opens the payment web page. From paymentBundle it takes
 * the payment URL and order number and adds the controller's requestId and ABHA token. It then
 * starts the controller's progress dialog, and that dialog's last tick starts the intent. Timeouts
 * are only logged, other failures and unusable bodies show a toast, and the loader is hidden first
 * in every case.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Intent;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PaymentDetailsCallback implements Callback {
    final PaymentDetailsRunnable runnable;
    /**
     * userKey is the log tag, requestTime is the HH:mm:ss when the request started, and
     * requestDate is the log stream the line goes to. The request written into each log line is
     * the controller's selectedOrderRequest, not a field of this callback.
     */
    final String userKey;
    final String requestTime;
    final String requestDate;

    PaymentDetailsCallback(PaymentDetailsRunnable runnable, String userKey, String requestTime, String requestDate) {
        this.runnable = runnable;
        this.userKey = userKey;
        this.requestTime = requestTime;
        this.requestDate = requestDate;
    }

    public void onFailure(Call call, Throwable throwable) {
        LoaderManager.getInstance().hideLoader();
        if (throwable instanceof SocketTimeoutException) {
            // A timeout is logged with empty status, body and response time, and shows nothing to
            // the user.
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", this.userKey, "ndhm/v3/get/patient/selected-order/payment-detail", new Gson().toJson(ScanAndPayController.getSelectedOrderRequest(this.runnable.controller)), this.requestTime, "", "", ""), this.requestDate);
        } else {
            AppUtils.logMessage("ScanAndPayDetailsV3Impl", "Get scan & pay selected order second call failed: " + throwable);
            ToastHelper.getInstance().showToast((Activity) ScanAndPayController.getContext(this.runnable.controller), ScanAndPayController.getContext(this.runnable.controller).getString(R.string.something_went_wrong));
        }
    }

    public void onResponse(Call call, Response response) {
        // This is the reply's arrival time. It is written as the last field of the log line, after
        // the requestTime captured when the call began.
        String requestTime = DateUtils.formatNow("HH:mm:ss");
        LoaderManager.getInstance().hideLoader();
        final String responseBody = (String) response.body();
        AppUtils.logMessage("ScanAndPayDetailsV3Impl", "Get scan & pay selected order second response: " + ((String) response.body()));
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.userKey, "ndhm/v3/get/patient/selected-order/payment-detail", new Gson().toJson(ScanAndPayController.getSelectedOrderRequest(this.runnable.controller)), this.requestTime, String.valueOf(response.code()), (String) response.body(), requestTime), this.requestDate);
        // A non-successful status is only logged: no toast, no navigation.
        if (response.isSuccessful()) {
            try {
                // The body was read once above, so the null and empty checks and the parse below
                // all work on the same string.
                if (responseBody == null) {
                    ToastHelper.getInstance().showToast((Activity) ScanAndPayController.getContext(this.runnable.controller), ScanAndPayController.getContext(this.runnable.controller).getString(R.string.something_went_wrong_in_response));
                } else if (responseBody.isEmpty()) {
                    ToastHelper.getInstance().showToast((Activity) ScanAndPayController.getContext(this.runnable.controller), ScanAndPayController.getContext(this.runnable.controller).getString(R.string.something_went_wrong_in_response));
                } else {
                    final JSONObject object = new JSONObject(responseBody);
                    // A reply without paymentBundle is dropped without a toast, and the payment
                    // page never opens.
                    if (object.has("paymentBundle")) {
                        final JSONObject paymentBundle = object.getJSONObject("paymentBundle");
                        // A new intent replaces any earlier resultIntent, so a repeated reply
                        // rebuilds every extra from scratch.
                        ScanAndPayController.setResultIntent(this.runnable.controller, new Intent(ScanAndPayController.getContext(this.runnable.controller), AppNavigationActivity.class));
                        ScanAndPayController.getResultIntent(this.runnable.controller).putExtra("DontShowReview", true);
                        // A missing paymentUrl or orderNumber throws here. The catch shows a toast,
                        // and the loader is never shown, so no navigation happens.
                        ScanAndPayController.getResultIntent(this.runnable.controller).putExtra("webViewUrl", paymentBundle.getString("paymentUrl"));
                        ScanAndPayController.getResultIntent(this.runnable.controller).putExtra("webPageTitle", "Payment Details");
                        ScanAndPayController.getResultIntent(this.runnable.controller).putExtra("OpenWebPage", true);
                        ScanAndPayController.getResultIntent(this.runnable.controller).putExtra("orderNumber", paymentBundle.getString("orderNumber"));
                        ScanAndPayController.getResultIntent(this.runnable.controller).putExtra("requestId", ScanAndPayController.getRequestId(this.runnable.controller));
                        ScanAndPayController.getResultIntent(this.runnable.controller).putExtra("hipApiVersion", "V3");
                        ScanAndPayController.getResultIntent(this.runnable.controller).putExtra("xAuthToken", ScanAndPayController.getAuthToken(this.runnable.controller));
                        // The dialog is shown only after every extra is set, because its final
                        // tick hands resultIntent to startActivity through finishAndNavigate.
                        ScanAndPayController.showLoading(this.runnable.controller);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.getInstance().showToast((Activity) ScanAndPayController.getContext(this.runnable.controller), ScanAndPayController.getContext(this.runnable.controller).getString(R.string.something_went_wrong_in_response));
            }
        }
    }
}

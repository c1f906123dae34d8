/*
 * Handles the reply to the order-status request sent by OrderStatusPoller, the middle step of the
 * status chain. Every reply and every timeout is logged with the context captured in
 * OrderStatusPoller.run. A 2xx reply schedules PaymentStatusPoller on the activity's handler five
 * seconds later and leaves the loader showing. Any failure or non-2xx reply hides the loader and
 * ends the chain.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.model.CheckOrderStatusRequest;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;

class OrderStatusCallback implements Callback {
    final OrderStatusPoller poller;
    final String key;
    final CheckOrderStatusRequest request;
    final String time;
    final String date;

    OrderStatusCallback(
            OrderStatusPoller poller,
            String key,
            CheckOrderStatusRequest request,
            String time,
            String date
    ) {
        this.poller = poller;
        this.key = key;
        this.request = request;
        this.time = time;
        this.date = date;
    }

    /**
     * The loader that OrderStatusPoller.run showed is hidden after any failure, not just a
     * timeout, so the screen is not left blocked.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(
                    AppConstants.buildLogLine(
                            "Timeout",
                            key,
                            "ndhm/get/scanandpay/order/status",
                            new Gson().toJson(request),
                            time,
                            "",
                            "",
                            ""
                    ),
                    date
            );
        }
        LoaderManager.getInstance().hideLoader();
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The reply time is captured before logging, and the log line includes the status code and
        // raw body of both 2xx and non-2xx replies.
        String responseTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(
                AppConstants.buildLogLine(
                        "Success",
                        key,
                        "ndhm/get/scanandpay/order/status",
                        new Gson().toJson(request),
                        time,
                        String.valueOf(response.code()),
                        (String) response.body(),
                        responseTime
                ),
                date
        );
        if (response.isSuccessful()) {
            AppUtils.logMessage("PaymentDetails", "Get order status response: " + ((String) response.body()));
            // This waits 5000 ms before the payment-status request. The loader stays visible until
            // PaymentStatusAckCallback hides it.
            poller.paymentDetails.handler.postDelayed(poller.paymentDetails.paymentStatusPoller, 5000);
        } else {
            // A non-2xx reply ends the chain here, so the loader must be hidden in this branch.
            LoaderManager.getInstance().hideLoader();
        }
    }
}

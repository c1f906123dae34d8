/*
 * Handles the asynchronous reply to an order status request by writing entries to the API log. It
 * changes no fragment or polling state, so the order poll keeps its own 30-second schedule
 * whatever arrives here.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.model.CheckOrderStatusRequest;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class OrderStatusCallback implements Callback {
    final OrderStatusPoller poller;
    final String sessionKey;
    final CheckOrderStatusRequest request;
    final String timeStamp;
    final String dateStamp;

    OrderStatusCallback(OrderStatusPoller poller, String sessionKey, CheckOrderStatusRequest request, String timeStamp, String dateStamp) {
        this.poller = poller;
        this.sessionKey = sessionKey;
        this.request = request;
        this.timeStamp = timeStamp;
        this.dateStamp = dateStamp;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Only socket timeouts are logged, with empty code, body and response time fields; any
        // other failure passes silently.
        if (t instanceof SocketTimeoutException) {
            AppUtils.writeApiLog(AppConstants.buildLogEntry("Timeout", sessionKey, "ndhm/get/scanandpay/order/status",
                    new Gson().toJson(request), timeStamp, "", "",
                    ""), dateStamp);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        String responseTime = DateUtils.getCurrentTime("HH:mm:ss");
        // Every response is written as a Success entry whatever its status code, stamped with the
        // request time captured when the poll ran.
        AppUtils.writeApiLog(AppConstants.buildLogEntry("Success", sessionKey, "ndhm/get/scanandpay/order/status",
                new Gson().toJson(request), timeStamp, String.valueOf(response.code()),
                (String) response.body(), responseTime), dateStamp);
        if (response.isSuccessful()) {
            AppUtils.log("ScanAndPayV3WebViewFragment", "Get order status response: " + (String) response.body());
        }

    }

}

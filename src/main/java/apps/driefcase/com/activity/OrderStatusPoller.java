/*
 * Runs on the activity's handler when a status reply calls for an order-status check. It builds a
 * CheckOrderStatusRequest from the activity's hipId, orderNumber and requestId, and shows the
 * loader. It then refreshes the auth token and sends the request from the token callback, with
 * OrderStatusCallback receiving the reply. The loader is later hidden by OrderStatusCallback on
 * failure or by PaymentStatusAckCallback once the chain completes.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.CheckOrderStatusRequest;

import unnamed.AbhaAddressApiFactory;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;

class OrderStatusPoller implements Runnable {
    final PaymentDetails paymentDetails;

    OrderStatusPoller(PaymentDetails paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    /**
     * Sends the refreshed token, the x-auth token from the activity's intent, the request and
     * version "v3". The log context is passed on so the reply's log line matches this request.
     */
    private void requestOrderStatus(
            CheckOrderStatusRequest request,
            String key,
            String time,
            String date,
            String token,
            int errorCode,
            String errorMessage
    ) {
        AbhaAddressApiFactory.getClient("")
                .getApiService("")
                .getOrderStatus(token, paymentDetails.xAuthToken, request, "v3")
                .enqueue(new OrderStatusCallback(this, key, request, time, date));
    }

    @Override
    public void run() {
        // Removes any still-queued post of this same runnable, so a second post made before this
        // one ran does not send a duplicate request.
        paymentDetails.handler.removeCallbacks(paymentDetails.orderStatusPoller);
        /*
         * build the order status request for the current order
         */
        CheckOrderStatusRequest request = new CheckOrderStatusRequest();
        request.setHipId(paymentDetails.hipId);
        request.setOrderNo(paymentDetails.orderNumber);
        request.setInit_request_Id(paymentDetails.requestId);
        // The recipient id is set to the same hipId value as the HIP id.
        request.setReciepentId(paymentDetails.hipId);

        AppUtils.logMessage("PaymentDetails", "Get order status request: " + new Gson().toJson(request));
        // The log key is mobile number plus "_" plus client id, and the date groups log lines by
        // mobile number and day-month.
        String key = DriefCaseApplication.mobileNumber + "_" + DriefCaseApplication.getClientId();
        String date = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        String time = DateUtils.formatNow("HH:mm:ss");
        // The loader is shown before the token refresh, so it also covers the token round trip.
        LoaderManager.getInstance().showLoader();
        new AuthTokenManager(paymentDetails.context, (token, errorCode, errorMessage) -> {
            requestOrderStatus(request, key, time, date, token, errorCode, errorMessage);
        }).refreshToken();
    }
}

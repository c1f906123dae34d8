/*
 * Runs on the activity's handler five seconds after a 2xx order-status reply. It builds a
 * payment-status request from the activity's requestId and orderNumber, refreshes the auth token,
 * and sends the request from the token callback. PaymentStatusAckCallback handles the reply and
 * never posts this poller again, so each run sends exactly one request.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.model.CheckPaymentStatusRequest;

import unnamed.AbhaAddressApiFactory;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import com.google.gson.Gson;

class PaymentStatusPoller implements Runnable {
    final PaymentDetails paymentDetails;

    PaymentStatusPoller(PaymentDetails paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    /**
     * Sends the token, a log stream name from AppUtils, the request and version "v3". The reply
     * goes to PaymentStatusAckCallback, which receives this poller so it can reach the activity.
     */
    private void requestPaymentStatus(
            CheckPaymentStatusRequest cpsrequest,
            String token,
            int errorCode,
            String errorMessage
    ) {
        AbhaAddressApiFactory.getClient("")
                .getApiService("")
                .getPaymentStatus(token, AppUtils.buildLogStreamName(), cpsrequest, "v3")
                .enqueue(new PaymentStatusAckCallback(this));
    }

    @Override
    public void run() {
        // Removes any still-queued post of this same runnable, so an extra post made before this
        // run does not send a second request.
        paymentDetails.handler.removeCallbacks(paymentDetails.paymentStatusPoller);
        /*
         * build the payment status request for the current order
         */
        CheckPaymentStatusRequest cpsrequest = new CheckPaymentStatusRequest();
        cpsrequest.setRequestId(paymentDetails.requestId);
        cpsrequest.setOrderNumber(paymentDetails.orderNumber);
        AppUtils.logMessage("PaymentDetails", "Payment status request: " + new Gson().toJson(cpsrequest));
        // No loader is shown here because the one from OrderStatusPoller is still visible until
        // the acknowledgement callback hides it.
        new AuthTokenManager(paymentDetails.context, (token, errorCode, errorMessage) -> {
            requestPaymentStatus(cpsrequest, token, errorCode, errorMessage);
        }).refreshToken();
    }
}

/*
 * Handles the reply to the first payment-status check that PaymentDetails sends from onCreate, and
 * decides whether the receipt options appear or order-status polling starts. Both outcomes write a
 * log line built from the request and log context captured when the call was made. On a 2xx reply
 * the body is parsed as JSON and its payment_status_code picks a branch: 0 starts polling, 200
 * shows the receipt options when a receipt link is known, and any other code starts polling. It
 * shares state with the activity through its package-visible fields receiptLink,
 * receiptOptionsLayout, handler and orderStatusPoller.
 */
package apps.driefcase.com.activity;

import android.view.View;

import apps.driefcase.com.model.CheckPaymentStatusRequest;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DateUtils;
import com.google.gson.Gson;

class CheckPaymentStatusCallback implements Callback {
    final PaymentDetails paymentDetails;
    final String key;
    final CheckPaymentStatusRequest request;
    /**
     * time is the request start time (HH:mm:ss) and date is the mobile number plus "_" plus ddMM,
     * both taken in fetchPaymentStatus before the token refresh.
     */
    final String time;
    final String date;

    CheckPaymentStatusCallback(
            PaymentDetails paymentDetails,
            String key,
            CheckPaymentStatusRequest request,
            String time,
            String date
    ) {
        this.paymentDetails = paymentDetails;
        this.key = key;
        this.request = request;
        this.time = time;
        this.date = date;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Only timeouts are logged; any other failure ends here with no log line and no poll, so
        // the screen stays as it was.
        if (t instanceof SocketTimeoutException) {
            // The status code, body and response time are empty because no reply exists.
            AppUtils.logIfEnabled(
                    AppConstants.buildLogLine(
                            "Timeout",
                            key,
                            "ndhm/get/scanandpay/payment/order/status",
                            new Gson().toJson(request),
                            time,
                            "",
                            "",
                            ""
                    ),
                    date
            );
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The reply time is taken first so the log line records arrival time; every reply is
        // logged, including non-2xx ones.
        String responseTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(
                AppConstants.buildLogLine(
                        "Success",
                        key,
                        "ndhm/get/scanandpay/payment/order/status",
                        new Gson().toJson(request),
                        time,
                        String.valueOf(response.code()),
                        (String) response.body(),
                        responseTime
                ),
                date
        );

        // A non-2xx reply stops after logging, and no poll is scheduled.
        if (response.isSuccessful()) {
            AppUtils.logMessage("PaymentDetails", "Check payment status response: " + ((String) response.body()));
            if (response.body() != null) {
                try {
                    // If the body is not valid JSON, or the code is not an integer, the catch
                    // below only logs, and no poll is posted.
                    JSONObject json = new JSONObject((String) response.body());
                    // A reply without payment_status_code takes no branch, so nothing further
                    // happens.
                    if (json.has("payment_status_code")) {
                        // Code 0 hides the receipt options and posts the order-status poller to
                        // run at once on the activity's handler.
                        if (json.getInt("payment_status_code") == 0) {
                            paymentDetails.receiptOptionsLayout.setVisibility(View.GONE);
                            paymentDetails.handler.post(paymentDetails.orderStatusPoller);
                        } else if (json.getInt("payment_status_code") == 200) {
                            // If the key is absent, receiptLink keeps its earlier value ("" at
                            // first). For example, {"payment_status_code":200} with no link leaves
                            // it empty and takes the polling branch below.
                            if (json.has("paymentpaymentReceiptLink")) {
                                paymentDetails.receiptLink = json.getString("paymentpaymentReceiptLink");
                            }
                            if (!paymentDetails.receiptLink.isEmpty()) {
                                paymentDetails.receiptOptionsLayout.setVisibility(View.VISIBLE);
                            } else {
                                paymentDetails.receiptOptionsLayout.setVisibility(View.GONE);
                                paymentDetails.handler.post(paymentDetails.orderStatusPoller);
                            }
                        } else {
                            // Any other code, for example 500, also starts order-status polling.
                            paymentDetails.handler.post(paymentDetails.orderStatusPoller);
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            } else {
                // A 2xx reply with a null body also starts polling.
                paymentDetails.handler.post(paymentDetails.orderStatusPoller);
            }
        }
    }
}

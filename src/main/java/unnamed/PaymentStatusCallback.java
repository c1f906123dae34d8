/*
 * Reacts to each payment status reply by logging it and then reading payment_status_code. On code
 * 0 it reposts the fragment's payment poller five seconds later. On 200 it sends completion
 * analytics, stores the receipt link, stops both pollers, swaps the web view for the success
 * layout with a looping tick animation, and wires the receipt button to the invoice download. Any
 * other code, a missing code, a null body or a non-2xx reply ends payment status polling, because
 * nothing else reposts the poller.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import com.google.gson.Gson;

import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Bundle;
import android.view.View;

import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckPaymentStatusRequest;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PaymentStatusCallback implements Callback {
    final ScanAndPayV3WebViewFragment fragment;
    final String sessionKey;
    final CheckPaymentStatusRequest request;
    final String timeStamp;
    final String dateStamp;

    PaymentStatusCallback(ScanAndPayV3WebViewFragment fragment, String sessionKey, CheckPaymentStatusRequest request, String timeStamp, String dateStamp) {
        this.fragment = fragment;
        this.sessionKey = sessionKey;
        this.request = request;
        this.timeStamp = timeStamp;
        this.dateStamp = dateStamp;
    }

    /**
     * Downloads whatever receipt link the fragment holds at click time; the 200 branch sets that
     * link before it wires this listener.
     */
    private void onReceiptClicked(View v) {
        ScanAndPayV3WebViewFragment.startInvoiceDownload(fragment, ScanAndPayV3WebViewFragment.getReceiptLink(fragment));
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Only socket timeouts are logged, and no failure reposts the poller, so payment polling
        // stops here.
        if (t instanceof SocketTimeoutException) {
            AppUtils.writeApiLog(AppConstants.buildLogEntry("Timeout", sessionKey, "ndhm/get/scanandpay/payment/order/status",
                    new Gson().toJson(request), timeStamp, "", "",
                    ""), dateStamp);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        String responseTime = DateUtils.getCurrentTime("HH:mm:ss");
        // Logged before the status check, so error replies are recorded too, labelled Success with
        // their status code.
        AppUtils.writeApiLog(AppConstants.buildLogEntry("Success", sessionKey, "ndhm/get/scanandpay/payment/order/status",
                new Gson().toJson(request), timeStamp, String.valueOf(response.code()),
                (String) response.body(), responseTime), dateStamp);
        if (response.isSuccessful()) {
            AppUtils.log("GenericWebViewFragment", "Check payment status response: " + (String) response.body());
            if (response.body() != null) {
                try {
                    // A body that is not valid JSON, or a payment_status_code that is not an int,
                    // throws into the outer catch, which only logs and leaves polling stopped.
                    JSONObject transactionResponse = new JSONObject((String) response.body());
                    if (transactionResponse.has("payment_status_code")) {
                        // A code of 0 means no final result yet; the poll is posted again while
                        // the view exists. Removing before posting keeps only one poll pending.
                        if (transactionResponse.getInt("payment_status_code") == 0 && fragment.getView() != null) {
                            ScanAndPayV3WebViewFragment.getHandler(fragment).removeCallbacks(fragment.paymentStatusPoller);
                            ScanAndPayV3WebViewFragment.getHandler(fragment).postDelayed(fragment.paymentStatusPoller, 5000);
                        } else if (transactionResponse.getInt("payment_status_code") == 200) {
                            //Payment is Successful
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("PaymentOrderNumber", ScanAndPayV3WebViewFragment.getOrderNumber(fragment));
                                Map<String, Object> prop = new HashMap<>();
                                prop.put("PaymentOrderNumber", ScanAndPayV3WebViewFragment.getOrderNumber(fragment));
                                // Both analytics calls share one try, so a failure in either
                                // cannot stop the success screen below from showing.
                                ScanAndPayV3WebViewFragment.getFirebaseAnalytics(fragment).logEvent("scan_pay_payment_completed", bundle);
                                ScanAndPayV3WebViewFragment.getClevertap(fragment).pushEvent("Scan Pay Payment Completed", prop);
                            } catch (Exception e) {
                                AppUtils.log("Exception", "Exception: " + e.getMessage());
                            }

                            if (transactionResponse.has("paymentpaymentReceiptLink")) {
                                ScanAndPayV3WebViewFragment.setReceiptLink(fragment, transactionResponse.getString("paymentpaymentReceiptLink"));
                            }
                            // getString returns the text null when the JSON field holds a JSON
                            // null, so that text is treated like an empty link. The fragment's
                            // default empty link also hides the button when the field is absent.
                            if (ScanAndPayV3WebViewFragment.getReceiptLink(fragment).isEmpty() || ScanAndPayV3WebViewFragment.getReceiptLink(fragment).equalsIgnoreCase("null")) {
                                ScanAndPayV3WebViewFragment.getViewReceiptButton(fragment).setVisibility(View.GONE);
                            }
                            // Both pollers are removed so that no further payment or order checks
                            // run after a confirmed payment.
                            ScanAndPayV3WebViewFragment.getHandler(fragment).removeCallbacks(fragment.paymentStatusPoller);
                            ScanAndPayV3WebViewFragment.getHandler(fragment).removeCallbacks(fragment.orderStatusPoller);

                            ScanAndPayV3WebViewFragment.getWebView(fragment).setVisibility(View.GONE);

                            ScanAndPayV3WebViewFragment.getPaymentSuccessLayout(fragment).setVisibility(View.VISIBLE);
                            final AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) ContextCompat.getDrawable(ScanAndPayV3WebViewFragment.getHostContext(fragment), R.drawable.tick_animation);
                            ScanAndPayV3WebViewFragment.getTickImageView(fragment).setImageDrawable(drawable);
                            // ContextCompat.getDrawable may return null, and in that case the
                            // success layout shows without the tick animation.
                            if (drawable != null) {
                                // TickAnimationCallback restarts the drawable one second after
                                // each run ends, so the tick keeps replaying.
                                drawable.registerAnimationCallback(new TickAnimationCallback(this, drawable));
                                drawable.start();
                            }
                            ScanAndPayV3WebViewFragment.getViewReceiptButton(fragment).setOnClickListener(this::onReceiptClicked);
                        }
                    }
                } catch (Exception e) {
                    AppUtils.log("Exception", "Exception: " + e.getMessage());
                }
            }
        }
        
    }

}

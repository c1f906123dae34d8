/*
 * Handles the reply to the payment-status request sent by PaymentStatusPoller, the last step of
 * the status chain. It hides the loader on every outcome and posts no further poll. On a 2xx reply
 * it reads acknowledgement.paymentReceiptLink into the activity's receiptLink and shows the
 * receipt options when a usable link is present.
 */
package apps.driefcase.com.activity;

import android.view.View;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.DateUtils;
import unnamed.LoaderManager;

class PaymentStatusAckCallback implements Callback {
    final PaymentStatusPoller poller;

    PaymentStatusAckCallback(PaymentStatusPoller poller) {
        this.poller = poller;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().hideLoader();
    }

    @Override
    public void onResponse(Call call, Response response) {
        DateUtils.formatNow("HH:mm:ss");
        LoaderManager.getInstance().hideLoader();
        if (response.isSuccessful()) {
            try {
                AppUtils.logMessage("PaymentDetails", "Payment status response: " + ((String) response.body()));
                // If "acknowledgement" is missing, optJSONObject returns null and the next line
                // throws; the catch only prints it, and receiptLink keeps its old value.
                JSONObject acknowledgement = new JSONObject((String) response.body()).optJSONObject("acknowledgement");
                poller.paymentDetails.receiptLink = acknowledgement.optString("paymentReceiptLink");
                // optString turns a JSON null into the text "null", so both "" and "null" leave
                // the options hidden. For example, {"acknowledgement":{"paymentReceiptLink":null}}
                // sets receiptLink to "null" and shows nothing.
                if (!(poller.paymentDetails.receiptLink.isEmpty() || poller.paymentDetails.receiptLink.equalsIgnoreCase("null"))) {
                    PaymentDetails paymentDetails = poller.paymentDetails;
                    paymentDetails.receiptOptionsLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

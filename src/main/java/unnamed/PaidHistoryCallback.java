/*
 * Handles the reply to the paid payment-history request. It logs the exchange, hides the loader
 * and turns history entries into ScanAndPayPaymentDetails, which it hands to the view tagged
 * "paid". Each entry carries its procedures as a JSON string in response_json, which is parsed a
 * second time, and only the first procedure is read. Any parse failure drops the whole list and
 * shows a generic toast, while a timeout is only logged. The owner's context must be an Activity,
 * because both toast paths cast it.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.GetScanAndPayPaidRequest;
import apps.driefcase.com.model.ScanAndPayPaymentDetails;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PaidHistoryCallback implements Callback<String> {
    final ScanAndPayDetailsImpl owner;

    /**
     * These log values are fixed when the request is sent. This requestId is a log key built from
     * the mobile number and ABHA address, not an id returned by the server.
     */
    final String requestId;
    final GetScanAndPayPaidRequest request;
    final String requestTime;
    final String sessionId;

    PaidHistoryCallback(ScanAndPayDetailsImpl owner, String requestId,
                        GetScanAndPayPaidRequest request, String requestTime, String sessionId) {
        this.owner = owner;
        this.requestId = requestId;
        this.request = request;
        this.requestTime = requestTime;
        this.sessionId = sessionId;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        final String endTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(AppConstants.buildLogLine(
            "Success",
            requestId, "ndhm/get/scanandpay/payment/history",
            new Gson().toJson(request),
            requestTime,
            String.valueOf(response.code()),
            response.body(),
            endTime), sessionId);
        // The loader is hidden for every delivered response, so a non-2xx reply ends with no view
        // callback and no toast.
        LoaderManager.getInstance().hideLoader();
        if (response.isSuccessful()) {
            AppUtils.logMessage("ScanAndPayDetailsImpl", "Get scan and pay paid history response: " + response.body());
            if (response.body() != null) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    // Without a paymentHistory key, nothing reaches the view at all.
                    if (object.has("paymentHistory")) {
                        // A JSON null value serialises as "paymentHistory":null, so this text
                        // check sends it to onFetchFailed(true) instead of letting getJSONArray
                        // throw.
                        if (!object.toString().contains("\"paymentHistory\":null")) {
                            JSONArray jsonArray = object.getJSONArray("paymentHistory");
                            ArrayList<ScanAndPayPaymentDetails> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // status and notifydate are required, and a missing key throws
                                // into the catch below and loses every entry. provider is optional
                                // and defaults to an empty string.
                                String status = jsonArray.getJSONObject(i).getString("status");
                                String notifyDate = jsonArray.getJSONObject(i).getString("notifydate");
                                String provider = "";
                                if (jsonArray.getJSONObject(i).has("provider")) {
                                    provider = jsonArray.getJSONObject(i).getString("provider");
                                }

                                // response_json holds a JSON document as a string, so it is parsed
                                // again, and a missing procedures key fails the whole response.
                                String responseJson = jsonArray.getJSONObject(i).getString("response_json");
                                JSONObject jsonObject = new JSONObject(responseJson);
                                JSONArray procedures = jsonObject.getJSONArray("procedures");
                                // Only the first procedure of each entry is used. An entry with an
                                // empty list calls onFetchFailed(true) and adds nothing, the loop
                                // moves on to the next entry, and the list built so far is still
                                // passed to the view at the end.
                                if (procedures.length() > 0) {
                                    JSONObject paymentObject = procedures.getJSONObject(0);
                                    ScanAndPayPaymentDetails paymentDetails = new ScanAndPayPaymentDetails();
                                    paymentDetails.setStatus(status);
                                    paymentDetails.setProviderName(provider);
                                    String date = "";
                                    try {
                                        // Converts the microsecond server timestamp to day, short
                                        // month name, year and 12-hour time. If parsing fails, the
                                        // date stays empty instead of failing the entry.
                                        date = DateUtils.reformatDate(notifyDate, "yyyy-MM-dd HH:mm:ss.SSSSSS", "dd-MMM-yyyy hh:mm a");
                                    } catch (Exception ex) {
                                    }
                                    paymentDetails.setDate(date);
                                    paymentDetails.setTransactionId(jsonArray.getJSONObject(i).getString("transactionid"));
                                    if (paymentObject.has("title")) {
                                        paymentDetails.setTitle(paymentObject.getString("title"));
                                    }
                                    if (paymentObject.has("description")) {
                                        paymentDetails.setDescription(paymentObject.getString("description"));
                                    }
                                    // When paymentBundle is present, all four of its keys are
                                    // required, and a single missing key throws and sends the
                                    // whole history to the catch.
                                    if (paymentObject.has("paymentBundle")) {
                                        JSONObject bundle = paymentObject.getJSONObject("paymentBundle");
                                        paymentDetails.setAmount(bundle.getString("amount"));
                                        paymentDetails.setOrderNumber(bundle.getString("orderNo"));
                                        paymentDetails.setPaymentUrl(bundle.getString("paymentUrl"));
                                        paymentDetails.setMerchantId(bundle.getString("merchantId"));
                                    }
                                    list.add(paymentDetails);
                                } else {
                                    owner.view.onFetchFailed(true);
                                }
                            }
                            owner.view.onPaymentsFetched(list, "paid");
                        } else {
                            owner.view.onFetchFailed(true);
                        }
                    }
                } catch (Exception ex) {
                    AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                    ToastHelper.getInstance().showToast((Activity) owner.context, owner.context.getString(R.string.something_went_wrong_please_try_again));
                }
            }
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // A timeout is only logged, with empty status, body and end time, and unlike other
        // failures it shows no toast.
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine(
                "Timeout",
                requestId, "ndhm/get/scanandpay/payment/history",
                new Gson().toJson(request),
                requestTime, "", "", ""), sessionId);
        } else {
            AppUtils.logMessage("ScanAndPayDetailsImpl", "Get scan and pay paid history failed: " + t.getMessage());
            ToastHelper.getInstance().showToast((Activity) owner.context, owner.context.getString(R.string.something_went_wrong_please_try_again));
        }
        // The loader is hidden last, so both branches end with it gone.
        LoaderManager.getInstance().hideLoader();
    }
}

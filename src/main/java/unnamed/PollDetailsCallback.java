/*
 * Handles each poll for the details of a started scan-and-pay request and decides whether to show
 * the unpaid payments, poll again or give up. It shares state with the owner through the
 * PollRunnable: pollCount counts delivered responses, and the owner's handler and pollRunnable
 * schedule the next attempt. A missing, null or empty procedures list posts another poll 3000 ms
 * later while fewer than three responses have arrived, and reports onFetchFailed(false) otherwise.
 * The loader stays up across retries and is hidden only when a result or a failure is reached.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.model.ScanAndPayPaymentDetails;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PollDetailsCallback implements Callback<String> {
    final PollRunnable poll;

    /**
     * These log keys are captured when the poll was sent.
     */
    final String requestId;
    final String requestTime;
    final String sessionId;

    PollDetailsCallback(PollRunnable poll, String requestId,
                        String requestTime, String sessionId) {
        this.poll = poll;
        this.requestId = requestId;
        this.requestTime = requestTime;
        this.sessionId = sessionId;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        final String endTime = DateUtils.formatNow("HH:mm:ss");
        // The count goes up before parsing, so every delivered response uses an attempt, including
        // non-2xx or unparseable ones. Calls that end in onFailure are not counted.
        poll.owner.pollCount++;
        AppUtils.logIfEnabled(AppConstants.buildLogLine(
            "Success",
            requestId, "ndhm/get/patient/scanandpay/response",
            new Gson().toJson(poll.owner.detailsRequest),
            requestTime,
            String.valueOf(response.code()),
            response.body(),
            endTime), sessionId);
        if (response.isSuccessful()) {
            AppUtils.logMessage("ScanAndPayDetailsImpl", "Get scan & pay details response: " + response.body());
            if (response.body() != null) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.has("procedures")) {
                        // JSON null is checked first because getJSONArray throws on it.
                        if (!object.isNull("procedures")) {
                            JSONArray jsonArray = object.getJSONArray("procedures");
                            if (jsonArray.length() > 0) {
                                // The loader is hidden only once procedures are found, so the
                                // loader shown before polling stays visible through every retry.
                                LoaderManager.getInstance().hideLoader();
                                ArrayList<ScanAndPayPaymentDetails> list = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ScanAndPayPaymentDetails paymentDetails = new ScanAndPayPaymentDetails();
                                    // Each item is tagged with the server request id held in
                                    // detailsRequest, which links it to the scan that started
                                    // polling.
                                    paymentDetails.setRequestId(poll.owner.detailsRequest.getRequestId());
                                    JSONObject paymentObject = jsonArray.getJSONObject(i);
                                    // date, title and description are optional. When paymentBundle
                                    // is present, amount, orderNo, paymentUrl and merchantId are
                                    // all required, and a missing one fails the whole poll through
                                    // the catch.
                                    if (paymentObject.has("date")) {
                                        paymentDetails.setDate(paymentObject.getString("date"));
                                    }

                                    if (paymentObject.has("title")) {
                                        paymentDetails.setTitle(paymentObject.getString("title"));
                                    }

                                    if (paymentObject.has("description")) {
                                        paymentDetails.setDescription(paymentObject.getString("description"));
                                    }

                                    if (paymentObject.has("paymentBundle")) {
                                        JSONObject bundle = paymentObject.getJSONObject("paymentBundle");
                                        paymentDetails.setAmount(bundle.getString("amount"));
                                        paymentDetails.setOrderNumber(bundle.getString("orderNo"));
                                        paymentDetails.setPaymentUrl(bundle.getString("paymentUrl"));
                                        paymentDetails.setMerchantId(bundle.getString("merchantId"));
                                    }
                                    list.add(paymentDetails);
                                }
                                // The list goes to the view tagged "unpaid", and no further poll
                                // is scheduled on this path.
                                poll.owner.view.onPaymentsFetched(list, "unpaid");
                            } else {
                                // No procedures yet: poll again, up to three attempts in total
                                poll.owner.handler.removeCallbacks(poll.owner.pollRunnable);
                                // Removing first keeps at most one pending run of the shared
                                // runnable. Starting from pollCount 0, reply one makes it 1 and
                                // reschedules, reply two makes it 2 and reschedules, and an empty
                                // reply three makes it 3 and ends in onFetchFailed(false).
                                if (poll.owner.pollCount < 3) {
                                    poll.owner.handler.postDelayed(poll.owner.pollRunnable, 3000);
                                } else {
                                    LoaderManager.getInstance().hideLoader();
                                    poll.owner.view.onFetchFailed(false);
                                }
                            }
                        } else {
                            // An explicit JSON null for procedures is treated the same as an empty
                            // list.
                            poll.owner.handler.removeCallbacks(poll.owner.pollRunnable);
                            if (poll.owner.pollCount < 3) {
                                poll.owner.handler.postDelayed(poll.owner.pollRunnable, 3000);
                            } else {
                                LoaderManager.getInstance().hideLoader();
                                poll.owner.view.onFetchFailed(false);
                            }
                        }
                    } else {
                        // A reply with no procedures key also counts as not ready yet.
                        poll.owner.handler.removeCallbacks(poll.owner.pollRunnable);
                        if (poll.owner.pollCount < 3) {
                            poll.owner.handler.postDelayed(poll.owner.pollRunnable, 3000);
                        } else {
                            LoaderManager.getInstance().hideLoader();
                            poll.owner.view.onFetchFailed(false);
                        }
                    }
                } catch (Exception ex) {
                    // Any parse error ends polling at once, whatever attempts are left.
                    AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                    LoaderManager.getInstance().hideLoader();
                    poll.owner.view.onFetchFailed(false);
                }
            }
        } else {
            // A non-2xx status ends polling immediately, with no retry.
            AppUtils.logMessage("ScanAndPayDetailsImpl", "Response is invalid: " + response.code());
            LoaderManager.getInstance().hideLoader();
            poll.owner.view.onFetchFailed(false);
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // A timeout is logged but neither retried nor reported to the view, and only the loader is
        // hidden.
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine(
                "Timeout",
                requestId, "ndhm/get/patient/scanandpay/response",
                new Gson().toJson(poll.owner.detailsRequest),
                requestTime, "", "", ""), sessionId);
        } else {
            AppUtils.logMessage("ScanAndPayDetailsImpl", "Request failed: " + t.getMessage());
            poll.owner.view.onFetchFailed(false);
        }
        LoaderManager.getInstance().hideLoader();
    }
}

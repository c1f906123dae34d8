/*
 * Handles each reply to the open-order poll and decides whether to show unpaid procedures, show an
 * error, or post the poll runnable again after 3 s. Every reply, successful or not, first
 * increments the controller's retry counter, and that count bounds the re-posts. A non-empty
 * procedures array becomes a list of ScanAndPayPaymentV3Details, each stamped with the
 * controller's requestId and holding its services, and the list goes to showUnpaidDetails. An
 * error object with a message ends polling with that message. Other failures end it with
 * showMessage(false, "") and the loader hidden.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.model.ScanAndPayPaymentSubItems;
import apps.driefcase.com.model.ScanAndPayPaymentV3Details;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PollResponseCallback implements Callback {
    final ScanAndPayController.PollRunnable poll;
    /**
     * userKey is the log tag, requestTime is when this poll attempt started, and requestDate is
     * the log stream the line is written to.
     */
    final String userKey;
    final String requestTime;
    final String requestDate;

    PollResponseCallback(ScanAndPayController.PollRunnable poll, String userKey, String requestTime, String requestDate) {
        this.poll = poll;
        this.userKey = userKey;
        this.requestTime = requestTime;
        this.requestDate = requestDate;
    }

    /**
     * A timeout is only logged and sends nothing to the view, while any other failure reports
     * showMessage(false, ""). Neither case posts the poll again, and both hide the loader.
     */
    public void onFailure(Call call, Throwable throwable) {
        if (throwable instanceof SocketTimeoutException) {
            final String responseLog = AppConstants.buildLogLine("Timeout", this.userKey, "ndhm/get/patient/open-order/response/v3", new Gson().toJson(ScanAndPayController.getDetailsRequest(this.poll.controller)), this.requestTime, "", "", "");
            AppUtils.logIfEnabled(responseLog, this.requestDate);
        } else {
            AppUtils.logMessage("ScanAndPayDetailsV3Impl", "Request failed: " + throwable.getMessage());
            ScanAndPayController.getCallback(this.poll.controller).showMessage(false, "");
        }
        LoaderManager.getInstance().hideLoader();
    }

    public void onResponse(Call call, Response response) {
        String requestTime = DateUtils.formatNow("HH:mm:ss");
        // The count goes up before any check, so a rejected or empty reply still uses up an
        // attempt.
        ScanAndPayController.setRetryCount(this.poll.controller, ScanAndPayController.getRetryCount(this.poll.controller) + 1);
        final String responseLog = AppConstants.buildLogLine("Success", this.userKey, "ndhm/get/patient/open-order/response/v3", new Gson().toJson(ScanAndPayController.getDetailsRequest(this.poll.controller)), this.requestTime, String.valueOf(response.code()), (String) response.body(), requestTime);
        AppUtils.logIfEnabled(responseLog, this.requestDate);
        if (response.isSuccessful()) {
            AppUtils.logMessage("ScanAndPayDetailsV3Impl", "Get scan & pay details response: " + ((String) response.body()));
            String responseBody = (String) response.body();
            // On a successful status with a null body nothing further happens: the loader stays
            // shown and the poll is not posted again.
            if (responseBody != null) {
                try {
                    JSONObject detailsObject = new JSONObject(responseBody);
                    boolean errorPage = false;
                    // An error that has no message, or an error value that is not an object, is
                    // ignored, and the procedures checks below still run.
                    if (detailsObject.has("error")) {
                        try {
                            JSONObject error = detailsObject.getJSONObject("error");
                            if (error.has("message")) {
                                errorPage = true;
                                LoaderManager.getInstance().hideLoader();
                                ScanAndPayController.getCallback(this.poll.controller).showMessage(false, error.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (!errorPage) {
                        if (detailsObject.has("procedures")) {
                            // JSON null is checked first because has() is true for it, and
                            // getJSONArray would throw on it.
                            if (!detailsObject.isNull("procedures")) {
                                JSONArray procedures = detailsObject.getJSONArray("procedures");
                                // Only a non-empty array hides the loader and reaches the view.
                                // The list keeps the server's order of procedures.
                                if (procedures.length() > 0) {
                                    LoaderManager.getInstance().hideLoader();
                                    final ArrayList<ScanAndPayPaymentV3Details> v3DetailsList = new ArrayList<>();
                                    for (int i = 0; i < procedures.length(); i++) {
                                        final ScanAndPayPaymentV3Details orderDetail = new ScanAndPayPaymentV3Details();
                                        orderDetail.setRequestId(ScanAndPayController.getRequestId(this.poll.controller));
                                        final JSONObject procedure = procedures.getJSONObject(i);
                                        // setServices runs only for a non-empty services array.
                                        // Otherwise the detail gets no services call at all.
                                        if (procedure.has("services")) {
                                            final JSONArray servicesArray = procedure.getJSONArray("services");
                                            if (servicesArray != null) {
                                                if (servicesArray.length() > 0) {
                                                    final ArrayList<ScanAndPayPaymentSubItems> subItemsList = new ArrayList<>();
                                                    for (int j = 0; j < servicesArray.length(); j++) {
                                                        final ScanAndPayPaymentSubItems subItem = new ScanAndPayPaymentSubItems();
                                                        final JSONObject serviceObject = servicesArray.getJSONObject(j);
                                                        // Each service field is copied only when its key is
                                                        // present. amount is read as a double and narrowed
                                                        // to float.
                                                        if (serviceObject.has("name")) {
                                                            subItem.setName(serviceObject.getString("name"));
                                                        }
                                                        if (serviceObject.has("amount")) {
                                                            subItem.setAmount((float) serviceObject.getDouble("amount"));
                                                        }
                                                        if (serviceObject.has("serviceId")) {
                                                            subItem.setServiceId(serviceObject.getString("serviceId"));
                                                        }
                                                        if (serviceObject.has("description")) {
                                                            subItem.setDescription(serviceObject.getString("description"));
                                                        }
                                                        if (serviceObject.has("date")) {
                                                            subItem.setDate(serviceObject.getString("date"));
                                                        }
                                                        subItemsList.add(subItem);
                                                    }
                                                    orderDetail.setServices(subItemsList);
                                                }
                                            }
                                        }
                                        if (procedure.has("category")) {
                                            orderDetail.setCategory(procedure.getString("category"));
                                        }
                                        v3DetailsList.add(orderDetail);
                                    }
                                    ScanAndPayController.getCallback(this.poll.controller).showUnpaidDetails(v3DetailsList);
                                } else {
                                    // Removing any queued run first keeps at most one poll
                                    // pending. The count already includes this reply, so for an
                                    // empty array replies 1 and 2 re-post after 3000 ms, and the
                                    // third ends polling with a failure message.
                                    ScanAndPayController.getHandler(this.poll.controller).removeCallbacks(this.poll.controller.pollRunnable);
                                    if (ScanAndPayController.getRetryCount(this.poll.controller) < 3) {
                                        ScanAndPayController.getHandler(this.poll.controller).postDelayed(this.poll.controller.pollRunnable, 3000);
                                    } else {
                                        LoaderManager.getInstance().hideLoader();
                                        ScanAndPayController.getCallback(this.poll.controller).showMessage(false, "");
                                    }
                                }
                            } else {
                                ScanAndPayController.getHandler(this.poll.controller).removeCallbacks(this.poll.controller.pollRunnable);
                                // This branch and the one for a missing procedures key test <= 3,
                                // which allows one more attempt than the empty-array case. Replies
                                // 1 to 3 re-post, and the fourth ends polling.
                                if (ScanAndPayController.getRetryCount(this.poll.controller) <= 3) {
                                    ScanAndPayController.getHandler(this.poll.controller).postDelayed(this.poll.controller.pollRunnable, 3000);
                                } else {
                                    LoaderManager.getInstance().hideLoader();
                                    ScanAndPayController.getCallback(this.poll.controller).showMessage(false, "");
                                }
                            }
                        } else {
                            ScanAndPayController.getHandler(this.poll.controller).removeCallbacks(this.poll.controller.pollRunnable);
                            if (ScanAndPayController.getRetryCount(this.poll.controller) <= 3) {
                                ScanAndPayController.getHandler(this.poll.controller).postDelayed(this.poll.controller.pollRunnable, 3000);
                            } else {
                                LoaderManager.getInstance().hideLoader();
                                ScanAndPayController.getCallback(this.poll.controller).showMessage(false, "");
                            }
                        }
                    }
                } catch (Exception e) {
                    // This is reached when a body is not JSON or a procedure or service entry is
                    // not an object. The whole list is abandoned rather than shown in part.
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    LoaderManager.getInstance().hideLoader();
                    ScanAndPayController.getCallback(this.poll.controller).showMessage(false, "");
                }
            }
        } else {
            // A non-successful reply is logged and shown as a failure, and nothing is re-posted.
            // The same holds for the parse errors caught above.
            AppUtils.logMessage("ScanAndPayDetailsV3Impl", "Response is invalid: " + response.code());
            LoaderManager.getInstance().hideLoader();
            ScanAndPayController.getCallback(this.poll.controller).showMessage(false, "");
        }
    }
}

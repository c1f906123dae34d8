package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.GetScanAndPayV3PaidRequest;
import apps.driefcase.com.model.OrderDescription;
import apps.driefcase.com.model.OrderDescriptionProcedures;
import apps.driefcase.com.model.OrderDescriptionProceduresServices;
import apps.driefcase.com.model.ScanAndPayPaymentHistoryDetails;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns the paid-history JSON array into the view's list. It makes three passes, so Success
 * entries come first, then Processing, then everything else, and each group keeps the server's
 * order.
 */
class PaidHistoryCallback implements Callback {
    final ScanAndPayController controller;
    final String userKey;
    final GetScanAndPayV3PaidRequest request;
    final String requestTime;
    final String requestDate;

    PaidHistoryCallback(ScanAndPayController controller, String userKey, GetScanAndPayV3PaidRequest request, String requestTime, String requestDate) {
        this.controller = controller;
        this.userKey = userKey;
        this.request = request;
        this.requestTime = requestTime;
        this.requestDate = requestDate;
    }

    public void onFailure(Call call, Throwable throwable) {
        if (throwable instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", this.userKey, "ndhm/v3/patient/scan-pay/history", new Gson().toJson(this.request), this.requestTime, "", "", ""), this.requestDate);
        }
        LoaderManager.getInstance().hideLoader();
    }

    public void onResponse(Call call, Response response) {
        String requestTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.userKey, "ndhm/v3/patient/scan-pay/history", new Gson().toJson(this.request), this.requestTime, String.valueOf(response.code()), ((String) response.body()), requestTime), this.requestDate);
        LoaderManager.getInstance().hideLoader();
        if (response.isSuccessful()) {
            AppUtils.logMessage("ScanAndPayDetailsV3Impl", "Get scan and pay paid history response: " + ((String) response.body()));
            if (response.body() != null) {
                try {
                    // The body must be a JSON array. Any other shape throws, and the catch below
                    // shows a toast.
                    JSONArray array = new JSONArray((String) response.body());
                    // An empty array shows a success status with an empty message instead of the
                    // list.
                    if (array.length() > 0) {
                        final ArrayList<ScanAndPayPaymentHistoryDetails> paymentHistoryDetailsList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            final JSONObject object = array.getJSONObject(i);
                            // The status check is case-insensitive. A missing paymentStatus reads
                            // as "" and falls into the last group.
                            if (object.optString("paymentStatus").equalsIgnoreCase("Success")) {
                                final ScanAndPayPaymentHistoryDetails paymentHistoryDetails = new ScanAndPayPaymentHistoryDetails();
                                paymentHistoryDetails.setOpenOrderRequestId(object.optString("openOrderRequestId"));
                                paymentHistoryDetails.setHipId(object.optString("hipId"));
                                paymentHistoryDetails.setHipName(object.optString("hipName"));
                                paymentHistoryDetails.setCounterId(object.optString("counterId"));
                                paymentHistoryDetails.setPatientUid(object.optString("patientUid"));
                                paymentHistoryDetails.setStatus(object.optString("status"));
                                paymentHistoryDetails.setPaymentStatus(object.optString("paymentStatus"));
                                paymentHistoryDetails.setOrderNumber(object.optString("orderNumber"));
                                paymentHistoryDetails.setPaymentAmount(object.optString("paymentAmount"));
                                String date = object.optString("dateCreated");
                                try {
                                    // Turns the ISO pattern into "dd-MM-yyyy hh:mm aa", 12-hour
                                    // with an AM/PM marker, so a 14:05 time shows as "02:05 PM".
                                    // If parsing fails, the raw string is kept.
                                    date = DateUtils.reformatDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd-MM-yyyy hh:mm aa");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                paymentHistoryDetails.setDateCreated(date);
                                paymentHistoryDetails.setDateModified(object.optString("dateModified"));
                                final ArrayList<OrderDescriptionProcedures> proceduresList = new ArrayList<>();
                                // Without orderDesc the entry still gets an OrderDescription,
                                // holding an empty procedures list.
                                if (object.has("orderDesc")) {
                                    final JSONObject orderDescObj = object.getJSONObject("orderDesc");
                                    if (orderDescObj.has("procedures")) {
                                        final JSONArray procArray = orderDescObj.getJSONArray("procedures");
                                        for (int j = 0; j < procArray.length(); j++) {
                                            final JSONObject procObject = procArray.getJSONObject(j);
                                            final OrderDescriptionProcedures procedures = new OrderDescriptionProcedures();
                                            procedures.setCategory(procObject.optString("category"));
                                            // optJSONArray returns null when "services" is absent
                                            // or not an array. length() then throws, and the outer
                                            // catch drops the whole list.
                                            final JSONArray servicesArray = procObject.optJSONArray("services");
                                            final ArrayList<OrderDescriptionProceduresServices> servicesList = new ArrayList<>();
                                            for (int k = 0; k < servicesArray.length(); k++) {
                                                final JSONObject serviceObject = servicesArray.getJSONObject(k);
                                                final OrderDescriptionProceduresServices services = new OrderDescriptionProceduresServices();
                                                services.setServiceId(serviceObject.optString("serviceId"));
                                                services.setName(serviceObject.optString("name"));
                                                services.setDescription(serviceObject.optString("description"));
                                                // optDouble yields NaN when amount is missing, and
                                                // the float cast keeps NaN.
                                                services.setAmount((float) serviceObject.optDouble("amount"));
                                                servicesList.add(services);
                                            }
                                            procedures.setServices(servicesList);
                                            proceduresList.add(procedures);
                                        }
                                    }
                                }
                                final OrderDescription orderDescription = new OrderDescription();
                                orderDescription.setProcedures(proceduresList);
                                paymentHistoryDetails.setOrderDesc(orderDescription);
                                paymentHistoryDetailsList.add(paymentHistoryDetails);
                            }
                        }
                        // The second pass collects Processing entries, using the same mapping as
                        // the first.
                        for (int i = 0; i < array.length(); i++) {
                            final JSONObject object = array.getJSONObject(i);
                            if (object.optString("paymentStatus").equalsIgnoreCase("Processing")) {
                                final ScanAndPayPaymentHistoryDetails paymentHistoryDetails = new ScanAndPayPaymentHistoryDetails();
                                paymentHistoryDetails.setOpenOrderRequestId(object.optString("openOrderRequestId"));
                                paymentHistoryDetails.setHipId(object.optString("hipId"));
                                paymentHistoryDetails.setHipName(object.optString("hipName"));
                                paymentHistoryDetails.setCounterId(object.optString("counterId"));
                                paymentHistoryDetails.setPatientUid(object.optString("patientUid"));
                                paymentHistoryDetails.setStatus(object.optString("status"));
                                paymentHistoryDetails.setPaymentStatus(object.optString("paymentStatus"));
                                paymentHistoryDetails.setOrderNumber(object.optString("orderNumber"));
                                paymentHistoryDetails.setPaymentAmount(object.optString("paymentAmount"));
                                String date = object.optString("dateCreated");
                                try {
                                    date = DateUtils.reformatDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd-MM-yyyy hh:mm aa");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                paymentHistoryDetails.setDateCreated(date);
                                paymentHistoryDetails.setDateModified(object.optString("dateModified"));
                                final ArrayList<OrderDescriptionProcedures> proceduresList = new ArrayList<>();
                                if (object.has("orderDesc")) {
                                    final JSONObject orderDescObj = object.getJSONObject("orderDesc");
                                    if (orderDescObj.has("procedures")) {
                                        final JSONArray procArray = orderDescObj.getJSONArray("procedures");
                                        for (int j = 0; j < procArray.length(); j++) {
                                            final JSONObject procObject = procArray.getJSONObject(j);
                                            final OrderDescriptionProcedures procedures = new OrderDescriptionProcedures();
                                            procedures.setCategory(procObject.optString("category"));
                                            final JSONArray servicesArray = procObject.optJSONArray("services");
                                            final ArrayList<OrderDescriptionProceduresServices> servicesList = new ArrayList<>();
                                            for (int k = 0; k < servicesArray.length(); k++) {
                                                final JSONObject serviceObject = servicesArray.getJSONObject(k);
                                                final OrderDescriptionProceduresServices services = new OrderDescriptionProceduresServices();
                                                services.setServiceId(serviceObject.optString("serviceId"));
                                                services.setName(serviceObject.optString("name"));
                                                services.setDescription(serviceObject.optString("description"));
                                                services.setAmount((float) serviceObject.optDouble("amount"));
                                                servicesList.add(services);
                                            }
                                            procedures.setServices(servicesList);
                                            proceduresList.add(procedures);
                                        }
                                    }
                                }
                                final OrderDescription orderDescription = new OrderDescription();
                                orderDescription.setProcedures(proceduresList);
                                paymentHistoryDetails.setOrderDesc(orderDescription);
                                paymentHistoryDetailsList.add(paymentHistoryDetails);
                            }
                        }
                        // The third pass takes every status not matched above, so each array
                        // element appears exactly once.
                        for (int i = 0; i < array.length(); i++) {
                            final JSONObject object = array.getJSONObject(i);
                            if (!object.optString("paymentStatus").equalsIgnoreCase("Success") && !object.optString("paymentStatus").equalsIgnoreCase("Processing")) {
                                final ScanAndPayPaymentHistoryDetails paymentHistoryDetails = new ScanAndPayPaymentHistoryDetails();
                                paymentHistoryDetails.setOpenOrderRequestId(object.optString("openOrderRequestId"));
                                paymentHistoryDetails.setHipId(object.optString("hipId"));
                                paymentHistoryDetails.setHipName(object.optString("hipName"));
                                paymentHistoryDetails.setCounterId(object.optString("counterId"));
                                paymentHistoryDetails.setPatientUid(object.optString("patientUid"));
                                paymentHistoryDetails.setStatus(object.optString("status"));
                                paymentHistoryDetails.setPaymentStatus(object.optString("paymentStatus"));
                                paymentHistoryDetails.setOrderNumber(object.optString("orderNumber"));
                                paymentHistoryDetails.setPaymentAmount(object.optString("paymentAmount"));
                                String date = object.optString("dateCreated");
                                try {
                                    date = DateUtils.reformatDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd-MM-yyyy hh:mm aa");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                paymentHistoryDetails.setDateCreated(date);
                                paymentHistoryDetails.setDateModified(object.optString("dateModified"));
                                final ArrayList<OrderDescriptionProcedures> proceduresList = new ArrayList<>();
                                if (object.has("orderDesc")) {
                                    final JSONObject orderDescObj = object.getJSONObject("orderDesc");
                                    if (orderDescObj.has("procedures")) {
                                        final JSONArray procArray = orderDescObj.getJSONArray("procedures");
                                        for (int j = 0; j < procArray.length(); j++) {
                                            final JSONObject procObject = procArray.getJSONObject(j);
                                            final OrderDescriptionProcedures procedures = new OrderDescriptionProcedures();
                                            procedures.setCategory(procObject.optString("category"));
                                            final JSONArray servicesArray = procObject.optJSONArray("services");
                                            final ArrayList<OrderDescriptionProceduresServices> servicesList = new ArrayList<>();
                                            for (int k = 0; k < servicesArray.length(); k++) {
                                                final JSONObject serviceObject = servicesArray.getJSONObject(k);
                                                final OrderDescriptionProceduresServices services = new OrderDescriptionProceduresServices();
                                                services.setServiceId(serviceObject.optString("serviceId"));
                                                services.setName(serviceObject.optString("name"));
                                                services.setDescription(serviceObject.optString("description"));
                                                services.setAmount((float) serviceObject.optDouble("amount"));
                                                servicesList.add(services);
                                            }
                                            procedures.setServices(servicesList);
                                            proceduresList.add(procedures);
                                        }
                                    }
                                }
                                final OrderDescription orderDescription = new OrderDescription();
                                orderDescription.setProcedures(proceduresList);
                                paymentHistoryDetails.setOrderDesc(orderDescription);
                                paymentHistoryDetailsList.add(paymentHistoryDetails);
                            }
                        }
                        ScanAndPayController.getCallback(this.controller).showPaidHistory(paymentHistoryDetailsList);
                    } else {
                        ScanAndPayController.getCallback(this.controller).showPaymentStatus(true, "");
                    }
                } catch (Exception e) {
                    // Any parse error loses the whole list and only shows a toast. A
                    // non-successful response does nothing beyond hiding the loader.
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    ToastHelper.getInstance().showToast((Activity) ScanAndPayController.getContext(this.controller), ScanAndPayController.getContext(this.controller).getString(R.string.something_went_wrong_please_try_again));
                }
            }
        }
    }
}

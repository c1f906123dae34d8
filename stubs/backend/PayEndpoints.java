// Stand-in for the app's backend, Scan & Pay part: a hospital's bills for a patient, the orders the patient pays
// and the hospital's payment page (a payment gateway: nothing is paid unless the payer's own call on the page says so).
package backend;

import static backend.StandInServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Hospitals are what was put in "scanpay_hospitals" (hipId, name, scanPayVersion "V3" or "V2"); what a patient
 * owes a hospital is what was put in "scanpay_bills" (hipId, abhaAddress, category, serviceId, name, description,
 * date, amount, status "unpaid"/"paid"). A scan opens a request ("scanpay_requests": hipId, counterId, abhaAddress
 * of the ABHA token sent); the services chosen from its open order make an order ("scanpay_orders", id = order
 * number: requestId, hipId, abhaAddress, amount, procedures, paymentStatus "Pending", "Success" or "Failed"), paid
 * on the page /scanandpay/pay/{orderNumber}. The patient is known by the ABHA token in X-AUTH-TOKEN.
 */
public class PayEndpoints implements Endpoints {

    static final String HOSPITALS = "scanpay_hospitals";
    static final String BILLS = "scanpay_bills";
    static final String REQUESTS = "scanpay_requests";
    static final String ORDERS = "scanpay_orders";

    @Override
    public void register(StandInServer server) {
        Store store = server.store();
        server.route("POST", "/API/HealthVaultAPI/get_hip_api_version", ex -> {
            JsonObject hospital = first(store.find(HOSPITALS, "hipId", text(server.readJson(ex), "hipId")));
            JsonObject body = new JsonObject();
            body.addProperty("scanPayVersion", hospital == null ? "" : text(hospital, "scanPayVersion"));
            ex.json(200, body);
        });
        server.route("POST", "/{version}/scanandpay/details", ex -> openRequest(store, ex));
        server.route("POST", "/ndhm/get/patient/open-order/response/{version}", ex -> openOrder(store, ex));
        server.route("POST", "/{version}/scanandpay/payment/details", ex -> placeOrder(store, ex));
        server.route("POST", "/{version}/scanandpay/order/payment/details", ex -> paymentBundle(server, ex));
        server.route("GET", "/scanandpay/pay/{orderNumber}", ex -> paymentPage(store, ex));
        server.route("GET", "/scanandpay/pay/{orderNumber}/{outcome}", ex -> pay(store, ex));
        server.route("GET", "/scanandpay/receipt/{orderNumber}", ex -> receipt(store, ex));
        server.route("POST", "/{version}/payment/status", ex -> paymentStatus(server, ex));
        server.route("POST", "/{version}/order/status", ex -> {
            JsonObject order = store.get(ORDERS, text(ex.json(), "orderNo"));
            JsonObject body = new JsonObject();
            body.addProperty("orderNo", text(ex.json(), "orderNo"));
            body.addProperty("status", order == null ? "" : text(order, "paymentStatus"));
            ex.json(200, body);
        });
        server.route("POST", "/ndhm/{version}/patient/scan-pay/history", ex -> history(store, ex));
        // The older (V2) flow: each unpaid bill is a payment of its own; the history lists the paid ones.
        server.route("POST", "/ndhm/get/patient/scanandpay/response", ex -> billsToPay(server, ex));
        server.route("POST", "/ndhm/get/scanandpay/payment/history", ex -> paidBills(store, ex));
        // The CCAvenue checkout's merchant side: the gateway's RSA key for an order (access code and order id, form fields).
        server.route("POST", "/ccavenue/getRSAKey", ex -> {
            JsonObject order = new JsonObject();
            for (String pair : ex.body().split("&")) {
                String[] kv = pair.split("=", 2);
                order.addProperty(java.net.URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            if (text(order, "access_code").isEmpty() || text(order, "order_id").isEmpty()) {
                ex.text(200, "!ERROR!Invalid access code or order id");
                return;
            }
            store.put("ccavenue_orders", order);
            // The key returned here is this server's own, and CCAvenue is never asked for it; in
            // CCAvenue's checkout the merchant's page posts the access code and order id to
            // CCAvenue and passes back the key the gateway gives for that order.
            ex.text(200, server.publicKeyBase64());
        });
        // The older paid services (scan at home, pick-up and drop): a booking, paid through the gateway or on delivery.
        server.route("POST", "/API/HealthVaultAPI/add_document_service", ex -> {
            JsonObject booking = server.readJson(ex);
            JsonObject body = new JsonObject();
            // A visit (a time slot booked) needs its date; a records order (Get My Records) books no slot.
            if (text(booking, "UserId").isEmpty()
                    || !text(booking, "DocumentServiceTimeSlotId").isEmpty() && text(booking, "DocumentServiceDate").isEmpty()) {
                body.addProperty("IsError", true);
                body.addProperty("Message", "User and service date are required");
            } else {
                body.addProperty("IsError", false);
                body.addProperty("Message", "Booked: " + store.put("document_services", booking));
            }
            ex.json(200, body);
        });
    }

    /** V2: one payment per unpaid bill at the request's hospital, each with its own order on the payment page. */
    private static void billsToPay(StandInServer server, StandInServer.Exchange ex) throws Exception {
        Store store = server.store();
        JsonObject request = store.get(REQUESTS, text(ex.json(), "requestId"));
        JsonArray procedures = new JsonArray();
        for (JsonObject bill : request == null ? new ArrayList<JsonObject>() : store.find(BILLS, "hipId", text(request, "hipId"))) {
            if (!text(bill, "abhaAddress").equalsIgnoreCase(text(request, "abhaAddress")) || "paid".equals(text(bill, "status"))) {
                continue;
            }
            List<JsonObject> existing = store.find(ORDERS, "bill", text(bill, "id"));
            String orderNumber = existing.isEmpty() ? null : text(existing.get(0), "id");
            if (orderNumber == null) {
                JsonObject order = new JsonObject();
                order.addProperty("id", "ORD" + (1000 + store.list(ORDERS).size()));
                order.addProperty("requestId", text(request, "id"));
                order.addProperty("hipId", text(request, "hipId"));
                order.addProperty("hipName", text(request, "hipName"));
                order.addProperty("abhaAddress", text(request, "abhaAddress"));
                order.addProperty("amount", bill.get("amount").getAsDouble());
                order.addProperty("bill", text(bill, "id"));
                JsonArray bills = new JsonArray();
                bills.add(text(bill, "id"));
                order.add("bills", bills);
                order.addProperty("paymentStatus", "Pending");
                order.addProperty("dateCreated", iso(new Date()));
                orderNumber = store.put(ORDERS, order);
            }
            JsonObject bundle = new JsonObject();
            bundle.addProperty("amount", String.valueOf(bill.get("amount").getAsDouble()));
            bundle.addProperty("orderNo", orderNumber);
            bundle.addProperty("paymentUrl", server.baseUrl() + "/scanandpay/pay/" + orderNumber);
            bundle.addProperty("merchantId", text(request, "hipId"));
            JsonObject procedure = new JsonObject();
            procedure.addProperty("title", text(bill, "name"));
            procedure.addProperty("description", text(bill, "description"));
            procedure.addProperty("date", text(bill, "date"));
            procedure.add("paymentBundle", bundle);
            procedures.add(procedure);
        }
        JsonObject body = new JsonObject();
        body.add("procedures", procedures);
        ex.json(200, body);
    }

    /** V2: the ABHA address's orders with the asked status, each as the payment notification kept for it. */
    private static void paidBills(Store store, StandInServer.Exchange ex) throws Exception {
        JsonObject request = ex.json();
        JsonArray history = new JsonArray();
        for (JsonObject order : store.find(ORDERS, "abhaAddress", text(request, "abha_address"))) {
            if (!text(order, "paymentStatus").equalsIgnoreCase(text(request, "status"))) {
                continue;
            }
            JsonObject bill = store.get(BILLS, text(order, "bill"));
            JsonObject bundle = new JsonObject();
            bundle.addProperty("amount", String.valueOf(order.get("amount").getAsDouble()));
            bundle.addProperty("orderNo", text(order, "id"));
            bundle.addProperty("paymentUrl", "");
            bundle.addProperty("merchantId", text(order, "hipId"));
            JsonObject procedure = new JsonObject();
            procedure.addProperty("title", bill == null ? text(order, "hipName") : text(bill, "name"));
            procedure.addProperty("description", bill == null ? "" : text(bill, "description"));
            procedure.add("paymentBundle", bundle);
            JsonArray procedures = new JsonArray();
            procedures.add(procedure);
            JsonObject responseJson = new JsonObject();
            responseJson.add("procedures", procedures);
            JsonObject entry = new JsonObject();
            entry.addProperty("status", text(order, "paymentStatus"));
            entry.addProperty("notifydate", text(order, "dateModified").replace('T', ' ').replace("Z", "000"));
            entry.addProperty("provider", text(order, "hipName"));
            entry.addProperty("response_json", responseJson.toString());
            entry.addProperty("transactionid", text(order, "id"));
            history.add(entry);
        }
        JsonObject body = new JsonObject();
        body.add("paymentHistory", history);
        ex.json(200, body);
    }

    /** A scan at a hospital's counter: a request the open order is then asked for. */
    private static void openRequest(Store store, StandInServer.Exchange ex) throws Exception {
        JsonObject request = ex.json();
        String abhaAddress = patient(store, ex);
        if (abhaAddress == null) {
            ex.json(401, error("Invalid ABHA token"));
            return;
        }
        JsonObject hospital = first(store.find(HOSPITALS, "hipId", text(request, "hipId")));
        JsonObject kept = new JsonObject();
        kept.addProperty("hipId", text(request, "hipId"));
        kept.addProperty("counterId", text(request, "counterId"));
        kept.addProperty("hipName", hospital == null ? text(request, "facilityName") : text(hospital, "name"));
        kept.addProperty("abhaAddress", abhaAddress);
        JsonObject body = new JsonObject();
        body.addProperty("requestId", store.put(REQUESTS, kept));
        ex.json(200, body);
    }

    /** The patient's unpaid bills at the request's hospital, by category. */
    private static void openOrder(Store store, StandInServer.Exchange ex) throws Exception {
        JsonObject request = store.get(REQUESTS, text(ex.json(), "requestId"));
        if (request == null) {
            ex.json(200, errorObject("Unknown request"));
            return;
        }
        if (first(store.find(HOSPITALS, "hipId", text(request, "hipId"))) == null) {
            ex.json(200, errorObject("This hospital does not take payments through the app"));
            return;
        }
        Map<String, JsonArray> byCategory = new LinkedHashMap<>();
        for (JsonObject bill : store.find(BILLS, "hipId", text(request, "hipId"))) {
            if (text(bill, "abhaAddress").equalsIgnoreCase(text(request, "abhaAddress")) && !"paid".equals(text(bill, "status"))) {
                JsonObject service = new JsonObject();
                for (String field : new String[] {"serviceId", "name", "description", "date"}) {
                    service.addProperty(field, text(bill, field));
                }
                service.addProperty("amount", bill.get("amount").getAsDouble());
                byCategory.computeIfAbsent(text(bill, "category"), c -> new JsonArray()).add(service);
            }
        }
        JsonArray procedures = new JsonArray();
        for (Map.Entry<String, JsonArray> entry : byCategory.entrySet()) {
            JsonObject procedure = new JsonObject();
            procedure.addProperty("category", entry.getKey());
            procedure.add("services", entry.getValue());
            procedures.add(procedure);
        }
        JsonObject body = new JsonObject();
        body.add("procedures", procedures);
        ex.json(200, body);
    }

    /** The services the patient chose become an order to pay; the amount is the hospital's, not the app's. */
    private static void placeOrder(Store store, StandInServer.Exchange ex) throws Exception {
        JsonObject chosen = ex.json();
        JsonObject request = store.get(REQUESTS, text(chosen, "openOrderRequestId"));
        if (request == null || chosen.get("procedures") == null || !chosen.get("procedures").isJsonArray()) {
            ex.json(400, error("Unknown request or no services chosen"));
            return;
        }
        double amount = 0;
        JsonArray serviceIds = new JsonArray();
        for (JsonElement procedure : chosen.getAsJsonArray("procedures")) {
            for (JsonElement service : procedure.getAsJsonObject().getAsJsonArray("services")) {
                for (JsonObject bill : store.find(BILLS, "serviceId", text(service.getAsJsonObject(), "serviceId"))) {
                    if (text(bill, "hipId").equals(text(request, "hipId")) && !"paid".equals(text(bill, "status"))) {
                        amount += bill.get("amount").getAsDouble();
                        serviceIds.add(text(bill, "id"));
                    }
                }
            }
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", "ORD" + (1000 + store.list(ORDERS).size()));
        order.addProperty("requestId", text(request, "id"));
        order.addProperty("hipId", text(request, "hipId"));
        order.addProperty("hipName", text(request, "hipName"));
        order.addProperty("counterId", text(request, "counterId"));
        order.addProperty("abhaAddress", text(request, "abhaAddress"));
        order.addProperty("amount", amount);
        order.add("bills", serviceIds);
        order.add("procedures", chosen.get("procedures"));
        order.addProperty("paymentStatus", "Pending");
        order.addProperty("dateCreated", iso(new Date()));
        store.put(ORDERS, order);
        JsonObject body = new JsonObject();
        body.addProperty("status", "accepted");
        ex.json(200, body);
    }

    /** The link to the hospital's payment page for the request's latest order. */
    private static void paymentBundle(StandInServer server, StandInServer.Exchange ex) throws Exception {
        List<JsonObject> orders = server.store().find(ORDERS, "requestId", text(ex.json(), "openOrderRequestId"));
        if (orders.isEmpty()) {
            ex.json(200, errorObject("No order to pay"));
            return;
        }
        JsonObject order = orders.get(orders.size() - 1);
        JsonObject bundle = new JsonObject();
        bundle.addProperty("orderNumber", text(order, "id"));
        bundle.addProperty("amount", order.get("amount").getAsDouble());
        bundle.addProperty("paymentUrl", server.baseUrl() + "/scanandpay/pay/" + text(order, "id"));
        JsonObject body = new JsonObject();
        body.add("paymentBundle", bundle);
        ex.json(200, body);
    }

    private static void paymentPage(Store store, StandInServer.Exchange ex) throws Exception {
        JsonObject order = store.get(ORDERS, ex.param("orderNumber"));
        if (order == null) {
            ex.text(404, "No such order");
            return;
        }
        String page = "<html><body><h3>" + text(order, "hipName") + "</h3><p>Order " + text(order, "id") + ": Rs "
                + order.get("amount").getAsDouble() + "</p><a href=\"" + text(order, "id") + "/paid\">Pay</a> <a href=\""
                + text(order, "id") + "/cancel\">Cancel</a></body></html>";
        ex.bytes(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The payer's choice on the page: "paid" settles the order and its bills, anything else fails it. */
    private static void pay(Store store, StandInServer.Exchange ex) throws Exception {
        JsonObject order = store.get(ORDERS, ex.param("orderNumber"));
        if (order == null || !"Pending".equals(text(order, "paymentStatus"))) {
            ex.text(409, "Order is not awaiting payment");
            return;
        }
        boolean paid = "paid".equals(ex.param("outcome"));
        JsonObject changes = new JsonObject();
        changes.addProperty("paymentStatus", paid ? "Success" : "Failed");
        changes.addProperty("dateModified", iso(new Date()));
        store.update(ORDERS, text(order, "id"), changes);
        if (paid) {
            JsonObject settled = new JsonObject();
            settled.addProperty("status", "paid");
            settled.addProperty("orderNumber", text(order, "id"));
            for (JsonElement bill : order.getAsJsonArray("bills")) {
                store.update(BILLS, bill.getAsString(), settled);
            }
        }
        ex.text(200, paid ? "Payment successful" : "Payment cancelled");
    }

    private static void receipt(Store store, StandInServer.Exchange ex) throws Exception {
        JsonObject order = store.get(ORDERS, ex.param("orderNumber"));
        if (order == null || !"Success".equals(text(order, "paymentStatus"))) {
            ex.text(404, "No receipt");
            return;
        }
        String text = "%PDF-1.4\n% Receipt " + text(order, "id") + " " + text(order, "hipName") + " Rs "
                + order.get("amount").getAsDouble() + "\n%%EOF\n";
        ex.bytes(200, "application/pdf", text.getBytes(StandardCharsets.UTF_8));
    }

    /** 0 while the order awaits payment, 200 once paid (with the receipt), 400 when the payment failed. */
    private static void paymentStatus(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject order = server.store().get(ORDERS, text(ex.json(), "orderNumber"));
        JsonObject body = new JsonObject();
        if (order == null) {
            body.addProperty("payment_status_code", 404);
        } else if ("Success".equals(text(order, "paymentStatus"))) {
            body.addProperty("payment_status_code", 200);
            body.addProperty("paymentpaymentReceiptLink", server.baseUrl() + "/scanandpay/receipt/" + text(order, "id"));
        } else {
            body.addProperty("payment_status_code", "Failed".equals(text(order, "paymentStatus")) ? 400 : 0);
        }
        ex.json(200, body);
    }

    /** The patient's orders at every hospital, newest first. */
    private static void history(Store store, StandInServer.Exchange ex) throws Exception {
        String abhaAddress = patient(store, ex);
        JsonArray list = new JsonArray();
        List<JsonObject> orders = abhaAddress == null ? new ArrayList<>() : store.find(ORDERS, "abhaAddress", abhaAddress);
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject order = orders.get(i);
            JsonObject entry = new JsonObject();
            entry.addProperty("openOrderRequestId", text(order, "requestId"));
            entry.addProperty("hipId", text(order, "hipId"));
            entry.addProperty("hipName", text(order, "hipName"));
            entry.addProperty("counterId", text(order, "counterId"));
            entry.addProperty("patientUid", abhaAddress);
            entry.addProperty("status", "Success".equals(text(order, "paymentStatus")) ? "COMPLETED" : "OPEN");
            entry.addProperty("paymentStatus", text(order, "paymentStatus"));
            entry.addProperty("orderNumber", text(order, "id"));
            entry.addProperty("paymentAmount", String.valueOf(order.get("amount").getAsDouble()));
            entry.addProperty("dateCreated", text(order, "dateCreated"));
            entry.addProperty("dateModified", text(order, "dateModified"));
            JsonObject orderDesc = new JsonObject();
            orderDesc.add("procedures", order.get("procedures"));
            entry.add("orderDesc", orderDesc);
            list.add(entry);
        }
        ex.json(200, list);
    }

    /** The ABHA address whose token came in X-AUTH-TOKEN, or null. */
    private static String patient(Store store, StandInServer.Exchange ex) {
        String token = ex.header("X-AUTH-TOKEN");
        String bare = token == null ? "" : token.replaceFirst("^Bearer ", "");
        JsonObject record = first(store.find("abha_token", "token", bare));
        return record == null ? null : text(record, "abhaAddress");
    }

    private static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static JsonObject error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return body;
    }

    private static JsonObject errorObject(String message) {
        JsonObject body = new JsonObject();
        body.add("error", error(message));
        return body;
    }

    private static JsonObject first(List<JsonObject> records) {
        return records.isEmpty() ? null : records.get(0);
    }
}

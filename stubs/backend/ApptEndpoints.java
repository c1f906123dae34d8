// Stand-in for the app's own backend: the teleconsultation part (EUA doctor search, slots, booking, the HSPA
// payment page, appointments, cancellation, video call state, chat history and attachments).
package backend;

import static backend.StandInServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Doctors are a reference table ("appt_doctors", filled once when the server starts) with their clinic, city STD
 * code, speciality and fee. A doctor search or slot search is kept in "appt_searches" under its transaction id and
 * answered when the app polls for it. A booking is an order in "appt_orders" (id, transactionId, providerId,
 * abhaAddress, fulfillment with start/end, payment {status FREE|NOT-PAID|PAID|FAILED, uri}, state INITIALIZED|
 * CONFIRMED, isOrderCanceled, orderState for the video call). Paid orders are paid on the page the server serves
 * at /eua/payment/{orderId}. Chat messages live in "appt_chat" under the booking's transaction id.
 */
public class ApptEndpoints implements Endpoints {

    private static final String DOCTORS = "appt_doctors";
    private static final String SEARCHES = "appt_searches";
    private static final String ORDERS = "appt_orders";
    private static final String CHAT = "appt_chat";
    /** Where the HSPA payment page sends the browser back to; the app watches for this host. */
    static final String PAYMENT_RETURN = "https://medrecords.example/uhi/payment/return";
    /** Half-hour slots each doctor offers every day: 10:00 to 13:00. */
    private static final int FIRST_SLOT_MINUTES = 10 * 60, LAST_SLOT_MINUTES = 13 * 60, SLOT_MINUTES = 30;

    @Override
    public void register(StandInServer server) {
        Store store = server.store();
        seed(store);
        server.route("POST", "/auth/login", ex -> {
            JsonObject body = new JsonObject();
            body.addProperty("access_token", UUID.randomUUID().toString());
            body.addProperty("token_type", "Bearer");
            ex.json(200, body);
        });
        server.route("POST", "/eua/get/city", ex -> ex.json(200, cities(store)));
        server.route("POST", "/eua/get/medicalSpeciality", ex -> ex.json(200, specialities(store)));
        server.route("POST", "/get/user/AbhaList", ex -> ex.json(200, abhaProfiles(store, ex.json())));
        server.route("POST", "/eua/searchDoctor", ex -> ex.json(200, startSearch(store, "doctors", ex.json())));
        server.route("POST", "/eua/get/result/doctorSearch", ex -> ex.json(200, doctorResults(store, ex.json())));
        server.route("POST", "/eua/detail/searchDoctor", ex -> ex.json(200, startSearch(store, "slots", ex.json())));
        server.route("POST", "/eua/get/doctorDetail", ex -> ex.json(200, slotResults(store, ex.json())));
        server.route("POST", "/eua/init/bookSlot", ex -> bookSlot(server, ex));
        server.route("POST", "/eua/get/confirm/appointmentStatus", ex -> ex.json(200, orderResult(store, ex.json())));
        server.route("POST", "/eua/get/init/appointmentStatus", ex -> ex.json(200, orderResult(store, ex.json())));
        server.route("GET", "/eua/payment/{orderId}", ex -> paymentPage(store, ex));
        server.route("GET", "/eua/payment/{orderId}/{outcome}", ex -> pay(store, ex));
        server.route("POST", "/eua/confirm/appointment", ex -> confirm(server, ex));
        server.route("POST", "/eua/get/user/booked/appointmentList", ex -> ex.json(200, appointments(store, ex.json())));
        server.route("POST", "/eua/cancel/appointment", ex -> cancel(store, ex));
        server.route("POST", "/eua/get/cancel/appointmentStatus", ex -> ex.json(200, cancelStatus(store, ex.json())));
        server.route("POST", "/eua/get/order/state", ex -> {
            JsonObject order = first(store.find(ORDERS, "id", text(ex.json(), "orderId")));
            JsonObject body = new JsonObject();
            body.addProperty("order_state", order == null ? "" : text(order, "orderState"));
            body.addProperty("feedback_form_url", order == null ? "" : text(order, "feedbackFormUrl"));
            ex.json(200, body);
        });
        // The doctor's side of the consultation page: a GET shows the call, a POST ends it.
        server.route("GET", "/eua/consult/{orderId}", ex -> ex.bytes(200, "text/html; charset=utf-8",
                ("<html><body><h3>Teleconsultation " + ex.param("orderId") + "</h3></body></html>").getBytes(StandardCharsets.UTF_8)));
        server.route("POST", "/eua/consult/{orderId}/end", ex -> endConsult(server, ex));
        // The HSPA's feedback form that a completed consultation links to.
        server.route("GET", "/eua/feedback/{orderId}", ex -> ex.bytes(200, "text/html; charset=utf-8",
                ("<html><body><h3>How was your teleconsultation " + ex.param("orderId") + "?</h3></body></html>").getBytes(StandardCharsets.UTF_8)));
        server.route("POST", "/eua/get/patient/chat", ex -> ex.json(200, chatHistory(store, ex.json())));
        // The chat's WebSocket: the HTTP server cannot switch protocols, so it sends the client to the chat socket.
        ChatSocket chat = new ChatSocket(server);
        server.route("GET", "/ws", ex -> ex.redirect(chat.address()));
        server.route("POST", "/eua/chat/{transactionId}/doctor", ex -> doctorMessage(store, chat, ex));
        server.route("POST", "/upload/file", ex -> upload(server, ex));
        registerClinicBooking(server);
        registerClinicTimings(server);
    }

    // ========================= CLINIC BOOKING (ConfirmBookAppointmentActivity) =========================

    /** Clinic appointments booked from the confirm screen: one record per booking, holding the sub-slots it takes. */
    static final String CLINIC_BOOKINGS = "appt_clinic_bookings";

    private static void registerClinicBooking(StandInServer server) {
        for (String base : new String[] {"", "/{base}", "/{base}/{api}"}) {
            server.route("POST", base + "/api_book_user_appointment", ex -> ex.json(200, bookClinicAppointment(server.store(), server.readJson(ex))));
        }
    }

    /**
     * Books the sub-slots for the member; a sub-slot another booking already holds refuses the whole booking
     * (IsSlotFull). A missing doctor, member, time or slot list is refused too.
     */
    private static JsonObject bookClinicAppointment(Store store, JsonObject request) {
        JsonObject reply = new JsonObject();
        JsonArray slots = request.has("SlotList") && request.get("SlotList").isJsonArray() ? request.getAsJsonArray("SlotList") : new JsonArray();
        if (text(request, "DoctorAssistantID").isEmpty() || text(request, "UserDetailId").isEmpty()
                || text(request, "AppointmentDateTime").isEmpty() || slots.size() == 0) {
            reply.addProperty("IsError", true);
            reply.addProperty("ErrorCode", 400);
            reply.addProperty("Message", "Please select a patient, a doctor and a time slot");
            return reply;
        }
        for (JsonElement slot : slots) {
            String slotId = text(slot.getAsJsonObject(), "SlotId");
            for (JsonObject booking : store.list(CLINIC_BOOKINGS)) {
                for (JsonElement taken : booking.getAsJsonArray("SlotList")) {
                    if (slotId.equals(text(taken.getAsJsonObject(), "SlotId"))) {
                        JsonObject result = new JsonObject();
                        result.addProperty("IsSlotFull", 1);
                        result.addProperty("IsUserCanBookAppointment", 0);
                        reply.addProperty("IsError", true);
                        reply.addProperty("ErrorCode", 409);
                        reply.addProperty("Message", "This time slot is already booked. Please choose another slot.");
                        reply.add("Result", result);
                        return reply;
                    }
                }
            }
        }
        JsonObject booking = request.deepCopy();
        booking.remove("CommandType");
        booking.addProperty("PatientQueueId", String.valueOf(store.list(CLINIC_BOOKINGS).size() + 1));
        String id = store.put(CLINIC_BOOKINGS, booking);
        JsonObject result = new JsonObject();
        result.addProperty("AppointmentId", id);
        result.addProperty("PatientQueueId", text(booking, "PatientQueueId"));
        result.addProperty("FromTime", text(booking, "AppointmentDateTime"));
        result.addProperty("IsUserCanBookAppointment", 1);
        result.addProperty("IsSlotFull", 0);
        result.addProperty("IsPatientCreated", 0);
        reply.addProperty("IsError", false);
        reply.addProperty("ErrorCode", 0);
        reply.addProperty("Message", "Your appointment is booked for " + text(booking, "AppointmentDateTime"));
        reply.add("Result", result);
        return reply;
    }

    private static void seed(Store store) {
        String[][] doctors = {
                // id, name, hprId, gender, education, experience, languages, speciality, city, std, clinic, fee
                {"D1", "Dr. Asha Rao", "71-1001-2001-3001", "F", "MBBS, MD", "12", "English, Hindi, Kannada", "General Medicine", "Bengaluru", "080", "City Care Clinic", "300"},
                {"D2", "Dr. Vikram Mehta", "71-1002-2002-3002", "M", "MBBS, DM Cardiology", "18", "English, Hindi", "Cardiology", "Delhi", "011", "Heart Point Hospital", "0"},
                {"D3", "Dr. Neha Iyer", "71-1003-2003-3003", "F", "MBBS, MD Dermatology", "7", "English, Marathi", "Dermatology", "Mumbai", "022", "Skin First Clinic", "500"},
                {"D4", "Dr. Kavya Nair", "71-1004-2004-3004", "F", "MBBS, MD Paediatrics", "20", "English, Kannada", "Paediatrics", "Bengaluru", "080", "Little Steps Clinic", "200"},
        };
        String[] fields = {"id", "name", "hprId", "gender", "education", "experience", "languages", "speciality", "city", "std", "clinic", "fee"};
        for (String[] row : doctors) {
            JsonObject doctor = new JsonObject();
            for (int i = 0; i < fields.length; i++) {
                doctor.addProperty(fields[i], row[i]);
            }
            store.put(DOCTORS, doctor);
        }
    }

    private static JsonObject cities(Store store) {
        JsonArray list = new JsonArray();
        for (JsonObject doctor : store.list(DOCTORS)) {
            JsonObject city = new JsonObject();
            city.addProperty("id", text(doctor, "std"));
            city.addProperty("city", text(doctor, "city"));
            city.addProperty("std_code", text(doctor, "std"));
            if (!list.contains(city)) {
                list.add(city);
            }
        }
        JsonObject body = new JsonObject();
        body.add("cityList", list);
        return body;
    }

    private static JsonObject specialities(Store store) {
        JsonArray list = new JsonArray();
        List<String> names = new ArrayList<>();
        for (JsonObject doctor : store.list(DOCTORS)) {
            if (!names.contains(text(doctor, "speciality"))) {
                names.add(text(doctor, "speciality"));
                JsonObject speciality = new JsonObject();
                // PM-JAY's search reads the id as the speciality's code.
                speciality.addProperty("id", String.valueOf(names.size()));
                speciality.addProperty("speciality", text(doctor, "speciality"));
                list.add(speciality);
            }
        }
        JsonObject body = new JsonObject();
        body.add("medicalSpeciality", list);
        return body;
    }

    /** The ABHA numbers behind the user's addresses, with the names and contacts their accounts hold. */
    private static JsonObject abhaProfiles(Store store, JsonObject request) {
        JsonArray list = new JsonArray();
        for (JsonObject address : addressesOf(store, text(request, "id"))) {
            JsonObject account = first(store.find("abha_account", "ABHANumber", text(address, "ABHANumber")));
            JsonObject source = account != null ? account : address;
            JsonObject row = new JsonObject();
            row.addProperty("healthIdNumber", text(address, "ABHANumber"));
            row.addProperty("firstName", text(source, "firstName"));
            row.addProperty("lastName", text(source, "lastName"));
            row.addProperty("email", text(source, "email"));
            row.addProperty("mobileNumber", text(source, "mobile"));
            row.addProperty("userAddress", text(source, "address"));
            list.add(row);
        }
        JsonObject body = new JsonObject();
        body.add("error", null);
        body.add("userAbhaList", list);
        return body;
    }

    /** The user's linked ABHA address (PHRID) and the addresses made with the user's mobile number. */
    private static List<JsonObject> addressesOf(Store store, String userId) {
        JsonObject user = first(store.find("users", "UserId", userId));
        List<JsonObject> addresses = store.find("abha_address", "mobile", user == null ? "" : text(user, "MobileNumber"));
        for (JsonObject linked : store.find("abha_address", "abhaAddress", user == null ? "" : text(user, "PHRID"))) {
            if (!addresses.contains(linked)) {
                addresses.add(linked);
            }
        }
        return addresses;
    }

    /** Keeps the search under a new transaction id; the results are built when the app polls for them. */
    private static JsonObject startSearch(Store store, String kind, JsonObject request) {
        JsonObject search = new JsonObject();
        search.addProperty("id", UUID.randomUUID().toString());
        search.addProperty("messageId", UUID.randomUUID().toString());
        search.addProperty("kind", kind);
        search.add("request", request);
        store.put(SEARCHES, search);
        JsonObject body = new JsonObject();
        body.addProperty("transactionId", text(search, "id"));
        body.addProperty("messageId", text(search, "messageId"));
        body.addProperty("message", "ACK");
        return body;
    }

    private static JsonObject search(Store store, JsonObject poll, String kind) {
        JsonObject search = store.get(SEARCHES, text(poll, "transactionId"));
        return search != null && kind.equals(text(search, "kind")) && text(search, "messageId").equals(text(poll, "messageId")) ? search : null;
    }

    /** Doctors matching the name, speciality, clinic and city asked for (empty means any). */
    private static JsonObject doctorResults(Store store, JsonObject poll) {
        JsonObject search = search(store, poll, "doctors");
        JsonArray result = new JsonArray();
        if (search != null) {
            JsonObject request = search.getAsJsonObject("request");
            JsonArray providers = new JsonArray();
            for (JsonObject doctor : store.list(DOCTORS)) {
                if (matches(doctor, "name", text(request, "DoctorName")) && matches(doctor, "clinic", text(request, "HospitalOrClinic"))
                        && (text(request, "Specialities").isEmpty() || text(request, "Specialities").equalsIgnoreCase(text(doctor, "speciality")))
                        && (text(request, "City").isEmpty() || text(request, "City").equals("std:" + text(doctor, "std")))) {
                    providers.add(provider(doctor));
                }
            }
            if (providers.size() > 0) {
                JsonObject catalog = new JsonObject();
                catalog.add("descriptor", descriptor("Stand-in HSPA", ""));
                catalog.add("providers", providers);
                result.add(result(context(search, "on_search", ""), "catalog", catalog));
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("uniqueId", "0");
        body.add("result", result);
        return body;
    }

    private static boolean matches(JsonObject doctor, String field, String wanted) {
        return wanted.isEmpty() || text(doctor, field).toLowerCase(Locale.ROOT).contains(wanted.toLowerCase(Locale.ROOT));
    }

    private static JsonObject provider(JsonObject doctor) {
        JsonObject agentTags = new JsonObject();
        agentTags.addProperty("education", text(doctor, "education"));
        agentTags.addProperty("upi_id", text(doctor, "id").toLowerCase(Locale.ROOT) + "@upi");
        agentTags.addProperty("hpr_id", text(doctor, "hprId"));
        agentTags.addProperty("follow_up", text(doctor, "fee"));
        agentTags.addProperty("first_consultation", text(doctor, "fee"));
        agentTags.addProperty("groupConsultation", "0");
        agentTags.addProperty("experience", text(doctor, "experience"));
        agentTags.addProperty("languages", text(doctor, "languages"));
        JsonObject agent = agent(doctor);
        agent.addProperty("image", "");
        agent.add("tags", agentTags);
        JsonObject fulfillment = new JsonObject();
        fulfillment.addProperty("id", "F-" + text(doctor, "id"));
        fulfillment.addProperty("type", "Teleconsultation");
        fulfillment.add("agent", agent);
        JsonArray fulfillments = new JsonArray();
        fulfillments.add(fulfillment);
        JsonObject category = new JsonObject();
        category.addProperty("id", "C-" + text(doctor, "id"));
        category.addProperty("parent_category_id", "");
        JsonObject categoryDescriptor = descriptor(text(doctor, "speciality"), "");
        category.add("descriptor", categoryDescriptor);
        JsonArray categories = new JsonArray();
        categories.add(category);
        JsonObject provider = new JsonObject();
        provider.addProperty("id", text(doctor, "id"));
        provider.add("descriptor", descriptor(text(doctor, "clinic"), ""));
        provider.add("fulfillments", fulfillments);
        provider.add("items", items(doctor, "F-" + text(doctor, "id")));
        provider.add("categories", categories);
        return provider;
    }

    private static JsonObject agent(JsonObject doctor) {
        JsonObject agent = new JsonObject();
        agent.addProperty("id", text(doctor, "hprId"));
        agent.addProperty("name", text(doctor, "name"));
        agent.addProperty("gender", text(doctor, "gender"));
        return agent;
    }

    private static JsonArray items(JsonObject doctor, String fulfillmentId) {
        JsonObject price = new JsonObject();
        price.addProperty("currency", "INR");
        price.addProperty("value", text(doctor, "fee"));
        JsonObject item = new JsonObject();
        item.addProperty("id", "I-" + text(doctor, "id"));
        item.addProperty("category_id", "C-" + text(doctor, "id"));
        item.addProperty("fulfillment_id", fulfillmentId);
        item.add("price", price);
        item.add("descriptor", descriptor(text(doctor, "speciality") + " consultation", text(doctor, "speciality")));
        JsonArray items = new JsonArray();
        items.add(item);
        return items;
    }

    private static JsonObject descriptor(String name, String code) {
        JsonObject descriptor = new JsonObject();
        descriptor.addProperty("name", name);
        descriptor.addProperty("code", code);
        descriptor.addProperty("images", "");
        descriptor.addProperty("short_desc", name);
        descriptor.addProperty("long_desc", name);
        return descriptor;
    }

    private static JsonObject context(JsonObject search, String action, String providerId) {
        JsonObject context = new JsonObject();
        context.addProperty("action", action);
        context.addProperty("city", "std:080");
        context.addProperty("consumer_id", "driefcase-eua");
        context.addProperty("consumer_uri", "https://eua.healthvault.example");
        context.addProperty("core_version", "0.7.1");
        context.addProperty("country", "IND");
        context.addProperty("domain", "nic2004:85111");
        context.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(new Date()));
        context.addProperty("transaction_id", text(search, "transactionId").isEmpty() ? text(search, "id") : text(search, "transactionId"));
        context.addProperty("message_id", text(search, "messageId"));
        context.addProperty("provider_id", providerId);
        context.addProperty("provider_uri", "https://hspa.example");
        return context;
    }

    private static JsonObject result(JsonObject context, String key, JsonObject value) {
        JsonObject message = new JsonObject();
        message.add(key, value);
        JsonObject entry = new JsonObject();
        entry.add("context", context);
        entry.add("message", message);
        return entry;
    }

    /** The doctor's free half-hour slots on each day from the start date to the end date of the slot search. */
    private static JsonObject slotResults(Store store, JsonObject poll) throws Exception {
        JsonObject search = search(store, poll, "slots");
        JsonArray result = new JsonArray();
        JsonObject doctor = search == null ? null : store.get(DOCTORS, text(search.getAsJsonObject("request"), "providerId"));
        if (doctor != null) {
            JsonObject request = search.getAsJsonObject("request");
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            Calendar cursor = Calendar.getInstance();
            cursor.setTime(day.parse(text(request, "startDate").split("T")[0]));
            Date last = day.parse(text(request, "endDate").split("T")[0]);
            JsonArray fulfillments = new JsonArray();
            while (!cursor.getTime().after(last)) {
                for (int minutes = FIRST_SLOT_MINUTES; minutes < LAST_SLOT_MINUTES; minutes += SLOT_MINUTES) {
                    Calendar start = (Calendar) cursor.clone();
                    start.add(Calendar.MINUTE, minutes);
                    Calendar end = (Calendar) start.clone();
                    end.add(Calendar.MINUTE, SLOT_MINUTES);
                    String startStamp = stamp.format(start.getTime());
                    if (booked(store, text(doctor, "id"), startStamp)) {
                        continue;
                    }
                    JsonObject price = new JsonObject();
                    price.addProperty("value", text(doctor, "fee"));
                    price.addProperty("currency", "INR");
                    JsonObject quote = new JsonObject();
                    quote.add("price", price);
                    JsonObject fulfillment = new JsonObject();
                    fulfillment.addProperty("id", "S-" + text(doctor, "id") + "-" + startStamp);
                    fulfillment.addProperty("type", "Teleconsultation");
                    fulfillment.add("agent", agent(doctor));
                    fulfillment.add("quote", quote);
                    fulfillment.add("start", time(startStamp));
                    fulfillment.add("end", time(stamp.format(end.getTime())));
                    fulfillments.add(fulfillment);
                }
                cursor.add(Calendar.DAY_OF_MONTH, 1);
            }
            JsonObject provider = new JsonObject();
            provider.addProperty("id", text(doctor, "id"));
            provider.add("descriptor", descriptor(text(doctor, "clinic"), ""));
            provider.add("fulfillments", fulfillments);
            provider.add("items", items(doctor, "F-" + text(doctor, "id")));
            JsonArray providers = new JsonArray();
            providers.add(provider);
            JsonObject catalog = new JsonObject();
            catalog.add("providers", providers);
            result.add(result(context(search, "on_search", text(doctor, "id")), "catalog", catalog));
        }
        JsonObject body = new JsonObject();
        body.addProperty("uniqueId", "0");
        body.add("result", result);
        return body;
    }

    private static JsonObject time(String timestamp) {
        JsonObject time = new JsonObject();
        time.addProperty("timestamp", timestamp);
        JsonObject holder = new JsonObject();
        holder.add("time", time);
        return holder;
    }

    /** A slot stays taken by a confirmed booking until that booking is cancelled. */
    private static boolean booked(Store store, String doctorId, String startStamp) {
        for (JsonObject order : store.find(ORDERS, "providerId", doctorId)) {
            if (startStamp.equals(text(order, "start")) && "CONFIRMED".equals(text(order, "state")) && !order.get("isOrderCanceled").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Initialises a booking of one slot; paid slots get the payment page's address. */
    private static void bookSlot(StandInServer server, StandInServer.Exchange ex) throws Exception {
        Store store = server.store();
        JsonObject request = ex.json();
        JsonObject doctor = store.get(DOCTORS, text(request, "ProviderId"));
        JsonObject fulfillment = object(request, "fulfillment");
        String start = text(object(object(fulfillment, "start"), "time"), "timestamp");
        String end = text(object(object(fulfillment, "end"), "time"), "timestamp");
        if (doctor == null || start.isEmpty() || booked(store, text(doctor, "id"), start)) {
            JsonObject error = new JsonObject();
            error.addProperty("message", doctor == null ? "Unknown provider" : "Slot not available");
            ex.json(409, error);
            return;
        }
        JsonObject patient = object(request, "patientDetail");
        JsonObject order = new JsonObject();
        order.addProperty("transactionId", UUID.randomUUID().toString());
        order.addProperty("messageId", UUID.randomUUID().toString());
        order.addProperty("providerId", text(doctor, "id"));
        order.addProperty("start", start);
        order.addProperty("end", end);
        order.addProperty("abhaAddress", text(patient, "AbhaAddress"));
        order.addProperty("patientName", text(patient, "PatientName"));
        order.addProperty("state", "INITIALIZED");
        order.addProperty("isOrderCanceled", false);
        order.addProperty("orderState", "");
        String id = store.put(ORDERS, order);
        boolean free = Double.parseDouble(text(doctor, "fee")) == 0;
        JsonObject payment = new JsonObject();
        payment.addProperty("status", free ? "FREE" : "NOT-PAID");
        payment.addProperty("uri", free ? "" : server.baseUrl() + "/eua/payment/" + id);
        JsonObject change = new JsonObject();
        change.add("payment", payment);
        store.update(ORDERS, id, change);
        JsonObject body = new JsonObject();
        body.addProperty("transactionId", text(order, "transactionId"));
        body.addProperty("messageId", text(order, "messageId"));
        body.addProperty("message", "ACK");
        ex.json(200, body);
    }

    private static JsonObject orderOf(Store store, JsonObject request) {
        return first(store.find(ORDERS, "transactionId", text(request, "transactionId")));
    }

    /** The booking's order as the HSPA reports it: payment, state and the consultation address. */
    private static JsonObject orderResult(Store store, JsonObject request) {
        JsonObject order = orderOf(store, request);
        JsonArray result = new JsonArray();
        if (order != null) {
            result.add(result(orderContext(order), "order", beckn(store, order)));
        }
        JsonObject body = new JsonObject();
        body.addProperty("uniqueId", "0");
        body.add("result", result);
        return body;
    }

    private static JsonObject orderContext(JsonObject order) {
        JsonObject holder = new JsonObject();
        holder.addProperty("transactionId", text(order, "transactionId"));
        holder.addProperty("messageId", text(order, "messageId"));
        return context(holder, "on_confirm", text(order, "providerId"));
    }

    private static JsonObject beckn(Store store, JsonObject order) {
        JsonObject doctor = store.get(DOCTORS, text(order, "providerId"));
        JsonObject tags = new JsonObject();
        tags.addProperty("teleconsultation_uri", text(order, "teleconsultationUri"));
        JsonObject agentTags = new JsonObject();
        agentTags.addProperty("education", text(doctor, "education"));
        agentTags.addProperty("languages", text(doctor, "languages"));
        agentTags.addProperty("experience", text(doctor, "experience"));
        JsonObject agent = agent(doctor);
        agent.add("tags", agentTags);
        JsonObject fulfillment = new JsonObject();
        fulfillment.addProperty("type", "Teleconsultation");
        fulfillment.add("tags", tags);
        fulfillment.add("agent", agent);
        fulfillment.add("start", time(text(order, "start")));
        fulfillment.add("end", time(text(order, "end")));
        JsonObject item = new JsonObject();
        item.add("descriptor", descriptor(text(doctor, "clinic"), ""));
        JsonObject billing = new JsonObject();
        billing.addProperty("name", text(order, "patientName"));
        JsonObject becknOrder = new JsonObject();
        becknOrder.addProperty("id", text(order, "id"));
        becknOrder.addProperty("state", text(order, "state"));
        becknOrder.addProperty("isOrderCanceled", order.get("isOrderCanceled").getAsBoolean());
        becknOrder.add("payment", object(order, "payment"));
        becknOrder.add("fulfillment", fulfillment);
        becknOrder.add("item", item);
        becknOrder.add("billing", billing);
        return becknOrder;
    }

    /** The HSPA's payment page: pay the fee, or cancel the payment. */
    private static void paymentPage(Store store, StandInServer.Exchange ex) throws Exception {
        JsonObject order = store.get(ORDERS, ex.param("orderId"));
        if (order == null) {
            ex.text(404, "No such order");
            return;
        }
        JsonObject doctor = store.get(DOCTORS, text(order, "providerId"));
        String base = "/eua/payment/" + text(order, "id") + "/";
        String html = "<html><body><h3>Pay INR " + text(doctor, "fee") + " to " + text(doctor, "clinic") + "</h3>"
                + "<a id=\"pay\" href=\"" + base + "success\">Pay</a> <a id=\"cancel\" href=\"" + base + "failure\">Cancel</a></body></html>";
        ex.bytes(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Records the payment's outcome and sends the browser back to the app's return address. */
    private static void pay(Store store, StandInServer.Exchange ex) throws Exception {
        JsonObject order = store.get(ORDERS, ex.param("orderId"));
        if (order == null || !"NOT-PAID".equals(text(object(order, "payment"), "status"))) {
            ex.text(409, "Order cannot be paid");
            return;
        }
        boolean paid = "success".equals(ex.param("outcome"));
        JsonObject payment = object(order, "payment").deepCopy();
        payment.addProperty("status", paid ? "PAID" : "FAILED");
        payment.addProperty("paymentTxnId", paid ? UUID.randomUUID().toString() : "");
        JsonObject change = new JsonObject();
        change.add("payment", payment);
        store.update(ORDERS, text(order, "id"), change);
        String back = PAYMENT_RETURN + "?order_status=" + (paid ? "PAID" : "FAILED") + "&payment_status=" + (paid ? "SUCCESS" : "FAILURE")
                + "&transaction_id=" + text(order, "transactionId") + "&order_id=" + text(payment, "paymentTxnId");
        ex.bytes(200, "text/html; charset=utf-8", ("<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + back
                + "\"></head><body><a id=\"return\" href=\"" + back + "\">Return</a></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** Confirms a free booking, or a paid one whose payment the page recorded under the given payment id. */
    private static void confirm(StandInServer server, StandInServer.Exchange ex) throws Exception {
        Store store = server.store();
        JsonObject request = ex.json();
        JsonObject order = orderOf(store, request);
        if (order == null) {
            ex.json(404, error("Unknown transaction"));
            return;
        }
        JsonObject payment = object(order, "payment");
        boolean settled = "FREE".equals(text(payment, "status"))
                || ("PAID".equals(text(payment, "status")) && text(payment, "paymentTxnId").equals(text(request, "payment_TxnId")));
        if (settled && !booked(store, text(order, "providerId"), text(order, "start"))) {
            JsonObject change = new JsonObject();
            change.addProperty("state", "CONFIRMED");
            change.addProperty("orderState", "CONFIRMED");
            change.addProperty("teleconsultationUri", server.baseUrl() + "/eua/consult/" + text(order, "id"));
            store.update(ORDERS, text(order, "id"), change);
        }
        JsonObject body = new JsonObject();
        body.addProperty("transactionId", text(order, "transactionId"));
        body.addProperty("messageId", text(order, "messageId"));
        body.addProperty("message", "ACK");
        ex.json(200, body);
    }

    /**
     * Confirmed bookings of the ABHA address, cancelled ones included. A booking names its patient by the ABHA
     * number the search screen resolved, so the address asked for also matches the bookings of its ABHA number.
     */
    private static JsonObject appointments(Store store, JsonObject request) {
        java.util.Set<String> patient = new java.util.HashSet<>();
        patient.add(text(request, "abhaAddress"));
        for (JsonObject address : store.find("abha_address", "abhaAddress", text(request, "abhaAddress"))) {
            patient.add(text(address, "ABHANumber"));
        }
        JsonArray result = new JsonArray();
        for (JsonObject order : store.list(ORDERS)) {
            if (patient.contains(text(order, "abhaAddress")) && "CONFIRMED".equals(text(order, "state"))) {
                result.add(result(orderContext(order), "order", beckn(store, order)));
            }
        }
        JsonObject body = new JsonObject();
        body.add("result", result);
        return body;
    }

    /** A patient may cancel a confirmed booking that has not started yet. */
    private static void cancel(Store store, StandInServer.Exchange ex) throws Exception {
        JsonObject request = ex.json();
        JsonObject order = store.get(ORDERS, text(request, "orderId"));
        boolean cancelled = false;
        if (order != null && "CONFIRMED".equals(text(order, "state")) && !order.get("isOrderCanceled").getAsBoolean()
                && text(order, "start").compareTo(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(new Date())) > 0) {
            JsonObject change = new JsonObject();
            change.addProperty("isOrderCanceled", true);
            change.addProperty("orderState", "CANCELLED");
            store.update(ORDERS, text(order, "id"), change);
            cancelled = true;
        }
        JsonObject cancellation = new JsonObject();
        cancellation.addProperty("id", UUID.randomUUID().toString());
        cancellation.addProperty("messageId", UUID.randomUUID().toString());
        cancellation.addProperty("kind", "cancel");
        cancellation.addProperty("orderId", text(request, "orderId"));
        cancellation.addProperty("cancelled", cancelled);
        store.put(SEARCHES, cancellation);
        JsonObject body = new JsonObject();
        body.addProperty("transactionId", text(cancellation, "id"));
        body.addProperty("messageId", text(cancellation, "messageId"));
        body.addProperty("message", "ACK");
        ex.json(200, body);
    }

    private static JsonObject cancelStatus(Store store, JsonObject poll) {
        JsonObject cancellation = search(store, poll, "cancel");
        boolean cancelled = cancellation != null && cancellation.get("cancelled").getAsBoolean();
        JsonObject body = new JsonObject();
        body.addProperty("isCancelled", cancelled);
        body.addProperty("status", cancelled ? "CANCELLED" : "NOT_CANCELLED");
        body.addProperty("orderId", cancellation == null ? "" : text(cancellation, "orderId"));
        body.addProperty("message", cancelled ? "Your appointment has been cancelled" : "Appointment could not be cancelled");
        return body;
    }

    /** The doctor ends the consultation; the app then sees CONSULT_COMPLETED and a feedback form. */
    private static void endConsult(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject order = server.store().get(ORDERS, ex.param("orderId"));
        if (order == null || !"CONFIRMED".equals(text(order, "state"))) {
            ex.json(404, error("No confirmed order"));
            return;
        }
        JsonObject change = new JsonObject();
        change.addProperty("orderState", "CONSULT_COMPLETED");
        change.addProperty("feedbackFormUrl", server.baseUrl() + "/eua/feedback/" + text(order, "id"));
        ex.json(200, server.store().update(ORDERS, text(order, "id"), change));
    }

    private static JsonObject chatHistory(Store store, JsonObject request) {
        JsonArray list = new JsonArray();
        for (JsonObject message : store.find(CHAT, "transactionId", text(request, "transactionId"))) {
            message.remove("id");
            list.add(message);
        }
        JsonObject body = new JsonObject();
        body.add("chatList", list);
        return body;
    }

    /** A message from the doctor's side into the booking's chat; the patient's open chat gets it at once. */
    private static void doctorMessage(Store store, ChatSocket chat, StandInServer.Exchange ex) throws Exception {
        JsonObject message = chatMessage(ex.param("transactionId"), text(ex.json(), "messageId"), "text", "server");
        message.addProperty("message", text(ex.json(), "message"));
        message.addProperty("sender_name", text(ex.json(), "sender_name"));
        store.put(CHAT, message);
        chat.push(message);
        ex.json(200, message);
    }

    /**
     * The chat's WebSocket (RFC 6455, text frames) on its own loopback port. A patient's message (the app's
     * ChatMessageRequestModel as JSON) is kept in the booking's chat and acknowledged with an empty text frame
     * marked isMesageSent; "set_connection" only keeps the line open. A doctor's message goes to every open chat
     * of its booking. The socket stops taking connections once another stand-in server is started or this one stops.
     */
    static final class ChatSocket {
        private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
        private final StandInServer server;
        /** Each open connection and the booking (transaction id) its messages name, "" until the first one. */
        private final java.util.Map<java.net.Socket, String> open = new java.util.concurrent.ConcurrentHashMap<>();
        private java.net.ServerSocket listener;

        ChatSocket(StandInServer server) {
            this.server = server;
        }

        /** Opened on the first chat: the stand-in's address is known only once it has started. */
        synchronized String address() throws java.io.IOException {
            if (listener == null) {
                listener = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
                listener.setSoTimeout(500);
                String owner = server.baseUrl();
                Thread accept = new Thread(() -> accept(owner), "stand-in-chat");
                accept.setDaemon(true);
                accept.start();
            }
            return "http://127.0.0.1:" + listener.getLocalPort() + "/ws";
        }

        private void accept(String owner) {
            while (owner.equals(System.getProperty(StandInServer.PROPERTY))) {
                try {
                    java.net.Socket socket = listener.accept();
                    Thread reader = new Thread(() -> serve(socket), "stand-in-chat-connection");
                    reader.setDaemon(true);
                    reader.start();
                } catch (java.net.SocketTimeoutException e) {
                    // check again whether this server still runs
                } catch (java.io.IOException e) {
                    break;
                }
            }
            try {
                listener.close();
            } catch (java.io.IOException ignored) {
                // closing anyway
            }
        }

        private void serve(java.net.Socket socket) {
            try {
                java.io.DataInputStream in = new java.io.DataInputStream(socket.getInputStream());
                String key = "";
                // The handshake only picks out the Sec-WebSocket-Key header and answers 101 even
                // when it is missing. The request line and the Upgrade, Connection and
                // Sec-WebSocket-Version headers are never checked, whereas RFC 6455 has a server
                // refuse an opening request that lacks them.
                for (String line; !(line = readLine(in)).isEmpty(); ) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("sec-websocket-key:")) {
                        key = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                String accept = java.util.Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("SHA-1")
                        .digest((key + GUID).getBytes(StandardCharsets.US_ASCII)));
                socket.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                open.put(socket, "");
                while (true) {
                    // Only the opcode in the low four bits of this byte is used below; the FIN bit
                    // is never read. A text message that a client splits over several frames,
                    // which RFC 6455 allows, is therefore not joined: its first part is parsed on
                    // its own, and its continuation frames (opcode 0) match none of the cases and
                    // are dropped.
                    int head = in.readUnsignedByte();
                    int length = in.readUnsignedByte() & 0x7f;
                    long size = length == 126 ? in.readUnsignedShort() : length == 127 ? in.readLong() : length;
                    byte[] mask = new byte[4];
                    in.readFully(mask);
                    byte[] payload = new byte[(int) size];
                    in.readFully(payload);
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] ^= mask[i % 4];
                    }
                    int opcode = head & 0x0f;
                    if (opcode == 8) {
                        send(socket, 8, payload);
                        break;
                    } else if (opcode == 9) {
                        send(socket, 10, payload);
                    } else if (opcode == 1) {
                        received(socket, new String(payload, StandardCharsets.UTF_8));
                    }
                }
            } catch (Exception e) {
                // the app closed or dropped the connection
            } finally {
                open.remove(socket);
                try {
                    socket.close();
                } catch (java.io.IOException ignored) {
                    // closing anyway
                }
            }
        }

        private void received(java.net.Socket socket, String text) throws java.io.IOException {
            JsonElement parsed;
            try {
                parsed = com.google.gson.JsonParser.parseString(text);
            } catch (Exception e) {
                return; // "set_connection"
            }
            if (!parsed.isJsonObject()) {
                return;
            }
            JsonObject sent = parsed.getAsJsonObject();
            open.put(socket, text(sent, "transactionId"));
            JsonObject message = chatMessage(text(sent, "transactionId"), text(sent, "messageId"), text(sent, "messageType"), "client");
            for (String field : new String[]{"contentId", "message", "sender_name", "timeStamp", "content_uri", "file_name"}) {
                if (!text(sent, field).isEmpty()) {
                    message.addProperty(field, text(sent, field));
                }
            }
            server.store().put(CHAT, message);
            JsonObject ack = new JsonObject();
            ack.addProperty("transactionId", text(sent, "transactionId"));
            ack.addProperty("messageId", text(sent, "messageId"));
            ack.addProperty("contentId", text(message, "contentId"));
            ack.addProperty("messageType", "text");
            ack.addProperty("message", "");
            ack.addProperty("isMesageSent", true);
            send(socket, 1, ack.toString().getBytes(StandardCharsets.UTF_8));
        }

        void push(JsonObject message) {
            for (java.util.Map.Entry<java.net.Socket, String> connection : open.entrySet()) {
                if (connection.getValue().isEmpty() || connection.getValue().equals(text(message, "transactionId"))) {
                    try {
                        send(connection.getKey(), 1, message.toString().getBytes(StandardCharsets.UTF_8));
                    } catch (java.io.IOException e) {
                        open.remove(connection.getKey());
                    }
                }
            }
        }

        private static void send(java.net.Socket socket, int opcode, byte[] payload) throws java.io.IOException {
            java.io.ByteArrayOutputStream frame = new java.io.ByteArrayOutputStream();
            frame.write(0x80 | opcode);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length & 0xff);
            } else {
                frame.write(127);
                frame.write(java.nio.ByteBuffer.allocate(8).putLong(payload.length).array());
            }
            frame.write(payload);
            synchronized (socket) {
                socket.getOutputStream().write(frame.toByteArray());
                socket.getOutputStream().flush();
            }
        }

        private static String readLine(java.io.DataInputStream in) throws java.io.IOException {
            StringBuilder line = new StringBuilder();
            for (int c; (c = in.read()) != '\n'; ) {
                if (c < 0) {
                    throw new java.io.EOFException();
                }
                if (c != '\r') {
                    line.append((char) c);
                }
            }
            return line.toString();
        }
    }

    private static JsonObject chatMessage(String transactionId, String messageId, String type, String from) {
        JsonObject message = new JsonObject();
        message.addProperty("transactionId", transactionId);
        message.addProperty("messageId", messageId);
        message.addProperty("contentId", UUID.randomUUID().toString());
        message.addProperty("messageType", type);
        message.addProperty("mesageFrom", from);
        message.addProperty("message", "");
        message.addProperty("sender_name", "");
        message.addProperty("timeStamp", new SimpleDateFormat("hh:mm aa", Locale.ENGLISH).format(new Date()));
        message.addProperty("content_uri", "");
        message.addProperty("file_name", "");
        return message;
    }

    /** A chat attachment (multipart: transactionId, contentId, messageId and the file). */
    private static void upload(StandInServer server, StandInServer.Exchange ex) throws Exception {
        String contentType = ex.header("Content-Type");
        String boundary = contentType == null || !contentType.contains("boundary=") ? "" : contentType.substring(contentType.indexOf("boundary=") + 9);
        JsonObject parts = new JsonObject();
        String fileName = "";
        int fileSize = 0;
        String raw = new String(ex.bytes(), StandardCharsets.ISO_8859_1);
        for (String part : boundary.isEmpty() ? new String[0] : raw.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.contains("name=\"")) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = head.substring(head.indexOf("name=\"") + 6, head.indexOf('"', head.indexOf("name=\"") + 6));
            if (head.contains("filename=\"")) {
                fileName = head.substring(head.indexOf("filename=\"") + 10, head.indexOf('"', head.indexOf("filename=\"") + 10));
                fileSize = value.length();
            } else {
                parts.addProperty(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        JsonObject response = new JsonObject();
        if (text(parts, "transactionId").isEmpty() || fileName.isEmpty() || fileSize == 0) {
            response.addProperty("isMesageSent", false);
            ex.json(400, response);
            return;
        }
        JsonObject message = chatMessage(text(parts, "transactionId"), text(parts, "messageId"), "media", "client");
        message.addProperty("contentId", text(parts, "contentId"));
        message.addProperty("file_name", fileName);
        message.addProperty("content_uri", server.baseUrl() + "/eua/chat/file/" + text(parts, "contentId"));
        server.store().put(CHAT, message);
        for (String field : new String[]{"content_uri", "timeStamp", "messageId", "messageType", "contentId", "transactionId"}) {
            response.add(field, message.get(field));
        }
        response.addProperty("isMesageSent", true);
        ex.json(200, response);
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }

    private static JsonObject object(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonObject first(List<JsonObject> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    // ========================= CLINIC TIMINGS (NewBookingAppointmentActivity) =========================

    /** A doctor's clinics: DoctorAssistantId, LocationId, Location, IsChecked, IsDeleted (as the test puts them). */
    static final String CLINIC_LOCATIONS = "appt_clinic_locations";
    /**
     * A doctor's sittings at a clinic: DoctorAssistantId, LocationId, FromDate and ToDate ("dd-MMM-yyyy"), WeekDayList
     * (Calendar's day-of-week numbers), FromTime and ToTime ("h:mma") and SubSlotMinutes; the record id is the TimeSlotId.
     */
    static final String CLINIC_TIMINGS = "appt_clinic_timings";

    private static void registerClinicTimings(StandInServer server) {
        for (String base : new String[] {"", "/{base}", "/{base}/{api}"}) {
            server.route("POST", base + "/get_list_location", ex -> ex.json(200, clinicLocations(server.store(), server.readJson(ex))));
            server.route("POST", base + "/api_list_doctor_timings", ex -> ex.json(200, doctorTimings(server.store(), server.readJson(ex))));
        }
    }

    private static JsonObject clinicLocations(Store store, JsonObject request) {
        JsonArray locations = new JsonArray();
        for (JsonObject location : store.find(CLINIC_LOCATIONS, "DoctorAssistantId", text(request, "DoctorAssistantId"))) {
            locations.add(location);
        }
        JsonObject result = new JsonObject();
        result.add("LocationList", locations);
        return clinicReply(result);
    }

    /**
     * Without a date (AppointmentDateTime ""): the sittings' day ranges for the calendar (Type "1") and the days already
     * booked there. With a "yyyy-MM-dd" date: that day's sub-slots (Type "2"), each taken when a clinic booking holds it
     * and expired when it has begun.
     */
    private static JsonObject doctorTimings(Store store, JsonObject request) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        SimpleDateFormat clock = new SimpleDateFormat("h:mma", Locale.ENGLISH);
        String doctor = text(request, "DoctorAssistantId");
        String date = text(request, "AppointmentDateTime");
        JsonArray ranges = new JsonArray();
        JsonArray subSlots = new JsonArray();
        JsonArray weekDays = new JsonArray();
        String maximumDate = "";
        for (JsonObject timing : store.find(CLINIC_TIMINGS, "DoctorAssistantId", doctor)) {
            if (!text(timing, "LocationId").equals(text(request, "LocationId"))) {
                continue;
            }
            Date to = day.parse(text(timing, "ToDate"));
            if (maximumDate.isEmpty() || to.after(day.parse(maximumDate))) {
                maximumDate = text(timing, "ToDate");
            }
            JsonObject range = new JsonObject();
            range.addProperty("TimeSlotId", text(timing, "id"));
            range.addProperty("FromDate", text(timing, "FromDate"));
            range.addProperty("ToDate", text(timing, "ToDate"));
            range.add("WeekDayList", timing.get("WeekDayList"));
            ranges.add(range);
            if (date.isEmpty()) {
                continue;
            }
            Calendar asked = Calendar.getInstance();
            asked.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date));
            if (asked.getTime().before(day.parse(text(timing, "FromDate"))) || asked.getTime().after(to)
                    || !timing.getAsJsonArray("WeekDayList").contains(new com.google.gson.JsonPrimitive(asked.get(Calendar.DAY_OF_WEEK)))) {
                continue;
            }
            weekDays.add(asked.get(Calendar.DAY_OF_WEEK));
            int length = timing.get("SubSlotMinutes").getAsInt();
            Calendar start = Calendar.getInstance();
            start.setTime(clock.parse(text(timing, "FromTime")));
            Date end = clock.parse(text(timing, "ToTime"));
            for (; start.getTime().before(end); start.add(Calendar.MINUTE, length)) {
                String from = clock.format(start.getTime());
                Calendar next = (Calendar) start.clone();
                next.add(Calendar.MINUTE, length);
                Calendar begins = (Calendar) asked.clone();
                begins.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
                begins.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
                JsonObject subSlot = new JsonObject();
                subSlot.addProperty("TimeSlotId", text(timing, "id"));
                subSlot.addProperty("SubSlotId", text(timing, "id") + "-" + date + "-" + new SimpleDateFormat("HHmm", Locale.ENGLISH).format(start.getTime()));
                subSlot.addProperty("FromTime", from);
                subSlot.addProperty("ToTime", clock.format(next.getTime()));
                subSlot.addProperty("StartTime", from);
                subSlot.addProperty("EndTime", clock.format(next.getTime()));
                subSlot.addProperty("IsAllocated", slotTaken(store, text(subSlot, "SubSlotId")));
                subSlot.addProperty("IsValidityExpired", begins.getTime().before(new Date()));
                subSlots.add(subSlot);
            }
        }
        JsonArray bookedDays = new JsonArray();
        for (JsonObject booking : store.find(CLINIC_BOOKINGS, "DoctorAssistantID", doctor)) {
            JsonObject bookedDay = new JsonObject();
            bookedDay.addProperty("AppointmentDate", day.format(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(text(booking, "AppointmentDateTime"))));
            bookedDays.add(bookedDay);
        }
        JsonObject result = new JsonObject();
        result.addProperty("Type", date.isEmpty() ? "1" : "2");
        result.add("WeekDayList", weekDays);
        result.addProperty("MaximumDate", maximumDate);
        result.add("lstSlotWiseDayList", date.isEmpty() ? ranges : new JsonArray());
        result.add("lstSubSlotList", subSlots);
        result.add("AppointmentDateList", date.isEmpty() ? bookedDays : new JsonArray());
        return clinicReply(result);
    }

    /** Whether a clinic booking (kept by the confirm screen's endpoint) holds that sub-slot. */
    private static boolean slotTaken(Store store, String subSlotId) {
        for (JsonObject booking : store.list(CLINIC_BOOKINGS)) {
            JsonArray slots = booking.has("SlotList") && booking.get("SlotList").isJsonArray() ? booking.getAsJsonArray("SlotList") : new JsonArray();
            for (JsonElement slot : slots) {
                if (slot.isJsonObject() && subSlotId.equals(text(slot.getAsJsonObject(), "SlotId"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject clinicReply(JsonObject result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("IsError", false);
        reply.addProperty("ErrorCode", 0);
        reply.addProperty("Message", "");
        reply.add("Result", result);
        return reply;
    }
}

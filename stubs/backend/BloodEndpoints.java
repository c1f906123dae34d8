// Stand-in for the app's own backend: the blood part (call-for-blood requests, city search, SOS responses).
package backend;

import static backend.StandInServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Blood requests are kept in "blood_requests" (id = SOSID, UserID, UserName, ContactNumber, CityName, BloodGroup
 * code, BloodGroupName, CreatedDtm, BloodSOSStatus Active/Completed/Deleted). Answers to a request's SOS go to
 * "blood_sos_responses" (BloodSOSId, ResponseUserId). Cities are a reference table ("cities") filled once.
 * Blood banks (EUA gateway) are what was put in "blood_banks" (name, address, gps, email, phone, stateCode,
 * districtCode, stock: [{bloodGroupId, bloodTypeId, count}]); the groups and components offered are
 * "blood_groups" and "blood_types" ({name, code}), filled once. A stock search is kept in "blood_bank_searches"
 * (id = transactionId) and its result lists the banks with units of that group and component.
 */
public class BloodEndpoints implements Endpoints {

    private static final String REQUESTS = "blood_requests";
    /** The app's blood_group_array: code 0 is "no group chosen". */
    private static final String[] GROUPS = {"", "A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-"};

    @Override
    public void register(StandInServer server) {
        String[] cities = {"Ahmedabad", "Bengaluru", "Bhopal", "Chennai", "Delhi", "Hyderabad", "Jaipur", "Kolkata",
                "Lucknow", "Mumbai", "Nagpur", "Pune", "Surat"};
        for (String city : cities) {
            JsonObject record = new JsonObject();
            record.addProperty("CityName", city);
            server.store().put("cities", record);
        }
        portal(server, "search_city", ex -> searchCity(server, ex));
        portal(server, "create_blood_request", ex -> createRequest(server, ex));
        portal(server, "get_blood_requests", ex -> listRequests(server, ex));
        portal(server, "update_blood_request_status", ex -> updateStatus(server, ex));
        server.route("POST", "/blood/sos/response", ex -> sosResponse(server, ex));
        String[][] bloodTypes = {{"1", "Whole Blood"}, {"2", "Packed Red Blood Cells"}, {"3", "Platelet Concentrate"}, {"4", "Fresh Frozen Plasma"}};
        for (int i = 1; i < GROUPS.length; i++) {
            server.store().put("blood_groups", nameCode(GROUPS[i], String.valueOf(i)));
        }
        for (String[] type : bloodTypes) {
            server.store().put("blood_types", nameCode(type[1], type[0]));
        }
        server.route("GET", "/eua/get/blood-group", ex -> ex.json(200, lookup(server, "blood_groups", "bloodGroups")));
        server.route("GET", "/eua/get/blood-type", ex -> ex.json(200, lookup(server, "blood_types", "bloodType")));
        server.route("POST", "/eua/search/bloodbank", ex -> searchBloodBank(server, ex));
        server.route("POST", "/eua/get/bloodbank/search/result", ex -> bloodBankResult(server, ex));
    }

    private static JsonObject nameCode(String name, String code) {
        JsonObject item = new JsonObject();
        item.addProperty("name", name);
        item.addProperty("code", code);
        return item;
    }

    private static JsonObject lookup(StandInServer server, String collection, String key) {
        JsonArray list = new JsonArray();
        for (JsonObject item : server.store().list(collection)) {
            list.add(nameCode(text(item, "name"), text(item, "code")));
        }
        JsonObject body = new JsonObject();
        body.add(key, list);
        return body;
    }

    private void searchBloodBank(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        JsonObject body = new JsonObject();
        if (text(request, "stateCode").isEmpty() || text(request, "bloodGroupId").isEmpty() || text(request, "bloodGroupTypeId").isEmpty()) {
            body.addProperty("message", "Incomplete search");
            ex.json(200, body);
            return;
        }
        request.remove("id");
        body.addProperty("transactionId", server.store().put("blood_bank_searches", request));
        body.addProperty("messageId", text(request, "requestId"));
        body.addProperty("message", "ACK");
        ex.json(200, body);
    }

    /** Banks of the searched state (and district when given) holding units of the searched group and component. */
    private void bloodBankResult(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject search = server.store().get("blood_bank_searches", text(server.readJson(ex), "transactionId"));
        JsonArray providers = new JsonArray();
        for (JsonObject bank : search == null ? new java.util.ArrayList<JsonObject>() : server.store().list("blood_banks")) {
            String district = text(search, "districtCode");
            if (!text(bank, "stateCode").equals(text(search, "stateCode")) || (!district.isEmpty() && !district.equals(text(bank, "districtCode")))) {
                continue;
            }
            int units = 0;
            if (bank.has("stock")) {
                for (JsonElement element : bank.getAsJsonArray("stock")) {
                    JsonObject stock = element.getAsJsonObject();
                    if (text(stock, "bloodGroupId").equals(text(search, "bloodGroupId")) && text(stock, "bloodTypeId").equals(text(search, "bloodGroupTypeId"))) {
                        units += stock.get("count").getAsInt();
                    }
                }
            }
            if (units <= 0) {
                continue;
            }
            JsonObject provider = new JsonObject();
            JsonObject location = new JsonObject();
            location.addProperty("address", text(bank, "address"));
            location.addProperty("gps", text(bank, "gps"));
            provider.add("location", location);
            JsonObject contact = new JsonObject();
            contact.addProperty("email", text(bank, "email"));
            contact.addProperty("phone", text(bank, "phone"));
            provider.add("contact", contact);
            JsonObject descriptor = new JsonObject();
            descriptor.addProperty("name", text(bank, "name"));
            descriptor.addProperty("short_desc", text(bank, "name"));
            provider.add("descriptor", descriptor);
            JsonObject item = new JsonObject();
            JsonObject quantity = new JsonObject();
            quantity.addProperty("count", units);
            item.add("quantity", quantity);
            JsonObject itemDescriptor = new JsonObject();
            itemDescriptor.addProperty("name", text(search, "bloodGroup"));
            item.add("descriptor", itemDescriptor);
            JsonArray items = new JsonArray();
            items.add(item);
            provider.add("items", items);
            providers.add(provider);
        }
        JsonObject body = new JsonObject();
        body.add("providers", providers);
        ex.json(200, body);
    }

    private static void portal(StandInServer server, String name, StandInServer.Handler handler) {
        server.route("POST", "/" + name, handler);
        server.route("POST", "/{base}/" + name, handler);
        server.route("POST", "/{base}/{api}/" + name, handler);
    }

    /** Cities whose name starts with the typed text, case-insensitive. */
    private void searchCity(StandInServer server, StandInServer.Exchange ex) throws Exception {
        String typed = text(server.readJson(ex), "CityName").trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonObject city : server.store().list("cities")) {
            if (!typed.isEmpty() && text(city, "CityName").toLowerCase(Locale.ROOT).startsWith(typed)) {
                JsonObject item = new JsonObject();
                item.addProperty("CityName", text(city, "CityName"));
                found.add(item);
            }
        }
        ex.json(200, result(false, "", found.toString()));
    }

    private void createRequest(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        int group = request.has("BloodGroup") ? request.get("BloodGroup").getAsInt() : 0;
        if (text(request, "UserID").isEmpty() || text(request, "Name").isEmpty() || text(request, "CityName").isEmpty()
                || text(request, "ContactNumber").length() != 10 || group <= 0 || group >= GROUPS.length) {
            ex.json(200, result(true, "Invalid blood request", null));
            return;
        }
        JsonObject record = new JsonObject();
        record.addProperty("UserID", text(request, "UserID"));
        record.addProperty("UserName", text(request, "Name"));
        record.addProperty("ContactNumber", text(request, "ContactNumber"));
        record.addProperty("CityName", text(request, "CityName"));
        record.addProperty("BloodGroup", group);
        record.addProperty("BloodGroupName", GROUPS[group]);
        record.addProperty("CreatedDtm", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(new Date()));
        record.addProperty("BloodSOSStatus", "Active");
        server.store().put(REQUESTS, record);
        ex.json(200, result(false, "Blood request created", null));
    }

    /** Every request not deleted, PostedBy "Self" for the caller's own and "Others" for the rest. */
    private void listRequests(StandInServer server, StandInServer.Exchange ex) throws Exception {
        String userId = text(server.readJson(ex), "UserID");
        JsonArray list = new JsonArray();
        for (JsonObject record : server.store().list(REQUESTS)) {
            if (text(record, "BloodSOSStatus").equals("Deleted")) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("SOSID", text(record, "id"));
            for (String field : new String[]{"UserName", "ContactNumber", "CityName", "CreatedDtm", "BloodSOSStatus", "BloodGroupName"}) {
                item.addProperty(field, text(record, field));
            }
            item.addProperty("PostedBy", text(record, "UserID").equals(userId) ? "Self" : "Others");
            list.add(item);
        }
        ex.json(200, result(false, "", list.toString()));
    }

    /** Completes (IsCompleted) or cancels (IsDeleted) an active request, found by its SOSID. */
    private void updateStatus(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        JsonObject record = server.store().get(REQUESTS, text(request, "SOSID"));
        if (record == null || !text(record, "BloodSOSStatus").equals("Active")) {
            ex.json(200, result(true, "Blood request not found", null));
            return;
        }
        JsonObject changes = new JsonObject();
        boolean completed = request.has("IsCompleted") && request.get("IsCompleted").getAsBoolean();
        boolean deleted = request.has("IsDeleted") && request.get("IsDeleted").getAsBoolean();
        if (!completed && !deleted) {
            ex.json(200, result(true, "No status given", null));
            return;
        }
        changes.addProperty("BloodSOSStatus", completed ? "Completed" : "Deleted");
        server.store().update(REQUESTS, text(request, "SOSID"), changes);
        ex.json(200, result(false, completed ? "Blood request completed" : "Blood request cancelled", null));
    }

    private void sosResponse(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        JsonObject sos = server.store().get(REQUESTS, text(request, "BloodSOSId"));
        if (sos == null || text(request, "ResponseUserId").isEmpty()) {
            ex.json(200, result(true, "Blood request not found", null));
            return;
        }
        JsonObject response = new JsonObject();
        response.addProperty("BloodSOSId", text(request, "BloodSOSId"));
        response.addProperty("ResponseUserId", text(request, "ResponseUserId"));
        server.store().put("blood_sos_responses", response);
        ex.json(200, result(false, "Thank you, " + text(sos, "UserName") + " will be told of your response", null));
    }

    private static JsonObject result(boolean isError, String message, String result) {
        JsonObject body = new JsonObject();
        body.addProperty("IsError", isError);
        body.addProperty("Message", message);
        body.addProperty("Result", result);
        return body;
    }
}

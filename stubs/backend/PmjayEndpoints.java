// Stand-in for the EUA gateway's PM-JAY part: the empanelled-hospital search and its paged results.
package backend;

import static backend.StandInServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Hospitals are what was put in "pmjay_facilities" (facilityId, facilityName, facilityType, specialities, address,
 * phoneNumber, email, establishmentDate, empaneledDate, gps "lat,lng", stateCode, districtCode, pincode). A search
 * is kept in "pmjay_searches" (id = transactionId, its criteria); each result page moves a cursor kept in
 * "pmjay_cursors" (id = uniqueId, transactionId, next). UniqueId "0" starts from the first hospital.
 */
public class PmjayEndpoints implements Endpoints {

    private static final int PAGE = 10;

    @Override
    public void register(StandInServer server) {
        server.route("POST", "/eua/pmjay/facility/search", ex -> search(server, ex));
        server.route("POST", "/eua/pmjay/facility/search/result", ex -> result(server, ex));
    }

    private void search(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        JsonObject body = new JsonObject();
        if (text(request, "stateCode").isEmpty() && text(request, "pincode").isEmpty()) {
            body.addProperty("error", "Please select a state or enter a pin code");
            ex.json(200, body);
            return;
        }
        request.remove("id");
        String transactionId = server.store().put("pmjay_searches", request);
        body.addProperty("transactionId", transactionId);
        body.addProperty("messageId", UUID.randomUUID().toString());
        body.add("error", null);
        ex.json(200, body);
    }

    private void result(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        JsonObject search = server.store().get("pmjay_searches", text(request, "transactionId"));
        JsonObject body = new JsonObject();
        if (search == null) {
            body.addProperty("error", "Unknown transaction");
            ex.json(200, body);
            return;
        }
        JsonObject cursor = server.store().get("pmjay_cursors", text(request, "uniqueId"));
        int next = cursor == null || !text(cursor, "transactionId").equals(text(search, "id")) ? 0 : cursor.get("next").getAsInt();
        List<JsonObject> found = matches(server.store(), search);
        JsonArray page = new JsonArray();
        for (int i = next; i < found.size() && i < next + PAGE; i++) {
            JsonObject hospital = found.get(i);
            hospital.remove("id");
            page.add(hospital);
        }
        JsonObject moved = new JsonObject();
        moved.addProperty("transactionId", text(search, "id"));
        moved.addProperty("next", next + page.size());
        body.addProperty("uniqueId", server.store().put("pmjay_cursors", moved));
        body.add("result", page);
        ex.json(200, body);
    }

    /** Same state (or pin code), and district, speciality and name part when the search gives them. */
    private static List<JsonObject> matches(Store store, JsonObject search) {
        List<JsonObject> found = new ArrayList<>();
        String name = text(search, "facilityName").toLowerCase(Locale.ROOT);
        String speciality = text(search, "speciality").toLowerCase(Locale.ROOT);
        for (JsonObject hospital : store.list("pmjay_facilities")) {
            if (!same(search, hospital, "stateCode") || !same(search, hospital, "districtCode") || !same(search, hospital, "pincode")
                    || !text(hospital, "facilityName").toLowerCase(Locale.ROOT).contains(name)
                    || !text(hospital, "specialities").toLowerCase(Locale.ROOT).contains(speciality)) {
                continue;
            }
            found.add(hospital);
        }
        return found;
    }

    /** A criterion left empty (or "0", the spinners' "Select" entry) matches every hospital. */
    private static boolean same(JsonObject search, JsonObject hospital, String field) {
        String wanted = text(search, field);
        return wanted.isEmpty() || wanted.equals("0") || wanted.equals(text(hospital, field));
    }
}

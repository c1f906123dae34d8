// Stand-in for the app's backend, Scan & Share part: the profile shared at a hospital counter, the OPD token the
// counter gives for it, the patient's latest token and token history, and the token the counter is serving.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Hospitals are those of "scanpay_hospitals" (hipId, name). Each share is kept in "scanshare_tokens" (hipId,
 * hipName, counterCode, patientId = the ABHA address of the token sent, tokenNumber, dateCreated): a counter's
 * tokens are numbered 1, 2, ... per day. The token a counter is now serving is what the hospital put in
 * "scanshare_counters" (hipId, counterCode, runningToken).
 */
public class TokenEndpoints implements Endpoints {

    static final String TOKENS = "scanshare_tokens";
    static final String COUNTERS = "scanshare_counters";
    static final String RUNNING = "scanshare_running_requests";

    @Override
    public void register(StandInServer server) {
        Store store = server.store();
        server.route("POST", "/share/patient/profile", ex -> share(store, ex));
        // The counter's running token: asked for, then read back by the request's id.
        server.route("POST", "/api/v3/get/patient-share/running-token", ex -> {
            JsonObject body = new JsonObject();
            body.addProperty("requestId", patient(store, ex.header("X-AUTH-TOKEN")) == null ? "" : store.put(RUNNING, ex.json()));
            ex.json(200, body);
        });
        server.route("POST", "/check/running-token/status", ex -> {
            JsonObject asked = store.get(RUNNING, StandInServer.text(ex.json(), "requestId"));
            JsonObject counter = null;
            for (JsonObject c : asked == null ? java.util.Collections.<JsonObject>emptyList() : store.find(COUNTERS, "hipId", StandInServer.text(asked, "hipId"))) {
                counter = StandInServer.text(c, "counterCode").equals(StandInServer.text(asked, "counterId")) ? c : counter;
            }
            JsonObject body = new JsonObject();
            if (counter != null) {
                JsonObject token = new JsonObject();
                token.addProperty("runningTokenNumber", StandInServer.text(counter, "runningToken"));
                body.add("token", token);
            }
            ex.json(200, body);
        });
        // Home's token card: the latest token given for the ABHA address (none: an empty tokenNumber).
        server.route("POST", "/get/user/appointment/token", ex -> {
            List<JsonObject> tokens = store.find(TOKENS, "patientId", StandInServer.text(ex.json(), "abhaAddress"));
            JsonObject latest = tokens.isEmpty() ? new JsonObject() : tokens.get(tokens.size() - 1);
            JsonObject body = new JsonObject();
            body.addProperty("tokenNumber", StandInServer.text(latest, "tokenNumber"));
            body.addProperty("provider", StandInServer.text(latest, "hipName"));
            body.addProperty("hipId", StandInServer.text(latest, "hipId"));
            body.addProperty("counterId", StandInServer.text(latest, "counterCode"));
            ex.json(200, body);
        });
        server.route("GET", "/get/user/appointment/token-history", ex -> {
            String patient = patient(store, ex.header("X-AUTH-TOKEN"));
            JsonArray list = new JsonArray();
            List<JsonObject> tokens = patient == null ? java.util.Collections.emptyList() : store.find(TOKENS, "patientId", patient);
            for (int i = tokens.size() - 1; i >= 0; i--) {
                list.add(tokens.get(i));
            }
            JsonObject body = new JsonObject();
            body.add("tokenList", list);
            ex.json(200, body);
        });
    }

    private static void share(Store store, StandInServer.Exchange ex) throws Exception {
        JsonObject request = ex.json();
        JsonObject hip = request == null || !request.has("hipDetails") ? null : request.getAsJsonObject("hipDetails");
        String patient = patient(store, ex.header("x-auth-token"));
        JsonObject body = new JsonObject();
        List<JsonObject> hospitals = store.find(PayEndpoints.HOSPITALS, "hipId", StandInServer.text(hip, "hipId"));
        if (patient == null || hospitals.isEmpty() || StandInServer.text(hip, "code").isEmpty()) {
            JsonObject error = new JsonObject();
            error.addProperty("message", patient == null ? "ABHA session expired" : "Hospital counter not found");
            body.add("error", error);
            ex.json(200, body);
            return;
        }
        String today = iso(new Date()).substring(0, 10);
        int issued = 0;
        for (JsonObject token : store.find(TOKENS, "hipId", StandInServer.text(hip, "hipId"))) {
            if (StandInServer.text(token, "counterCode").equals(StandInServer.text(hip, "code"))
                    && StandInServer.text(token, "dateCreated").startsWith(today)) {
                issued++;
            }
        }
        JsonObject token = new JsonObject();
        token.addProperty("hipId", StandInServer.text(hip, "hipId"));
        token.addProperty("hipName", StandInServer.text(hospitals.get(0), "name"));
        token.addProperty("counterCode", StandInServer.text(hip, "code"));
        token.addProperty("patientId", patient);
        token.addProperty("tokenNumber", String.valueOf(issued + 1));
        token.addProperty("requestId", StandInServer.text(request, "requestId"));
        token.addProperty("dateCreated", iso(new Date()));
        store.put(TOKENS, token);
        ex.json(200, token);
    }

    /** The ABHA address whose token was sent, or null. */
    private static String patient(Store store, String token) {
        String bare = token == null ? "" : token.replaceFirst("^Bearer ", "");
        List<JsonObject> found = store.find("abha_token", "token", bare);
        return found.isEmpty() ? null : StandInServer.text(found.get(0), "abhaAddress");
    }

    private static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}

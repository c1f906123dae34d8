// Stand-in for the app's own backend: the home screens (services grid, menu) and the settings screen (delete account).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Catalogue lists (collections "services", "serviceDetails", "nonMonetoryServices", "menus") come from what was put in the store;
 * the account-delete request is kept per user in "accountDeletes". Answers use the app's envelope:
 * errorCode, errorMessage, and the list as JSON text in responseData.
 */
public class HomeEndpoints implements Endpoints {

    @Override
    public void register(StandInServer server) {
        server.route("POST", "/services/getall", ex -> {
            JsonObject data = new JsonObject();
            data.add("lstServices", sorted(server.store().list("services"), "sortorder"));
            data.add("lstServiceDetails", sorted(server.store().list("serviceDetails"), "sortorder"));
            ex.json(200, envelope(0, "", data.toString()));
        });
        // The dashboard refreshes its cached lists by their age whatever this says.
        server.route("POST", "/services/status", ex -> {
            JsonObject data = new JsonObject();
            data.addProperty("services", server.store().list("services").size());
            ex.json(200, envelope(0, "", data.toString()));
        });
        server.route("POST", "/services/nonmonetory", ex -> {
            ex.json(200, envelope(0, "", sorted(server.store().list("nonMonetoryServices"), "sortorder").toString()));
        });
        // The page of the service with the posted short code (Shortcode).
        server.route("POST", "/services/getdetails", ex -> {
            JsonObject request = server.readJson(ex);
            String shortcode = request != null && request.has("Shortcode") ? request.get("Shortcode").getAsString() : "";
            List<JsonObject> found = server.store().find("services", "shortcode", shortcode);
            if (found.isEmpty()) {
                ex.json(200, envelope(1, "Service not found", ""));
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("_servicename", found.get(0).has("servicetitle") ? found.get(0).get("servicetitle").getAsString() : shortcode);
            data.addProperty("_inappurl", found.get(0).has("inAppURL") ? found.get(0).get("inAppURL").getAsString() : "");
            ex.json(200, envelope(0, "", data.toString()));
        });
        server.route("POST", "/menu/get", ex -> {
            JsonObject data = new JsonObject();
            data.add("lstMenus", sorted(server.store().list("menus"), "sortOrder"));
            ex.json(200, envelope(0, "", data.toString()));
        });
        // Whether the posted AppVersion must update: a stored "appUpdates" record for that version says so.
        StandInServer.Handler updateType = ex -> {
            JsonObject request = server.readJson(ex);
            String version = request != null && request.has("AppVersion") ? request.get("AppVersion").getAsString() : "";
            List<JsonObject> found = server.store().find("appUpdates", "AppVersion", version);
            JsonObject result = new JsonObject();
            result.addProperty("IsUpdateForcefully", !found.isEmpty() && found.get(0).has("IsUpdateForcefully")
                    && found.get(0).get("IsUpdateForcefully").getAsBoolean());
            result.addProperty("IsUserNotFound", false);
            JsonObject body = new JsonObject();
            body.addProperty("IsError", false);
            body.addProperty("Message", "");
            body.add("Result", result);
            ex.json(200, body);
        };
        server.route("POST", "/update_app_forcefully", updateType);
        server.route("POST", "/{base}/update_app_forcefully", updateType);
        server.route("POST", "/{base}/{api}/update_app_forcefully", updateType);
        // errorCode 4: no request yet; 5: a request is already taken.
        server.route("POST", "/GetAccountDeleteRequest", ex -> {
            String userId = userId(server.readJson(ex));
            boolean taken = !server.store().find("accountDeletes", "UserId", userId).isEmpty();
            ex.json(200, taken ? envelope(5, "Account deletion already requested", "")
                    : envelope(4, "No account deletion request", ""));
        });
        server.route("POST", "/SetAccountDeleteRequest", ex -> {
            JsonObject request = server.readJson(ex);
            String userId = userId(request);
            if (userId.isEmpty() || !request.has("RequestedToDelete") || !request.get("RequestedToDelete").getAsBoolean()) {
                ex.json(200, envelope(1, "Invalid request", ""));
                return;
            }
            if (!server.store().find("accountDeletes", "UserId", userId).isEmpty()) {
                ex.json(200, envelope(5, "Account deletion already requested", ""));
                return;
            }
            server.store().put("accountDeletes", request);
            ex.json(200, envelope(0, "", ""));
        });
    }

    private static String userId(JsonObject request) {
        return request != null && request.has("UserId") && !request.get("UserId").isJsonNull()
                ? request.get("UserId").getAsString() : "";
    }

    private static JsonArray sorted(List<JsonObject> records, String field) {
        records.sort((a, b) -> Integer.compare(a.has(field) ? a.get(field).getAsInt() : 0, b.has(field) ? b.get(field).getAsInt() : 0));
        JsonArray array = new JsonArray();
        for (JsonObject record : records) {
            record.remove("id");
            array.add(record);
        }
        return array;
    }

    private static JsonObject envelope(int errorCode, String errorMessage, String responseData) {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", errorCode);
        body.addProperty("errorMessage", errorMessage);
        body.addProperty("responseData", responseData);
        return body;
    }
}

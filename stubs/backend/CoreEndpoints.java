// Stand-in for the app's own backend: the Remote Config values the app fetches at start, and the app's log entries.
package backend;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * GET /remote-config answers a flat JSON object of the server's config() strings. POST /print/app/log
 * keeps each log entry the app sends (encrypted or Base64, see decryptRequest) in "appLogs".
 */
public class CoreEndpoints implements Endpoints {

    @Override
    public void register(StandInServer server) {
        server.route("GET", "/remote-config", ex -> {
            JsonObject values = new JsonObject();
            for (Map.Entry<String, String> entry : server.config().entrySet()) {
                values.addProperty(entry.getKey(), entry.getValue());
            }
            ex.json(200, values);
        });
        server.route("POST", "/print/app/log", ex -> {
            server.store().put("appLogs", server.readJson(ex));
            ex.text(200, "OK");
        });
    }
}

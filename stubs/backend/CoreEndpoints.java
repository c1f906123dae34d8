// Stand-in for the app's own backend: the Remote Config values the app fetches at start.
package backend;

import com.google.gson.JsonObject;

import java.util.Map;

/** GET /remote-config answers a flat JSON object of the server's config() strings. */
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
    }
}

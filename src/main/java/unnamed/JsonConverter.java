package unnamed;

import com.google.gson.Gson;

/**
 * Turns request and response models into JSON and back, with Gson.
 */
public class JsonConverter {

    private final Gson gson = new Gson();

    public static Gson getInstance() {
        return ValueRegistry.getInstance();
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}

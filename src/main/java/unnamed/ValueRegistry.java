/*
 * Creates a Gson on the first getInstance call and returns that same instance on later calls.
 */
package unnamed;

import com.google.gson.Gson;

public abstract class ValueRegistry {
    private static Gson gson;

    public static Gson getInstance() {

        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}

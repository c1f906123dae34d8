package unnamed;

import com.google.gson.Gson;

public abstract class ValueRegistry {
    private static Gson truyenApiService;

    /**
     * The mapper is created on the first call, and later calls return that same one.
     */
    public static Gson getInstance() {

        if (truyenApiService == null) {
            truyenApiService = new Gson();
        }
        return truyenApiService;
    }
}

package unnamed;

public abstract class ValueRegistry {
    private static JsonMapper truyenApiService;

    /**
     * The mapper is created on the first call, and later calls return that same one.
     */
    public static JsonMapper getInstance() {

        if (truyenApiService == null) {
            truyenApiService = new JsonMapper();
        }
        return truyenApiService;
    }
}

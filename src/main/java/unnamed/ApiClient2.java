package unnamed;

/**
 * Hands out Retrofit services for the ABHA profile and consent PIN endpoints (HealthApi).
 * The static methods take the base URL (empty: https://cm.service.example/); the service methods
 * take a value they do not use. Every request goes through RetrofitClient.serverUrl.
 */
public class ApiClient2 {

    private final String baseUrl;

    private ApiClient2(String baseUrl) {
        this.baseUrl = baseUrl == null || baseUrl.isEmpty() ? "https://cm.service.example/" : baseUrl;
    }

    public static ApiClient2 forBaseUrl(String baseUrl) {
        return new ApiClient2(baseUrl);
    }

    public static ApiClient2 client(String baseUrl) {
        return new ApiClient2(baseUrl);
    }

    public static ApiClient2 getService(String baseUrl) {
        return new ApiClient2(baseUrl);
    }

    public static ApiClient2 createClient(String baseUrl) {
        return new ApiClient2(baseUrl);
    }

    public static ApiClient2 create(String baseUrl) {
        return new ApiClient2(baseUrl);
    }

    public HealthApi api(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi withAuth(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi withAuthKey(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi withHeader(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi withBaseUrl(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }
}

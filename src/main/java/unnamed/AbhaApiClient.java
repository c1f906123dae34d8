package unnamed;

/**
 * Hands out Retrofit services for the ABHA token (RegisterApi) and ABHA profile (HealthApi) endpoints.
 * The static methods take the base URL (empty: https://cm.service.example/); the service methods
 * take a value they do not use. Every request goes through RetrofitClient.serverUrl.
 */
public class AbhaApiClient {

    private final String baseUrl;

    private AbhaApiClient(String baseUrl) {
        this.baseUrl = baseUrl == null || baseUrl.isEmpty() ? "https://cm.service.example/" : baseUrl;
    }

    public static AbhaApiClient getClient(String baseUrl) {
        return new AbhaApiClient(baseUrl);
    }

    public static AbhaApiClient createClient(String baseUrl) {
        return new AbhaApiClient(baseUrl);
    }

    public static AbhaApiClient getInstance(String baseUrl) {
        return new AbhaApiClient(baseUrl);
    }

    public static AbhaApiClient client(String baseUrl) {
        return new AbhaApiClient(baseUrl);
    }

    public static AbhaApiClient create(String baseUrl) {
        return new AbhaApiClient(baseUrl);
    }

    public RegisterApi api(String unused) {
        return RetrofitClient.createService(baseUrl, RegisterApi.class);
    }

    public RegisterApi withAuth(String unused) {
        return RetrofitClient.createService(baseUrl, RegisterApi.class);
    }

    public RegisterApi withBaseUrl(String unused) {
        return RetrofitClient.createService(baseUrl, RegisterApi.class);
    }

    public HealthApi getService(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi createService(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }
}

/*
 * Keeps one base URL per instance and builds HealthApi services from it through
 * RetrofitClient.createService. All five static factory methods do the same thing: each creates a
 * new instance. All eight service methods ignore their argument and build a service from the
 * stored URL.
 */
package unnamed;

/**
 * Hands out Retrofit services for the ABHA address, care context and order endpoints (HealthApi).
 * The static methods take the base URL (empty: https://cm.service.example/); the service methods
 * take a value they do not use. Every request goes through RetrofitClient.serverUrl.
 */
public class AbhaAddressApiFactory {

    private final String baseUrl;

    private AbhaAddressApiFactory(String baseUrl) {
        // A null or empty base URL falls back to the default, so getClient("") and getClient(null)
        // both use it. Any other value is kept unchanged.
        this.baseUrl = baseUrl == null || baseUrl.isEmpty() ? "https://cm.service.example/" : baseUrl;
    }

    public static AbhaAddressApiFactory getClient(String baseUrl) {
        return new AbhaAddressApiFactory(baseUrl);
    }

    public static AbhaAddressApiFactory create(String baseUrl) {
        return new AbhaAddressApiFactory(baseUrl);
    }

    public static AbhaAddressApiFactory getInstance(String baseUrl) {
        return new AbhaAddressApiFactory(baseUrl);
    }

    public static AbhaAddressApiFactory forTag(String baseUrl) {
        return new AbhaAddressApiFactory(baseUrl);
    }

    public static AbhaAddressApiFactory withBaseUrl(String baseUrl) {
        return new AbhaAddressApiFactory(baseUrl);
    }

    public HealthApi getApi(String unused) {
        // Each call asks RetrofitClient.createService again with the stored URL. The argument is
        // never passed on, so it has no effect on the result.
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi getApiService(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi getService(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi createService(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi withBody(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi withToken(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi withSession(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi withPayload(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }
}

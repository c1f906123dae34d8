/*
 * Each static factory just wraps the constructor, so every call yields a new AbhaTokenApi holding
 * one resolved base URL. Each instance method builds a RegisterApi on that URL, and which factory
 * or method name is used makes no difference to the result.
 */
package unnamed;

/**
 * Hands out Retrofit services for the registration, token and log endpoints (RegisterApi).
 * The static methods take the base URL (empty: https://cm.service.example/); the service methods
 * take a value they do not use. Every request goes through RetrofitClient.serverUrl.
 */
public class AbhaTokenApi {

    private final String baseUrl;

    private AbhaTokenApi(String baseUrl) {
        // Only null or an empty string falls back to the default; a blank string such as " " is
        // kept as the base URL.
        this.baseUrl = baseUrl == null || baseUrl.isEmpty() ? "https://cm.service.example/" : baseUrl;
    }

    /**
     * create, getClient, getInstance, withBaseUrl, client and forTag all behave the same.
     */
    public static AbhaTokenApi create(String baseUrl) {
        return new AbhaTokenApi(baseUrl);
    }

    public static AbhaTokenApi getClient(String baseUrl) {
        return new AbhaTokenApi(baseUrl);
    }

    public static AbhaTokenApi getInstance(String baseUrl) {
        return new AbhaTokenApi(baseUrl);
    }

    public static AbhaTokenApi withBaseUrl(String baseUrl) {
        return new AbhaTokenApi(baseUrl);
    }

    public static AbhaTokenApi client(String baseUrl) {
        return new AbhaTokenApi(baseUrl);
    }

    public static AbhaTokenApi forTag(String baseUrl) {
        return new AbhaTokenApi(baseUrl);
    }

    /**
     * All eight service methods discard their argument and return RegisterApi for baseUrl, so a
     * token passed here is not attached to requests.
     */
    public RegisterApi getService(String unused) {
        return RetrofitClient.createService(baseUrl, RegisterApi.class);
    }

    public RegisterApi getApi(String unused) {
        return RetrofitClient.createService(baseUrl, RegisterApi.class);
    }

    public RegisterApi getLambdaService(String unused) {
        return RetrofitClient.createService(baseUrl, RegisterApi.class);
    }

    public RegisterApi withAuth(String unused) {
        return RetrofitClient.createService(baseUrl, RegisterApi.class);
    }

    public RegisterApi withAuthHeader(String unused) {
        return RetrofitClient.createService(baseUrl, RegisterApi.class);
    }

    public RegisterApi withToken(String unused) {
        return RetrofitClient.createService(baseUrl, RegisterApi.class);
    }

    public RegisterApi forToken(String unused) {
        return RetrofitClient.createService(baseUrl, RegisterApi.class);
    }

    public RegisterApi authorization(String unused) {
        return RetrofitClient.createService(baseUrl, RegisterApi.class);
    }
}

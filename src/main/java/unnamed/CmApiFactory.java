/*
 * Every static method builds a new factory that holds a base URL, using the consent manager
 * address when the value given is null or empty. Every instance method asks
 * RetrofitClient.createService for a HealthApi bound to that URL. All static methods have the same
 * body, and so do all instance methods, so the name chosen does not change the request. The only
 * state is the final baseUrl field, so instances can be shared.
 */
package unnamed;

/**
 * Hands out Retrofit services for the consent manager and ABHA endpoints (HealthApi).
 * The static methods take the base URL (empty: https://cm.service.example/); the service methods
 * take a value they do not use. Every request goes through RetrofitClient.serverUrl.
 */
public class CmApiFactory {

    private final String baseUrl;

    /**
     * Null and the empty string fall back to the default, but a whitespace-only string such as " "
     * is kept as the base URL.
     */
    private CmApiFactory(String baseUrl) {
        this.baseUrl = baseUrl == null || baseUrl.isEmpty() ? "https://cm.service.example/" : baseUrl;
    }

    /**
     * A new instance is made on each call, and nothing is cached in this class.
     */
    public static CmApiFactory getClient(String baseUrl) {
        return new CmApiFactory(baseUrl);
    }

    public static CmApiFactory create(String baseUrl) {
        return new CmApiFactory(baseUrl);
    }

    public static CmApiFactory getInstance(String baseUrl) {
        return new CmApiFactory(baseUrl);
    }

    public static CmApiFactory forBaseUrl(String baseUrl) {
        return new CmApiFactory(baseUrl);
    }

    public static CmApiFactory withBaseUrl(String baseUrl) {
        return new CmApiFactory(baseUrl);
    }

    public static CmApiFactory client(String baseUrl) {
        return new CmApiFactory(baseUrl);
    }

    public static CmApiFactory forTag(String baseUrl) {
        return new CmApiFactory(baseUrl);
    }

    public static CmApiFactory withKey(String baseUrl) {
        return new CmApiFactory(baseUrl);
    }

    /**
     * The argument is ignored. Whether the returned service is new or reused is decided by
     * RetrofitClient.createService.
     */
    public HealthApi getService(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi getApi(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi getApiService(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi getCmService(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi createApi(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    /**
     * The argument is not added to any request. Tokens must be passed as parameters of the
     * HealthApi call itself, as CareContextLinker does with its auth token.
     */
    public HealthApi withToken(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi forToken(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi withHeader(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi header(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi withBody(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi withAuth(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi withAuthKey(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi authorization(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi withSession(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi session(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    /**
     * The argument is ignored here too, so any request JSON goes in the HealthApi method's own
     * body parameter.
     */
    public HealthApi withRequestJson(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }

    public HealthApi config(String unused) {
        return RetrofitClient.createService(baseUrl, HealthApi.class);
    }
}

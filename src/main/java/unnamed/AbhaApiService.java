package unnamed;

/**
 * Hands out Retrofit services for the document endpoints of the app's API (ApiService).
 * The static methods take the base URL (empty: AppConstants.apiBaseUrl); the service methods
 * take a value they do not use. Every request goes through RetrofitClient.serverUrl.
 */
public class AbhaApiService {

    private final String baseUrl;

    private AbhaApiService(String baseUrl) {
        this.baseUrl = baseUrl == null || baseUrl.isEmpty() ? AppConstants.apiBaseUrl : baseUrl;
    }

    public static AbhaApiService create(String baseUrl) {
        return new AbhaApiService(baseUrl);
    }

    public static AbhaApiService getInstance(String baseUrl) {
        return new AbhaApiService(baseUrl);
    }

    public static AbhaApiService getService(String baseUrl) {
        return new AbhaApiService(baseUrl);
    }

    public ApiService getApi(String unused) {
        return RetrofitClient.createService(baseUrl, ApiService.class);
    }

    public ApiService withToken(String unused) {
        return RetrofitClient.createService(baseUrl, ApiService.class);
    }
}

package unnamed;

/**
 * Hands out Retrofit services for the token (RegisterApi) and member endpoints (ApiService).
 * The static methods take the base URL (empty: AppConstants.apiBaseUrl); the service methods
 * take a value they do not use. Every request goes through RetrofitClient.serverUrl.
 */
public class ApiClientFactory {

    private final String baseUrl;

    private ApiClientFactory(String baseUrl) {
        this.baseUrl = baseUrl == null || baseUrl.isEmpty() ? AppConstants.apiBaseUrl : baseUrl;
    }

    public static ApiClientFactory create(String baseUrl) {
        return new ApiClientFactory(baseUrl);
    }

    public static ApiClientFactory forBaseUrl(String baseUrl) {
        return new ApiClientFactory(baseUrl);
    }

    public static ApiClientFactory getClient(String baseUrl) {
        return new ApiClientFactory(baseUrl);
    }

    public RegisterApi service(String unused) {
        return RetrofitClient.createService(baseUrl, RegisterApi.class);
    }

    public ApiService createService(String unused) {
        return RetrofitClient.createService(baseUrl, ApiService.class);
    }

    public ApiService withAuth(String unused) {
        return RetrofitClient.createService(baseUrl, ApiService.class);
    }

    public ApiService withAuthKey(String unused) {
        return RetrofitClient.createService(baseUrl, ApiService.class);
    }
}

/*
 * There are two ways in. The static factories wrap the constructor and return an ApiClient whose
 * many instance methods all yield ApiService for one base URL. getInstance() with no argument
 * returns Requests, a fixed-URL shortcut, and getService() returns RegisterApi directly. Each
 * factory call makes a new ApiClient that holds only its resolved baseUrl.
 */
package unnamed;

/**
 * Hands out Retrofit services for the app's own API (ApiService).
 * The static methods take the base URL (empty: AppConstants.apiBaseUrl); the service methods
 * take a value they do not use. Every request goes through RetrofitClient.serverUrl.
 */
public class ApiClient {

    private final String baseUrl;

    private ApiClient(String baseUrl) {
        // Null or empty means the app's API base URL; any other value, including a blank one, is
        // used unchanged.
        this.baseUrl = baseUrl == null || baseUrl.isEmpty() ? AppConstants.apiBaseUrl : baseUrl;
    }

    /**
     * The services for the screens that pass the request they send (as JSON, not used).
     */
    public static Requests getInstance() {
        // This is not the same as getInstance(String): this overload returns Requests, not
        // ApiClient.
        return new Requests();
    }

    /**
     * The only entry that yields RegisterApi, always at AppConstants.apiBaseUrl, with no way to
     * pass another URL.
     */
    public static RegisterApi getService() {
        return RetrofitClient.createService(AppConstants.apiBaseUrl, RegisterApi.class);
    }

    /**
     * The nine static factories, this one included, are interchangeable.
     */
    public static ApiClient getClient(String baseUrl) {
        return new ApiClient(baseUrl);
    }

    public static ApiClient create(String baseUrl) {
        return new ApiClient(baseUrl);
    }

    public static ApiClient getInstance(String baseUrl) {
        return new ApiClient(baseUrl);
    }

    public static ApiClient forBaseUrl(String baseUrl) {
        return new ApiClient(baseUrl);
    }

    public static ApiClient withBaseUrl(String baseUrl) {
        return new ApiClient(baseUrl);
    }

    /**
     * This static createService returns an ApiClient, while Requests.createService returns an
     * ApiService, so the same name gives different types.
     */
    public static ApiClient createService(String baseUrl) {
        return new ApiClient(baseUrl);
    }

    public static ApiClient forUrl(String baseUrl) {
        return new ApiClient(baseUrl);
    }

    public static ApiClient builder(String baseUrl) {
        return new ApiClient(baseUrl);
    }

    public static ApiClient client(String baseUrl) {
        return new ApiClient(baseUrl);
    }

    /**
     * The fourteen instance methods below all ignore their argument and return ApiService for
     * baseUrl; withAuth, withToken and the like attach nothing.
     */
    public ApiService getApiService(String unused) {
        return RetrofitClient.createService(baseUrl, ApiService.class);
    }

    public ApiService getService(String unused) {
        return RetrofitClient.createService(baseUrl, ApiService.class);
    }

    public ApiService getApi(String unused) {
        return RetrofitClient.createService(baseUrl, ApiService.class);
    }

    public ApiService getApiInterface(String unused) {
        return RetrofitClient.createService(baseUrl, ApiService.class);
    }

    public ApiService createRequest(String unused) {
        return RetrofitClient.createService(baseUrl, ApiService.class);
    }

    public ApiService buildRequest(String unused) {
        return RetrofitClient.createService(baseUrl, ApiService.class);
    }

    public ApiService endpoint(String unused) {
        return RetrofitClient.createService(baseUrl, ApiService.class);
    }

    public ApiService api(String unused) {
        return RetrofitClient.createService(baseUrl, ApiService.class);
    }

    public ApiService withAuth(String unused) {
        return RetrofitClient.createService(baseUrl, ApiService.class);
    }

    public ApiService withAuthKey(String unused) {
        return RetrofitClient.createService(baseUrl, ApiService.class);
    }

    public ApiService withAuthorization(String unused) {
        return RetrofitClient.createService(baseUrl, ApiService.class);
    }

    public ApiService withApiKey(String unused) {
        return RetrofitClient.createService(baseUrl, ApiService.class);
    }

    public ApiService withBody(String unused) {
        return RetrofitClient.createService(baseUrl, ApiService.class);
    }

    public ApiService withToken(String unused) {
        return RetrofitClient.createService(baseUrl, ApiService.class);
    }

    /**
     * ApiService at AppConstants.apiBaseUrl, under the names the screens call it by.
     */
    public static final class Requests {

        /**
         * An empty base URL makes this client use AppConstants.apiBaseUrl.
         */
        private final ApiClient client = new ApiClient("");

        /**
         * requestJson is forwarded only to be ignored, so the service is the same for every
         * string; the request still has to be sent through the returned ApiService.
         */
        public ApiService getClient(String requestJson) {
            return client.getApiService(requestJson);
        }

        public ApiService createService(String requestJson) {
            return client.getApiService(requestJson);
        }

        public ApiService createRequest(String requestJson) {
            return client.getApiService(requestJson);
        }

        public ApiService buildRequest(String requestJson) {
            return client.getApiService(requestJson);
        }

        public ApiService getApiService(String requestJson) {
            return client.getApiService(requestJson);
        }

        public ApiService getService(String requestJson) {
            return client.getApiService(requestJson);
        }
    }
}

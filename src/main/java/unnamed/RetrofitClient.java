package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.DriefCaseApplication;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * This class provides a Retrofit client instance configured with logging and custom headers.
 */
public class RetrofitClient {
    // Singleton instance of RetrofitClient
    private static RetrofitClient clientInstance = null;

    // HTTP logging interceptor used for logging network requests
    private HttpLoggingInterceptor loggingInterceptor = null;

    // Retrofit instance for building the REST API client
    private Retrofit retrofit;

    // Path appended to the API host when the Retrofit instance is built
    private static String baseUrlPath;

    // Builder for the OkHttpClient
    private OkHttpClient.Builder client = null;

    // Gson instance for JSON serialization and deserialization
    private Gson gson = null;

    // API service interface for making requests to the EUA API
    private EuaApiService eUAApiInterface;

    /**
     * Private constructor to prevent instantiation.
     * Ensures that only one instance of RetrofitClient can exist at a time.
     */
    private RetrofitClient() {
    }

    /**
     * Returns a singleton instance of RetrofitClient and stores the given path.
     *
     * @param baseUrl The path appended to the API host
     * @return A singleton instance of RetrofitClient
     */
    public static RetrofitClient getInstance(String baseUrl) {
        // Overwritten on every call, even when the instance already exists. It is read only when
        // the Retrofit instance is first built, so a later path has no effect after that.
        baseUrlPath = baseUrl;

        // Create the singleton instance if it does not already exist
        if (clientInstance == null) {
            clientInstance = new RetrofitClient();
        }
        return clientInstance;
    }

    /**
     * Returns an API service instance with a custom header interceptor and logging interceptor.
     * This service can be used to make requests to the EUA API.
     *
     * @param baseUrl Not used
     * @return An instance of EuaApiService configured with the necessary headers and logging
     */
    public EuaApiService getApiService(String baseUrl) {
        // Initialize the HTTP logging interceptor if it has not been instantiated already
        if (loggingInterceptor == null) {
            loggingInterceptor = new HttpLoggingInterceptor();
        }
        loggingInterceptor.c(HttpLoggingInterceptor.Level.BASIC);

        // Custom interceptor to add headers to each request
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                // Runs for every request. The device UUID is therefore read at send time, not when
                // the service is created.
                Request newRequest = request.i()
                        .a("content-type", "application/json")
                        .a("UserSessionId", DriefCaseApplication.getDeviceUuid())
                        .a("App-Version", "5.77")
                        .a("fordevice", "Android")
                        .method(request.h(), request.a())
                        .b();
                return chain.proceed(newRequest);
            }
        };

        // Initialize the OkHttpClient.Builder instance if it has not been instantiated already
        if (client == null) {
            // The same value, in seconds, goes to all three builder settings. It is read only when
            // the builder is first created, so later changes are not picked up.
            int timeout = DriefCaseApplication.getRetrySeconds();
            client = new OkHttpClient.Builder()
                    .e(timeout, TimeUnit.SECONDS)
                    .N(timeout, TimeUnit.SECONDS)
                    .P(timeout, TimeUnit.SECONDS);
        }

        // Add interceptors to the OkHttpClient.Builder
        try {
            client.a(headerInterceptor);
            client.a(loggingInterceptor);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Create the OkHttpClient instance
        OkHttpClient client1 = client.c();

        // Initialize the Gson instance if it has not been instantiated already
        if (gson == null) {
            // Created once and reused by every later call.
            gson = new JsonMapperBuilder().configure().create();
        }

        // Create the Retrofit instance with the base URL, converter factories, and OkHttpClient
        if (retrofit == null) {
            // Built only once. Later calls reuse the first base URL, converters and client,
            // whatever path was stored since.
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.records.example/" + baseUrlPath)
                    .addConverterFactory(ScalarsConverterFactory.create()) // Add support for primitive types
                    .addConverterFactory(GsonConverterFactory.create(gson)) // Add support for JSON serialization and deserialization
                    .client(client1)
                    .build();
        }

        // Create the EuaApiService instance from the Retrofit instance
        if (eUAApiInterface == null) {
            // Cached, so every caller gets the same service instance.
            eUAApiInterface = retrofit.create(EuaApiService.class);
        }

        return eUAApiInterface;
    }
}

package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.os.Handler;
import android.os.Looper;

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
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Custom interceptor to add headers to each request
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                // Runs for every request. The device UUID is therefore read at send time, not when
                // the service is created.
                // The server setting is read per request too, as the Retrofit instance is built once.
                Request newRequest = request.newBuilder()
                        .url(serverUrl(request.url().toString()))
                        .addHeader("content-type", "application/json")
                        .addHeader("UserSessionId", DriefCaseApplication.getDeviceUuid())
                        .addHeader("App-Version", "5.77")
                        .addHeader("fordevice", "Android")
                        .method(request.method(), request.body())
                        .build();
                return chain.proceed(newRequest);
            }
        };

        // Initialize the OkHttpClient.Builder instance if it has not been instantiated already
        if (client == null) {
            // The same value, in seconds, goes to all three builder settings. It is read only when
            // the builder is first created, so later changes are not picked up.
            int timeout = DriefCaseApplication.getEuaApiTimeoutSeconds();
            client = new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS);
        }

        // Add interceptors to the OkHttpClient.Builder
        try {
            client.addInterceptor(headerInterceptor);
            client.addInterceptor(loggingInterceptor);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Create the OkHttpClient instance
        OkHttpClient okHttpClient = client.build();

        // Initialize the Gson instance if it has not been instantiated already
        if (gson == null) {
            // Created once and reused by every later call.
            gson = new GsonBuilder().setLenient().create();
        }

        // Create the Retrofit instance with the base URL, converter factories, and OkHttpClient
        if (retrofit == null) {
            // Built only once. Later calls reuse the first base URL, converters and client,
            // whatever path was stored since.
            retrofit = new Retrofit.Builder()
                    .baseUrl(serverUrl("https://api.records.example/" + baseUrlPath))
                    .addConverterFactory(ScalarsConverterFactory.create()) // Add support for primitive types
                    .addConverterFactory(GsonConverterFactory.create(gson)) // Add support for JSON serialization and deserialization
                    .client(okHttpClient)
                    .build();
        }

        // Create the EuaApiService instance from the Retrofit instance
        if (eUAApiInterface == null) {
            // Cached, so every caller gets the same service instance.
            eUAApiInterface = retrofit.create(EuaApiService.class);
        }

        return eUAApiInterface;
    }

    /**
     * The URL the app calls for url: while the System property "driefcase.server" names a server
     * (for example http://127.0.0.1:8080, the backend stand-in), its scheme, host and port take
     * the place of url's and the path is kept; otherwise url itself.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("driefcase.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', hostStart + 3);
        return pathStart < 0 ? server + "/" : server + url.substring(pathStart);
    }

    /**
     * A Retrofit service of the given type for baseUrl (through serverUrl), reading plain
     * strings and JSON, with the timeouts the app sets.
     */
    static <T> T createService(String baseUrl, Class<T> service) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        int timeout = DriefCaseApplication.getEuaApiTimeoutSeconds();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(logging)
                // A full URL given to a call (@Url) goes through the server setting too.
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(serverUrl(chain.request().url().toString())).build()))
                .build();
        return new Retrofit.Builder()
                .baseUrl(serverUrl(baseUrl))
                // Answers reach the callbacks on the main thread, as Retrofit does on a phone.
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .client(okHttpClient)
                .build()
                .create(service);
    }
}

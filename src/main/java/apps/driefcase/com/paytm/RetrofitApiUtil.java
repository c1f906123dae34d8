/*
 * Builds and caches a single Retrofit client for the payment API. getInstance records the URL and
 * returns the shared instance. getClient then lazily creates the logging interceptor, the OkHttp
 * builder, Gson, Retrofit and the PaytmAPI proxy, and reuses each one once it exists. getInstance
 * must be called first so that payTMURL is set before Retrofit is built.
 */
package apps.driefcase.com.paytm;

import okhttp3.OkHttpClient;
import okhttp3.Interceptor;
import okhttp3.Response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import unnamed.RetrofitClient;

public class RetrofitApiUtil {
    private static RetrofitApiUtil retrofitApiUtil;
    private Retrofit retrofit;
    /**
     * Static and overwritten on every getInstance call, but read only when retrofit is first
     * built.
     */
    private static String payTMURL;
    private HttpLoggingInterceptor logging;
    private OkHttpClient.Builder builder;
    private Gson gson;
    private PaytmAPI apiClient;

    private RetrofitApiUtil() {
    }

    public static RetrofitApiUtil getInstance(String url) {
        payTMURL = url;
        if (retrofitApiUtil == null) {
            retrofitApiUtil = new RetrofitApiUtil();
        }
        return retrofitApiUtil;
    }


    public PaytmAPI getClient(String url) {

        if (logging == null) {
            logging = new HttpLoggingInterceptor();
        }

        // HEADERS logs request and response lines with their headers, but not the bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        // Forces a JSON content type on every outgoing request
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Rebuilds each request with its URL passed through RetrofitClient.serverUrl,
                // keeping the original method and body.
                return chain.proceed(chain.request().newBuilder().
                        url(RetrofitClient.serverUrl(chain.request().url().toString())).
                        header("content-type", "application/json").
                        method(chain.request().method(), chain.request().body()).build());
            }
        };

        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }

        builder.interceptors().add(headerInterceptor);
        builder.interceptors().add(logging);

        OkHttpClient client = builder.build();


        if (gson == null) {
            // Lenient parsing accepts some malformed JSON that strict Gson would reject.
            gson = new GsonBuilder().setLenient().create();
        }

        if (retrofit == null) {
            // The replies are read as plain strings (Call<String>), JSON request bodies through Gson.
            retrofit = new Retrofit.Builder().baseUrl(RetrofitClient.serverUrl(payTMURL))
                    .addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create(gson)).client(client).build();
        }

        // Created once; later calls return the same proxy whatever url they pass.
        if (apiClient == null) {
            apiClient = retrofit.create(PaytmAPI.class);
        }
        return apiClient;
    }
}

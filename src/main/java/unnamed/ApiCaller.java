/*
 * send builds a raw OkHttp POST whose path is the JSON's CommandType appended to PORTAL_URL. It
 * adds the stored API key when one is present and posts the result back through mainThread,
 * because OkHttp calls back on a worker thread. execute just enqueues a given Retrofit call. Both
 * check connectivity first and report through the same LoginListener methods.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import apps.driefcase.com.DriefCaseApplication;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends one request for a screen and hands the outcome to its LoginListener on the main thread:
 * the reply body to onResponse, a failure to onRequestFailed, no network to onNetworkUnavailable.
 * send posts a portal command (the JSON names it in CommandType); execute runs a Retrofit call.
 */
public class ApiCaller {

    static final String PORTAL_URL = "https://api.records.example/portalapp/";

    private final Context context;
    /**
     * A main-looper handler that send uses to move OkHttp results onto the UI thread.
     */
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public ApiCaller(Context context) {
        this.context = context;
    }

    public void send(final LoginListener listener, String json) {
        // No network and JSON errors are reported at once on the caller's thread, not through
        // mainThread.
        if (!NetworkUtils.isOnline(context)) {
            listener.onNetworkUnavailable();
            return;
        }
        String command;
        try {
            // For {"CommandType":"login", ...} the request goes to PORTAL_URL + "login", passed
            // through RetrofitClient.serverUrl; a missing key or bad JSON fails here.
            command = new JSONObject(json).getString("CommandType");
        } catch (Exception e) {
            listener.onRequestFailed(e.getMessage());
            return;
        }
        Request.Builder builder = new Request.Builder()
                .url(RetrofitClient.serverUrl(PORTAL_URL + command))
                .post(RequestBody.create(json, MediaType.parse("application/json; charset=utf-8")));
        String token = DriefCaseApplication.getApiAuthKey();
        if (token != null && !token.isEmpty()) {
            builder.header("Authorization", token);
        }
        // A new OkHttpClient is built for every send.
        new OkHttpClient().newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                mainThread.post(() -> listener.onRequestFailed(e.getMessage()));
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                final boolean ok = response.isSuccessful() && response.body() != null;
                // The body is read on the worker thread before close, since it can be consumed
                // only once. On a non-2xx reply the HTTP reason phrase is passed instead.
                final String body = ok ? response.body().string() : response.message();
                response.close();
                mainThread.post(() -> {
                    if (ok) {
                        listener.onResponse(body);
                    } else {
                        listener.onRequestFailed(body);
                    }
                });
            }
        });
    }

    public void execute(final LoginListener listener, Call<String> call) {
        if (!NetworkUtils.isOnline(context)) {
            listener.onNetworkUnavailable();
            return;
        }
        // No handler is needed here, because Retrofit on Android already delivers these callbacks
        // on the main thread.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && response.body() != null) {
                    listener.onResponse(response.body());
                } else {
                    // The error body is not read; only the status message reaches the listener.
                    listener.onRequestFailed(response.message());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                listener.onRequestFailed(t.getMessage());
            }
        });
    }
}

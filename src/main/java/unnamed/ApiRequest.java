package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Posts one account-verification request (a JSON body) to the user service and hands the reply to
 * the listener on the main thread. The body says which call it is: a VerificationCode verifies the
 * user, an Email changes the address, a UserId alone sends a new code.
 */
public class ApiRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler mainHandler;

    public ApiRequest(Context context) {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void send(ApiResponseListener listener, String json) {
        String path = "/SendVerificationCode";
        try {
            JSONObject body = new JSONObject(json);
            if (body.has("VerificationCode")) {
                path = "/VerifyUser";
            } else if (body.has("Email")) {
                path = "/EditEmailAddress";
            }
        } catch (Exception e) {
            // Not a JSON object: sent as a new-code request.
        }
        String baseUrl = System.getProperty("driefcase.server", "https://api.records.example");
        Request request = new Request.Builder().url(baseUrl + path).post(RequestBody.create(JSON, json)).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e instanceof SocketTimeoutException) {
                    mainHandler.post(listener::onServiceTimeout);
                } else {
                    mainHandler.post(listener::onServiceError);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : "";
                if (response.isSuccessful()) {
                    mainHandler.post(() -> listener.onApiResponse(body));
                } else {
                    mainHandler.post(listener::onServiceError);
                }
            }
        });
    }
}

/*
 * Posts a JSON body to the portal endpoint named by its CommandType field and passes the reply
 * body to onReply. The URL is the API base plus that command. The app's auth key goes in an
 * Authorization header when one is set. The call runs on OkHttp's queue, and both outcomes are
 * posted back to the main looper. Subclasses only implement onReply, which receives null when the
 * JSON has no CommandType, the call fails or the body can't be read.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import apps.driefcase.com.DriefCaseApplication;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends one portal request whose JSON names its command (CommandType) and hands the reply body to
 * the caller on the main thread. A failed call hands over null.
 */
abstract class CommandRequest {

    abstract void onReply(String body);

    void post(String json) {
        String command;
        try {
            command = new JSONObject(json).getString("CommandType");
        } catch (Exception e) {
            AppUtils.logMessage("CommandRequest", "No CommandType: " + e.getMessage());
            onReply(null);
            return;
        }
        Request.Builder builder = new Request.Builder()
                .url(RetrofitClient.serverUrl(AppConstants.apiBaseUrl + command))
                .post(RequestBody.create(json, MediaType.parse("application/json; charset=utf-8")));
        String token = DriefCaseApplication.getApiAuthKey();
        if (token != null && !token.isEmpty()) {
            builder.header("Authorization", token);
        }
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new OkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainThread.post(() -> onReply(null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String read;
                try {
                    read = response.body() == null ? null : response.body().string();
                } catch (IOException e) {
                    read = null;
                }
                final String body = read;
                mainThread.post(() -> onReply(body));
            }
        });
    }
}

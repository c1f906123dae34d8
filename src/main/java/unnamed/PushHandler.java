/*
 * Callback contract for push notifications. It covers receiving payloads, startup, settings
 * lookup, building requests per id, deciding readiness and retries from request and result lists,
 * and applying JSON updates.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

public interface PushHandler {
    void onReceive(final Context context, JSONObject pushNotificationPayload, final int id);

    void onStart(Context context);

    Settings2 getSettings(Context context);

    Request3 createRequest(Context context, int id, RequestParams params);

    boolean isReady(Context context, List requests);

    boolean canRetry(Context context, List requests, List results);

    void onUpdate(Context context, JSONObject objectJson);

}

package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import org.json.JSONObject;

/**
 * Background thread that sends the session's log messages one by one. Each message carries a
 * bundle with "msg", "logStreamName" and "corelationId"; it goes to CloudWatchLogger under the
 * app's log group.
 */
public class UserSessionThread extends HandlerThread {

    private Handler handler;

    public UserSessionThread() {
        super("UserSessionThread");
    }

    public synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message message) {
                    Bundle bundle = message.getData();
                    try {
                        JSONObject entry = new JSONObject();
                        entry.put("corelationId", bundle.getString("corelationId"));
                        entry.put("msg", bundle.getString("msg"));
                        new CloudWatchLogger().sendLog(entry.toString(), bundle.getString("logStreamName"), AppConstants.logPath);
                    } catch (Exception e) {
                        AppUtils.logMessage("UserSessionThread", "Exception: " + e.getMessage());
                    }
                }
            };
        }
        return handler;
    }

    public void shutdown() {
        quitSafely();
    }
}

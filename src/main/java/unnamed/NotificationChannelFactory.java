package unnamed;

import android.app.NotificationChannel;

/**
 * Builds the notification channels the app posts to (push, alarms, uploads). API 26+ only, as every caller
 * checks before calling.
 */
public class NotificationChannelFactory {

    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static NotificationChannel createChannel(String id, String name, int importance) {
        return create(id, name, importance);
    }
}

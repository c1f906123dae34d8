package unnamed;

import com.clevertap.android.sdk.SyncListener;

import org.json.JSONObject;

/**
 * Screens that hand themselves to CleverTapAPI.setSyncListener. The profile callbacks are optional for
 * them (none of the screens acts on them); a notification screen also hears the action the user took.
 */
public interface CleverTapListener extends SyncListener {

    @Override
    default void profileDataUpdated(JSONObject updates) {
    }

    @Override
    default void profileDidInitialize(String cleverTapId) {
    }

    default void onNotificationAction(String action) {
    }
}

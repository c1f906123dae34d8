package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import apps.driefcase.com.DriefCaseApplication;

/**
 * Keeps the running-token refresh cooldown in shared preferences, so that a reopened token dialog
 * resumes the remaining wait. The cooldown lasts DriefCaseApplication.getRunningTokenRefreshDisableInterval() seconds,
 * the same span the dialog counts down after a refresh.
 */
public class RefreshCooldownHelper {

    private static final String PREFS = "refresh_cooldown";
    private static final String KEY_STARTED_AT = "started_at";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void startCooldown(Context context) {
        prefs(context).edit().putLong(KEY_STARTED_AT, System.currentTimeMillis()).apply();
    }

    public static long getRemainingMillis(Context context) {
        long startedAt = prefs(context).getLong(KEY_STARTED_AT, 0L);
        long remaining = startedAt + DriefCaseApplication.getRunningTokenRefreshDisableInterval() * 1000L - System.currentTimeMillis();
        return Math.max(0L, remaining);
    }

    public static boolean isCooldownActive(Context context) {
        return getRemainingMillis(context) > 0;
    }
}

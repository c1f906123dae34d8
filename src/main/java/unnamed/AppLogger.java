package unnamed;

import android.content.Context;

import apps.driefcase.com.DriefCaseApplication;

/**
 * AppUtils under the name most screens use, with the short log forms they call and the session
 * values they read for their logs.
 */
public abstract class AppLogger extends AppUtils {

    public static void log(String tag, String msg, Throwable e) {
        logError(tag, msg, e);
    }

    public static void debug(String tag, String msg) {
        logMessage(tag, msg);
    }

    public static void p(String tag, String msg) {
        logMessage(tag, msg);
    }

    public static void e(String tag, String msg) {
        logMessage(tag, msg);
    }

    public static void m(String tag, String msg) {
        logMessage(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        logError(tag, msg, e);
    }

    public static void logException(String tag, String msg, Throwable e) {
        logError(tag, msg, e);
    }

    public static String getLogStreamName() {
        return buildLogStreamName();
    }

    public static String getSessionToken() {
        return DriefCaseApplication.getSessionToken();
    }

    public static String getDeviceId() {
        return DriefCaseApplication.getDeviceUuid();
    }

    public static boolean isOnline(Context context) {
        return NetworkUtils.isOnline(context);
    }
}

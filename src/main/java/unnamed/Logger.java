/*
 * Static forwarders onto AppUtils. log and debug both go to logMessage, so the two give the same
 * output with no separate level; error goes to logError and hasFreeSpace to isFreeSpaceAvailable.
 */
package unnamed;

import android.app.Activity;

/**
 * AppUtils under the name the document and settings screens use.
 */
public abstract class Logger extends AppUtils {

    public static void log(String tag, String msg) {
        logMessage(tag, msg);
    }

    public static void debug(String tag, String msg) {
        logMessage(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        logError(tag, msg, e);
    }

    public static boolean hasFreeSpace(Activity activity) {
        return isFreeSpaceAvailable(activity);
    }
}

/*
 * Wraps android.util.Log so that each call logs only when the tag passes a two-part check. Either
 * the class-wide threshold is at or below the requested level, or the platform's Log.isLoggable
 * allows that tag and level. The threshold starts at DEBUG, and package code can change it with
 * setLevel or restore it with resetLevel. Every public method trims the tag first.
 */
package unnamed;

import android.os.Build;
import android.util.Log;

public abstract class AppLog {
    private static int level = Log.DEBUG;

    private static boolean isLoggable(String tag, int level) {
        // Example: after setLevel(Log.WARN), a debug call compares WARN (5) with DEBUG (3), fails
        // that test, and logs only if Log.isLoggable reports DEBUG enabled for the tag.
        return AppLog.level <= level || Log.isLoggable(tag, level);
    }

    static void resetLevel() {
        level = Log.DEBUG;
    }

    static void setLevel(int level) {
        AppLog.level = level;
    }

    public static boolean isDebugEnabled(String tag) {
        tag = trimTag(tag);
        return isLoggable(tag, Log.DEBUG);
    }

    public static void debug(String tag, String contents) {
        tag = trimTag(tag);
        if ( isLoggable(tag, Log.DEBUG) ) {
            Log.d(tag, contents);
        }
    }

    public static void debugWithThrowable(String tag, String msg, Throwable tr) {
        tag = trimTag(tag);
        if ( isLoggable(tag, Log.DEBUG) ) {
            Log.d(tag, msg, tr);
        }
    }

    public static void error(String tag, String contents) {
        tag = trimTag(tag);
        if ( isLoggable(tag, Log.ERROR) ) {
            Log.e(tag, contents);
        }
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        tag = trimTag(tag);
        if ( isLoggable(tag, Log.ERROR) ) {
            Log.e(tag, msg, tr);
        }
    }

    public static void info(String tag, String contents) {
        tag = trimTag(tag);
        if ( isLoggable(tag, Log.INFO) ) {
            Log.i(tag, contents);
        }
    }

    public static boolean isVerboseEnabled(String tag) {
        tag = trimTag(tag);
        return isLoggable(tag, Log.VERBOSE);
    }

    private static String trimTag(String tag) {
        //noinspection ConstantConditions,NumericOverflow
        if ( ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 ) && ( 23 < tag.length() ) ) {
            tag = tag.substring(0, 23);
        }
        return tag;
    }

    public static void warn(String tag, String contents) {
        tag = trimTag(tag);
        if ( isLoggable(tag, Log.WARN) ) {
            Log.w(tag, contents);
        }
    }

    public static void warnWithThrowable(String tag, String msg, Throwable tr) {
        tag = trimTag(tag);
        if ( isLoggable(tag, Log.WARN) ) {
            Log.w(tag, msg, tr);
        }
    }
}

package unnamed;

import android.content.Context;
import android.widget.Spinner;

import java.util.Date;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;

/**
 * AppUtils under the name most screens use, with the short log forms they call and the session
 * values they read for their logs (and the date and spinner helpers the booking screen calls).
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

    public static void e(String tag, String msg, Throwable e) {
        logError(tag, msg, e);
    }

    public static String formatDate(Date date, String format) {
        return DateUtils.formatDate(date, format);
    }

    public static String formatDate(long millis, String format) {
        return formatDate(new Date(millis), format);
    }

    public static String convertDate(String date, String inputPattern, String outputPattern) {
        return AppConstants.reformatDate(date, inputPattern, outputPattern);
    }

    public static void prepareSpinner(Spinner spinner) {
        AppConstants.limitSpinnerPopupHeight(spinner);
    }

    /** The spinner's drop-down list is drawn on the app's white box. */
    public static void applySpinnerStyle(Spinner spinner) {
        spinner.setPopupBackgroundResource(R.drawable.white_bg_box);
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

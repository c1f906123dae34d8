package unnamed;

/**
 * DateUtils under the name the step and appointment code uses, with the current, previous and
 * next hour in a given format.
 */
public abstract class DateTimeUtils extends DateUtils {

    public static String getCurrentDateTime(String format) {
        return formatNow(format);
    }

    public static String getPreviousHourDateTime(String format) {
        return formatAfterMinutes(format, -60);
    }

    public static String getNextHourDateTime(String format) {
        return formatAfterMinutes(format, 60);
    }
}

/*
 * Passes parsing, formatting and reformatting of date strings straight to DateUtils. It also
 * shifts a date by whole days with Calendar before formatting the result.
 */
package apps.driefcase.com.utils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import unnamed.DateUtils;

/**
 * Date and time-of-day formatting of the booking screens, with English month and AM/PM names.
 */
public class DateFormatUtils {

    public static Date parse(String date, String format) throws ParseException {
        return DateUtils.parseDate(date, format);
    }

    public static String format(Date date, String format) {
        return DateUtils.formatDate(date, format);
    }

    public static String convert(String date, String format, String reformat) throws ParseException {
        return DateUtils.reformatDate(date, format, reformat);
    }

    /**
     * Forwards the same arguments to the same call as convert, so the two give identical results.
     */
    public static String convertDate(String date, String format, String reformat) throws ParseException {
        return DateUtils.reformatDate(date, format, reformat);
    }

    /**
     * The day that many days after date, as "dd-MM-yyyy".
     */
    public static String addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding to DAY_OF_MONTH rolls over into the next or previous month and year as needed, so
        // the 31st plus one day gives the 1st of the next month. A negative count moves back.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format(calendar.getTime(), "dd-MM-yyyy");
    }

    public static String subtractDays(Date date, int days) {
        return addDays(date, -days);
    }
}

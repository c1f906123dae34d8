/*
 * Static helpers that format, parse and compare dates with SimpleDateFormat or java.time, passing
 * Locale.ENGLISH to every formatter except the Asia/Kolkata one in convertUtcToIst. A new
 * formatter is created on each call, so the methods share no state. Several methods catch every
 * exception, log it and return a fallback instead of throwing, while reformatDate, parseDate and
 * the range builders let ParseException propagate. The range builders start from the first day of
 * the current month, step back with getPreviousDay and return two dd-MM-yyyy strings, start then
 * end.
 */
package unnamed;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public abstract class DateUtils
{
    public static String formatAfterMinutes(String format, int minutes)
    {
        // Adds the minutes to the current time in the default time zone. A negative count moves
        // back, and Calendar carries over into hours and days, so 23:50 plus 20 formats as 00:10
        // with the pattern HH:mm.
        Calendar instance = Calendar.getInstance();
        final Date calcCurrentDate = new Date();
        instance.setTime(calcCurrentDate);
        instance.add(Calendar.MINUTE, minutes);
        Date time = instance.getTime();
        return new SimpleDateFormat(format, Locale.ENGLISH).format(time);
    }

    public static String parseLocalDate(String stringWithDate, String format)
    {
        // Parsing is case-insensitive, so lowercase month names match MMM. The STRICT resolver
        // rejects impossible days, such as day 31 of a 30-day month. It also needs the year
        // written as uuuu, because yyyy is year-of-era and cannot resolve without an era field. A
        // failure throws DateTimeParseException, which is not caught here; the result is
        // LocalDate's ISO-8601 text.
        DateTimeFormatterBuilder builder =
                new DateTimeFormatterBuilder().
                        parseCaseInsensitive().
                        appendPattern(format);

        LocalDate date = LocalDate.parse(
                stringWithDate,
                builder.toFormatter(Locale.ENGLISH).
                        withResolverStyle(ResolverStyle.STRICT)
        );
        return date.toString();
    }

    public static String reformatDate(String dateString, String format, String reformat)
        throws ParseException
    {
        final Date date = DateUtils.parseDate(dateString, format);
        return new SimpleDateFormat(reformat, Locale.ENGLISH).format(date);
    }

    public static String convertUtcToIst(String dateStr, String outputFormat)
    {
        String formattedDate = "";
        try
        {
            // The input is parsed with the output pattern and read as UTC, then the same instant
            // is formatted with that pattern in Asia/Kolkata under the default locale. Any failure
            // is logged and leaves the empty string as the result.
            DateFormat utcFormat = new SimpleDateFormat(outputFormat, Locale.ENGLISH);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = utcFormat.parse(dateStr);

            DateFormat istFormat = new SimpleDateFormat(outputFormat);
            istFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
            formattedDate = istFormat.format(date);
        }
        catch (Exception e)
        {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        return formattedDate;
    }

    public static String formatNow(String format)
    {
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date());
    }

    public static String getCurrentTime(String format)
    {
        return formatNow(format);
    }

    public static String formatDate(Date date, String format)
    {
        return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
    }

    public static long getDaysBetween(String startDate, String endDate, String format)
    {
        long difference = 0;
        try
        {
            DateFormat dateFormatter = new SimpleDateFormat(format, Locale.ENGLISH);
            Date start = dateFormatter.parse(startDate);
            Date end = dateFormatter.parse(endDate);
            // Math.abs makes the order of the two dates irrelevant, and integer division truncates
            // partial days, so dates 36 hours apart give 1. A parse failure prints the stack trace
            // and returns 0.
            difference = Math.abs(end.getTime() - start.getTime()) / (24 * 60 * 60 * 1000);

            AppUtils.logMessage("DateUtility", "getDifferenceInDays: " + Long.toString(difference) + " days");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return difference;
    }



    public static int getHoursBetween(String startDate, String endDate, String format)
    {
        long difference = 0;
        try
        {
            DateFormat dateFormatter = new SimpleDateFormat(format, Locale.ENGLISH);
            Date start = dateFormatter.parse(startDate);
            Date end = dateFormatter.parse(endDate);
            // The count is signed: a start later than the end gives a negative count. Division
            // truncates toward zero, so 90 minutes gives 1 and minus 90 minutes gives -1. A
            // failure is logged and returns 0.
            difference = (end.getTime() - start.getTime()) / (60 * 60 * 1000);
        }
        catch (Exception e)
        {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        return (int) difference;
    }

    public static int getMinutesRemainder(String startDate, String endDate, String format)
    {
        int minutesRemainder = 20;
        try
        {
            DateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
            Date start = formatter.parse(startDate);
            Date end = formatter.parse(endDate);
            // Subtracts end from start, the reverse of getHoursBetween, and returns 20 when
            // parsing fails. The cast binds before %, and Java's remainder keeps the sign, so 105
            // minutes gives 45 and -105 gives -45.
            long minutes = (start.getTime() - end.getTime()) / (60 * 1000);
            minutesRemainder = (int) minutes % 60;
        }
        catch (Exception e)
        {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        return minutesRemainder;
    }

    public static List getCurrentMonthRange()
        throws ParseException
    {
        List months = new ArrayList();

        // Returns last month, not the current one. The day before the first of this month is the
        // last day of last month, and its month and year give the start. In January of year Y the
        // end is 31-12-(Y-1) and the start is 01-12-(Y-1), so the year rolls over without a
        // special case.
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH) + 1;

        String currentStartDate = "01-" + (month < 10 ? "0" + month : month) + "-" + c.get(Calendar.YEAR);

        String currentEndDateIn = DateUtils.getPreviousDay(DateUtils.parseDate(currentStartDate, "dd-MM-yyyy"));
        // Splitting the dd-MM-yyyy text on hyphens puts the month at index 1 and the year at index
        // 2.
        String[] startDateIn = Pattern.compile("[-]").split(currentEndDateIn);
        currentStartDate = "01" + "-" + startDateIn[1] + "-" + startDateIn[2];

        months.add(currentStartDate);
        months.add(currentEndDateIn);
        return months;
    }

    public static List getPreviousYearRange()
        throws ParseException
    {
        List months = new ArrayList();

        Calendar c = Calendar.getInstance();
        int monthValue = c.get(Calendar.MONTH) + 1;
        String currentStartDate = "01-" + (monthValue < 10 ? "0" + monthValue : monthValue) + "-" + c.get(Calendar.YEAR);
        String currentEndDateIn = DateUtils.getPreviousDay(DateUtils.parseDate(currentStartDate, "dd-MM-yyyy"));


        // The start is the first of the current month one year back, and the end is the last day
        // of last month, covering twelve whole months. In March of year Y that runs from
        // 01-03-(Y-1) to the end of February of Y.
        currentStartDate = "01-" + (monthValue < 10 ? "0" + monthValue : monthValue) + "-" + (c.get(Calendar.YEAR) - 1);

        months.add(currentStartDate);
        months.add(currentEndDateIn);
        return months;
    }

    public static List getLastSixMonthsRange()
        throws ParseException
    {

        List months = new ArrayList();
        Calendar c = Calendar.getInstance();
        int monthInt = c.get(Calendar.MONTH);
        int monthValue = monthInt + 1;
        String currentStartDate = "01-" + (monthValue < 10 ? "0" + monthValue : monthValue) + "-" + c.get(Calendar.YEAR);
        String currentEndDateIn = DateUtils.getPreviousDay(DateUtils.parseDate(currentStartDate, "dd-MM-yyyy"));

        // monthInt is zero-based, so monthInt - 5, read as a one-based month, is six months before
        // the current one. In August (monthInt 7) that is 2, giving 01-02-Y to 31-07-Y. The test
        // is > 0 because month 0 does not exist: in June (monthInt 5) the else branch gives 12, so
        // the range is 01-12-(Y-1) to 31-05-Y.
        int selectedMonthValue = monthInt - 5;
        if (selectedMonthValue > 0)
        {
            currentStartDate = "01-" + (selectedMonthValue < 10 ? "0" + selectedMonthValue : selectedMonthValue) + "-" + c.get(Calendar.YEAR);
            months.add(currentStartDate);
        }
        else
        {
            // the range starts in the previous year
            selectedMonthValue = monthInt + 7;
            // monthInt + 7 equals monthInt - 5 + 12. In March (monthInt 2) it gives 9, so the
            // range runs from 01-09-(Y-1) to the end of February of Y.
            currentStartDate = "01-" + (selectedMonthValue < 10 ? "0" + selectedMonthValue : selectedMonthValue) + "-" + (c.get(Calendar.YEAR) - 1);
            months.add(currentStartDate);
        }
        months.add(currentEndDateIn);
        return months;
    }


    public static String getDateSixDaysAgo()
    {

        String date = "";
        Calendar c = Calendar.getInstance();
        final Date calcCurrentDate = new Date();
        c.setTime(calcCurrentDate);
        // subtract 6 days
        c.add(Calendar.DATE, -6);
        // Calendar.add has already rolled the month and year back where needed. The day and the
        // zero-based month are then zero-padded by hand into dd-MM-yyyy, the same layout the
        // next-day, previous-day and previous-month helpers build.
        date += (c.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + c.get(Calendar.DAY_OF_MONTH) : c.get(Calendar.DAY_OF_MONTH)) + "-" +
                (c.get(Calendar.MONTH) + 1 < 10 ? "0" + (c.get(Calendar.MONTH) + 1) : (c.get(Calendar.MONTH) + 1)) + "-" + c.get(Calendar.YEAR);
        return date;

    }

    public static String getDateYearsFromNow(int count)
    {

        String date = "";
        Calendar c = Calendar.getInstance();
        final Date calcCurrentDate = new Date();
        c.setTime(calcCurrentDate);
        // count may be negative. Calendar.add pins a day that is missing in the target year, so 29
        // February plus one year becomes 28 February.
        c.add(Calendar.YEAR, count);
        date += (c.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + c.get(Calendar.DAY_OF_MONTH) : c.get(Calendar.DAY_OF_MONTH)) + "-" +
                (c.get(Calendar.MONTH) + 1 < 10 ? "0" + (c.get(Calendar.MONTH) + 1) : (c.get(Calendar.MONTH) + 1)) + "-" + c.get(Calendar.YEAR);
        return date;

    }

    public static String getNextDay(Date previousDate)
    {
        String date = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(previousDate);
        calendar.add(Calendar.DATE, 1);
        date += (calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + calendar.get(Calendar.DAY_OF_MONTH) : calendar.get(Calendar.DAY_OF_MONTH)) + "-" +
                (calendar.get(Calendar.MONTH) + 1 < 10 ? "0" + (calendar.get(Calendar.MONTH) + 1) : (calendar.get(Calendar.MONTH) + 1)) + "-" + calendar.get(Calendar.YEAR);
        return date;
    }

    public static String getPreviousDay(Date date)
    {
        String dateIn = "";
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // The time of day is dropped from the output, and Calendar handles month and year
        // boundaries, so the day before 1 January is 31-12 of the previous year.
        c.add(Calendar.DATE, -1);
        dateIn += (c.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + c.get(Calendar.DAY_OF_MONTH) : c.get(Calendar.DAY_OF_MONTH)) + "-" +
                (c.get(Calendar.MONTH) + 1 < 10 ? "0" + (c.get(Calendar.MONTH) + 1) : (c.get(Calendar.MONTH) + 1)) + "-" + c.get(Calendar.YEAR);
        return dateIn;

    }

    public static String getPreviousMonthDate(Date previousDate)
    {
        String date = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(previousDate);
        // Calendar.add clamps the day to the shorter month, so the 31st of a month whose previous
        // month has 30 days gives the 30th.
        calendar.add(Calendar.MONTH, -1);
        date += (calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + calendar.get(Calendar.DAY_OF_MONTH) : calendar.get(Calendar.DAY_OF_MONTH)) + "-" +
                (calendar.get(Calendar.MONTH) + 1 < 10 ? "0" + (calendar.get(Calendar.MONTH) + 1) : (calendar.get(Calendar.MONTH) + 1)) + "-" + calendar.get(Calendar.YEAR);
        return date;
    }


    public static String shiftByFiveHours(String dateIn,String pattern)
    {
        // Starts as the input, so a parse failure returns the input unchanged. On success the
        // output uses dd-MMM-yyyy HH:mm whatever the input pattern was.
        String dateString = dateIn;
        try
        {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            Date date = format.parse(dateIn);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // 5 hrs 00 mins
            cal.add(Calendar.MINUTE, (5 * 60));
            dateString = formatDate(cal.getTime(), "dd-MMM-yyyy HH:mm");
        }
        catch (Exception e)
        {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        AppUtils.logMessage("DateUtility", "getRequestedCreatedTime: dateTime: " + dateString);
        return dateString;
    }

    public static String getTimeAgoString(String publishedAtISO, String pattern)
    {
        String timeString = "";
        try
        {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            final Date parsedDate = format.parse(publishedAtISO);
            Calendar cal = Calendar.getInstance();
            cal.setTime(parsedDate);
            // 5 hrs 30 mins
            cal.add(Calendar.MINUTE, 330);
            final Date date = cal.getTime();

            final Date calcCurrentDate = new Date();
            // diff is now minus the shifted time. Every unit is truncated, and seconds, minutes
            // and hours are reduced to their remainder within the next larger unit. months uses a
            // floating divisor and is truncated by the cast.
            long diff = calcCurrentDate.getTime() - date.getTime();
            long seconds = diff / 1000 % 60;
            long minutes = diff / (60 * 1000) % 60;
            long hours = diff / (60 * 60 * 1000) % 24;
            long days = diff / (24 * 60 * 60 * 1000);
            long months = (long) (diff / 2.6279999994240003E9);
            long years = diff / ((long) 365 * 24 * 3600 * 1000);
            // Eight or more days, or any whole month or year, returns the shifted date as
            // dd-MMM-yyyy, and 1 to 7 days gives "N days ago". A diff of 2 h 15 min gives "2 hrs
            // ago", and 45 min gives " 45 mins ago" with a leading space. These early returns skip
            // the closing log lines.
            if (years > 0 || months > 0 || days > 7)
            {
                return reformatDate(formatDate(date, pattern), pattern, "dd-MMM-yyyy");
            }
            else if (years > 0 || months > 0)
            {
                if (years > 0)
                {
                    timeString = years + " yrs ";
                }
                if (months > 0)
                {
                    timeString += months + " months ago";
                }
            }
            else if (days > 0)
            {
                return days + " days ago";
            }
            else if (hours > 0)
            {
                return hours + " hrs ago";
            }
            else
            {
                // A future time gives a negative diff, so whole minutes below zero leave the
                // result empty. A diff between zero and minus one minute truncates to 0 and gives
                // " 0 mins ago".
                if (minutes >= 0)
                {
                    timeString += " " + minutes + " mins";
                }
                if (!timeString.isEmpty())
                {
                    timeString += " ago";
                }
            }
            AppUtils.logMessage("DateUtility", "hours: " + hours + " | minutes: " + minutes + " | seconds: " + seconds);
        }
        catch (Exception e)
        {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        AppUtils.logMessage("DateUtility", "timeString: " + timeString);
        return timeString;
    }

    public static Date parseDate(String date, String format)
        throws ParseException
    {
        // Like any SimpleDateFormat, this parse is lenient by default, so out-of-range fields roll
        // over instead of failing. Text after the matched pattern is ignored.
        return new SimpleDateFormat(format, Locale.ENGLISH).parse(date);
    }

    /**
     * True when the date lies at most 28 whole minutes in the past; more than 28 minutes returns
     * false. A date in the future gives a negative difference and passes this check.
     */
    public static boolean isWithinTwentyEightMinutes(Date formattedDate)
    {
        final Date todaysdate = new Date();
        final long diff = todaysdate.getTime() - formattedDate.getTime();
        final long minutes = diff / (60 * 1000) % 60;
        final long hours = diff / (60 * 60 * 1000) % 24;

        // TimeUnit.convert truncates, so 28 minutes 59 seconds counts as 28 and passes, while 29
        // minutes returns false.
        long total_minutes = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);
        AppUtils.logMessage("DateUtility", "total_minutes: total_minutes: " + total_minutes);
        if (total_minutes > 28)
        {
            return false;
        }
        AppUtils.logMessage("DateUtility", "diffHours: " + hours + " | diffMinutes: " + minutes);
        AppUtils.logMessage("DateUtility", "After diffMinutes: " + minutes);
        return minutes <= 28;

    }
}

/*
 * Schedules reminder alarms for the current user's saved notifications when the service is
 * started. onStart waits 100 ms and then assigns the alarm manager, store and list fields, loads
 * the notifications and sends each active one to the one-time, weekly or daily scheduler according
 * to its type. Each scheduler turns the stored 12-hour time into 24-hour hour and minute values
 * with toTwentyFourHourTime, works out the first trigger time with a Calendar and registers a
 * broadcast to AlarmReceiver. The broadcast carries alarmName (the notification comment) and
 * alarmId (the request code). The schedulers use the alarmManager field, so they work only after
 * onStart's task has assigned it.
 */
package apps.driefcase.com.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.broadcastreceiver.AlarmReceiver;
import apps.driefcase.com.model.NotificationModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.AppLogger;
import unnamed.LocalDocumentStore;

public class NotificationsService extends Service {
    /**
     * Assigned only inside onStart's delayed task; all three schedule methods call it.
     */
    private AlarmManager alarmManager;
    private LocalDocumentStore repository;
    /**
     * Raw List filled from the store; each entry is cast to NotificationModel when read.
     */
    private List notifications;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only by starting it.
        return null;
    }

    /**
     * Converts a 12-hour "hh:mm a" string into 24-hour "HH:mm", e.g. "07:45 PM" becomes "19:45";
     * the schedulers split the result on ":" to get the hour and minute.
     */
    public String toTwentyFourHourTime(String twelve_format) {
        // Locale.US makes the AM/PM marker parse in English whatever the device locale is.
        DateFormat twelveHourFormat = new SimpleDateFormat("hh:mm a", Locale.US);

        DateFormat twentyFourHourFormat = new SimpleDateFormat("HH:mm", Locale.US);

        Date date = null;
        try {
            date = twelveHourFormat.parse(twelve_format);
            // Prints both forms to standard output, e.g. "07:45 PM = 19:45".
            System.out.println(twelveHourFormat.format(date) + " = " + twentyFourHourFormat.format(date));
        } catch (Exception e) {
            AppLogger.logException(this.getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
        }
        return twentyFourHourFormat.format(date);
    }

    /**
     * Registers one repeating alarm for each selected weekday. Days are numbered as
     * Calendar.DAY_OF_WEEK numbers them, 1 (Sunday) to 7 (Saturday).
     */
    public void scheduleWeeklyAlarms(NotificationModel perietic) {
        // time[0] is the hour (0 to 23) and time[1] the minute; each case below parses them again.
        String []time = toTwentyFourHourTime(perietic.getNotify_time()).split(":");
        // mCalendar is shared by all loop iterations; each one sets it back to now before its case
        // moves it to the chosen day.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.SECOND, 0);
        // One Intent serves all selected days; alarmId is overwritten before every getBroadcast
        // call so that each call carries its own day's request code.
        Intent mAlarmIntent = new Intent(DriefCaseApplication.getAppContext(), AlarmReceiver.class);
        mAlarmIntent.putExtra("alarmName", perietic.getNotify_comment());
        PendingIntent pendingIntent;
        // Collects the selected weekday numbers in Monday-to-Sunday order. At most seven slots are
        // filled, and the rest stay 0.
        int days[] = new int[10];
        // Counts the selected days and is also the next free slot in days.
        int index = 0;
        if (perietic.isMonday()) {
            days[index] = 2;
            index++;
        }
        if (perietic.isTueday()) {
            days[index] = 3;
            index++;
        }
        if (perietic.isWednesday()) {
            days[index] = 4;
            index++;
        }
        if (perietic.isThursday()) {
            days[index] =5;
            index++;
        }
        if (perietic.isFriday()) {
            days[index] = 6;
            index++;
        }
        if (perietic.isSaturday()) {
            days[index] =7;
            index++;
        }
        if (perietic.isSunday()) {
            days[index] =1;
            index++;
        }

        // Visits all 10 slots. Slots left at 0 match no case, so nothing is scheduled for them;
        // for Monday and Friday, days is {2, 6, 0, ...} and only the first two slots schedule
        // alarms.
        for (int i = 0; i < days.length; i++) {
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            mCalendar.set(Calendar.SECOND, 0);

            // 604,800,000 ms, so each alarm repeats once a week from its first trigger.
            long weekTIme = 7 * 24 * 60 * 60 * 1000L;//7 days week 24 hr 60 min 60 sec 1000 millisec
            // Case N moves the calendar to the next day numbered N. If N is later in the week, it
            // adds N minus today; if N is earlier, it adds 7 - (today - N); if N is today, the day
            // stays unless the time has already passed. For example, on Thursday (5), case 2 adds
            // 7 - (5 - 2) = 4 days and lands on Monday.
            switch (days[i]) {

                case 1:
                    if (1 > mCalendar.get(Calendar.DAY_OF_WEEK)) {
                        mCalendar.add(Calendar.DAY_OF_MONTH, 1 - mCalendar.get(Calendar.DAY_OF_WEEK));

                    } else if (1 < mCalendar.get(Calendar.DAY_OF_WEEK)) {
                        mCalendar.add(Calendar.DAY_OF_MONTH, 7 - (mCalendar.get(Calendar.DAY_OF_WEEK) - 1));
                    } else {
                        // Same-day case: the alarm moves a week ahead when the hour is earlier
                        // than now, or the hour matches and the minute is earlier. When both hour
                        // and minute match the current ones, it stays today.
                        if (Integer.parseInt(time[0]) < mCalendar.get(Calendar.HOUR_OF_DAY)
                                || Integer.parseInt(time[0]) == mCalendar.get(Calendar.HOUR_OF_DAY) && Integer.parseInt(time[1]) < mCalendar.get(Calendar.MINUTE)) {
                            // Add 7 days to the calendar
                            mCalendar.add(Calendar.DAY_OF_MONTH, 7);
                        }
                    }
                    // Hour and minute are set only after the day has moved, so adding days never
                    // depends on the target time.
                    mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                    mCalendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                    long timeInMillis = mCalendar.getTimeInMillis();
                    // Request code is a per-weekday base (1000001 to 1000007) plus ten times the
                    // notification id, e.g. id 20 gives 1000201 on day 1. Each weekday of each
                    // notification therefore gets its own PendingIntent.
                    int nextID = 1000001 + perietic.getNotify_id() * 10;
                    mAlarmIntent.putExtra("alarmId", nextID);
                    // Requesting the same code again returns an equal PendingIntent, its extras
                    // updated to the current comment, and AlarmManager replaces any alarm already
                    // set with it.
                    pendingIntent = PendingIntent.getBroadcast(DriefCaseApplication.getAppContext(), nextID,
                            mAlarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                    // RTC_WAKEUP wakes the device at the trigger time.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, weekTIme, pendingIntent);
                    break;
                // Monday: from Wednesday (4) it adds 7 - (4 - 2) = 5 days; the request code is
                // 1000002 + id * 10, e.g. 1000202 for id 20.
                case 2:
                    if (2 > mCalendar.get(Calendar.DAY_OF_WEEK)) {
                        mCalendar.add(Calendar.DAY_OF_MONTH, 2 - mCalendar.get(Calendar.DAY_OF_WEEK));

                    } else if (2 < mCalendar.get(Calendar.DAY_OF_WEEK)) {
                        mCalendar.add(Calendar.DAY_OF_MONTH, 7 - (mCalendar.get(Calendar.DAY_OF_WEEK) - 2));
                    } else {
                        if (Integer.parseInt(time[0]) < mCalendar.get(Calendar.HOUR_OF_DAY)
                                || Integer.parseInt(time[0]) == mCalendar.get(Calendar.HOUR_OF_DAY) && Integer.parseInt(time[1]) < mCalendar.get(Calendar.MINUTE)) {
                            // Add 7 days to the calendar
                            mCalendar.add(Calendar.DAY_OF_MONTH, 7);
                        }
                    }
                    mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                    mCalendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                    long timeInMillis1 = mCalendar.getTimeInMillis();
                    int nextID1 = 1000002 + perietic.getNotify_id() * 10;
                    mAlarmIntent.putExtra("alarmId", nextID1);
                    pendingIntent = PendingIntent.getBroadcast(DriefCaseApplication.getAppContext(), nextID1,
                            mAlarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis1, weekTIme, pendingIntent);
                    break;
                // Tuesday: from Sunday (1) it adds 3 - 1 = 2 days; the request code base is
                // 1000003.
                case 3:
                    if (3 > mCalendar.get(Calendar.DAY_OF_WEEK)) {
                        mCalendar.add(Calendar.DAY_OF_MONTH, 3 - mCalendar.get(Calendar.DAY_OF_WEEK));

                    } else if (3 < mCalendar.get(Calendar.DAY_OF_WEEK)) {
                        mCalendar.add(Calendar.DAY_OF_MONTH, 7 - (mCalendar.get(Calendar.DAY_OF_WEEK) - 3));
                    } else {
                        if (Integer.parseInt(time[0]) < mCalendar.get(Calendar.HOUR_OF_DAY)
                                || Integer.parseInt(time[0]) == mCalendar.get(Calendar.HOUR_OF_DAY) && Integer.parseInt(time[1]) < mCalendar.get(Calendar.MINUTE)) {
                            // Add 7 days to the calendar
                            mCalendar.add(Calendar.DAY_OF_MONTH, 7);

                        }
                    }
                    mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                    mCalendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                    long timeInMillis3 = mCalendar.getTimeInMillis();
                    int nextID3 = 1000003 + perietic.getNotify_id() * 10;
                    mAlarmIntent.putExtra("alarmId", nextID3);
                    pendingIntent = PendingIntent.getBroadcast(DriefCaseApplication.getAppContext(), nextID3,
                            mAlarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis3, weekTIme, pendingIntent);
                    break;
                // Wednesday: from Friday (6) it adds 7 - (6 - 4) = 5 days; the request code base
                // is 1000004.
                case 4:
                    if (4 > mCalendar.get(Calendar.DAY_OF_WEEK)) {
                        mCalendar.add(Calendar.DAY_OF_MONTH, 4 - mCalendar.get(Calendar.DAY_OF_WEEK));

                    } else if (4 < mCalendar.get(Calendar.DAY_OF_WEEK)) {
                        mCalendar.add(Calendar.DAY_OF_MONTH, 7 - (mCalendar.get(Calendar.DAY_OF_WEEK) - 4));
                    } else {
                        if (Integer.parseInt(time[0]) < mCalendar.get(Calendar.HOUR_OF_DAY)
                                || Integer.parseInt(time[0]) == mCalendar.get(Calendar.HOUR_OF_DAY) && Integer.parseInt(time[1]) < mCalendar.get(Calendar.MINUTE)) {
                            // Add 7 days to the calendar
                            mCalendar.add(Calendar.DAY_OF_MONTH, 7);
                        }
                    }
                    mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                    mCalendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                    long timeInMillis4 = mCalendar.getTimeInMillis();
                    int nextID4 = 1000004 + perietic.getNotify_id() * 10;
                    mAlarmIntent.putExtra("alarmId", nextID4);
                    pendingIntent = PendingIntent.getBroadcast(DriefCaseApplication.getAppContext(), nextID4,
                            mAlarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis4, weekTIme, pendingIntent);
                    break;
                // Thursday: from Monday (2) it adds 5 - 2 = 3 days; the request code base is
                // 1000005.
                case 5:
                    if (5 > mCalendar.get(Calendar.DAY_OF_WEEK)) {
                        mCalendar.add(Calendar.DAY_OF_MONTH, 5 - mCalendar.get(Calendar.DAY_OF_WEEK));

                    } else if (5 < mCalendar.get(Calendar.DAY_OF_WEEK)) {
                        mCalendar.add(Calendar.DAY_OF_MONTH, 7 - (mCalendar.get(Calendar.DAY_OF_WEEK) - 5));
                    } else {
                        if (Integer.parseInt(time[0]) < mCalendar.get(Calendar.HOUR_OF_DAY)
                                || Integer.parseInt(time[0]) == mCalendar.get(Calendar.HOUR_OF_DAY) && Integer.parseInt(time[1]) < mCalendar.get(Calendar.MINUTE)) {
                            // Add 7 days to the calendar
                            mCalendar.add(Calendar.DAY_OF_MONTH, 7);
                        }
                    }
                    mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                    mCalendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                    long timeInMillis5 = mCalendar.getTimeInMillis();
                    int nextID5 = 1000005 + perietic.getNotify_id() * 10;
                    mAlarmIntent.putExtra("alarmId", nextID5);
                    pendingIntent = PendingIntent.getBroadcast(DriefCaseApplication.getAppContext(), nextID5,
                            mAlarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis5, weekTIme, pendingIntent);
                    break;
                // Friday: from Saturday (7) it adds 7 - (7 - 6) = 6 days; the request code base is
                // 1000006.
                case 6:
                    if (6 > mCalendar.get(Calendar.DAY_OF_WEEK)) {
                        mCalendar.add(Calendar.DAY_OF_MONTH, 6 - mCalendar.get(Calendar.DAY_OF_WEEK));

                    } else if (6 < mCalendar.get(Calendar.DAY_OF_WEEK)) {
                        mCalendar.add(Calendar.DAY_OF_MONTH, 7 - (mCalendar.get(Calendar.DAY_OF_WEEK) - 6));
                    } else {
                        if (Integer.parseInt(time[0]) < mCalendar.get(Calendar.HOUR_OF_DAY)
                                || Integer.parseInt(time[0]) == mCalendar.get(Calendar.HOUR_OF_DAY) && Integer.parseInt(time[1]) < mCalendar.get(Calendar.MINUTE)) {
                            // Add 7 days to the calendar
                            mCalendar.add(Calendar.DAY_OF_MONTH, 7);
                        }
                    }
                    mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                    mCalendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                    long timeInMillis6 = mCalendar.getTimeInMillis();
                    int nextID6 = 1000006 + perietic.getNotify_id() * 10;
                    mAlarmIntent.putExtra("alarmId", nextID6);
                    pendingIntent = PendingIntent.getBroadcast(DriefCaseApplication.getAppContext(), nextID6,
                            mAlarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis6, weekTIme, pendingIntent);
                    break;
                // Saturday is the highest day number, so any other day reaches it by adding 7 -
                // today, e.g. 3 days from Wednesday (4); the request code base is 1000007.
                case 7:
                    if (7 > mCalendar.get(Calendar.DAY_OF_WEEK)) {
                        mCalendar.add(Calendar.DAY_OF_MONTH, 7 - mCalendar.get(Calendar.DAY_OF_WEEK));

                    } else if (7 < mCalendar.get(Calendar.DAY_OF_WEEK)) {
                        mCalendar.add(Calendar.DAY_OF_MONTH, 7 - (mCalendar.get(Calendar.DAY_OF_WEEK) - 7));
                    } else {
                        if (Integer.parseInt(time[0]) < mCalendar.get(Calendar.HOUR_OF_DAY)
                                || Integer.parseInt(time[0]) == mCalendar.get(Calendar.HOUR_OF_DAY) && Integer.parseInt(time[1]) < mCalendar.get(Calendar.MINUTE)) {
                            // Add 7 days to the calendar
                            mCalendar.add(Calendar.DAY_OF_MONTH, 7);
                        }
                    }
                    mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                    mCalendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                    long timeInMillis7 = mCalendar.getTimeInMillis();
                    int nextID7 = 1000007 + perietic.getNotify_id() * 10;
                    mAlarmIntent.putExtra("alarmId", nextID7);
                    pendingIntent = PendingIntent.getBroadcast(DriefCaseApplication.getAppContext(), nextID7,
                            mAlarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis7, weekTIme, pendingIntent);
                    break;
              
            }

        }
    }

    /**
     * Daily alarm at the notify time, today or, once that time has passed, tomorrow, repeating
     * every 1000*60*60*24 = 86,400,000 ms. That value fits in an int.
     */
    public void scheduleDailyAlarm(NotificationModel perietic) {
        // Same conversion as the weekly path: time[0] is the hour and time[1] the minute.
        String []time = toTwentyFourHourTime(perietic.getNotify_time()).split(":");

        Calendar mCalendar = Calendar.getInstance();
        // Starts from today's date with the notify hour and minute, e.g. at 20:00 with "07:30 PM"
        // the first try is 19:30 today.
        mCalendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(time[0]));
        mCalendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        mCalendar.set(Calendar.SECOND, 0);
        // In that example 19:30 has already passed, so the first trigger moves to 19:30 tomorrow.
        if (mCalendar.getTimeInMillis() < System.currentTimeMillis()) {
            mCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent mAlarmIntent = new Intent(DriefCaseApplication.getAppContext(), AlarmReceiver.class);
        mAlarmIntent.putExtra("alarmName", perietic.getNotify_comment());
        // Here the alarmId extra and the request code are the notify id itself, with no per-day
        // offset as in the weekly path.
        mAlarmIntent.putExtra("alarmId", perietic.getNotify_id());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(DriefCaseApplication.getAppContext(), perietic.getNotify_id(),
                mAlarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), 1000*60*60*24, pendingIntent);
    }

    /**
     * Sets one non-repeating alarm at the notification's stored date and time.
     */
    public void scheduleOneTimeAlarm(NotificationModel perietic) {
        Intent mAlarmIntent = new Intent(DriefCaseApplication.getAppContext(), AlarmReceiver.class);
        mAlarmIntent.putExtra("alarmName", perietic.getNotify_comment());
        mAlarmIntent.putExtra("alarmId", perietic.getNotify_id());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(DriefCaseApplication.getAppContext(), perietic.getNotify_id(),
                mAlarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        String []time = toTwentyFourHourTime(perietic.getNotify_time()).split(":");

        // The notify date is split on "/" as day/month/year: date[0] is the day, date[1] the month
        // counted from 1, and date[2] the year.
        String date[] = perietic.getNotify_date().split("/");

        Calendar mCalendar= Calendar.getInstance();
        // Calendar.MONTH counts from 0, so the month from the string is reduced by 1. Calendar
        // resolves the set fields together when getTimeInMillis is called, so the order of these
        // set calls does not change the result.
        mCalendar.set(Calendar.MONTH, Integer.parseInt(date[1])-1);
        mCalendar.set(Calendar.YEAR,  Integer.parseInt(date[2]));
        mCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[0]));
        mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        mCalendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        mCalendar.set(Calendar.SECOND, 0);
        // RTC fires at that wall-clock time without waking the device; set registers it once, with
        // no repeat interval.
        alarmManager.set(AlarmManager.RTC, mCalendar.getTimeInMillis(), pendingIntent);
    }

    @Override
    public void onStart(Intent i, int startId) {
        super.onStart(i, startId);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // These three fields are first assigned here, before any schedule method runs.
                alarmManager = (AlarmManager) DriefCaseApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
                repository = DriefCaseApplication.getAppStorage();
                // Loads only the notifications stored for the current user id.
                notifications = repository.getNotifications(DriefCaseApplication.getCurrentUserId());
                for (int position = 0; position < notifications.size(); position++) {
                    NotificationModel calendar = (NotificationModel) notifications.get(position);
                    // Type 0 is scheduled as one-time, 1 as weekly and 2 as daily. Inactive
                    // entries and any other type value schedule nothing.
                    switch (calendar.getNotificationType()) {
                        case 0:
                            if (calendar.isAcive()) {
                                NotificationsService.this.scheduleOneTimeAlarm(calendar);
                                break;
                            }
                            break;

                        case 1:
                            if (calendar.isAcive()) {
                                NotificationsService.this.scheduleWeeklyAlarms(calendar);
                                break;
                            }
                            break;
                        case 2:
                            if (calendar.isAcive()) {
                                NotificationsService.this.scheduleDailyAlarm(calendar);
                                break;
                            }
                            break;
                    }
                }
            }
        }, 100);
    }
}

/*
 * Turns an alarm broadcast into a screen or a notification for the alarm's message. onReceive
 * first rebuilds the calendar field from the DayOfWeek and alarmTime extras, then checks this
 * process's importance. In the foreground it starts NotificationDialogActivity or Login itself; in
 * the background it calls showNotification. showNotification picks the tap target from the
 * vaccine_memberId extra and posts with the alarmId extra as the notification id, while both paths
 * read the login flag from DriefCaseApplication's secure preferences.
 */
package apps.driefcase.com.broadcastreceiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.Login;
import apps.driefcase.com.activity.NotificationDialogActivity;

import java.util.Calendar;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.VaccineMainFragment;

/**
 * Handles alarm broadcasts. If the app is in the foreground, it opens a dialog or the login screen.
 * Otherwise it posts a notification, but only for a logged-in user. Boot-completed broadcasts
 * never show anything.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Rebuilt by every onReceive: set to the current time, then moved to the weekday, hour and
     * minute from the extras when alarmTime is present.
     */
    Calendar calendar;

    /**
     * Posts nothing when alarmName is null or empty. The intent must carry extras, because
     * getExtras is dereferenced before any check. The notification id is alarmId, so a later alarm
     * with the same id replaces the earlier notification instead of adding another.
     */
    public void showNotification(Context context, Intent intent) {
        long when = System.currentTimeMillis();
        String msg = intent.getExtras().getString("alarmName");
        // getInt returns 0 when alarmId is missing, so all such alarms share notification id 0,
        // and also request code 0 in the member branch.
        int alarmID = intent.getExtras().getInt("alarmId");
        AppUtils.logMessage("AlarmReciver NotiID =", " " + alarmID);
        AppUtils.logMessage("AlarmReciver Extras =", " " + intent.getExtras().toString());
        if (msg != null && !msg.isEmpty()) {
            String notiTitle = context.getString(R.string.app_name);
            NotificationManager ntfPnManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent;
            // A missing, empty or all-zero member id counts as no member; the tap then opens
            // AppNavigationActivity with DontShowReview set to true.
            if (intent.getStringExtra("vaccine_memberId") == null || intent.getStringExtra("vaccine_memberId").isEmpty() || intent.getStringExtra("vaccine_memberId").equals("00000000-0000-0000-0000-000000000000")) {
                notificationIntent = new Intent(context, AppNavigationActivity.class).putExtra("DontShowReview", true);
            } else {
                notificationIntent = new Intent(context, VaccineMainFragment.class);

                // The extras are copied under the new keys member_id, user_id, mamber_name and
                // mamber_birthdate; the screen that reads them must use exactly these keys.
                Bundle bundle = new Bundle();
                bundle.putString("member_id", intent.getExtras().getString("vaccine_memberId"));
                bundle.putString("user_id", intent.getExtras().getString("user_Id"));
                bundle.putString("mamber_name", intent.getExtras().getString("vaccine_memberName"));
                bundle.putString("mamber_birthdate", intent.getExtras().getString("vaccine_member_birthdate"));
                notificationIntent.putExtras(bundle);
            }
            // If the target is already running in the task, the screens above it close and, with
            // SINGLE_TOP, that instance receives the intent instead of a new one being created.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pending;
            // Repeats the test above, so the pending-intent variant always matches the target
            // chosen there.
            if (intent.getStringExtra("vaccine_memberId") == null || intent.getStringExtra("vaccine_memberId").isEmpty() || intent.getStringExtra("vaccine_memberId").equals("00000000-0000-0000-0000-000000000000")) {
                // Request code 1 for every such alarm. PendingIntent matching ignores extras, so an
                // existing PendingIntent for the same target is returned with its earlier extras.
                pending = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                // One PendingIntent per notification id, its extras those of the latest alarm with
                // that id, so each member's notification opens that member's details.
                pending = PendingIntent.getActivity(context, alarmID, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // Off and on times in milliseconds, starting with a 500 ms wait; on Android O and
            // later the channel's pattern applies instead.
            long[] pattern = {500, 500, 500, 500, 500};
            Uri path = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // From Android O a notification needs a channel, so this branch sets channel 10001 on
            // the builder and creates that channel before notify. Older versions take sound and
            // vibration only from the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                Notification.Builder mNotifyBuilder = new Notification.Builder(context);
                mNotifyBuilder.setTicker(msg);
                mNotifyBuilder.setContentTitle(notiTitle);
                mNotifyBuilder.setContentText(msg);
                mNotifyBuilder.setAutoCancel(true);
                mNotifyBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_logo));
                mNotifyBuilder.setSmallIcon(R.drawable.notification_logo);
                mNotifyBuilder.setContentIntent(pending);
                mNotifyBuilder.setSound(path);
                mNotifyBuilder.setVibrate(pattern);
                mNotifyBuilder.setChannelId("10001");
                Notification notification = mNotifyBuilder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The id must match setChannelId above. If the channel already exists, recreating
                // it keeps its original lights and vibration, so changes to these settings do not
                // reach installed apps.
                NotificationChannel mNotificationChannel = new NotificationChannel("10001", "DRiefcase", importance);
                mNotificationChannel.enableLights(true);
                mNotificationChannel.setLightColor(Color.RED);
                mNotificationChannel.enableVibration(true);
                mNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(mNotificationChannel);
                mNotificationManager.notify(alarmID, notification);

            } else {
                Notification.Builder mNotifyBuilder = new Notification.Builder(context);
                mNotifyBuilder.setTicker(msg);
                mNotifyBuilder.setContentTitle(notiTitle);
                mNotifyBuilder.setContentText(msg);
                mNotifyBuilder.setAutoCancel(true);
                mNotifyBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_logo));
                mNotifyBuilder.setSmallIcon(R.drawable.notification_logo);
                mNotifyBuilder.setContentIntent(pending);
                mNotifyBuilder.setSound(path);
                mNotifyBuilder.setVibrate(pattern);
                Notification notification = mNotifyBuilder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                //Post a notification
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(alarmID, notification);
            }

        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String msg = intent.getStringExtra("alarmName");
            // Starts at the current time; without a DayOfWeek extra the weekday defaults to
            // today's.
            calendar = Calendar.getInstance();

            try {
                int dayOfWeek = intent.getIntExtra("DayOfWeek", calendar.get(Calendar.DAY_OF_WEEK));

                if (intent.hasExtra("alarmTime")) {
                    String time = intent.getStringExtra("alarmTime");

                    // alarmTime must be hour and minute separated by one space, so "7 30" sets
                    // 07:30:00.000 on the given weekday. Both numbers are parsed before any field
                    // is set, so a malformed or null value throws, is logged below, and leaves the
                    // calendar at the current time.
                    String splitTime[] = time.split(" ");
                    int Hour = Integer.parseInt(splitTime[0]);
                    int minute = Integer.parseInt(splitTime[1]);
                    calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                    calendar.set(Calendar.HOUR_OF_DAY, Hour);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                }
            } catch (Exception ex) {
                AppUtils.logError(getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
            }

            // The app's own process state says whether one of its screens is in front;
            // getRunningTasks lists only the app's own tasks, in front or not.
            ActivityManager.RunningAppProcessInfo appProcess = new ActivityManager.RunningAppProcessInfo();
            // getMyMemoryState fills appProcess with this process's state, so importance reflects
            // only this app.
            ActivityManager.getMyMemoryState(appProcess);
            // App in the foreground: show the dialog, otherwise post a notification
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // The dialog, like a notification, shows the alarmName extra: NotificationsService's
                // alarms carry no action. An empty one shows nothing.
                if ((msg != null && !msg.isEmpty()) && !Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                    try {
                        // The login flag defaults to false when absent. If reading it throws, the
                        // catch below opens Login, just as a logged-out user gets.
                        boolean loginStatus = DriefCaseApplication.getSecurePrefs().getBoolean(AppConstants.loginSessionKey, false);
                        if (loginStatus) {
                            Intent intentin = new Intent(context, NotificationDialogActivity.class);
                            // NEW_TASK is required because a receiver's context is not an
                            // activity; NO_HISTORY drops the dialog from the back stack once the
                            // user leaves it.
                            intentin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intentin.putExtra("message", msg);
                            context.startActivity(intentin);
                        } else {
                            Intent loginIntent = new Intent(context, Login.class);
                            // CLEAR_TASK with NEW_TASK empties the task first, so Login becomes
                            // its only screen.
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(loginIntent);
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        Intent loginIntent = new Intent(context, Login.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(loginIntent);
                    }
                }
            } else {

                // Here a blank alarmName still reaches showNotification, which returns without
                // posting.
                if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                    try {
                        boolean loginStatus = DriefCaseApplication.getSecurePrefs().getBoolean(AppConstants.loginSessionKey, false);
                        if (loginStatus) {
                            showNotification(context, intent);
                        }
                    } catch (Exception e) {
                        // A failure reading the login flag only logs and posts nothing, unlike the
                        // foreground path, which opens Login.
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }
                }
            }
        }
    }
}

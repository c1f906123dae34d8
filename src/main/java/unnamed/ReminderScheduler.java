/*
 * Turns each future vaccine due date of a member into a one-time reminder. scheduleReminders walks
 * the age groups and builds one NotificationModel per future due date. It stores that model
 * locally, appends it to the caller's scheduled list, then passes it to sendReminder and setAlarm,
 * which read only that model and the parsed date. The server post and the alarm are separate: a
 * failed post is only logged and leaves the stored notification and the alarm in place.
 */
package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.broadcastreceiver.AlarmReceiver;
import apps.driefcase.com.model.NotificationModel;
import apps.driefcase.com.model.VaccineBean;
import apps.driefcase.com.requestmodels.AddNotificationRequestModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sets a one-time reminder at 09:00 AM on the due date of every vaccine age group still ahead:
 * each is stored as a notification of the member, sent to the server (which the reminder check
 * asks) and set with AlarmManager in the form VaccineMainFragment.cancelAlarm cancels (request
 * code notify id, action the reminder text), which AlarmReceiver turns into a notification.
 */
public class ReminderScheduler {

    private final Activity activity;
    /**
     * The caller's own list, kept by reference and never replaced; every notification created is
     * appended here, so the caller sees each new reminder.
     */
    private final List scheduled;

    public ReminderScheduler(Activity activity, List scheduled) {
        this.activity = activity;
        this.scheduled = scheduled;
    }

    /**
     * Due dates come as "dd-MMM-yy" (VaccineDataCallback); groups without one, or already due,
     * get no reminder.
     */
    public void scheduleReminders(String memberId, String memberName, String birthDate, List vaccineGroups) {
        // A null list schedules nothing; an empty list simply runs the loop zero times.
        if (vaccineGroups == null) {
            return;
        }
        // Locale.US keeps English month abbreviations parseable whatever the device language is,
        // for example "05-Mar-25".
        SimpleDateFormat dueFormat = new SimpleDateFormat("dd-MMM-yy", Locale.US);
        // Re-formats the parsed date for storage and the server: "05-Mar-25" becomes "05/03/2025".
        SimpleDateFormat notifyFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        LocalDocumentStore store = DriefCaseApplication.getAppStorage();
        // Taken once with the current time of day, so a group due today parses to midnight, is
        // before this instant and gets no reminder.
        Date today = new Date();
        for (Object item : vaccineGroups) {
            VaccineBean group = (VaccineBean) item;
            Date dueDate;
            // A missing or unreadable due date makes parse throw, and that group is skipped
            // without stopping the others.
            try {
                dueDate = dueFormat.parse(group.getDueDate());
            } catch (Exception e) {
                continue;
            }
            if (dueDate == null || dueDate.before(today)) {
                continue;
            }
            NotificationModel notification = new NotificationModel();
            notification.setNotificationID(UUID.randomUUID().toString());
            // The nanosecond clock cut to int and masked with 0x7fffffff gives a non-negative id;
            // it is the PendingIntent request code that identifies the alarm.
            notification.setNotify_id((int) (System.nanoTime() & 0x7fffffff));
            notification.setNotificationType(0);
            notification.setNotify_date(notifyFormat.format(dueDate));
            // Matches the 9 o'clock hour that setAlarm puts on the due date.
            notification.setNotify_time("09:00 AM");
            notification.setNotify_comment(activity.getString(R.string.vaccine_reminder_message, group.getAge(), memberName));
            notification.setIsAcive(true);
            notification.setMemberId(memberId);
            store.insertNotification(notification, DriefCaseApplication.getAppUserId());
            scheduled.add(notification);
            sendReminder(notification);
            setAlarm(notification, dueDate);
        }
    }

    private void setAlarm(NotificationModel notification, Date dueDate) {
        Intent intent = new Intent(DriefCaseApplication.getAppContext(), AlarmReceiver.class);
        // PendingIntent matching looks at the action and the request code but not at the extras,
        // so the reminder text is placed in the action to tell alarms apart.
        intent.setAction(notification.getNotify_comment());
        intent.putExtra("alarmName", notification.getNotify_comment());
        intent.putExtra("alarmId", notification.getNotify_id());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(DriefCaseApplication.getAppContext(),
                notification.getNotify_id(), intent, PendingIntent.FLAG_IMMUTABLE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dueDate);
        // Only the hour is set. The date parsed from "dd-MMM-yy" already has zero minutes, seconds
        // and milliseconds, so the alarm falls at 09:00:00 local time.
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm does not wake the device; it is delivered the next time the device is
        // awake.
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
    }

    private void sendReminder(NotificationModel notification) {
        AddNotificationRequestModel request = new AddNotificationRequestModel();
        request.UserId = DriefCaseApplication.getAppUserId();
        request.MemberId = notification.getMemberId();
        request.Comment = notification.getNotify_comment();
        request.NotificationType = String.valueOf(notification.getNotificationType());
        request.OfflineNotificationId = notification.getNotificationID();
        request.OneTimeDate = notification.getNotify_date();
        request.SetTime = notification.getNotify_time();
        // The request is built first and sent only from the token callback, once refreshToken
        // produces a token; the error code and message are not checked.
        new AuthTokenManager(activity, (token, errorCode, errorMessage) ->
                ApiClient.getClient("").getService("").addNotification(token, request).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        AppUtils.logMessage("ReminderScheduler", "Add notification response: " + response.body());
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        AppUtils.logMessage("ReminderScheduler", "Add notification failed: " + t.getMessage());
                    }
                })).refreshToken();
    }
}

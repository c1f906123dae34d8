package unnamed;

import android.app.Activity;
import android.content.Intent;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.NotificationModel;
import apps.driefcase.com.model.VaccineBean;
import apps.driefcase.com.service.NotificationsService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Sets a one-time reminder at 09:00 AM on the due date of every vaccine age group still ahead:
 * each is stored as a notification of the member and NotificationsService registers the alarms.
 */
public class ReminderScheduler {

    private final Activity activity;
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
        if (vaccineGroups == null) {
            return;
        }
        SimpleDateFormat dueFormat = new SimpleDateFormat("dd-MMM-yy", Locale.US);
        SimpleDateFormat notifyFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        LocalDocumentStore store = DriefCaseApplication.getAppStorage();
        Date today = new Date();
        for (Object item : vaccineGroups) {
            VaccineBean group = (VaccineBean) item;
            Date dueDate;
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
            notification.setNotify_id((int) (System.nanoTime() & 0x7fffffff));
            notification.setNotificationType(0);
            notification.setNotify_date(notifyFormat.format(dueDate));
            notification.setNotify_time("09:00 AM");
            notification.setNotify_comment(activity.getString(R.string.vaccine_reminder_message, group.getAge(), memberName));
            notification.setIsAcive(true);
            notification.setMemberId(memberId);
            store.insertNotification(notification, DriefCaseApplication.getAppUserId());
            scheduled.add(notification);
        }
        activity.startService(new Intent(activity, NotificationsService.class));
    }
}

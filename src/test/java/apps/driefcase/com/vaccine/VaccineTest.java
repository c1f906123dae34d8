/*
 * Tests the vaccine schedule fragment and the reminder alarms against the test server and the
 * app's local storage. openVaccines signs in, gives the user a birth date fifty days back and
 * hosts VaccineMainFragment in a bare FragmentActivity. row then lays out the expandable list so
 * group headers and vaccine rows can be found by their text and clicked. Reminder tests store
 * NotificationModel records with keepDailyReminder or keepWeeklyReminder, start
 * NotificationsService to turn them into alarms, and fire an alarm's PendingIntent by hand.
 * inBackground sets a process importance under which a fired reminder becomes a notification,
 * while without it a dialog activity starts.
 */
package apps.driefcase.com.vaccine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.NotificationDialogActivity;
import apps.driefcase.com.broadcastreceiver.AlarmReceiver;
import apps.driefcase.com.model.NotificationModel;
import apps.driefcase.com.service.DownloadFileService;
import apps.driefcase.com.service.NotificationsService;
import apps.driefcase.com.services.ServicesTest;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager;

import unnamed.VaccineMainFragment;

/** Vaccines: a member's schedule, mark given, reminders, the schedule PDF. */
public class VaccineTest extends ServicesTest {

    /**
     * Set by openVaccines to the id that signIn returns.
     */
    private String memberId;

    /** The signed-in user, born 50 days ago, opens the vaccines card as the dashboard does. */
    private VaccineMainFragment openVaccines() {
        memberId = signIn("9876543210");
        LocalDate born = LocalDate.now().minusDays(50);
        JsonObject user = server.store().find("users", "UserId", memberId).get(0);
        // The server keeps the birth date in ISO form, year-month-day, while the fragment's
        // argument below uses month/day/year. Both describe the same day, fifty days back.
        user.addProperty("BirthDate", born.toString());
        // Putting the changed record back stores the birth date, so the schedule the server
        // returns is worked out from it.
        server.store().put("users", user);
        Bundle args = new Bundle();
        args.putString("membername", "Asha");
        args.putString("memberid", memberId);
        args.putString("birthdate", born.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")));
        VaccineMainFragment fragment = new VaccineMainFragment();
        fragment.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so getView() is ready as soon as this method
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The list row (group header or vaccine) showing that text, or null. */
    private static View row(ExpandableListView list, int textId, String text) {
        // ListView creates child views only during layout. Measuring and laying it out 20000
        // pixels tall lets the rows of this short list exist as children to be searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(textId);
            // getText returns a CharSequence, so contentEquals compares the characters. The first
            // matching child is returned, and null means no laid-out row shows that text.
            if (label != null && text.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void scheduleThenMarkGiven() throws Exception {
        VaccineMainFragment fragment = openVaccines();
        ExpandableListView list = fragment.getView().findViewById(R.id.expandablelistview);
        assertTrue(idleUntil(() -> row(list, R.id.vaccinename, "BCG") != null));
        // The server's schedule for a child this age has six age groups. The "6 weeks" header then
        // counts none of its six vaccines as given.
        assertEquals(6, list.getExpandableListAdapter().getGroupCount());
        View header = row(list, R.id.age_txt, "6 weeks");
        assertEquals("( 0 / 6 )", ((TextView) header.findViewById(R.id.given_vaccine_no)).getText().toString());
        row(list, R.id.vaccinename, "BCG").findViewById(R.id.linearLayout1).performClick();
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TextView) popup.findViewById(R.id.batch_txt)).setText("B-101");
        LocalDate today = LocalDate.now();
        ((DatePicker) popup.findViewById(R.id.give_on)).updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        popup.findViewById(R.id.ok_btn).performClick();
        assertTrue(idleUntil(() -> !server.store().list("member_vaccines").isEmpty()));
        // The batch text entered in the popup is stored on the server record as Remarks.
        assertEquals("B-101", server.store().list("member_vaccines").get(0).get("Remarks").getAsString());
        // The list is loaded again and shows the vaccine as given today.
        String shown = today.format(DateTimeFormatter.ofPattern("dd-MMM-yy"));
        assertTrue(idleUntil(() -> shown.contentEquals(((TextView) row(list, R.id.vaccinename, "BCG").findViewById(R.id.givenon_tv)).getText())));
    }

    @Test
    public void ownVaccineAddedToAgeGroup() throws Exception {
        VaccineMainFragment fragment = openVaccines();
        ExpandableListView list = fragment.getView().findViewById(R.id.expandablelistview);
        assertTrue(idleUntil(() -> row(list, R.id.age_txt, "At birth") != null));
        row(list, R.id.age_txt, "At birth").findViewById(R.id.addImgBtn).performClick();
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TextView) popup.findViewById(R.id.vaccine_autocomplete_txt)).setText("Vitamin K");
        LocalDate today = LocalDate.now();
        ((DatePicker) popup.findViewById(R.id.give_on)).updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        popup.findViewById(R.id.ok_btn).performClick();
        // A name the app does not know is confirmed as a new vaccine first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        assertTrue(idleUntil(() -> row(list, R.id.vaccinename, "Vitamin K") != null));
        // The header count must now read one given out of four for "At birth".
        assertEquals("( 1 / 4 )", ((TextView) row(list, R.id.age_txt, "At birth").findViewById(R.id.given_vaccine_no)).getText().toString());
    }

    @Test
    public void givenDateInFutureIsRefused() throws Exception {
        VaccineMainFragment fragment = openVaccines();
        ExpandableListView list = fragment.getView().findViewById(R.id.expandablelistview);
        assertTrue(idleUntil(() -> row(list, R.id.vaccinename, "BCG") != null));
        row(list, R.id.vaccinename, "BCG").findViewById(R.id.linearLayout1).performClick();
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        ((DatePicker) popup.findViewById(R.id.give_on)).updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        popup.findViewById(R.id.ok_btn).performClick();
        // A date after today shows the resource's message as a toast and sends nothing to the
        // server.
        assertEquals(fragment.getString(R.string.given_date_cannot_be_greater_than_current_date), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().list("member_vaccines").isEmpty());
    }

    @Test
    public void reminderAlarmNotifiesThenDelete() throws Exception {
        VaccineMainFragment fragment = openVaccines();
        ExpandableListView list = fragment.getView().findViewById(R.id.expandablelistview);
        assertTrue(idleUntil(() -> list.getExpandableListAdapter() != null));
        fragment.getView().findViewById(R.id.reminder_clock).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        // One reminder for each age group still ahead (10 weeks, 14 weeks, 9 months, 12 months).
        assertTrue(idleUntil(() -> server.store().list("vaccine_notifications").size() == 4));
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // Each of the four server reminders has its own alarm set on the device.
        assertEquals(4, shadowOf(alarms).getScheduledAlarms().size());

        // The alarm goes off while another app is in front: the reminder is a notification.
        inBackground();
        // getNextScheduledAlarm gives the earliest alarm. Sending its operation runs the receiver
        // as if the alarm had gone off.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertTrue(idleUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The text must name the member whose vaccines these are.
        assertTrue(shown.extras.getString(Notification.EXTRA_TEXT).contains("Asha"));

        fragment.getView().findViewById(R.id.reminder_clock).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        // The same clock and save pair turn reminders off again. Both the server records and every
        // device alarm must be gone.
        assertTrue(idleUntil(() -> server.store().list("vaccine_notifications").isEmpty()));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    /** The app has no screen in front: its process runs only the alarm's receiver. */
    private static void inBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = android.os.Process.myPid();
        // IMPORTANCE_SERVICE is below foreground, so the app's only process counts as not being in
        // front.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    /** The user left the app with Home: its task stays (the only one the system lists to it), behind the launcher. */
    @Test
    public void reminderWhileAppSitsBehindIsANotification() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = weeklyReminderAlarm();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), AppNavigationActivity.class);
        // A task whose base is AppNavigationActivity still exists. Only the process importance set
        // next shows the app is behind, and the reminder must still be a notification.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        inBackground();
        alarm.operation.send();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertTrue(idleUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1));
        assertEquals("Weekly check-up", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    /** The notification goes out on the channel the app creates for it (Android 8 and later drop one without). */
    @Test
    public void reminderNotificationIsOnTheAppsChannel() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = weeklyReminderAlarm();
        inBackground();
        alarm.operation.send();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertTrue(idleUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1));
        String channel = shadowOf(notifications).getAllNotifications().get(0).getChannelId();
        // The channel id must be set and must name a channel already created on the
        // NotificationManager.
        assertTrue(channel != null && notifications.getNotificationChannel(channel) != null);
    }

    /** A reminder the service set rings while the app is open: its dialog shows the reminder's text. */
    @Test
    public void reminderWhileAppIsOpenShowsItsDialog() throws Exception {
        weeklyReminderAlarm().operation.send();
        // A one-element array lets the lambda store the found intent, since lambdas can capture
        // only effectively final locals.
        Intent[] dialog = new Intent[1];
        // inBackground is not called here, so the fired reminder starts NotificationDialogActivity
        // instead of posting a notification.
        assertTrue(idleUntil(() -> (dialog[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(NotificationDialogActivity.class.getName(), dialog[0].getComponent().getClassName());
        assertEquals("Weekly check-up", dialog[0].getStringExtra("message"));
    }

    /** Vaccine reminders for two members: each notification opens its own member's vaccines. */
    @Test
    public void eachMembersVaccineNotificationOpensThatMember() throws Exception {
        signIn("9876543210");
        inBackground();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The broadcasts go straight to AlarmReceiver with alarm ids 1 and 2, as fired alarms
        // would deliver them.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("alarmName", "6 weeks vaccination is due for Asha")
                .putExtra("alarmId", 1).putExtra("vaccine_memberId", "member-asha").putExtra("vaccine_memberName", "Asha"));
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("alarmName", "9 months vaccination is due for Ravi")
                .putExtra("alarmId", 2).putExtra("vaccine_memberId", "member-ravi").putExtra("vaccine_memberName", "Ravi"));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertTrue(idleUntil(() -> shadowOf(notifications).getAllNotifications().size() == 2));
        // The notification ids match the alarmIds. Each tap intent must carry its own member's id
        // in "member_id".
        assertEquals("member-asha", shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent().getStringExtra("member_id"));
        assertEquals("member-ravi", shadowOf(shadowOf(notifications).getNotification(2).contentIntent).getSavedIntent().getStringExtra("member_id"));
    }

    /** Weekly reminders 20 on Mondays and 21 on Sundays each keep their own alarm. */
    @Test
    public void weeklyRemindersOnNeighbouringDaysBothRing() throws Exception {
        String userId = signIn("9876543210");
        // Reminder 20 rings on Mondays only and reminder 21 on Sundays only. Two alarms must
        // remain, so neither replaces the other.
        keepWeeklyReminder(userId, 20, "09:30 PM", true, false, false, false, false, false, false);
        keepWeeklyReminder(userId, 21, "09:30 PM", false, false, false, false, false, false, true);
        Robolectric.buildService(NotificationsService.class).create().startCommand(0, 1);
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        assertTrue(idleUntil(() -> shadowOf(alarms).getScheduledAlarms().size() == 2));
    }

    /** A daily reminder at midnight, set later in the day, first rings tomorrow at midnight, not at once. */
    @Test
    public void dailyReminderPastItsTimeRingsTomorrow() throws Exception {
        keepDailyReminder(signIn("9876543210"), 30, "Evening walk");
        Robolectric.buildService(NotificationsService.class).create().startCommand(0, 1);
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        assertTrue(idleUntil(() -> shadowOf(alarms).getScheduledAlarms().size() == 1));
        long at = shadowOf(alarms).getScheduledAlarms().get(0).getTriggerAtMs();
        // A midnight time has already passed today, so the trigger must fall after now and no more
        // than one DAY ahead, which is tomorrow's midnight. The message shows the trigger date if
        // the check fails.
        assertTrue(new java.util.Date(at).toString(), at > System.currentTimeMillis() && at <= System.currentTimeMillis() + DAY);
    }

    /** The user changes a daily reminder's text; set again, the alarm rings with the new text. */
    @Test
    public void editedReminderRingsWithItsNewText() throws Exception {
        String userId = signIn("9876543210");
        String kept = keepDailyReminder(userId, 30, "Evening walk");
        Robolectric.buildService(NotificationsService.class).create().startCommand(0, 1);
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        assertTrue(idleUntil(() -> shadowOf(alarms).getScheduledAlarms().size() == 1));
        // The old record is deleted and a new one is stored under the same notify id 30 with new
        // text, as an edit would be saved.
        DriefCaseApplication.getAppStorage().deleteNotification(userId, kept);
        keepDailyReminder(userId, 30, "Evening walk with Asha");
        Robolectric.buildService(NotificationsService.class).create().startCommand(0, 1);
        // The alarm's saved intent carries the reminder text as "alarmName". Polling waits for the
        // second service run to replace the intent.
        assertTrue(idleUntil(() -> "Evening walk with Asha".equals(shadowOf(shadowOf(alarms).getScheduledAlarms().get(0).operation).getSavedIntent().getStringExtra("alarmName"))));
        // One alarm, not two, shows the new alarm replaced the earlier one for notify id 30.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Stores an active daily reminder at midnight for the signed-in user, as the app keeps them; returns its id. */
    private static String keepDailyReminder(String userId, int id, String comment) {
        // The current user is set before the insert, so the record is kept for the user that
        // signIn returned.
        DriefCaseApplication.setCurrentUserId(userId);
        NotificationModel daily = new NotificationModel();
        daily.setNotificationID(UUID.randomUUID().toString());
        daily.setNotify_id(id);
        // Type 2 together with an empty date is what the daily reminder tests use. The weekly
        // helper uses type 1.
        daily.setNotificationType(2);
        daily.setNotify_time("12:00 AM");
        daily.setNotify_date("");
        daily.setNotify_comment(comment);
        daily.setIsAcive(true);
        DriefCaseApplication.getAppStorage().insertNotification(daily, userId);
        return daily.getNotificationID();
    }

    /** A weekly reminder kept on the device, for Mondays at 9:30 PM, rings on a Monday at 21:30 within the coming week and then each week. */
    @Test
    public void weeklyReminderRingsOnItsDayAtItsTime() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = weeklyReminderAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Calendar reads the trigger in the default zone, so the day and the 21:30 time are local
        // wall-clock values.
        assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() && alarm.getTriggerAtMs() <= System.currentTimeMillis() + WEEK);
        // The alarm repeats, and its interval must be exactly one WEEK.
        assertEquals(WEEK, alarm.getIntervalMs());
    }

    /** The alarm the app sets for a reminder on Mondays at 9:30 PM. */
    private ShadowAlarmManager.ScheduledAlarm weeklyReminderAlarm() throws InterruptedException {
        // This signs in the same user each time and keeps reminder 20 for Mondays. It then starts
        // the service and waits until exactly one alarm is set.
        keepWeeklyReminder(signIn("9876543210"), 20, "09:30 PM", true, false, false, false, false, false, false);
        Robolectric.buildService(NotificationsService.class).create().startCommand(0, 1);
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        assertTrue(idleUntil(() -> shadowOf(alarms).getScheduledAlarms().size() == 1));
        return shadowOf(alarms).getScheduledAlarms().get(0);
    }

    /** Reminders for every day, one at midnight and one at 11:59 PM, each ring within the coming week, once on each day. */
    @Test
    public void dailyWeeklyRemindersEachRingWithinTheWeek() throws Exception {
        String userId = signIn("9876543210");
        keepWeeklyReminder(userId, 100, "12:00 AM", true, true, true, true, true, true, true);
        keepWeeklyReminder(userId, 200, "11:59 PM", true, true, true, true, true, true, true);
        Robolectric.buildService(NotificationsService.class).create().startCommand(0, 1);
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // Two reminders, each on all seven days, give 7 × 2 = 14 alarms, one for each reminder on
        // each day.
        assertTrue(idleUntil(() -> shadowOf(alarms).getScheduledAlarms().size() == 14));
        long now = System.currentTimeMillis();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The lower bound allows a trigger up to 60 seconds before now, so an alarm set for
            // the current minute still passes. The upper bound is one WEEK ahead.
            assertTrue(new java.util.Date(alarm.getTriggerAtMs()).toString(), alarm.getTriggerAtMs() > now - 60 * 1000 && alarm.getTriggerAtMs() <= now + WEEK);
        }
    }

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 milliseconds.
     */
    private static final long WEEK = 7 * 24 * 60 * 60 * 1000L;

    /** Stores an active weekly reminder for the signed-in user, as the app keeps them. */
    private static void keepWeeklyReminder(String userId, int id, String time, boolean mon, boolean tue, boolean wed, boolean thu, boolean fri, boolean sat, boolean sun) {
        DriefCaseApplication.setCurrentUserId(userId);
        NotificationModel weekly = new NotificationModel();
        weekly.setNotificationID(UUID.randomUUID().toString());
        weekly.setNotify_id(id);
        weekly.setNotificationType(1);
        weekly.setNotify_time(time);
        weekly.setNotify_date("");
        // The day flags come in the parameter order, Monday first and Sunday last, each passed to
        // its own setter.
        weekly.setIsMonday(mon);
        weekly.setIsTueday(tue);
        weekly.setIsWednesday(wed);
        weekly.setIsThursday(thu);
        weekly.setIsFriday(fri);
        weekly.setIsSaturday(sat);
        weekly.setIsSunday(sun);
        weekly.setNotify_comment("Weekly check-up");
        weekly.setIsAcive(true);
        DriefCaseApplication.getAppStorage().insertNotification(weekly, userId);
    }

    @Test
    public void schedulePdfOpensInViewer() throws Exception {
        VaccineMainFragment fragment = openVaccines();
        ExpandableListView list = fragment.getView().findViewById(R.id.expandablelistview);
        assertTrue(idleUntil(() -> list.getExpandableListAdapter() != null));
        fragment.getView().findViewById(R.id.pdf_download_btn).performClick();
        // The app starts its download service once the server has named the schedule's document.
        Intent[] download = new Intent[1];
        // Robolectric records a started service rather than running it, so the intent is caught
        // here and the service is started by hand just below.
        assertTrue(idleUntil(() -> (download[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null));
        Robolectric.buildService(DownloadFileService.class, download[0]).create().startCommand(0, 1);
        Intent[] viewer = new Intent[1];
        // The download runs on the service's background task.
        for (int i = 0; i < 4 && viewer[0] == null; i++) {
            idleUntil(() -> (viewer[0] = shadowOf(fragment.getActivity()).getNextStartedActivity()) != null);
        }
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertEquals("application/pdf", viewer[0].getType());
        assertTrue(viewer[0].getData().getPath().endsWith("/Vaccine.pdf"));
        // The viewer reads the decrypted copy the app kept under its files.
        java.nio.file.Path file;
        try (java.util.stream.Stream<java.nio.file.Path> found = java.nio.file.Files.walk(fragment.getActivity().getFilesDir().toPath())) {
            // Files.walk is closed by try-with-resources. findFirst().get() throws if no
            // Vaccine.pdf exists under the files directory.
            file = found.filter(path -> path.endsWith("Vaccine.pdf")).findFirst().get();
        }
        // ISO_8859_1 maps each byte to one character, so binary PDF bytes read without error. The
        // file must start with the "%PDF" header and contain "BCG" in its raw bytes.
        String text = new String(java.nio.file.Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF") && text.contains("BCG"));
    }
}

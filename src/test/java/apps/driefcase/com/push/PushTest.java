/*
 * Drives the app's Firebase messaging service, its push dialog screens and its token registration
 * paths inside Robolectric. Each test checks what reaches the notification manager, the job
 * scheduler or the test server. The receive helper fakes a running task for the app, hands one
 * data message to the service and returns the notifications posted so far. The tap on a posted
 * notification is read back through the shadow's saved intent, and for the blood SOS case it is
 * replayed into AppNavigationActivity to see what that screen starts next.
 */
package apps.driefcase.com.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.NotiBloodDialogActivity;
import apps.driefcase.com.activity.NotiClevertapDialogActivity;
import apps.driefcase.com.activity.NotificationDialogActivity;
import apps.driefcase.com.fcm.FCMRegistrationIntentService;
import apps.driefcase.com.fcm.MyFirebaseMessagingService;
import apps.driefcase.com.fcm.MyJobIntentService;
import apps.driefcase.com.home.HomeBase;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;


/** Push messages: the app's own (by CustomData Type) show a notification that opens the screen they name. */
public class PushTest extends HomeBase {

    /**
     * Returns the shadow's whole list, so within one test it holds every notification posted so
     * far, not only the one this message caused. The task list it sets replaces any list set
     * earlier in the same test.
     */
    private List<Notification> receive(String payload, String customData) {
        // The app posts only while one of its tasks runs.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), AppNavigationActivity.class);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Only the data map is filled. "payload" carries the visible text, and "CustomData" is a
        // JSON object whose Type the tests pair with a screen.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.example")
                .addData("payload", payload).addData("CustomData", customData).build());
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void sharedDocumentPushOpensSharedWithMe() throws Exception {
        signIn("9876543210");
        List<Notification> shown = receive("Asha shared a report with you", "{\"Type\":4}");
        assertEquals(1, shown.size());
        assertEquals("Asha shared a report with you", shadowOf(shown.get(0)).getContentText().toString());

        // The home host opens on Shared-with-me (a DOCS screen: only that it is named).
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // The saved intent is the one wrapped in the notification's PendingIntent. Its component
        // and its "open" extra are what AppNavigationActivity receives on a tap.
        assertEquals(AppNavigationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("sharedwithme", open.getStringExtra("open"));
    }

    @Test
    public void pushWhileSignedOutShowsNothing() {
        // There is no signIn here, so the same Type 4 message must leave the notification list
        // empty.
        assertTrue(receive("Asha shared a report with you", "{\"Type\":4}").isEmpty());
    }

    @Test
    public void pushDialogsShowTheirMessages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotiClevertapDialogActivity.class)
                .putExtra("Title", "Vaccine due").putExtra("message", "Riya's measles dose is due");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The running task's base activity is the dialog itself, so the app sees one of its own
        // tasks running while the dialog is built.
        task.baseActivity = intent.getComponent();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        NotiClevertapDialogActivity dialog = Robolectric.buildActivity(NotiClevertapDialogActivity.class, intent).setup().get();
        assertEquals("Vaccine due", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Riya's measles dose is due", ((TextView) dialog.findViewById(R.id.txt_notificationtext)).getText().toString());
        dialog.findViewById(R.id.btnClose).performClick();
        assertTrue(dialog.isFinishing());

        // A reminder while the app is open (AlarmReceiver) shows its message in a dialog.
        Robolectric.buildActivity(NotificationDialogActivity.class,
                new Intent().putExtra("message", "Take your evening dose")).setup();
        // The text is read through ShadowDialog rather than the activity's views, because it shows
        // in the framework's own message view, android.R.id.message.
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Take your evening dose", text.getText().toString());
    }

    @Test
    public void newTokenIsQueuedForRegistration() {
        DriefCaseApplication.setDeviceTokenUpdated(true); // an earlier token reached the server
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("token-1");
        assertTrue(DriefCaseApplication.isDeviceTokenUpdated()); // read as: still to be sent
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job pending under id 1001 must name MyJobIntentService. If nothing was scheduled
        // under that id, getPendingJob returns null and the chained call fails the test.
        assertEquals(MyJobIntentService.class.getName(), jobs.getPendingJob(1001).getService().getClassName());
    }

    @Test
    public void bloodSosPushOpensTheSosDialog() throws Exception {
        signIn("9876543210");
        List<Notification> shown = receive("O+ blood needed at City Hospital",
                "{\"Type\":6,\"BloodSOSId\":\"SOS9\",\"Email\":\"bank@hospital.example\",\"MessageId\":\"41\"}");
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // Building AppNavigationActivity with the tapped intent replays the user's tap.
        // awaitStarted then waits for that screen to start the blood dialog by itself.
        AppNavigationActivity home = Robolectric.buildActivity(AppNavigationActivity.class, open).setup().get();
        Intent dialog = awaitStarted(home, NotiBloodDialogActivity.class);
        assertEquals("O+ blood needed at City Hospital", dialog.getStringExtra("message"));
        assertEquals("SOS9", dialog.getStringExtra("BloodSOSId"));
    }

    @Test
    public void cleverTapPushIsRenderedByCleverTap() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // No signIn and no running task are set up here. The wzrk_ keys alone route this message,
        // and its title and text come from "nt" and "nm" rather than from payload or CustomData.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.example").addData("wzrk_pn", "true").addData("wzrk_id", "c1")
                .addData("wzrk_cid", "10001").addData("nt", "Vaccine due").addData("nm", "Riya's dose is due").build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is not yet posted when onMessageReceived returns, so the test polls
        // until the list is non-empty before reading it.
        await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Vaccine due", shadowOf(shown).getContentTitle().toString());
        assertEquals("Riya's dose is due", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void issuedTokenReachesTheServerForTheSignedInUser() throws Exception {
        // The job Login and onNewToken queue, run as the job scheduler runs it: the token FCM issues is kept.
        Method work = MyJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        // onHandleWork is not public, so it is reached through reflection with setAccessible. An
        // empty Intent is passed because the work needs no extras to fetch a token.
        work.setAccessible(true);
        work.invoke(Robolectric.setupService(MyJobIntentService.class), new Intent());
        String issued = FirebaseMessaging.getInstance().getToken().getResult();

        // The app opens on home for the signed-in user, which sends the token with the user's profile.
        openHome();
        String id = server.store().find("users", "UserId", DriefCaseApplication.getAppUserId()).get(0).get("id").getAsString();
        // The profile upload is asynchronous, so the test waits for FcmToken to appear on the user
        // record before comparing it with the issued token.
        await(() -> server.store().get("users", id).has("FcmToken"));
        assertEquals(issued, server.store().get("users", id).get("FcmToken").getAsString());

        // Once the server has answered, a later start does not send it again.
        await(() -> !DriefCaseApplication.isDeviceTokenUpdated());
        Robolectric.buildActivity(AppNavigationActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Exactly one /update/user/profile request means the first start sent the token and the
        // second start skipped it.
        assertEquals(1, server.requests().stream().filter(r -> r.path().endsWith("/update/user/profile")).count());
    }

    @Test
    public void registrationServiceKeepsTheIssuedToken() throws Exception {
        // Below API 26 onNewToken (and sign-up's terms screen) start this service instead of the job.
        Robolectric.buildService(FCMRegistrationIntentService.class).create().startCommand(0, 1);
        String issued = FirebaseMessaging.getInstance().getToken().getResult();
        // The stored device token is filled in some time after the service starts, so the test
        // polls until it equals the token Firebase returns.
        await(() -> issued.equals(DriefCaseApplication.getDeviceToken()));
    }
}

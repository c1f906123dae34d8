/*
 * Drives step counting under Robolectric: a push handled by MyFirebaseMessagingService starts
 * recording, a shadow step counter feeds running totals, and a second push runs the workers that
 * send the hourly count to the test server and keep the day's total in DriefCaseApplication. Other
 * tests set a goal on StepCounterMonitor and check that the save and reset workers are each
 * scheduled once. The last two seed the server's store with an hour of steps and check the
 * distance shown in the week and month views. Each test starts WorkManager first, as the app's
 * workers run through it.
 */
package apps.driefcase.com.vitals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.ResetStepCountWorker;
import apps.driefcase.com.activity.SaveStepCountWorker;
import apps.driefcase.com.activity.StepCounterMonitor;
import apps.driefcase.com.activity.StepRecordingActivity;
import apps.driefcase.com.fcm.MyFirebaseMessagingService;
import apps.driefcase.com.services.ServicesTest;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSensor;

import java.time.LocalDate;

/** Steps: recorded from the step counter, saved by the workers a push schedules, shown on the steps screen. */
public class StepsTest extends ServicesTest {

    /** As work-runtime's startup entry does on a device, where the app's process is named after its package. */
    private static void startWorkManager(Context app) {
        // WorkManager.initialize throws if an instance already exists, so the delegate left by an
        // earlier test is cleared first; without this every test after the first would fail here.
        WorkManagerImpl.setDelegate(null); // one started by an earlier test in this JVM
        WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(app.getPackageName()).build());
    }

    private static void push() {
        // setupService creates the service, and the built message is handed straight to
        // onMessageReceived.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.example").addData("wzrk_pn", "true").addData("nm", "Walk today").build());
    }

    @Test
    public void stepsRecordedSavedAndShown() throws Exception {
        String userId = signIn("9876543210");
        Context app = RuntimeEnvironment.getApplication();
        startWorkManager(app);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);

        // A CleverTap push has the app read its settings and start recording steps.
        push();
        // The counter reports a running total, so the three readings span 1650 - 1000 = 650 steps,
        // the count asserted below. Before each event the test waits for a listener, since
        // sendSensorEventToListeners reaches only listeners already registered.
        for (float total : new float[] {1000, 1400, 1650}) {
            assertTrue(idleUntil(() -> !shadowOf(sensors).getListeners().isEmpty()));
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[] {total}).build());
        }

        Thread.sleep(1100); // the day's reading runs up to the current second
        // The next push runs the workers again: today's hours go to the server, the day's total to the app.
        push();
        // The first steps record for this user must carry "650", and the same figure must then
        // reach the day's count kept by DriefCaseApplication.
        assertTrue(idleUntil(() -> !server.store().find("steps", "userid", userId).isEmpty()));
        JsonObject hour = server.store().find("steps", "userid", userId).get(0);
        assertEquals("650", hour.get("step_count").getAsString());
        assertTrue(idleUntil(() -> "650".equals(DriefCaseApplication.getDayStepCount())));

        StepRecordingActivity steps = Robolectric.buildActivity(StepRecordingActivity.class).setup().get();
        // The steps screen is built only after the count is stored, and its count text is polled
        // until it contains 650.
        assertTrue(idleUntil(() -> ((TextView) steps.findViewById(R.id.tvStepCount)).getText().toString().contains("650")));
    }

    @Test
    public void goalSetAndHourlyWorkersScheduled() throws Exception {
        signIn("9876543210");
        Context app = RuntimeEnvironment.getApplication();
        startWorkManager(app);
        StepCounterMonitor monitor = Robolectric.buildActivity(StepCounterMonitor.class).setup().get();
        monitor.findViewById(R.id.btnChangeGoal).performClick();
        Dialog goal = ShadowDialog.getLatestDialog();
        goal.findViewById(R.id.btnSaveGoal).performClick();
        // Saving with the goal field still empty must show this toast; 8000 is then typed and
        // saved, and the goal label must read it back.
        assertEquals("Please enter your step count goal.", ShadowToast.getTextOfLatestToast());
        ((EditText) goal.findViewById(R.id.etStepCountGoal)).setText("8000");
        goal.findViewById(R.id.btnSaveGoal).performClick();
        assertEquals("Goal 8000 steps", ((TextView) monitor.findViewById(R.id.tvGoalValue)).getText().toString());
        // The hourly save and the daily reset are scheduled with WorkManager.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag(SaveStepCountWorker.class.getName()).get().size());
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag(ResetStepCountWorker.class.getName()).get().size());
    }

    @Test
    public void aWeekWithStepsShowsItsDistanceAfterAnEmptyDay() throws Exception {
        String userId = signIn("9876543210");
        startWorkManager(RuntimeEnvironment.getApplication());
        JsonObject hour = new JsonObject(); // yesterday's steps, none today
        hour.addProperty("userid", userId);
        hour.addProperty("start_time", LocalDate.now().minusDays(1) + " 09:00:00");
        hour.addProperty("end_time", LocalDate.now().minusDays(1) + " 10:00:00");
        hour.addProperty("step_count", "3000");
        // The record goes straight into the test server's store, dated yesterday so that today has
        // no steps.
        server.store().put("steps", hour);
        StepCounterMonitor monitor = Robolectric.buildActivity(StepCounterMonitor.class).setup().get();
        View card = monitor.findViewById(R.id.stepDurationDistanceCardView);
        // At first the distance card is gone, as today has no steps; choosing the week takes in
        // yesterday's 3000 steps and shows both the chart and the card.
        assertTrue(idleUntil(() -> card.getVisibility() == View.GONE));
        monitor.findViewById(R.id.tvWeek).performClick();
        assertTrue(idleUntil(() -> monitor.findViewById(R.id.graphChart).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, card.getVisibility());
        // 3000 steps are 50 minutes at a step a second: 3990 m.
        assertEquals("3", ((TextView) monitor.findViewById(R.id.tvKmValue)).getText().toString());
        assertEquals("990", ((TextView) monitor.findViewById(R.id.tvMeterValue)).getText().toString());
    }

    @Test
    public void aMonthShowsTheDistanceOfItsSteps() throws Exception {
        String userId = signIn("9876543210");
        startWorkManager(RuntimeEnvironment.getApplication());
        JsonObject hour = new JsonObject(); // today's steps, so inside this month
        hour.addProperty("userid", userId);
        hour.addProperty("start_time", LocalDate.now() + " 00:00:00");
        hour.addProperty("end_time", LocalDate.now() + " 01:00:00");
        hour.addProperty("step_count", "3000");
        server.store().put("steps", hour);
        StepCounterMonitor monitor = Robolectric.buildActivity(StepCounterMonitor.class).setup().get();
        assertTrue(idleUntil(() -> monitor.findViewById(R.id.graphChart).getVisibility() == View.VISIBLE)); // the day's first
        // Month is chosen only after the first view has drawn its chart, and the meters text is
        // then polled until it is filled.
        monitor.findViewById(R.id.tvMonth).performClick();
        TextView meters = monitor.findViewById(R.id.tvMeterValue);
        assertTrue(idleUntil(() -> meters.getText().length() > 0));
        // 3000 steps are 50 minutes at a step a second: 3990 m, as in the week view.
        assertEquals("3", ((TextView) monitor.findViewById(R.id.tvKmValue)).getText().toString());
        assertEquals("990", meters.getText().toString());
    }
}

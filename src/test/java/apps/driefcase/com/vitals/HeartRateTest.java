/*
 * Exercises the heart rate screens under Robolectric with FingerOnCamera shadowing TextureView, so
 * the monitor reads red frames whose brightness pulses with the looper's clock. Two tests drive
 * the monitor activity by advancing the main looper in small steps while sleeping in real time.
 * One checks that dark frames never start a measurement, and the other that a full reading opens
 * HeartRateResult with a plausible rate. The third starts HeartRateResult directly with a rate,
 * then follows the saved record, the ABHA link setting and the insights chart through the test
 * server's store.
 */
package apps.driefcase.com.vitals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.HeartRateInsights;
import apps.driefcase.com.activity.HeartRateResult;
import apps.driefcase.com.heartrate.HeartRateMonitor;
import apps.driefcase.com.services.ServicesTest;

import com.github.mikephil.charting.charts.ScatterChart;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

/** Heart rate: measured from the camera's frames, the result saved, the history. */
@Config(shadows = FingerOnCamera.class)
public class HeartRateTest extends ServicesTest {

    /**
     * Registers camera "0" and grants CAMERA before setup runs the activity through create, start
     * and resume, so both are in place when the monitor's lifecycle begins.
     */
    private static HeartRateMonitor openMonitor() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera("0", characteristics);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(HeartRateMonitor.class).setup().get();
    }

    @Test
    public void noFingerKeepsThePrompt() throws Exception {
        signIn("9876543210");
        // The shadow's flags are static and shared by every test in the JVM, so the finally block
        // puts covered back to true for the tests that follow.
        FingerOnCamera.covered = false;
        try {
            HeartRateMonitor monitor = openMonitor();
            // Past the 3.5 s settling time the dark frames are read: the prompt stays, nothing is measured.
            for (int i = 0; i < 150; i++) {
                // 150 steps of 30 ms move the looper's clock 4.5 s, past the settling time; the
                // real sleep lets the frame reading threads run between ticks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
                Thread.sleep(30);
            }
            assertEquals(View.VISIBLE, monitor.findViewById(R.id.fingerDetectingBottomView).getVisibility());
            assertEquals(View.INVISIBLE, monitor.findViewById(R.id.hrProgressLayout).getVisibility());
        } finally {
            FingerOnCamera.covered = true;
        }
    }

    @Test
    public void measureFromCameraFrames() throws Exception {
        signIn("9876543210");
        HeartRateMonitor monitor = openMonitor();
        // The reading takes 20 s of frames by the looper's clock, which the frames pulse by.
        Intent result = null;
        // At most 1200 ticks of 30 ms, 36 s of looper time, bound the wait for the 20 s reading;
        // the loop ends at the first started intent that names a component. FingerOnCamera floors
        // uptime to 33 ms, so ticks at 30 and 60 ms give frames at 0 and 33 ms.
        for (int i = 0; i < 1200 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(50); // time for each frame's reading thread before the next tick
            Intent started = shadowOf(monitor).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                result = started;
            }
        }
        assertNotNull(result);
        assertTrue(result.getComponent().getClassName().equals(HeartRateResult.class.getName()));
        int rate = result.getIntExtra("heartRateValue", 0);
        // Frames are read on threads of their own: on a loaded machine the rate is less exact, as on a busy phone.
        assertTrue("rate " + rate, rate >= 55 && rate <= 100);
    }

    @Test
    public void resultSavedLinkSettingAndHistory() throws Exception {
        String userId = signIn("9876543210");
        DriefCaseApplication.setTrackingId(userId);
        // The result activity is built straight from an intent carrying a rate of 72, without the
        // camera, after the tracking id is set to the signed in user.
        Intent measured = new Intent(RuntimeEnvironment.getApplication(), HeartRateResult.class).putExtra("heartRateValue", 72);
        HeartRateResult result = Robolectric.buildActivity(HeartRateResult.class, measured).setup().get();
        // The activity type sheet opens with the result; resting is picked.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.restingLayout) != null) {
                dialog.findViewById(R.id.restingLayout).performClick();
            }
        }
        // Exactly one heartbeats record must appear; its UserID and HeartbeatValue are then
        // checked against the user and the 72 sent in.
        assertTrue(idleUntil(() -> server.store().list("heartbeats").size() == 1));
        JsonObject reading = server.store().list("heartbeats").get(0);
        assertEquals(userId, reading.get("UserID").getAsString());
        assertEquals(72, reading.get("HeartbeatValue").getAsInt());
        // Linking readings with ABHA is switched on and kept.
        result.findViewById(R.id.linkHrToAbhaSwitchOff).performClick();
        assertTrue(idleUntil(() -> server.store().get("heartRateSettings", userId) != null));
        assertTrue(server.store().get("heartRateSettings", userId).get("isHeartRateLinkWithAbha").getAsBoolean());

        result.findViewById(R.id.btnViewInsights).performClick();
        // The intent the insights button started is reused to build HeartRateInsights, and the
        // test waits until its scatter chart holds at least one entry.
        Intent insightsIntent = shadowOf(result).getNextStartedActivity();
        HeartRateInsights insights = Robolectric.buildActivity(HeartRateInsights.class, insightsIntent).setup().get();
        ScatterChart chart = insights.findViewById(R.id.graphChart);
        assertTrue(idleUntil(() -> chart.getData() != null && chart.getData().getEntryCount() > 0));
    }
}

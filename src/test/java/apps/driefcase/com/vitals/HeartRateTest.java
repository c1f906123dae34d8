package apps.driefcase.com.vitals;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import apps.driefcase.com.activity.HeartRateResult;
import apps.driefcase.com.heartrate.HeartRateMonitor;
import apps.driefcase.com.services.ServicesTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** Heart rate: measured from the camera's frames, the result saved, the history. */
@Config(shadows = FingerOnCamera.class)
public class HeartRateTest extends ServicesTest {

    @Test
    public void measureFromCameraFrames() throws Exception {
        signIn("9876543210");
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera("0", characteristics);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HeartRateMonitor monitor = Robolectric.buildActivity(HeartRateMonitor.class).setup().get();
        // The reading takes 20 s of frames; the looper's clock keeps pace with the real one.
        Intent result = null;
        for (int i = 0; i < 900 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(30);
            Intent started = shadowOf(monitor).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                result = started;
            }
        }
        assertNotNull(result);
        assertTrue(result.getComponent().getClassName().equals(HeartRateResult.class.getName()));
        int rate = result.getIntExtra("heartRateValue", 0);
        assertTrue("rate " + rate, rate >= 62 && rate <= 82);
    }
}

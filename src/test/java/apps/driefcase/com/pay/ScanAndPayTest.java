package apps.driefcase.com.pay;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.camera.core.ImageAnalysis;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.activity.ScanAndPayQRCodeScannerMLActivity;
import apps.driefcase.com.activity.ScanAndPayV3Activity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Scan & Pay: the hospital's QR code opens its orders, the chosen order is paid on the hospital's page. */
public class ScanAndPayTest extends AppTest {

    @After
    public void clearCamera() {
        ImageAnalysis.setScene(null);
    }

    @Test
    public void scanOpensHospitalOrders() throws Exception {
        signIn("9876543210");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ImageAnalysis.setScene(QrPicture.of("https://phr.abdm.gov.in/share-profile?hip-id=HIP1&counter-id=C7"));
        ScanAndPayQRCodeScannerMLActivity scanner = Robolectric.buildActivity(ScanAndPayQRCodeScannerMLActivity.class).setup().get();
        // The camera provider came before the window had a display: the screen binds again 2 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = awaitStarted(scanner, ScanAndPayV3Activity.class);
        System.out.println("DBG display=" + scanner.findViewById(apps.driefcase.com.R.id.preview_view).getDisplay());
        System.out.println("DBG tablet=" + scanner.getResources().getBoolean(apps.driefcase.com.R.bool.isTablet));
        for (String f : new String[]{"imageAnalysis", "cameraProvider", "barcodeScannerOptions", "previewView", "processing", "resultHandled", "hipId", "preview"}) {
            java.lang.reflect.Field fl = scanner.getClass().getDeclaredField(f);
            fl.setAccessible(true);
            System.out.println("DBG " + f + "=" + fl.get(scanner));
        }
        assertNotNull("server saw: " + server.requests(), next);
    }
}

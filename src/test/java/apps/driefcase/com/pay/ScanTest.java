package apps.driefcase.com.pay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.camera.core.ImageAnalysis;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.DriefCaseApplication;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

/** Scan & Share and Scan & Pay: a signed-in ABHA holder in front of a hospital's QR code. */
public abstract class ScanTest extends AppTest {

    protected static final String ABHA = "asha.rao@abdm";

    static {
        // Retrofit delivers callbacks on the main thread when it sees Android's VM, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @After
    public void takePictureAway() {
        ImageAnalysis.setScene(null);
    }

    /** A signed-in user who picked ABHA on the dashboard, with the ABHA token the ABHA login left on the server. */
    protected String signInWithAbha() {
        String userId = signIn("9876543210");
        DriefCaseApplication.setHealthIdOnDashboard(ABHA);
        JsonObject payload = new JsonObject();
        payload.addProperty("system", "ABHA-A");
        payload.addProperty("typ", "Transaction");
        payload.addProperty("sub", ABHA);
        payload.addProperty("exp", System.currentTimeMillis() / 1000L + 1800);
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        JsonObject token = new JsonObject();
        token.addProperty("token", url.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + url.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + ".sig");
        token.addProperty("refreshToken", "refresh-" + userId);
        token.addProperty("abhaAddress", ABHA);
        server.store().put("abha_token", token);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return userId;
    }

    /** The camera looks at a printed QR code holding text. */
    protected static void pointCameraAt(String text) throws Exception {
        ImageAnalysis.setScene(QrPicture.of(text));
    }

    /** As awaitStarted, with the app's clock running: the screens here wait on timers. */
    protected static Intent awaitScreen(Activity from, Class<?> screen) throws InterruptedException {
        return awaitStarted(from, screen, 500);
    }

    /** Lets the app's clock and its server calls run until the condition holds (at most about a minute of app time). */
    protected static boolean await(BooleanSupplier condition) throws InterruptedException {
        return until(condition, 500);
    }
}

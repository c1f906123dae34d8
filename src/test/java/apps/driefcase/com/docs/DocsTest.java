package apps.driefcase.com.docs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.activity.AppNavigationActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The documents tests' few shared lines: the signed-in home screen and waiting for the server's answers. */
abstract class DocsTest extends AppTest {

    /** The home host for a signed-in user whose profile is complete, as the launcher opens it for a kept session. */
    ActivityController<AppNavigationActivity> openHome(String mobile) {
        signIn(mobile);
        DriefCaseApplication.setRsaPrivateKey(server.privateKeyBase64());
        DriefCaseApplication.setMainUserPin("560001");
        return Robolectric.buildActivity(AppNavigationActivity.class).setup();
    }

    /** Idles the main looper until done holds (the app calls the server on background threads). */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}

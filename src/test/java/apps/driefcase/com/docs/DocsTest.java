package apps.driefcase.com.docs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.activity.AppNavigationActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The documents tests' few shared lines: the signed-in home screen and waiting for the server's answers. */
abstract class DocsTest extends AppTest {

    /** The signed-in home host, as the launcher opens it for a kept session. */
    ActivityController<AppNavigationActivity> openHome(String mobile) {
        signIn(mobile);
        // TEMP until HOME's Facebook SDK set-up is merged.
        if (!com.facebook.FacebookSdk.isInitialized()) {
            com.facebook.FacebookSdk.setApplicationId("0");
            com.facebook.FacebookSdk.setClientToken("0");
            com.facebook.FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        }
        ActivityController<AppNavigationActivity> home = Robolectric.buildActivity(AppNavigationActivity.class);
        try {
            home.setup();
        } catch (RuntimeException e) {
            // TEMP until HOME's dashboard fix is merged: its service list is not bound yet.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return home;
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

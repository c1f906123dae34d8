/*
 * Drives the app by touch from the launcher through onboarding, login and OTP entry into home,
 * then into its upload and menu tabs, on a 360 by 740 dp screen. The fake server's store is seeded
 * first with a user for the number, nine services and two menu entries, so the OTP login lands on
 * a filled home. Each screen is built from the intent its predecessor started. Each is then
 * checked with Screens.faults and touched with Screens.tap.
 */
package apps.driefcase.com.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.Screens;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.CameraViewActivity;
import apps.driefcase.com.activity.Login;
import apps.driefcase.com.activity.OnBoardingActivity;
import apps.driefcase.com.activity.Splash;
import apps.driefcase.com.activity.VerifyOtp;
import apps.driefcase.com.login.LoginTest;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** From the first screen to home's tabs by touch, on a phone of 360 by 740 dp: each screen's controls show and take a touch. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class WalkTest extends HomeBase {

    @Test
    public void eachWayInFromTheStartIsLaidOutAndTakesATouch() throws Exception {
        // The user's MobileNumber matches the number typed on Login, so the OTP login finds an
        // existing account with a PHRID and goes to home.
        JsonObject user = new JsonObject();
        user.addProperty("UserId", "u-1");
        user.addProperty("MobileNumber", "9876543210");
        user.addProperty("PHRID", "asha@abdm");
        user.addProperty("PinCode", "560001");
        server.store().put("users", user);
        // Services S1 to S9 get sort orders 1 to 9, so "Service 1" sorts first, which the wait on
        // tvFirstServiceName relies on.
        for (int i = 1; i <= 9; i++) {
            addService("S" + i, "Service " + i, i);
        }
        addMenu("myfamily", "My family", 1);
        addMenu("aboutus", "About us", 2);

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash's next started intent is read only after the main looper has run what Splash
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        laidOut(onboarding.getWindow().getDecorView());
        Screens.tap(onboarding.findViewById(R.id.onboarding_btn_skip));
        Login login = Robolectric.buildActivity(Login.class, shadowOf(onboarding).getNextStartedActivity()).setup().get();
        laidOut(login.getWindow().getDecorView());
        Screens.tap(login.findViewById(R.id.etMobileNumber));
        ((EditText) login.findViewById(R.id.etMobileNumber)).setText("9876543210");
        VerifyOtp otp = Robolectric.buildActivity(VerifyOtp.class, awaitStarted(login, VerifyOtp.class)).setup().get();
        // The OTP screen exists before the code does; waiting for the server to record one keeps
        // the typed code from being null.
        until(() -> server.lastOtp("9876543210") != null, 0);
        laidOut(otp.getWindow().getDecorView());
        Screens.tap(otp.findViewById(R.id.etOtp));
        ((EditText) otp.findViewById(R.id.etOtp)).setText(server.lastOtp("9876543210"));
        Screens.tap(otp.findViewById(R.id.btnVerifyOtp));

        AppNavigationActivity home = Robolectric.buildActivity(AppNavigationActivity.class,
                LoginTest.awaitStartedLater(otp, AppNavigationActivity.class)).setup().get();
        TextView first = home.findViewById(R.id.tvFirstServiceName);
        await(() -> "Service 1".contentEquals(first.getText()));
        laidOut(home.getWindow().getDecorView());
        Screens.tap(home.findViewById(R.id.navUpload));
        Intent upload = awaitStarted(home, CameraViewActivity.class);
        laidOut(Robolectric.buildActivity(CameraViewActivity.class, upload).setup().get().getWindow().getDecorView());
        Screens.tap(home.findViewById(R.id.navMenu));
        // The menu tab opens a dialog, not an activity, so its list is found in the latest dialog.
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.rvMenu);
        // getChildAt(0) below would be null while the adapter is still empty.
        await(() -> menu.getAdapter().getItemCount() > 0);
        laidOut(menu.getRootView());
        Screens.tap(menu.getChildAt(0).findViewById(R.id.parent));
    }

    /**
     * Comparing against an empty list fails the test on any reported problem and shows them in the
     * message.
     */
    private static void laidOut(View window) {
        assertEquals(Collections.emptyList(), Screens.faults(window));
    }
}

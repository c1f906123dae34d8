/*
 * Drives the launcher Splash through AppTest's helpers. With no kept session it must start the
 * onboarding pager, whose button walks the pages and then opens Login. With the session flag set
 * in the secure prefs it must start the home host. AppTest's teardown resets the app's static
 * state, so a flag set in one test does not reach the next.
 */
package apps.driefcase.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.Login;
import apps.driefcase.com.activity.OnBoardingActivity;
import apps.driefcase.com.activity.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher routes a first run to the onboarding pager (Next to Login) and a kept session to the home host. */
public class LaunchTest extends AppTest {

    @Test
    public void firstRunOpensOnboardingAndNextLeadsToLogin() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // awaitStarted runs the main looper in rounds, since the next screen may be started only
        // after work on other threads; null means no such screen came within 400 rounds.
        Intent next = awaitStarted(splash, OnBoardingActivity.class);
        assertNotNull(next);

        // Built from the intent Splash sent, so the onboarding screen gets the same extras it
        // would on a device.
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class, next).setup().get();
        ViewPager2 pager = onboarding.findViewById(R.id.onboarding_viewpager);
        assertEquals(3, pager.getAdapter().getItemCount());
        // Three taps on three pages: the first two move to the last page and the third leaves it
        // for Login. Each idle lets the page change settle before the next tap.
        for (int tap = 0; tap < 3; tap++) {
            onboarding.findViewById(R.id.onboarding_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Login.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lastOnboardingPageHidesSkip() {
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        // Two taps move the pager from page 0 to page 2, the last of the three.
        for (int tap = 0; tap < 2; tap++) {
            onboarding.findViewById(R.id.onboarding_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.INVISIBLE, onboarding.findViewById(R.id.onboarding_btn_skip).getVisibility());
    }

    @Test
    public void keptSessionOpensHome() throws Exception {
        // Sets the flag a kept login leaves before Splash is built, so Splash reads it on its
        // first start.
        DriefCaseApplication.getSecurePrefs().edit().putBoolean("login_session", true).commit();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertNotNull(awaitStarted(splash, AppNavigationActivity.class));
    }
}

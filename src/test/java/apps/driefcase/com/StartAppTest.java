/*
 * Runs the app's first two screens the way a launch does and prints what a user would read. Splash
 * is started, the looper is idled once, and the screen it asked for is built from that intent by
 * its class name, so the same code follows either the onboarding or the home route. print then
 * walks the shown view tree.
 */
package apps.driefcase.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apps.driefcase.com.activity.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start command: launches Splash with the backend stand-in running and prints what the screen shows. */
public class StartAppTest extends AppTest {

    @Test
    public void start() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Taken after a single idle, so this reads whatever Splash started within that first run
        // of the looper.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (server " + server.baseUrl() + ")");
        // The decor view is the window's root, so the print covers everything on the window,
        // including any toolbar.
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are printed in order, depth first, which roughly follows the screen's
            // layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}

/*
 * Checks that PermissionsRationaleActivity, once set up for a signed in user, starts
 * AppNavigationActivity, and that bringing it back to the front does not start it a second time.
 */
package apps.driefcase.com.vitals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.PermissionsRationaleActivity;
import apps.driefcase.com.services.ServicesTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The health permissions rationale screen hands the user on to the home screen. */
public class PermissionsRationaleTest extends ServicesTest {

    @Test
    public void rationaleOpensHome() {
        signIn("9876543210");
        PermissionsRationaleActivity rationale = Robolectric.buildActivity(PermissionsRationaleActivity.class).setup().get();
        // getNextStartedActivity takes the first intent the activity started; its component must
        // name the home screen.
        assertEquals(AppNavigationActivity.class.getName(), shadowOf(rationale).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromHomeDoesNotOpenHomeAgain() {
        signIn("9876543210");
        ActivityController<PermissionsRationaleActivity> rationale = Robolectric.buildActivity(PermissionsRationaleActivity.class).setup();
        assertEquals(AppNavigationActivity.class.getName(), shadowOf(rationale.get()).getNextStartedActivity().getComponent().getClassName());
        rationale.pause().stop().restart().resume(); // the user comes back with back from home
        // The first start was already taken off the queue above, so null here means nothing new
        // was started while the activity was stopped, restarted and resumed.
        assertNull(shadowOf(rationale.get()).getNextStartedActivity());
    }
}

/*
 * Checks the forced-update gate, driven by three Remote Config keys on the fake server: an enable
 * flag, a comma-separated version list and a note. A listed version sends both the deep-link entry
 * and Splash to the update screen, whose button opens the app's store page. An unlisted version is
 * let through. The two version lists differ only in 5.77 versus 5.76, so the outcome hinges on
 * that entry.
 */
package apps.driefcase.com.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.DeepLinkActivity;
import apps.driefcase.com.activity.ForceAppUpdateActivity;
import apps.driefcase.com.activity.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Remote Config's version list naming the app's version blocks it with the update screen (deep link or launcher). */
public class ForceUpdateTest extends AppTest {

    @Test
    public void listedVersionOpensUpdateScreen() throws Exception {
        server.config().put("is_force_app_update_enabled_android", "true");
        server.config().put("force_app_update_versions", "5.70,5.77");
        server.config().put("force_update_app_note", "Update to keep using the app");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/home"));
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        // awaitStarted yields null when the screen never starts, hence the assertNotNull.
        Intent update = awaitStarted(deepLink, ForceAppUpdateActivity.class);
        assertNotNull("update screen opened", update);

        ForceAppUpdateActivity screen = Robolectric.buildActivity(ForceAppUpdateActivity.class, update).setup().get();
        assertEquals("Update to keep using the app", ((TextView) screen.findViewById(R.id.toUseApp)).getText().toString());
        screen.findViewById(R.id.btnUpdate).performClick();
        // The update button must start an intent whose data is the Play Store listing for package
        // apps.driefcase.com.
        assertEquals("https://play.google.com/store/apps/details?id=apps.driefcase.com",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void listedVersionIsStoppedAtSplash() throws Exception {
        server.config().put("is_force_app_update_enabled_android", "true");
        server.config().put("force_app_update_versions", "5.70,5.77");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertNotNull(awaitStarted(splash, ForceAppUpdateActivity.class));
        // Null here means the update screen was the only screen Splash started, so nothing opened
        // behind it.
        assertNull("nothing opened past the update screen", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void unlistedVersionIsNotBlocked() throws Exception {
        server.config().put("is_force_app_update_enabled_android", "true");
        server.config().put("force_app_update_versions", "5.70,5.76");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/home"));
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        assertNull(awaitStarted(deepLink, ForceAppUpdateActivity.class));
        // The request check shows the config was fetched, so the null above comes from an unlisted
        // version rather than a gate that never ran.
        assertTrue(server.requests().stream().anyMatch(r -> r.path().equals("/remote-config")));
    }
}

/*
 * Checks where the app's link entry points send the user, by launching DeepLinkActivity with an
 * ACTION_VIEW intent or DeepLinkHandlerActivity with the CleverTap extras. awaitStarted catches
 * the activity each one starts, so a test can read the extras handed on, or build that activity
 * and await the fragment it shows. Whether the user is signed in depends on whether the test calls
 * signIn. The server's config entries turn on a forced update, and the share and registration
 * links leave their effects on DriefCaseApplication and its secure prefs.
 */
package apps.driefcase.com.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.DeepLinkActivity;
import apps.driefcase.com.activity.DeepLinkHandlerActivity;
import apps.driefcase.com.activity.ForceAppUpdateActivity;
import apps.driefcase.com.activity.Login;
import apps.driefcase.com.home.HomeBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AppConstants;
import unnamed.DocumentListFragment;
import unnamed.UploadDocumentFragment;

/** App links and CleverTap deep links route a signed-in user to the home host, a signed-out one to Login. */
public class DeepLinkTest extends HomeBase {

    /**
     * This link's screen is the document list, which the first test awaits on home.
     */
    private static final String VIEW_DOCS = "https://app.example/view-docs";

    @Test
    public void appLinkOpensItsScreenOnHome() throws Exception {
        signIn("9876543210");
        Intent home = awaitStarted(Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(VIEW_DOCS))).setup().get(), AppNavigationActivity.class);
        // The link is handed on to home unchanged, under the "deeplinkUrl" extra.
        assertEquals(VIEW_DOCS, home.getStringExtra("deeplinkUrl"));
        AppNavigationActivity screen = Robolectric.buildActivity(AppNavigationActivity.class, home).setup().get();
        // Home opens the link's screen once it has the member list.
        await(() -> shown(screen) instanceof DocumentListFragment);
    }

    @Test
    public void appLinkWhileSignedOutOpensLogin() throws Exception {
        // Without signIn the user is signed out, and the link must still travel on to Login, so it
        // can be opened after signing in.
        Intent login = awaitStarted(Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(VIEW_DOCS))).setup().get(), Login.class);
        assertEquals(VIEW_DOCS, login.getStringExtra("deeplinkUrl"));
    }

    @Test
    public void versionListedForUpdateIsForcedToUpdate() throws Exception {
        // With forced update on and the running build's version among those listed, the link
        // screen opens ForceAppUpdateActivity even though no one is signed in.
        server.config().put("is_force_app_update_enabled_android", "true");
        server.config().put("force_app_update_versions", "5.76,5.77");
        assertNotNull(awaitStarted(Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(VIEW_DOCS))).setup().get(), ForceAppUpdateActivity.class));
    }

    @Test
    public void versionListedForUpdateKeepsTheLinkFromOpeningHome() throws Exception {
        signIn("9876543210");
        server.config().put("is_force_app_update_enabled_android", "true");
        server.config().put("force_app_update_versions", "5.77");
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(VIEW_DOCS))).setup().get();
        // Every started intent is collected, not just the first, so a home screen started after
        // the update screen would also show up in the list.
        List<String> started = new ArrayList<>();
        await(() -> {
            // Each call consumes one intent, so the loop drains all that are pending on every
            // poll.
            for (Intent next; (next = shadowOf(link).getNextStartedActivity()) != null; ) {
                started.add(next.getComponent().getClassName());
            }
            return !started.isEmpty();
        });
        // Only the update screen opens: the link's home screen does not open over it.
        assertEquals(Collections.singletonList(ForceAppUpdateActivity.class.getName()), started);
    }

    @Test
    public void cleverTapLinkRoutesBySession() throws Exception {
        // The same intent is launched twice, first signed out and then signed in, so only the
        // session decides where it goes.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), DeepLinkHandlerActivity.class)
                .putExtra("IsCalledClevertap", true).putExtra("deeplinkUrl", "https://records.example/consult-doctors");
        assertNotNull(awaitStarted(Robolectric.buildActivity(DeepLinkHandlerActivity.class, push).setup().get(), Login.class));
        signIn("9876543210");
        Intent home = awaitStarted(Robolectric.buildActivity(DeepLinkHandlerActivity.class, push).setup().get(), AppNavigationActivity.class);
        assertEquals("https://records.example/consult-doctors", home.getStringExtra("deeplinkUrl"));
    }

    /** The upload services' upload-finished notification (tapped while the app is in the background) opens the upload screen. */
    @Test
    public void uploadFinishedNotificationOpensTheUploadScreen() throws Exception {
        openHome();
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), DeepLinkHandlerActivity.class).putExtra("IsCalledClevertap", true)
                .putExtra("deeplinkUrl", "https://app.example/route-action/upload-doc-completed"); // as UploadDocumentService posts it
        // The intent the handler starts is used to build home, which must then switch to the
        // upload screen on its own.
        AppNavigationActivity home = Robolectric.buildActivity(AppNavigationActivity.class,
                awaitStarted(Robolectric.buildActivity(DeepLinkHandlerActivity.class, tap).setup().get(), AppNavigationActivity.class)).setup().get();
        await(() -> shown(home) instanceof UploadDocumentFragment);
    }

    @Test
    public void shareProfileLinkKeepsTheCounterAndOpensHome() throws Exception {
        signIn("9876543210");
        // The hip-id and counter query parameters end up in DriefCaseApplication, where the
        // assertions below read them.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/share?hip-id=HIP7&counter=C2"));
        assertNotNull(awaitStarted(Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get(), AppNavigationActivity.class));
        assertEquals("HIP7", DriefCaseApplication.getShareHipId());
        assertEquals("C2", DriefCaseApplication.getShareCounterId());
    }

    @Test
    public void providerRegistrationLinkSignsOutToLogin() throws Exception {
        signIn("9876543210");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/register?hip=HIP3"));
        Intent login = awaitStarted(Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get(), Login.class);
        assertEquals("HIP3", login.getStringExtra("hipId"));
        // The default passed is true, so false can only come from the session key having been
        // written as false, which means the user was signed out.
        assertFalse(DriefCaseApplication.getSecurePrefs().getBoolean(AppConstants.loginSessionKey, true));
    }
}

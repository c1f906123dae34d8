/*
 * Tests reach settings actions through the menu dialog. Delete account is walked through its two
 * confirmation panels, the reason check and the final dialog, and then the request the fake server
 * stored is read. The language test picks Hindi, builds the home instance that restarts, and
 * checks its labels. Logout is checked against the secure prefs, home finishing and the cached
 * member file. The about, contact and FAQ pages are checked by the URLs their web views load and
 * the intents their links start. Each test seeds the menu items it taps before openHome, because
 * the menu reads them from the server.
 */
package apps.driefcase.com.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.Faqs;
import apps.driefcase.com.activity.Login;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import unnamed.AppConstants;

/** Settings reached from the menu: delete account, change language, logout. */
public class SettingsTest extends HomeBase {

    @Test
    public void deleteAccountNeedsAReasonThenIsRequestedAndShowsItsStatus() throws Exception {
        addMenu("deleteaccount", "Delete account", 1);
        addMenu("settings", "Settings", 2);
        AppNavigationActivity home = openHome();
        tapMenu(home, "Delete account");
        View first = home.findViewById(R.id.firstConfirmationLayout);
        // The first panel only shows once the screen has loaded, so it is polled.
        await(() -> first.getVisibility() == View.VISIBLE);
        assertEquals("Delete account", ((TextView) home.findViewById(R.id.deleteTitle)).getText().toString());
        // Continue swaps the panels: the first goes to GONE and the second becomes visible.
        home.findViewById(R.id.firstConfirmationContinueBtn).performClick();
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.secondConfirmationLayout).getVisibility());

        home.findViewById(R.id.secondConfirmationContinueBtn).performClick();
        // With no reason picked, Continue shows a toast instead of moving on; idling lets the
        // toast be posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.please_select_atleast_one_reason), ShadowToast.getTextOfLatestToast());

        TextView noUse = home.findViewById(R.id.appNoUseRadio);
        assertEquals("App is of no use to me anymore", noUse.getText().toString());
        // Picks the reason whose text later has to reach the server as UserRemark.
        noUse.performClick();
        home.findViewById(R.id.secondConfirmationContinueBtn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        TextView delete = confirm.findViewById(R.id.deleteAccount);
        // The question has no id of its own, so it is read as the first child of the Delete
        // button's parent.
        TextView question = (TextView) ((ViewGroup) delete.getParent()).getChildAt(0);
        assertEquals("Are you sure you want to delete your account?", question.getText().toString());
        assertEquals("Delete", delete.getText().toString());
        assertEquals("Cancel", ((TextView) confirm.findViewById(R.id.cancel)).getText().toString());
        delete.performClick();
        TextView title = home.findViewById(R.id.deleteTitle);
        // The title changes only after the server accepts the request, so it is polled.
        await(() -> home.getString(R.string.submitted_dfc_acc_delete_request).contentEquals(title.getText()));
        List<JsonObject> kept = server.store().list("accountDeletes");
        // The stored remark must be exactly the picked radio button's label.
        assertEquals("App is of no use to me anymore", kept.get(0).get("UserRemark").getAsString());

        // Asked again, the request is already taken.
        tapMenu(home, "Delete account");
        TextView again = home.findViewById(R.id.deleteTitle);
        // The server already holds a request, so the title now reports the deletion as in
        // progress.
        await(() -> home.getString(R.string.account_deletion_in_progress).contentEquals(again.getText()));
    }

    @Test
    public void hindiRelabelsTheHomeScreen() throws Exception {
        addMenu("changelanguage", "Change language", 1);
        addMenu("settings", "Settings", 2);
        AppNavigationActivity home = openHome();
        // Checks the English label first, so the later Hindi label proves a change.
        assertEquals("View All", ((TextView) home.findViewById(R.id.btnViewAllHealthyBytes)).getText().toString());
        tapMenu(home, "Change language");
        // Picking Hindi restarts home; the new instance built from that intent must show the Hindi
        // label.
        ShadowDialog.getLatestDialog().findViewById(R.id.hindiLanguageLayout).performClick();
        Intent again = awaitStarted(home, AppNavigationActivity.class);
        AppNavigationActivity hindi = Robolectric.buildActivity(AppNavigationActivity.class, again).setup().get();
        assertEquals("सभी देखें", ((TextView) hindi.findViewById(R.id.btnViewAllHealthyBytes)).getText().toString());
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        addMenu("logout", "Logout", 1);
        addMenu("settings", "Settings", 2);
        AppNavigationActivity home = openHome();
        File members = new File(home.getFilesDir(), AppConstants.liveMemberListFile);
        // Waits until home has written the member list file, so its absence after logout means it
        // was deleted.
        await(members::exists);
        tapMenu(home, "Logout");
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.are_you_sure_you_want_to_logout), shadowOf(confirm).getMessage().toString());
        // Confirming logout must start Login, clear the session flag and finish home.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(awaitStarted(home, Login.class));
        assertFalse(DriefCaseApplication.getSecurePrefs().getBoolean(AppConstants.loginSessionKey, false));
        assertTrue(home.isFinishing());
        // The cached member list must be deleted as part of logout.
        assertFalse("the family's cached list is gone", members.exists());
    }

    @Test
    public void aboutContactAndFaqShowTheirPages() throws Exception {
        addMenu("aboutus", "About us", 1);
        addMenu("contactus", "Contact us", 2);
        addMenu("settings", "Settings", 3);
        AppNavigationActivity home = openHome();
        tapMenu(home, "About us");
        // The About page's web view must load this address.
        WebView about = home.findViewById(R.id.webviewTermsUse);
        assertEquals("https://www.examplecompany.example/mobileweb/about/about.html", shadowOf(about).getLastLoadedUrl());
        // The social button starts an intent whose data string is the profile link.
        home.findViewById(R.id.twitter).performClick();
        assertEquals("https://twitter.com/ExampleCompany", shadowOf(home).getNextStartedActivity().getDataString());

        // Back leaves the About page before the menu is opened again for Contact us.
        home.onBackPressed();
        tapMenu(home, "Contact us");
        home.findViewById(R.id.tvContactEmail).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        // The email link must start ACTION_SENDTO with a mailto: address.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));

        // Faqs is built alone, without home, and must load its FAQ address.
        Faqs faqs = Robolectric.buildActivity(Faqs.class).setup().get();
        assertEquals("https://site.example/app/faq", shadowOf((WebView) faqs.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}

/*
 * Each test seeds menu items in the fake server, opens home, and uses tapMenu to open the
 * bottom-bar menu dialog and tap an item by title. It then checks the fragment in
 * fragment_container or the intent home started. The seeded sort order sets where items stand in
 * the list, and tapMenu lays the list out itself so its rows exist to be searched. Home started
 * activities are read with getNextStartedActivity, which hands back the started intents one at a
 * time, so each tap is checked before the next.
 */
package apps.driefcase.com.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.CallForBlood;
import apps.driefcase.com.activity.Login;
import apps.driefcase.com.activity.PMJAYSearchHospitalsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AboutUsFragment;
import unnamed.ContactUsFragment;
import unnamed.DeleteAccountFragment;
import unnamed.OffersFragment;
import unnamed.PrivacyPolicyFragment;
import unnamed.TermsAndConditionsFragment;

/** The menu lists what /menu/get holds; each item opens the screen its short code names. */
public class MenuTest extends HomeBase {

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        // Each pair is a short code and a title. The first six pairs line up by index with the
        // fragment classes in screens.
        String[][] items = {{"aboutus", "About us"}, {"privacy", "Privacy policy"}, {"terms", "Terms"},
                {"contactus", "Contact us"}, {"offers", "Offers"}, {"deleteaccount", "Delete account"}, {"pmjay", "PM-JAY hospitals"},
                {"callforblood", "Call for blood"}, {"shareapp", "Share app"}, {"settings", "Settings"}};
        Class<?>[] screens = {AboutUsFragment.class, PrivacyPolicyFragment.class, TermsAndConditionsFragment.class,
                ContactUsFragment.class, OffersFragment.class, DeleteAccountFragment.class};
        // Stored in reverse, yet each item's sort order is its index plus one (aboutus gets 1,
        // settings gets 10), so the menu still lists them in array order.
        for (int i = items.length - 1; i >= 0; i--) {
            addMenu(items[i][0], items[i][1], i + 1);
        }
        AppNavigationActivity home = openHome();
        // Each round reopens the menu from the bottom bar and compares the exact fragment class,
        // so a subclass would fail.
        for (int i = 0; i < screens.length; i++) {
            tapMenu(home, items[i][1]);
            assertEquals(screens[i], shown(home).getClass());
        }
        // Other parts' screens and the share sheet are started.
        tapMenu(home, "PM-JAY hospitals");
        // The tapped item starts another activity, checked here by its component class name.
        assertEquals(PMJAYSearchHospitalsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tapMenu(home, "Call for blood");
        assertEquals(CallForBlood.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tapMenu(home, "Share app");
        // Share is sent wrapped in a chooser; the inner intent in EXTRA_INTENT carries the text.
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The text is Remote Config's share_app_url_android, kept by the launcher's start-up step.
        assertEquals("https://play.google.com/store/apps/details?id=apps.driefcase.com",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void privacyAndTermsLoadTheirPagesAfterLogin() throws Exception {
        addMenu("privacy", "Privacy policy", 1);
        addMenu("terms", "Terms", 2);
        addMenu("settings", "Settings", 3);
        // Login keeps Remote Config's values (the legal pages' addresses among them) in one go.
        Robolectric.buildActivity(Login.class).setup();
        // The relationship list being set is the sign that Login's start-up fetch has finished and
        // its values are kept.
        await(() -> DriefCaseApplication.getRelationshipList() != null);
        AppNavigationActivity home = openHome();
        tapMenu(home, "Privacy policy");
        // The privacy page loads into webviewPrivacy and the terms page into webView, so each
        // check reads its own view.
        assertEquals("https://www.records.example/app-page/privacy-policy",
                shadowOf((WebView) home.findViewById(R.id.webviewPrivacy)).getLastLoadedUrl());
        tapMenu(home, "Terms");
        assertEquals("https://www.records.example/app-page/terms-and-conditions",
                shadowOf((WebView) home.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void familyMemberSignInHasNoFamilyItem() throws Exception {
        addMenu("myfamily", "My family", 1);
        addMenu("aboutus", "About us", 2);
        addMenu("settings", "Settings", 3);
        AppNavigationActivity home = openHome();
        // Set after home opens but before the menu is opened, so the list built on that tap
        // already reflects the family-member sign-in.
        DriefCaseApplication.setFamilyMemberLogin(true);
        tapMenu(home, "About us");
        // The latest dialog is still the menu dialog that tapMenu opened, so its list can be
        // counted.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rvMenu);
        // Only one row is expected, fewer than the three items seeded.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void abhaProfileWithoutAnAddressOffersToLinkOne() throws Exception {
        addMenu("abhaprofile", "ABHA profile", 1);
        addMenu("settings", "Settings", 2);
        AppNavigationActivity home = openHome();
        // withAbhaAddress is unset, so the ABHA profile item must offer the link dialog instead of
        // a profile.
        tapMenu(home, "ABHA profile");
        android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.Link_Create_ABHA_Address), offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}

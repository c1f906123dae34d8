package apps.driefcase.com.home;

import static org.junit.Assert.assertEquals;

import apps.driefcase.com.activity.AppNavigationActivity;

import org.junit.Test;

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
        String[][] items = {{"aboutus", "About us"}, {"privacy", "Privacy policy"}, {"terms", "Terms"},
                {"contactus", "Contact us"}, {"offers", "Offers"}, {"deleteaccount", "Delete account"}, {"settings", "Settings"}};
        Class<?>[] screens = {AboutUsFragment.class, PrivacyPolicyFragment.class, TermsAndConditionsFragment.class,
                ContactUsFragment.class, OffersFragment.class, DeleteAccountFragment.class};
        for (int i = items.length - 1; i >= 0; i--) {
            addMenu(items[i][0], items[i][1], i + 1);
        }
        AppNavigationActivity home = openHome();
        for (int i = 0; i < screens.length; i++) {
            tapMenu(home, items[i][1]);
            assertEquals(screens[i], shown(home).getClass());
        }
    }
}

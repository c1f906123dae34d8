package apps.driefcase.com.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.Splash;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** A signed-in user on the home host, and the menu the host's bottom bar opens. */
public abstract class HomeBase extends AppTest {

    static {
        // Retrofit delivers callbacks on the main thread when it sees Android's VM, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /** A signed-in user whose profile is complete (pin code kept), as the OTP screen leaves the app, opening the app. */
    /** The ABHA address the signed-in user holds, if any (set before openHome). */
    protected String withAbhaAddress;

    protected AppNavigationActivity openHome() throws Exception {
        String userId = signIn("9876543210");
        if (withAbhaAddress != null) {
            JsonObject user = server.store().find("users", "UserId", userId).get(0);
            user.addProperty("PHRID", withAbhaAddress);
            server.store().update("users", user.get("id").getAsString(), user);
        }
        // From the launcher, as the app starts for a kept session.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        return Robolectric.buildActivity(AppNavigationActivity.class, awaitStarted(splash, AppNavigationActivity.class)).setup().get();
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue(until(condition, 0));
    }

    protected static Fragment shown(AppNavigationActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected void addService(String shortcode, String title, int order, String... url) {
        JsonObject service = new JsonObject();
        service.addProperty("serviceid", "S" + order);
        service.addProperty("shortcode", shortcode);
        service.addProperty("servicetitle", title);
        service.addProperty("serviceoffertext", "");
        service.addProperty("smallimageurl", "");
        service.addProperty("mediumimageurl", "https://img.example/" + shortcode + ".png");
        service.addProperty("bigimageurl", "");
        service.addProperty("serviceportraitimage", "https://img.example/portrait.png");
        service.addProperty("inAppURL", url.length > 0 ? url[0] : "");
        service.addProperty("totalServiceDetails", 0);
        service.addProperty("sortorder", order);
        server.store().put("services", service);
    }

    protected void addMenu(String shortCode, String title, int order) {
        JsonObject menu = new JsonObject();
        menu.addProperty("menuId", "M" + order);
        menu.addProperty("shortCode", shortCode);
        menu.addProperty("menuTitle", title);
        menu.addProperty("imageUrl", "");
        menu.addProperty("sortOrder", order);
        server.store().put("menus", menu);
    }

    /** Opens the menu from the bottom bar and taps the item with that title. */
    protected static void tapMenu(AppNavigationActivity home, String title) throws InterruptedException {
        home.findViewById(R.id.navMenu).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rvMenu);
        View[] item = new View[1];
        await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tvMenuName);
                if (title.contentEquals(name.getText())) {
                    item[0] = list.getChildAt(i);
                }
            }
            return item[0] != null;
        });
        item[0].findViewById(R.id.parent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package apps.driefcase.com.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import apps.driefcase.com.activity.BookConsultationActivity;
import unnamed.DashboardFragment;
import unnamed.DocumentListFragment;

/** The home host opens on the dashboard for a signed-in user; its services grid comes from /services/getall. */
public class HomeTest extends AppTest {

    static {
        // Retrofit delivers callbacks on the main thread when it sees Android's VM, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /** A signed-in user whose profile is complete (pin code kept), as the OTP screen leaves the app. */
    protected AppNavigationActivity openHome() throws Exception {
        signIn("9876543210");
        DriefCaseApplication.setRsaPrivateKey(server.privateKeyBase64());
        DriefCaseApplication.setMainUserPin("560001");
        return Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void addService(String shortcode, String title, int order) {
        JsonObject service = new JsonObject();
        service.addProperty("serviceid", "S" + order);
        service.addProperty("shortcode", shortcode);
        service.addProperty("servicetitle", title);
        service.addProperty("serviceoffertext", "");
        service.addProperty("smallimageurl", "");
        service.addProperty("mediumimageurl", "");
        service.addProperty("bigimageurl", "");
        service.addProperty("inAppURL", "");
        service.addProperty("totalServiceDetails", 0);
        service.addProperty("sortorder", order);
        server.store().put("services", service);
    }

    @Test
    public void dashboardShowsServicesAndOpensThem() throws Exception {
        addService("DoctorConsult", "Consult a doctor", 2);
        addService("HealthRecord", "Health records", 1);
        addService("Reels", "Healthy bytes", 3);
        AppNavigationActivity home = openHome();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardFragment);
        TextView first = home.findViewById(R.id.tvFirstServiceName);
        await(() -> "Health records".equals(first.getText().toString()));
        assertEquals("Consult a doctor", ((TextView) home.findViewById(R.id.tvSecondServiceName)).getText().toString());

        home.findViewById(R.id.secondServiceCardImageLayout).performClick();
        assertNotNull(awaitStarted(home, BookConsultationActivity.class));
        home.findViewById(R.id.firstServiceCardImageLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(shown), shown instanceof DocumentListFragment);
    }
}

package apps.driefcase.com.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import apps.driefcase.com.activity.BookConsultationActivity;
import unnamed.DashboardFragment;
import unnamed.DocumentListFragment;

/** The home host opens on the dashboard for a signed-in user; its services grid comes from /services/getall. */
public class HomeTest extends HomeBase {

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

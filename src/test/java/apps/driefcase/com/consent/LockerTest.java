package apps.driefcase.com.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.LockerRequestDetailActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.UserConsentListFragment;

/** Health lockers: a HIU's locker-setup request approved or denied, the lockers it makes. */
public class LockerTest extends ConsentTest {

    /** Opens the pending locker-setup request from the Request tab. */
    private LockerRequestDetailActivity openLockerRequest() throws Exception {
        FragmentActivity host = host(new UserConsentListFragment());
        assertTrue("request listed; server saw: " + server.requests(), await(() -> {
            RecyclerView list = host.findViewById(R.id.rv_ConsentList);
            return list != null && list.getChildCount() == 1;
        }));
        RecyclerView list = host.findViewById(R.id.rv_ConsentList);
        click(list.getChildAt(0).findViewById(R.id.cardView));
        Intent next = awaitStarted(host, LockerRequestDetailActivity.class);
        assertNotNull(next);
        LockerRequestDetailActivity detail = Robolectric.buildActivity(LockerRequestDetailActivity.class, next).setup().get();
        RecyclerView providers = detail.findViewById(R.id.providerList);
        assertTrue("providers shown", await(() -> providers.getAdapter() != null && providers.getChildCount() == 1));
        return detail;
    }

    @Test
    public void approveLockerSetup() throws Exception {
        signInWithAbha("9876543210");
        putLockerSetup();
        putLinkedProvider();
        LockerRequestDetailActivity detail = openLockerRequest();

        click(detail.findViewById(R.id.btnApprove));
        assertTrue("locker made; server saw: " + server.requests(), await(() -> !server.store().list("lockers").isEmpty()));
        JsonObject locker = server.store().list("lockers").get(0);
        assertEquals("City Hospital", locker.get("lockerName").getAsString());
        assertTrue(await(detail::isFinishing));
    }

    @Test
    public void denyLockerSetup() throws Exception {
        signInWithAbha("9876543210");
        String id = putLockerSetup();
        putLinkedProvider();
        LockerRequestDetailActivity detail = openLockerRequest();

        click(detail.findViewById(R.id.btnDeny));
        assertTrue("denied; server saw: " + server.requests(), await(() -> "DENIED".equals(
                server.store().get("locker_setups", id).getAsJsonObject("subscription").get("status").getAsString())));
        assertTrue(server.store().list("lockers").isEmpty());
    }
}

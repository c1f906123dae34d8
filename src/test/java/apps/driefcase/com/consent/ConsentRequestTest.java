package apps.driefcase.com.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.ConsentRequestDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.UserConsentListFragment;

/** Incoming consent requests: the list, a request's detail, approve with the consent PIN, deny. */
public class ConsentRequestTest extends ConsentTest {

    /** Opens the pending request from the Request tab; returns its detail screen. */
    private ConsentRequestDetail openRequest() throws Exception {
        FragmentActivity host = host(new UserConsentListFragment());
        assertTrue("request listed; server saw: " + server.requests(), await(() -> {
            RecyclerView list = host.findViewById(R.id.rv_ConsentList);
            return list != null && list.getChildCount() == 1;
        }));
        RecyclerView list = host.findViewById(R.id.rv_ConsentList);
        click(list.getChildAt(0).findViewById(R.id.cardView));
        Intent next = awaitStarted(host, ConsentRequestDetail.class);
        assertNotNull(next);
        ConsentRequestDetail detail = Robolectric.buildActivity(ConsentRequestDetail.class, next).setup().get();
        RecyclerView providers = detail.findViewById(R.id.providerList);
        assertTrue("providers shown", await(() -> providers.getAdapter() != null && providers.getChildCount() == 1));
        return detail;
    }

    @Test
    public void approveWithConsentPin() throws Exception {
        signInWithAbha("9876543210");
        String id = putConsentRequest("REQUESTED");
        putLinkedProvider();
        putConsentPin("1234");
        ConsentRequestDetail detail = openRequest();

        click(detail.findViewById(R.id.tvApprove));
        assertTrue("PIN asked", await(() -> dialogWith(R.id.etCreateConsentPin) != null));
        Dialog pin = dialogWith(R.id.etCreateConsentPin);
        ((EditText) pin.findViewById(R.id.etCreateConsentPin)).setText("1234");
        click(pin.findViewById(R.id.tvSubmit));
        assertTrue("granted; server saw: " + server.requests(),
                await(() -> "GRANTED".equals(server.store().get("consent_requests", id).get("status").getAsString())));
        assertEquals(1, server.store().find("consent_artefacts", "consentRequestId", id).size());
    }

    @Test
    public void wrongConsentPinIsRefused() throws Exception {
        signInWithAbha("9876543210");
        String id = putConsentRequest("REQUESTED");
        putLinkedProvider();
        putConsentPin("1234");
        ConsentRequestDetail detail = openRequest();

        click(detail.findViewById(R.id.tvApprove));
        assertTrue("PIN asked", await(() -> dialogWith(R.id.etCreateConsentPin) != null));
        Dialog pin = dialogWith(R.id.etCreateConsentPin);
        ((EditText) pin.findViewById(R.id.etCreateConsentPin)).setText("4321");
        click(pin.findViewById(R.id.tvSubmit));
        assertTrue(await(() -> "Invalid consent PIN".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("REQUESTED", server.store().get("consent_requests", id).get("status").getAsString());
        assertTrue(server.store().list("consent_artefacts").isEmpty());
    }

    @Test
    public void denyRequest() throws Exception {
        signInWithAbha("9876543210");
        String id = putConsentRequest("REQUESTED");
        putLinkedProvider();
        ConsentRequestDetail detail = openRequest();

        click(detail.findViewById(R.id.tvDeny));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue("denied; server saw: " + server.requests(),
                await(() -> "DENIED".equals(server.store().get("consent_requests", id).get("status").getAsString())));
        assertTrue(await(detail::isFinishing));
    }
}

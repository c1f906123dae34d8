/*
 * Covers the list of self-raised consent requests and the screen that raises a new one, both run
 * against a fake server store. Each test signs in with the ABHA address from ConsentTest and seeds
 * consents, linked providers or documents. It then hosts ConsentListFragment in an activity and
 * either reads the rows it shows or follows its create button to ConsentRequestActivity, rebuilt
 * from the started intent. Raising is checked through the consent record the app writes to the
 * store: its patient address, its providers and its information types.
 */
package apps.driefcase.com.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.ConsentRequestActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ConsentListFragment;

/** "Fetch records": the consent requests the user raised for their own records. */
public class ConsentListTest extends ConsentTest {

    @Test
    public void listShowsRaisedConsents() throws Exception {
        signInWithAbha("9876543210");
        // The consent is seeded for the signed-in address and marked self-requested. Its row shows
        // hiu.name.
        JsonObject raised = new JsonObject();
        raised.addProperty("patientAddress", ABHA);
        raised.addProperty("selfRequested", true);
        raised.addProperty("status", "GRANTED");
        raised.addProperty("createdAt", "2026-01-02T10:00:00.00");
        JsonObject hiu = new JsonObject();
        hiu.addProperty("name", "City Hospital");
        raised.add("hiu", hiu);
        server.store().put("consent_requests", raised);

        FragmentActivity home = host(new ConsentListFragment());
        RecyclerView list = home.findViewById(R.id.rvConsentList);
        // list is also checked for null, and the failure message carries the server's request log.
        assertTrue("list; server saw: " + server.requests(), await(() -> list != null && list.getChildCount() > 0));
        assertEquals("City Hospital", ((TextView) list.getChildAt(0).findViewById(R.id.tvConsentName)).getText().toString());
    }

    @Test
    public void raiseRequestForOwnRecords() throws Exception {
        signInWithAbha("9876543210");
        // putLinkedProvider links one provider, hip-1 below, which becomes the screen's single
        // provider row.
        putLinkedProvider();
        FragmentActivity home = host(new ConsentListFragment());
        click(home.findViewById(R.id.createConsentImg));
        Intent next = awaitStarted(home, ConsentRequestActivity.class);
        ConsentRequestActivity raise = Robolectric.buildActivity(ConsentRequestActivity.class, next).setup().get();
        RecyclerView providers = raise.findViewById(R.id.providerList);
        assertTrue("providers; server saw: " + server.requests(), await(() -> providers.getChildCount() == 1));

        // Nothing is unticked, so the raised request carries the linked provider and 7 information
        // types.
        click(raise.findViewById(R.id.tvConsentRequestBtn));
        assertTrue("raised; server saw: " + server.requests(), await(() -> !server.store().list("consent_requests").isEmpty()));
        JsonObject raised = server.store().list("consent_requests").get(0);
        assertEquals(ABHA, raised.get("patientAddress").getAsString());
        assertEquals("hip-1", raised.getAsJsonArray("providers").get(0).getAsJsonObject().get("hipId").getAsString());
        assertEquals(7, raised.getAsJsonArray("hiTypes").size());
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
    }

    /** One of two providers unticked and ticked again: the request still names both. */
    @Test
    public void untickingOneProviderKeepsTheOthers() throws Exception {
        signInWithAbha("9876543210");
        putLinkedProvider();
        // JsonParser accepts the single quotes and unquoted keys used here. This second link,
        // hip-2, gives the screen a second provider row.
        server.store().put("patient_links", JsonParser.parseString("{abhaAddress:'" + ABHA + "',hip:{id:'hip-2',name:'City Lab'},"
                + "referenceNumber:'PAT-2',display:'Asha Rao',careContexts:[{referenceNumber:'CC-2',display:'Blood test'}]}").getAsJsonObject());
        FragmentActivity home = host(new ConsentListFragment());
        click(home.findViewById(R.id.createConsentImg));
        ConsentRequestActivity raise = Robolectric.buildActivity(ConsentRequestActivity.class,
                awaitStarted(home, ConsentRequestActivity.class)).setup().get();
        RecyclerView providers = raise.findViewById(R.id.providerList);
        assertTrue("providers; server saw: " + server.requests(), await(() -> providers.getChildCount() == 2));

        // Two clicks on the second row's header box untick it and then tick it again, leaving both
        // providers chosen.
        click(providers.getChildAt(1).findViewById(R.id.chkHeader));
        click(providers.getChildAt(1).findViewById(R.id.chkHeader));
        click(raise.findViewById(R.id.tvConsentRequestBtn));
        assertTrue("raised; server saw: " + server.requests(), await(() -> !server.store().list("consent_requests").isEmpty()));
        assertEquals(2, server.store().list("consent_requests").get(0).getAsJsonArray("providers").size());
    }

    @Test
    public void documentsOfAConsent() throws Exception {
        signInWithAbha("9876543210");
        JsonObject raised = new JsonObject();
        raised.addProperty("patientAddress", ABHA);
        raised.addProperty("selfRequested", true);
        raised.addProperty("status", "GRANTED");
        // The id the store assigns to the consent is what the document points to through
        // consentId.
        String consentId = server.store().put("consent_requests", raised);
        JsonObject document = new JsonObject();
        document.addProperty("consentId", consentId);
        document.addProperty("documentId", "doc-1");
        document.addProperty("userId", ABHA);
        document.addProperty("userName", "Asha");
        document.addProperty("doctorName", "Dr. Mehta");
        document.addProperty("documenType", "Prescription");
        document.addProperty("documentDate", "2025-06-01");
        document.addProperty("labName", "");
        server.store().put("consent_documents", document);

        FragmentActivity home = host(new ConsentListFragment());
        RecyclerView consents = home.findViewById(R.id.rvConsentList);
        assertTrue("consent listed", await(() -> consents.getChildCount() > 0));
        // Tapping the consent opens its documents in the same activity. That is why rvDocList is
        // looked up on home and may be null until the tap takes effect.
        click(consents.getChildAt(0));
        assertTrue("documents; server saw: " + server.requests(), await(() -> home.findViewById(R.id.rvDocList) != null
                && ((RecyclerView) home.findViewById(R.id.rvDocList)).getChildCount() == 1));
        RecyclerView list = home.findViewById(R.id.rvDocList);
        assertEquals("Dr. Mehta", ((TextView) list.getChildAt(0).findViewById(R.id.tvDoctorName)).getText().toString());
        assertEquals("Asha Documents", ((TextView) home.findViewById(R.id.modulename)).getText().toString());
    }

    @Test
    public void raisingNeedsALinkedProvider() throws Exception {
        signInWithAbha("9876543210");
        FragmentActivity home = host(new ConsentListFragment());
        click(home.findViewById(R.id.createConsentImg));
        ConsentRequestActivity raise = Robolectric.buildActivity(ConsentRequestActivity.class,
                awaitStarted(home, ConsentRequestActivity.class)).setup().get();
        // No provider is linked: the providers' tick box goes away once the links arrive.
        assertTrue(await(() -> raise.findViewById(R.id.chkAll).getVisibility() == View.GONE));

        // Raising without a linked provider is refused with a toast, and nothing is stored.
        click(raise.findViewById(R.id.tvConsentRequestBtn));
        assertEquals(raise.getString(R.string.Please_link_provider), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().list("consent_requests").isEmpty());
    }

    /** A page the server fails to answer is asked for again on the next scroll. */
    @Test
    public void failedPageIsAskedAgainOnScroll() throws Exception {
        signInWithAbha("9876543210");
        JsonObject hiu = new JsonObject();
        hiu.addProperty("name", "City Hospital");
        JsonObject raised = null;
        for (int i = 0; i < 11; i++) {
            raised = new JsonObject();
            raised.addProperty("patientAddress", ABHA);
            raised.addProperty("selfRequested", true);
            raised.addProperty("status", "REQUESTED");
            raised.add("hiu", hiu);
            // Each consent is put first, and then the id the store returned is written into that
            // object's own id field.
            raised.addProperty("id", server.store().put("consent_requests", raised));
        }
        // The eleventh consent, the first of page 2, is one the server cannot read: it answers page 2 with a 500.
        raised.addProperty("hiu", "City Hospital");
        server.store().put("consent_requests", raised);

        FragmentActivity home = host(new ConsentListFragment());
        RecyclerView list = home.findViewById(R.id.rvConsentList);
        // At least ten rows means page 1 has loaded.
        assertTrue("page 1; server saw: " + server.requests(), await(() -> list.getAdapter().getItemCount() >= 10));
        // Each poll scrolls back a little and then far down, so the list reaches its end again and
        // asks for page 2 anew. Two requests naming page 2 mean the failed one was asked again.
        assertTrue("page 2 asked again; server saw: " + server.requests(), await(() -> {
            list.scrollBy(0, -100);
            list.scrollBy(0, 100000);
            return server.requests().stream().filter(r -> r.body().contains("\"pageNumber\":\"2\"")).count() >= 2;
        }));
    }
}

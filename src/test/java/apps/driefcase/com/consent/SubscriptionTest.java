/*
 * Tests the consent screens for a HIU's subscription and authorization requests under Robolectric
 * against the ConsentTest server. putSubscription seeds one subscription request with one provider
 * and one record type, and its status decides the tab it opens from: index 0 for requested, index
 * 1 for granted. Each screen is reached by replaying the intent the list started. Outcomes are
 * read from the stored request afterwards, including the answer the app sent back. One test also
 * checks a logged request's Authorization header against the server's API tokens.
 */
package apps.driefcase.com.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.ActiveSubscriptionRequestEditActivity;
import apps.driefcase.com.activity.UserAuthRequestDetailActivity;
import apps.driefcase.com.activity.UserSubscriptionRequestDetailActivity;
import apps.driefcase.com.model.EditSubscriptionHipModel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.UserConsentListFragment;

/** A HIU's subscription request: approve or deny it with the providers it covers; an active one's providers; an authorization request. */
public class SubscriptionTest extends ConsentTest {

    /**
     * Returns the id that put gives back. The answer covers one source, hip-1 with the single type
     * Prescription, the type that approveSubscriptionWithoutOneRecordType unticks.
     */
    private String putSubscription(String status) {
        return server.store().put("subscription_requests", JsonParser.parseString("{patientAddress:'" + ABHA + "',status:'" + status
                + "',createdAt:'2026-01-02T10:00:00.00',hiu:{id:'hiu-1',name:'City Hospital'},purpose:{code:'PATRQT',text:'Self Requested'},"
                + "period:{from:'2025-01-01T00:00:00.00',to:'2027-01-01T00:00:00.00'},patient:{id:'" + ABHA + "'},"
                + "answer:{includedSources:[{hip:{id:'hip-1',name:'Apollo Clinic'},hiTypes:['Prescription'],categories:['LINK'],"
                + "period:{from:'2025-01-01T00:00:00.00',to:'2027-01-01T00:00:00.00'}}]}}").getAsJsonObject());
    }

    private UserSubscriptionRequestDetailActivity openPending() throws Exception {
        UserSubscriptionRequestDetailActivity detail = Robolectric.buildActivity(UserSubscriptionRequestDetailActivity.class,
                openFromList(0, UserSubscriptionRequestDetailActivity.class)).setup().get();
        RecyclerView providers = detail.findViewById(R.id.providerList);
        // One row per covered provider; the seed has one.
        assertTrue("providers shown", await(() -> providers.getAdapter() != null && providers.getChildCount() == 1));
        return detail;
    }

    @Test
    public void approveSubscription() throws Exception {
        signInWithAbha("9876543210");
        String id = putSubscription("REQUESTED");
        putLinkedProvider();
        UserSubscriptionRequestDetailActivity detail = openPending();

        click(detail.findViewById(R.id.tvApprove));
        assertTrue("granted; server saw: " + server.requests(),
                await(() -> "GRANTED".equals(server.store().get("subscription_requests", id).get("status").getAsString())));
        JsonObject answer = server.store().get("subscription_requests", id).getAsJsonObject("answer");
        // Approving with nothing changed is expected to mark the answer as applying to all HIPs.
        assertTrue(answer.get("isApplicableForAllHIPs").getAsBoolean());
        assertTrue(await(detail::isFinishing));
    }

    /** A record type unticked for a provider is sent as excluded from that provider. */
    @Test
    public void approveSubscriptionWithoutOneRecordType() throws Exception {
        signInWithAbha("9876543210");
        String id = putSubscription("REQUESTED");
        putLinkedProvider();
        UserSubscriptionRequestDetailActivity detail = openPending();
        RecyclerView providers = detail.findViewById(R.id.providerList);
        // The first provider row's plus layout opens the record-type dialog, which is found by its
        // Prescription checkbox.
        click(providers.getChildAt(0).findViewById(R.id.llPlusLayout));
        Dialog types = dialogWith(R.id.chkPrescription);
        ((CheckBox) types.findViewById(R.id.chkPrescription)).setChecked(false);
        click(types.findViewById(R.id.btnOk));

        click(detail.findViewById(R.id.tvApprove));
        assertTrue("granted; server saw: " + server.requests(),
                await(() -> "GRANTED".equals(server.store().get("subscription_requests", id).get("status").getAsString())));
        JsonObject answer = server.store().get("subscription_requests", id).getAsJsonObject("answer");
        // The unticked type must show up in excludedSources and be absent from includedSources;
        // the answer is printed if either check fails.
        assertTrue(answer.toString(), answer.getAsJsonArray("excludedSources").toString().contains("Prescription"));
        assertTrue(answer.toString(), !answer.getAsJsonArray("includedSources").toString().contains("Prescription"));
    }

    @Test
    public void denySubscription() throws Exception {
        signInWithAbha("9876543210");
        String id = putSubscription("REQUESTED");
        putLinkedProvider();
        UserSubscriptionRequestDetailActivity detail = openPending();

        click(detail.findViewById(R.id.tvDeny));
        // Deny asks for confirmation first; only the alert's positive button sends the denial.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue("denied; server saw: " + server.requests(),
                await(() -> "DENIED".equals(server.store().get("subscription_requests", id).get("status").getAsString())));
    }

    @Test
    public void activeSubscriptionShowsItsProviders() throws Exception {
        signInWithAbha("9876543210");
        putSubscription("GRANTED");
        putLinkedProvider();
        // A granted request opens from tab index 1 into the edit screen.
        ActiveSubscriptionRequestEditActivity edit = Robolectric.buildActivity(ActiveSubscriptionRequestEditActivity.class,
                openFromList(1, ActiveSubscriptionRequestEditActivity.class)).setup().get();
        ExpandableListView hips = edit.findViewById(R.id.hipList);
        assertTrue("providers; server saw: " + server.requests(), await(() -> hips.getExpandableListAdapter() != null
                && hips.getExpandableListAdapter().getGroupCount() == 1));
        // The group's model carries the provider name from the request's source.
        assertEquals("Apollo Clinic", ((EditSubscriptionHipModel) hips.getExpandableListAdapter().getGroup(0)).getHipName());
    }

    /** An active subscription's details are asked for with the app's API token, as its other calls are. */
    @Test
    public void activeSubscriptionDetailsCarryTheApiToken() throws Exception {
        signInWithAbha("9876543210");
        putSubscription("GRANTED");
        putLinkedProvider();
        Robolectric.buildActivity(ActiveSubscriptionRequestEditActivity.class,
                openFromList(1, ActiveSubscriptionRequestEditActivity.class)).setup();
        String path = "/ndhm/get/subscription-requests/details";
        assertTrue("details asked; server saw: " + server.requests(),
                await(() -> server.requests().stream().anyMatch(r -> r.path().equals(path))));
        // The header is taken from the first logged request on that path; String.valueOf turns a
        // missing header into the text null, so the lookup below fails and reports it instead of
        // throwing.
        String token = String.valueOf(server.requests().stream().filter(r -> r.path().equals(path)).findFirst().get().header("Authorization"));
        // The Bearer prefix is stripped and the rest must be a token the server issued; the header
        // value is the failure message.
        assertNotNull(token, server.store().get("apiTokens", token.replace("Bearer ", "").trim()));
    }

    /** A subscription request whose id the server left out opens nothing; the user is told. */
    @Test
    public void subscriptionWithoutDetailsIsNotOpened() throws Exception {
        signInWithAbha("9876543210");
        JsonObject request = server.store().get("subscription_requests", putSubscription("REQUESTED"));
        // The stored request is deleted and put again with its id set to the text null, so the
        // list shows a row without usable details.
        server.store().delete("subscription_requests", request.get("id").getAsString());
        request.addProperty("id", "null");
        server.store().put("subscription_requests", request);
        FragmentActivity host = host(new UserConsentListFragment());
        // Waits until the list view exists and shows the single request.
        assertTrue(await(() -> host.findViewById(R.id.rv_ConsentList) != null
                && ((RecyclerView) host.findViewById(R.id.rv_ConsentList)).getChildCount() == 1));
        click(((RecyclerView) host.findViewById(R.id.rv_ConsentList)).getChildAt(0).findViewById(R.id.cardView));
        // Tapping the row must only show this toast and start no activity.
        assertEquals("Subscription Request details not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** A HIU's authorization request is approved from its detail screen. */
    @Test
    public void approveAuthorizationRequest() throws Exception {
        signInWithAbha("9876543210");
        // id and requestId are both auth-7, so the stored record can be read back by that key
        // after approval.
        server.store().put("authorization_requests", JsonParser.parseString("{id:'auth-7',requestId:'auth-7',patientAddress:'" + ABHA
                + "',status:'REQUESTED',createdAt:'2026-01-02T10:00:00.00',requester:{name:'City Hospital'},"
                + "purpose:{code:'PATRQT',text:'Self Requested'}}").getAsJsonObject());
        UserAuthRequestDetailActivity detail = Robolectric.buildActivity(UserAuthRequestDetailActivity.class,
                openFromList(0, UserAuthRequestDetailActivity.class)).setup().get();
        click(detail.findViewById(R.id.tvApprove));
        assertTrue("granted; server saw: " + server.requests(),
                await(() -> "GRANTED".equals(server.store().get("authorization_requests", "auth-7").get("status").getAsString())));
        assertTrue(await(detail::isFinishing));
    }
}

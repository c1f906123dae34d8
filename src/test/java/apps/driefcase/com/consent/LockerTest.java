/*
 * Exercises the health-locker flows under Robolectric against the ConsentTest server. A
 * locker-setup request is opened from the request list and approved or denied. The locker it makes
 * is listed in the ABHA profile, and its auto-approval policy is reopened and resubmitted behind
 * the consent PIN. State passes through the server store: base helpers seed setups, lockers,
 * linked providers and PINs, the screens act on them, and the tests read the written records or
 * logged request paths back. openLockers stores its host activity in lockersHost, so it has to run
 * before any wait that uses that field.
 */
package apps.driefcase.com.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.LockerRequestDetailActivity;
import apps.driefcase.com.activity.LockerRequestUpdateActivity;
import apps.driefcase.com.activity.SetupAutoApprovalPolicyActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.UserLockersFragment;

/** Health lockers: a HIU's locker-setup request approved or denied, the lockers it makes. */
public class LockerTest extends ConsentTest {

    /** Opens the pending locker-setup request from the Request tab. */
    private LockerRequestDetailActivity openLockerRequest() throws Exception {
        // Tab index 0 is the Request tab; the intent the list started is replayed into a fresh
        // activity.
        Intent next = openFromList(0, LockerRequestDetailActivity.class);
        LockerRequestDetailActivity detail = Robolectric.buildActivity(LockerRequestDetailActivity.class, next).setup().get();
        RecyclerView providers = detail.findViewById(R.id.providerList);
        // The wait needs both an adapter and one row, the single provider seeded by
        // putLinkedProvider.
        assertTrue("providers shown", await(() -> providers.getAdapter() != null && providers.getChildCount() == 1));
        return detail;
    }

    @Test
    public void approveLockerSetup() throws Exception {
        signInWithAbha("9876543210");
        putLockerSetup();
        putLinkedProvider();
        LockerRequestDetailActivity detail = openLockerRequest();

        // Approval should make the server write a locker record.
        click(detail.findViewById(R.id.btnApprove));
        assertTrue("locker made; server saw: " + server.requests(), await(() -> !server.store().list("lockers").isEmpty()));
        JsonObject locker = server.store().list("lockers").get(0);
        // The locker name must match the requester named in the seeded setup.
        assertEquals("City Hospital", locker.get("lockerName").getAsString());
        assertTrue(await(detail::isFinishing));
    }

    /** Without linked providers the locker covers every record type of every provider. */
    @Test
    public void approveLockerSetupWithoutProviders() throws Exception {
        signInWithAbha("9876543210");
        putLockerSetup();
        // No linked provider is seeded here, so the wait below only asks for an adapter, not a row
        // count.
        LockerRequestDetailActivity detail = Robolectric.buildActivity(LockerRequestDetailActivity.class,
                openFromList(0, LockerRequestDetailActivity.class)).setup().get();
        RecyclerView providers = detail.findViewById(R.id.providerList);
        assertTrue("providers; server saw: " + server.requests(), await(() -> providers.getAdapter() != null));

        click(detail.findViewById(R.id.btnApprove));
        assertTrue("locker made; server saw: " + server.requests(), await(() -> !server.store().list("lockers").isEmpty()));
        JsonObject locker = server.store().list("lockers").get(0);
        JsonObject subscription = locker.getAsJsonArray("subscriptions").get(0).getAsJsonObject();
        // The count of seven record types is checked both in the subscription's sources and in the
        // auto-approval policy, so both parts of the locker must carry the full list.
        assertEquals(7, subscription.getAsJsonArray("includedSources").get(0).getAsJsonObject().getAsJsonArray("hiTypes").size());
        JsonObject policy = locker.getAsJsonArray("autoApprovals").get(0).getAsJsonObject().getAsJsonObject("policy");
        assertEquals(7, policy.getAsJsonArray("includedSources").get(0).getAsJsonObject().getAsJsonArray("hiTypes").size());
    }

    @Test
    public void denyLockerSetup() throws Exception {
        signInWithAbha("9876543210");
        // The id returned by putLockerSetup is kept to read that setup back after the denial.
        String id = putLockerSetup();
        putLinkedProvider();
        LockerRequestDetailActivity detail = openLockerRequest();

        click(detail.findViewById(R.id.btnDeny));
        // The status lives inside the setup's subscription object, not at its top level.
        assertTrue("denied; server saw: " + server.requests(), await(() -> "DENIED".equals(
                server.store().get("locker_setups", id).getAsJsonObject("subscription").get("status").getAsString())));
        // A denial must not create any locker.
        assertTrue(server.store().list("lockers").isEmpty());
    }

    /**
     * Set by openLockers to the activity hosting the locker list; the policy tests pass it to
     * awaitStarted, and it is null until openLockers runs.
     */
    private FragmentActivity lockersHost;

    /** The ABHA profile's locker list with the first locker expanded to its auto-approval. */
    private ExpandableListView openLockers() throws Exception {
        // The fragment gets only the health id in its arguments.
        UserLockersFragment lockers = new UserLockersFragment();
        Bundle args = new Bundle();
        args.putString("healthId", ABHA);
        lockers.setArguments(args);
        lockersHost = host(lockers);
        ExpandableListView list = lockersHost.findViewById(R.id.expandableLockerList);
        // Before expanding, one visible child means the single seeded locker is shown.
        assertTrue("lockers; server saw: " + server.requests(), await(() -> list.getChildCount() == 1));
        // Expanding the first group adds its detail row, so the wait asks for two children and a
        // visible detail panel.
        list.expandGroup(0);
        assertTrue("details", await(() -> list.getChildCount() == 2
                && list.getChildAt(1).findViewById(R.id.rlParent).getVisibility() == View.VISIBLE));
        return list;
    }

    /** The locker list (from the ABHA profile) shows the locker; its auto-approval opens the policy, set after the PIN. */
    @Test
    public void lockerListAndAutoApprovalPolicy() throws Exception {
        cacheAbhaToken(signInWithAbha("9876543210"));
        putLocker();
        putLinkedProvider();
        // The PIN seeded here, 1234, is what the loop below types into the four boxes.
        putConsentPin("1234");
        ExpandableListView list = openLockers();
        assertEquals("City Hospital", ((TextView) list.getChildAt(0).findViewById(R.id.tvLockerName)).getText().toString());
        // The detail row's status text reflects the seeded auto-approval being in force.
        assertEquals("Approved", ((TextView) list.getChildAt(1).findViewById(R.id.tvAutoApproveData)).getText().toString());
        click(list.getChildAt(1).findViewById(R.id.llAutoApproveData));

        SetupAutoApprovalPolicyActivity policy = Robolectric.buildActivity(SetupAutoApprovalPolicyActivity.class,
                awaitStarted(lockersHost, SetupAutoApprovalPolicyActivity.class)).setup().get();
        ExpandableListView providers = policy.findViewById(R.id.providerList);
        assertTrue("providers; server saw: " + server.requests(), await(() -> providers.getChildCount() == 1));
        // With a provider listed, Approve asks for the consent PIN first; compare
        // autoApprovalPolicyWithoutProvidersIsNotSent.
        click(policy.findViewById(R.id.tvApprove));
        assertTrue("PIN asked", await(() -> dialogWith(R.id.etText1) != null));
        Dialog pin = dialogWith(R.id.etText1);
        int[] boxes = {R.id.etText1, R.id.etText2, R.id.etText3, R.id.etText4};
        // Box i gets the digit i + 1, so boxes 0 to 3 read 1, 2, 3, 4: the seeded PIN.
        for (int i = 0; i < 4; i++) {
            ((EditText) pin.findViewById(boxes[i])).setText(String.valueOf(i + 1));
        }
        click(pin.findViewById(R.id.tvSubmit));
        // The seeded auto-approval id is aa-1; the wait ends once the stored id differs, which
        // shows the policy was sent again and stored under a new id.
        assertTrue("policy set; server saw: " + server.requests(), await(() -> !"aa-1".equals(server.store().list("lockers").get(0)
                .getAsJsonArray("autoApprovals").get(0).getAsJsonObject().get("autoApprovalId").getAsString())));
        // The resubmitted policy must keep the period start the test expects.
        assertEquals("2025-01-01T00:00:00.00", server.store().list("lockers").get(0).getAsJsonArray("autoApprovals").get(0).getAsJsonObject()
                .getAsJsonObject("policy").getAsJsonArray("includedSources").get(0).getAsJsonObject().getAsJsonObject("period").get("from").getAsString());
    }

    /** With no ABHA token cached yet (a first visit), the list fetches the stored one and shows the lockers. */
    @Test
    public void lockersLoadWithoutACachedToken() throws Exception {
        // No token is cached here; the list has to fetch the stored one itself.
        signInWithAbha("9876543210");
        putLocker();
        ExpandableListView list = openLockers();
        assertEquals("City Hospital", ((TextView) list.getChildAt(0).findViewById(R.id.tvLockerName)).getText().toString());
    }

    /** A fetched ABHA token that expires seconds later is not reused past its exp: the next visit renews it. */
    @Test
    public void tokenFetchedNearItsExpiryIsRenewedForTheNextVisit() throws Exception {
        String old = signInWithAbha("9876543210");
        // The token record is found by the token string sign-in returned; expireAbhaTokenSoon
        // gives back the expiry that waitPast uses below.
        long exp = expireAbhaTokenSoon(server.store().find("abha_token", "token", old).get(0).get("id").getAsString());
        putLocker();
        openLockers();
        // On the first visit the token is still valid, so the regenerate path must not have been
        // called.
        assertTrue(server.requests().stream().noneMatch(r -> r.path().equals("/v3/phr/profile/regenerateToken")));
        waitPast(exp);
        openLockers();
        // After the expiry has passed, opening the list again must call the regenerate path.
        assertTrue("server saw: " + server.requests(), server.requests().stream().anyMatch(r -> r.path().equals("/v3/phr/profile/regenerateToken")));
    }

    /** Without linked providers, approving the auto-approval policy leaves the screen open and sends nothing. */
    @Test
    public void autoApprovalPolicyWithoutProvidersIsNotSent() throws Exception {
        cacheAbhaToken(signInWithAbha("9876543210"));
        putLocker();
        // No linked provider is seeded, which is the condition under test.
        putConsentPin("1234");
        ExpandableListView list = openLockers();
        click(list.getChildAt(1).findViewById(R.id.llAutoApproveData));

        SetupAutoApprovalPolicyActivity policy = Robolectric.buildActivity(SetupAutoApprovalPolicyActivity.class,
                awaitStarted(lockersHost, SetupAutoApprovalPolicyActivity.class)).setup().get();
        ExpandableListView providers = policy.findViewById(R.id.providerList);
        // With no provider groups, the wait is only for the adapter to be set.
        assertTrue("providers; server saw: " + server.requests(), await(() -> providers.getExpandableListAdapter() != null));
        click(policy.findViewById(R.id.tvApprove));
        // Approve must neither open the PIN dialog nor close the screen, and the stored
        // auto-approval must still be aa-1.
        assertTrue(dialogWith(R.id.etText1) == null);
        assertTrue(!policy.isFinishing());
        assertEquals("aa-1", server.store().list("lockers").get(0).getAsJsonArray("autoApprovals").get(0).getAsJsonObject()
                .get("autoApprovalId").getAsString());
    }

    /** An approved locker-setup request opens from the Approved tab with the providers it covers. */
    @Test
    public void approvedLockerRequestShowsItsProviders() throws Exception {
        signInWithAbha("9876543210");
        String id = putLockerSetup();
        JsonObject setup = server.store().get("locker_setups", id);
        // The seeded setup is switched to GRANTED and put back, so it is listed under the Approved
        // tab, index 1.
        setup.getAsJsonObject("subscription").addProperty("status", "GRANTED");
        server.store().put("locker_setups", setup);
        putLinkedProvider();
        LockerRequestUpdateActivity update = Robolectric.buildActivity(LockerRequestUpdateActivity.class,
                openFromList(1, LockerRequestUpdateActivity.class)).setup().get();
        ExpandableListView providers = update.findViewById(R.id.providerList);
        // One group is the single provider seeded by putLinkedProvider.
        assertTrue("providers; server saw: " + server.requests(), await(() -> providers.getExpandableListAdapter() != null
                && providers.getExpandableListAdapter().getGroupCount() == 1));
        assertEquals("City Hospital access request", ((TextView) update.findViewById(R.id.tvRequester)).getText().toString());
    }

    /** An auto-approval that is off and whose period has ended reads Not Approved. */
    @Test
    public void endedInactiveAutoApprovalIsNotApproved() throws Exception {
        cacheAbhaToken(signInWithAbha("9876543210"));
        putLocker();
        JsonObject locker = server.store().list("lockers").get(0);
        JsonObject autoApproval = locker.getAsJsonArray("autoApprovals").get(0).getAsJsonObject();
        // Inactive and ended are set together, so the test does not tell which of the two yields
        // Not Approved.
        autoApproval.addProperty("active", false);
        autoApproval.getAsJsonObject("policy").getAsJsonArray("includedSources").get(0).getAsJsonObject()
                .getAsJsonObject("period").addProperty("to", "2024-01-01T00:00:00.00");
        server.store().put("lockers", locker);
        ExpandableListView list = openLockers();
        assertEquals("Not Approved", ((TextView) list.getChildAt(1).findViewById(R.id.tvAutoApproveData)).getText().toString());
    }
}

package apps.driefcase.com.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.ActiveSubscriptionRequestEditActivity;
import apps.driefcase.com.activity.UserSubscriptionRequestDetailActivity;
import apps.driefcase.com.model.EditSubscriptionHipModel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ConsentRequestFragment;
import unnamed.UserConsentListFragment;

/** A HIU's subscription request: approve or deny it with the providers it covers; an active one's providers. */
public class SubscriptionTest extends ConsentTest {

    private String putSubscription(String status) {
        return server.store().put("subscription_requests", JsonParser.parseString("{patientAddress:'" + ABHA + "',status:'" + status
                + "',createdAt:'2026-01-02T10:00:00.00',hiu:{id:'hiu-1',name:'City Hospital'},purpose:{code:'PATRQT',text:'Self Requested'},"
                + "period:{from:'2025-01-01T00:00:00.00',to:'2027-01-01T00:00:00.00'},patient:{id:'" + ABHA + "'},"
                + "answer:{includedSources:[{hip:{id:'hip-1',name:'Apollo Clinic'},hiTypes:['Prescription'],categories:['LINK'],"
                + "period:{from:'2025-01-01T00:00:00.00',to:'2027-01-01T00:00:00.00'}}]}}").getAsJsonObject());
    }

    /** Opens the only request of the Request (0) or Approved (1) tab; returns the screen it started. */
    private Intent open(int tab, Class<?> screen) throws Exception {
        FragmentActivity host = host(new UserConsentListFragment());
        assertTrue(await(() -> host.findViewById(R.id.viewPager) != null
                && ((ViewPager) host.findViewById(R.id.viewPager)).getAdapter() != null));
        ((ViewPager) host.findViewById(R.id.viewPager)).setCurrentItem(tab);
        RecyclerView[] list = new RecyclerView[1];
        assertTrue("listed; server saw: " + server.requests(), await(() -> {
            for (Fragment page : host.getSupportFragmentManager().getFragments()) {
                if (page.getView() != null && (tab == 1) == (page instanceof ConsentRequestFragment)) {
                    list[0] = page.getView().findViewById(R.id.rv_ConsentList);
                }
            }
            return list[0] != null && list[0].getChildCount() == 1;
        }));
        click(list[0].getChildAt(0).findViewById(R.id.cardView));
        Intent next = awaitStarted(host, screen);
        assertNotNull(next);
        return next;
    }

    private UserSubscriptionRequestDetailActivity openPending() throws Exception {
        UserSubscriptionRequestDetailActivity detail = Robolectric.buildActivity(UserSubscriptionRequestDetailActivity.class,
                open(0, UserSubscriptionRequestDetailActivity.class)).setup().get();
        RecyclerView providers = detail.findViewById(R.id.providerList);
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
        assertTrue(answer.get("isApplicableForAllHIPs").getAsBoolean());
        assertTrue(await(detail::isFinishing));
    }

    @Test
    public void denySubscription() throws Exception {
        signInWithAbha("9876543210");
        String id = putSubscription("REQUESTED");
        putLinkedProvider();
        UserSubscriptionRequestDetailActivity detail = openPending();

        click(detail.findViewById(R.id.tvDeny));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue("denied; server saw: " + server.requests(),
                await(() -> "DENIED".equals(server.store().get("subscription_requests", id).get("status").getAsString())));
    }

    @Test
    public void activeSubscriptionShowsItsProviders() throws Exception {
        signInWithAbha("9876543210");
        putSubscription("GRANTED");
        putLinkedProvider();
        ActiveSubscriptionRequestEditActivity edit = Robolectric.buildActivity(ActiveSubscriptionRequestEditActivity.class,
                open(1, ActiveSubscriptionRequestEditActivity.class)).setup().get();
        ExpandableListView hips = edit.findViewById(R.id.hipList);
        assertTrue("providers; server saw: " + server.requests(), await(() -> hips.getExpandableListAdapter() != null
                && hips.getExpandableListAdapter().getGroupCount() == 1));
        assertEquals("Apollo Clinic", ((EditSubscriptionHipModel) hips.getExpandableListAdapter().getGroup(0)).getHipName());
    }
}

/*
 * Exercises the consent-request screens end to end with Robolectric. Each test seeds the test
 * server's store through the ConsentTest helpers: an ABHA sign-in, consent requests of a chosen
 * status, a linked provider, a consent PIN, or consent artefacts. It then opens a screen, either
 * directly or by tapping the only row of the Request or Approved tab, clicks through dialogs, and
 * asserts on the store or the rendered views. openFromList returns the Intent the list started,
 * and the test builds the target activity from it. Checks that depend on a server answer are
 * polled with await. The near-expiry tests give the ABHA token an exp five seconds out and check
 * that regenerateToken is called only when a screen opens after that exp.
 */
package apps.driefcase.com.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.ConsentRequestDetail;
import apps.driefcase.com.activity.ConsentRequestEditActivity;
import apps.driefcase.com.activity.ConsentRequestViewActivity;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ConsentRequestFragment;
import unnamed.LoaderManager;
import unnamed.UserConsentListFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Incoming consent requests: the list, a request's detail, approve with the consent PIN, deny. */
public class ConsentRequestTest extends ConsentTest {

    /** Opens the pending request from the Request tab; returns its detail screen. */
    private ConsentRequestDetail openRequest() throws Exception {
        // Tab 0 is the Request tab. Building the detail screen from the returned Intent gives it
        // exactly what the row passed along.
        Intent next = openFromList(0, ConsentRequestDetail.class);
        ConsentRequestDetail detail = Robolectric.buildActivity(ConsentRequestDetail.class, next).setup().get();
        RecyclerView providers = detail.findViewById(R.id.providerList);
        // Providers load asynchronously. With one putLinkedProvider record the list settles at one
        // child, which the approve tests use to reach the provider row.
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

        // With a PIN stored, Approve asks for it in a dialog holding etCreateConsentPin only.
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
    public void approveCreatesTheConsentPinWhenThereIsNone() throws Exception {
        signInWithAbha("9876543210");
        String id = putConsentRequest("REQUESTED");
        putLinkedProvider();
        ConsentRequestDetail detail = openRequest();

        click(detail.findViewById(R.id.tvApprove));
        // With no consent_pins record the dialog also carries etConfirmConsentPin, so the wait is
        // on that id.
        assertTrue("PIN asked", await(() -> dialogWith(R.id.etConfirmConsentPin) != null));
        Dialog pin = dialogWith(R.id.etConfirmConsentPin);
        ((EditText) pin.findViewById(R.id.etCreateConsentPin)).setText("2468");
        ((EditText) pin.findViewById(R.id.etConfirmConsentPin)).setText("2468");
        click(pin.findViewById(R.id.tvSubmit));
        assertTrue("granted; server saw: " + server.requests(),
                await(() -> "GRANTED".equals(server.store().get("consent_requests", id).get("status").getAsString())));
        // The PIN typed twice, 2468, becomes the stored consent PIN for the address, as well as
        // granting the request.
        assertEquals("2468", server.store().find("consent_pins", "abhaAddress", ABHA).get(0).get("pin").getAsString());
    }

    @Test
    public void approvingWithoutLinkedProvidersAsksToLinkThem() throws Exception {
        signInWithAbha("9876543210");
        String id = putConsentRequest("REQUESTED");
        ConsentRequestDetail detail = Robolectric.buildActivity(ConsentRequestDetail.class,
                openFromList(0, ConsentRequestDetail.class)).setup().get();
        // There are no patient_links, so the provider section ends up GONE. Waiting for that puts
        // the Approve click after the providers have answered.
        assertTrue("links asked", await(() -> detail.findViewById(R.id.llProvider).getVisibility() == View.GONE));

        click(detail.findViewById(R.id.tvApprove));
        // The alert is read straight after click, which has already idled the main looper. The
        // status must stay REQUESTED.
        assertTrue(alertShown(detail.getString(R.string.provider_not_found_please_link_record_first)));
        assertEquals("REQUESTED", server.store().get("consent_requests", id).get("status").getAsString());
    }

    @Test
    public void approvingNeedsAProviderTicked() throws Exception {
        signInWithAbha("9876543210");
        putConsentRequest("REQUESTED");
        putLinkedProvider();
        ConsentRequestDetail detail = openRequest();
        RecyclerView providers = detail.findViewById(R.id.providerList);
        // Clicking the header checkbox of the only provider row unticks it, leaving no provider
        // selected.
        click(providers.getChildAt(0).findViewById(R.id.chkHeader));

        click(detail.findViewById(R.id.tvApprove));
        assertEquals(detail.getString(R.string.Please_select_provider), ShadowToast.getTextOfLatestToast());
        // The toast, together with the missing PIN dialog, shows that Approve stopped before
        // asking for the PIN.
        assertTrue(dialogWith(R.id.etCreateConsentPin) == null);
    }

    /** A provider unticked, then all ticked again, is approved. */
    @Test
    public void tickingAllAgainApprovesTheProvider() throws Exception {
        signInWithAbha("9876543210");
        String id = putConsentRequest("REQUESTED");
        putLinkedProvider();
        putConsentPin("1234");
        ConsentRequestDetail detail = openRequest();
        RecyclerView providers = detail.findViewById(R.id.providerList);
        click(providers.getChildAt(0).findViewById(R.id.chkHeader));
        // chkAll has to select the unticked provider again. Otherwise Approve would stop at the
        // select-provider toast instead of asking for the PIN.
        click(detail.findViewById(R.id.chkAll));

        click(detail.findViewById(R.id.tvApprove));
        assertTrue("PIN asked", await(() -> dialogWith(R.id.etCreateConsentPin) != null));
        Dialog pin = dialogWith(R.id.etCreateConsentPin);
        ((EditText) pin.findViewById(R.id.etCreateConsentPin)).setText("1234");
        click(pin.findViewById(R.id.tvSubmit));
        assertTrue("granted; server saw: " + server.requests(),
                await(() -> "GRANTED".equals(server.store().get("consent_requests", id).get("status").getAsString())));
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
        // 4321 is not the stored 1234, so a toast reports the refusal. The status stays REQUESTED
        // and no artefact is created.
        assertTrue(await(() -> "Invalid consent PIN".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("REQUESTED", server.store().get("consent_requests", id).get("status").getAsString());
        assertTrue(server.store().list("consent_artefacts").isEmpty());
    }

    /** The PIN check's loader closes once it answers, so cancelling the PIN leaves the screen usable. */
    @Test
    public void cancellingThePinLeavesNoLoader() throws Exception {
        signInWithAbha("9876543210");
        putConsentRequest("REQUESTED");
        putLinkedProvider();
        putConsentPin("1234");
        ConsentRequestDetail detail = openRequest();

        click(detail.findViewById(R.id.tvApprove));
        assertTrue("PIN asked", await(() -> dialogWith(R.id.etCreateConsentPin) != null));
        click(dialogWith(R.id.etCreateConsentPin).findViewById(R.id.tvCancel));
        // LoaderManager.getDialog must return null for the screen once the PIN dialog is
        // cancelled.
        assertNull("the progress dialog is gone", LoaderManager.getDialog(detail));
    }

    @Test
    public void denyRequest() throws Exception {
        signInWithAbha("9876543210");
        String id = putConsentRequest("REQUESTED");
        putLinkedProvider();
        ConsentRequestDetail detail = openRequest();

        click(detail.findViewById(R.id.tvDeny));
        // Deny first shows an AlertDialog. Its positive button confirms the denial.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue("denied; server saw: " + server.requests(),
                await(() -> "DENIED".equals(server.store().get("consent_requests", id).get("status").getAsString())));
        // After the denial the detail screen is expected to finish itself.
        assertTrue(await(detail::isFinishing));
    }

    @Test
    public void deniedRequestOpensReadOnly() throws Exception {
        signInWithAbha("9876543210");
        putConsentRequest("DENIED");
        // Tab 1 is the Approved tab. A DENIED request there starts the read-only view screen, not
        // the edit screen.
        ConsentRequestViewActivity view = Robolectric.buildActivity(ConsentRequestViewActivity.class,
                openFromList(1, ConsentRequestViewActivity.class)).setup().get();
        assertEquals("Dr. Mehta", ((TextView) view.findViewById(R.id.tvRequester)).getText().toString());
        assertEquals("Care Management", ((TextView) view.findViewById(R.id.tvPurpose)).getText().toString());
        // The request's hiTypes include Prescription, and that row is expected to be visible.
        assertEquals(View.VISIBLE, view.findViewById(R.id.rlPrescription).getVisibility());
    }

    /** A granted request opens its consents (the edit screen); a consent opens with its care contexts. */
    @Test
    public void grantedRequestShowsItsConsents() throws Exception {
        ConsentRequestEditActivity edit = openGrantedConsents();
        RecyclerView consents = edit.findViewById(R.id.rvConsentList);
        // City Hospital is the hiu name of the artefact seeded by openGrantedConsents.
        assertEquals("City Hospital", ((TextView) consents.getChildAt(0).findViewById(R.id.tvHiuName)).getText().toString());

        click(consents.getChildAt(0));
        ConsentRequestViewActivity view = Robolectric.buildActivity(ConsentRequestViewActivity.class,
                awaitStarted(edit, ConsentRequestViewActivity.class)).setup().get();
        ViewGroup careContexts = view.findViewById(R.id.ll_CareContext);
        // The artefact's one care context, CC-1, is the one putLinkedProvider displays as OPD
        // visit. The HIP name comes from the artefact's hip.
        assertTrue("care contexts; server saw: " + server.requests(), await(() -> careContexts.getChildCount() == 1));
        assertEquals("OPD visit", ((TextView) careContexts.getChildAt(0).findViewById(R.id.tvCareContextName)).getText().toString());
        assertEquals("Apollo Clinic", ((TextView) view.findViewById(R.id.tvHipName)).getText().toString());
    }

    /** A consent opened with no ABHA token cached for the address fetches one and shows its care contexts. */
    @Test
    public void consentOpensWithNoCachedToken() throws Exception {
        ConsentRequestEditActivity edit = openGrantedConsents();
        // Clearing the pending-request map drops the cached token, so the consent screen has to
        // fetch one before it loads care contexts.
        DriefCaseApplication.getPendingRequestMap().clear();

        click(((RecyclerView) edit.findViewById(R.id.rvConsentList)).getChildAt(0));
        ConsentRequestViewActivity view = Robolectric.buildActivity(ConsentRequestViewActivity.class,
                awaitStarted(edit, ConsentRequestViewActivity.class)).setup().get();
        ViewGroup careContexts = view.findViewById(R.id.ll_CareContext);
        assertTrue("care contexts; server saw: " + server.requests(), await(() -> careContexts.getChildCount() == 1));
        assertEquals("OPD visit", ((TextView) careContexts.getChildAt(0).findViewById(R.id.tvCareContextName)).getText().toString());
    }

    /** A consent that asked for an OTP (no ABHA token kept any more), cancelled and closed: an OTP SMS opens no prompt for it. */
    @Test
    public void closedConsentOpensNoSmsPrompt() throws Exception {
        ConsentRequestEditActivity edit = openGrantedConsents();
        // Deleting every abha_token record and caching an expired token leaves the view screen
        // expected to fall back to asking for an OTP.
        for (JsonObject token : server.store().list("abha_token")) {
            server.store().delete("abha_token", token.get("id").getAsString());
        }
        CheckUserLoginStatusResponse cached = new CheckUserLoginStatusResponse();
        cached.setAccessToken("expired");
        // The cached time is an hour ago, in the same dd-MM-yyyy HH:mm form cacheAbhaToken writes.
        cached.setAccessTokenDtm(new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).format(new Date(System.currentTimeMillis() - 3600000)));
        DriefCaseApplication.getPendingRequestMap().put(ABHA, cached);

        click(((RecyclerView) edit.findViewById(R.id.rvConsentList)).getChildAt(0));
        ActivityController<ConsentRequestViewActivity> screen = Robolectric.buildActivity(ConsentRequestViewActivity.class,
                awaitStarted(edit, ConsentRequestViewActivity.class)).setup();
        assertTrue("OTP asked; server saw: " + server.requests(), await(() -> dialogWith(R.id.etOTP) != null));
        click(dialogWith(R.id.etOTP).findViewById(R.id.tv_Cancel));
        screen.pause().stop().destroy();
        // 1002 is the request code the view screen's prompt would use. After destroy, an SMS must
        // start none.
        assertEquals(0, smsConsentPrompts(screen.get(), 1002));
    }

    /** A granted request with one consent of Apollo Clinic, opened from the Approved tab; returns its consents' screen. */
    private ConsentRequestEditActivity openGrantedConsents() throws Exception {
        signInWithAbha("9876543210");
        String id = putConsentRequest("GRANTED");
        putLinkedProvider();
        // The consentDetail carries the HIU, HIP, requester, purpose, Prescription hiType and one
        // care context (CC-1 for PAT-1), which the view-screen tests read back.
        server.store().put("consent_artefacts", JsonParser.parseString("{consentRequestId:'" + id + "',patientAddress:'" + ABHA
                + "',status:'GRANTED',consentDetail:{consentId:'art-1',hiu:{id:'hiu-1',name:'City Hospital'},"
                + "hip:{id:'hip-1',name:'Apollo Clinic'},requester:{name:'Dr. Mehta'},purpose:{text:'Care Management'},"
                + "patient:{id:'" + ABHA + "'},hiTypes:['Prescription'],careContexts:[{careContextReference:'CC-1',patientReference:'PAT-1'}],"
                + "dateRange:{from:'2025-01-01T00:00:00.00',to:'2026-01-01T00:00:00.00'},dataEraseAt:'2027-01-01T00:00:00.00'}}").getAsJsonObject());
        ConsentRequestEditActivity edit = Robolectric.buildActivity(ConsentRequestEditActivity.class,
                openFromList(1, ConsentRequestEditActivity.class)).setup().get();
        RecyclerView consents = edit.findViewById(R.id.rvConsentList);
        // Waiting for the single row lets callers click child 0 at once.
        assertTrue("consents; server saw: " + server.requests(), await(() -> consents.getChildCount() == 1));
        return edit;
    }

    @Test
    public void revokeConsentsWithThePin() throws Exception {
        signInWithAbha("9876543210");
        String id = putConsentRequest("GRANTED");
        putConsentPin("1234");
        // Only a consentId and a HIU are seeded. That is enough for the artefact to be listed and
        // revoked.
        server.store().put("consent_artefacts", JsonParser.parseString("{consentRequestId:'" + id + "',patientAddress:'" + ABHA
                + "',status:'GRANTED',consentDetail:{consentId:'art-1',hiu:{id:'hiu-1',name:'City Hospital'}}}").getAsJsonObject());
        ConsentRequestEditActivity edit = Robolectric.buildActivity(ConsentRequestEditActivity.class,
                openFromList(1, ConsentRequestEditActivity.class)).setup().get();
        RecyclerView consents = edit.findViewById(R.id.rvConsentList);
        assertTrue("consents; server saw: " + server.requests(), await(() -> consents.getChildCount() == 1));

        click(edit.findViewById(R.id.btnRevoke));
        // The PIN dialog is read without await, relying on click having idled the main looper.
        Dialog pin = dialogWith(R.id.etCreateConsentPin);
        ((EditText) pin.findViewById(R.id.etCreateConsentPin)).setText("1234");
        click(pin.findViewById(R.id.tvSubmit));
        // Only the status of the first artefact for the request is checked. It is the only one
        // seeded.
        assertTrue("revoked; server saw: " + server.requests(), await(() ->
                "REVOKED".equals(server.store().find("consent_artefacts", "consentRequestId", id).get(0).get("status").getAsString())));
    }

    @Test
    public void revokingOneConsentLeavesTheOthers() throws Exception {
        signInWithAbha("9876543210");
        String id = putConsentRequest("GRANTED");
        putConsentPin("1234");
        for (String consent : new String[]{"art-1", "art-2"}) {
            server.store().put("consent_artefacts", JsonParser.parseString("{consentRequestId:'" + id + "',patientAddress:'" + ABHA
                    + "',status:'GRANTED',consentDetail:{consentId:'" + consent + "',hiu:{id:'hiu-1',name:'City Hospital'}}}").getAsJsonObject());
        }
        ConsentRequestEditActivity edit = Robolectric.buildActivity(ConsentRequestEditActivity.class,
                openFromList(1, ConsentRequestEditActivity.class)).setup().get();
        RecyclerView consents = edit.findViewById(R.id.rvConsentList);
        assertTrue(await(() -> consents.getChildCount() == 2));

        // Row 1 holds art-2. Its own revoke icon asks for confirmation before the PIN dialog.
        click(consents.getChildAt(1).findViewById(R.id.imgRevoke));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Dialog pin = dialogWith(R.id.etCreateConsentPin);
        ((EditText) pin.findViewById(R.id.etCreateConsentPin)).setText("1234");
        click(pin.findViewById(R.id.tvSubmit));
        assertTrue("revoked; server saw: " + server.requests(), await(() -> server.store().list("consent_artefacts").stream()
                .anyMatch(a -> a.get("status").getAsString().equals("REVOKED"))));
        for (JsonObject artefact : server.store().list("consent_artefacts")) {
            String consent = artefact.getAsJsonObject("consentDetail").get("consentId").getAsString();
            // The consent id is the assertion message, so a failure names the artefact: art-2 must
            // be REVOKED and art-1 still GRANTED.
            assertEquals(consent, consent.equals("art-2") ? "REVOKED" : "GRANTED", artefact.get("status").getAsString());
        }
    }

    /** The Approved tab lists answered requests; its status filter keeps those of the chosen status. */
    @Test
    public void approvedTabFiltersByStatus() throws Exception {
        signInWithAbha("9876543210");
        putConsentRequest("GRANTED");
        putConsentRequest("DENIED");
        // host shows the fragment inside AppNavigationActivity through replaceFragment and runs
        // the pending transaction.
        FragmentActivity host = host(new UserConsentListFragment());
        assertTrue(await(() -> host.findViewById(R.id.viewPager) != null
                && ((ViewPager) host.findViewById(R.id.viewPager)).getAdapter() != null));
        ((ViewPager) host.findViewById(R.id.viewPager)).setCurrentItem(1);
        // A one-element array lets the await lambda hand back the page it finds.
        View[] page = new View[1];
        assertTrue("approved listed", await(() -> {
            for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
                // The Approved tab's page is a ConsentRequestFragment. The page with a null view
                // is skipped until it is created.
                if (fragment instanceof ConsentRequestFragment && fragment.getView() != null) {
                    page[0] = fragment.getView();
                }
            }
            RecyclerView list = page[0] == null ? null : page[0].findViewById(R.id.rv_ConsentList);
            // Before filtering, both answered requests, GRANTED and DENIED, are listed.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        }));
        ((Spinner) page[0].findViewById(R.id.spinnerRequestType)).setSelection(1); // Denied
        RecyclerView list = page[0].findViewById(R.id.rv_ConsentList);
        // After the filter both the adapter and the rendered rows must drop to one, and that row's
        // status reads DENIED.
        assertTrue(await(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1));
        assertEquals("DENIED", ((TextView) list.getChildAt(0).findViewById(R.id.tvStatus)).getText().toString());
    }

    /** More requests than one page (the server counts them all in size, sends five) are still listed. */
    @Test
    public void requestsBeyondOnePageAreListed() throws Exception {
        signInWithAbha("9876543210");
        // Six requests, one more than the five a page sends.
        for (int i = 0; i < 6; i++) {
            putConsentRequest("REQUESTED");
        }
        FragmentActivity host = host(new UserConsentListFragment());
        RecyclerView[] list = new RecyclerView[1];
        assertTrue("listed; server saw: " + server.requests(), await(() -> {
            for (Fragment page : host.getSupportFragmentManager().getFragments()) {
                // The Request tab's page is the one with the consent list that is not a
                // ConsentRequestFragment.
                if (page.getView() != null && !(page instanceof ConsentRequestFragment) && page.getView().findViewById(R.id.rv_ConsentList) != null) {
                    list[0] = page.getView().findViewById(R.id.rv_ConsentList);
                }
            }
            // Five items means the first page was listed even though the reported size counts six.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 5;
        }));
    }

    /** A fetched ABHA token that expires seconds later is not reused past its exp: the granted consents' screen renews it. */
    @Test
    public void tokenFetchedNearItsExpiryIsRenewedForTheConsents() throws Exception {
        String old = signInWithAbha("9876543210");
        // The token is shortened before anything opens, so every later fetch gets a token valid
        // for only five more seconds.
        long exp = expireAbhaTokenSoon(server.store().find("abha_token", "token", old).get(0).get("id").getAsString());
        String id = putConsentRequest("GRANTED");
        server.store().put("consent_artefacts", JsonParser.parseString("{consentRequestId:'" + id + "',patientAddress:'" + ABHA
                + "',status:'GRANTED',consentDetail:{consentId:'art-1',hiu:{id:'hiu-1',name:'City Hospital'}}}").getAsJsonObject());
        Intent next = openFromList(1, ConsentRequestEditActivity.class);
        // The list opened before exp, so it must not have regenerated the token.
        assertTrue(server.requests().stream().noneMatch(r -> r.path().equals("/v3/phr/profile/regenerateToken")));
        waitPast(exp);
        // The Intent saved from the list is used after exp, so opening the consents has to
        // regenerate rather than reuse the list's token.
        Robolectric.buildActivity(ConsentRequestEditActivity.class, next).setup();
        assertTrue("server saw: " + server.requests(), await(() -> server.requests().stream()
                .anyMatch(r -> r.path().equals("/v3/phr/profile/regenerateToken"))));
    }

    /** An expired ABHA token is renewed with its refresh token before the requests load. */
    @Test
    public void expiredAbhaTokenIsRenewed() throws Exception {
        String old = signInWithAbha("9876543210");
        JsonObject expired = new JsonObject();
        // The new token's exp is sixty seconds in the past, so it is already expired when the list
        // loads.
        expired.addProperty("token", abhaToken(System.currentTimeMillis() / 1000 - 60));
        server.store().update("abha_token", server.store().find("abha_token", "token", old).get(0).get("id").getAsString(), expired);
        putConsentRequest("REQUESTED");
        openFromList(0, ConsentRequestDetail.class);
        // The check follows openFromList without await, so the regeneration must already have
        // happened by the time the request row is listed.
        assertTrue(server.requests().stream().anyMatch(r -> r.path().equals("/v3/phr/profile/regenerateToken")));
    }

    /** An ABHA token fetched seconds before its exp is not reused past it: the consents' and a consent's next opening regenerate it. */
    @Test
    public void tokenFetchedNearItsExpiryIsRegeneratedForTheNextConsents() throws Exception {
        ConsentRequestEditActivity edit = openGrantedConsents();
        // The first abha_token record is the sign-in token, now given an exp five seconds out.
        long exp = expireAbhaTokenSoon(server.store().list("abha_token").get(0).get("id").getAsString());
        // Clearing the cache makes the next opening fetch a token from the server.
        DriefCaseApplication.getPendingRequestMap().clear();
        // Reopening from the same Intent loads the same request's consents with the freshly
        // fetched near-expiry token.
        ConsentRequestEditActivity fetched = Robolectric.buildActivity(ConsentRequestEditActivity.class, edit.getIntent()).setup().get();
        assertTrue("consents; server saw: " + server.requests(), await(() -> ((RecyclerView) fetched.findViewById(R.id.rvConsentList)).getChildCount() == 1));
        // Still before exp, so that fetch must not have regenerated it.
        assertTrue(server.requests().stream().noneMatch(r -> r.path().equals("/v3/phr/profile/regenerateToken")));
        waitPast(exp);
        // The same Intent after exp must regenerate the token instead of reusing the fetched one.
        ConsentRequestEditActivity again = Robolectric.buildActivity(ConsentRequestEditActivity.class, edit.getIntent()).setup().get();
        assertTrue("consents; server saw: " + server.requests(), await(() -> ((RecyclerView) again.findViewById(R.id.rvConsentList)).getChildCount() == 1));
        assertTrue(server.requests().stream().anyMatch(r -> r.path().equals("/v3/phr/profile/regenerateToken")));
    }

    /** A consent opened with an ABHA token fetched seconds before its exp: the consent opened after that exp regenerates it. */
    @Test
    public void tokenFetchedNearItsExpiryIsRegeneratedForTheNextConsent() throws Exception {
        ConsentRequestEditActivity edit = openGrantedConsents();
        long exp = expireAbhaTokenSoon(server.store().list("abha_token").get(0).get("id").getAsString());
        DriefCaseApplication.getPendingRequestMap().clear();

        click(((RecyclerView) edit.findViewById(R.id.rvConsentList)).getChildAt(0));
        // The Intent is kept so the same consent can be reopened after exp.
        Intent open = awaitStarted(edit, ConsentRequestViewActivity.class);
        ConsentRequestViewActivity view = Robolectric.buildActivity(ConsentRequestViewActivity.class, open).setup().get();
        assertTrue("care contexts; server saw: " + server.requests(), await(() -> ((ViewGroup) view.findViewById(R.id.ll_CareContext)).getChildCount() == 1));
        // The first opening happens before exp, so no regeneration has happened yet.
        assertTrue(server.requests().stream().noneMatch(r -> r.path().equals("/v3/phr/profile/regenerateToken")));
        waitPast(exp);
        // Reopening after exp has to regenerate the token before the care contexts load.
        ConsentRequestViewActivity again = Robolectric.buildActivity(ConsentRequestViewActivity.class, open).setup().get();
        assertTrue("care contexts; server saw: " + server.requests(), await(() -> ((ViewGroup) again.findViewById(R.id.ll_CareContext)).getChildCount() == 1));
        assertTrue(server.requests().stream().anyMatch(r -> r.path().equals("/v3/phr/profile/regenerateToken")));
    }
}

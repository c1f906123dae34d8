/*
 * Drives the provider-linking screens under Robolectric against the ConsentTest server. Each test
 * signs in with ABHA, seeds the server's store with a facility and what it holds for the user,
 * then walks from the provider search through the care-context screen to the OTP dialog. Results
 * are read back from the records the app caused the server to write, such as link transactions and
 * patient links. Each failing wait prints the requests the server logged. chooseProvider is the
 * shared route and needs putProviderRecords first, because it waits for exactly one search hit and
 * two care contexts.
 */
package apps.driefcase.com.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.LinkCareContextActivity;
import apps.driefcase.com.activity.LinkProviderActivity;
import apps.driefcase.com.model.PatientCareContextsModel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AbhaDetailsFragment;
import unnamed.LinkedDocumentListFragment;

/** Linking a provider: search a health facility, then link the care contexts it holds for the user by OTP. */
public class LinkProviderTest extends ConsentTest {

    /** The facility directory and what the facility holds for the user (put by whoever runs the server). */
    private void putProviderRecords() {
        // The directory entry and the record below share the facility id hip-9, which later
        // assertions expect in the started intent and in the stored link.
        server.store().put("providers", JsonParser.parseString("{identifier:{id:'hip-9',name:'Apollo Clinic'},"
                + "facilityType:['HIP'],isHIP:true}").getAsJsonObject());
        // The record carries two care contexts, CC-9 first and CC-10 second; the row counts and
        // the checkbox test below depend on that order and number.
        server.store().put("hip_records", JsonParser.parseString("{hipId:'hip-9',hipName:'Apollo Clinic',abhaAddress:'" + ABHA + "',"
                + "referenceNumber:'PAT-9',display:'Asha Rao',careContexts:[{referenceNumber:'CC-9',display:'Blood test'},"
                + "{referenceNumber:'CC-10',display:'X-ray'}]}").getAsJsonObject());
    }

    /** From the provider search to the care-context screen of the chosen facility. */
    private LinkCareContextActivity chooseProvider() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // text is typed into the search box.
        LinkProviderActivity search = Robolectric.buildActivity(LinkProviderActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText("Apollo");
        // Typing the query is what triggers the search; the wait asks for exactly one row,
        // matching the single seeded provider.
        RecyclerView found = search.findViewById(R.id.rvProviderList);
        assertTrue("providers; server saw: " + server.requests(), await(() -> found.getChildCount() == 1));
        // Selects the only hit, then asks for its records with the fetch button.
        click(found.getChildAt(0));
        click(search.findViewById(R.id.btnfetchRecord));
        // The care-context screen is built from the intent the search screen actually started, so
        // the extras under test are the ones the app put there.
        Intent next = awaitStarted(search, LinkCareContextActivity.class);
        assertNotNull(next);
        LinkCareContextActivity link = Robolectric.buildActivity(LinkCareContextActivity.class, next).setup().get();
        RecyclerView careContexts = link.findViewById(R.id.rvCareContext);
        // Two rows means both care contexts of the seeded record were fetched and shown.
        assertTrue("care contexts; server saw: " + server.requests(), await(() -> careContexts.getChildCount() == 2));
        return link;
    }

    @Test
    public void linkCareContextsByOtp() throws Exception {
        // The token returned by sign-in is cached before any linking call is made.
        cacheAbhaToken(signInWithAbha("9876543210"));
        putProviderRecords();
        LinkCareContextActivity link = chooseProvider();

        click(link.findViewById(R.id.btnLinkCareContext));
        // The OTP dialog is found by its input field, and the test waits until it is shown.
        assertTrue("OTP asked; server saw: " + server.requests(), await(() -> dialogWith(R.id.etOTP) != null));
        Dialog otp = dialogWith(R.id.etOTP);
        // The link transaction's reference is read from the store to look up the OTP the server
        // issued; index 0 assumes this run made the only transaction.
        String linkRef = server.store().list("link_txns").get(0).get("linkRefNumber").getAsString();
        // Six digits confirm the link at once.
        ((EditText) otp.findViewById(R.id.etOTP)).setText(server.lastOtp(linkRef));
        // Success is judged only by a patient_links record appearing on the server.
        assertTrue("linked; server saw: " + server.requests(), await(() -> !server.store().list("patient_links").isEmpty()));
        JsonObject linked = server.store().list("patient_links").get(0);
        assertEquals("hip-9", linked.getAsJsonObject("hip").get("id").getAsString());
        // Nothing was unticked, so both seeded care contexts must be in the link.
        assertEquals(2, linked.getAsJsonArray("careContexts").size());
        // The screen closes itself once the link is confirmed.
        assertTrue(await(link::isFinishing));
    }

    /** A provider searched after a government programme was picked is the one whose records are fetched. */
    @Test
    public void providerSearchedAfterAProgrammeIsFetched() throws Exception {
        cacheAbhaToken(signInWithAbha("9876543210"));
        putProviderRecords();
        // A programme entry with its own id, hip-5, lets the test tell which choice reached the
        // fetch.
        server.store().put("govt_programs", JsonParser.parseString("{identifier:{id:'hip-5',name:'PMJAY'}}").getAsJsonObject());
        LinkProviderActivity search = Robolectric.buildActivity(LinkProviderActivity.class).setup().get();
        RecyclerView programmes = search.findViewById(R.id.rvGovnProgram);
        assertTrue("programmes; server saw: " + server.requests(), await(() -> programmes.getChildCount() == 1));
        // The programme is picked before the provider search, so the later choice has to replace
        // it.
        click(programmes.getChildAt(0));

        ((EditText) search.findViewById(R.id.etSearch)).setText("Apollo");
        RecyclerView found = search.findViewById(R.id.rvProviderList);
        assertTrue("providers; server saw: " + server.requests(), await(() -> found.getChildCount() == 1));
        click(found.getChildAt(0));
        click(search.findViewById(R.id.btnfetchRecord));
        Intent next = awaitStarted(search, LinkCareContextActivity.class);
        // hip-9 rather than hip-5 shows that the provider chosen last is the one sent on.
        assertEquals("hip-9", next.getStringExtra("hipID"));
    }

    @Test
    public void onlyTheTickedCareContextsAreLinked() throws Exception {
        cacheAbhaToken(signInWithAbha("9876543210"));
        putProviderRecords();
        LinkCareContextActivity link = chooseProvider();
        RecyclerView careContexts = link.findViewById(R.id.rvCareContext);
        // Clicking the second row's checkbox, CC-10, unticks it. The rows therefore start ticked,
        // as the first test links both untouched, so only CC-9 should remain.
        click(careContexts.getChildAt(1).findViewById(R.id.chkCareContext));

        click(link.findViewById(R.id.btnLinkCareContext));
        assertTrue(await(() -> dialogWith(R.id.etOTP) != null));
        String linkRef = server.store().list("link_txns").get(0).get("linkRefNumber").getAsString();
        ((EditText) dialogWith(R.id.etOTP).findViewById(R.id.etOTP)).setText(server.lastOtp(linkRef));
        assertTrue("linked; server saw: " + server.requests(), await(() -> !server.store().list("patient_links").isEmpty()));
        JsonObject linked = server.store().list("patient_links").get(0);
        assertEquals(1, linked.getAsJsonArray("careContexts").size());
        // The single linked context must be the first one, CC-9.
        assertEquals("CC-9", linked.getAsJsonArray("careContexts").get(0).getAsJsonObject().get("referenceNumber").getAsString());
    }

    /** Link pressed again after the OTP was cancelled: an OTP SMS opens one consent prompt. */
    @Test
    public void linkPressedAgainOpensOneSmsPrompt() throws Exception {
        cacheAbhaToken(signInWithAbha("9876543210"));
        putProviderRecords();
        LinkCareContextActivity link = chooseProvider();
        // First press opens the OTP dialog, which is then cancelled before pressing Link a second
        // time.
        click(link.findViewById(R.id.btnLinkCareContext));
        assertTrue(await(() -> dialogWith(R.id.etOTP) != null));
        click(dialogWith(R.id.etOTP).findViewById(R.id.tv_Cancel));
        click(link.findViewById(R.id.btnLinkCareContext));
        assertTrue(await(() -> dialogWith(R.id.etOTP) != null));
        // smsConsentPrompts is asked for the code 1005 and must report exactly one, although the
        // OTP dialog was opened twice.
        assertEquals(1, smsConsentPrompts(link, 1005));
    }

    @Test
    public void wrongOtpLinksNothing() throws Exception {
        cacheAbhaToken(signInWithAbha("9876543210"));
        putProviderRecords();
        LinkCareContextActivity link = chooseProvider();

        click(link.findViewById(R.id.btnLinkCareContext));
        assertTrue(await(() -> dialogWith(R.id.etOTP) != null));
        String linkRef = server.store().list("link_txns").get(0).get("linkRefNumber").getAsString();
        // A six-digit code sure to differ from the real OTP: if the real one is 000000, 111111 is
        // typed instead.
        String wrong = server.lastOtp(linkRef).equals("000000") ? "111111" : "000000";
        ((EditText) dialogWith(R.id.etOTP).findViewById(R.id.etOTP)).setText(wrong);
        // A rejected code is reported through the latest toast, which must read Invalid OTP.
        assertTrue(await(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast())));
        // No patient link may exist after a wrong OTP.
        assertTrue(server.store().list("patient_links").isEmpty());
    }

    /** A linked provider's documents, as the providers tab of the ABHA screen opens them. */
    @Test
    public void documentsOfALinkedProvider() throws Exception {
        cacheAbhaToken(signInWithAbha("9876543210"));
        putLinkedProvider();
        // The document names hip-1 and CC-1, the same ids put into the fragment arguments and the
        // static care-context list below.
        server.store().put("linked_documents", JsonParser.parseString("{HipId:'hip-1',careContextReference:'CC-1',"
                + "documentId:'doc-7',documentType:'Prescription',doctorName:'Dr. Iyer',documentDate:'2025-03-04'}").getAsJsonObject());
        PatientCareContextsModel careContext = new PatientCareContextsModel();
        careContext.setReferenceNumber("CC-1");
        // The static hipList is seeded with one care context whose reference, CC-1, matches the
        // document; being static, it stays set after this test.
        AbhaDetailsFragment.hipList = new ArrayList<>(Collections.singletonList(careContext));
        Bundle args = new Bundle();
        args.putString("hipName", "Apollo Clinic");
        args.putString("hipId", "hip-1");
        args.putString("healthId", ABHA);
        // The member id passed is the signed-in app user's own id.
        args.putString("memberId", DriefCaseApplication.getAppUserId());
        LinkedDocumentListFragment documents = new LinkedDocumentListFragment();
        documents.setArguments(args);
        // Hosting attaches the fragment, so getView() below is not null.
        host(documents);
        RecyclerView list = documents.getView().findViewById(R.id.rv_DocumentList);
        // One row means exactly the single seeded document was listed.
        assertTrue("documents; server saw: " + server.requests(), await(() -> list.getChildCount() == 1));
        assertEquals("Dr. Iyer", ((TextView) list.getChildAt(0).findViewById(R.id.tvDoctorName)).getText().toString());
    }
}

package apps.driefcase.com.consent;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ConsentRequestFragment;
import unnamed.UserConsentListFragment;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** A signed-in user who holds an ABHA address, with its ABHA token kept on the server as AbhaEndpoints keeps it. */
abstract class ConsentTest extends AppTest {

    static final String ABHA = "asha.rao@abdm";

    /** Signs in and gives the user the ABHA address ABHA; returns the ABHA token. */
    protected String signInWithAbha(String mobile) {
        String userId = signIn(mobile);
        JsonObject user = server.store().find("users", "UserId", userId).get(0);
        user.addProperty("PHRID", ABHA);
        server.store().put("users", user);
        JsonObject address = new JsonObject();
        address.addProperty("abhaAddress", ABHA);
        address.addProperty("ABHANumber", "91-1234-5678-9012");
        address.addProperty("mobile", mobile);
        address.addProperty("firstName", "Asha");
        address.addProperty("lastName", "Rao");
        server.store().put("abha_address", address);
        String token = abhaToken(System.currentTimeMillis() / 1000 + 1800);
        JsonObject record = new JsonObject();
        record.addProperty("token", token);
        record.addProperty("refreshToken", "refresh-" + userId);
        record.addProperty("abhaAddress", ABHA);
        record.addProperty("ABHANumber", "91-1234-5678-9012");
        server.store().put("abha_token", record);
        DriefCaseApplication.setTrackingId(userId);
        DriefCaseApplication.setHealthIdOnDashboard(ABHA);
        DriefCaseApplication.setSelectedAbhaAddress(ABHA);
        DriefCaseApplication.setCachedKeys(new String[]{ABHA});
        return token;
    }

    /** A consent request a HIU raised for the user, as the consent manager holds it; returns its id. */
    protected String putConsentRequest(String status) {
        JsonObject request = JsonParser.parseString("{patientAddress:'" + ABHA + "',status:'" + status + "',"
                + "createdAt:'2026-01-02T10:00:00.00',requester:{name:'Dr. Mehta'},hiu:{id:'hiu-1',name:'City Hospital'},"
                + "purpose:{code:'CAREMGT',text:'Care Management'},patient:{id:'" + ABHA + "'},"
                + "hiTypes:['Prescription','DiagnosticReport'],permission:{accessMode:'VIEW',"
                + "dateRange:{from:'2025-01-01T00:00:00.00',to:'2026-01-01T00:00:00.00'},dataEraseAt:'2027-01-01T00:00:00.00',"
                + "frequency:{unit:'HOUR',value:1,repeats:0}}}").getAsJsonObject();
        return server.store().put("consent_requests", request);
    }

    /** An ABHA token (a JWT of the ABHA system) for ABHA that expires at exp (epoch seconds). */
    protected static String abhaToken(long exp) {
        String payload = "{\"system\":\"ABHA-A\",\"sub\":\"" + ABHA + "\",\"exp\":" + exp + "}";
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        return url.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + url.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    /** Gives the kept ABHA token with this store id an exp five seconds from now, and returns that exp. */
    protected long expireAbhaTokenSoon(String id) {
        long exp = System.currentTimeMillis() / 1000 + 5;
        JsonObject nearExpiry = new JsonObject();
        nearExpiry.addProperty("token", abhaToken(exp));
        server.store().update("abha_token", id, nearExpiry);
        return exp;
    }

    /** The ABHA token cached for the address, as the ABHA screens leave it before opening these screens. */
    protected void cacheAbhaToken(String token) {
        CheckUserLoginStatusResponse cached = new CheckUserLoginStatusResponse();
        cached.setAccessToken(token);
        cached.setAccessTokenDtm(new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).format(new Date()));
        DriefCaseApplication.getPendingRequestMap().put(ABHA, cached);
        DriefCaseApplication.setApiEndpoint(ABHA);
    }

    /** A locker the user approved for City Hospital, with its auto-approval policy, as the server keeps it. */
    protected void putLocker() {
        server.store().put("lockers", JsonParser.parseString("{lockerId:'locker-1',lockerName:'City Hospital',patientAddress:'" + ABHA
                + "',active:true,dateCreated:'2026-01-02T10:00:00.00',subscriptions:[{subscriptionId:'sub-1',status:'GRANTED',"
                + "purpose:{code:'PATRQT',text:'Self Requested'},hiu:{id:'hiu-1',name:'City Hospital'}}],"
                + "authorizations:[{authorizationId:'auth-1'}],autoApprovals:[{autoApprovalId:'aa-1',active:true,"
                + "policy:{isApplicableForAllHIPs:true,hiu:{id:'hiu-1',name:'City Hospital'},includedSources:[{hiTypes:['Prescription'],"
                + "categories:['LINK','DATA'],period:{from:'2025-01-01T00:00:00.00',to:'2027-01-01T00:00:00.00'}}]}}]}").getAsJsonObject());
    }

    /** A locker-setup request a HIU raised for the user; returns its id. */
    protected String putLockerSetup() {
        return server.store().put("locker_setups", JsonParser.parseString("{patientAddress:'" + ABHA + "',"
                + "subscription:{id:'sub-1',status:'REQUESTED',createdAt:'2026-01-02T10:00:00.00',hiu:{id:'hiu-1',name:'City Hospital'},"
                + "purpose:{code:'PATRQT',text:'Self Requested'},period:{from:'2025-01-01T00:00:00.00',to:'2027-01-01T00:00:00.00'},"
                + "patient:{id:'" + ABHA + "'},categories:['LINK','DATA']},"
                + "authorization:{requestId:'auth-1',patientId:'" + ABHA + "',status:'REQUESTED',createdAt:'2026-01-02T10:00:00.00'}}").getAsJsonObject());
    }

    /** A provider whose records the user linked, with one care context. */
    protected void putLinkedProvider() {
        server.store().put("patient_links", JsonParser.parseString("{abhaAddress:'" + ABHA + "',hip:{id:'hip-1',name:'Apollo Clinic'},"
                + "referenceNumber:'PAT-1',display:'Asha Rao',careContexts:[{referenceNumber:'CC-1',display:'OPD visit'}]}").getAsJsonObject());
    }

    protected void putConsentPin(String pin) {
        JsonObject record = new JsonObject();
        record.addProperty("abhaAddress", ABHA);
        record.addProperty("pin", pin);
        server.store().put("consent_pins", record);
    }

    /** Shows the fragment the way the home screen's menu and tabs do: the home host's replaceFragment. */
    protected static FragmentActivity host(Fragment fragment) {
        AppNavigationActivity home = Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
        home.replaceFragment(fragment);
        home.getSupportFragmentManager().executePendingTransactions();
        return home;
    }

    /** Opens the only request of the Request (0) or Approved (1) tab; returns the screen it started. */
    protected Intent openFromList(int tab, Class<?> screen) throws Exception {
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

    /** Idles the main looper until the condition holds (the app answers on background threads). */
    protected static boolean await(BooleanSupplier condition) throws InterruptedException {
        return until(condition, 0);
    }

    /** The showing dialog that holds a view of that id, or null. */
    protected static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** True when an alert with that message is showing. */
    protected static boolean alertShown(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delivers an OTP SMS as Play services' SMS User Consent broadcast does; returns how many consent
     * prompts the screen started for it under that request code.
     */
    protected static int smsConsentPrompts(Activity screen, int requestCode) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        sms.putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, new Intent("sms.consent.prompt"));
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
        int prompts = 0;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            if ("sms.consent.prompt".equals(next.intent.getAction()) && next.requestCode == requestCode) {
                prompts++;
            }
        }
        return prompts;
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package apps.driefcase.com.consent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.DriefCaseApplication;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import apps.driefcase.com.model.CheckUserLoginStatusResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

/** A signed-in user who holds an ABHA address, with its ABHA token kept on the server as the ABHA part keeps it. */
abstract class ConsentTest extends AppTest {

    static final String ABHA = "asha.rao@abdm";

    static {
        // Retrofit delivers callbacks on the main thread on Android; it tells Android by this property.
        System.setProperty("java.vm.name", "Dalvik");
    }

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
        String payload = "{\"system\":\"ABHA-A\",\"sub\":\"" + ABHA + "\",\"exp\":" + (System.currentTimeMillis() / 1000 + 1800) + "}";
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        String token = url.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + url.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".sig";
        JsonObject record = new JsonObject();
        record.addProperty("token", token);
        record.addProperty("refreshToken", "refresh-" + userId);
        record.addProperty("abhaAddress", ABHA);
        record.addProperty("ABHANumber", "91-1234-5678-9012");
        server.store().put("abha_token", record);
        DriefCaseApplication.setTrackingId(userId);
        DriefCaseApplication.setHealthIdOnDashboard(ABHA);
        DriefCaseApplication.setSelectedAbhaAddress(ABHA);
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

    /** Shows the fragment the way the home host's replaceFragment does, in a plain host activity. */
    protected static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** Idles the main looper until the condition holds (the app answers on background threads). */
    protected static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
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

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

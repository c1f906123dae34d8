/*
 * Tests Scan & Pay under Robolectric. Hospitals, bills and orders are put in the test server's
 * store, the scanner reads text given through pointCameraAt, and the test follows the started
 * intents to the V3 or V2 orders screen and on to the hospital's page in AppNavigationActivity.
 * The payer's action on that page is an HTTP request to the page URL plus "/paid" or "/cancel".
 * The app's status checks are then counted in server.requests(). Helpers from ScanTest (await,
 * awaitScreen, awaitStarted) poll for results that arrive asynchronously.
 */
package apps.driefcase.com.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.activity.PaymentDetails;
import apps.driefcase.com.activity.PdfViewerActivity;
import apps.driefcase.com.activity.ScanAndPayActivity;
import apps.driefcase.com.activity.ScanAndPayQRCodeScannerMLActivity;
import apps.driefcase.com.activity.ScanAndPayV3Activity;

import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StandInServer;

import unnamed.PaidDetailsAdapter;

/** Scan & Pay: the hospital's QR code opens its orders, the chosen order is paid on the hospital's page. */
public class ScanAndPayTest extends ScanTest {

    /**
     * Seeds hospital HIP1 at the given scanPayVersion with two unpaid bills for ABHA: S1, a 500
     * consultation, and S2, a 300 lab test. Each row is category, serviceId, name, amount. The
     * amount is parsed, so it is stored as a number, and the screens show it as 500.0.
     */
    private void hospitalWithBills(String scanPayVersion) {
        JsonObject hospital = new JsonObject();
        hospital.addProperty("hipId", "HIP1");
        hospital.addProperty("name", "City Hospital");
        hospital.addProperty("scanPayVersion", scanPayVersion);
        server.store().put("scanpay_hospitals", hospital);
        String[][] bills = {{"Consultation", "S1", "OPD consultation", "500"}, {"Lab", "S2", "Blood test", "300"}};
        for (String[] b : bills) {
            JsonObject bill = new JsonObject();
            bill.addProperty("hipId", "HIP1");
            bill.addProperty("abhaAddress", ABHA);
            bill.addProperty("category", b[0]);
            bill.addProperty("serviceId", b[1]);
            bill.addProperty("name", b[2]);
            bill.addProperty("amount", Double.parseDouble(b[3]));
            bill.addProperty("status", "unpaid");
            server.store().put("scanpay_bills", bill);
        }
    }

    @Test
    public void scanChooseAndPayOrder() throws Exception {
        signInWithAbha();
        hospitalWithBills("V3");
        // The scanned text names hip-id HIP1 and counter-id C7 as query parameters.
        pointCameraAt("https://phr.abdm.gov.in/share-profile?hip-id=HIP1&counter-id=C7");
        // Scan & Pay on the home screen's bottom bar opens the scanner.
        AppNavigationActivity home = Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
        // The bottom bar's Scan & Pay button must start the scanner.
        home.findViewById(R.id.navScanPay).performClick();
        Intent scan = awaitStarted(home, ScanAndPayQRCodeScannerMLActivity.class);
        assertNotNull(scan);
        ScanAndPayQRCodeScannerMLActivity scanner = Robolectric.buildActivity(ScanAndPayQRCodeScannerMLActivity.class, scan).setup().get();
        // A V3 hospital sends the scan on to ScanAndPayV3Activity.
        Intent orders = awaitScreen(scanner, ScanAndPayV3Activity.class);
        assertNotNull("server saw: " + server.requests(), orders);

        ScanAndPayV3Activity v3 = Robolectric.buildActivity(ScanAndPayV3Activity.class, orders).setup().get();
        RecyclerView list = v3.findViewById(R.id.rvPaymentDetails);
        // Waits for two rows, one for each seeded bill, and at least one child laid out before any
        // row is read.
        assertTrue("orders shown; server saw: " + server.requests(),
                await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0));
        // The first row's nested list holds its services. Ticking the first one selects the 500
        // consultation, so the pay button reads "Pay ₹ 500.0".
        RecyclerView services = list.getChildAt(0).findViewById(R.id.rvCategorySubItems);
        ((CheckBox) services.getChildAt(0).findViewById(R.id.cbServiceName)).performClick();
        View pay = v3.findViewById(R.id.paymentStatus);
        assertEquals("Pay ₹ 500.0", ((android.widget.Button) pay).getText().toString());
        pay.performClick();
        // Paying opens the hospital's page in AppNavigationActivity.
        Intent page = awaitScreen(v3, AppNavigationActivity.class);
        assertNotNull("server saw: " + server.requests(), page);

        AppNavigationActivity host = Robolectric.buildActivity(AppNavigationActivity.class, page).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView web = host.findViewById(R.id.web_view);
        String paymentUrl = shadowOf(web).getLastLoadedUrl();
        // The page URL must name order ORD1000 on the server's payment path.
        assertEquals(server.baseUrl() + "/scanandpay/pay/ORD1000", paymentUrl);
        // The payer presses Pay on the hospital's page.
        HttpURLConnection tap = (HttpURLConnection) new URL(paymentUrl + "/paid").openConnection();
        // getResponseCode sends the request, which counts as the payer pressing Pay. The app must
        // then show its success panel and mark bill S1 paid.
        assertEquals(200, tap.getResponseCode());
        assertTrue(await(() -> host.findViewById(R.id.llPaymentSuccess).getVisibility() == View.VISIBLE));
        assertEquals("paid", server.store().find("scanpay_bills", "serviceId", "S1").get(0).get("status").getAsString());
        // View receipt opens the PDF viewer.
        host.findViewById(R.id.tvViewReceipt).performClick();
        assertNotNull("receipt opened", awaitScreen(host, PdfViewerActivity.class));
    }

    /** A picture of the hospital's QR code picked from the gallery opens its orders, as a scan does. */
    @Test
    public void qrPickedFromGalleryOpensOrders() throws Exception {
        signInWithAbha();
        hospitalWithBills("V3");
        // Writes a PNG of the hospital's code into the app's cache directory. PNG is lossless, so
        // the quality value of 100 has no effect.
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            QrPicture.of("https://phr.abdm.gov.in/share-profile?hip-id=HIP1&counter-id=C7").compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ScanAndPayQRCodeScannerMLActivity scanner = Robolectric.buildActivity(ScanAndPayQRCodeScannerMLActivity.class).setup().get();
        scanner.findViewById(R.id.scanFromGallery).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Picking from the gallery starts an ACTION_GET_CONTENT intent. receiveResult answers it
        // with the file's Uri, as a user's choice would.
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(scanner).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        assertNotNull("server saw: " + server.requests(), awaitScreen(scanner, ScanAndPayV3Activity.class));
    }

    /** The older hospitals (V2): each bill is paid on its own page; the paid tab then lists it. */
    @Test
    public void paymentHistoryTabs() throws Exception {
        signInWithAbha();
        hospitalWithBills("V2");
        // V2 codes are JSON with hipId and code; this one names HIP1 and counter C7.
        pointCameraAt("{\"hipId\":\"HIP1\",\"code\":\"C7\"}");
        ScanAndPayQRCodeScannerMLActivity scanner = Robolectric.buildActivity(ScanAndPayQRCodeScannerMLActivity.class).setup().get();
        // A V2 hospital opens ScanAndPayActivity instead of the V3 screen.
        Intent bills = awaitScreen(scanner, ScanAndPayActivity.class);
        assertNotNull("server saw: " + server.requests(), bills);

        ScanAndPayActivity history = Robolectric.buildActivity(ScanAndPayActivity.class, bills).setup().get();
        RecyclerView list = history.findViewById(R.id.rvPaymentDetails);
        assertTrue("unpaid shown; server saw: " + server.requests(),
                await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0));
        // The row text is the bill's name, two spaces, then the amount.
        assertEquals("OPD consultation  ₹ 500.0", ((TextView) list.getChildAt(0).findViewById(R.id.tvCategoryName)).getText().toString());
        // The consultation's payment page, in the host's older payment fragment.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), AppNavigationActivity.class).putExtra("OpenWebPage", true)
                .putExtra("hipApiVersion", "V2").putExtra("webViewUrl", server.baseUrl() + "/scanandpay/pay/ORD1000")
                .putExtra("orderNumber", "ORD1000").putExtra("requestId", "R1");
        // Builds the page intent by hand with the extras the V2 page uses, instead of paying from
        // the list.
        AppNavigationActivity host = Robolectric.buildActivity(AppNavigationActivity.class, page).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(server.baseUrl() + "/scanandpay/pay/ORD1000", shadowOf((WebView) host.findViewById(R.id.web_view)).getLastLoadedUrl());
        HttpURLConnection tap = (HttpURLConnection) new URL(server.baseUrl() + "/scanandpay/pay/ORD1000/paid").openConnection();
        assertEquals(200, tap.getResponseCode());
        assertTrue(await(() -> host.findViewById(R.id.llPaymentSuccess).getVisibility() == View.VISIBLE));

        // Switching to the paid tab must reload the list with only the one paid bill. selectedPaid
        // being visible shows which tab is on.
        history.findViewById(R.id.unSelectedPaid).performClick();
        assertTrue("paid shown; server saw: " + server.requests(),
                await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1));
        assertEquals("OPD consultation  ₹ 500.0", ((TextView) list.getChildAt(0).findViewById(R.id.tvCategoryName)).getText().toString());
        assertEquals(View.VISIBLE, history.findViewById(R.id.selectedPaid).getVisibility());
    }

    /** A hospital page (V2) that keeps failing to load is reloaded twice, then the app says so and returns to the bills. */
    @Test
    public void failingPaymentPageReturnsToBills() throws Exception {
        signInWithAbha();
        Intent page = new Intent(RuntimeEnvironment.getApplication(), AppNavigationActivity.class).putExtra("OpenWebPage", true)
                .putExtra("hipApiVersion", "V2").putExtra("webViewUrl", server.baseUrl() + "/scanandpay/pay/ORD1000")
                .putExtra("orderNumber", "ORD1000").putExtra("requestId", "R1");
        AppNavigationActivity host = Robolectric.buildActivity(AppNavigationActivity.class, page).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView web = host.findViewById(R.id.web_view);
        // A script error reported through the console is the page failure fed to the app here.
        android.webkit.ConsoleMessage broken = new android.webkit.ConsoleMessage("Uncaught TypeError: Cannot read properties of null (reading 'amount')",
                "", 1, android.webkit.ConsoleMessage.MessageLevel.ERROR);
        // Each round first checks that no toast has appeared yet, then feeds the error and runs
        // one second of looper time for any delayed reload. The first two rounds must end quietly;
        // after the third come the toast and the move back to the bills.
        for (int i = 0; i < 3; i++) {
            assertEquals(null, ShadowToast.getTextOfLatestToast());
            shadowOf(web).getWebChromeClient().onConsoleMessage(broken);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        assertEquals("Something went wrong please try again", ShadowToast.getTextOfLatestToast());
        assertNotNull(awaitScreen(host, ScanAndPayActivity.class));
    }

    /** Back on the hospital's orders after paying: the Paid tab lists the payment, its details show the receipt. */
    @Test
    public void paidTabOpensPaymentDetails() throws Exception {
        signInWithAbha();
        hospitalWithBills("V3");
        // A paid order (paymentStatus Success) for HIP1, counter C7 and this ABHA, which the Paid
        // tab should list.
        JsonObject order = new JsonObject();
        order.addProperty("id", "ORD1000");
        order.addProperty("requestId", "R1");
        order.addProperty("hipId", "HIP1");
        order.addProperty("hipName", "City Hospital");
        order.addProperty("counterId", "C7");
        order.addProperty("abhaAddress", ABHA);
        order.addProperty("amount", 500.0);
        order.add("procedures", new com.google.gson.JsonArray());
        order.addProperty("paymentStatus", "Success");
        order.addProperty("dateCreated", "2026-12-15T10:00:00.000Z");
        server.store().put("scanpay_orders", order);
        // The hospital and counter the last scan kept.
        DriefCaseApplication.setReferralCode("HIP1");
        DriefCaseApplication.setAppStoreLink("C7");

        // Opens the orders screen with loadUnPaidSection set, as it is reopened after a payment.
        Intent back = new Intent(RuntimeEnvironment.getApplication(), ScanAndPayV3Activity.class).putExtra("loadUnPaidSection", true);
        ScanAndPayV3Activity v3 = Robolectric.buildActivity(ScanAndPayV3Activity.class, back).setup().get();
        // Waits until the unpaid section has asked for the open order, so the tab switch below
        // comes after that first load. The result is not checked.
        await(() -> server.requests().toString().contains("open-order"));
        v3.findViewById(R.id.unSelectedPaid).performClick();
        RecyclerView list = v3.findViewById(R.id.rvPaymentDetails);
        assertTrue("paid shown; server saw: " + server.requests(),
                await(() -> list.getAdapter() instanceof PaidDetailsAdapter && list.getChildCount() == 1));
        assertEquals("City Hospital", ((TextView) list.getChildAt(0).findViewById(R.id.tvHipName)).getText().toString());
        // Tapping the row must open PaymentDetails for that order.
        list.getChildAt(0).performClick();

        Intent open = awaitScreen(v3, PaymentDetails.class);
        assertNotNull(open);
        PaymentDetails details = Robolectric.buildActivity(PaymentDetails.class, open).setup().get();
        assertEquals("ORD1000", ((TextView) details.findViewById(R.id.tvOrderNumber)).getText().toString());
        // The receipt options show only after the details arrive, so they are awaited.
        assertTrue("receipt offered; server saw: " + server.requests(),
                await(() -> details.findViewById(R.id.receiptOptionsLayout).getVisibility() == View.VISIBLE));
        details.findViewById(R.id.viewReceiptLayout).performClick();
        assertNotNull("receipt opened", awaitScreen(details, PdfViewerActivity.class));
    }

    /** A hospital the server does not know for Scan & Pay: the scanner says so and opens no screen. */
    @Test
    public void unknownHospitalIsRefused() throws Exception {
        signInWithAbha();
        // No hospital named NOPE exists in the store.
        pointCameraAt("https://phr.abdm.gov.in/share-profile?hip-id=NOPE&counter-id=C1");
        ScanAndPayQRCodeScannerMLActivity scanner = Robolectric.buildActivity(ScanAndPayQRCodeScannerMLActivity.class).setup().get();
        // String.valueOf keeps a null message from throwing before the comparison.
        assertTrue("server saw: " + server.requests(), await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Hip API version not available".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        // The refusal starts no screen.
        assertEquals(null, shadowOf(scanner).getNextStartedActivity());
    }

    /** A QR code that is not a hospital's: the scanner calls it invalid, asks the server nothing and opens no screen. */
    @Test
    public void otherQrCodeIsRefused() throws Exception {
        signInWithAbha();
        pointCameraAt("https://example.org/menu?table=4");
        ScanAndPayQRCodeScannerMLActivity scanner = Robolectric.buildActivity(ScanAndPayQRCodeScannerMLActivity.class).setup().get();
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Invalid QR code. Please scan it using the camera.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        assertEquals(null, shadowOf(scanner).getNextStartedActivity());
        // No request reaches the hip_api_version path: the code is refused before the server is
        // asked.
        assertTrue("server saw: " + server.requests(), server.requests().stream().noneMatch(r -> r.path().contains("hip_api_version")));
    }

    /** The camera sees another QR code first, then the hospital's: the other is called invalid, the hospital's orders open. */
    @Test
    public void hospitalCodeAfterOtherCodeOpensOrders() throws Exception {
        signInWithAbha();
        hospitalWithBills("V3");
        // The invalid code comes first. The scanner must keep scanning after its alert, so the
        // second code is read.
        pointCameraAt("https://example.org/menu?table=4");
        ScanAndPayQRCodeScannerMLActivity scanner = Robolectric.buildActivity(ScanAndPayQRCodeScannerMLActivity.class).setup().get();
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Invalid QR code. Please scan it using the camera.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        pointCameraAt("https://phr.abdm.gov.in/share-profile?hip-id=HIP1&counter-id=C7");
        Intent orders = awaitScreen(scanner, ScanAndPayV3Activity.class);
        assertNotNull("server saw: " + server.requests(), orders);
        // The orders screen gets the scanned text unchanged in its qrCodeResult extra.
        assertEquals("https://phr.abdm.gov.in/share-profile?hip-id=HIP1&counter-id=C7", orders.getStringExtra("qrCodeResult"));
    }

    /** Nothing is paid unless the payer pays on the page: the page keeps asking, no success shows, the bill stays due. */
    @Test
    public void unpaidOrderShowsNoSuccess() throws Exception {
        signInWithAbha();
        hospitalWithBills("V3");
        AppNavigationActivity host = openPendingOrderPage();
        // At least three status checks must go out while the order stays pending. The await result
        // is ignored here and asserted on the next line.
        await(() -> server.requests().stream().filter(r -> r.path().endsWith("/payment/status")).count() >= 3);
        assertTrue(server.requests().stream().filter(r -> r.path().endsWith("/payment/status")).count() >= 3);
        assertEquals(View.GONE, host.findViewById(R.id.llPaymentSuccess).getVisibility());
        // No success panel, and the server still holds the order as Pending.
        assertEquals("Pending", server.store().get("scanpay_orders", "ORD1000").get("paymentStatus").getAsString());
    }

    /** The payer cancels on the hospital's page: the app stops asking for the payment and shows no success. */
    @Test
    public void cancelledPaymentEndsChecks() throws Exception {
        signInWithAbha();
        AppNavigationActivity host = openPendingOrderPage();
        // The payer's cancel, sent as a request to the page URL plus "/cancel".
        HttpURLConnection tap = (HttpURLConnection) new URL(server.baseUrl() + "/scanandpay/pay/ORD1000/cancel").openConnection();
        assertEquals(200, tap.getResponseCode());
        assertTrue(await(() -> server.requests().stream().anyMatch(r -> r.path().endsWith("/payment/status"))));
        // await on a condition that never holds runs until its time limit. That gives any further
        // status check time to be sent before the count is taken.
        await(() -> false);
        // Exactly one check: after the cancelled answer, the app asks no more.
        assertEquals(1, server.requests().stream().filter(r -> r.path().endsWith("/payment/status")).count());
        assertEquals(View.GONE, host.findViewById(R.id.llPaymentSuccess).getVisibility());
    }

    /** Nothing due at the hospital: the open order is asked for three times, then "no orders" shows. */
    @Test
    public void nothingDueShowsNoOrders() throws Exception {
        signInWithAbha();
        // A V3 hospital with no bills, so there is no open order to find.
        JsonObject hospital = new JsonObject();
        hospital.addProperty("hipId", "HIP1");
        hospital.addProperty("scanPayVersion", "V3");
        server.store().put("scanpay_hospitals", hospital);
        DriefCaseApplication.setReferralCode("HIP1");
        DriefCaseApplication.setAppStoreLink("C7");
        Intent back = new Intent(RuntimeEnvironment.getApplication(), ScanAndPayV3Activity.class).putExtra("loadUnPaidSection", true);
        ScanAndPayV3Activity v3 = Robolectric.buildActivity(ScanAndPayV3Activity.class, back).setup().get();
        assertTrue(await(() -> v3.findViewById(R.id.noOrders).getVisibility() == View.VISIBLE));
        // The open order is asked for exactly three times before noOrders shows, and the pay
        // button stays hidden.
        assertEquals(3, server.requests().stream().filter(r -> r.path().contains("open-order")).count());
        assertEquals(View.GONE, v3.findViewById(R.id.paymentStatus).getVisibility());
    }

    /** The Unpaid tab with no hospital scanned yet sends the user to the scanner. */
    @Test
    public void unpaidTabWithoutScanOpensScanner() throws Exception {
        signInWithAbha();
        // Clears the kept hospital and counter, so the screen has no scan to load unpaid orders
        // for.
        DriefCaseApplication.setReferralCode("");
        DriefCaseApplication.setAppStoreLink("");
        Intent paid = new Intent(RuntimeEnvironment.getApplication(), ScanAndPayV3Activity.class).putExtra("loadPaidSection", true);
        ScanAndPayV3Activity v3 = Robolectric.buildActivity(ScanAndPayV3Activity.class, paid).setup().get();
        // Opening the Unpaid tab with nothing kept shows a toast, starts the scanner and finishes
        // this screen.
        v3.findViewById(R.id.unSelectedUnpaid).performClick();
        assertEquals("Please scan QR code.", ShadowToast.getTextOfLatestToast());
        assertNotNull(awaitStarted(v3, ScanAndPayQRCodeScannerMLActivity.class));
        assertTrue(v3.isFinishing());
    }

    /** The payer leaves the hospital's page (V2) while a payment check is under way: no check follows once the page is gone. */
    @Test
    public void leavingPaymentPageEndsChecks() throws Exception {
        signInWithAbha();
        leaveDuringPaymentCheck("V2");
    }

    /** As above, on the newer hospitals' page (V3). */
    @Test
    public void leavingV3PaymentPageEndsChecks() throws Exception {
        signInWithAbha();
        leaveDuringPaymentCheck("V3");
    }

    /** A hospital's code naming the hospital (V3), scanned once the ABHA token has run out: the token is renewed, the scan names the hospital. */
    @Test
    public void scanAfterTokenRenewalNamesHospital() throws Exception {
        // A V3 scan opens ScanAndPayV3Activity. The details request must carry facilityName "City
        // Hospital" after the token was renewed.
        assertEquals("City Hospital", scanWithExpiredToken("V3", ScanAndPayV3Activity.class));
    }

    /** As above, at an older hospital (V2). */
    @Test
    public void olderScanAfterTokenRenewalNamesHospital() throws Exception {
        // Same check through the V2 orders screen, ScanAndPayActivity.
        assertEquals("City Hospital", scanWithExpiredToken("V2", ScanAndPayActivity.class));
    }

    /** A fetched ABHA token that expires seconds later is not reused past its exp: the next scan at an older hospital (V2) renews it. */
    @Test
    public void tokenFetchedNearItsExpiryIsRenewedForTheNextScan() throws Exception {
        signInWithAbha();
        hospitalWithBills("V2");
        // exp is now plus five, in epoch seconds. For example, a now of 1,000,000 gives 1,000,005,
        // so the token is still valid for the first open.
        long exp = System.currentTimeMillis() / 1000L + 5;
        keepAbhaToken(exp, "refresh-near-expiry");
        pointCameraAt("{\"hipId\":\"HIP1\",\"code\":\"C7\",\"facilityName\":\"City Hospital\"}");
        ScanAndPayQRCodeScannerMLActivity scanner = Robolectric.buildActivity(ScanAndPayQRCodeScannerMLActivity.class).setup().get();
        Intent open = awaitScreen(scanner, ScanAndPayActivity.class);
        assertNotNull("server saw: " + server.requests(), open);
        // The first open must send its details request with no renewal.
        Robolectric.buildActivity(ScanAndPayActivity.class, open).setup();
        assertTrue("server saw: " + server.requests(), await(() -> server.requests().stream().anyMatch(r -> r.path().endsWith("/scanandpay/details"))));
        assertTrue(server.requests().stream().noneMatch(r -> r.path().endsWith("/regenerateToken")));
        // After waitPast(exp), a fresh screen built from the same intent must call
        // regenerateToken.
        waitPast(exp);
        Robolectric.buildActivity(ScanAndPayActivity.class, open).setup();
        assertTrue("server saw: " + server.requests(), await(() -> server.requests().stream().anyMatch(r -> r.path().endsWith("/regenerateToken"))));
    }

    /** The hospital's page is open; its first payment check goes out and the payer presses back before the answer is in. */
    private void leaveDuringPaymentCheck(String version) throws Exception {
        // Opens the pending order's page at the given version.
        AppNavigationActivity host = openPendingOrderPage(version);
        // runOneTask runs one main-looper task at a time, so the loop stops as soon as the first
        // status request is recorded, before its answer is handled. It allows up to 400 rounds of
        // 20 ms.
        for (int i = 0; i < 400 && paymentChecks() == 0; i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            Thread.sleep(20);
        }
        assertEquals(1, paymentChecks());
        // Back leaves the page. executePendingTransactions applies the fragment change at once
        // instead of on a later looper pass.
        host.onBackPressed();
        host.getSupportFragmentManager().executePendingTransactions();
        // Up to 60 rounds, each moving looper time on by 500 ms (30 seconds in all), leaving early
        // if a second check appears. The count must still be one at the end.
        for (int i = 0; i < 60 && paymentChecks() == 1; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertEquals(1, paymentChecks());
    }

    private long paymentChecks() {
        // Counts every recorded request whose path ends with /payment/status.
        return server.requests().stream().filter(r -> r.path().endsWith("/payment/status")).count();
    }

    /** Keeps on the server an ABHA token (a JWT of the ABHA system) for ABHA that expires at exp (epoch seconds). */
    private void keepAbhaToken(long exp, String refreshToken) {
        // The token is three dot-joined parts: the base64url form, without padding, of a fixed
        // header; the same of a payload holding system, sub and exp; and the literal "sig".
        JsonObject payload = new JsonObject();
        payload.addProperty("system", "ABHA-A");
        payload.addProperty("sub", ABHA);
        payload.addProperty("exp", exp);
        java.util.Base64.Encoder url = java.util.Base64.getUrlEncoder().withoutPadding();
        JsonObject token = new JsonObject();
        token.addProperty("token", url.encodeToString("{\"alg\":\"none\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8)) + "."
                + url.encodeToString(payload.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)) + ".sig");
        token.addProperty("refreshToken", refreshToken);
        token.addProperty("abhaAddress", ABHA);
        // Stored under "abha_token" together with its refresh token and ABHA address.
        server.store().put("abha_token", token);
    }

    /** Scans a code naming City Hospital with an expired ABHA token on the server; returns the hospital name the scan sent. */
    private String scanWithExpiredToken(String scanPayVersion, Class<? extends android.app.Activity> orders) throws Exception {
        signInWithAbha();
        hospitalWithBills(scanPayVersion);
        // exp is sixty seconds in the past, so the token is already expired before the scan.
        keepAbhaToken(System.currentTimeMillis() / 1000L - 60, "refresh-expired");
        pointCameraAt("{\"hipId\":\"HIP1\",\"code\":\"C7\",\"facilityName\":\"City Hospital\"}");
        ScanAndPayQRCodeScannerMLActivity scanner = Robolectric.buildActivity(ScanAndPayQRCodeScannerMLActivity.class).setup().get();
        Intent open = awaitScreen(scanner, orders);
        assertNotNull("server saw: " + server.requests(), open);
        // Opening the orders screen sends the details request that is read below.
        Robolectric.buildActivity(orders, open).setup();
        // The supplier runs the stream again on each call, so it sees requests recorded after it
        // was made.
        java.util.function.Supplier<java.util.Optional<StandInServer.Exchange>> scan = () -> server.requests().stream()
                .filter(r -> r.path().endsWith("/scanandpay/details")).findFirst();
        assertTrue("server saw: " + server.requests(), await(() -> scan.get().isPresent()));
        // A regenerateToken request must also have been sent.
        assertTrue(server.requests().stream().anyMatch(r -> r.path().endsWith("/regenerateToken")));
        // Returns the facilityName field from the first details request's JSON body.
        return scan.get().get().json().get("facilityName").getAsString();
    }

    /** A pending order of 500 on the server, and its hospital page opened as PaymentDetailsCallback opens it. */
    private AppNavigationActivity openPendingOrderPage() {
        // With no version given, the V3 page is opened.
        return openPendingOrderPage("V3");
    }

    /**
     * Seeds a pending order ORD1000 of 500 with request R1. It then opens the order's page with
     * orderNumber and requestId equal to those values and the URL on the server's pay path.
     */
    private AppNavigationActivity openPendingOrderPage(String version) {
        JsonObject order = new JsonObject();
        order.addProperty("id", "ORD1000");
        order.addProperty("requestId", "R1");
        order.addProperty("amount", 500.0);
        order.addProperty("paymentStatus", "Pending");
        server.store().put("scanpay_orders", order);
        Intent page = new Intent(RuntimeEnvironment.getApplication(), AppNavigationActivity.class).putExtra("OpenWebPage", true)
                .putExtra("hipApiVersion", version).putExtra("webViewUrl", server.baseUrl() + "/scanandpay/pay/ORD1000")
                .putExtra("orderNumber", "ORD1000").putExtra("requestId", "R1");
        return Robolectric.buildActivity(AppNavigationActivity.class, page).setup().get();
    }
}

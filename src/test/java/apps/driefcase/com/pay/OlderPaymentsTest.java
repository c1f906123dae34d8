/*
 * Drives the older paid-service screens under Robolectric against the server the AppTest base
 * provides. Scan at home, pick-up and drop, and Get My Records each put an order Bundle into a
 * payment fragment in AppNavigationActivity, press the place-order button and read the status
 * AlertDialog. The checkout-form tests go from InitialScreenActivity into WebViewActivity. The
 * gateway's answer comes from the static PaymentGateway.setOutcome, which @After sets back to
 * "aborted". Bookings are read from the server store's "document_services" list, polled while the
 * main looper idles and the test thread sleeps, so work off the main thread has time to land.
 */
package apps.driefcase.com.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.GetMyRecordsPayment;
import apps.driefcase.com.activity.InitialScreenActivity;
import apps.driefcase.com.activity.PickUpDropPayment;
import apps.driefcase.com.activity.ScanAtHomePayment;
import apps.driefcase.com.activity.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.PaymentGateway;
import unnamed.ServicesFragment;

/** The older paid services: the gateway's answer shows, and only a paid booking reaches the server. */
public class OlderPaymentsTest extends AppTest {

    static {
        // Runs once, when the class loads and before any of its tests. System.setProperty changes
        // the property for the whole JVM, so test classes that run later in the same JVM see this
        // value too.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * Resets the shared static outcome after every test, so a test that set "success" leaves
     * nothing behind. scanAtHomeUnpaidIsNotBooked and emailAskedBeforeGateway set no outcome
     * themselves and expect the gateway to answer "Transaction cancelled".
     */
    @After
    public void gatewayUnpaid() {
        PaymentGateway.setOutcome("aborted");
    }

    /**
     * Signs in and shows ScanAtHomePayment for a Rs.100 order with 18% tax (100 + 18 = the Rs.118
     * TOTAL). It then clicks the option view, clicks the placeOrder button and returns the host.
     * The wallet option goes with btnPlaceOrder1 and cash on delivery with btnPlaceOrder, so
     * callers pass the two ids as a pair.
     */
    private AppNavigationActivity scanAtHome(int option, int placeOrder) {
        signIn("9876543210");
        AppNavigationActivity host = Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
        Bundle order = new Bundle();
        order.putString("FirstName", "Asha");
        order.putString("LastName", "Rao");
        order.putString("ADDRESS", "1 MG Road");
        order.putString("CITYID", "1");
        order.putString("PINCode", "560001");
        order.putString("MOBNO", "9876543210");
        order.putString("DocumentServiceDate", "2026-12-20");
        order.putString("DocumentServiceTimeSlotId", "2");
        order.putString("SUBTOTAL", "Rs.100");
        order.putString("TOTAL", "Rs.118");
        order.putString("ServiceTaxPercent", "18");
        ScanAtHomePayment payment = new ScanAtHomePayment();
        payment.setArguments(order);
        host.replaceFragment(payment);
        // Lets the fragment transaction commit, so the fragment's views are attached to the host
        // before findViewById looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        // The payment option is picked before the order button is pressed. The second idle then
        // runs whatever the press posted, such as the status dialog.
        host.findViewById(option).performClick();
        host.findViewById(placeOrder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void scanAtHomePaidThroughGatewayIsBooked() throws Exception {
        // Overrides the outcome for this test only; the @After method undoes it.
        PaymentGateway.setOutcome("success");
        scanAtHome(R.id.wallet_container, R.id.btnPlaceOrder1);
        // The latest AlertDialog is the payment status the fragment showed once the gateway
        // answered.
        AlertDialog status = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(status).getMessage().toString().startsWith("Payment successfully done"));
        // Pressing OK is what sends the booking. The loop below waits for it to land, up to 100
        // rounds of one idle plus a 50 ms sleep, about five seconds.
        status.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && server.store().list("document_services").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Exactly one booking, and it is marked paid.
        assertEquals(1, server.store().list("document_services").size());
        assertEquals("true", server.store().list("document_services").get(0).get("IsPaymentSuccess").getAsString());
    }

    @Test
    public void scanAtHomeUnpaidIsNotBooked() throws Exception {
        // With the outcome left at "aborted", the status reads "Transaction cancelled".
        scanAtHome(R.id.wallet_container, R.id.btnPlaceOrder1);
        AlertDialog status = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Transaction cancelled", shadowOf(status).getMessage().toString());
        status.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Nothing is expected to appear, so there is no condition to poll on. A fixed 300 ms sleep
        // and one idle give a stray booking time to arrive before the store is checked empty.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.store().list("document_services").isEmpty());
    }

    /** Scan at home paid in cash on delivery: booked at once as not yet paid. */
    @Test
    public void scanAtHomeCashOnDeliveryIsBookedUnpaid() throws Exception {
        // Cash on delivery books with no status dialog and no OK press, so the store is polled
        // right after the order button.
        scanAtHome(R.id.cash_on_delivery_container, R.id.btnPlaceOrder);
        for (int i = 0; i < 100 && server.store().list("document_services").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The stored booking records the cash mode as "1" and the payment as not yet successful.
        assertEquals("1", server.store().list("document_services").get(0).get("CTModeOfPayment").getAsString());
        assertEquals("false", server.store().list("document_services").get(0).get("IsPaymentSuccess").getAsString());
    }

    /** The CCAvenue checkout: the order's details go to the gateway's page, encrypted with the key the merchant server gives; its answer goes back to the caller. */
    @Test
    public void ccavenueCheckoutReachesGateway() throws Exception {
        signIn("9876543210");
        // Fields are filled by id. rsaUrl points the key request at the test server's getRSAKey
        // path.
        InitialScreenActivity form = Robolectric.buildActivity(InitialScreenActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.accessCode)).setText("AC123");
        ((EditText) form.findViewById(R.id.merchantId)).setText("M1");
        ((EditText) form.findViewById(R.id.currency)).setText("INR");
        ((EditText) form.findViewById(R.id.amount)).setText("118.00");
        ((EditText) form.findViewById(R.id.rsaUrl)).setText(server.baseUrl() + "/ccavenue/getRSAKey");
        // No id is used for the submit view: it is taken as the last child of the amount field's
        // parent. Reordering that layout would make this click land on a different view.
        ViewGroup fields = (ViewGroup) ((EditText) form.findViewById(R.id.amount)).getParent();
        fields.getChildAt(fields.getChildCount() - 1).performClick();
        // getNextStartedActivity returns the intent the click started and removes it from the
        // queue. It must name WebViewActivity.
        Intent checkout = shadowOf(form).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), checkout.getComponent().getClassName());

        // Building the gateway screen from that intent gives it the form's values as extras.
        WebViewActivity gateway = Robolectric.buildActivity(WebViewActivity.class, checkout).setup().get();
        // The server records the order request in its "ccavenue_orders" list, and its access_code
        // must be the one typed on the form.
        for (int i = 0; i < 100 && server.store().list("ccavenue_orders").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("AC123", server.store().list("ccavenue_orders").get(0).get("access_code").getAsString());
        // What is posted to the gateway's page: the amount and currency, readable with the gateway's key only.
        java.lang.reflect.Field posted = WebViewActivity.class.getDeclaredField("encValue");
        // encValue is private, so reflection with setAccessible reads it. It stays null until the
        // encrypted post is ready, which is why it is polled.
        posted.setAccessible(true);
        for (int i = 0; i < 100 && posted.get(gateway) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // decryptRequest undoes the encryption with the server's own key. The plaintext must be
        // exactly these two pairs, in this order, with the amount as typed.
        assertEquals("amount=118.00&currency=INR", server.decryptRequest((String) posted.get(gateway)));
        // The gateway's answer page says the payer cancelled: the screen hands "aborted" back to its caller.
        WebView page = gateway.findViewById(R.id.webview);
        // Only idling is needed here, with no sleep. The loop waits, up to 100 rounds, for the
        // screen to set its WebViewClient.
        for (int i = 0; i < 100 && shadowOf(page).getWebViewClient() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Calls onPageFinished directly with the response-handler URL, as a finished load of that
        // page would.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://secure.ccavenue.com/transaction/ccavResponseHandler.aspx");
        // Gets the object the screen registered under the JavaScript name HTMLOUT. processHTML is
        // looked up by reflection because the bridge's class is not known here, and setAccessible
        // lets it be invoked even if that class is not public.
        Object bridge = shadowOf(page).getJavascriptInterface("HTMLOUT");
        java.lang.reflect.Method answer = bridge.getClass().getMethod("processHTML", String.class);
        answer.setAccessible(true);
        // An answer page whose order_status is Aborted must end the screen with result code 900
        // and a "result" extra of "aborted".
        answer.invoke(bridge, "<head><body>order_id = 7<br>order_status = Aborted</body></head>");
        assertEquals(900, shadowOf(gateway).getResultCode());
        assertEquals("aborted", shadowOf(gateway).getResultIntent().getStringExtra("result"));
    }

    /** The CCAvenue form wants its fields; an order the merchant server refuses shows the server's error and no gateway page. */
    @Test
    public void ccavenueRefusals() throws Exception {
        signIn("9876543210");
        InitialScreenActivity form = Robolectric.buildActivity(InitialScreenActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.accessCode)).setText("AC123");
        ((EditText) form.findViewById(R.id.merchantId)).setText("M1");
        ((EditText) form.findViewById(R.id.currency)).setText("INR");
        ((EditText) form.findViewById(R.id.rsaUrl)).setText(server.baseUrl() + "/ccavenue/getRSAKey");
        ((EditText) form.findViewById(R.id.orderId)).setText("");
        // The first press has no amount and an empty order id, so the form shows the
        // mandatory-fields toast and starts nothing.
        ViewGroup fields = (ViewGroup) ((EditText) form.findViewById(R.id.amount)).getParent();
        fields.getChildAt(fields.getChildCount() - 1).performClick();
        assertEquals("Toast: All parameters are mandatory.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(form).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.amount)).setText("118.00");
        // With the amount filled, the form goes on even though the order id is still empty. The
        // refusal now has to come from the merchant server, not the form.
        fields.getChildAt(fields.getChildCount() - 1).performClick();
        WebViewActivity gateway = Robolectric.buildActivity(WebViewActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        // Waits for an AlertDialog titled "Error!!!". The instanceof test rules out both null and
        // a dialog of another kind before getLatestAlertDialog is read.
        for (int i = 0; i < 100 && !(ShadowAlertDialog.getLatestDialog() instanceof AlertDialog && "Error!!!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the server's error text as received, including its "!ERROR!" prefix.
        assertEquals("!ERROR!Invalid access code or order id", shadowOf(error).getMessage().toString());
        // No URL was ever loaded into the page, so the gateway's page was never opened.
        assertEquals(null, shadowOf((WebView) gateway.findViewById(R.id.webview)).getLastLoadedUrl());
        // OK on the error closes the gateway screen.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gateway.isFinishing());
    }

    /** Pick-up and drop of documents: paid through the gateway, the booking reaches the server. */
    @Test
    public void pickUpDropPaidIsBooked() throws Exception {
        // payPickUpDrop already set the outcome to "success", so the status is the success
        // message.
        AlertDialog status = payPickUpDrop();
        assertTrue(shadowOf(status).getMessage().toString().startsWith("Payment successfully done"));
        status.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && server.store().list("document_services").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The stored amount matches the order's TOTAL of Rs.118, held as the number 118.0.
        assertEquals("118.0", server.store().list("document_services").get(0).get("AmountToBePaid").getAsString());
    }

    /** Pick-up and drop: the payer presses back on the payment's status; the status stays, and OK still books the service. */
    @Test
    public void pickUpDropStatusStaysOnBack() throws Exception {
        AlertDialog status = payPickUpDrop();
        // Back on the dialog must not dismiss it: the status is still showing and its OK still
        // books.
        status.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("status still shown", status.isShowing());
        status.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && server.store().list("document_services").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Still one booking, even after the back press.
        assertEquals(1, server.store().list("document_services").size());
    }

    /** Signs in, opens pick-up and drop's payment page for a Rs.118 order and pays; returns the payment's status. */
    private AlertDialog payPickUpDrop() {
        // The outcome is set inside the helper, so both pick-up and drop tests pay successfully.
        PaymentGateway.setOutcome("success");
        signIn("9876543210");
        AppNavigationActivity host = Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
        Bundle order = new Bundle();
        // Same fields as scan at home, plus CourierVendorId and TAXES; Rs.100 + Rs.18 = Rs.118.
        for (String[] kv : new String[][] {{"FirstName", "Asha"}, {"LastName", "Rao"}, {"ADDRESS", "1 MG Road"}, {"CITYID", "1"},
                {"PINCode", "560001"}, {"MOBNO", "9876543210"}, {"CourierVendorId", "3"}, {"DocumentServiceDate", "2026-12-20"},
                {"DocumentServiceTimeSlotId", "2"}, {"SUBTOTAL", "Rs.100"}, {"TAXES", "Rs.18"}, {"TOTAL", "Rs.118"}, {"ServiceTaxPercent", "18"}}) {
            order.putString(kv[0], kv[1]);
        }
        PickUpDropPayment payment = new PickUpDropPayment();
        payment.setArguments(order);
        host.replaceFragment(payment);
        shadowOf(Looper.getMainLooper()).idle();
        // No payment option is clicked here, only btnPlaceOrder.
        host.findViewById(R.id.btnPlaceOrder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The status dialog that the press led to, read after the idle.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Unlike scanAtHome, this does not sign in, so each caller signs in first. It loads
     * GetMyRecordsPayment with a Rs.200 order, 18% tax of Rs.36 and a Rs.236 TOTAL, presses
     * btnPlaceOrder and idles. The tax percent uses the key MediaTypeCDServiceTaxPercent, not
     * ServiceTaxPercent.
     */
    private AppNavigationActivity getMyRecords() {
        AppNavigationActivity host = Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
        Bundle order = new Bundle();
        for (String[] kv : new String[][] {{"FirstName", "Asha"}, {"LastName", "Rao"}, {"ADDRESS", "1 MG Road"}, {"CITYID", "1"},
                {"PINCode", "560001"}, {"MOBNO", "9876543210"}, {"MediaID", "2"}, {"SUBTOTAL", "Rs.200"}, {"TAXES", "Rs.36"},
                {"TOTAL", "Rs.236"}, {"MediaTypeCDServiceTaxPercent", "18"}}) {
            order.putString(kv[0], kv[1]);
        }
        GetMyRecordsPayment payment = new GetMyRecordsPayment();
        payment.setArguments(order);
        host.replaceFragment(payment);
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.btnPlaceOrder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** Get My Records: paid through the gateway, the order reaches the server and the services screen shows. */
    @Test
    public void getMyRecordsPaidIsOrdered() throws Exception {
        PaymentGateway.setOutcome("success");
        signIn("9876543210");
        AppNavigationActivity host = getMyRecords();
        AlertDialog status = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(status).getMessage().toString().startsWith("Payment successfully done"));
        status.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls for about five seconds, until the fragment container holds ServicesFragment. The
        // store is checked first, then the screen.
        for (int i = 0; i < 100 && !(host.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ServicesFragment); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Get My Records is stored with service type "4".
        assertEquals("4", server.store().list("document_services").get(0).get("CTDocumentServiceType").getAsString());
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ServicesFragment);
    }

    /** Get My Records paid by a member whose e-mail is on file: the order carries the e-mail the payment used. */
    @Test
    public void getMyRecordsOrderHasMembersEmail() throws Exception {
        PaymentGateway.setOutcome("success");
        signIn("9876543210");
        getMyRecords();
        // OK on the success status sends the order.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && server.store().list("document_services").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The order's Email field carries the member's on-file address.
        assertEquals("asha@example.org", server.store().list("document_services").get(0).get("Email").getAsString());
    }

    /** A member with no e-mail is asked for one before the gateway opens; only a valid address goes on. */
    @Test
    public void emailAskedBeforeGateway() throws Exception {
        signIn("9876543210");
        // Empties the on-file e-mail that signIn set up, so the place-order press asks for one
        // before the gateway opens.
        DriefCaseApplication.setLoginEmail("");
        getMyRecords();
        // The e-mail prompt is a plain Dialog, so it is read through ShadowDialog rather than
        // ShadowAlertDialog.
        Dialog ask = ShadowDialog.getLatestDialog();
        TextView warning = ask.findViewById(R.id.enterEmailWarning);
        // Submitting the empty field shows the first warning and makes it visible.
        ask.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please enter email ID", warning.getText().toString());
        assertEquals(View.VISIBLE, warning.getVisibility());
        ((EditText) ask.findViewById(R.id.et_email_address)).setText("asha@");
        // An address with nothing after the @ gets the "valid" warning, and the prompt stays open.
        ask.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please enter valid email ID", warning.getText().toString());
        assertTrue(ask.isShowing());
        ((EditText) ask.findViewById(R.id.et_email_address)).setText("asha@example.org");
        // A full address passes. With no outcome set, the gateway answers as aborted, so the next
        // status is "Transaction cancelled".
        ask.findViewById(R.id.btnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Transaction cancelled", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}

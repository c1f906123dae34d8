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
import apps.driefcase.com.activity.ScanAndPayActivity;
import apps.driefcase.com.activity.ScanAndPayQRCodeScannerMLActivity;
import apps.driefcase.com.activity.ScanAndPayV3Activity;

import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Scan & Pay: the hospital's QR code opens its orders, the chosen order is paid on the hospital's page. */
public class ScanAndPayTest extends ScanTest {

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
        pointCameraAt("https://phr.abdm.gov.in/share-profile?hip-id=HIP1&counter-id=C7");
        ScanAndPayQRCodeScannerMLActivity scanner = Robolectric.buildActivity(ScanAndPayQRCodeScannerMLActivity.class).setup().get();
        Intent orders = awaitScreen(scanner, ScanAndPayV3Activity.class);
        assertNotNull("server saw: " + server.requests(), orders);

        ScanAndPayV3Activity v3 = Robolectric.buildActivity(ScanAndPayV3Activity.class, orders).setup().get();
        RecyclerView list = v3.findViewById(R.id.rvPaymentDetails);
        assertTrue("orders shown; server saw: " + server.requests(),
                await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0));
        RecyclerView services = list.getChildAt(0).findViewById(R.id.rvCategorySubItems);
        ((CheckBox) services.getChildAt(0).findViewById(R.id.cbServiceName)).performClick();
        View pay = v3.findViewById(R.id.paymentStatus);
        assertEquals("Pay ₹ 500.0", ((android.widget.Button) pay).getText().toString());
        pay.performClick();
        Intent page = awaitScreen(v3, AppNavigationActivity.class);
        assertNotNull("server saw: " + server.requests(), page);

        AppNavigationActivity host = Robolectric.buildActivity(AppNavigationActivity.class, page).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView web = host.findViewById(R.id.web_view);
        String paymentUrl = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/scanandpay/pay/ORD1000", paymentUrl);
        // The payer presses Pay on the hospital's page.
        HttpURLConnection tap = (HttpURLConnection) new URL(paymentUrl + "/paid").openConnection();
        assertEquals(200, tap.getResponseCode());
        assertTrue(await(() -> host.findViewById(R.id.llPaymentSuccess).getVisibility() == View.VISIBLE));
        assertEquals("paid", server.store().find("scanpay_bills", "serviceId", "S1").get(0).get("status").getAsString());
    }

    /** The older hospitals (V2): each bill is paid on its own page; the paid tab then lists it. */
    @Test
    public void paymentHistoryTabs() throws Exception {
        signInWithAbha();
        hospitalWithBills("V2");
        pointCameraAt("{\"hipId\":\"HIP1\",\"code\":\"C7\"}");
        ScanAndPayQRCodeScannerMLActivity scanner = Robolectric.buildActivity(ScanAndPayQRCodeScannerMLActivity.class).setup().get();
        Intent bills = awaitScreen(scanner, ScanAndPayActivity.class);
        assertNotNull("server saw: " + server.requests(), bills);

        ScanAndPayActivity history = Robolectric.buildActivity(ScanAndPayActivity.class, bills).setup().get();
        RecyclerView list = history.findViewById(R.id.rvPaymentDetails);
        assertTrue("unpaid shown; server saw: " + server.requests(),
                await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0));
        assertEquals("OPD consultation  ₹ 500.0", ((TextView) list.getChildAt(0).findViewById(R.id.tvCategoryName)).getText().toString());
        // The payer pays the consultation on the hospital's page.
        HttpURLConnection tap = (HttpURLConnection) new URL(server.baseUrl() + "/scanandpay/pay/ORD1000/paid").openConnection();
        assertEquals(200, tap.getResponseCode());

        history.findViewById(R.id.unSelectedPaid).performClick();
        assertTrue("paid shown; server saw: " + server.requests(),
                await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1));
        assertEquals("OPD consultation  ₹ 500.0", ((TextView) list.getChildAt(0).findViewById(R.id.tvCategoryName)).getText().toString());
        assertEquals(View.VISIBLE, history.findViewById(R.id.selectedPaid).getVisibility());
    }
}

package apps.driefcase.com.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.QRCodeScannerMLActivity;
import apps.driefcase.com.activity.QRScannerActivity;
import apps.driefcase.com.pay.ScanTest;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Scan & Share: the profile goes to the hospital counter whose QR code is scanned; its token shows, then the history. */
public class ScanAndShareTest extends ScanTest {

    @Test
    public void scanSharesProfileAndShowsToken() throws Exception {
        signInWithAbha();
        JsonObject hospital = new JsonObject();
        hospital.addProperty("hipId", "HIP1");
        hospital.addProperty("name", "City Hospital");
        server.store().put("scanpay_hospitals", hospital);
        pointCameraAt("https://phr.abdm.gov.in/share-profile?hip-id=HIP1&counter-id=C7");

        // As the dashboard opens it.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), QRScannerActivity.class).putExtra("healthId", ABHA)
                .putExtra("ShareProfile", false).putExtra("scanQRCodeRequestFromDashboard", true);
        QRScannerActivity share = Robolectric.buildActivity(QRScannerActivity.class, open).setup().get();
        Intent scan = shadowOf(share).getNextStartedActivityForResult().intent;
        QRCodeScannerMLActivity scanner = Robolectric.buildActivity(QRCodeScannerMLActivity.class, scan).setup().get();
        assertTrue("the code is read", await(scanner::isFinishing));
        shadowOf(share).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        assertTrue("token shown; server saw: " + server.requests(), await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tokenNumber) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) dialog.findViewById(R.id.tokenNumber)).getText().toString());
        assertEquals("City Hospital", ((TextView) dialog.findViewById(R.id.tvScanTokenHipName)).getText().toString());
        dialog.findViewById(R.id.tv_ok).performClick();

        Intent history = awaitScreen(share, AppNavigationActivity.class);
        assertNotNull(history);
        AppNavigationActivity host = Robolectric.buildActivity(AppNavigationActivity.class, history).setup().get();
        RecyclerView list = host.findViewById(R.id.rvTokenHistory);
        assertTrue("history shown; server saw: " + server.requests(),
                await(() -> list != null && list.getAdapter() != null && list.getChildCount() > 0));
        assertEquals("City Hospital", ((TextView) list.getChildAt(0).findViewById(R.id.tvHipName)).getText().toString());
    }
}

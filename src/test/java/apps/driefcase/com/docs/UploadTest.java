package apps.driefcase.com.docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.CameraViewActivity;
import apps.driefcase.com.service.UploadDocumentService;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Upload: pick files on the camera screen, Done, tags and Save on the upload screen; the files reach S3 and the document list. */
public class UploadTest extends DocsTest {

    @Test
    public void galleryImageIsUploadedAsADocument() throws Exception {
        ActivityController<AppNavigationActivity> home = openHome("9876500001");
        home.get().findViewById(R.id.navUpload).performClick();
        Intent cameraIntent = awaitStarted(home.get(), CameraViewActivity.class);
        home.pause();
        CameraViewActivity camera = Robolectric.buildActivity(CameraViewActivity.class, cameraIntent).setup().get();

        camera.findViewById(R.id.ll_Photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        View done = camera.findViewById(R.id.ll_Done);
        for (int i = 0; i < 100 && done.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        done.performClick();
        assertTrue(camera.isFinishing());

        home.resume();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) home.get().findViewById(R.id.etTags)).setText("blood report");
        home.get().findViewById(R.id.tvSave).performClick();
        Intent service = null;
        for (int i = 0; i < 100 && service == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Thread.sleep(50);
        }
        assertNotNull("upload service started; server saw: " + server.requests(), service);
        Robolectric.buildService(UploadDocumentService.class, service).create().startCommand(0, 1);
        List<JsonObject> docs = null;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            docs = server.store().list("documents");
            if (!docs.isEmpty()) {
                break;
            }
            Thread.sleep(50);
        }
        assertEquals("server saw: " + server.requests(), 1, docs.size());
        assertEquals("blood report", docs.get(0).get("Tags").getAsString());
    }
}

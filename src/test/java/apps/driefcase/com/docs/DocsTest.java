package apps.driefcase.com.docs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.home.HomeBase;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.Splash;
import apps.driefcase.com.service.DownloadFileService;

import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The documents tests' few shared lines: the signed-in home screen and waiting for the server's answers. */
abstract class DocsTest extends HomeBase {

    /** The documents screens keep some state in static fields (a real session keeps it too): each test starts without it. */
    @org.junit.After
    public void clearScreenState() {
        unnamed.SearchResultFragment.documentOpened = false;
        unnamed.SharedWithMeFragment.storageChecked = false;
        unnamed.SharedWithMeFragment.lastExpandedGroup = -1;
        unnamed.DocumentListFragment.downloadPending = false;
        unnamed.SelectionHolder.selection = null;
    }

    /** The home host for a signed-in user whose profile is complete, as the launcher opens it for a kept session. */
    ActivityController<AppNavigationActivity> openHome(String mobile) throws InterruptedException {
        signIn(mobile);
        addHealthRecordService();
        // From the launcher, as the app starts for a kept session.
        return Robolectric.buildActivity(AppNavigationActivity.class, awaitStarted(Robolectric.buildActivity(Splash.class).setup().get(), AppNavigationActivity.class)).setup();
    }

    /** The dashboard's "Health records" tile, which opens the document list (the grid shows three tiles). */
    void addHealthRecordService() {
        String[][] services = {{"HealthRecord", "Health records"}, {"DoctorConsult", "Consult a doctor"}, {"Reels", "Healthy bytes"}};
        for (int i = 0; i < services.length; i++) {
            JsonObject service = new JsonObject();
            service.addProperty("serviceid", "S" + i);
            service.addProperty("shortcode", services[i][0]);
            service.addProperty("servicetitle", services[i][1]);
            service.addProperty("serviceoffertext", "");
            service.addProperty("smallimageurl", "");
            service.addProperty("inAppURL", "");
            service.addProperty("totalServiceDetails", 0);
            service.addProperty("sortorder", i + 1);
            server.store().put("services", service);
        }
    }

    /**
     * A processed document of the user with one page: the page goes to the S3 stand-in and upload_document
     * registers it, as the app's upload does; then the backend's processing fills type (one of the master list's),
     * date, doctor and lab.
     */
    String addDocument(String userId, String page, byte[] content, String type, String date, String doctor) throws Exception {
        send("PUT", "/driefcase-docs/" + userId + "/" + page, content);
        String body = "{\"UserId\":\"" + userId + "\",\"DocumentList\":[{\"DocumentName\":\"" + page + "\",\"DocumentOrder\":1}]}";
        String answer = send("POST", "/upload_document", body.getBytes(StandardCharsets.UTF_8));
        String id = com.google.gson.JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("Result").get("DocumentId").getAsString();
        JsonObject processed = new JsonObject();
        processed.addProperty("DocumentType", type);
        List<JsonObject> types = server.store().find("document_types", "DocumentType", type);
        processed.addProperty("DocumentTypeId", types.isEmpty() ? "" : types.get(0).get("DocumentTypeId").getAsString());
        processed.addProperty("DocumentDate", date);
        processed.addProperty("DoctorName", doctor);
        processed.addProperty("LabName", "City Lab");
        server.store().update("documents", id, processed);
        return id;
    }

    String send(String method, String path, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Opens the document list from the dashboard's Health records tile and waits for its rows. */
    static void showList(AppNavigationActivity home, int rows) throws InterruptedException {
        android.widget.TextView tile = home.findViewById(R.id.tvFirstServiceName);
        assertTrue(until(() -> "Health records".equals(tile.getText().toString())));
        home.findViewById(R.id.firstServiceCardImageLayout).performClick();
        assertTrue(until(() -> rows(home.getWindow().getDecorView(), R.id.rv_DocumentList) == rows));
    }

    /** Taps the first row, runs the download service the list starts and returns the viewer it opens. */
    Intent openDocument(AppNavigationActivity home, Class<?> viewer) throws Exception {
        RecyclerView list = home.findViewById(R.id.rv_DocumentList);
        list.getChildAt(0).findViewById(R.id.llDocumentDetail).performClick();
        Robolectric.buildService(DownloadFileService.class, startedService(DownloadFileService.class)).create().startCommand(0, 1);
        return awaitStarted(home, viewer);
    }

    /** The next start of the app's service (others the app starts, such as the ads library's, are passed over). */
    Intent startedService(Class<?> service) throws InterruptedException {
        Intent[] started = new Intent[1];
        assertTrue("server saw: " + server.requests(), until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()) != null && started[0].getComponent() != null && service.getName().equals(started[0].getComponent().getClassName())));
        return started[0];
    }

    /** Picks the spinner's first item that matches, as a user's pick does (its listener fires once). */
    static void pick(android.widget.Spinner spinner, java.util.function.Predicate<Object> item) throws InterruptedException {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.test(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i, false);
                break;
            }
        }
        until(() -> true);
    }

    static int rows(View screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Idles the main looper until done holds (the app calls the server on background threads). */
    static boolean until(BooleanSupplier done) throws InterruptedException {
        return until(done, 0);
    }
}

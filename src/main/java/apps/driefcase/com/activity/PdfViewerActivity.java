/*
 * Shows a PDF as a vertical list of page bitmaps, taken either from an invoice in app storage or
 * from an AES-encrypted file whose path and Base64 key arrive as intent extras. The encrypted path
 * is decrypted by decryptStream into a sibling "-dec" file. Either source then goes through
 * openPdf, which shows the loader and hands renderPdf to a single-thread executor. renderPdf
 * renders each page off the main thread and posts it to addPage, which grows renderedPages and
 * notifies the adapter. onCreate must create the executor before either load starts, and the
 * plaintext copy is deleted when the user leaves by the back button or back key.
 */
package apps.driefcase.com.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;

import com.otaliastudios.zoom.ZoomLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import unnamed.ActivityHelper;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.ArrowClickListener;
import unnamed.Base64Util;
import unnamed.DocumentListFragment;
import unnamed.DocumentNavigator;
import unnamed.LoaderManager;
import unnamed.PageAdapter;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.tom_roush.pdfbox.rendering.ImageType;
import unnamed.SearchResultFragment;
import unnamed.SharedWithMeFragment;
import unnamed.ToastHelper;

public class PdfViewerActivity extends AppBaseAppCompatActivity {

    private static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static Boolean isVisible = false;
    /**
     * Location of the decrypted plaintext copy; set only after decryptStream returns, and read by
     * both back handlers to delete that file.
     */
    Uri decryptedUri;
    boolean isLoaded = false;
    Integer currentPage = 1;
    RelativeLayout actionBarLayout;
    RecyclerView pagesView;
    String fileName;
    private String secretKey;
    private ImageView leftArrow, rightArrow;
    private ExecutorService executor;
    private Uri invoiceUri;
    private ImageView shareButton;
    /**
     * Bitmaps in page order, shared with PageAdapter; changed only on the UI thread through
     * addPage, so list and adapter stay in step.
     */
    private final List renderedPages = new ArrayList<>();
    private PageAdapter pageAdapter;
    /**
     * Document count from the intent; onResume hides the right arrow when the navigator index
     * equals totalDocuments - 1, and it stays 0 when the extra is missing.
     */
    private int totalDocuments = 0;
    /**
     * Static, so it keeps the path from an earlier launch when a new intent carries no pdfFilePath
     * extra.
     */
    private static String pdfFilePath;


    /**
     * Decrypts everything read from inputStream with the Base64-decoded AES key and writes the
     * plaintext to the encryptedFile argument, deleting any file already at that path first. A key
     * of invalid AES length makes init throw InvalidKeyException before the output file is opened,
     * though the old file is already gone by then.
     */
    public static void decryptStream(String secretKey, File encryptedFile, InputStream inputStream) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (encryptedFile.exists())
            encryptedFile.delete();


        byte[] keyBytes = Base64Util.decode(secretKey);

        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, 0, keyBytes.length, "AES");


        Cipher cipher = Cipher.getInstance("AES");

        // mode 2 = decrypt
        cipher.init(2, keySpec);

        FileOutputStream outputStream = new FileOutputStream(encryptedFile);

        CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);

        try {
            // Copies in 1 MiB chunks; read returns -1 only at end of stream, and each chunk's
            // length bounds the write, so a short final read writes no stale buffer bytes.
            byte[] buffer = new byte[1048576];

            int length;
            while ((length = inputStream.read(buffer, 0, 1048576)) != -1)
                cipherOutputStream.write(buffer, 0, length);
        } finally {
            try {
                // Closing the CipherOutputStream finishes the cipher and closes the file stream;
                // the nested finally still closes the input if that close throws, e.g. on bad
                // padding.
                cipherOutputStream.close();
            } finally {
                inputStream.close();
            }
        }
    }

    /**
     * Removes the plaintext copy when one exists; for invoices decryptedUri stays null and nothing
     * happens.
     */
    private void deleteDecryptedFile() {
        if (decryptedUri != null) {
            File decryptedFile = new File(decryptedUri.getPath());
            if (decryptedFile.exists())
                decryptedFile.delete();
        }
    }

    /**
     * Builds a content URI for Invoice.pdf in the app's private files directory. The authority
     * packageName + ".provider" has to match a FileProvider declared for the app, and the URI is
     * kept in invoiceUri so shareInvoice can grant access to it.
     */
    private void loadInvoice() {

        String fullPath = getFilesDir().getAbsolutePath();

        File externalFile = new File(fullPath, "Invoice.pdf");

        invoiceUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", externalFile);

        if (invoiceUri != null)
            openPdf(invoiceUri);

        else
            ToastHelper.getInstance().showToast(this, "No PDF Uri provided");

    }

    /**
     * Runs on the UI thread; notifying only the new last position lets the RecyclerView add one
     * row instead of rebinding the whole list.
     */
    private void addPage(Bitmap page) {
        renderedPages.add(page);
        pageAdapter.notifyItemInserted(renderedPages.size() - 1);
    }

    private void showLoadError() {
        ToastHelper.getInstance().showToast(this, "Failed to load PDF");
    }

    private void renderPdf(Uri pdfUri) {
        // Both the stream and the PDDocument are closed by try-with-resources once all pages are
        // rendered or an error occurs.
        try (InputStream inputStream = getContentResolver().openInputStream(pdfUri); PDDocument pdfDocument = PDDocument.load(inputStream)) {
            PDFRenderer renderer = new PDFRenderer(pdfDocument);

            int pageCount = pdfDocument.getNumberOfPages();
            // Pages are zero-based and each is rendered at 150 DPI on the executor thread, so a
            // 5-page file posts five addPage calls in page order.
            for (int i = 0; i < pageCount; i++) {
                final Bitmap page = renderer.renderImageWithDPI(i, 150.0f, ImageType.RGB);
                runOnUiThread(() -> addPage(page));
            }

        } catch (Exception e) {
            // Any failure, including one part-way through, stops rendering and shows one toast;
            // pages already added stay in the list.
            e.printStackTrace();
            runOnUiThread(this::showLoadError);
        } finally {
            // The loader is hidden on success and failure alike, since openPdf showed it before
            // submitting this work.
            runOnUiThread(() -> LoaderManager.getInstance().hide());
        }
    }

    /**
     * Sends the invoice's content URI through a chooser; FLAG_GRANT_READ_URI_PERMISSION lets the
     * chosen app read the FileProvider URI, which it could not open without the grant.
     */
    private void shareInvoice(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("application/pdf");

        shareIntent.putExtra(Intent.EXTRA_STREAM, invoiceUri);

        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Invoice");

        shareIntent.putExtra(Intent.EXTRA_TEXT, "Please find the invoice attached.");

        startActivity(Intent.createChooser(shareIntent, "Share PDF via"));
    }

    /**
     * Decrypts pdfFilePath into a sibling file and opens it. Errors from decryption or opening are
     * logged by the inner catch; errors from building the path are logged by the outer one.
     * Neither shows a toast.
     */
    private void decryptAndOpen() {
        try {

            initViews(true);

            // The output path inserts "-dec" before the last extension, e.g. /docs/report.pdf
            // becomes /docs/report-dec.pdf; a path with no dot makes substring(0, -1) throw, as
            // does a null path.
            int extensionIndex = pdfFilePath.lastIndexOf('.');

            String actualFileName = pdfFilePath.substring(0, extensionIndex) + "-dec" + "." + pdfFilePath.substring(extensionIndex + 1);

            File decryptionFile = new File(actualFileName);

            try (InputStream encryptedStream = new FileInputStream(pdfFilePath)) {

                decryptStream(secretKey, decryptionFile, encryptedStream);

                decryptedUri = Uri.fromFile(decryptionFile);

                if (decryptedUri != null) {
                    openPdf(decryptedUri);
                } else {
                    ToastHelper.getInstance().showToast(this, "No PDF Uri provided");
                }

            } catch (Exception e) {
                AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Shows the loader on the calling thread and queues renderPdf, where queued renders run one
     * after another. executor must already exist, which onCreate ensures by creating it before
     * loadInvoice or decryptAndOpen.
     */
    private void openPdf(Uri pdfUri) {
        LoaderManager.getInstance().show();
        executor.execute(() -> renderPdf(pdfUri));
    }

    public void initViews(boolean isErrorShow) {
        AppUtils.logMessage("PdfViewerActivity", "<== inside intiViews() ==> ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConstants.applyAppLocale(this);

        setContentView(R.layout.activity_pdf_view);

        ImageView backView = findViewById(R.id.back_btn);

        ViewGroup viewGroup = findViewById(R.id.rel_pdfView_activity);

        pagesView = findViewById(R.id.pdfView);

        AppConstants.applyFontRecursively(viewGroup);

        // Replaced further down by a listener that also deletes the decrypted file, since a view
        // keeps only its latest click listener.
        backView.setOnClickListener(v -> finish());

        // Extras are read before the branch below because decryptAndOpen needs pdfFilePath and
        // secretKey.
        if (getIntent().hasExtra("pdfFilePath"))
            pdfFilePath = getIntent().getStringExtra("pdfFilePath");

        if (getIntent().hasExtra("pdfSecretKey"))
            secretKey = getIntent().getStringExtra("pdfSecretKey");

        if (getIntent().hasExtra("totalDocuments"))
            totalDocuments = getIntent().getIntExtra("totalDocuments", 0);

        AppUtils.logMessage("PdfViewerActivity", "<== inside intiViews(): pdfFileName==> " + fileName);

        TextView docTitle=findViewById(R.id.documentTitle);

        docTitle.setText(DriefCaseApplication.getDefaultDocumentType());

        shareButton = findViewById(R.id.btnShareScanAndPayInvoice);

        leftArrow = findViewById(R.id.left_arrow_btn);

        rightArrow = findViewById(R.id.right_arrow_btn);

        backView = findViewById(R.id.back_btn);

        actionBarLayout = findViewById(R.id.actionBarLayout);

        backView.setOnClickListener(v -> {
            deleteDecryptedFile();
            finish();
        });

        leftArrow.setOnClickListener(new ArrowClickListener(this));

        rightArrow.setOnClickListener(new ArrowClickListener(this));

        pagesView.setLayoutManager(new LinearLayoutManager(this));

        // Adapter is attached to renderedPages before any load starts, so pages posted by
        // renderPdf have a list to land in.
        pageAdapter = new PageAdapter(renderedPages);

        pagesView.setAdapter(pageAdapter);

        ActivityHelper.initialize(getApplicationContext());

        executor = Executors.newSingleThreadExecutor();

        // Only the presence of isInvoice is checked, not its value; invoices show the share button
        // and hide the arrows, and every other launch goes through decryption.
        if (getIntent().hasExtra("isInvoice")) {

            shareButton.setVisibility(View.VISIBLE);

            loadInvoice();

            leftArrow.setVisibility(View.INVISIBLE);

            rightArrow.setVisibility(View.INVISIBLE);

            shareButton.setOnClickListener(this::shareInvoice);


        } else {
            shareButton.setVisibility(View.GONE);
            decryptAndOpen();
        }

        ZoomLayout zoomLayout = findViewById(R.id.zoomLayout);
        // Zoom is limited to 1x through 8x, with panning on both axes.
        zoomLayout.setMinZoom(1f);
        zoomLayout.setMaxZoom(8f);

        zoomLayout.setHorizontalPanEnabled(true);
        zoomLayout.setVerticalPanEnabled(true);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (LoaderManager.getDialog(this) != null)
            LoaderManager.getInstance().hide();
        // shutdownNow interrupts a render still running and drops any queued one.
        executor.shutdownNow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On the back key the plaintext copy is removed before finish, and the event still goes to
        // super, so default back handling runs too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (decryptedUri != null) {
                File decryptedFile = new File(decryptedUri.getPath());
                if (decryptedFile.exists())
                    decryptedFile.delete();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.logMessage("onResume()", "onResume()");
        AppUtils.logMessage("DocumentNavigator.getFlag()===>", DocumentNavigator.getFlag() + "");
        if (LoaderManager.getDialog(this) != null) {
            LoaderManager.getDialog(this).hide();
            AppUtils.logMessage("onResume()", "Loader dialog");
        }
        AppUtils.logMessage("onResume()", "INDEX = " + DocumentNavigator.getIndex());

        // The left arrow hides on the first document.
        if (DocumentNavigator.getIndex() == 0)
            leftArrow.setVisibility(View.INVISIBLE);


        // Set from whichever listing flag is on: storageChecked is tested after documentOpened and
        // overwrites its value, and downloadPending counts only when storageChecked is false.
        int maxArraySize = 0;

        if (SearchResultFragment.documentOpened) {
            maxArraySize = DriefCaseApplication.getSessionListener().getSearchResultCount() - 1;
            AppUtils.logMessage("PdfViewerActivity", "MAX ARRAY SIZE 1 = " + maxArraySize);
        }

        if (SharedWithMeFragment.storageChecked) {
            maxArraySize = DriefCaseApplication.getAnalyticsListener().getSelectedIndex() - 1;
            AppUtils.logMessage("PdfViewerActivity", "MAX ARRAY SIZE 4 = " + maxArraySize);
        } else if (DocumentListFragment.downloadPending) {
            maxArraySize = DriefCaseApplication.getDataRequester().getSelectedCount() - 1;
            AppUtils.logMessage("PdfViewerActivity", "DocumentListFragment: " + "MAX ARRAY SIZE " + " = " + maxArraySize);
        }

        AppUtils.logMessage("PdfViewerActivity", "DocumentListFragment: " + "getIndex" + "  = " + DocumentNavigator.getIndex() + "--" + maxArraySize);

        // The right arrow hides on the last document, e.g. index 4 when totalDocuments is 5; with
        // the default of 0 the check is against -1.
        if (DocumentNavigator.getIndex() == totalDocuments - 1)
            rightArrow.setVisibility(View.INVISIBLE);

        // When DocumentNavigator.getFlag() returns an object, finish() is called on it here.
        if (DocumentNavigator.getFlag() != null)
            DocumentNavigator.getFlag().finish();

        AppUtils.logMessage("setOnTouchListener", "IS FROM SEARCH RESULT LIST = " + SearchResultFragment.documentOpened);

        // With no listing flag set, both arrows are hidden, overriding the checks above.
        if (!SearchResultFragment.documentOpened && !SharedWithMeFragment.storageChecked && !DocumentListFragment.downloadPending) {
            AppUtils.logMessage("setOnTouchListener", "ELSE ======== 1");
            rightArrow.setVisibility(View.INVISIBLE);
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            AppUtils.logMessage("setOnTouchListener", "IF ======= 1");
        }
    }

}

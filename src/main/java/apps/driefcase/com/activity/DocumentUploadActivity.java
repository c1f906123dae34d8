/*
 * Collects documents for upload, either as images or as PDFs but never both at once. Images come
 * from the back camera or the system image picker, pass through a UCrop crop screen, and are then
 * resized, saved and added to the list. PDFs are copied into app storage and checked before they
 * are added. Each accepted item is appended to the shared list `imageList` and its file path to
 * `DriefCaseApplication.contactList`, so the two lists stay parallel by index. A horizontal list
 * shows the items, `photoCountView` shows how many there are, and the Done button appears once at
 * least one item exists.
 */
package apps.driefcase.com.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.ImageDetailModel;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.activity.result.ActivityResultLauncher;
import unnamed.AppConstants;
import unnamed.AppUtils;
import androidx.camera.core.CameraSelector;
import unnamed.ConfirmDialog;
import androidx.core.content.ContextCompat;
import unnamed.DialogCallback;
import unnamed.FileListAdapter;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import com.google.common.util.concurrent.ListenableFuture;
import unnamed.PdfValidator;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import unnamed.ToastHelper;
import unnamed.UploadDocumentFragment;
import unnamed.UploadListener;
import unnamed.UploadType;
import unnamed.UploadView;

/**
 * `onDeleteImage` and `onImageClicked` are the callbacks it receives for individual list entries,
 * and both rely on each entry's index matching its position in `imageList` and `contactList`.
 */
public class DocumentUploadActivity extends AppBaseAppCompatActivity implements UploadListener, UploadView {

    private PreviewView cameraPreview;
    private RecyclerView imageRecyclerView;
    private FileListAdapter adapter;
    private ImageCapture imageCapture;
    private LinearLayout doneLayout;
    private ExecutorService executor;
    private TextView photoCountView;
    /**
     * Assigned in `onCreate` to the same list object as `DriefCaseApplication.walletCardList`, so
     * every add and remove here is visible wherever that field is read.
     */
    private ArrayList imageList;
    private FirebaseAnalytics analytics;
    private CleverTapAPI cleverTap;
    /**
     * True only between `onImageClicked` starting a re-crop and that crop's result. It is cleared
     * either in `handleCropResult` on cancel or in `processCroppedImage`.
     */
    private boolean skipNextCrop;
    /**
     * `NONE` until the first item is accepted, then `IMAGE` or `PDF`. It returns to `NONE` only
     * when a delete empties the list, and the click handlers check it to refuse the other kind.
     */
    private UploadType currentType = UploadType.NONE;
    private ActivityResultLauncher imagePickerLauncher;
    private ActivityResultLauncher pdfPickerLauncher;
    private ActivityResultLauncher cropLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.document_upload_camera_layout);
        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));
        DriefCaseApplication.setHostContext(this);
        photoCountView = findViewById(R.id.tvTakePhoto);
        LinearLayout cameraButton = findViewById(R.id.ll_Photo);
        LinearLayout fileButton = findViewById(R.id.ll_Files);
        doneLayout = findViewById(R.id.ll_Done);
        cameraPreview = findViewById(R.id.cameraFrame);
        imageRecyclerView = findViewById(R.id.rv_ImgList);

        // The popup is skipped once the user has ticked "do not show again" in `onPopupOkClicked`.
        if (!DriefCaseApplication.isDoNotShowDocPopup()) showLinkDocumentDialog();
        // Launchers are registered during `onCreate` because the result API requires registration
        // before the activity is started.
        registerLaunchers();
        // `takePicture` delivers its callbacks on this single worker thread, which is why
        // `onImageSaved` hops back to the UI thread.
        executor = Executors.newSingleThreadExecutor();
        imageList =  DriefCaseApplication.walletCardList;
        // Binding finishes asynchronously, so `imageCapture` stays null until then and
        // `capturePhoto` checks for that.
        openCamera();

        analytics = FirebaseAnalytics.getInstance(this);
        cleverTap = CleverTapAPI.getDefaultInstance(this);

        photoCountView.setOnClickListener(v -> {
            analytics.logEvent("capture_photo_circular_button_clicked", new Bundle());
            cleverTap.pushEvent("Capture Photo Circular Button Clicked");

            // With a PDF already in the list, a capture is refused, because the list holds one
            // kind of document at a time.
            if (currentType == UploadType.PDF) {
                ToastHelper.getInstance().show(this, "Cannot mix images with PDFs");
                return;
            }
            capturePhoto();
        });

        // This button opens the system image picker; photos are captured by tapping
        // `photoCountView`.
        cameraButton.setOnClickListener(v -> {
            if (currentType == UploadType.PDF) {
                ToastHelper.getInstance().show(this, "Cannot mix images with PDFs");
                return;
            }
            launchImagePicker();
        });

        fileButton.setOnClickListener(v -> onFilesButtonClick(v));

        doneLayout.setOnClickListener(v -> onDoneClick(v));
    }

    private void onFilesButtonClick(View v) {
        if (currentType == UploadType.IMAGE) {
            ToastHelper.getInstance().show(this, "Cannot mix images with PDFs");
        } else {
            launchPdfPicker();
        }
    }

    /**
     * The fragment is replaced whatever the list holds, but the activity finishes only when at
     * least one item was added, so with an empty list it stays open.
     */
    private void onDoneClick(View v) {
        try {
            AppNavigationActivity.getInstance().replaceFragment(new UploadDocumentFragment());
            if (!imageList.isEmpty()) {
                finish();
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // `shutdown` lets an already submitted capture callback finish while refusing new tasks.
        executor.shutdown();
    }

    private void launchImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        imagePickerLauncher.launch(Intent.createChooser(intent, "Select Image"));
    }

    private void launchPdfPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        pdfPickerLauncher.launch(Intent.createChooser(intent, "Select PDF"));
    }

    private void registerLaunchers() {

        cropLauncher = registerForActivityResult(new StartActivityForResult(), result -> handleCropResult(result));

        imagePickerLauncher = registerForActivityResult(new StartActivityForResult(), result -> handleGalleryResult(result));

        pdfPickerLauncher = registerForActivityResult(new StartActivityForResult(), result -> handlePdfResult(result));
    }

    private void handleCropResult(ActivityResult result) {

        // `UCrop.getOutput` yields the destination Uri that `startCrop` passed in.
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {

            Uri resultUri = UCrop.getOutput(result.getData());

            if (resultUri != null) {

                processCroppedImage(resultUri);

            }

        } else {

            // Clearing the flag on cancel or failure keeps an abandoned re-crop from causing the
            // next fresh crop to be dropped.
            skipNextCrop = false;

        }

    }

    private void handleGalleryResult(ActivityResult result) {

        if (result.getResultCode() == RESULT_OK && result.getData() != null) {

            Uri uri = result.getData().getData();

            // Picked images go through the same crop step as camera photos before they are added.
            startCrop(uri); // 🔥 crop

        }

    }

    private void handlePdfResult(ActivityResult result) {

        if (result.getResultCode() == RESULT_OK && result.getData() != null) {

            Uri uri = result.getData().getData();

            processPdf(uri);

        }

    }

    private void openCamera() {
        try {
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                    ProcessCameraProvider.getInstance(this);
            // The listener runs on the main executor, so `bindCamera` can safely touch the preview
            // view.
            cameraProviderFuture.addListener(() -> {

                handleCameraResult(cameraProviderFuture);
            }, ContextCompat.getMainExecutor(this));
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.getInstance().show(this, "Cannot open camera");
        }
    }

    private void handleCameraResult(ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
        try {

            // `get()` does not block here because the listener runs only after the future has
            // completed.
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            bindCamera(cameraProvider);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.getInstance().show(this, "Cannot open camera");
        }
    }

    private void bindCamera(ProcessCameraProvider cameraProvider) {
        Preview preview = new Preview.Builder().build();
        imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build();
        CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
        preview.setSurfaceProvider(cameraPreview.getSurfaceProvider());
        // Any use cases bound earlier are cleared, so only this preview and capture pair follows
        // the activity's lifecycle.
        cameraProvider.unbindAll();
        cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
    }

    private void capturePhoto() {
        if (imageCapture == null) {
            ToastHelper.getInstance().show(this, "Cannot open camera");
            return;
        }
        // A timestamped name in the cache directory gives each capture its own file.
        File file = new File(getCacheDir(), "captured_" + System.currentTimeMillis() + ".jpg");
        ImageCapture.OutputFileOptions options = new ImageCapture.OutputFileOptions.Builder(file).build();
        imageCapture.takePicture(options, executor,
                new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {

                        // The save callback runs on `executor`, while launching the crop activity
                        // must happen on the UI thread.
                        runOnUiThread(() -> onFileSaved(file));
                    }

                    private void onFileSaved(File savedFile) {
                        // The authority must match a `FileProvider` declared for the app. It turns
                        // the cache file into a content Uri that the crop screen can read.
                        Uri uri = FileProvider.getUriForFile(DocumentUploadActivity.this, "apps.driefcase.com.provider", savedFile);
                        startCrop(uri);
                    }

                    @Override
                    public void onError(@NonNull ImageCaptureException exception) {
                        // Capture errors are only printed, and the user gets no message.
                        exception.printStackTrace();
                    }
                });

    }

    private void startCrop(Uri sourceUri) {
        // The destination always ends in ".jpg", so `processCroppedImage` takes its ".jpg" branch
        // for every crop started here.
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"));
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setFreeStyleCropEnabled(true); // allow resize
        Intent cropIntent = UCrop.of(sourceUri, destinationUri).withOptions(options).getIntent(this);
        cropLauncher.launch(cropIntent);
    }

    /**
     * Works in two passes: a bounds-only decode reads the size, then the real decode uses the
     * computed sample size. For example, a 4000x3000 file with a 500x500 request gives
     * `inSampleSize` 6.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options opt, int reqWidth, int reqHeight) {
        final int height = opt.outHeight;
        final int width = opt.outWidth;
        if (height <= reqHeight && width <= reqWidth) {
            return 1;
        }
        // Takes the smaller of the rounded ratios so neither side is shrunk more than needed. For
        // 4000x3000 against 500x500: the height gives 3000/500=6, the width gives 4000/500=8, so
        // the result is 6.
        return Math.min(Math.round((float) height / reqHeight), Math.round((float) width / reqWidth));
    }

    /**
     * Decodes the file, re-encodes it losslessly as PNG in memory and decodes that again. The
     * result is a bitmap with the same pixels, used as the list thumbnail.
     */
    private Bitmap toPngBitmap(String path) {
        Bitmap src = BitmapFactory.decodeFile(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.PNG, 100, out);
        return BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
    }

    /**
     * The list and counter refresh at the end runs in every case, including a skipped re-crop
     * result or an exception, so the UI always reflects `imageList`.
     */
    private void processCroppedImage(Uri resultUri) {
        File croppedFile = new File(resultUri.getPath());
        String imagePath = null;
        String userId = DriefCaseApplication.getAppUserId();
        String randomId = UUID.randomUUID().toString();
        try {

            Bitmap bitmap;

            String imageName;

            // A crop started from an existing entry (onImageClicked) sets skipNextCrop. Its
            // result is not added, and the flag is cleared so the next crop is handled normally.
            if (!skipNextCrop) {

                imagePath = croppedFile.getAbsolutePath();

                bitmap = BitmapFactory.decodeFile(imagePath);

                AppUtils.logMessage(getClass().getSimpleName(), "bitmap W x H Before: " + bitmap.getWidth() + " x " + bitmap.getHeight());

                // Either side above 2048 triggers scaling, keeping the aspect ratio. For example,
                // 4096x3072 becomes 2048x1536.
                if (bitmap.getWidth() > 2048 || bitmap.getHeight() > 2048) {

                    bitmap = scaleBitmap(bitmap, 2048, 2048);

                    AppUtils.logMessage(getClass().getSimpleName(), "bitmap W x H After: " + bitmap.getWidth() + " x " + bitmap.getHeight());

                }

                String baseName = UUID.randomUUID().toString();

                // ".jpg" is tested first. A path containing none of the three extensions adds
                // nothing, though the refresh below still runs.
                if (imagePath.contains(".jpg")) {

                    // The upload name is "<userId>/<uuid>.jpg", while the local file is named
                    // "<uuid>.jpg" only.
                    imageName = userId + "/" + baseName + ".jpg";

                    String dirPath = saveBitmapToFile(bitmap, baseName + ".jpg");

                    AppUtils.logMessage(getClass().getSimpleName(), ".jpg save file path==> " + dirPath);

                    imageList.add(new ImageDetailModel(dirPath, imageName, toPngBitmap(dirPath)));

                    // contactList must stay parallel to imageList. Both are read and removed by
                    // the same index in onDeleteImage and onImageClicked, so add to both
                    // in the same order.
                    DriefCaseApplication.contactList.add(dirPath);

                    currentType = UploadType.IMAGE;

                } else if (imagePath.contains(".png")) {

                    imageName = userId + "/" + baseName + ".png";

                    String dirPath = saveBitmapToFile(bitmap, baseName + ".png");

                    AppUtils.logMessage(getClass().getSimpleName(), ".png save file path==> " + dirPath);

                    imageList.add(new ImageDetailModel(dirPath, imageName, toPngBitmap(dirPath)));

                    DriefCaseApplication.contactList.add(dirPath);

                    currentType = UploadType.IMAGE;

                } else if (imagePath.contains(".jpeg")) {

                    imageName = userId + "/" + baseName + ".jpeg";

                    String dirPath = saveBitmapToFile(bitmap, baseName + ".jpeg");

                    AppUtils.logMessage(getClass().getSimpleName(), ".jpeg save file path==> " + dirPath);

                    imageList.add(new ImageDetailModel(dirPath, imageName, toPngBitmap(dirPath)));

                    DriefCaseApplication.contactList.add(dirPath);

                    currentType = UploadType.IMAGE;

                }

            } else {

                skipNextCrop = false;
            }

        } catch (Exception e) {

            // Any exception is logged and the method carries on to the refresh with the list
            // unchanged.
            AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());

        }

        AppUtils.logMessage(getClass().getSimpleName(), "cropImagePath==> " + imagePath);

        // The adapter is created lazily on the first accepted item; the same setup appears in
        // `processPdf`.
        if(adapter == null) {

            adapter = new FileListAdapter(this, imageList, this, true);

            LinearLayoutManager linearLayout = new LinearLayoutManager(
                    this,
                    LinearLayoutManager.HORIZONTAL,
                    false
            );

            imageRecyclerView.setLayoutManager(linearLayout);

            imageRecyclerView.setAdapter(adapter);

        } else {

            adapter.notifyDataSetChanged();

        }

        if (!imageList.isEmpty()) {

            imageRecyclerView.scrollToPosition(imageList.size() - 1);

        }

        photoCountView.setText(imageList.size() + "");

        if (!imageList.isEmpty()) {

            doneLayout.setVisibility(View.VISIBLE);

        } else {

            doneLayout.setVisibility(View.GONE);

        }

    }

    /**
     * Writes into the `.DRiefcase/Upload` folder under the app's files directory, replacing any
     * file with the same name. The absolute path is returned whether or not the write succeeded.
     */
    private String saveBitmapToFile(Bitmap bitmap, String fileName) {
        String dirPath = getFilesDir().getAbsolutePath();
        File file = new File(dirPath + "/.DRiefcase/Upload");
        file.mkdirs();

        File f = new File(file, fileName);
        if (f.exists()) f.delete();

        try (FileOutputStream out = new FileOutputStream(f)) {

            // PNG output is lossless, so the quality value matters only for JPEG.
            if (fileName.contains(".png")) {
                // ✅ PNG → lossless
                bitmap.compress(Bitmap.CompressFormat.PNG, 95, out);
            } else {
                // ✅ JPEG fallback
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }

            out.flush();
            out.close();

        } catch (Exception ex) {
            AppUtils.logError(getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
        }

        return f.getAbsolutePath();
    }

    /**
     * The copy in app storage is what gets validated and listed. A status other than the three
     * handled cases leaves `isValid` false with an empty message.
     */
    private void processPdf(Uri uri) {
        try {

            // A random name means picking the same document twice creates two separate files.
            String filePath = copyUriToFile(uri, UUID.randomUUID().toString() + ".pdf");
            AppUtils.logMessage(getClass().getSimpleName(), "New created PDF filepath===> " + filePath);
            String status = PdfValidator.validate(this, new File(filePath));
            String message = "";
            boolean isValid = false;
            switch (status) {
                case "PASSWORD_PROTECTED":
                    message = "PDF is password protected";
                    AppUtils.logMessage("DocumentUploadActivity", "PDF is password protected");
                    break;

                case "VALID":
                    isValid = true;
                    AppUtils.logMessage("DocumentUploadActivity", "PDF is valid and not password protected");
                    break;

                case "CORRUPTED":
                    message = "PDF is corrupted or unreadable";
                    AppUtils.logMessage("DocumentUploadActivity", "PDF is corrupted or unreadable");
                    break;

            }
            if (isValid) {
                // Both lists get exactly one append, keeping their indices parallel. PDF entries
                // have an empty upload name and use `pdf_icon` as the thumbnail.
                DriefCaseApplication.contactList.add(filePath);
                imageList.add(new ImageDetailModel(filePath, "", BitmapFactory.decodeResource(getResources(), R.drawable.pdf_icon)));
                currentType = UploadType.PDF;
                if(adapter == null) {
                    adapter = new FileListAdapter(this, imageList, this, true);
                    LinearLayoutManager linearLayout = new LinearLayoutManager(
                            this,
                            LinearLayoutManager.HORIZONTAL,
                            false
                    );
                    imageRecyclerView.setLayoutManager(linearLayout);
                    imageRecyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                if (!imageList.isEmpty()) {
                    imageRecyclerView.scrollToPosition(imageList.size() - 1);
                }
                photoCountView.setText(imageList.size() + "");
                if (!imageList.isEmpty()) {
                    doneLayout.setVisibility(View.VISIBLE);
                } else {
                    doneLayout.setVisibility(View.GONE);
                }

            } else {
                ToastHelper.getInstance().show(this, message);
            }

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    @Override
    public void onDeleteImage(ImageDetailModel pathToDelete) {
        DialogCallback deleteCallback = new DialogCallback() {
            @Override
            public void onConfirm() {
                if (!imageList.isEmpty()) {
                    // Both lists are removed at the same index, which keeps them parallel; this
                    // assumes `getIndex` is the entry's current position.
                    imageList.remove(pathToDelete.getIndex());
                    DriefCaseApplication.contactList.remove(pathToDelete.getIndex());
                }
                // The local file is removed from disk as well as from the lists.
                File fileToDelete = new File(pathToDelete.getPath());
                if (fileToDelete.exists()) {
                    fileToDelete.delete();
                }
                photoCountView.setText(imageList.size() + "");
                adapter.notifyDataSetChanged();
                if (!imageList.isEmpty()) {
                    doneLayout.setVisibility(View.VISIBLE);
                } else {
                    doneLayout.setVisibility(View.GONE);
                    // An empty list resets the mode, so the other document kind can be chosen
                    // again.
                    currentType = UploadType.NONE;
                }
            }

            @Override
            public void onCancel() {
            }
        };

        new ConfirmDialog(this, deleteCallback, getString(R.string.dialog_confirm_cancel_text)).show();
    }

    /**
     * Shows a full-screen popup with the mail ID stored in preferences and a text that highlights
     * a phone number.
     */
    public void showLinkDocumentDialog() {
        final Dialog popUp = new Dialog(this);
        popUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popUp.setContentView(R.layout.upload_doc_popup);
        popUp.getWindow().setBackgroundDrawableResource(R.color.white_transparent_light);
        ViewGroup viewGroup = popUp.findViewById(R.id.parent);
        AppConstants.applyFontRecursively(viewGroup);
        CheckBox chkDoNotShowAgain = popUp.findViewById(R.id.chkDoNotShowAgain);
        TextView dfcMail = popUp.findViewById(R.id.tvDfcEmail);
        String dfcemail = DriefCaseApplication.readPrefString(AppConstants.dfcMailIdKey);
        dfcMail.setText(dfcemail);
        try {
            TextView whatsappUs = popUp.findViewById(R.id.whatsAppUs);
            String mobileNo = "5550100100";
            String savedPlanWhatsAppReminder = getString(R.string.whatsapp_us_your_records);
            int startIndexToFind = savedPlanWhatsAppReminder.indexOf(mobileNo);
            // Adding 10 covers the ten characters of `mobileNo`. If the string lacks it, the start
            // is -1, `setSpan` throws, and the catch leaves the text unstyled.
            int endIndexToFind = savedPlanWhatsAppReminder.indexOf(mobileNo) + 10;
            SpannableString hyperlinkText = new SpannableString(savedPlanWhatsAppReminder);
            hyperlinkText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_green)), startIndexToFind, endIndexToFind, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            whatsappUs.setText(hyperlinkText);
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        TextView tvOk = popUp.findViewById(R.id.tv_Ok);
        tvOk.setOnClickListener(v -> {

            onPopupOkClicked(chkDoNotShowAgain, popUp, v);

        });
        // Attributes are copied from the dialog window and then widened to `MATCH_PARENT` so the
        // popup fills the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window dialogWindow = popUp.getWindow();
        lp.copyFrom(dialogWindow.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        popUp.show();
    }

    private void onPopupOkClicked(CheckBox chkDoNotShowAgain, Dialog popUp, View v) {
        // The preference is saved only when the box is ticked, while the OK events are logged on
        // every tap.
        if (chkDoNotShowAgain.isChecked()) {
            analytics.logEvent("auto_upload_do_not_show_again_clicked", new Bundle());
            cleverTap.pushEvent("Auto Upload Do Not Show Again Clicked");
            DriefCaseApplication.setDoNotShowDocPopup(true);
        }
        analytics.logEvent("auto_upload_modal_ok_button_clicked", new Bundle());
        cleverTap.pushEvent("Auto Upload Modal Ok Button Clicked");
        popUp.dismiss();
    }

    @Override
    public void onUploadReset(boolean isActive) {

    }

    @Override
    public void onUploadCompleted(boolean isActive) {

    }

    /**
     * Re-crops an existing image entry; PDF entries are ignored. The image is decoded at reduced
     * size and written to the cache directory so the crop step gets a content Uri.
     */
    @Override
    public void onImageClicked(ImageDetailModel imageDetailModel) {
        // PDF entries are recognised by ".pdf" in their path, compared case-insensitively.
        if (!imageDetailModel.getPath().toLowerCase().contains(".pdf")) {
            if (!DriefCaseApplication.contactList.isEmpty()) {
                // The source path is read from `contactList` at the entry's index and decoded at
                // reduced size against 500x500.
                Bitmap originalBitmap = decodeSampledBitmap((String) DriefCaseApplication.contactList.get(imageDetailModel.getIndex()), 500, 500);
                try {
                    File tempFile = new File(getCacheDir(), "recrop_" + System.currentTimeMillis() + ".jpg");
                    try (FileOutputStream out = new FileOutputStream(tempFile)) {
                        // The bitmap is re-encoded as JPEG into the cache directory so
                        // `FileProvider` can provide a content Uri for it.
                        originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    Uri uri = FileProvider.getUriForFile(this, "apps.driefcase.com.provider", tempFile);
                    // Set only after the temp file and Uri exist, so a failure above leaves the
                    // flag false.
                    skipNextCrop = true;
                    startCrop(uri);
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Scales the bitmap to fit within the given size, keeping its aspect ratio.
     */
    public Bitmap scaleBitmap(Bitmap image, int reqWidth, int reqHeight) {
        int width = image.getWidth();
        int height = image.getHeight();
        // The longer side gets the full requested size and the shorter side is scaled in
        // proportion. For 4096x3072 against 2048: height = 3072/(4096/2048) = 1536. Portrait
        // 3000x4000 gives width 1536; a square image keeps both requested sizes.
        if(width > height) {
            reqHeight = (int) (height/((float)width/(float)reqWidth));
        }else if(height > width){
            reqWidth = (int) (width/((float)height/(float)reqHeight));
        }

        Bitmap scaledBitmap = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);


        // The image is drawn with its centre on the canvas centre and then scaled about that
        // centre. For 4096x3072 into 2048x1536: ratio 0.5, centre (1024,768), drawn at
        // (-1024,-768), which scaling maps onto (0,0) through (2048,1536).
        float ratioX = reqWidth / (float) image.getWidth();
        float ratioY = reqHeight / (float) image.getHeight();
        float middleX = reqWidth / 2.0f;
        float middleY = reqHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(image, middleX - image.getWidth() / 2, middleY - image.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    /**
     * Adds the bitmap to the shared image collection with a title of "IMG_" plus the current time
     * text, and parses the returned string as a Uri.
     */
    public Uri insertBitmapToMediaStore(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        String path = MediaStore.Images.Media.insertImage(
                context.getContentResolver(),
                bitmap,
                "IMG_" + Calendar.getInstance().getTime(),
                null
        );
        return Uri.parse(path);
    }

    /**
     * Reads the whole content into memory, then writes it to the `.DRiefcase/Upload` folder under
     * `fileName`, replacing any existing file. I/O errors, out-of-memory errors and other
     * exceptions each show their own toast message.
     */
    public String copyUriToFile(Uri uri, String fileName) {
        byte[] bytes;
        File file = null;
        try (InputStream inStream = getContentResolver().openInputStream(uri)) {
            // The MIME type is only logged and does not affect the copy.
            String type = getContentResolver().getType(uri);
            AppUtils.logMessage("type", type);
            String dirPath = getFilesDir().getAbsolutePath();
            AppUtils.logMessage("CameraViewActivity", "dirPath==> " + dirPath);

            // available() may report less than the whole content, so read until the end
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Copying in 8 KB chunks until `read` returns -1 captures the full content.
            byte[] chunk = new byte[8192];
            int read;
            while ((read = inStream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            inStream.close();
            bytes = buffer.toByteArray();

            File dir = new File(dirPath + "/.DRiefcase/Upload");
            dir.mkdirs();
            file = new File(dir, fileName);
            if (file.exists()) {
                file.delete();
            }

            try (FileOutputStream outStream = new FileOutputStream(file)) {
                outStream.write(bytes);
            }
        } catch (IOException e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            ToastHelper.getInstance().show(this, getString(R.string.file_not_found));
        } catch (java.lang.OutOfMemoryError oe) {
            ToastHelper.getInstance().show(this, getString(R.string.memory_not_available));
        } catch (Exception e) {
            ToastHelper.getInstance().show(this, getString(R.string.something_went_wrong));
        }
        AppUtils.logMessage("getPdfFilePath()", "ABSOLUTE PATH = " + file.getAbsolutePath());
        return file.getAbsolutePath();
    }
}

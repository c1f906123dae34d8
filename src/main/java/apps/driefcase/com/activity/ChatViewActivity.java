/*
 * Runs a chat screen that exchanges JSON messages with a server over an OkHttp WebSocket and lets
 * the user attach gallery images, camera photos or PDFs. onCreate loads stored records into the
 * shared messages list, opens the socket and wires the send button. Incoming frames are parsed in
 * ChatSocketListener on the UI thread and appended to the same list that MessageAdapter displays.
 * Each attachment option sets one pending flag; permission checks then dispatch to a picker or to
 * the Camera2 preview, and the chosen file ends in a preview dialog whose button hands its path to
 * fileUploader. Camera photos also pass through DocumentUploadActivity, and the path it returns is
 * downscaled and re-saved before the preview.
 */
package apps.driefcase.com.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.ChatMessageRequestModel;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityHelper;
import unnamed.AppConstants;
import unnamed.AppUtils;
import okio.ByteString;
import unnamed.ChatMediaUploader;
import unnamed.ChatMessageListener;
import unnamed.DateUtils;
import unnamed.DialogCallback;
import unnamed.FileUploader;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.MessageAdapter;
import unnamed.NetworkUtils;
import unnamed.PageAdapter;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import androidx.core.content.PermissionChecker;
import unnamed.PermissionDialog;
import unnamed.RetrofitClient;
import unnamed.ToastHelper;

public class ChatViewActivity extends AppBaseAppCompatActivity implements ChatMessageListener {

    private ImageView attachButton;
    /**
     * Set only in cameraStateCallback.onOpened and cleared by closeCamera; takePicture,
     * startPreviewRepeating and the session callback check it for null before use.
     */
    protected CameraDevice cameraDevice;
    private Handler cameraHandler;
    private TextureView cameraPreview;
    /**
     * Replaced each time startCameraPreview's session is configured; startPreviewRepeating puts
     * the repeating preview request on it.
     */
    protected CameraCaptureSession captureSession;
    /**
     * chatLayout and openCameraLayout are toggled as a pair: openCamera hides the chat and shows
     * the camera view, and closeCamera does the reverse.
     */
    private RelativeLayout chatLayout;
    /**
     * Posts reconnectRunnable after the first socket open; onDestroy removes that callback from
     * it.
     */
    private Handler connectionHandler;
    /**
     * Comes from the doctorName extra and becomes the sender name of incoming text messages; stays
     * null if the extra is absent.
     */
    private String doctorName;
    private TextView doctorNameText;
    private TextView doctorIdText;
    /**
     * Request codes 1001 to 1003 tell onActivityResult which picker or screen returned; 1004 is
     * the attachment permission request.
     */
    private final int documentRequestCode = 1003;
    private ImageView backButton;
    private LinearLayout openCameraLayout;
    /**
     * Built in onCreate once transactionId and messageId are known; both preview dialogs hand
     * their file path to it.
     */
    private FileUploader fileUploader;
    /**
     * Cleared on the first onOpen so that the set_connection frame is scheduled only once for this
     * activity.
     */
    private boolean firstConnect = true;
    private final int galleryRequestCode = 1001;
    EditText messageInput;
    /**
     * First SurfaceTexture output size of the first camera, set by openCamera before the device
     * opens and read when the preview texture is sized.
     */
    private Size previewSize;
    protected CaptureRequest.Builder previewRequestBuilder;
    private final int pdfRequestCode = 1002;
    /**
     * Absolute path of the latest camera file, set by createImageFile and again in
     * onPhotoCaptured.
     */
    private String photoPath;

    RecyclerView messageList;
    /**
     * The option handlers set one of pendingCamera, pendingGallery and pendingPdf and clear the
     * other two; the flag survives the permission round trip and decides which action runs once
     * permissions are granted.
     */
    private boolean pendingCamera;
    private boolean pendingGallery;
    /**
     * Holds the last outgoing text message until the server acknowledges it, at which point
     * handleIncomingMessage appends this same object. onCreate also reuses it while loading stored
     * records.
     */
    ChatMessageRequestModel pendingMessage;
    private boolean pendingPdf;
    Button sendButton;

    /**
     * Replaced by every connectWebSocket call, so send and cancel reach the newest connection.
     */
    private WebSocket socket;
    MessageAdapter messageAdapter;
    /**
     * Shared by reference with messageAdapter, so appending here and then notifying the adapter is
     * how a message appears on screen.
     */
    ArrayList messages = new ArrayList();

    /**
     * Empty until onCreate reads the transactionId and messageId extras; outgoing messages and the
     * uploader carry these values.
     */
    private String transactionId = "";
    private String messageId = "";


    /**
     * Receives Camera2 device state: an opened device is kept and its preview started at once,
     * while a disconnect or error closes it and returns to the chat layout.
     */
    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {

        public void onDisconnected(CameraDevice camera) {
            ChatViewActivity.this.closeCamera();
        }

        public void onError(CameraDevice camera, int error) {
            ChatViewActivity.this.closeCamera();
        }

        public void onOpened(CameraDevice camera) {
            ChatViewActivity.this.cameraDevice = camera;
            ChatViewActivity.this.startCameraPreview();
        }
    };

    public ChatViewActivity() {
    }

    /**
     * The null check makes repeated calls harmless, for example an error arriving after a
     * disconnect; the layout swap runs either way, so the chat view comes back even when no device
     * was open.
     */
    private void closeCamera() {
        if (this.cameraDevice != null) {
            this.cameraDevice.close();
            this.cameraDevice = null;
        }
        this.openCameraLayout.setVisibility(View.GONE);
        this.chatLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Needs previewSize from openCamera, an open cameraDevice and an available texture.
     */
    private void startCameraPreview() {
        try {
            SurfaceTexture texture = this.cameraPreview.getSurfaceTexture();
            // The buffer size is set before the texture is wrapped in a Surface, so the camera
            // delivers frames at previewSize.
            texture.setDefaultBufferSize(this.previewSize.getWidth(), this.previewSize.getHeight());
            Surface previewSurface = new Surface(texture);
            this.previewRequestBuilder = this.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            this.previewRequestBuilder.addTarget(previewSurface);

            // A session with only the preview surface; it replaces any session made for a still
            // capture, which is how takePicture returns to live preview after its capture
            // completes.
            this.cameraDevice.createCaptureSession(java.util.Collections.singletonList(previewSurface), new CameraCaptureSession.StateCallback() {
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                    Toast.makeText(ChatViewActivity.this, "Configuration change", Toast.LENGTH_SHORT).show();
                }

                public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                    // The device can be closed while the session is being configured; in that case
                    // the chat layout is restored instead of starting a preview.
                    if (ChatViewActivity.this.cameraDevice == null) {
                        ChatViewActivity.this.openCameraLayout.setVisibility(View.GONE);
                        ChatViewActivity.this.chatLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    ChatViewActivity.this.captureSession = cameraCaptureSession;
                    ChatViewActivity.this.startPreviewRepeating();
                }
            }, null);
        } catch (CameraAccessException e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Creates a new OkHttpClient on each call and stores the new socket; ChatSocketListener calls
     * this again to reconnect after a close or failure.
     */
    private void connectWebSocket() {
        OkHttpClient logging = new OkHttpClient();
        // The URL is built from AppConstants.euaHost and then passed through
        // RetrofitClient.serverUrl before the request is made.
        String webSocketUrl = "wss://" + AppConstants.euaHost + "/ws";
        socket = logging.newWebSocket(new Request.Builder().url(RetrofitClient.serverUrl(webSocketUrl)).build(), ChatViewActivity.this.new ChatSocketListener(this));
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onAttachClicked(View view) {
        showAttachmentOptions();
    }

    private void onTakePhotoClicked(View view) {
        takePicture();
    }

    /**
     * Jumps without animation to the newest row; onCreate posts it after loading stored records,
     * while live messages use the animated scroll.
     */
    private void scrollToLastItem() {
        messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    private void onPhotosOptionClicked(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
        // Each option handler sets its own flag and clears the other two before asking for
        // permissions, so only one pending action is active at a time.
        this.pendingCamera = false;
        this.pendingPdf = false;
        this.pendingGallery = true;
        // Runs the chosen action at once when permissions are already held, otherwise after
        // onRequestPermissionsResult.
        requestAttachmentPermissions();
    }

    private void onCameraOptionClicked(BottomSheetDialog dialog, View v) {
        this.pendingPdf = false;
        this.pendingGallery = false;
        this.pendingCamera = true;
        dialog.dismiss();
        requestAttachmentPermissions();
    }

    private void onFileOptionClicked(BottomSheetDialog dialog, View v) {
        this.pendingCamera = false;
        this.pendingGallery = false;
        this.pendingPdf = true;
        dialog.dismiss();
        requestAttachmentPermissions();
    }

    /**
     * Used by onMessageAdded; posted with a 100 ms delay so the new row is laid out before
     * scrolling.
     */
    private void smoothScrollToLastItem() {
        messageList.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
    }

    private void onUploadImageClicked(BottomSheetDialog dialog, String filepath, View v) {
        // When offline the dialog stays open, so the user can retry the upload from the same
        // preview.
        if (NetworkUtils.isNetworkAvailable()) {
            dialog.dismiss();
            fileUploader.uploadImage(filepath);
        } else {
            ToastHelper.getInstance().show(ChatViewActivity.this, getString(R.string.alert_network_error));
        }
    }

    private void showPdfLoadError() {

        ToastHelper.getInstance().show(ChatViewActivity.this, "Failed to load PDF");

    }

    /**
     * Runs on showPdfPreview's background executor: each page is rendered off the UI thread and
     * handed to the UI thread, which appends it and notifies the adapter, so the adapter's list
     * changes only on the UI thread. At 150 DPI an 8.5×11 inch page becomes about 1275×1650
     * pixels.
     */
    private void renderPdfPages(String filePath, List pdfPageBitmapList, PageAdapter pageAdapter) {
        try {
            PDDocument pdfDocument = PDDocument.load(new File(filePath));
            PDFRenderer pdfPageRenderer = new PDFRenderer(pdfDocument);

            int pageCount = pdfDocument.getNumberOfPages();
            for (int i = 0; i < pageCount; i++) {
                Bitmap pageBitmap = pdfPageRenderer.renderImageWithDPI(i, 150f);
                runOnUiThread(() -> {
                    pdfPageBitmapList.add(pageBitmap);
                    pageAdapter.notifyItemInserted(pdfPageBitmapList.size() - 1);
                });
            }

        } catch (IOException e) {
            // A load or render failure shows a toast; pages added before the failure stay in the
            // list.
            runOnUiThread(this::showPdfLoadError);
        } finally {
            // Hides the loader that showPdfPreview showed, whether rendering finished or failed.
            runOnUiThread(() -> LoaderManager.getInstance().hideLoader());
        }
    }

    /**
     * Images and PDFs both go through fileUploader.uploadImage; this handler dismisses the dialog
     * first and makes no network check.
     */
    private void onUploadPdfClicked(BottomSheetDialog dialog, String filepath, View v) {
        dialog.dismiss();
        fileUploader.uploadImage(filepath);
    }

    /**
     * Writes the scaled bitmap into a fresh file under files/.DRiefcase/Chat/Upload, replacing any
     * file of the same name, then closes the camera view and opens the upload preview for it.
     * Callers pass a random UUID name.
     */
    private void saveImageFile(Bitmap bitmap, String filename) {
        try {
            String filePath = getFilesDir().getAbsolutePath();
            File directory = new File(filePath + "/.DRiefcase/Chat/Upload");
            directory.mkdirs();
            File newImageFile = new File(directory, filename);
            if (newImageFile.exists()) {
                newImageFile.delete();
            }
            try {
                FileOutputStream out = new FileOutputStream(newImageFile);
                // The format follows the name: a name containing .png is saved as PNG, where the
                // quality value has no effect, and anything else as JPEG at quality 95.
                if (filename.contains(".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 95, out);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
                out.flush();
                out.close();


            } catch (Exception e) {
                AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }
            // The camera view closes and the preview opens even when the write failed, since the
            // inner catch only logs.
            closeCamera();
            showImagePreview(newImageFile.getAbsolutePath(), bitmap);
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Uses the first camera id and its first SurfaceTexture output size, so the device's list
     * order decides which camera and preview size are used.
     */
    private void openCamera() {
        this.chatLayout.setVisibility(View.GONE);
        this.openCameraLayout.setVisibility(View.VISIBLE);
        CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            String cameraId = manager.getCameraIdList()[0];
            this.previewSize = manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(SurfaceTexture.class)[0];
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) != PermissionChecker.PERMISSION_GRANTED) {
                // onRequestPermissionsResult acts only on code 1004, so granting this request does
                // not open the camera by itself.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 200);
            } else {
                // The device arrives in cameraStateCallback.onOpened, which starts the preview.
                manager.openCamera(cameraId, this.cameraStateCallback, null);
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Single-image pick through a chooser; the result returns to onActivityResult under
     * galleryRequestCode.
     */
    private void pickImageFromGallery() {
        Intent photoIntent = new Intent();
        photoIntent.setType("image/*");
        photoIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        photoIntent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(photoIntent, "Select Image"), this.galleryRequestCode);
    }

    private void pickPdfFile() {
        Intent fileIntent = new Intent();
        fileIntent.setType("application/pdf");
        // ACTION_GET_CONTENT gives back a content Uri, which onActivityResult copies into app
        // storage rather than resolving to a file path.
        fileIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(fileIntent, this.pdfRequestCode);
    }

    /**
     * Creates an empty file named IMG_yyyyMMdd_HHmmss_.jpg in the files directory. Two captures in
     * the same second map to one name; createNewFile then returns false and the later write
     * overwrites the file. The path is kept in photoPath and in the uploadImagePathKey preference.
     */
    private File createImageFile() throws IOException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String imageFileName = "IMG_" + dateFormat.format(new Date()) + "_";
        File imageFile = new File(getFilesDir().getAbsolutePath() + File.separator + imageFileName + ".jpg");
        AppUtils.logMessage("ChatViewActivity", "setUpPhotoFile isFileCreated: " + imageFile.createNewFile());
        this.photoPath = imageFile.getAbsolutePath();
        DriefCaseApplication.putStringPref(AppConstants.uploadImagePathKey, imageFile.getAbsolutePath());
        AppUtils.logMessage("ChatViewActivity", "setUpPhotoFile mPrefs" + imageFile.getAbsolutePath());
        return imageFile;
    }

    /**
     * The dialog is shown before its option rows are looked up; each row only sets a pending flag
     * and dismisses, while Cancel just dismisses.
     */
    private void showAttachmentOptions() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.show_attachment_options);
        AppConstants.applyFontRecursively((ViewGroup) dialog.findViewById(R.id.parent));
        dialog.show();
        LinearLayout selectFromPhotos = dialog.findViewById(R.id.chooseFromPhotosLayout);
        LinearLayout takePhotos = dialog.findViewById(R.id.takePhotoLayout);
        LinearLayout selectFiles = dialog.findViewById(R.id.selectFileLayout);
        LinearLayout cancelText = dialog.findViewById(R.id.cancelLayout);
        selectFromPhotos.setOnClickListener(view -> ChatViewActivity.this.onPhotosOptionClicked(dialog, view));
        takePhotos.setOnClickListener(view -> ChatViewActivity.this.onCameraOptionClicked(dialog, view));
        selectFiles.setOnClickListener(view -> ChatViewActivity.this.onFileOptionClicked(dialog, view));
        cancelText.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * Shared by the gallery result and the camera path; the bitmap is shown as given, and the
     * Upload button hands filepath to the uploader.
     */
    private void showImagePreview(String filepath, Bitmap bitmap) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.show_image_layout);
        dialog.show();
        AppConstants.applyFontRecursively((ViewGroup) dialog.findViewById(R.id.parent));
        ImageView uploadImage = dialog.findViewById(R.id.uploadImage);
        Button uploadBtn = dialog.findViewById(R.id.uploadBtn);
        uploadImage.setImageBitmap(bitmap);
        uploadBtn.setOnClickListener(view -> ChatViewActivity.this.onUploadImageClicked(dialog, filepath, view));
    }

    /**
     * Renders the PDF into page bitmaps for a RecyclerView inside the dialog. The single-thread
     * executor runs renderPdfPages; calling shutdown right after submitting lets that one task
     * finish and then frees the thread. The loader shown here is hidden by renderPdfPages.
     */
    private void showPdfPreview(String filepath) {
        ExecutorService executor;
        List pdfPageBitmapList;
        PageAdapter pageAdapter;

        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.preview_pdf_webview_layout);
        RecyclerView pdfRecycler = dialog.findViewById(R.id.previewPdf);

        pdfPageBitmapList = new ArrayList();
        pageAdapter = new PageAdapter(pdfPageBitmapList);
        executor = Executors.newSingleThreadExecutor();

        pdfRecycler.setLayoutManager(new LinearLayoutManager(this));
        pdfRecycler.setAdapter(pageAdapter);

        ActivityHelper.initialize(this);

        ((ImageView) dialog.findViewById(R.id.icShare)).setVisibility(View.INVISIBLE);

        Button uploadBtn = dialog.findViewById(R.id.okBtn);

        uploadBtn.setText(getString(R.string.upload));
        uploadBtn.setOnClickListener(view -> ChatViewActivity.this.onUploadPdfClicked(dialog, filepath, view));
        LoaderManager.getInstance().showLoader();
        // Pages arrive one at a time, so the dialog can show the first pages while later ones are
        // still rendering.
        executor.execute(() -> this.renderPdfPages(filepath, pdfPageBitmapList, pageAdapter));
        executor.shutdown();

        dialog.show();
    }

    /**
     * Does nothing unless a device is open. It builds a separate session holding a JPEG reader and
     * the preview surface, fires one still capture into the reader, and restarts the preview once
     * the capture completes.
     */
    private void takePicture() {
        if (this.cameraDevice != null) {
            CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
            try {
                Size[] jpegSizes = null;
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(this.cameraDevice.getId());
                if (characteristics != null) {
                    jpegSizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.JPEG);
                }
                // 640×480 is the fallback when the device reports no JPEG sizes; otherwise the
                // first listed JPEG size is used.
                int width = 640;
                int height = 480;
                if (jpegSizes != null && jpegSizes.length > 0) {
                    width = jpegSizes[0].getWidth();
                    height = jpegSizes[0].getHeight();
                }
                // With maxImages set to 1, each acquired image must be closed before another can be
                // delivered.
                ImageReader reader = ImageReader.newInstance(width, height, ImageFormat.JPEG, 1);
                List<Surface> outputSurfaces = new ArrayList<>(2);
                outputSurfaces.add(reader.getSurface());
                // The preview surface is part of this session even though the still request
                // targets only the reader.
                outputSurfaces.add(new Surface(this.cameraPreview.getSurfaceTexture()));
                final CaptureRequest.Builder captureBuilder = this.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                captureBuilder.addTarget(reader.getSurface());
                captureBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);

                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                AppUtils.logMessage(getClass().getSimpleName(), "rotation---> " + rotation);
                // The display rotation picks the JPEG orientation from rotationToJpegOrientation;
                // for example, a display at ROTATION_180 writes 270.
                captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, rotationToJpegOrientation.get(rotation));
                final File mFile = new File(getFilesDir().getAbsolutePath() + "/pic.jpg");

                reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                    public void onImageAvailable(ImageReader reader) {
                        Image image = null;
                        try {
                            AppUtils.logMessage(getClass().getSimpleName(), "<--- onImageAvailable() 1 ---> ");
                            // acquireLatestImage drops older frames; with a single buffered image
                            // there is at most one to take.
                            image = reader.acquireLatestImage();
                            // A JPEG Image holds its compressed bytes in a single plane, so plane
                            // 0 carries the whole file.
                            ByteBuffer buffer = image.getPlanes()[0].getBuffer();

                            byte[] bytes = new byte[buffer.capacity()];
                            buffer.get(bytes);
                            // onPhotoCaptured runs on the thread that delivers this callback; it
                            // writes the file and starts the next screen.
                            onPhotoCaptured(bytes);
                            AppUtils.logMessage(getClass().getSimpleName(), "<--- onImageAvailable() 2 ---> ");
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        } finally {
                            if (image != null) {
                                // Closing the image frees the reader's only slot.
                                image.close();
                            }
                        }
                    }
                }, this.cameraHandler);
                final CameraCaptureSession.CaptureCallback captureListener = new CameraCaptureSession.CaptureCallback() {
                    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                        super.onCaptureCompleted(session, request, result);
                        // Once the still is done, startCameraPreview creates a preview-only
                        // session again so live frames resume.
                        ChatViewActivity.this.startCameraPreview();
                    }
                };
                this.cameraDevice.createCaptureSession(outputSurfaces, new CameraCaptureSession.StateCallback() {
                    public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                    }

                    public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                        try {
                            // The single capture is submitted only inside onConfigured, because
                            // the session cannot take requests before it is configured.
                            cameraCaptureSession.capture(captureBuilder.build(), captureListener, ChatViewActivity.this.cameraHandler);
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        }
                    }
                }, this.cameraHandler);


            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Maps display rotation (Surface.ROTATION_0 to ROTATION_270) to JPEG orientation in degrees. For
     * example, rotation 0 is written as 90 and rotation 1 as 0.
     */
    private static final SparseIntArray rotationToJpegOrientation = new SparseIntArray();

    static {
        // Only the four Surface rotations are keys; SparseIntArray.get returns 0 for any other
        // value.
        rotationToJpegOrientation.append(Surface.ROTATION_0, 90);
        rotationToJpegOrientation.append(Surface.ROTATION_90, 0);
        rotationToJpegOrientation.append(Surface.ROTATION_180, 270);
        rotationToJpegOrientation.append(Surface.ROTATION_270, 180);
    }

    /**
     * Keeps the preview running by repeating the preview request in auto control mode; the null
     * check covers a device closed between session setup and this call.
     */
    private void startPreviewRepeating() {
        if (this.cameraDevice == null) {
            return;
        }
        this.previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        try {
            this.captureSession.setRepeatingRequest(this.previewRequestBuilder.build(), null, this.cameraHandler);
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Fits the bitmap inside a maxWidth × maxHeight box and keeps its aspect ratio. For example, 4000×3000 into
     * 2048×2048 gives maxHeight = 3000 / (4000 / 2048) = 1536, so the result is 2048×1536. A square
     * source uses the box size unchanged.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > height) {
            maxHeight = (int) (((float) height) / (((float) width) / ((float) maxWidth)));
        } else if (height > width) {
            maxWidth = (int) (((float) width) / (((float) height) / ((float) maxHeight)));
        }
        Bitmap scaledBitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
        // For 4000×3000 into 2048×1536 both ratios are 0.512, so the matrix scales evenly in both
        // directions.
        float scaledRatioX = ((float) maxWidth) / ((float) bitmap.getWidth());
        float scaledRatioY = ((float) maxHeight) / ((float) bitmap.getHeight());
        float middleX = ((float) maxWidth) / 2.0f;
        float middleY = ((float) maxHeight) / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaledRatioX, scaledRatioY, middleX, middleY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // Drawing at the centre offset and then scaling about (middleX, middleY) puts the source's
        // left edge at 0. FILTER_BITMAP_FLAG filters the bitmap while it is scaled.
        canvas.drawBitmap(bitmap, middleX - ((float) (bitmap.getWidth() / 2)), middleY - ((float) (bitmap.getHeight() / 2)), new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    /**
     * Stores the captured JPEG bytes in a new file, records its path, then opens
     * DocumentUploadActivity with that path. Its result comes back under documentRequestCode,
     * where onActivityResult downscales and re-saves the image before the preview.
     */
    public void onPhotoCaptured(byte[] bitmap) {
        try {
            File imageFile = createImageFile();
            writeBytesToFile(bitmap, imageFile);
            this.photoPath = imageFile.getAbsolutePath();
            DriefCaseApplication.putStringPref(AppConstants.uploadImagePathKey, imageFile.getAbsolutePath());
            AppUtils.logMessage(getClass().getSimpleName(), "Current mPrefs" + imageFile.getAbsolutePath());

            AppUtils.logMessage(getClass().getSimpleName(), "Current path888" + photoPath);
            if (imageFile.exists()) {
                Intent documentUpload = new Intent(this, DocumentUploadActivity.class);
                // The extra is read back from the preference written just above, so it carries
                // imageFile's path.
                documentUpload.putExtra("image-path", DriefCaseApplication.getPrefString(AppConstants.uploadImagePathKey));
                startActivityForResult(documentUpload, documentRequestCode);
                return;
            }
            ToastHelper.getInstance().show(ChatViewActivity.this, "File not found!");

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    public void requestAttachmentPermissions() {
        List<String> permissionsNeeded = new ArrayList<>();
        int i = 0;
        // On API 33 and later only CAMERA is checked; earlier versions also check
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int length = cameraPermissions.length;
            while (i < length) {
                String permission = cameraPermissions[i];
                if (PermissionChecker.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED) {
                    permissionsNeeded.add(permission);
                }
                i++;
            }
        } else {
            int length = cameraStoragePermissions.length;
            while (i < length) {
                String permission = cameraStoragePermissions[i];
                if (PermissionChecker.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED) {
                    permissionsNeeded.add(permission);
                }
                i++;
            }
        }
        // All missing permissions are requested together under code 1004. When none are missing,
        // the pending action runs at once; the flag order here differs from
        // onRequestPermissionsResult, which has no effect because only one flag is set.
        if (permissionsNeeded.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 1004);
        } else if (this.pendingPdf) {
            pickPdfFile();
        } else if (this.pendingCamera) {
            openCamera();
        } else if (this.pendingGallery) {
            pickImageFromGallery();
        }
    }


    /**
     * Streams the picked content into files/.DRiefcase/Upload under newFileName in 8 KB chunks,
     * replacing any file of that name, and returns the absolute path of the copy. Both streams are
     * closed in finally, each in its own try so one failing close does not skip the other.
     */
    public String copyPdfFromUri(Uri data, String newFileName) {
        InputStream inputStream = null;
        File outputPdfFile = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(data);
            // The content type is only logged; it does not change how the bytes are copied.
            String contentType = getContentResolver().getType(data);
            AppUtils.logMessage("type", contentType);
            String dirPath = getFilesDir().getAbsolutePath();
            AppUtils.logMessage("ChatViewActivity", "dirPath==> " + dirPath);
            byte[] buffer = new byte[8192];
            File directory = new File(dirPath + "/.DRiefcase/Upload");
            directory.mkdirs();
            outputPdfFile = new File(directory, newFileName);
            if (outputPdfFile.exists()) {
                outputPdfFile.delete();
            }
            fileOutputStream = new FileOutputStream(outputPdfFile);
            int read;
            // read returns -1 at end of stream, and each write uses only the bytes actually read;
            // a 20000-byte file could arrive as chunks of 8192, 8192 and 3616.
            while ((read = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        } catch (IOException e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        }
        AppUtils.logMessage("getPdfFilePath()", "ABSOLUTE PATH = " + outputPdfFile.getAbsolutePath());
        return outputPdfFile.getAbsolutePath();
    }


    /**
     * Resolves a gallery Uri to a file path through the _data column of the query's first row. A
     * null cursor falls back to the Uri's own path, and any exception leaves the initial empty
     * string as the result.
     */
    public String getFilePathFromUri(Uri uri) {
        Cursor cursor = null;
        String filePath = "";
        try {
            cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                return uri.getPath();
            }
            cursor.moveToFirst();
            filePath = cursor.getString(cursor.getColumnIndex("_data"));
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * Binds views and click handlers, so it must run after setContentView, as onCreate does.
     */
    public void initViews() {
        this.messageInput = findViewById(R.id.etMsg);
        this.sendButton = findViewById(R.id.btnSendMsg);
        this.messageList = findViewById(R.id.rvMsgList);
        this.doctorNameText = findViewById(R.id.doctorName);
        this.doctorIdText = findViewById(R.id.doctorHprId);
        this.backButton = findViewById(R.id.backBtn);
        this.chatLayout = findViewById(R.id.chatLayout);
        this.openCameraLayout = findViewById(R.id.openCameraLayout);
        this.backButton.setOnClickListener(view -> onBackClicked(view));
        this.attachButton = findViewById(R.id.attachFiles);
        this.attachButton.setOnClickListener(view -> onAttachClicked(view));
        this.cameraPreview = findViewById(R.id.cameraFrame);
        RelativeLayout relativeLayout = findViewById(R.id.layout_chat_box);
        // An expired appointment hides the message box with INVISIBLE, which keeps its space but
        // prevents typing; the history stays visible.
        if (getIntent().getBooleanExtra("isAppointmentExpired", false)) {
            relativeLayout.setVisibility(View.INVISIBLE);
        }
        ((TextView) findViewById(R.id.tvTakePhoto)).setOnClickListener(view -> onTakePhotoClicked(view));
    }

    /**
     * Write errors are logged and the file is deleted, so callers check that the file exists.
     */
    public void writeBytesToFile(byte[] bytes, File file) {
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            output.write(bytes);
            output.close();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e2) {
                    AppUtils.logMessage("Exception", "Exception: " + e2.getMessage());

                }
            }
            file.delete();
        }
    }

    /**
     * Callback registered with DriefCaseApplication in onCreate. Messages are dropped while
     * messageAdapter is still null, and the 100 ms delay lets the new row be laid out before
     * scrolling.
     */
    @Override
    public void onMessageAdded(ChatMessageRequestModel message) {

        if (this.messageAdapter != null) {
            this.messages.add(message);
            this.messageAdapter.notifyDataSetChanged();
            messageList.postDelayed(this::smoothScrollToLastItem, 100);
        }
    }

    /**
     * Dispatches on request code: gallery picks go straight to the image preview, PDFs are copied
     * into app storage and then previewed, and the document screen's returned path is downscaled
     * and re-saved first. A null data Intent skips the handling.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String filePath;
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.galleryRequestCode) {
            if (data != null) {
                try {
                    if (data.getData() != null) {
                        filePath = getFilePathFromUri(data.getData());
                    } else {
                        ClipData clipData = data.getClipData();
                        filePath = null;
                        // With several clip items each one overwrites filePath, so the last item's
                        // path is the one previewed.
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            filePath = getFilePathFromUri(clipData.getItemAt(i).getUri());
                        }
                    }
                    // The full-size bitmap is decoded with default options for the preview.
                    showImagePreview(filePath, BitmapFactory.decodeFile(filePath, new BitmapFactory.Options()));
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            }
        } else if (requestCode == this.pdfRequestCode) {
            if (data != null) {
                try {
                    // A random UUID name keeps each copied PDF separate in the upload directory.
                    String newFileName = UUID.randomUUID().toString();
                    String pdfFilePath = copyPdfFromUri(data.getData(), newFileName + ".pdf");
                    AppUtils.logMessage(getClass().getSimpleName(), "New created PDF filepath===> " + pdfFilePath);
                    showPdfPreview(pdfFilePath);
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            }
        } else if (requestCode == this.documentRequestCode) {
            AppUtils.logMessage(getClass().getSimpleName(), "data==> " + data);
            if (data != null) {
                try {
                    // A missing or empty image-path means there is nothing to show, so the method
                    // returns early.
                    if (data.getStringExtra("image-path") == null) {
                        return;
                    }
                    if (data.getStringExtra("image-path").isEmpty()) {

                        return;
                    }
                } catch (Exception e) {
                    AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                }
                try {
                    String imagePath = data.getStringExtra("image-path");
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    AppUtils.logMessage(getClass().getSimpleName(), "bitmap W x H Before: " + bitmap.getWidth() + " x " + bitmap.getHeight());
                    // Images over 2048 pixels on either side are fitted into a 2048×2048 box:
                    // 4000×3000 becomes 2048×1536, while 1600×1200 is left as is.
                    if (bitmap.getWidth() > 2048 || bitmap.getHeight() > 2048) {
                        bitmap = scaleBitmap(bitmap, 2048, 2048);
                        AppUtils.logMessage(getClass().getSimpleName(), "bitmap W x H After: " + bitmap.getWidth() + " x " + bitmap.getHeight());
                    }

                    // The new name keeps the source extension; .jpg is tested before .jpeg, and a
                    // path with none of the three extensions is neither saved nor previewed.
                    String newFileName = UUID.randomUUID().toString();
                    if (imagePath != null) {
                        if (imagePath.contains(".jpg")) {
                            saveImageFile(bitmap, newFileName + ".jpg");
                        } else if (imagePath.contains(".png")) {
                            saveImageFile(bitmap, newFileName + ".png");
                        } else if (imagePath.contains(".jpeg")) {
                            saveImageFile(bitmap, newFileName + ".jpeg");
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                }
            }
        }
    }

    /**
     * OkHttp calls this listener on its own threads, so text frames are posted to the UI thread
     * before they touch views or the message list. A close reconnects, a failure cancels the
     * socket and reconnects unless the activity is destroyed, and the first open schedules
     * reconnectRunnable.
     */
    public class ChatSocketListener extends WebSocketListener {
        public ChatViewActivity activity;

        public ChatSocketListener(ChatViewActivity mActivity) {
            this.activity = mActivity;
        }

        /**
         * The three scroll helpers are identical; each scrolls to the newest row and is posted 100
         * ms after an append.
         */
        private void scrollOnIncomingMessage() {
            messageList.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
        }

        private void scrollOnSentMessage() {
            messageList.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
        }

        private void scrollOnMediaMessage() {
            messageList.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
        }

        /**
         * Parses a JSON frame into ChatMessageRequestModel with Gson and stamps it with the local
         * time. A text frame with a body is the doctor's message and is added as from server. An
         * empty-bodied text frame with isMesageSent set acknowledges our own send, so
         * pendingMessage is added and the input cleared. Media frames are added only when not
         * flagged as sent; anything else is dropped, and parse errors are only logged.
         */
        private void handleIncomingMessage(String jsonStr) {
            try {
                ChatMessageRequestModel model = new ChatMessageRequestModel();

                Gson mapper = new Gson();
                model = mapper.fromJson(jsonStr, model.getClass());
                model.setTimeStamp(DateUtils.formatNow("hh:mm aa"));

                if (model.getMessageType().equalsIgnoreCase("text")) {
                    if (!model.getMessage().trim().isEmpty()) {
                        model.setMessageFrom("server");
                        model.setSender_name(doctorName);
                        model.setMessage(model.getMessage());

                        messages.add(model);
                        messageAdapter.notifyDataSetChanged();
                        messageList.postDelayed(this::scrollOnIncomingMessage, 100);
                    } else if (!model.isMesageSent() || pendingMessage.getMessage().isEmpty()) {
                    } else {
                        // The server acknowledged our own message: show it and clear the input
                        messages.add(pendingMessage);
                        messageAdapter.notifyDataSetChanged();
                        messageInput.setText("");
                        messageList.postDelayed(this::scrollOnSentMessage, 100);
                    }
                } else if (model.getMessageType().equalsIgnoreCase("media") && !model.isMesageSent()) {
                    model.setMessageFrom("server");
                    messages.add(model);
                    // Media rows use notifyItemInserted for the single new row instead of a full
                    // refresh.
                    messageAdapter.notifyItemInserted(messages.size() - 1);
                    messageList.postDelayed(this::scrollOnMediaMessage, 100);
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            AppUtils.logMessage("ChatViewActivity", "onClosed");
            // Every close opens a new connection at once through connectWebSocket.
            connectWebSocket();

        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            AppUtils.logMessage("ChatViewActivity", "onClosing");
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            AppUtils.logMessage("ChatViewActivity", "onFailure");
            // The failed socket is cancelled before any replacement is made; once the activity is
            // destroyed no new connection is opened.
            webSocket.cancel();
            if (!ChatViewActivity.this.isDestroyed()) {
                connectWebSocket();
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            // Binary frames are only logged.
            AppUtils.logMessage("ChatViewActivity", "onMessageBytes");

        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            AppUtils.logMessage("ChatViewActivity", "WebSocket: Message received: " + text);
            // Hops to the UI thread because handleIncomingMessage changes the list and views; the
            // posted task also cannot run before onCreate returns, so messageAdapter is set by
            // then.
            activity.runOnUiThread(() -> handleIncomingMessage(text));

        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            AppUtils.logMessage("ChatViewActivity", "onOpen");
            // Only the first open of this activity schedules reconnectRunnable, 2000 ms later;
            // firstConnect is never set back, so later reconnections skip it.
            if (ChatViewActivity.this.firstConnect) {
                ChatViewActivity.this.firstConnect = false;
                if (ChatViewActivity.this.connectionHandler == null) {
                    ChatViewActivity.this.connectionHandler = new Handler();
                }
                ChatViewActivity.this.connectionHandler.postDelayed(ChatViewActivity.this.reconnectRunnable, 2000);
            }
        }
    }

    /**
     * Permissions checked before an attachment: API 33 and later need only CAMERA, earlier
     * versions also READ_EXTERNAL_STORAGE.
     */
    private static final String[] cameraPermissions = {Manifest.permission.CAMERA};
    private static final String[] cameraStoragePermissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Order matters here: views are bound first, the uploader is built after the transactionId and
     * messageId extras are read, and messageAdapter is attached last, after stored records are
     * loaded and the socket is opened.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.chat_view_activity);
        initViews();
        this.connectionHandler = new Handler();
        DriefCaseApplication.setChatMessageListener(this);
        if (getIntent().hasExtra("doctorName")) {
            String stringExtra = getIntent().getStringExtra("doctorName");
            this.doctorName = stringExtra;
            this.doctorNameText.setText(stringExtra);
        }

        if (getIntent().hasExtra("transactionId")) {
            transactionId = getIntent().getStringExtra("transactionId");
        }
        if (getIntent().hasExtra("messageId")) {
            messageId = getIntent().getStringExtra("messageId");
        }


        fileUploader = new ChatMediaUploader(this, transactionId, messageId);
        if (getIntent().hasExtra("doctorHprId")) {
            this.doctorIdText.setText(getIntent().getStringExtra("doctorHprId"));
        }

        // Stored records are read from the last index down to 0, so the JSON array's last entry
        // becomes the first message; a record missing any key is skipped with a log.
        // pendingMessage ends up holding the record at index 0.
        if (DriefCaseApplication.getRecordsJson() != null) {
            JSONArray jsonArray = DriefCaseApplication.getRecordsJson();
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                try {
                    JSONObject jobject = jsonArray.getJSONObject(i);
                    pendingMessage = new ChatMessageRequestModel();
                    pendingMessage.setTransactionId(jobject.getString("transactionId"));
                    pendingMessage.setMessageId(jobject.getString("messageId"));
                    pendingMessage.setMessage(jobject.getString("message"));
                    pendingMessage.setMessageType(jobject.getString("messageType"));
                    pendingMessage.setContentId(jobject.getString("contentId"));
                    pendingMessage.setMessageFrom(jobject.getString("mesageFrom"));

                    pendingMessage.setSender_name(jobject.getString("sender_name"));
                    pendingMessage.setTimeStamp(jobject.getString("timeStamp"));

                    pendingMessage.setContent_uri(jobject.getString("content_uri"));
                    pendingMessage.setFile_name(jobject.getString("file_name"));

                    messages.add(pendingMessage);

                    // One scroll is posted per record; all of them run after onCreate, when the
                    // adapter is attached.
                    messageList.postDelayed(this::scrollToLastItem, 100);
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());

                }
            }
        }
        connectWebSocket();

        // Sending does not add the message locally: it is stored in pendingMessage and shown only
        // when the server's acknowledgement frame reaches handleIncomingMessage. Whitespace-only
        // input is rejected with a toast.
        sendButton.setOnClickListener(view -> {
            if (messageInput.getText().toString().trim().isEmpty()) {
                Toast.makeText(ChatViewActivity.this, "Please enter message", Toast.LENGTH_LONG).show();
                return;
            }

            pendingMessage = new ChatMessageRequestModel();
            pendingMessage.setTransactionId(transactionId);
            pendingMessage.setMessageId(messageId);
            pendingMessage.setMessage(messageInput.getText().toString().trim());
            pendingMessage.setMessageType("text");
            // Each outgoing message gets a random UUID as its contentId.
            pendingMessage.setContentId(UUID.randomUUID().toString());
            pendingMessage.setMessageFrom("client");

            pendingMessage.setSender_name("Android");
            pendingMessage.setTimeStamp(DateUtils.formatNow("hh:mm aa"));

            Gson mapper = new Gson();
            String JsonString = mapper.toJson(pendingMessage);
            AppUtils.logMessage("ChatViewActivity", "Request msg: " + JsonString);
            socket.send(JsonString);
        });
        this.messageAdapter = new MessageAdapter(this, this.messages);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageList.setAdapter(this.messageAdapter);
    }


    /**
     * Stops the scheduled set_connection send and cancels the socket; if cancelling leads to
     * onFailure, its isDestroyed check keeps it from opening a new connection.
     */
    public void onDestroy() {
        super.onDestroy();
        Handler handler = this.connectionHandler;
        if (handler != null) {
            handler.removeCallbacks(this.reconnectRunnable);
        }
        WebSocket webSocket = this.socket;
        if (webSocket != null) {
            webSocket.cancel();
        }
    }

    /**
     * Sends a set_connection text frame on the current socket; it is posted once, 2000 ms after
     * the first open. Removing its own callbacks first drops any other pending copy.
     */
    Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (connectionHandler != null) {
                connectionHandler.removeCallbacks(reconnectRunnable);
            }
            socket.send("set_connection");
        }
    };

    /**
     * Handles only request code 1004 from requestAttachmentPermissions. The loop returns at the
     * first denied result and shows a dialog that offers the app's settings page; when every
     * result is granted, or the array is empty, the pending action runs.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String message;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1004) {
            try {
                int length = grantResults.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        if (this.pendingCamera) {
                            openCamera();
                        } else if (this.pendingPdf) {
                            pickPdfFile();
                        } else if (this.pendingGallery) {
                            pickImageFromGallery();
                        }
                        return;
                    } else if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        message = getString(R.string.send_doc_chat_camera_permission_warning);
                        // On API 33 and later a different warning text is shown.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            message = getString(R.string.send_doc_chat_camera_audio_video_permission_warning);
                        }

                        new PermissionDialog(this, new DialogCallback() {
                            public void onPositiveClick() {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // Opens this app's details screen in system settings, where the
                                // user can grant the permission by hand.
                                intent.setData(Uri.fromParts("package", ChatViewActivity.this.getPackageName(), null));
                                ChatViewActivity.this.startActivity(intent);
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        }, getString(R.string.missing_permission), message, getString(R.string.settings), getString(R.string.not_now)).show();
                        return;
                    } else {
                        i++;
                    }
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());

            }
        }
    }
}

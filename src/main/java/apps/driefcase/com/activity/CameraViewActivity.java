/*
 * Runs a camera and file-picker screen that gathers photos or PDFs into a list of files to upload,
 * shared with the rest of the app. The texture listener or onResume opens the first listed camera
 * through camera2, and the opened callback builds a repeating preview session; a shutter tap
 * builds a one-shot JPEG session, writes the bytes to a timestamped file and hands that file to
 * ScanActivity under request code 3. Results from ScanActivity, the PDF chooser (code 111), the
 * old picker branch (code 101) and the GetMultipleContents launcher return through
 * onActivityResult or handlePickedMedia. Images wider or taller than 2048 px are scaled down,
 * saved under .DRiefcase/Upload with a UUID name, and added together to images and
 * DriefCaseApplication.contactList, which the horizontal adapter shows. onPause closes the session
 * and the device and stops the background HandlerThread; onResume starts the thread again and
 * reopens the camera.
 */
package apps.driefcase.com.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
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
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.ImageDetailModel;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import android.view.ViewGroup;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.ConfirmDialog;
import unnamed.DialogCallback;
import unnamed.ImageItemListener;
import unnamed.ImageListAdapter;
import unnamed.MessageHelper;
import unnamed.NavigationAction;
import unnamed.PathResolver;
import androidx.core.content.ContextCompat;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.GetMultipleContents;
import unnamed.ProgressLoader;

public class CameraViewActivity extends AppBaseAppCompatActivity implements ImageItemListener
{
    /**
     * Maps a display rotation from getRotation() to the JPEG_ORIENTATION degrees set in
     * takePicture, for example Surface.ROTATION_0 gives 90 and Surface.ROTATION_90 gives 0.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    /**
     * Filled once when the class loads, so the table is complete before any instance can call
     * takePicture.
     */
    static
    {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    /**
     * For each image added, these two lists get the storageDir-based path and the bare UUID file
     * name, in the same order as the items are added to images.
     */
    ArrayList savedPaths = new ArrayList();
    ArrayList savedNames = new ArrayList();
    /**
     * Set in onCreate to the root of the app's files directory. It only forms the second path
     * given to ImageDetailModel; the file itself is written to the .DRiefcase/Upload subfolder by
     * saveBitmapToUpload.
     */
    String storageDir = "";
    /**
     * Selects the onActivityResult branch that reads either a single data Uri or a ClipData of
     * several Uris and passes their resolved paths to ImagePickerTask.
     */
    private final int pickRequestCode = 101;
    /**
     * Set by createPreviewSession once a session is configured; toggleTorch and updatePreview
     * reissue their repeating requests on it.
     */
    protected CameraCaptureSession captureSession;
    /**
     * Holds the TEMPLATE_PREVIEW request aimed at the texture surface. toggleTorch changes
     * FLASH_MODE on this same builder, so a torch change keeps the preview target and the auto
     * control mode.
     */
    protected CaptureRequest.Builder previewRequestBuilder;
    /**
     * Path of the latest captured JPEG, written by createImageFile and again by saveCapturedImage.
     */
    private String imagePath;
    /**
     * Width and height reported by onSurfaceTextureAvailable; the preview buffer itself is sized
     * from previewSize.
     */
    int previewWidth;
    int previewHeight;
    Context context;
    /**
     * Position of the item last sent to ScanActivity from onEditImage.
     */
    int scanIndex;
    /**
     * True from the moment onEditImage launches ScanActivity until the request-3 result arrives.
     * While it is set, that result is not added as a new item and the flag is cleared instead.
     * onResume also clears it.
     */
    private boolean awaitingScanResult;
    TextureView cameraTexture;
    FrameLayout loaderFrame;
    RecyclerView imageList;
    LinearLayout doneLayout;
    ImageListAdapter imageAdapter;
    /**
     * Assigned in onCreate; see the note there on how it is shared and kept aligned.
     */
    private ArrayList images;
    /**
     * Only the available callback does any work: it records the size and opens the camera, which
     * cannot be done before the texture has a SurfaceTexture, because createPreviewSession reads
     * it.
     */
    TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener()
    {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
        {
            previewWidth = width;
            previewHeight = height;
            startCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
        {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
        {
            // Returning false tells TextureView that the app, not the view, will release the
            // SurfaceTexture.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface)
        {
        }
    };
    /**
     * The first id from getCameraIdList, chosen by startCamera without checking which way the lens
     * faces.
     */
    private String cameraId;
    protected CameraDevice cameraDevice;
    /**
     * The first SurfaceTexture output size the camera reports. createPreviewSession uses it as the
     * default buffer size of the preview texture.
     */
    private Size previewSize;
    /**
     * Handler on backgroundThread for capture callbacks and image-reader events. It is null
     * between stopBackgroundThread in onPause and startBackgroundThread in onResume.
     */
    private Handler backgroundHandler;
    private HandlerThread backgroundThread;

    /**
     * Needs options already filled by a bounds-only decode. It takes the rounded ratio of each
     * side to its target and keeps the smaller ratio, so neither side falls below its target by
     * much. Example: a 4000x3000 image with a 500x500 target gives round(3000/500)=6 and
     * round(4000/500)=8, so the result is 6. BitmapFactory then rounds that down to the power of
     * two 4 and decodes about 1000x750.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight)
    {
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        int inSampleSize = 1;
        // An image that already fits inside the target on both sides keeps a sample size of 1 and
        // is decoded at full size.
        if (imageHeight > targetHeight || imageWidth > targetWidth)
        {
            int halfHeight = Math.round((float) imageHeight / targetHeight);
            int halfWidth = Math.round((float) imageWidth / targetWidth);
            inSampleSize = Math.min(halfHeight, halfWidth);
        }
        return inSampleSize;
    }

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, only fills outWidth and
     * outHeight; the second decodes the subsampled pixels. onEditImage uses it to keep the bitmap
     * it inserts into MediaStore small.
     */
    public static Bitmap decodeSampledBitmap(String filePath, int targetWidth,
                                             int targetHeight)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Decodes the file and re-encodes it as PNG, so that a freshly
     * allocated copy of the bitmap is returned.
     *
     * @param path path of the image file
     * @return the newly decoded bitmap
     */
    private Bitmap reencodeFile(String path)
    {
        // Loads the full-resolution file. Together with the PNG byte array below, the bitmap
        // briefly exists in memory twice.
        Bitmap decodedBitmap = BitmapFactory.decodeFile(path);

        //create a new bytearray and re-encode
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect and the copy keeps the saved
        // pixels exactly.
        decodedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);

        //get a freshly allocated bitmap
        return BitmapFactory.decodeStream(new ByteArrayInputStream(outStream.toByteArray()));
    }

    /**
     * Registered in onCreate with GetMultipleContents. onAddImagesClicked launches it with an
     * image MIME filter, and the chosen Uris arrive in handlePickedMedia.
     */
    private ActivityResultLauncher pickerLauncher;

    /**
     * Resolves each Uri to a file path: first through PathResolver, then, when that gives an empty
     * string, through the MediaStore DATA query in getFilePathFromUri. A null result skips the
     * Uri. The paths found go to ImagePickerTask, which decodes and saves them off the UI thread.
     */
    private void handlePickedMedia(List uris)
    {
        // Callback is invoked after the user selects a media item or closes the
        // photo picker.
        if (!uris.isEmpty())
        {
            Log.d("PhotoPicker", "Number of items selected: " + uris.size());

            ArrayList paths = new ArrayList();

            String picturePath = "";
            try
            {
                for (int i = 0; i < uris.size(); i++)
                {
                    // A Uri that resolves to null is skipped. An empty result is retried through
                    // getFilePathFromUri, which can itself return the Uri's raw path or an empty
                    // string.
                    picturePath = PathResolver.getPath(context, (Uri) uris.get(i));
                    if (picturePath != null)
                    {
                        if (picturePath.isEmpty())
                        {
                            picturePath = getFilePathFromUri((Uri) uris.get(i));
                        }
                        paths.add(picturePath);
                    }
                }
            }
            catch (Exception e)
            {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());

                // After an exception, the catch walks every Uri again from the first, applies the
                // same null and empty checks to picturePath, and appends to the same paths list.
                for (int i = 0; i < uris.size(); i++)
                {
                    if (picturePath != null)
                    {
                        if (picturePath.isEmpty())
                        {
                            picturePath = getFilePathFromUri((Uri) uris.get(i));
                        }
                        paths.add(picturePath);
                    }
                }
            }
            // Runs even when no path was resolved. In that case onPostExecute adds nothing but
            // still hides the loader and shows Done.
            new ImagePickerTask(paths).execute();
        }
        else
        {
            Log.d("PhotoPicker", "No media selected");
        }
    }


    /**
     * Logs the Firebase and CleverTap events, then closes the screen. The collected items remain
     * in the application-level lists for the next screen.
     */
    private void onDoneClicked(View view)
    {
        firebaseAnalytics.logEvent("photo_editing_done_button_clicked", new Bundle());
        cleverTap.pushEvent("Photo Editing Done Button Clicked");
        finish();
    }

    /**
     * Stops when storage is low, or when the first collected path contains ".pdf", so images and
     * PDFs are not mixed. Only the first entry is checked; a list stays one kind only while every
     * add path runs one of these guards.
     */
    private void onAddImagesClicked(View view)
    {
        {
            if (!AppUtils.isFreeSpaceAvailable(this))
            {
                MessageHelper.getInstance().showMessage(this, getString(R.string.Insufficient_space));
                return;
            }
            if (!DriefCaseApplication.contactList.isEmpty())
            {
                if (((String) DriefCaseApplication.contactList.get(0)).toLowerCase().contains(".pdf"))
                {
                    MessageHelper.getInstance().showMessage(this, "You can not upload Image with PDF file");
                    return;
                }

            }
            // The picker's result comes back through pickerLauncher to handlePickedMedia, not
            // through onActivityResult.
            pickerLauncher.launch("image/*");
        }

    }

    /**
     * Mirror of the image guard: it refuses when the first collected path contains ".jpg", ".png"
     * or ".jpeg". ".jpeg" needs its own test because it does not contain ".jpg".
     */
    private void onAddPdfClicked(View view)
    {
        if (!AppUtils.isFreeSpaceAvailable(this))
        {
            MessageHelper.getInstance().showMessage(this, getString(R.string.Insufficient_space));
            return;
        }
        if (!DriefCaseApplication.contactList.isEmpty())
        {

            if (((String) DriefCaseApplication.contactList.get(0)).toLowerCase().contains(".jpg") || ((String) DriefCaseApplication.contactList.get(0)).toLowerCase().contains(".png") || ((String) DriefCaseApplication.contactList.get(0)).toLowerCase().contains(".jpeg"))
            {
                MessageHelper.getInstance().showMessage(this, "You can not upload PDF file with Images");
                return;
            }

        }
        // Opens a content chooser for application/pdf. The result arrives in onActivityResult
        // under code 111, where copyPdfToUpload copies the document into app storage.
        Intent objIntent = new Intent();
        objIntent.setType("application/pdf");
        objIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(objIntent, 111);
    }

    private void onFlashClicked(View view)
    {
        toggleTorch();
    }

    /*
     * Saves the bitmap into the .DRiefcase/Upload folder of the app's files directory
     * and returns the path of the saved file.
     */
    private String saveBitmapToUpload(Bitmap bitmap, String name)
    {
        // mkdirs does nothing when the folder already exists. A file with the same name is deleted
        // first, so the new bitmap replaces it instead of being appended.
        String filesDirPath = getFilesDir().getAbsolutePath();
        File newDir = new File(filesDirPath + "/.DRiefcase/Upload");
        newDir.mkdirs();
        File file = new File(newDir, name);
        if (file.exists())
            file.delete();
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            // The format follows the name: a name containing ".png" is written as PNG, and any
            // other name, including .jpg and .jpeg, as JPEG at quality 95.
            if (name.contains(".png"))
                bitmap.compress(Bitmap.CompressFormat.PNG, 95, out);
            else
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.flush();
            out.close();
        }
        catch (Exception e)
        {
            // On a write failure the error is only logged, and the path is still returned, so
            // callers may get a path to a missing or partly written file.
            AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
        }
        return file.getAbsolutePath();
    }

    private boolean flashSupported;

    /**
     * Chooses the camera and its preview size, checks the CAMERA permission, then opens the
     * device. deviceStateCallback continues the chain by creating the preview session. Any camera
     * exception is logged, and the screen stays without a preview.
     */
    private void startCamera()
    {
        CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try
        {
            cameraId = cameraManager.getCameraIdList()[0];

            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            previewSize = map.getOutputSizes(SurfaceTexture.class)[0];
            // Without the permission it asks for it with request code 200 and returns without
            // opening. The permission dialog pauses this activity, so the onResume that follows
            // calls startCamera again.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this,
                        new String[]
                                {
                                        Manifest.permission.CAMERA
                                },
                        200);
                return;
            }
            // A null handler delivers the device callbacks on the looper of the calling thread,
            // here the main thread.
            cameraManager.openCamera(cameraId, deviceStateCallback, null);
            // to check flash light is available or not
            Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (available)
            {
                flashSupported = true;
            }
        }
        catch (Exception e)
        {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Builds the name IMG_<yyyyMMdd_HHmmss>_.jpg in the root of the files directory, with the time
     * formatted in Locale.US. Two captures in the same second share one name: createNewFile then
     * returns false and the later write overwrites the file.
     */
    private File createImageFile() throws IOException
    {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.US).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File image = new File(getFilesDir().getAbsolutePath() + File.separator + imageFileName + ".jpg");
        boolean fileCreated = image.createNewFile();
        AppUtils.logMessage("CameraViewActivity", "setUpPhotoFile isFileCreated: " + fileCreated);

        imagePath = image.getAbsolutePath();
        // Saved to preferences because saveCapturedImage reads this key back to pass the path to
        // ScanActivity.
        DriefCaseApplication.putStringPref(AppConstants.uploadImagePathKey, image.getAbsolutePath());
        AppUtils.logMessage("CameraViewActivity", "setUpPhotoFile mPrefs" + image.getAbsolutePath());
        return image;
    }

    /**
     * Writes the whole array in one call and closes the stream. On failure it closes the stream,
     * prints the exception and returns, so the caller only sees the problem through the file's
     * contents.
     */
    public void writeBytesToFile(byte[] bFile, File fileDest)
    {

        FileOutputStream fileOuputStream = null;

        try
        {
            fileOuputStream = new FileOutputStream(fileDest);
            fileOuputStream.write(bFile);
            System.out.println("Successfully byte inserted");
            fileOuputStream.close();


        }
        catch (Exception e)
        {
            if (fileOuputStream != null)
            {
                try
                {
                    fileOuputStream.close();
                }
                catch (Exception e2)
                {
                    //ignore exception
                }
            }
            System.out.println("Exception: " + e);
        }
    }

    /**
     * onOpened stores the device and starts the preview. onError closes the device and clears the
     * field. onDisconnected closes the device but leaves the field set.
     */
    private final CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback()
    {
        @Override
        public void onDisconnected(@NonNull CameraDevice camera)
        {
            if (cameraDevice != null)
            {
                cameraDevice.close();
            }
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error)
        {
            if (cameraDevice != null)
            {
                cameraDevice.close();
                cameraDevice = null;
            }
        }

        @Override
        public void onOpened(@NonNull CameraDevice camera)
        {
            AppUtils.logMessage("CameraViewActivity", "onOpened");
            cameraDevice = camera;
            createPreviewSession();
        }
    };

    /**
     * Needs a non-null cameraDevice, previewSize from startCamera and an available SurfaceTexture.
     * It builds a TEMPLATE_PREVIEW request on a single-surface session. It runs after the device
     * opens and again after each still capture, and each new session replaces the previous one on
     * the device.
     */
    protected void createPreviewSession()
    {
        try
        {
            SurfaceTexture surfaceTexture = cameraTexture.getSurfaceTexture();

            // Sizes the texture's buffer to the camera output size, so the camera writes frames at
            // a resolution it supports, whatever the view's size.
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface previewSurface = new Surface(surfaceTexture);
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(previewSurface);
            // The null handler runs the session callbacks on the main looper, while updatePreview
            // sends the repeating request's results to backgroundHandler.
            cameraDevice.createCaptureSession(java.util.Collections.singletonList(previewSurface), new CameraCaptureSession.StateCallback()
            {

                @Override
                public void onConfigured(@NonNull CameraCaptureSession session)
                {
                    // The device may have been closed and cleared by onPause or onError while the
                    // session was being configured; the late session is then dropped.
                    if (cameraDevice == null)
                    {
                        return;
                    }

                    captureSession = session;
                    updatePreview();
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session)
                {
                    Toast.makeText(CameraViewActivity.this, "Configuration change", Toast.LENGTH_SHORT).show();

                }
            }, null);
        }
        catch (Exception e)
        {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Adds the bitmap to the MediaStore images collection with the title "IMG_" plus the current
     * time text, and returns the content Uri that insertImage gives back. A null result from
     * insertImage makes Uri.parse throw, and onEditImage's catch logs it.
     */
    public Uri insertBitmapUri(Context inContext, Bitmap inImage)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "IMG_" + Calendar.getInstance().getTime(), null);
        return Uri.parse(path);
    }

    /**
     * Asks for confirmation before changing anything. On confirm it removes the same index from
     * images and contactList, deletes the file on disk, refreshes the count label and adapter, and
     * hides Done once the list is empty.
     */
    @Override
    public void onRemoveImage(ImageDetailModel imageDetailModel)
    {
        DialogCallback confirmationDialogCallback = new DialogCallback()
        {
            @Override
            public void onCancel()
            {

            }

            @Override
            public void onConfirm()
            {

                // The guard tests images only, and the model's index is used for both lists, so it
                // must match the item's position in each.
                if (images.size() > 0)
                {
                    images.remove(imageDetailModel.getIndex());
                    DriefCaseApplication.contactList.remove(imageDetailModel.getIndex());
                }

                /**
                 * Delete file from Driefcase/Upload
                 */
                File fdelete = new File(imageDetailModel.getPath());
                // The file may already be gone, so the delete is skipped when nothing exists at
                // that path.
                if (fdelete.exists())
                {
                    fdelete.delete();
                }

                // The shutter text doubles as the item count and is reset to the new size.
                takePhotoText.setText("" + images.size());

                imageAdapter.notifyDataSetChanged();
                if (images.size() > 0)
                    doneLayout.setVisibility(View.VISIBLE);
                else
                    doneLayout.setVisibility(View.GONE);
            }
        };

        ConfirmDialog confirmationDialog = new ConfirmDialog(this, confirmationDialogCallback, getString(R.string.dialog_confirm_cancel_text));
        confirmationDialog.show();

    }

    /* Copies the picked PDF into the .DRiefcase/Upload folder and returns the path of the copy
     */
    public String copyPdfToUpload(Uri pdfPath, String name)
    {
        File copiedFile = null;
        try
        {
            // Reads the whole document into memory in 8 KB chunks before writing, so a very large
            // PDF can raise OutOfMemoryError, which is caught below with its own message.
            InputStream iStream = getContentResolver().openInputStream(pdfPath);
            String type = getContentResolver().getType(pdfPath);

            AppUtils.logMessage("type", type);

            String inputPath = getFilesDir().getAbsolutePath();
            AppUtils.logMessage("CameraViewActivity", "dirPath==> " + inputPath);

            ByteArrayOutputStream inputBuffer = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = iStream.read(buffer)) != -1)
                inputBuffer.write(buffer, 0, count);
            byte[] inputData = inputBuffer.toByteArray();

            File newDir = new File(inputPath + "/.DRiefcase/Upload");
            newDir.mkdirs();
            File destFile = new File(newDir, name);
            copiedFile = destFile;
            // Any file already under this name is removed first. Since the caller passes a fresh
            // UUID name, this only matters on a name collision.
            if (destFile.exists())
                destFile.delete();
            FileOutputStream copyStream = new FileOutputStream(destFile);
            copyStream.write(inputData);

        }
        catch (IOException ioException)
        {
            AppUtils.logMessage("Exception", "Exception: " + ioException.getMessage());
            // context is this activity, set in onCreate, so the cast to Activity holds for these
            // messages.
            MessageHelper.getInstance().showMessage((Activity) context, getString(R.string.file_not_found));
        }
        catch (OutOfMemoryError objError)
        {
            MessageHelper.getInstance().showMessage((Activity) context, getString(R.string.memory_not_available));
        }
        catch (Exception objError)
        {
            MessageHelper.getInstance().showMessage((Activity) context, getString(R.string.something_went_wrong));
        }
        AppUtils.logMessage("getPdfFilePath()", "ABSOLUTE PATH = " + copiedFile.getAbsolutePath());
        return copiedFile.getAbsolutePath();
    }

    /**
     * Asks the content resolver for the MediaStore DATA column of the Uri. A null cursor falls
     * back to the Uri's own path. A cursor with no rows makes getString throw, the catch logs it,
     * and the method returns the initial empty string.
     */
    public String getFilePathFromUri(Uri uri)
    {
        String picturePath = "";
        try
        {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor == null)
            {
                picturePath = uri.getPath();
            }
            else
            {
                // Get filePath
                cursor.moveToFirst();
                // getColumnIndex returns -1 when the provider has no DATA column; getString then
                // throws and the catch returns "".
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                picturePath = cursor.getString(columnIndex);
                cursor.close();
            }
        }
        catch (Exception e)
        {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        return picturePath;
    }

    private FirebaseAnalytics firebaseAnalytics;

    private CleverTapAPI cleverTap;

    /**
     * Builds a full-screen, untitled dialog showing the email address from preferences and a
     * message with one part colored. OK logs analytics and closes the dialog. If the checkbox is
     * ticked, it also sets the dismissed flag that onCreate checks, so the dialog is not shown
     * again.
     */
    public void showUploadDialog()
    {
        final Dialog dialog = new Dialog(CameraViewActivity.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.upload_doc_popup);
        dialog.getWindow().setBackgroundDrawableResource(R.color.white_transparent_light);

        // Applies the app font to the dialog's views; it needs setContentView above so that
        // R.id.parent exists.
        AppConstants.applyFontRecursively((ViewGroup) dialog.findViewById(R.id.parent));
        final CheckBox chkDoNotShowAgain = dialog.findViewById(R.id.chkDoNotShowAgain);
        TextView tvDfcEmail = dialog.findViewById(R.id.tvDfcEmail);
        final String fEmailID = DriefCaseApplication.getPrefString(AppConstants.KEY_DFC_EMAIL);
        tvDfcEmail.setText(fEmailID);

        try
        {
            TextView whatsAppUs = dialog.findViewById(R.id.whatsAppUs);
            String sourceString = context.getResources().getString(R.string.whatsapp_us_your_records);
            // The span covers the first occurrence of this fixed ten-character literal. When the
            // resource text lacks it, start is -1, setSpan throws, the catch logs it and the text
            // view keeps its layout text.
            int start = sourceString.indexOf("5550100199");
            int end = sourceString.indexOf("5550100199") + 10;

            Spannable spanRange = new SpannableString(sourceString);
            spanRange.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_green)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            whatsAppUs.setText(spanRange);
        }
        catch (Exception e)
        {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }

        TextView tvOk = dialog.findViewById(R.id.tv_Ok);

        tvOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The flag is persisted before dismissal, and only when the box is ticked; leaving
                // it unticked means the dialog appears on the next onCreate.
                if (chkDoNotShowAgain.isChecked())
                {
                    firebaseAnalytics.logEvent("auto_upload_do_not_show_again_clicked", new Bundle());
                    cleverTap.pushEvent("Auto Upload Do Not Show Again Clicked");
                    DriefCaseApplication.setDialogDismissed(true);
                }
                firebaseAnalytics.logEvent("auto_upload_modal_ok_button_clicked", new Bundle());
                cleverTap.pushEvent("Auto Upload Modal Ok Button Clicked");
                dialog.dismiss();
            }
        });

        // Copies the current window attributes and changes only the width and height, so the
        // dialog fills the screen while its other window settings stay as they were.
        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lWindowParams.copyFrom(window.getAttributes());
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lWindowParams);

        dialog.show();
    }

    /**
     * Order matters: the locale is applied before inflation so the strings are localized; context
     * and the analytics instances are set before showUploadDialog, whose text and click handler
     * use them; and registerForActivityResult must run here, before the activity is started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.camera_view_layout);
        context = this;
        storageDir = getFilesDir().getAbsolutePath();
        DriefCaseApplication.setHostContext(context);
        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));
        cameraTexture = findViewById(R.id.cameraFrame);
        loaderFrame = findViewById(R.id.loaderFrame);
        imageList = findViewById(R.id.rv_ImgList);
        takePhotoText = findViewById(R.id.tvTakePhoto);
        View capturePhotoBtn = findViewById(R.id.ll_Photo);
        LinearLayout uploadPictureBtn = findViewById(R.id.ll_Upload);
        View uploadPdfBtn = findViewById(R.id.ll_Files);
        View flashToggleBtn = findViewById(R.id.ll_Flash);
        flashlightText = findViewById(R.id.tvFlashlight);
        doneLayout = findViewById(R.id.ll_Done);
        loaderFrame.setVisibility(View.GONE);

        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        cleverTap = CleverTapAPI.getDefaultInstance(context);
        if (!DriefCaseApplication.isDialogDismissed())
        {
            showUploadDialog();
        }

        cameraTexture.setSurfaceTextureListener(surfaceListener);
        // images is the application-wide capturedImages list itself, so additions and removals
        // here show in every other user of it. It must stay index-aligned with
        // DriefCaseApplication.contactList, since removal and editing use one index for
        // both.
        images = DriefCaseApplication.walletCardList;
        // If getInstance() returns null or setNavigationAction throws, the catch also skips the
        // isEmpty check, so the screen stays open even with existing items.
        try
        {
            AppNavigationActivity.getInstance().setNavigationAction(new NavigationAction());
            // A non-empty shared list closes this screen right away, so the rest of onCreate only
            // matters for a screen showing an empty list.
            if (!images.isEmpty())
            {
                finish();
            }
        }
        catch (Exception e)
        {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }

        // The lambda runs on the main thread once the picker closes, and handlePickedMedia hands
        // the heavy work to ImagePickerTask.
        pickerLauncher = registerForActivityResult(new GetMultipleContents(), uris -> handlePickedMedia(uris));

        // The count label is also the shutter button. Storage and mix checks match
        // onAddImagesClicked, but the PDF message here comes from a string resource.
        takePhotoText.setOnClickListener(v ->
        {
            firebaseAnalytics.logEvent("capture_photo_circular_button_clicked", new Bundle());
            cleverTap.pushEvent("Capture Photo Circular Button Clicked");

            if (!AppUtils.isFreeSpaceAvailable(CameraViewActivity.this))
            {
                MessageHelper.getInstance().showMessage(CameraViewActivity.this, getString(R.string.Insufficient_space));
                return;
            }
            if (!DriefCaseApplication.contactList.isEmpty())
            {
                if (((String) DriefCaseApplication.contactList.get(0)).toLowerCase().contains(".pdf"))
                {
                    MessageHelper.getInstance().showMessage(this, getString(R.string.you_cannot_upload_image_with_pdf_file));
                    return;
                }

            }
            // takePicture returns quietly when the camera device is not open yet.
            takePicture();
        });

        // Hidden until an item is added; onActivityResult, ImagePickerTask and onRemoveImage set
        // it from the list size afterwards.
        doneLayout.setVisibility(View.GONE);

        doneLayout.setOnClickListener(v -> onDoneClicked(v));
        // The Photo button opens the gallery picker through onAddImagesClicked; capturing is done
        // through takePhotoText.
        capturePhotoBtn.setOnClickListener(v -> onAddImagesClicked(v));

        uploadPdfBtn.setOnClickListener(v -> onAddPdfClicked(v));
        flashToggleBtn.setOnClickListener(v -> onFlashClicked(v));

        // The adapter holds the shared images list itself, so notifyDataSetChanged after any add
        // or remove is enough to refresh the strip.
        imageAdapter = new ImageListAdapter(this, images, this, true);
        imageList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        imageList.setAdapter(imageAdapter);
    }

    /**
     * Closes the session and device if onPause has not done so. When onPause already cleared them,
     * the first close throws and the catch absorbs it; the fields are then cleared either way.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            captureSession.close();
            cameraDevice.close();
        }
        catch (Exception e)
        {
            //ignore exception
        }
        cameraDevice = null;
        captureSession = null;

    }

    @Override
    protected void onPause()
    {
        AppUtils.logMessage("CameraViewActivity", "onPause");
        // The session and the camera device are closed, and the thread stopped, before
        // super.onPause(); onResume opens the camera again.
        if (captureSession != null)
        {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null)
        {
            cameraDevice.close();
            cameraDevice = null;
        }
        // quitSafely lets messages already due on the looper finish, and join waits for the
        // thread, so capture callbacks do not run against a closed device after pause.
        stopBackgroundThread();
        super.onPause();
    }

    /**
     * The thread starts before the camera opens, so backgroundHandler exists when updatePreview
     * issues its repeating request.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        AppUtils.logMessage("CameraViewActivity", "onResume");
        startBackgroundThread();
        // A texture kept across pause is already available, so the listener will not fire again
        // and the camera is opened directly; otherwise the listener opens it when the surface
        // appears.
        if (cameraTexture.isAvailable())
        {
            startCamera();
        }
        else
        {
            cameraTexture.setSurfaceTextureListener(surfaceListener);
        }
        takePhotoText.setText("" + images.size());
        // The reopened preview is built from a fresh TEMPLATE_PREVIEW request with no torch mode
        // set, so the label is reset to off.
        flashlightText.setText(getString(R.string.off));
        awaitingScanResult = false;
    }


    /**
     * Creates a new HandlerThread on each resume; stopBackgroundThread clears both fields at
     * pause, so the two calls must come in pairs.
     */
    protected void startBackgroundThread()
    {
        backgroundThread = new HandlerThread("Camera Background");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    protected void stopBackgroundThread()
    {
        // Expects startBackgroundThread to have run first, since backgroundThread is used without
        // a null check.
        backgroundThread.quitSafely();
        try
        {
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        }
        catch (InterruptedException e)
        {
            // If the join is interrupted, the fields keep their old values until the next
            // startBackgroundThread replaces them.
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Whether the last torch request succeeded in turning the torch on; toggleTorch flips it only
     * after setRepeatingRequest returns.
     */
    private boolean torchOn;

    /**
     * Acts only when startCamera found a flash unit. It sets FLASH_MODE to TORCH or OFF on the
     * shared preview builder and reissues the repeating request, so the torch stays lit only while
     * this preview runs. A failed request leaves the label and flag unchanged.
     */
    public void toggleTorch()
    {
        try
        {
            AppUtils.logMessage(getClass().getSimpleName(), "isFlashSupported======> " + flashSupported);
            if (flashSupported)
            {
                CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                AppUtils.logMessage(getClass().getSimpleName(), "isTorchOn======> " + torchOn);
                if (torchOn)
                {
                    try
                    {
                        previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                        captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
                        flashlightText.setText(getString(R.string.off));
                        torchOn = false;
                        AppUtils.logMessage(getClass().getSimpleName(), "<====== Turn off Torch======> ");
                    }
                    catch (Exception e)
                    {
                        //ignore exception
                    }
                }
                else
                {
                    try
                    {
                        previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                        captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
                        flashlightText.setText(getString(R.string.on));
                        torchOn = true;
                        AppUtils.logMessage(getClass().getSimpleName(), "<====== Turn on Torch======> ");
                    }
                    catch (Exception e)
                    {
                        //ignore exception
                    }
                }
            }
        }
        catch (Exception e)
        {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    TextView takePhotoText;
    TextView flashlightText;
    /**
     * Restarts the repeating preview after a still capture by building a new preview session, the
     * same as the captureListener created inside takePicture.
     */
    final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback()
    {

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                       @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result)
        {
            super.onCaptureCompleted(session, request, result);
            createPreviewSession();
        }
    };

    /**
     * Sets up a second session with an ImageReader for one JPEG. When it is configured it captures
     * once; the completion callback rebuilds the preview session, and the reader listener saves
     * the bytes and opens ScanActivity.
     */
    protected void takePicture()
    {
        if (null == cameraDevice)
        {
            AppUtils.logMessage("CameraViewActivity", "cameraDevice is null");
            return;
        }
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try
        {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraDevice.getId());
            Size[] jpegSizes = null;
            if (characteristics != null)
            {
                jpegSizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.JPEG);
            }
            // 640x480 is used only when the camera reports no JPEG sizes; otherwise the first
            // reported size is taken, without comparing sizes.
            int width = 640;
            int height = 480;
            if (jpegSizes != null && 0 < jpegSizes.length)
            {
                width = jpegSizes[0].getWidth();
                height = jpegSizes[0].getHeight();
            }
            // maxImages is 1, so each image must be closed before the reader can deliver another;
            // the finally block in the listener does this.
            ImageReader reader = ImageReader.newInstance(width, height, ImageFormat.JPEG, 1);
            List<Surface> outputSurfaces = new ArrayList<>(2);
            outputSurfaces.add(reader.getSurface());
            // The preview surface is part of the session, but the request targets only the reader,
            // so the texture gets no new frames until createPreviewSession runs after the capture.
            outputSurfaces.add(new Surface(cameraTexture.getSurfaceTexture()));
            final CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(reader.getSurface());
            captureBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);

            // Orientation
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            AppUtils.logMessage(getClass().getSimpleName(), "rotation---> " + rotation);
            // Example: a display at Surface.ROTATION_90 looks up 0, so the JPEG is tagged with no
            // rotation.
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATIONS.get(rotation));

            final File file = new File(getFilesDir().getAbsolutePath() + "/pic.jpg");

            ImageReader.OnImageAvailableListener readerListener = new ImageReader.OnImageAvailableListener()
            {
                @Override
                public void onImageAvailable(ImageReader reader)
                {
                    Image image = null;
                    try
                    {
                        AppUtils.logMessage(getClass().getSimpleName(), "<--- onImageAvailable() 1 ---> ");
                        // A JPEG image has a single plane whose buffer holds the compressed bytes;
                        // the whole capacity is copied into the array passed to saveCapturedImage.
                        image = reader.acquireLatestImage();
                        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                        byte[] bytes = new byte[buffer.capacity()];
                        buffer.get(bytes);
                        saveCapturedImage(bytes);
                        AppUtils.logMessage(getClass().getSimpleName(), "<--- onImageAvailable() 2 ---> ");
                    }
                    catch (Exception e)
                    {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }
                    finally
                    {
                        if (image != null)
                        {
                            image.close();
                        }
                    }
                }
            };

            // Events arrive on backgroundHandler, so the file write in saveCapturedImage runs off
            // the main thread.
            reader.setOnImageAvailableListener(readerListener, backgroundHandler);

            final CameraCaptureSession.CaptureCallback captureListener = new CameraCaptureSession.CaptureCallback()
            {

                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                               @NonNull CaptureRequest request,
                                               @NonNull TotalCaptureResult result)
                {
                    super.onCaptureCompleted(session, request, result);
                    createPreviewSession();
                }
            };

            cameraDevice.createCaptureSession(outputSurfaces, new CameraCaptureSession.StateCallback()
            {

                @Override
                public void onConfigured(@NonNull CameraCaptureSession session)
                {
                    try
                    {
                        // Issues one capture rather than a repeating request; captureListener then
                        // rebuilds the preview on completion.
                        session.capture(captureBuilder.build(), captureListener, backgroundHandler);
                    }
                    catch (Exception e)
                    {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session)
                {
                }
            }, backgroundHandler);
        }
        catch (Exception e)
        {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }


    /**
     * Writes the JPEG to a new timestamped file and, if the file exists afterwards, opens
     * ScanActivity with the path read back from preferences under request code 3. The edited
     * result is handled in onActivityResult.
     */
    public void saveCapturedImage(byte[] bytes)
    {
        try
        {
            File imgFile = createImageFile();
            writeBytesToFile(bytes, imgFile);
            imagePath = imgFile.getAbsolutePath();
            // createImageFile has already stored this path; the value is written again from the
            // same file object.
            DriefCaseApplication.putStringPref(AppConstants.uploadImagePathKey, imgFile.getAbsolutePath());
            AppUtils.logMessage(getClass().getSimpleName(), "Current mPrefs" + imgFile.getAbsolutePath());
            AppUtils.logMessage(getClass().getSimpleName(), "Current path888" + imagePath);
            if (imgFile.exists())
            {
                Intent editIntent = new Intent(this, ScanActivity.class);
                editIntent.putExtra("image-path", DriefCaseApplication.getPrefString(AppConstants.uploadImagePathKey));
                startActivityForResult(editIntent, 3);
            }
            else
            {
                MessageHelper.getInstance().showMessage(this, "File not found!");
            }

        }
        catch (Exception e)
        {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Sets auto control mode and starts the repeating preview request, with results on
     * backgroundHandler. It is reached from onConfigured, after captureSession has been set.
     */
    protected void updatePreview()
    {
        if (null == cameraDevice)
        {
            AppUtils.logMessage("CameraViewActivity", "updatePreview error, return");
        }

        previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        try
        {
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
        }
        catch (Exception e)
        {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }


    /**
     * Sends each result by request code: 3 for ScanActivity output, 111 for a picked PDF, and
     * pickRequestCode for picked images.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.logMessage(getClass().getSimpleName(), "onActivityResult: REQUEST_CODE_CROP_IMAGE: 3");
        if (requestCode == 3)
        {
            AppUtils.logMessage(getClass().getSimpleName(), "data==> " + data);
            // A cancelled or empty result, or one without an "image-path" extra, leaves the lists
            // unchanged. An exception from these checks is only logged, and processing goes on
            // below.
            if (data == null)
                return;
            try
            {
                if (data.getStringExtra("image-path") == null)
                    return;
                if (data.getStringExtra("image-path").isEmpty())
                    return;
            }
            catch (Exception e)
            {
                AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }


            String cropImagePath = null;
            try
            {
                // A result that follows onEditImage is skipped and only clears the flag; the list
                // refresh further down still runs.
                if (!awaitingScanResult)
                {
                    cropImagePath = data.getStringExtra("image-path");
                    Bitmap originalBitmap = BitmapFactory.decodeFile(cropImagePath);

                    Bitmap rotatedBitmap = originalBitmap;
                    AppUtils.logMessage(getClass().getSimpleName(), "bitmap W x H Before: " + rotatedBitmap.getWidth() + " x " + rotatedBitmap.getHeight());

                    // Example: a 4000x3000 result has a side over 2048, so scaleBitmap turns it
                    // into 2048x1536, where 4000/2048 = 1.953125 and 3000/1.953125 = 1536.
                    if (rotatedBitmap.getWidth() > 2048 || rotatedBitmap.getHeight() > 2048)
                    {
                        rotatedBitmap = scaleBitmap(rotatedBitmap, 2048, 2048);
                        AppUtils.logMessage(getClass().getSimpleName(), "bitmap W x H After: " + rotatedBitmap.getWidth() + " x " + rotatedBitmap.getHeight());
                    }

                    // The extension is taken from the returned path, tested in the order .jpg,
                    // .png, .jpeg. A path containing none of them adds nothing, but the count and
                    // Done still update below.
                    String id = UUID.randomUUID().toString();
                    if (cropImagePath != null)
                    {
                        if (cropImagePath.contains(".jpg"))
                        {
                            String filePath = storageDir + "/" + id + ".jpg";
                            savedPaths.add(filePath);
                            savedNames.add(id + ".jpg");
                            String storedImagePath = saveBitmapToUpload(rotatedBitmap, id + ".jpg");
                            AppUtils.logMessage(getClass().getSimpleName(), ".jpg save file path==> " + storedImagePath);
                            // images and contactList get their entries together, at the same
                            // position, so later index-based removal and editing line up.
                            images.add(new ImageDetailModel(storedImagePath, filePath, reencodeFile(storedImagePath)));
                            DriefCaseApplication.contactList.add(storedImagePath);

                        }
                        else if (cropImagePath.contains(".png"))
                        {
                            String filePath = storageDir + "/" + id + ".png";
                            savedPaths.add(filePath);
                            savedNames.add(id + ".png");
                            String storedImagePath = saveBitmapToUpload(rotatedBitmap, id + ".png");
                            AppUtils.logMessage(getClass().getSimpleName(), ".png save file path==> " + storedImagePath);
                            images.add(new ImageDetailModel(storedImagePath, filePath, reencodeFile(storedImagePath)));
                            DriefCaseApplication.contactList.add(storedImagePath);

                        }
                        else if (cropImagePath.contains(".jpeg"))
                        {
                            String filePath = storageDir + "/" + id + ".jpeg";
                            savedPaths.add(filePath);
                            savedNames.add(id + ".jpeg");
                            String storedImagePath = saveBitmapToUpload(rotatedBitmap, id + ".jpeg");
                            AppUtils.logMessage(getClass().getSimpleName(), ".jpeg save file path==> " + storedImagePath);
                            images.add(new ImageDetailModel(storedImagePath, filePath, reencodeFile(storedImagePath)));
                            DriefCaseApplication.contactList.add(storedImagePath);

                        }
                    }
                }
                else
                {
                    awaitingScanResult = false;
                }
            }
            catch (Exception e)
            {
                AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }


            AppUtils.logMessage(getClass().getSimpleName(), "cropImagePath==> " + cropImagePath);

            // Builds the adapter only if there is none; otherwise notifying it is enough, because
            // it holds the shared list.
            if (imageAdapter == null)
            {
                imageAdapter = new ImageListAdapter(this, images, this, true);
                imageList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                imageList.setAdapter(imageAdapter);
            }
            else
                imageAdapter.notifyDataSetChanged();
            // Scrolls so the newly added item at the end of the strip is visible.
            if (images.size() > 0)
                imageList.smoothScrollToPosition(images.size() - 1);
            takePhotoText.setText("" + images.size());
            if (images.size() > 0)
                doneLayout.setVisibility(View.VISIBLE);
            else
                doneLayout.setVisibility(View.GONE);
        }
        else if (requestCode == 111)
        {
            if (data != null)
            {
                try
                {
                    // The PDF is copied into app storage under a fresh UUID name. The list item
                    // gets the pdf_icon drawable as its thumbnail and an empty second path.
                    String strPdfFilePath = copyPdfToUpload(data.getData(), UUID.randomUUID().toString() + ".pdf");
                    AppUtils.logMessage(getClass().getSimpleName(), "New created PDF filepath===> " + strPdfFilePath);
                    // Added to contactList before images, so both lists grow by one entry each and
                    // stay aligned.
                    DriefCaseApplication.contactList.add(strPdfFilePath);
                    images.add(new ImageDetailModel(strPdfFilePath, "", BitmapFactory.decodeResource(getResources(), R.drawable.pdf_icon)));
                    if (imageAdapter == null)
                    {
                        imageAdapter = new ImageListAdapter(this, images, this, true);
                        imageList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                        imageList.setAdapter(imageAdapter);
                    }
                    else
                    {
                        imageAdapter.notifyDataSetChanged();
                    }
                    if (images.size() > 0)
                        imageList.smoothScrollToPosition(images.size() - 1);

                    takePhotoText.setText("" + images.size());

                    if (images.size() > 0)
                        doneLayout.setVisibility(View.VISIBLE);
                    else
                        doneLayout.setVisibility(View.GONE);
                }
                catch (Exception e)
                {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            }
        }
        else if (requestCode == pickRequestCode)
        {
            // Handles both result shapes: a single Uri in getData, or several in ClipData when
            // getData is null. Each is resolved through the MediaStore query before
            // ImagePickerTask runs.
            if (data != null)
            {
                try
                {
                    ArrayList pickedPaths = new ArrayList();
                    if (data.getData() != null)
                    {
                        pickedPaths.add(getFilePathFromUri(data.getData())); //if single image is selected
                    }
                    else
                    { //if multiple images are selected
                        ClipData clip = data.getClipData();
                        for (int i = 0; i < clip.getItemCount(); i++)
                        {
                            Uri uri = clip.getItemAt(i).getUri();
                            pickedPaths.add(getFilePathFromUri(uri));
                        }
                    }
                    new ImagePickerTask(pickedPaths).execute();
                }
                catch (Exception e)
                {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Decoding, scaling and writing run in doInBackground. The listed images and paths grow, and
     * the adapter is notified, only in onPostExecute on the UI thread, after every path is
     * processed. A failure on one path is logged and the loop moves on.
     */
    class ImagePickerTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * File paths to process, one item per path; an empty list runs no work in doInBackground.
         */
        ArrayList paths;
        // Filled off the UI thread and joined to the screen's lists in onPostExecute, where the
        // adapter is told of them.
        ArrayList pickedSavedPaths = new ArrayList();
        ArrayList pickedSavedNames = new ArrayList();
        ArrayList pickedImages = new ArrayList();
        ArrayList pickedFilePaths = new ArrayList();

        ImagePickerTask(ArrayList paths)
        {
            this.paths = paths;
        }

        /**
         * Runs on the UI thread before doInBackground and shows the loader that onPostExecute
         * dismisses.
         */
        protected void onPreExecute()
        {
            ProgressLoader.getInstance().show();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            AppUtils.logMessage(getClass().getSimpleName(), "<----- Image Picker doInBackground -----> ");
            for (int i = 0; i < paths.size(); i++)
            {
                try
                {
                    AppUtils.logMessage(getClass().getSimpleName(), "original image path: " + (String) paths.get(i));
                    // A path that is not a decodable image gives a null bitmap; getWidth then
                    // throws, the catch logs it and the loop goes to the next path.
                    Bitmap originalBitmap = BitmapFactory.decodeFile((String) paths.get(i));
                    Bitmap rotatedBitmap = originalBitmap;
                    AppUtils.logMessage(getClass().getSimpleName(), "bitmap W x H Before: " + rotatedBitmap.getWidth() + " x " + rotatedBitmap.getHeight());

                    // Same 2048 px limit as the camera result; scaleBitmap keeps the aspect ratio
                    // and sets the longer side to 2048.
                    if (rotatedBitmap.getWidth() > 2048 || rotatedBitmap.getHeight() > 2048)
                    {
                        rotatedBitmap = scaleBitmap(rotatedBitmap, 2048, 2048);
                        AppUtils.logMessage(getClass().getSimpleName(), "bitmap W x H After: " + rotatedBitmap.getWidth() + " x " + rotatedBitmap.getHeight());
                    }

                    String id = UUID.randomUUID().toString();
                    // The extension is tested in all-lower or all-upper case only, in the order
                    // png, jpg, jpeg. Mixed case such as ".Png" matches no branch and the path is
                    // skipped.
                    if (((String) paths.get(i)).contains(".png") || ((String) paths.get(i)).contains(".PNG"))
                    {
                        String filePath = storageDir + "/" + id + ".png";
                        pickedSavedPaths.add(filePath);
                        pickedSavedNames.add(id + ".png");
                        String storedImagePath = saveBitmapToUpload(rotatedBitmap, id + ".png");
                        AppUtils.logMessage(getClass().getSimpleName(), "save image path: " + storedImagePath);
                        // reencodeFile reads back the file just written, so the thumbnail shows
                        // exactly what was stored.
                        pickedImages.add(new ImageDetailModel(storedImagePath, filePath, reencodeFile(storedImagePath)));
                        pickedFilePaths.add(storedImagePath);
                        AppUtils.logMessage(getClass().getSimpleName(), ".png stored image path" + storedImagePath);
                    }
                    else if (((String) paths.get(i)).contains(".jpg") || ((String) paths.get(i)).contains(".JPG"))
                    {
                        String filePath = storageDir + "/" + id + ".jpg";
                        pickedSavedPaths.add(filePath);
                        pickedSavedNames.add(id + ".jpg");
                        String storedImagePath = saveBitmapToUpload(rotatedBitmap, id + ".jpg");
                        AppUtils.logMessage(getClass().getSimpleName(), ".jpg save image path: " + storedImagePath);
                        pickedImages.add(new ImageDetailModel(storedImagePath, filePath, reencodeFile(storedImagePath)));
                        pickedFilePaths.add(storedImagePath);
                        AppUtils.logMessage(getClass().getSimpleName(), "stored image path " + storedImagePath);
                    }
                    else if (((String) paths.get(i)).contains(".jpeg") || ((String) paths.get(i)).contains(".JPEG"))
                    {
                        String filePath = storageDir + "/" + id + ".jpeg";
                        pickedSavedPaths.add(filePath);
                        pickedSavedNames.add(id + ".jpeg");
                        String storedImagePath = saveBitmapToUpload(rotatedBitmap, id + ".jpeg");
                        AppUtils.logMessage(getClass().getSimpleName(), ".JPEG save image path: " + storedImagePath);
                        pickedImages.add(new ImageDetailModel(storedImagePath, filePath, reencodeFile(storedImagePath)));
                        pickedFilePaths.add(storedImagePath);
                        AppUtils.logMessage(getClass().getSimpleName(), "stored image path" + storedImagePath);
                    }
                }
                catch (Exception e)
                {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread, where the shared lists and adapter may be changed. All four lists
         * are added in one step, so images and contactList grow by the same count.
         */
        protected void onPostExecute(Void result)
        {
            savedPaths.addAll(pickedSavedPaths);
            savedNames.addAll(pickedSavedNames);
            images.addAll(pickedImages);
            DriefCaseApplication.contactList.addAll(pickedFilePaths);
            try
            {
                ProgressLoader.getInstance().dismiss();
                imageAdapter.notifyDataSetChanged();
                // selectedFilePaths and images grow together above, so this size equals the list
                // count while they stay aligned. Done is shown even if no path was added.
                takePhotoText.setText("" + DriefCaseApplication.contactList.size());
                doneLayout.setVisibility(View.VISIBLE);
                // Scrolls to the last entry so the newest picked image is visible.
                imageList.smoothScrollToPosition(DriefCaseApplication.contactList.size() - 1);
            }
            catch (Exception e)
            {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * PDFs cannot be edited. For an image, a copy decoded to about 500 px is inserted into
     * MediaStore, the flag and index are set, and ScanActivity opens with both the content Uri and
     * the file path. Because the flag is set, onActivityResult does not add the returned result as
     * a new item.
     */
    @Override
    public void onEditImage(ImageDetailModel imageDetailModel)
    {
        if (imageDetailModel.getPath().toLowerCase().contains(".pdf"))
        {
            return;
        }

        if (!DriefCaseApplication.contactList.isEmpty())
        {
            // The path is read from contactList at the model's index, which relies on contactList
            // and images staying aligned.
            Bitmap croppedImage = decodeSampledBitmap((String) DriefCaseApplication.contactList.get(imageDetailModel.getIndex()), 500, 500);
            try
            {
                Uri editUri = insertBitmapUri(context, croppedImage);
                awaitingScanResult = true;
                scanIndex = imageDetailModel.getIndex();
                Intent intent = new Intent(CameraViewActivity.this, ScanActivity.class);
                intent.putExtra("imageUri", editUri.toString());
                intent.putExtra("image-path", (String) DriefCaseApplication.contactList.get(imageDetailModel.getIndex()));
                startActivityForResult(intent, 3);
            }
            catch (Exception e)
            {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        }

    }

    /**
     * Fits the bitmap into the wanted box while keeping its aspect ratio: the longer side takes
     * the wanted length and the other is scaled by the same ratio. Example: 3000x5000 gives ratio
     * 5000/2048 = 2.44140625 and width (int)(3000/2.44140625) = 1228, so the output is 1228x2048.
     * A square input keeps both wanted sizes.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > height)
        {
            float ratio = (float) width / wantedWidth;
            wantedHeight = (int) (height / ratio);
        }
        else if (height > width)
        {
            float ratio = (float) height / wantedHeight;
            wantedWidth = (int) (width / ratio);
        }
        Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Matrix m = new Matrix();
        // The scale is centred on the output's centre, and the draw below places the source
        // centred on that point, so after scaling the source fills the whole output.
        m.setScale((float) wantedWidth / bitmap.getWidth(), (float) wantedHeight / bitmap.getHeight(), wantedWidth / 2f, wantedHeight / 2f);
        canvas.setMatrix(m);
        // FILTER_BITMAP_FLAG turns on bilinear filtering, which smooths the pixels when the image
        // is scaled down.
        canvas.drawBitmap(bitmap, wantedWidth / 2f - bitmap.getWidth() / 2, wantedHeight / 2f - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return output;
    }

    /**
     * super finishes the screen first. If nothing was collected, it then goes back home through
     * the live navigation activity, or starts a new one when there is none.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        try
        {
            if (images.isEmpty())
            {
                if (AppNavigationActivity.getInstance() != null)
                {
                    AppNavigationActivity.getInstance().returnToHome();
                }
                else
                    startActivity(new Intent(CameraViewActivity.this, AppNavigationActivity.class));
            }
        }
        catch (Exception e)
        {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }

    }
}

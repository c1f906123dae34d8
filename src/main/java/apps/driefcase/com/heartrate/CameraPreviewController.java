/*
 * Opens the device's first listed camera and streams a preview into a caller-supplied Surface with
 * the flash held in torch mode. startPreview looks up the camera id, checks the CAMERA permission,
 * then opens the camera. The open callback creates a one-surface capture session, and that
 * session's callback starts a repeating preview request. Failures are reported by posting what=3
 * messages with a text reason to the supplied Handler. The opened CameraDevice is kept in a field
 * for closeCamera, so closeCamera only has an effect after onOpened has run.
 */
package apps.driefcase.com.heartrate;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import apps.driefcase.com.R;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import unnamed.AlertHelper;
import androidx.core.content.PermissionChecker;

public class CameraPreviewController {
    private String cameraId;
    /**
     * Assigned in onOpened on the camera callback and null until then; closeCamera's catch absorbs
     * the null case.
     */
    private CameraDevice cameraDevice;
    private final Activity activity;
    private CaptureRequest.Builder captureRequestBuilder;
    private CameraCaptureSession captureSession;
    private final Handler handler;

    /**
     * Keeps the activity for system services, permission checks and alerts, and the handler that
     * receives the what=3 error messages.
     */
    CameraPreviewController(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    void startPreview(final Surface surface) {
        CameraManager manager = (CameraManager) this.activity.getSystemService(Context.CAMERA_SERVICE);

        try {
            Objects.requireNonNull(manager);
            // Takes index 0 of the id list. An empty list or a missing service throws, and the
            // catch below reports it as what=3 without returning. cameraId then keeps any earlier
            // value, or stays null on a first call, which makes the method return before opening.
            cameraId = manager.getCameraIdList()[0];
        } catch (CameraAccessException | NullPointerException | ArrayIndexOutOfBoundsException e) {
            Message msg = Message.obtain(handler,3, "No access to camera....");
            handler.sendMessage(msg);
        }

        try{
            // Checked before opening because openCamera throws SecurityException without the
            // permission. A denial is logged, reported as what=3, and nothing is opened.
            if(PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Log.println(Log.ERROR, "camera", "No permission to take photos");
                Message msg = Message.obtain(handler,3, "No permission to take photos");
                handler.sendMessage(msg);
                return;
            }
            if(cameraId == null)
                return;

            Objects.requireNonNull(manager);
            // The null handler argument makes these callbacks run on the calling thread's looper.
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    cameraDevice=camera;
                    CameraCaptureSession.StateCallback stateCallback = new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            captureSession = session;
                            try {
                                // TEMPLATE_PREVIEW combined with FLASH_MODE_TORCH keeps the flash
                                // lit continuously while frames stream to the surface.
                                captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                captureRequestBuilder.addTarget(surface);
                                captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
                                // The repeating request keeps frames flowing until the session or
                                // device is closed; no per-frame capture callback is registered.
                                captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (e.getMessage() != null)
                                    Log.println(Log.ERROR, "camera", e.getMessage());
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            Log.println(Log.ERROR, "camera", "Session configuration failed");
                        }
                    };
                    List<Surface> surfaces = Collections.singletonList(surface);
                    try {
                        // The session is configured with only the given surface, which is the
                        // single target the preview request in onConfigured adds.
                        camera.createCaptureSession(surfaces, stateCallback, null);
                    }catch (Exception ex){
                        ex.printStackTrace();

                        try {
                            AlertHelper alertHelper = AlertHelper.getInstance();
                            // If session creation throws, the user sees an alert and the activity
                            // is finished; any failure while doing so is only printed.
                            alertHelper.showAlert(CameraPreviewController.this.activity, CameraPreviewController.this.activity.getString(R.string.unable_to_start_camera));
                            CameraPreviewController.this.activity.finish();
                        } catch (Exception ex2){
                            ex2.printStackTrace();
                        }
                    }

                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    // Closing on error releases the device, and the what=3 message carries the
                    // numeric CameraDevice error code.
                    camera.close();
                    Message msg = Message.obtain(handler,3, "Camera error " + error);
                    handler.sendMessage(msg);
                }
            },null);
        } catch (CameraAccessException | SecurityException e) {
            // Exceptions without a message are dropped here, with nothing logged or posted.
            if (e.getMessage() != null) {
                Log.println(Log.ERROR, "camera", e.getMessage());
                Message msg = Message.obtain(handler,3, e.getMessage());
                handler.sendMessage(msg);
            }
        }
    }

    void closeCamera(){
        try {
            // Throws NullPointerException if no camera has been opened yet, which the catch turns
            // into a log line.
            cameraDevice.close();
        }catch (Exception e){
            Log.println(Log.ERROR, "camera", "cannot close camera device" + e.getMessage());
        }
    }
}

// Stand-in for the phone's camera as Camera2 reaches it (a device the tests and the start command don't have).
// Robolectric's own Camera2 shadows open a registered camera and configure its capture sessions, but put no frame
// anywhere: here a TextureView gets its SurfaceTexture once it is on screen (as the display's layer gives it), a
// capture draws a frame into each of the request's targets and then reports the capture completed, and an image
// read from an ImageReader holds a plain photo (a JPEG of the reader's size) in its plane. Tests that take
// photos with Camera2 name these shadows in their @Config and register the camera with addCamera.
package apps.driefcase.com;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.Image;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

public final class Camera2StandIn {

    private static final Size PHOTO = new Size(640, 480);
    /** The camera's internal format of JPEG output (HAL_PIXEL_FORMAT_BLOB). */
    private static final int BLOB = 0x21;

    private Camera2StandIn() {
    }

    /** The phone's back camera "0": photos and preview at 640 x 480, no flash. */
    public static void addCamera() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(BLOB, PHOTO).addOutputSize(PHOTO).build());
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        ShadowCameraManager cameras = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE));
        cameras.addCamera("0", characteristics);
    }

    /** A TextureView on screen has its SurfaceTexture, and its listener hears of it. */
    @Implements(TextureView.class)
    public static class Texture extends ShadowTextureView {
        @RealObject
        private TextureView view;

        @Implementation
        protected void onAttachedToWindow() {
            reflector(ViewReflector.class, view).onAttachedToWindow();
            if (view.getSurfaceTexture() == null) {
                SurfaceTexture texture = new SurfaceTexture(false);
                view.setSurfaceTexture(texture);
                if (view.getSurfaceTextureListener() != null) {
                    view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
                }
            }
        }
    }

    @ForType(TextureView.class)
    interface ViewReflector {
        @Direct
        void onAttachedToWindow();
    }

    /** A capture puts a frame in each target (an ImageReader's surface hands it on as an image), then completes. */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @RealObject
        private CameraCaptureSessionImpl session;

        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            for (Surface target : request.getTargets()) {
                target.unlockCanvasAndPost(target.lockCanvas(null));
            }
            if (callback != null) {
                handler.post(() -> callback.onCaptureCompleted(session, request, TotalCaptureResultBuilder.newBuilder().build()));
            }
            return 1;
        }
    }

    /** An ImageReader's image: one plane holding the photo, a JPEG of the reader's size. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Photo extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Image image;

        @Implementation
        protected Image.Plane[] getPlanes() throws ClassNotFoundException {
            Bitmap photo = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(photo).drawColor(Color.LTGRAY);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
            Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            return new Image.Plane[]{(Image.Plane) ReflectionHelpers.callConstructor(plane,
                    ClassParameter.from(image.getClass(), image), ClassParameter.from(int.class, 0),
                    ClassParameter.from(int.class, 0), ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(jpeg.toByteArray())))};
        }
    }
}

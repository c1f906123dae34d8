// Stand-in for CameraX (androidx.camera): the camera is a device, which the app's tests and start command
// don't have. The back-camera selector the upload screen asks for.
package androidx.camera.core;

public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}

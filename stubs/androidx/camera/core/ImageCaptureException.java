// Stand-in for CameraX (androidx.camera): the camera is a device. A capture that could not be saved.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    public ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}

// Stand-in for CameraX (androidx.camera): the camera is a device. Controls of a bound camera (zoom only).
package androidx.camera.core;

public interface CameraControl {
    void setZoomRatio(float ratio);
}

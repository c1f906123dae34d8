// Stand-in for CameraX (androidx.camera): the camera is a device. The current and largest zoom ratio.
package androidx.camera.core;

public interface ZoomState {
    float getZoomRatio();

    float getMaxZoomRatio();
}

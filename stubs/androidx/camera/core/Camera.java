// Stand-in for CameraX (androidx.camera): the camera is a device. The camera a use case was bound to.
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}

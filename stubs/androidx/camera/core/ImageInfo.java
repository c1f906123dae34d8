// Stand-in for CameraX (androidx.camera): the camera is a device. Metadata of one camera frame.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}

// Stand-in for CameraX (androidx.camera): the camera is a device. State of a bound camera (zoom only).
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    LiveData<ZoomState> getZoomState();
}

// Stand-in for CameraX (androidx.camera): the camera is a device. Marks use of ImageProxy.getImage(), which callers opt in to.
package androidx.camera.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface ExperimentalGetImage {
}

// Stand-in for CameraX (androidx.camera): the camera is a device. The preview use case: it hands the
// preview surface provider nothing to draw, as there is no camera feed.
package androidx.camera.core;

public final class Preview {
    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    /** Where a preview would draw; the stand-in camera draws nothing. */
    public interface SurfaceProvider {
    }

    public static final class Builder {
        private int targetRotation;

        public Builder setTargetRotation(int rotation) {
            this.targetRotation = rotation;
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}

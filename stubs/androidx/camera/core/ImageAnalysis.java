// Stand-in for CameraX (androidx.camera): the camera is a device. The frame-analysis use case: the stand-in
// camera has no feed, so the analyzer set here is kept but is handed no frames.
package androidx.camera.core;

import java.util.concurrent.Executor;

public final class ImageAnalysis {
    private final int targetRotation;
    private Executor executor;
    private Analyzer analyzer;

    private ImageAnalysis(int targetRotation) {
        this.targetRotation = targetRotation;
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** Receives each camera frame; it must close the frame when done. */
    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        private int targetRotation;

        public Builder setTargetRotation(int rotation) {
            this.targetRotation = rotation;
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(targetRotation);
        }
    }
}

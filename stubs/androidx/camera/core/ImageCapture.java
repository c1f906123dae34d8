// Stand-in for CameraX (androidx.camera): the camera is a device, which the app's tests and start command
// don't have. Taking a picture writes a plain photo (a JPEG of the configured size) to the output file and
// reports it saved, so the screens that take photos run as they would with a camera.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public final class ImageCapture {
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private final int captureMode;

    private ImageCapture(int captureMode) {
        this.captureMode = captureMode;
    }

    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        executor.execute(() -> {
            Bitmap photo = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            new Canvas(photo).drawColor(Color.LTGRAY);
            try (FileOutputStream out = new FileOutputStream(options.file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, captureMode == CAPTURE_MODE_MINIMIZE_LATENCY ? 80 : 95, out);
                callback.onImageSaved(new OutputFileResults());
            } catch (IOException e) {
                callback.onError(new ImageCaptureException("Could not save the photo", e));
            }
        });
    }

    public static final class Builder {
        private int captureMode = CAPTURE_MODE_MINIMIZE_LATENCY;

        public Builder setCaptureMode(int captureMode) {
            this.captureMode = captureMode;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(captureMode);
        }
    }

    public static final class OutputFileOptions {
        final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class OutputFileResults {
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }
}

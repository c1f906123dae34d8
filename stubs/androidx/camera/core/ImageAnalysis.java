// Stand-in for CameraX (androidx.camera): the camera is a device. The frame-analysis use case: while it is
// bound, the stand-in camera hands its analyzer frames of what it sees, the picture a test or the start
// command put in front of it (setScene); with nothing in front of it, no frames come.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ImageAnalysis {
    private static final long FRAME_INTERVAL_MS = 100;
    private static final ScheduledExecutorService CAMERA = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in-camera");
        t.setDaemon(true);
        return t;
    });

    private static volatile Bitmap scene;

    private final int targetRotation;
    private Executor executor;
    private Analyzer analyzer;
    private volatile boolean bound;

    private ImageAnalysis(int targetRotation) {
        this.targetRotation = targetRotation;
    }

    /** What the stand-in camera sees from now on; null takes the picture away. */
    public static void setScene(Bitmap picture) {
        scene = picture;
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** The camera provider binds and unbinds the use case. */
    public void bind() {
        if (!bound) {
            bound = true;
            nextFrame();
        }
    }

    public void unbind() {
        bound = false;
    }

    // As CameraX's keep-only-latest strategy: the next frame comes once the analyzer closed the last one.
    private void nextFrame() {
        CAMERA.schedule(() -> {
            Bitmap picture = scene;
            if (!bound) {
                return;
            }
            if (picture == null || analyzer == null) {
                nextFrame();
                return;
            }
            Frame frame = new Frame(picture);
            executor.execute(() -> analyzer.analyze(frame));
        }, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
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

    /** One YUV_420_888 frame of the picture: its luminance, with neutral colour planes. */
    private final class Frame implements ImageProxy {
        private final YuvImage image;
        private boolean closed;

        Frame(Bitmap picture) {
            image = new YuvImage(picture);
        }

        @Override
        public Image getImage() {
            return image;
        }

        @Override
        public ImageInfo getImageInfo() {
            return () -> 0;
        }

        @Override
        public synchronized void close() {
            if (!closed) {
                closed = true;
                nextFrame();
            }
        }
    }

    private static final class YuvImage extends Image {
        private final int width;
        private final int height;
        private final Plane[] planes;

        YuvImage(Bitmap picture) {
            width = picture.getWidth();
            height = picture.getHeight();
            int[] pixels = new int[width * height];
            picture.getPixels(pixels, 0, width, 0, 0, width, height);
            byte[] luma = new byte[width * height];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                luma[i] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
            }
            byte[] chroma = new byte[((width + 1) / 2) * ((height + 1) / 2)];
            java.util.Arrays.fill(chroma, (byte) 128);
            planes = new Plane[] {new YuvPlane(luma, width, 1), new YuvPlane(chroma, (width + 1) / 2, 1),
                    new YuvPlane(chroma.clone(), (width + 1) / 2, 1)};
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return System.nanoTime();
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public Rect getCropRect() {
            return new Rect(0, 0, width, height);
        }

        @Override
        public void close() {
        }
    }

    private static final class YuvPlane extends Image.Plane {
        private final ByteBuffer buffer;
        private final int rowStride;
        private final int pixelStride;

        YuvPlane(byte[] data, int rowStride, int pixelStride) {
            this.buffer = ByteBuffer.wrap(data);
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return pixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}

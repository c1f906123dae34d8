package apps.driefcase.com.vitals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

/**
 * Stand-in for the camera preview a finger covers (the camera is a device): the preview's frames are
 * red, their brightness pulsing at the test's rate against the looper's clock, as blood flow does.
 */
@Implements(TextureView.class)
public class FingerOnCamera extends ShadowView {

    /** Beats per minute the frames pulse at. */
    public static volatile int beatsPerMinute = 72;

    /** False: nothing covers the lens and the frames are dark. */
    public static volatile boolean covered = true;

    private SurfaceTexture surface;

    @Implementation
    protected SurfaceTexture getSurfaceTexture() {
        if (surface == null) {
            surface = new SurfaceTexture(false);
        }
        return surface;
    }

    @Implementation
    protected Bitmap getBitmap() {
        // A new frame every 33 ms (30 frames a second), as a camera gives them.
        long frameTime = SystemClock.uptimeMillis() / 33 * 33;
        double phase = frameTime * beatsPerMinute / 60000.0 * 2 * Math.PI;
        int red = covered ? (int) (215 + 35 * Math.sin(phase)) : 40;
        Bitmap frame = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(red, 20, 20));
        return frame;
    }
}

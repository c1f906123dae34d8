/*
 * Declares what a frame-by-frame image decoder offers its callers: queries on its state and
 * position, steps through frames, reset and configuration, plus a nested provider from which it
 * obtains bitmaps and int and byte arrays and to which it returns them.
 */
package unnamed;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Frame-by-frame image decoder.
 */
public interface FrameDecoder {
    int getStatus();

    int getLoopCount();

    Bitmap getNextFrame();

    void advance();

    void setConfig(Bitmap.Config config);

    void clear();

    void resetFrames();

    int getFrameCount();

    ByteBuffer getData();

    int getCurrentFrameIndex();

    /**
     * Supplies and takes back the bitmaps and arrays used while decoding.
     */
    interface BitmapProvider {

        Bitmap obtainBitmap(int width, int height, Bitmap.Config config);

        void releaseBitmap(Bitmap bitmap);

        int[] obtainIntArray(int size);

        void releaseIntArray(int[] array);

        byte[] obtainByteArray(int size);

        void releaseByteArray(byte[] bytes);
    }
}

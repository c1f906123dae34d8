/*
 * Renders text as a QR code bitmap, about 240 by 240, with each dark module drawn as a black pixel
 * and each light one as white, to be fed to a scanner as a picture.
 */
package apps.driefcase.com.pay;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** A printed QR code as the camera sees it: black modules on white. */
public final class QrPicture {

    private QrPicture() {
    }

    public static Bitmap of(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Row-major index: pixel (x, y) sits at y × width + x, the layout
                // Bitmap.createBitmap expects when the stride equals the width.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }
}

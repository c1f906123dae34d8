// Stand-in for ML Kit barcode scanning (see BarcodeScanning): decodes camera frames (YUV) and bitmaps with ZXing
// and reports what it read the way ML Kit does (a URL as TYPE_URL, other text as TYPE_TEXT).
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class ZxingBarcodeScanner implements BarcodeScanner {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "barcode-scanner");
        t.setDaemon(true);
        return t;
    });

    private final BarcodeScannerOptions options;

    ZxingBarcodeScanner(BarcodeScannerOptions options) {
        this.options = options;
    }

    @Override
    public Task<List<Barcode>> process(InputImage image) {
        return Tasks.call(EXECUTOR, () -> decode(image));
    }

    @Override
    public void close() {
    }

    /**
     * Returns at most one barcode, the first ZXing finds, while ML Kit returns every barcode in
     * the image; the rotation in the image is ignored here, while ML Kit uses it.
     */
    private List<Barcode> decode(InputImage image) {
        LuminanceSource source = luminance(image);
        if (source == null) {
            return Collections.emptyList();
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            return Collections.emptyList();
        }
        // Only QR codes keep their format here, where ML Kit reports each real format; any other
        // code comes out as FORMAT_UNKNOWN and is dropped unless all formats were asked for.
        int format = result.getBarcodeFormat() == com.google.zxing.BarcodeFormat.QR_CODE
                ? Barcode.FORMAT_QR_CODE : Barcode.FORMAT_UNKNOWN;
        if (options.formats != Barcode.FORMAT_ALL_FORMATS && (options.formats & format) == 0) {
            return Collections.emptyList();
        }
        List<Barcode> barcodes = new ArrayList<>();
        barcodes.add(new Barcode(new Source(format, result.getText())));
        return barcodes;
    }

    private static LuminanceSource luminance(InputImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image media = image.getMediaImage();
        if (media != null) {
            // YUV_420_888: the Y plane is the luminance.
            Image.Plane y = media.getPlanes()[0];
            ByteBuffer buffer = y.getBuffer();
            buffer.rewind();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            return new PlanarYUVLuminanceSource(data, y.getRowStride(), data.length / y.getRowStride(),
                    0, 0, width, height, false);
        }
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap != null) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            return new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        }
        return null;
    }

    /** What ZXing read, in the form ML Kit's Barcode reads it. */
    private static final class Source implements BarcodeSource {
        private final int format;
        private final String text;

        Source(int format, String text) {
            this.format = format;
            this.text = text;
        }

        @Override
        public int getFormat() {
            return format;
        }

        @Override
        public int getValueType() {
            // Only URL or plain text here; ML Kit also parses types such as Wi-Fi, contact or
            // phone.
            return isUrl() ? Barcode.TYPE_URL : Barcode.TYPE_TEXT;
        }

        private boolean isUrl() {
            String lower = text.toLowerCase();
            return lower.startsWith("http://") || lower.startsWith("https://");
        }

        @Override
        public Barcode.UrlBookmark getUrl() {
            return isUrl() ? new Barcode.UrlBookmark("", text) : null;
        }

        @Override
        public String getDisplayValue() {
            return text;
        }

        @Override
        public String getRawValue() {
            return text;
        }

        @Override
        public byte[] getRawBytes() {
            return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }

        @Override
        public Rect getBoundingBox() {
            // Null here, where ML Kit gives the box and corners.
            return null;
        }

        @Override
        public Point[] getCornerPoints() {
            return null;
        }

        @Override
        public Barcode.CalendarEvent getCalendarEvent() {
            return null;
        }

        @Override
        public Barcode.ContactInfo getContactInfo() {
            return null;
        }

        @Override
        public Barcode.DriverLicense getDriverLicense() {
            return null;
        }

        @Override
        public Barcode.Email getEmail() {
            return null;
        }

        @Override
        public Barcode.GeoPoint getGeoPoint() {
            return null;
        }

        @Override
        public Barcode.Phone getPhone() {
            return null;
        }

        @Override
        public Barcode.Sms getSms() {
            return null;
        }

        @Override
        public Barcode.WiFi getWifi() {
            return null;
        }
    }
}

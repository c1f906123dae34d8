package unnamed;

import android.graphics.Bitmap;

import com.tom_roush.pdfbox.rendering.ImageType;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.IOException;

/**
 * Draws the pages of a PdfDocument into bitmaps (pdfbox-android PDFRenderer).
 */
public class PdfPageRenderer {
    private final PDFRenderer renderer;

    public PdfPageRenderer(PdfDocument pdfDocument) {
        this.renderer = new PDFRenderer(pdfDocument.document);
    }

    public Bitmap renderPage(int pageIndex, float dpi) throws IOException {
        return renderer.renderImageWithDPI(pageIndex, dpi);
    }

    public Bitmap renderPage(int pageIndex, float dpi, ImageType imageType) throws IOException {
        return renderer.renderImageWithDPI(pageIndex, dpi, imageType);
    }
}

package unnamed;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A loaded PDF file (pdfbox-android PDDocument) under the name the viewers use.
 */
public class PdfDocument implements Closeable {
    final PDDocument document;

    private PdfDocument(PDDocument document) {
        this.document = document;
    }

    public static PdfDocument load(InputStream inputStream) throws IOException {
        return new PdfDocument(PDDocument.load(inputStream));
    }

    public static PdfDocument load(File file) throws IOException {
        return new PdfDocument(PDDocument.load(file));
    }

    public static PdfDocument open(File file) throws IOException {
        return load(file);
    }

    public int getPageCount() {
        return document.getNumberOfPages();
    }

    @Override
    public void close() throws IOException {
        document.close();
    }
}

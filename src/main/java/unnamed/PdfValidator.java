package unnamed;

import android.content.Context;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.File;

/**
 * Checks a picked PDF before upload: "VALID", "PASSWORD_PROTECTED" (it opens only with a
 * password) or "CORRUPTED" (it can't be read as a PDF).
 */
public class PdfValidator {
    public static String validate(Context context, File file) {
        PDFBoxResourceLoader.init(context.getApplicationContext());
        try (PDDocument document = PDDocument.load(file)) {
            return document.getNumberOfPages() > 0 ? "VALID" : "CORRUPTED";
        } catch (InvalidPasswordException e) {
            return "PASSWORD_PROTECTED";
        } catch (Exception e) {
            AppUtils.logError("PdfValidator", "Unreadable PDF: " + file, e);
            return "CORRUPTED";
        }
    }
}

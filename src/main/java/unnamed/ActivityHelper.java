package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

/**
 * Screen set-up steps: the PDF renderer's resources are loaded before a PDF is opened
 * (initialize/configure), and setup applies the app font to a screen's views.
 */
public class ActivityHelper {

    public static void initialize(Context context) {
        PDFBoxResourceLoader.init(context.getApplicationContext());
    }

    public static void configure(Context context) {
        initialize(context);
    }

    public static void setup(Activity activity) {
        AppConstants.applyFontRecursively((ViewGroup) activity.findViewById(android.R.id.content));
    }
}

package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

/**
 * Screen set-up steps: the PDF renderer's resources are loaded before a PDF is opened
 * (initialize/configure), and setup fits a screen's content between the system bars.
 */
public class ActivityHelper {

    public static void initialize(Context context) {
        PDFBoxResourceLoader.init(context.getApplicationContext());
    }

    public static void configure(Context context) {
        initialize(context);
    }

    /** On API 35+, where screens draw behind the system bars, pads the content to them. */
    public static void setup(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById(android.R.id.content), (v, insets) -> {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return WindowInsetsCompat.CONSUMED;
            });
        }
    }

    /** The screen's own toolbar becomes its action bar. */
    public static void setupToolbar(Toolbar toolbar, AppCompatActivity activity) {
        activity.setSupportActionBar(toolbar);
    }

    public static void hideKeyboard(Activity activity) {
        AppConstants.hideKeyboardForActivity(activity);
    }

    public static void closeKeyboard(Context context) {
        AppConstants.hideKeyboardForContext(context);
    }
}

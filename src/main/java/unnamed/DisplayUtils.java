package unnamed;

import android.content.Context;

/**
 * Screen measures the QR finder views lay their scan frame out by.
 */
public class DisplayUtils {

    /** Width of the display in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

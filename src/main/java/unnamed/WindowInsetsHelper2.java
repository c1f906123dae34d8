package unnamed;

import android.view.WindowInsets;

public abstract class WindowInsetsHelper2 {

    /**
     * Creates a WindowInsets.Builder initialized from the given insets.
     */
    public static WindowInsets.Builder createBuilder(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }
}

package unnamed;

import android.content.Context;

/**
 * The progress loader under the name some screens use; it shows and hides the same dialog as
 * LoaderManager.
 */
public class ProgressLoader extends LoaderManager {

    private static final ProgressLoader INSTANCE = new ProgressLoader();

    public static ProgressLoader getInstance() {
        return INSTANCE;
    }

    public static ProgressLoader getInstance(Context context) {
        LoaderManager.getInstance(context);
        return INSTANCE;
    }
}

package unnamed;

import android.content.Context;

/**
 * The progress loader under the name some screens use; it shows and hides the same dialog as
 * LoaderManager.
 */
public class ProgressDialogManager extends LoaderManager {

    private static final ProgressDialogManager INSTANCE = new ProgressDialogManager();

    public static ProgressDialogManager getInstance() {
        return INSTANCE;
    }

    public static ProgressDialogManager getInstance(Context context) {
        LoaderManager.getInstance(context);
        return INSTANCE;
    }

    public static ProgressDialogManager forContext(Context context) {
        return getInstance(context);
    }
}

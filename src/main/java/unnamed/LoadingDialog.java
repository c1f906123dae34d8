package unnamed;

import android.app.Activity;

/**
 * The progress loader under the name some screens use; it shows and hides the same dialog as
 * LoaderManager. show(activity) shows it over the given activity.
 */
public class LoadingDialog extends LoaderManager {

    private static final LoadingDialog INSTANCE = new LoadingDialog();

    public static LoadingDialog getInstance() {
        return INSTANCE;
    }

    public static LoadingDialog getInstance(Activity activity) {
        LoaderManager.getInstance(activity);
        return INSTANCE;
    }

    public void show(Activity activity) {
        LoaderManager.getInstance(activity).show();
    }
}

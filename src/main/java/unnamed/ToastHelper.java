/*
 * A single shared instance routes every message method through show. show runs on the activity's
 * UI thread and replaces any visible toast, so only the newest message stays up. The last toast is
 * held in a static field that dismiss and show share across callers.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows short messages as toasts. setShowing shows or hides the progress loader over the current
 * screen; dismiss takes the last toast off the screen.
 */
public class ToastHelper {

    private static final ToastHelper INSTANCE = new ToastHelper();
    /**
     * Static and only touched on the UI thread, through show's runnable, or by callers of dismiss.
     */
    private static Toast lastToast;

    protected ToastHelper() {
    }

    public static ToastHelper getInstance() {
        return INSTANCE;
    }

    public static void dismiss() {
        if (lastToast != null) {
            lastToast.cancel();
            lastToast = null;
        }
    }

    public void show(Activity activity, String message) {
        // A null activity or message is ignored silently.
        if (activity == null || message == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // Cancels the previous toast first so that messages do not queue one after another.
            dismiss();
            // LENGTH_LONG is used for every variant, including errors.
            lastToast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
            lastToast.show();
        });
    }

    public void showToast(Activity activity, String message) {
        show(activity, message);
    }

    public void showMessage(Activity activity, String message) {
        show(activity, message);
    }

    public void showAlert(Activity activity, String message) {
        show(activity, message);
    }

    public void showError(Activity activity, String message) {
        show(activity, message);
    }

    public void setShowing(boolean showing) {
        if (showing) {
            LoaderManager.getInstance().show();
        } else {
            LoaderManager.getInstance().hide();
        }
    }
}

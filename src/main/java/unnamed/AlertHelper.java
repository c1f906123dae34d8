/*
 * A stateless helper used through one shared instance. The alert methods all funnel into
 * showAlert, and the progress switch delegates to LoaderManager.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows a message in an alert with an OK button. setProgressVisible shows or hides the progress
 * loader over the current screen.
 */
public class AlertHelper {

    private static final AlertHelper INSTANCE = new AlertHelper();

    public static AlertHelper getInstance() {
        return INSTANCE;
    }

    public void showAlert(Activity activity, String message) {
        // A finishing activity cannot host a dialog, so the call is dropped; an empty message is
        // still shown.
        if (activity == null || activity.isFinishing() || message == null) {
            return;
        }
        // Posting to the UI thread lets network callbacks call this from any thread. The dialog is
        // not cancelable, so only OK dismisses it.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show());
    }

    public void show(Activity activity, String message) {
        showAlert(activity, message);
    }

    public void showMessage(Activity activity, String message) {
        showAlert(activity, message);
    }

    public void showError(Activity activity, String message) {
        showAlert(activity, message);
    }

    public void setProgressVisible(boolean visible) {
        if (visible) {
            LoaderManager.getInstance().show();
        } else {
            LoaderManager.getInstance().hide();
        }
    }
}

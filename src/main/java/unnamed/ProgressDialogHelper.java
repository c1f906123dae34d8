package unnamed;

import android.app.Dialog;

/**
 * Holds the progress dialog a screen shows while a request runs (DashboardFragment).
 * reset() closes the dialog if one is showing and forgets it.
 */
public class ProgressDialogHelper {

    private Dialog dialog;

    public void reset() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}

/*
 * Builds one AlertDialog in the constructor; setCancelable and show both act on that same dialog,
 * so cancelability can be set before or after it is shown.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message with one OK button that reports to the listener's onConfirm.
 */
public class InfoDialog {

    private final AlertDialog dialog;

    public InfoDialog(Context context, String message, DialogActionListener listener) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.onConfirm())
                .create();
    }

    public void setCancelable(boolean cancelable) {
        // Decides whether back or an outside tap may close it; closing that way does not call
        // onConfirm.
        dialog.setCancelable(cancelable);
    }

    public void show() {
        dialog.show();
    }
}

package unnamed;

import android.content.Context;

/**
 * Asks the user to confirm an action (delete, deny, link); the positive button's label can be
 * changed, e.g. to "Delete".
 */
public class ConfirmDialog extends MessageDialog {

    public ConfirmDialog(Context context, DialogCallback callback, String message) {
        super(context, callback, null, message, null, null);
    }

    public ConfirmDialog(Context context, DialogCallback callback, String title, String message, String positiveText, String negativeText) {
        super(context, callback, title, message, positiveText, negativeText);
    }

    public void setConfirmButtonText(String text) {
        setButtonText(text);
    }

    public void setPositiveText(String text) {
        setButtonText(text);
    }
}

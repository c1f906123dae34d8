package unnamed;

import android.content.Context;

/**
 * Asks the user to confirm an opt-in, with the given title, message and button labels.
 */
public class ConfirmationDialog extends MessageDialog {

    public ConfirmationDialog(Context context, DialogCallback callback, String title, String message, String positiveText, String negativeText) {
        super(context, callback, title, message, positiveText, negativeText);
    }
}

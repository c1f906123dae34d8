package unnamed;

import android.content.Context;

/**
 * Explains a permission or an opt-in and lets the user go on (e.g. to the settings) or not.
 */
public class PermissionDialog extends MessageDialog {

    public PermissionDialog(Context context, DialogCallback callback, String title, String message, String positiveText, String negativeText) {
        super(context, callback, title, message, positiveText, negativeText);
    }
}

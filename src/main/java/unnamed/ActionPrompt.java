package unnamed;

import android.content.Context;

/**
 * Puts a message to the user with OK and Cancel; execute shows it.
 */
public class ActionPrompt extends MessageDialog {

    public ActionPrompt(Context context, String message, DialogCallback callback) {
        super(context, message, callback);
    }

    public void execute() {
        show();
    }
}

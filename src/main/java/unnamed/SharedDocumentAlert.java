/*
 * Builds a fresh untitled dialog on each show call. Each button calls the callback first and then
 * dismisses the dialog. Either choice closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import apps.driefcase.com.R;

/**
 * Shows a message about a shared document and asks the user to go on (confirm) or stop (cancel).
 */
public class SharedDocumentAlert {
    private final Context context;
    private final DialogCallback callback;
    private final String message;

    public SharedDocumentAlert(Context context, DialogCallback callback, String message) {
        this.context = context;
        this.callback = callback;
        this.message = message;
    }

    public void show() {
        // A new Dialog per call, so calling show twice gives two separate dialogs.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_shared_document);
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
        Button btnOk = dialog.findViewById(R.id.tv_send);
        Button btnCancel = dialog.findViewById(R.id.cancel);
        btnCancel.setOnClickListener(v -> {
            // Runs before dismiss, so the callback acts while the dialog is still showing.
            callback.onCancel();
            dialog.dismiss();
        });
        btnOk.setOnClickListener(v -> {
            callback.onConfirm();
            dialog.dismiss();
        });
        dialog.show();
    }
}

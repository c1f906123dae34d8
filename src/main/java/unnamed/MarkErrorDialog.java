/*
 * Reuses the add-tag layout, retitled as mark-as-error, and fills its input with initialText. On
 * send it stores the trimmed text and then calls onConfirm, so the callback can read the result
 * through getErrorText. Cancel calls onCancel before dismissing, while the back button only
 * dismisses and calls neither callback.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import apps.driefcase.com.R;

/**
 * Asks what is wrong with the selected documents before they are marked as error. The typed text
 * is read with getErrorText from the confirm callback.
 */
public class MarkErrorDialog {
    private final Context context;
    private final DialogCallback callback;
    private final String initialText;
    private EditText errorInput;
    /**
     * Changes only when send is pressed, so after a cancel or a back press it still holds its
     * earlier value.
     */
    private String errorText = "";

    public MarkErrorDialog(Context context, DialogCallback callback, String initialText) {
        this.context = context;
        this.callback = callback;
        this.initialText = initialText;
    }

    public String getErrorText() {
        return errorText;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_tag);
        ((TextView) dialog.findViewById(R.id.tvcircle)).setText(R.string.mark_as_error);
        errorInput = dialog.findViewById(R.id.txt_notificationtext);
        errorInput.setText(initialText);
        Button btnSend = dialog.findViewById(R.id.tv_send);
        Button btnCancel = dialog.findViewById(R.id.cancel);
        // Closes the dialog without telling the callback, unlike the cancel button.
        dialog.findViewById(R.id.backBtn).setOnClickListener(v -> dialog.dismiss());
        btnCancel.setOnClickListener(v -> {
            callback.onCancel();
            dialog.dismiss();
        });
        btnSend.setOnClickListener(v -> {
            // Assigned before onConfirm runs, so the callback sees the text just typed.
            errorText = errorInput.getText().toString().trim();
            callback.onConfirm();
            dialog.dismiss();
        });
        dialog.show();
    }
}

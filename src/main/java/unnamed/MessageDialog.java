/*
 * Stores the texts and flags and builds the AlertDialog only in show(). Setters called after that
 * also update the live dialog. OK and Cancel texts come from string resources when null is passed.
 * The positive button calls onConfirm. The Cancel button and any cancel of a cancelable dialog
 * call onCancel.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import apps.driefcase.com.R;

/**
 * An alert with a message, an OK and a Cancel button. OK calls the callback's onConfirm, Cancel
 * (or backing out of a cancelable dialog) its onCancel. The other dialogs of the app are this
 * alert with other texts.
 */
public class MessageDialog {

    protected final Context context;
    protected final DialogCallback callback;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private boolean cancelable;
    private boolean cancelButtonHidden;
    /**
     * Null until show() runs, and each setter checks it so it can be called before or after
     * showing.
     */
    private AlertDialog dialog;

    public MessageDialog(Context context, String message, DialogCallback callback) {
        this(context, callback, null, message, null, null);
    }

    /**
     * Subclasses pass their own title and button texts here; null button texts fall back to the OK
     * and Cancel resources.
     */
    protected MessageDialog(Context context, DialogCallback callback, String title, String message, String positiveText, String negativeText) {
        this.context = context;
        this.callback = callback;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText != null ? positiveText : context.getString(R.string.ok);
        this.negativeText = negativeText != null ? negativeText : context.getString(R.string.cancel);
    }

    public void setTitle(String title) {
        this.title = title;
        if (dialog != null) {
            dialog.setTitle(title);
        }
    }

    public void setButtonText(String text) {
        positiveText = text;
        if (dialog != null) {
            // Reaches the button through the live dialog; the builder already displayed it in
            // show(), so getButton returns the created button.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(text);
        }
    }

    public void setPositiveLabel(String text) {
        setButtonText(text);
    }

    public void setPositiveButtonText(String text) {
        setButtonText(text);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    /**
     * When called before show(), the negative button is never added; after show(), the existing
     * button is hidden.
     */
    public void hideCancelButton() {
        cancelButtonHidden = true;
        if (dialog != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
        }
    }

    /**
     * Adds the member's details under the message when showDetails is set: name, mobile number,
     * date of birth and gender. The member id is not shown.
     */
    public void populate(boolean showDetails, String firstName, String middleName, String lastName, String mobileNumber,
                         String birthDate, String gender, String memberId) {
        if (!showDetails) {
            return;
        }
        // Joins the name parts with single spaces and skips null or empty middle and last names.
        // For example, "A", null, "B" gives "A B".
        StringBuilder name = new StringBuilder(firstName == null ? "" : firstName);
        for (String part : new String[]{middleName, lastName}) {
            if (part != null && !part.isEmpty()) {
                name.append(' ').append(part);
            }
        }
        // Each null field becomes an empty line, and every call appends again to the current
        // message rather than replacing it.
        message = message + "\n\n" + name + "\n" + nonNull(mobileNumber) + "\n" + nonNull(birthDate) + "\n" + nonNull(gender);
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }

    public void show() {
        // When the context is a finishing Activity, nothing is shown and neither callback ever
        // fires.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, (d, which) -> callback.onConfirm())
                .setOnCancelListener(d -> callback.onCancel());
        if (title != null) {
            builder.setTitle(title);
        }
        if (!cancelButtonHidden) {
            builder.setNegativeButton(negativeText, (d, which) -> callback.onCancel());
        }
        // Each call builds a new dialog; the field keeps only the most recent one, which dismiss()
        // then acts on.
        dialog = builder.show();
    }

    public void showDialog() {
        show();
    }

    public void display() {
        show();
    }

    public void dismiss() {
        // Safe to call before show() or after the dialog is gone, because of the null and
        // isShowing checks.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}

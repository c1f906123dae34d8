package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import apps.driefcase.com.R;
import apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.OnConfirmAppointmentListener;

/**
 * Asks the user to confirm a booking: shows the given message with Confirm and Cancel. Confirm hands over to the
 * listener (which dismisses the dialog); Cancel only closes it.
 */
public class ConfirmAppointmentDialog extends AlertDialog {

    public ConfirmAppointmentDialog(Context context, final OnConfirmAppointmentListener listener, String message) {
        super(context);
        setTitle(R.string.book_appointment_for);
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
    }
}

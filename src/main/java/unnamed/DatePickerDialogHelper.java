package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * A date picker dialog that hands the picker to its listener once a date is set. With
 * pastOnly the latest date offered is today (birth dates, document dates).
 */
public class DatePickerDialogHelper {

    private final DatePickerDialog dialog;

    public DatePickerDialogHelper(Context context, DatePickerListener listener, int year, int month, int day, boolean pastOnly) {
        dialog = new DatePickerDialog(context, (view, y, m, d) -> listener.onDateSet(view), year, month, day);
        if (pastOnly) {
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
    }

    public void setMinDate(long minDate) {
        dialog.getDatePicker().setMinDate(minDate);
    }

    public void show() {
        dialog.show();
    }
}

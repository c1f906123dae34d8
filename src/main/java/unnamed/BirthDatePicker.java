package unnamed;

import android.content.Context;

/**
 * Date-of-birth picker: a DatePickerDialogHelper whose execute() opens the dialog.
 */
public class BirthDatePicker extends DatePickerDialogHelper {

    public BirthDatePicker(Context context, DatePickerListener listener, int year, int month, int day, boolean pastOnly) {
        super(context, listener, year, month, day, pastOnly);
    }

    public void execute() {
        show();
    }
}

package unnamed;

import android.widget.DatePicker;

/**
 * Called when the user sets a date in a DatePickerDialogHelper; the picker holds the date.
 */
public interface DatePickerListener {

    void onDateSet(DatePicker view);
}

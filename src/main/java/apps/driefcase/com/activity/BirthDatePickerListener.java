/*
 * Copies the date chosen in a DatePicker into a shared Calendar and shows it on the owner's
 * date-of-birth view as dd-MMM-yyyy. For example, 5 March 1990 shows as 05-Mar-1990.
 */
package apps.driefcase.com.activity;

import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.DatePickerListener;

class BirthDatePickerListener implements DatePickerListener {

    private final AddEditMember owner;
    /**
     * This Calendar is supplied by the caller. Only its year, month and day are overwritten; the
     * time fields keep their values.
     */
    private final Calendar calendar;

    BirthDatePickerListener(AddEditMember owner, Calendar calendar) {
        this.owner = owner;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePicker view) {
        calendar.set(Calendar.YEAR, view.getYear());
        // DatePicker months are zero-based, like Calendar.MONTH, so no adjustment is needed.
        calendar.set(Calendar.MONTH, view.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, view.getDayOfMonth());
        // Locale.US keeps English month abbreviations whatever the device locale is.
        SimpleDateFormat stringFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        owner.getDobView().setText(stringFormat.format(calendar.getTime()));
    }
}

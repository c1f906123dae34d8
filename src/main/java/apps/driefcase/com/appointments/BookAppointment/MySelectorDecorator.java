/*
 * Supplies a single selection drawable for the booking calendar. The drawable is loaded once in
 * the constructor, and shouldDecorate accepts every day, so decorate hands the same drawable to
 * every day view.
 */
package apps.driefcase.com.appointments.BookAppointment;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import apps.driefcase.com.R;

/**
 * Draws the selected day of the booking calendar in the app's selection circle.
 */
public class MySelectorDecorator implements DayViewDecorator {

    private final Drawable drawable;

    public MySelectorDecorator(Activity context) {
        // Loaded once from the given activity, so every decorated day shares this one instance.
        drawable = ContextCompat.getDrawable(context, R.drawable.circle_date_selection_blue);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Returning true applies the selection drawable to all days; the calendar itself decides
        // which day shows as selected.
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(drawable);
    }
}

/*
 * Marks past days on the booking calendar as disabled: the calendar asks shouldDecorate about each
 * day and calls decorate for those that return true.
 */
package apps.driefcase.com.appointments.BookAppointment;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Days before today cannot be picked on the booking calendar.
 */
public class DisabledDaysDecorator implements DayViewDecorator {

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Today is not before itself, so today stays enabled.
        return day.isBefore(CalendarDay.today());
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setDaysDisabled(true);
    }
}

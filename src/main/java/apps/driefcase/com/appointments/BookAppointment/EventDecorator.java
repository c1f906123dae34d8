/*
 * Calendar decorator that marks each day in a fixed set with a colored dot. The calendar asks
 * shouldDecorate for each day and calls decorate for the days that match.
 */
package apps.driefcase.com.appointments.BookAppointment;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;

/**
 * Highlight a provided set of dates in given color
 */
public class EventDecorator implements DayViewDecorator {

    private final int color;
    private final HashSet<CalendarDay> dates;

    public EventDecorator(int color, Collection<CalendarDay> dates) {
        this.color = color;
        // Copies the dates into a HashSet, so later changes to the caller's collection have no
        // effect and lookups go by hash.
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(5.0F, color));
    }
}

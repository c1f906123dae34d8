/*
 * A calendar decorator: the calendar asks shouldDecorate about each day and calls decorate for the
 * days in the given set.
 */
package unnamed;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

/**
 * Marks the days that have bookable slots with a dot.
 */
public class DateDecorator implements DayViewDecorator {
    private final HashSet<CalendarDay> dates;

    public DateDecorator(Collection<CalendarDay> dates) {
        // The days are copied into a HashSet, so later changes to the caller's collection have no
        // effect and each check is a hash lookup on CalendarDay equality.
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // A dot span of radius 5.
        view.addSpan(new DotSpan(5));
    }
}

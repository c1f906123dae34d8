/*
 * Calendar decorator that singles out one day, today unless setDate changes it, and draws that
 * day's number bold at 1.3 times the normal size.
 */
package apps.driefcase.com.appointments.BookAppointment;

import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Date;

import com.prolificinteractive.materialcalendarview.DayViewDecorator;

/**
 * Use a custom Span to bolden text
 */
public class OneDayDecorator implements DayViewDecorator {

    private CalendarDay date;

    public OneDayDecorator() {
        date = CalendarDay.today();
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Matches by CalendarDay equality, so only the day counts, not the time of day.
        return day.equals(this.date);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        // The factor 1.3f makes the day's text 30% larger.
        view.addSpan(new RelativeSizeSpan(1.3f));
    }

    public void setDate(Date date) {
        this.date = CalendarDay.from(date);
    }
}

package unnamed;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.List;

/**
 * Callback that receives a list of dates from a calendar widget.
 */
public interface DatesSelectedListener {
    /**
     * @param widget the widget related to the event
     * @param dates  the dates reported by the widget
     */
    void onDatesSelected(MaterialCalendarView widget, List dates);
}

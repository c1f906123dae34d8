package apps.driefcase.com.customview.calendar_material;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;

/**
 * The booking calendar: the library's MaterialCalendarView with its month arrows reachable, so
 * the screen's own next and previous month buttons can press them.
 */
public class MaterialCalendarView extends com.prolificinteractive.materialcalendarview.MaterialCalendarView {

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getFutureButton() {
        return arrow("buttonFuture");
    }

    public View getPastButton() {
        return arrow("buttonPast");
    }

    private View arrow(String name) {
        try {
            Field field = com.prolificinteractive.materialcalendarview.MaterialCalendarView.class.getDeclaredField(name);
            field.setAccessible(true);
            return (View) field.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

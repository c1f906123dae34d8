/*
 * Spinner that reports position 0 as the selection while its own click is being handled, so
 * whatever the superclass reads during performClick sees the first item; at other times the real
 * selection is returned.
 */
package apps.driefcase.com.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinnerSelection extends AppCompatSpinner {

    private boolean selectionEnabled = true;

    public CustomSpinnerSelection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getSelectedItemPosition() {


        if (selectionEnabled){
            return super.getSelectedItemPosition();
        } else {
            return 0;
        }

    }

    @Override
    public boolean performClick() {
        // The flag is cleared only for the duration of the super call and then restored, so later
        // reads return the real position.
        selectionEnabled = false;
        boolean result = super.performClick();
        selectionEnabled = true;
        return result;
    }
}

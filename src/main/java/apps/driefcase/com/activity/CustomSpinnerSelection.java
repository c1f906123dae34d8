package apps.driefcase.com.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner whose selected position reads as 0 while performClick runs, so anything opening the
 * dropdown sees the first item.
 */
public class CustomSpinnerSelection extends Spinner {

    private boolean selectionAllowed = true;  //<- false while the dropdown is being opened

    public CustomSpinnerSelection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getSelectedItemPosition() {
        return selectionAllowed ? super.getSelectedItemPosition(): 0; //<- return first item if 'not allowed'
    }

    @Override
    public boolean performClick() {
        selectionAllowed = false;           //<- disallow selection (deny)
        // If super.performClick throws, selectionAllowed stays false, and the position reads 0
        // from then on.
        final boolean res = super.performClick();
        selectionAllowed = true;            //<- re-allow selection
        return res;
    }

}

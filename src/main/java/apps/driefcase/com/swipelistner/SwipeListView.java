package apps.driefcase.com.swipelistner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows can be swiped open to show their actions (the appointment's edit and delete
 * row). closeSwipe puts a row's front view back.
 */
public class SwipeListView extends ListView {

    public SwipeListView(Context context) {
        super(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void closeSwipe(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        View front = row == null ? null : row.findViewById(apps.driefcase.com.R.id.front_row);
        if (front != null) {
            front.setTranslationX(0);
        }
    }
}

/*
 * Contract for a popup that can be shown, dismissed and checked for visibility, and that exposes
 * its ListView.
 */
package unnamed;

import android.widget.ListView;

public interface PopupHost {
    boolean isShowing();

    void show();

    void dismiss();

    ListView getListView();
}

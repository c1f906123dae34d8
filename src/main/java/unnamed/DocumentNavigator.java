package unnamed;

import android.app.Activity;

/**
 * Which document of the open list is being viewed, so the viewers can step to the previous or
 * next one. The flag is the list screen to close when a viewer closes, if one was set.
 */
public class DocumentNavigator {
    private static int currentIndex = 0;
    private static Activity flag;

    public static void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    public static int getIndex() {
        return currentIndex;
    }

    public static Activity getFlag() {
        return flag;
    }

    /**
     * The viewer to close once the next one is shown.
     */
    static void setFlag(Activity viewer) {
        flag = viewer;
    }
}

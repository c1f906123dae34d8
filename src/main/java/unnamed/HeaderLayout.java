/*
 * Looks up the shared header views of an activity once, in the constructor, and exposes them as
 * public fields. Each field holds whatever findViewById returns, so it is null where the
 * activity's layout has no such id; it must be built after the activity has set its content view.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import apps.driefcase.com.R;

/**
 * The views of the common screen header (layout_header, included by the screen's layout).
 */
public class HeaderLayout {
    public View toolbar;
    public View headerBackground;
    public View backButton;
    public View homeIcon;
    public View rightButton;
    public View rightIcon;
    public View titleView;
    public View centerIcon;
    public View uploadIcon;
    public View settingsIcon;

    public HeaderLayout(Activity activity) {
        toolbar = activity.findViewById(R.id.header_layout);
        // Not a separate view: background changes and toolbar changes act on the same
        // header_layout view.
        headerBackground = toolbar;
        backButton = activity.findViewById(R.id.header_back);
        homeIcon = activity.findViewById(R.id.header_home);
        rightButton = activity.findViewById(R.id.header_right_button);
        rightIcon = activity.findViewById(R.id.header_right_icon);
        titleView = activity.findViewById(R.id.header_title);
        centerIcon = activity.findViewById(R.id.header_center_icon);
        uploadIcon = activity.findViewById(R.id.header_upload);
        settingsIcon = activity.findViewById(R.id.header_settings);
    }
}

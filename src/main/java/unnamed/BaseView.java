package unnamed;

import android.app.Activity;

/**
 * What every appointment screen gives its presenter: the screen itself and a way to show an error
 * given as a string resource id.
 */
public interface BaseView {

    Activity getActivity();

    void showError(int messageId);
}

/*
 * Wraps a FrameLayout so callers can add a ContentViewProvider's view to it and set its layout
 * parameters; the constructor is package-private.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FrameContainer {

   private final FrameLayout container;

    FrameContainer(FrameLayout container) {
        this.container = container;
    }

    public void addContent(ContentViewProvider provider){
        // Each call appends another child, and earlier views stay.
        container.addView(provider.getView());
    }

    public FrameLayout getContainer() {
        return container;
    }

    public void setContainerParams(ViewGroup.LayoutParams params){
        container.setLayoutParams(params);
    }

}

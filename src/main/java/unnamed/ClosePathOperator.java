/*
 * Handles the path-closing operator "h", closing the current subpath only when a current point
 * exists and otherwise logging a warning.
 */
package unnamed;

import android.util.Log;

import java.util.List;

public final class ClosePathOperator extends PathOperator {
    @Override
    public String getName() {
        return "h";
    }

    @Override
    public void process(ContentStream contentStream, List list) {
        if (this.graphicsContext.getCurrentPoint() == null) {
            Log.w("PdfBox-Android", "ClosePath without initial MoveTo");
        } else {
            this.graphicsContext.closePath();
        }
    }
}

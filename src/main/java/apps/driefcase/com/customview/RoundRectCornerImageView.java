/*
 * Clips its image to a rounded rectangle with a fixed 18-pixel corner radius.
 */
package apps.driefcase.com.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundRectCornerImageView extends ImageView {

    private final float cornerRadius = 18.0f;

    private Path path;

    private RectF bounds;

    public RoundRectCornerImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPath();
    }

    private void initPath() {
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds = new RectF(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        // Clipping before the superclass draws keeps image pixels outside the rounded corners from
        // showing.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}

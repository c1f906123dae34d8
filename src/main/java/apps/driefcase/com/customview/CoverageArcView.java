/*
 * Draws a semicircular gauge: a full blue top half-arc with a green arc over it whose sweep grows
 * from zero to a given fraction. setConsumedPercentAnimated starts a decelerating 1.2 s animation.
 * Its updates store the current fraction in animatedPercent and invalidate, and onDraw converts
 * that fraction to degrees.
 */
package apps.driefcase.com.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class CoverageArcView extends View {
    private Paint trackPaint, progressPaint, remainingPaint;
    /**
     * Reused on every draw instead of allocating a new rectangle each frame.
     */
    private RectF arcBounds = new RectF();
    private float animatedPercent = 0f;
    private float consumedPercent = 0f;

    public CoverageArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.parseColor("#E5E7EB")); // light gray
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(80f);
        trackPaint.setStrokeCap(Paint.Cap.BUTT);

        progressPaint = new Paint(trackPaint);
        progressPaint.setColor(Color.parseColor("#37AF4B")); // green

        remainingPaint = new Paint(trackPaint);
        remainingPaint.setColor(Color.parseColor("#1974BA")); // blue
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float padding = 40f;
        // The oval runs from 40 px down to twice the view height, so its centre sits 20 px below
        // the bottom edge and only the top half-arc from 180 to 360 degrees shows inside the view.
        arcBounds.set(padding, padding, getWidth() - padding, getHeight() * 2);

        // Draw full track in remaining color
        canvas.drawArc(arcBounds, 180, 180, false, remainingPaint);

        // Draw consumed portion on top
        float sweep = animatedPercent * 180f;
        // The sweep is the fraction times 180, so 0.25 gives 45 degrees and 1.0 covers the whole
        // track.
        canvas.drawArc(arcBounds, 180, sweep, false, progressPaint);
    }

    public void setConsumedPercentAnimated(float percent) {
        this.consumedPercent = percent;

        // percent is expected as a fraction of 1, not 0 to 100. Each call animates from 0 again
        // rather than from the value currently shown.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, percent);
        animator.setDuration(1200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(this::updateProgress);
        animator.start();
    }

    private void updateProgress(ValueAnimator animation) {
        animatedPercent = (float) animation.getAnimatedValue();
        invalidate();
    }

}

/*
 * Draws a white rounded rectangle with a light outline, then a darker stroke one eighth of the
 * outline long that travels around it in a loop. An infinite linear ValueAnimator, started from
 * the constructor and restarted on attach, feeds updateProgress, which stores the value in
 * progress and invalidates so onDraw repaints. Detaching cancels the animator. onDraw rebuilds the
 * outline path every frame and hands it to drawAnimatedSegment, which cuts out the moving piece.
 */
package apps.driefcase.com.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import apps.driefcase.com.R;

public class AnimatedBorderDrawable extends View {
    private Paint fillPaint, lightBorderPaint,borderPaint;
    /**
     * Used for both corner radii of the fill, the soft border and the measured outline path, so
     * all three shapes line up.
     */
    private float cornerRadius = 30f; // Adjust this for your corner radius
    private ValueAnimator animator;
    /**
     * Animator value in the range 0 to 4; drawAnimatedSegment divides it by 4 to get a fraction of
     * the outline length.
     */
    private float progress = 0f;

    public AnimatedBorderDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The 10 px inset keeps the 12 px highlight stroke inside the view bounds, since that
        // stroke extends 6 px outside the path.
        RectF rect = new RectF(10, 10, getWidth() - 10, getHeight() - 10);

        // Draw filled rounded background
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);

        // Draw the soft border
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, lightBorderPaint);

        // Draw animated highlight border
        drawAnimatedSegment(canvas, rect, progress);
    }

    private void drawAnimatedSegment(Canvas canvas, RectF rect, float progress) {
        Path path = new Path();
        PathMeasure pm = new PathMeasure();
        Path roundRectPath = new Path();

        roundRectPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        pm.setPath(roundRectPath, false);

        float length = pm.getLength();
        float segmentLength = length / 8f;
        // As progress runs from 0 to 4, start runs from 0 to the full length, so one animator
        // cycle is one lap of the border.
        float start = (progress / 4f) * length;
        float end = start + segmentLength;

        // When the segment passes the path end it is split in two: with progress 3.8, start is
        // 0.95 of the length and end is 1.075, so the pieces cover 0.95–1.0 and 0–0.075 of the
        // length.
        if (end > pm.getLength()) {
            // handle wrapping around the end and start
            Path first = new Path();
            Path last = new Path();

            // Each getSegment call begins its piece with a moveTo, so the two pieces are not
            // joined by a stray line across the shape.
            pm.getSegment(start, pm.getLength(), first, true);
            pm.getSegment(0f, end - pm.getLength(), last, true);

            path.addPath(first);
            path.addPath(last);
        } else {
            pm.getSegment(start, end, path, true);
        }

        canvas.drawPath(path, borderPaint);
    }

    private void initPaints(Context context) {
        fillPaint = new Paint();

        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);


        // Soft border stroke: light and thinner
        lightBorderPaint = new Paint();
        lightBorderPaint.setColor(context.getColor( R.color.theme_blue_light));
        lightBorderPaint.setStyle(Paint.Style.STROKE);
        lightBorderPaint.setStrokeWidth(8f);
        lightBorderPaint.setAntiAlias(true);

        // Animated border stroke: darker and animated
        borderPaint = new Paint();
        borderPaint.setColor(context.getColor(R.color.theme_blue));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(12f);
        borderPaint.setAntiAlias(true);

        // Animator for sliding effect
        animator = ValueAnimator.ofFloat(0f, 4f); // 4 corners
        animator.setDuration(5000); // 5 seconds
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> updateProgress(animation));
        // Starting here means the animation already runs from construction, before the view is
        // attached.
        animator.start();
    }

    private void updateProgress(ValueAnimator animation) {
        progress = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check avoids restarting an animator still running from the constructor; after a
        // detach has cancelled it, it is started again here.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the update callbacks, which would otherwise keep invalidating a view
        // that is no longer on screen.
        animator.cancel();
        super.onDetachedFromWindow();
    }

}

/*
 * Draws a white filled circle with a right-pointing chevron of two round-capped lines.
 * Construction only sets up the paints; onMeasure has to run before onDraw can draw anything,
 * because it sets size and strokeWidth and onDraw returns early while size is zero or less.
 */
package apps.driefcase.com.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleRightArrow extends View
{
    private final int fillColor = 0xFFFFFFFF;
    private final int strokeColor = 0xFF1C74BB;
    private int strokeWidth;
    private int size;
    private Paint fillPaint;
    private Paint strokePaint;


    public CircleRightArrow(Context context, AttributeSet attrs)
    {
        super(context, attrs);


        initPaints(context, attrs, 0);
    }


    private void initPaints(Context context, AttributeSet attrs, int style)
    {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (size <= 0)
            return;

        // The center is offset by half the stroke because the measured side is size plus
        // strokeWidth; for size 200, strokeWidth is 10, center 105 and radius 100.
        float center = 0.5f * (size + strokeWidth);
        float radius = 0.5f * (size);

        canvas.drawCircle(center, center, radius, fillPaint);

        // The tip lies 0.2 × size right of center (145 for size 200); each arm runs back to 0.1 ×
        // size left of center and 0.2 × size below or above it.
        canvas.drawLine(center + 0.2f * size, center,
                center - 0.1f * size, center + 0.2f * size,
                strokePaint);
        canvas.drawLine(center + 0.2f * size, center,
                center - 0.1f * size, center - 0.2f * size,
                strokePaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        // The smaller default dimension becomes the side, and 5% of it, rounded, becomes the
        // stroke width shared by both paints.
        size = Math.min(height, width);
        strokeWidth = Math.round(size * 0.05f);

        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setColor(0xFFFFFFFF);

        strokePaint.setStrokeWidth(strokeWidth);

        int finalSize = size + strokeWidth;
        setMeasuredDimension(finalSize, finalSize);
    }
}

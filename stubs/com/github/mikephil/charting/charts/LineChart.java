// Stand-in for MPAndroidChart (not served): plain Views that keep their data and draw it simply.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Joins the entries of each set with a line, in their order, and marks each with a circle.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, float dp) {
        for (LineDataSet set : getData().getDataSets()) {
            Path path = new Path();
            for (Entry e : set.getValues()) {
                if (path.isEmpty()) {
                    path.moveTo(toPixelX(e.getX()), toPixelY(e.getY()));
                } else {
                    path.lineTo(toPixelX(e.getX()), toPixelY(e.getY()));
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * dp);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getCircleColor(0));
            for (Entry e : set.getValues()) {
                canvas.drawCircle(toPixelX(e.getX()), toPixelY(e.getY()), set.getCircleRadius() * dp, paint);
            }
            drawValues(canvas, set, dp);
        }
    }
}

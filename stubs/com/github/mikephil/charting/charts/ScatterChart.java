// Stand-in for MPAndroidChart (not served): plain Views that keep their data and draw it simply.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;

/**
 * Draws each entry as a dot (15 dp across, the library's default shape size).
 */
public class ScatterChart extends BarLineChartBase<ScatterData> {

    private static final float SHAPE_SIZE_DP = 15f;

    public ScatterChart(Context context) {
        super(context);
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, float dp) {
        for (ScatterDataSet set : getData().getDataSets()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            for (Entry e : set.getValues()) {
                canvas.drawCircle(toPixelX(e.getX()), toPixelY(e.getY()), SHAPE_SIZE_DP * dp / 2, paint);
            }
            drawValues(canvas, set, dp);
        }
    }
}

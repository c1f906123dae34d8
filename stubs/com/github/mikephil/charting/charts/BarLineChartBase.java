// Stand-in for MPAndroidChart (not served): plain Views that keep their data and draw it simply.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart with an x axis at the bottom and a y axis on the left. It draws the grid, axis lines,
 * labels and, through the subclass, the data; it shows at most the visible x range and scrolls
 * sideways by dragging or moveViewToX. It neither zooms nor animates: animations end at once.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    /**
     * The description and legend are kept for their setters but are never drawn in this stub,
     * whereas MPAndroidChart draws both on the chart.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final RectF content = new RectF();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private T data;
    private boolean drawGridBackground;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean pinchZoom;
    private boolean scaleEnabled = true;
    private boolean dragEnabled = true;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float viewportLeft = -Float.MAX_VALUE;
    private float visibleXRange = 1f;
    private float lastTouchX;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(T data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public T getData() {
        return data;
    }

    /** Drops the data and returns to the start of the x range. */
    public void clear() {
        data = null;
        viewportLeft = -Float.MAX_VALUE;
        invalidate();
    }

    /** Axis ranges follow the data at every draw, so a redraw is all that is needed. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * Only redraws and ignores both durations, whereas MPAndroidChart animates the chart along
     * both axes over them.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
        invalidate();
    }

    public void setGridBackgroundColor(int color) {
        this.gridBackgroundColor = color;
        invalidate();
    }

    /** Stored only: the stand-in has no zoom gesture. */
    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    /** Stored only: the stand-in has no zoom gesture. */
    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    /** At most this much of the x range is shown at once; the rest is reached by scrolling. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        this.visibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** Puts the left edge of the view at xValue. */
    public void moveViewToX(float xValue) {
        this.viewportLeft = xValue;
        invalidate();
    }

    /**
     * Jumps at once and ignores yValue, axis and duration, whereas MPAndroidChart animates the
     * move and also places the view on yValue.
     */
    public void moveViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration) {
        moveViewToX(xValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragEnabled || data == null || content.width() <= 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            viewportLeft -= (event.getX() - lastTouchX) / content.width() * visibleXRange;
            invalidate();
        }
        lastTouchX = event.getX();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        paint.setPathEffect(null);
        if (data == null || data.getEntryCount() == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12 * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        xAxis.calculate(data.getXMin(), data.getXMax());
        axisLeft.calculate(data.getYMin(), data.getYMax());
        float xRange = xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
        visibleXRange = Math.min(visibleXRangeMaximum, xRange);
        viewportLeft = Math.max(xAxis.getAxisMinimum(), Math.min(viewportLeft, xAxis.getAxisMaximum() - visibleXRange));

        float[] xGrid = gridValues(xAxis);
        float[] yGrid = gridValues(axisLeft);
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        boolean yLabels = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled();
        float xText = xAxis.getTextSize() * dp;
        float yText = axisLeft.getTextSize() * dp;
        paint.setTextSize(yText);
        float labelWidth = 0;
        for (float y : yGrid) {
            labelWidth = Math.max(labelWidth, paint.measureText(label(axisLeft, y)));
        }
        float left = 10 * dp + (yLabels ? labelWidth + axisLeft.getXOffset() * dp : 0);
        float bottom = 10 * dp + (xLabels ? xText * (xAxis.getLabelRotationAngle() != 0 ? 3f : 1.5f) + xAxis.getYOffset() * dp : 0);
        content.set(left, 10 * dp, getWidth() - 10 * dp, getHeight() - bottom);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp);
        paint.setColor(Color.GRAY);
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            paint.setPathEffect(xAxis.getGridDashPathEffect());
            for (float x : xGrid) {
                float px = toPixelX(x);
                if (px >= content.left && px <= content.right) {
                    canvas.drawLine(px, content.top, px, content.bottom, paint);
                }
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
            paint.setPathEffect(axisLeft.getGridDashPathEffect());
            for (float y : yGrid) {
                float py = toPixelY(y);
                canvas.drawLine(content.left, py, content.right, py, paint);
            }
        }
        paint.setPathEffect(null);
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        // The right axis gets only its line in this stub, with no labels or grid lines, whereas
        // MPAndroidChart also labels an enabled right axis.
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            paint.setColor(axisRight.getAxisLineColor());
            canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        if (xLabels) {
            paint.setTextSize(xText);
            paint.setColor(xAxis.getTextColor());
            paint.setTextAlign(xAxis.getLabelRotationAngle() != 0 ? Paint.Align.RIGHT : Paint.Align.CENTER);
            float half = xAxis.isCenterAxisLabelsEnabled() && xGrid.length > 1 ? (xGrid[1] - xGrid[0]) / 2 : 0;
            float py = content.bottom + xAxis.getYOffset() * dp + xText;
            for (float x : xGrid) {
                float px = toPixelX(x + half);
                if (px >= content.left - 1 && px <= content.right + 1) {
                    canvas.save();
                    canvas.rotate(xAxis.getLabelRotationAngle(), px, py - xText / 2);
                    canvas.drawText(label(xAxis, x + half), px, py, paint);
                    canvas.restore();
                }
            }
        }
        if (yLabels) {
            paint.setTextSize(yText);
            paint.setColor(axisLeft.getTextColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            for (float y : yGrid) {
                canvas.drawText(label(axisLeft, y), content.left - axisLeft.getXOffset() * dp, toPixelY(y) + yText / 3, paint);
            }
        }

        canvas.save();
        canvas.clipRect(content);
        drawData(canvas, dp);
        canvas.restore();
    }

    /** Draws the data sets inside the content area. */
    protected abstract void drawData(Canvas canvas, float dp);

    protected float toPixelX(float x) {
        return content.left + (x - viewportLeft) / visibleXRange * content.width();
    }

    protected float toPixelY(float y) {
        float min = axisLeft.getAxisMinimum();
        return content.bottom - (y - min) / (axisLeft.getAxisMaximum() - min) * content.height();
    }

    /** Writes each entry's value above it, when the set asks for it. */
    protected void drawValues(Canvas canvas, DataSet<? extends Entry> set, float dp) {
        if (!set.isDrawValuesEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(set.getValueTextSize() * dp);
        paint.setColor(set.getValueTextColor());
        ValueFormatter formatter = set.getValueFormatter();
        for (Entry e : set.getValues()) {
            String text = formatter != null ? formatter.getFormattedValue(e.getY()) : format(e.getY());
            canvas.drawText(text, toPixelX(e.getX()), toPixelY(e.getY()) - 8 * dp, paint);
        }
    }

    private static String label(AxisBase axis, float value) {
        ValueFormatter formatter = axis.getValueFormatter();
        return formatter != null ? formatter.getFormattedValue(value) : format(value);
    }

    private static String format(float value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }

    /**
     * Where an axis has its grid lines: exactly labelCount evenly spread when forced, otherwise
     * at multiples of a rounded step (no smaller than the granularity, when enabled).
     */
    private static float[] gridValues(AxisBase axis) {
        float min = axis.getAxisMinimum();
        float max = axis.getAxisMaximum();
        int count = axis.getLabelCount();
        if (axis.isForceLabelsEnabled()) {
            float[] values = new float[count];
            for (int i = 0; i < count; i++) {
                values[i] = min + i * (max - min) / (count - 1);
            }
            return values;
        }
        double step = (max - min) / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(step)));
        step = Math.ceil(step / magnitude) * magnitude;
        if (axis.isGranularityEnabled()) {
            step = Math.max(step, axis.getGranularity());
        }
        List<Float> values = new ArrayList<>();
        for (double v = Math.ceil(min / step) * step; v <= max + step / 1000; v += step) {
            values.add((float) v);
        }
        float[] result = new float[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}

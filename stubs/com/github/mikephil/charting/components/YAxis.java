// Stand-in for MPAndroidChart (not served): plain Views that keep their data and draw it simply.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private final AxisDependency axisDependency;
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;

    public YAxis(AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    /** Without set bounds, 10% of the data range is added above and below. */
    @Override
    public void calculate(float dataMin, float dataMax) {
        float range = Math.abs(dataMax - dataMin);
        if (!isAxisMinCustom()) {
            spaceMin = range / 10f;
        }
        if (!isAxisMaxCustom()) {
            spaceMax = range / 10f;
        }
        super.calculate(dataMin, dataMax);
    }
}

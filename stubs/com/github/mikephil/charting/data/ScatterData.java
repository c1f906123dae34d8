// Stand-in for MPAndroidChart (not served): plain Views that keep their data and draw it simply.
package com.github.mikephil.charting.data;

public class ScatterData extends ChartData<ScatterDataSet> {

    public ScatterData(ScatterDataSet... dataSets) {
        super(dataSets);
    }
}

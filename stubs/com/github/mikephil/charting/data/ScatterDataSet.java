// Stand-in for MPAndroidChart (not served): plain Views that keep their data and draw it simply.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class ScatterDataSet extends DataSet<Entry> {

    public ScatterDataSet(List<? extends Entry> yVals, String label) {
        super(new ArrayList<Entry>(yVals), label);
    }
}

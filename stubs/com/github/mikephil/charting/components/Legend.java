// Stand-in for MPAndroidChart (not served): plain Views that keep their data and draw it simply.
package com.github.mikephil.charting.components;

/**
 * The chart's legend (the stand-in draws none).
 */
public class Legend extends ComponentBase {
}

/*
 * Chart contract that adds data access, the visible X range and a per-axis renderer factory.
 */
package unnamed;

public interface ChartView extends ChartInterface {
    ChartRenderer createRenderer(YAxis.Side axis);

    ChartData getData();

    float getHighestVisibleX();

    float getLowestVisibleX();
}

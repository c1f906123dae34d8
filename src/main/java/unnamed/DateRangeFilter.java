/*
 * A final date range that passes both date strings unchanged to DateRangeBase.
 */
package unnamed;

final public class DateRangeFilter extends DateRangeBase {

    public DateRangeFilter(String startDate, String endDate) {
        super(startDate, endDate);
    }
}

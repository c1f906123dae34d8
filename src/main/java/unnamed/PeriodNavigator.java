package unnamed;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Steps through days, seven-day weeks or calendar months, starting at the one holding today.
 * Labels: day "dd MMM yyyy", week "dd MMM yyyy - dd MMM yyyy" (the six days before the anchor day
 * through the anchor day), month "MMMM yyyy".
 */
public class PeriodNavigator {

    public enum PeriodType { DAY, WEEK, MONTH }

    private static final DateTimeFormatter DAY_FORMAT = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter MONTH_FORMAT = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH);

    private PeriodType type;
    /** The last day of the period shown (for a month, any day of it). */
    private LocalDate anchor;

    public PeriodNavigator(PeriodType type) {
        setPeriod(type);
    }

    /**
     * Switches the kind of period and goes back to the current one.
     */
    public void setPeriod(PeriodType type) {
        this.type = type;
        this.anchor = LocalDate.now();
    }

    public void movePrevious() {
        anchor = shift(-1);
    }

    public void moveNext() {
        anchor = shift(1);
    }

    private LocalDate shift(int direction) {
        switch (type) {
            case WEEK:
                return anchor.plusDays(7L * direction);
            case MONTH:
                return anchor.plusMonths(direction);
            default:
                return anchor.plusDays(direction);
        }
    }

    public boolean isCurrentPeriod() {
        LocalDate today = LocalDate.now();
        if (type == PeriodType.MONTH) {
            return YearMonth.from(anchor).equals(YearMonth.from(today));
        }
        return !anchor.isBefore(today);
    }

    public String getLabel() {
        switch (type) {
            case WEEK:
                return DAY_FORMAT.format(anchor.minusDays(6)) + " - " + DAY_FORMAT.format(anchor);
            case MONTH:
                return MONTH_FORMAT.format(anchor);
            default:
                return DAY_FORMAT.format(anchor);
        }
    }
}

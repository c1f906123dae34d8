package apps.driefcase.com.model;

/**
 * A date range as the consent manager sends it (ISO date-times).
 */
public class HIRequestDateRange {

    public String from;
    public String to;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
}

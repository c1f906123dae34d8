package apps.driefcase.com.model;

/**
 * The end time of a slot as an ISO timestamp ("<date>T<time>").
 */
public class DoctorSlotEndTimeClass {

    private String timestamp;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

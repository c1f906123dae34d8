package apps.driefcase.com.model;

public class DoctorSlotEndTimeClass {

    private String timestamp;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

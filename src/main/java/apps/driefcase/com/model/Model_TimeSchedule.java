/*
 * Pairs a time label with its time ID; both are unparsed strings that are null until set.
 */
package apps.driefcase.com.model;

public class Model_TimeSchedule
{
    private String Time, TimeId;

    public String getTime() {
        return Time;
    }

    public String getTimeId() {
        return TimeId;
    }

    public void setTime(String time) {
        Time = time;
    }

    public void setTimeId(String timeId) {
        TimeId = timeId;
    }
}

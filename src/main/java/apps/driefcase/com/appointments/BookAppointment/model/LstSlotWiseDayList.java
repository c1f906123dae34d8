/*
 * One slot entry of the timing result. It holds a TimeSlotId, a FromDate and ToDate pair, and a
 * list of weekday integers, all stored exactly as the server sent them. The dates stay plain
 * strings, with no parsing or range checking here. toString prints every field for logging.
 */
package apps.driefcase.com.appointments.BookAppointment.model;

import java.util.List;

public class LstSlotWiseDayList {

    private String ToDate;

    private String TimeSlotId;

    private List<Integer> WeekDayList;

    private String FromDate;


    public String getFromDate() {
        return FromDate;
    }

    public String getTimeSlotId() {
        return TimeSlotId;
    }

    public String getToDate() {
        return ToDate;
    }

    public List<Integer> getWeekDayList() {
        return WeekDayList;
    }

    public void setFromDate(String fromDate) {
        FromDate = fromDate;
    }

    public void setTimeSlotId(String timeSlotId) {
        TimeSlotId = timeSlotId;
    }

    public void setToDate(String toDate) {
        ToDate = toDate;
    }

    public void setWeekDayList(List<Integer> weekDayList) {
        WeekDayList = weekDayList;
    }

    @Override
    public String toString() {
        return "ClassPojo [ToDate = " + ToDate + ", TimeSlotId = " + TimeSlotId + ", WeekDayList = " + WeekDayList + ", FromDate = " + FromDate + "]";
    }
}

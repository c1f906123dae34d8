/*
 * Result part of the doctor-timing response, filled by Gson and read only through getters. It
 * holds available dates, slot entries with date ranges, sub-slots, a maximum date, a type string
 * and weekday integers. The presenter hands it whole to setDoctorAppointments.
 */
package apps.driefcase.com.appointments.BookAppointment.model;

import java.util.List;

public class AppointmentTimingResult {

    private List<AppointmentDateList> AppointmentDateList;

    private List<LstSlotWiseDayList> lstSlotWiseDayList;

    private List<SubSlotListWrapper> lstSubSlotList;

    private String MaximumDate;

    private String Type;

    private List<Integer> WeekDayList;

    public List<AppointmentDateList> getAppointmentDateList() {
        return AppointmentDateList;
    }

    public List<LstSlotWiseDayList> getLstSlotWiseDayList() {
        return lstSlotWiseDayList;
    }

    public List<SubSlotListWrapper> getLstSubSlotList() {
        return lstSubSlotList;
    }

    public String getMaximumDate() {
        return MaximumDate;
    }

    public String getType() {
        return Type;
    }

    public List<Integer> getWeekDayList() {
        return WeekDayList;
    }
}

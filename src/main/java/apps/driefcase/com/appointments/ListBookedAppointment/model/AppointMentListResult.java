/*
 * Holds the payload of an appointment-list response: a list of Appointment entries and a
 * last-checked timestamp string. The setters store the references as given, so the caller's list
 * is shared rather than copied.
 */
package apps.driefcase.com.appointments.ListBookedAppointment.model;

import java.util.List;

public class AppointMentListResult {

    private List<Appointment> lstAppointmentList;

    private String LastCheckedDtm;

    public String getLastCheckedDtm() {
        return LastCheckedDtm;
    }

    public List<Appointment> getLstAppointmentList() {
        return lstAppointmentList;
    }

    public void setLastCheckedDtm(String lastCheckedDtm) {
        LastCheckedDtm = lastCheckedDtm;
    }

    public void setLstAppointmentList(List<Appointment> lstAppointmentList) {
        this.lstAppointmentList = lstAppointmentList;
    }
}

/*
 * Request for the slot-blocked check, carrying date-time, doctor-assistant, location, slot-count,
 * sub-slot and user values plus a teleconsult flag.
 */
package apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class IsAppointmentBlockedRequestModel extends RequestBaseModel
{
    private String AppointmentDateTime;
    private String DoctorAssistantId;
    /**
     * Stored as a boolean even though the presenter's getIsAppointmentBlocked receives it as a
     * String; it is false when never set.
     */
    private boolean IsTeleconsulting;
    private String LocationId;
    private String NoOfSlotBooked;
    private String SubSlotId;
    private String UserDetailId;

    /**
     * This is the only getter; the other fields can be set but not read through this class.
     */
    public boolean getIsTeleconsulting() {
        return IsTeleconsulting;
    }

    public void setAppointmentDateTime(String appointmentDateTime) {
        AppointmentDateTime = appointmentDateTime;
    }

    public void setDoctorAssistantId(String doctorAssistantId) {
        DoctorAssistantId = doctorAssistantId;
    }

    public void setIsTeleconsulting(boolean isTeleconsulting) {
        IsTeleconsulting = isTeleconsulting;
    }

    public void setLocationId(String locationId) {
        LocationId = locationId;
    }

    public void setNoOfSlotBooked(String noOfSlotBooked) {
        NoOfSlotBooked = noOfSlotBooked;
    }

    public void setSubSlotId(String subSlotId) {
        SubSlotId = subSlotId;
    }

    public void setUserDetailId(String userDetailId) {
        UserDetailId = userDetailId;
    }
}

/*
 * Request body for booking appointment slots, turned into JSON by the presenter's Gson using each
 * private field's name as the key. Every value is a string except the slot list. Nothing is
 * validated or defaulted, so unset fields stay null, and a default Gson leaves null fields out.
 * The command type is set through the RequestBaseModel parent.
 */
package apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

import java.util.ArrayList;

public class BookAppointmentRequestModel extends RequestBaseModel {
    private String DoctorAssistantID;
    private String UserDetailId;
    private String LocationId;
    private String EmailId;
    private String MobileNo;
    private String AppointmentDateTime;
    /**
     * Count of slots, held as a string. Nothing here compares it with the size of SlotList, so
     * callers must keep the two consistent.
     */
    private String NoOfSlotBooked;
    /**
     * The setter stores the caller's list reference without copying it, so later changes to that
     * list show up when the model is serialized.
     */
    private ArrayList<SlotId> SlotList;

    public String getDoctorAssistantID() {
        return DoctorAssistantID;
    }

    public void setDoctorAssistantID(String doctorAssistantID) {
        DoctorAssistantID = doctorAssistantID;
    }

    public String getUserDetailId() {
        return UserDetailId;
    }

    public void setUserDetailId(String userDetailId) {
        UserDetailId = userDetailId;
    }

    public String getLocationId() {
        return LocationId;
    }

    public void setLocationId(String locationId) {
        LocationId = locationId;
    }

    public String getEmailId() {
        return EmailId;
    }

    public void setEmailId(String emailId) {
        EmailId = emailId;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    public String getAppointmentDateTime() {
        return AppointmentDateTime;
    }

    public void setAppointmentDateTime(String appointmentDateTime) {
        AppointmentDateTime = appointmentDateTime;
    }

    public String getNoOfSlotBooked() {
        return NoOfSlotBooked;
    }

    public void setNoOfSlotBooked(String noOfSlotBooked) {
        NoOfSlotBooked = noOfSlotBooked;
    }

    public ArrayList<SlotId> getSlotList() {
        return SlotList;
    }

    public void setSlotList(ArrayList<SlotId> slotList) {
        SlotList = slotList;
    }

    /**
     * Each slot id sits in its own object, so the list serializes as objects carrying a SlotId key
     * rather than as bare strings. Being static, it can be created without an outer request
     * instance.
     */
    public static class SlotId {
        private String SlotId;

        public String getSlotId() {
            return SlotId;
        }

        public void setSlotId(String slotId) {
            SlotId = slotId;
        }
    }
}

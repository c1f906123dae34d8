/*
 * Holds the parameters of a location-list request: the assistant, doctor and master-doctor ids
 * plus a last-checked timestamp. All four are strings with a getter and setter each, stored
 * without any checks.
 */
package apps.driefcase.com.appointments.ListBookedAppointment.model;

import apps.driefcase.com.APICalling.model.RequestBaseModel;

/**
 * Class Model for request params for Location List API
 */

public class LocationRequestModel extends RequestBaseModel {

    private String DoctorAssistantId;
    private String DoctorId;
    private String LastCheckedDtm;
    private String MasterDoctorId;

    public String getDoctorAssistantId() {
        return DoctorAssistantId;
    }

    public String getDoctorId() {
        return DoctorId;
    }

    public String getLastCheckedDtm() {
        return LastCheckedDtm;
    }

    public String getMasterDoctorId() {
        return MasterDoctorId;
    }

    public void setDoctorAssistantId(String doctorAssistantId) {
        DoctorAssistantId = doctorAssistantId;
    }

    public void setDoctorId(String doctorId) {
        DoctorId = doctorId;
    }

    public void setLastCheckedDtm(String lastCheckedDtm) {
        LastCheckedDtm = lastCheckedDtm;
    }

    public void setMasterDoctorId(String masterDoctorId) {
        MasterDoctorId = masterDoctorId;
    }

    /**
     * Includes only DoctorAssistantId and LastCheckedDtm, so DoctorId and MasterDoctorId never
     * appear in the text this method builds.
     */
    @Override
    public String toString() {
        return "ClassPojo [ DoctorAssistantId = " + DoctorAssistantId + ", LastCheckedDtm = " + LastCheckedDtm + "]";
    }
}

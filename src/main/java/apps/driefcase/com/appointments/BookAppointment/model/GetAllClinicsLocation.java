/*
 * Request body for the clinic-location call. The presenter fills it and Gson serializes it by
 * field name, together with whatever RequestBaseModel holds. The presenter sets the command type,
 * the assistant id, the master doctor id and LastCheckedDtm.
 */
package apps.driefcase.com.appointments.BookAppointment.model;

import apps.driefcase.com.APICalling.model.RequestBaseModel;

public class GetAllClinicsLocation extends RequestBaseModel {


    private String DoctorAssistantId;

    private String DoctorId;

    /**
     * Taken from AppGlobals.lastCheckedDtm, or an empty string when that global is null.
     */
    private String LastCheckedDtm;

    private String MasterDoctorId;

    public String getDoctorAssistantId() {
        return DoctorAssistantId;
    }

    public void setDoctorAssistantId(String doctorAssistantId) {
        DoctorAssistantId = doctorAssistantId;
    }

    public String getDoctorId() {
        return DoctorId;
    }

    public void setDoctorId(String doctorId) {
        DoctorId = doctorId;
    }

    public String getLastCheckedDtm() {
        return LastCheckedDtm;
    }

    public void setLastCheckedDtm(String lastCheckedDtm) {
        LastCheckedDtm = lastCheckedDtm;
    }

    public String getMasterDoctorId() {
        return MasterDoctorId;
    }

    public void setMasterDoctorId(String masterDoctorId) {
        MasterDoctorId = masterDoctorId;
    }
}

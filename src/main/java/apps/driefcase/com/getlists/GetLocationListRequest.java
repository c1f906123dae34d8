/*
 * Request model that adds a doctor id, an assistant id, a master doctor id and a last-checked
 * timestamp to RequestBaseModel. Each field is null until set, and nothing here checks or combines
 * them.
 */
package apps.driefcase.com.getlists;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class GetLocationListRequest extends RequestBaseModel{

    private String DoctorId;
    private String DoctorAssistantId;
    private String MasterDoctorId;
    /**
     * Held as a plain String, so its format is whatever the caller sets; nothing here parses it.
     */
    private String LastCheckedDtm;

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
}

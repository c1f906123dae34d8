/*
 * Request body for a patient lookup by mobile number or email, along with master doctor and
 * assistant ids; field names serve as the JSON keys.
 */
package apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.model;

import apps.driefcase.com.APICalling.model.RequestBaseModel;

public class PatientSearchRequestModel extends RequestBaseModel {
    /**
     * No field is validated or defaulted here; any left unset stays null.
     */
    private String MobileNo;
    private String Email;
    private String MasterDoctorId;
    private String DoctorAssistantId;

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getMasterDoctorId() {
        return MasterDoctorId;
    }

    public void setMasterDoctorId(String masterDoctorId) {
        MasterDoctorId = masterDoctorId;
    }

    public String getDoctorAssistantId() {
        return DoctorAssistantId;
    }

    public void setDoctorAssistantId(String doctorAssistantId) {
        DoctorAssistantId = doctorAssistantId;
    }
}

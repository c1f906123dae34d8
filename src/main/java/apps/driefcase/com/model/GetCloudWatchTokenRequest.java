/*
 * Two private id strings that both default to empty and can only be set; there are no getters.
 */
package apps.driefcase.com.model;

public class GetCloudWatchTokenRequest {
    private String MasterDoctorID = "";
    private String UserID = "";

    public void setMasterDoctorID(String masterDoctorId) {
        this.MasterDoctorID = masterDoctorId;
    }

    public void setUserID(String userId) {
        this.UserID = userId;
    }
}

/*
 * Carries the values for starting a user authentication: patient ID, requester, purpose and auth
 * mode. Purpose and auth mode start at fixed codes unless a setter changes them.
 */
package apps.driefcase.com.model;

public class UserAuthInitRequest{

    public String patientId = "";
    public UserAuthInitRequester requester;
    public String purpose = "CM_ACCESS";
    public String authMode = "MOBILE_OTP";

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        // The ID is lowercased on write, so "AbC" is stored as "abc"; a null argument throws
        // NullPointerException.
        this.patientId = patientId.toLowerCase();
    }

    public UserAuthInitRequester getRequester() {
        return requester;
    }

    public void setRequester(UserAuthInitRequester requester) {
        this.requester = requester;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getAuthMode() {
        return authMode;
    }

    public void setAuthMode(String authMode) {
        this.authMode = authMode;
    }
}
